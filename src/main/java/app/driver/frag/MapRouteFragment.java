package app.driver.frag;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import est.driver.R;
import est.driver.map.MapController;
import est.driver.map.MapListener;
import est.driver.user.GraphicMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Map of a stored route: the track points of an internal GPX file ("fileName"), or the corners of
 * a region ("minLat".."maxLon") drawn as its outline.
 */
public class MapRouteFragment extends BaseFragment2 {

    MapController map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.map_view, container, false);
        map = new MapController();
        map.init(getApp(), root, savedInstanceState, new MapListener() {
            @Override
            public void onBoundsChanged(RectF rect) {
            }

            @Override
            public boolean consumesTouch() {
                return false;
            }

            @Override
            public void onAction(int hint) {
                goBack();
            }
        }, 0, GraphicMode.isPrimitiveGraphic());

        Bundle args = getArguments();
        String fileName = args.getString("fileName");
        // the map opens on the route's start
        map.setMode(MapController.MODE_FOLLOW);
        map.showPath(fileName != null ? readTrack(fileName) : new PointF[] {
                new PointF(args.getFloat("minLat"), args.getFloat("minLon")),
                new PointF(args.getFloat("maxLat"), args.getFloat("minLon")),
                new PointF(args.getFloat("maxLat"), args.getFloat("maxLon")),
                new PointF(args.getFloat("minLat"), args.getFloat("maxLon")),
                new PointF(args.getFloat("minLat"), args.getFloat("minLon"))});
        return root;
    }

    /** Track points (x latitude, y longitude) of the file; none if it can't be read. */
    PointF[] readTrack(String fileName) {
        ArrayList<PointF> points = new ArrayList<PointF>();
        Pattern p = Pattern.compile("lat=\"([-0-9.]+)\" lon=\"([-0-9.]+)\"");
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(getHostActivity().openFileInput(fileName), "UTF-8"));
            try {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    Matcher m = p.matcher(line);
                    while (m.find())
                        points.add(new PointF(Float.parseFloat(m.group(1)), Float.parseFloat(m.group(2))));
                }
            } finally {
                in.close();
            }
        } catch (java.io.IOException e) {
            android.util.Log.e("map", fileName, e);
        }
        return points.toArray(new PointF[0]);
    }

    @Override
    public void onResume() {
        super.onResume();
        map.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        map.onPause();
    }

    @Override
    public BaseFragment2 createInstance() {
        return new MapRouteFragment();
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }
}
