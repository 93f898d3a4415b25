/*
 * Shows a map with a closed rectangle drawn over a region and zoomed to fit it. onCreateView sets
 * up a MapController whose action callback just goes back. When a fileName argument is present,
 * readRegion overwrites the corner floats in the arguments from the cache file before the outline
 * is built from them. The controller has to follow the fragment's lifecycle, which onResume and
 * onPause pass on to it.
 */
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
import est.map.data.MapStorage;

import java.io.File;
import java.io.FileInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Map of a region drawn as its outline: the corners given ("minLat".."maxLon"), or those of a map
 * cache descriptor ("fileName", under MapStorage.rootPath/cash<mapSource>).
 */
public class MapRouteFragment extends BaseFragment2 {

    /**
     * Created in onCreateView; onResume and onPause use it, so they rely on the view having been
     * created first.
     */
    MapController map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.map_view, container, false);
        map = new MapController();
        // Bound changes are ignored, touches are not consumed, and any action hint goes back.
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
        // The arguments must be present, since they are read here without a check.
        String fileName = args.getString("fileName");
        // readRegion writes into the same Bundle, so the corners read below come from the file
        // when it parsed; otherwise the passed corners stay, or 0 where a key is missing.
        if (fileName != null)
            readRegion(fileName, args);
        // the map opens on the whole region
        map.setMode(MapController.MODE_FREE);
        // Five points, the last repeating the first, trace the rectangle so the drawn path closes;
        // x is latitude and y longitude. Latitude 50..51 and longitude 30..31 give (50,30),
        // (51,30), (51,31), (50,31), (50,30).
        PointF[] outline = new PointF[] {
                new PointF(args.getFloat("minLat"), args.getFloat("minLon")),
                new PointF(args.getFloat("maxLat"), args.getFloat("minLon")),
                new PointF(args.getFloat("maxLat"), args.getFloat("maxLon")),
                new PointF(args.getFloat("minLat"), args.getFloat("maxLon")),
                new PointF(args.getFloat("minLat"), args.getFloat("minLon"))};
        map.showPath(outline);
        map.showWhole(outline);
        return root;
    }

    /** Puts the bounds of the cache descriptor's region tag into args as "minLat".."maxLon". */
    void readRegion(String fileName, Bundle args) {
        // The folder joins "cash" with the saved mapSource number, 0 when unset: source 2 and file
        // a.xml give rootPath/cash2/a.xml.
        File cash = new File(MapStorage.rootPath, "cash" + getPreferences().getInt("mapSource", 0) + "/" + fileName);
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            FileInputStream fis = new FileInputStream(cash);
            try {
                parser.setInput(fis, null);
                // Every region tag is read, so if there are several the last one wins.
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
                    if (event == XmlPullParser.START_TAG && parser.getName().equals("region")) {
                        // A missing or non-numeric attribute throws and ends the reading; corners
                        // already put stay in args.
                        args.putFloat("minLat", Float.parseFloat(parser.getAttributeValue(null, "bottomLat")));
                        args.putFloat("maxLat", Float.parseFloat(parser.getAttributeValue(null, "topLat")));
                        args.putFloat("minLon", Float.parseFloat(parser.getAttributeValue(null, "leftLon")));
                        args.putFloat("maxLon", Float.parseFloat(parser.getAttributeValue(null, "rightLon")));
                    }
            } finally {
                // The stream is closed even when parsing throws.
                fis.close();
            }
        } catch (Exception e) {
            // Any failure, such as a missing file, bad XML or a bad number, is only logged with
            // the file name, and the outline uses whatever corners args holds.
            android.util.Log.e("map", fileName, e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map controller is resumed and paused together with the fragment.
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
