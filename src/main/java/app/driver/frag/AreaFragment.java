/*
 * Shows the session's parking areas as a selectable list and hands a tapped area's id to the
 * parent FTaxometr fragment. The list is filled once when the view is created and again whenever
 * message code 14 or 15 arrives through handleMessage.
 */
package app.driver.frag;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import est.driver.R;
import app.driver.common.DiscretListView;
import est.driver.items.ParkingListAdapter;
import est.driver.json.Car2;
import est.driver.user.UserSession;

import java.util.ArrayList;

public class AreaFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nf_select_area, container, false);
        // The view holder tag read in the click listener must be the ParkingViewHolder that
        // ParkingListAdapter attaches to each row, since the cast there relies on it.
        areaList = (DiscretListView)view.findViewById(R.id.dlvAreaList);

        areaList.setClickable(true);
        areaList.itemStep = 15;

        areaAdapter = new ParkingListAdapter(inflater, getUser());
        areaList.setAdapter(areaAdapter);
        areaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ParkingListAdapter.ParkingViewHolder tag = (ParkingListAdapter.ParkingViewHolder) view.getTag();
                // The row's parkingId, not the list position, is what identifies the chosen area.
                selectRegion(tag.parkingId);
            }
        });

        refreshAreas();

        return view;
    }

    @Override
    public CharSequence getTitle() {
        return getString(R.string.taxo_slide_region);
    }

    DiscretListView areaList;
    ParkingListAdapter areaAdapter;

    /**
     * Returns early with no session, leaving the adapter's current items unchanged.
     */
    void refreshAreas() {

        UserSession s = getUser();
        if (s == null)
            return;
        ArrayList<Car2> areas = s.parkings.getParkings(0);
        // A null or empty result is replaced by a new empty list, so the adapter never receives
        // null.
        if(areas == null || areas.size() == 0)
            areaAdapter.setItems(new ArrayList<Car2>());
        else
            areaAdapter.setItems(areas);
    }

    @Override
    public void handleMessage(Message message) {

        switch(message.what)
        {
            case 14:
            case 15:
                refreshAreas();
                break;
        }

        // Runs after the refresh for every message, whatever its code.
        super.handleMessage(message);
    }

    void selectRegion(long regionId) {
        // Assumes this fragment is always hosted inside an FTaxometr; any other parent fails the
        // cast.
        FTaxometr taxo = (FTaxometr)getParentFragment();
        taxo.selectRegion(regionId);
    }
}
