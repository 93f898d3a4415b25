/*
 * Lists the parking areas under one parent id, taken from the session's parkings, and opens the
 * parking list of a tapped area. onCreate fixes parentId from the arguments, onCreateView makes an
 * empty adapter, and refresh, run on every resume, refills the areas and the adapter together.
 * refresh does nothing until both a session and the adapter exist.
 */
package app.driver.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import est.driver.R;
import est.driver.common.TransitionType;
import est.driver.json.Car2;
import est.driver.user.UserSession;

/**
 * The list of parking areas. "lType" -1 (what the work-status screen and the parking list pass)
 * is the top level, parent id 0; a value of 0 or more lists the areas under that parent id. A tap
 * opens the parkings of that area.
 */
public class ListScreenFragment extends BaseFragment2 {

    /**
     * 0 is the top level, and it stays 0 when no arguments are passed.
     */
    long parentId = 0;
    /**
     * Kept in the same order as the adapter's names, so a tap position indexes it directly.
     */
    final ArrayList<Car2> areas = new ArrayList<Car2>();
    ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Negative values are clamped to 0: -1, also the default when lType is missing, becomes 0,
        // while 5 stays 5.
        if (args != null)
            parentId = Math.max(0, args.getInt("lType", -1));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_list_screen, container, false);
        setupActionBar(v, getString(R.string.list_screen_title));
        ListView list = (ListView) v.findViewById(R.id.lvListScreen);
        adapter = new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is valid for areas because refresh fills it and the adapter in the
                // same order.
                getHostActivity().showParkingList(areas.get(position).getId(), 0, TransitionType.Standard);
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void refresh() {
        UserSession session = getUser();
        if (session == null || adapter == null)
            return;
        // Both are cleared and refilled in one pass, so adapter row i is always the name of
        // areas.get(i).
        areas.clear();
        areas.addAll(session.parkings.getParkings(parentId));
        adapter.clear();
        for (Car2 area : areas)
            adapter.add(area.getName());
    }

    @Override
    public BaseFragment2 createInstance() {
        return new ListScreenFragment();
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }
}
