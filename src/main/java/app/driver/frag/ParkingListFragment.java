/*
 * Lists the parkings under one parent id taken from the session and sends the driver's choice to
 * the server. onCreate reads the parent id and the back-screen code from the arguments, unless
 * isFirstRun says to leave at once. The list is rebuilt on every resume and whenever the host
 * sends message 14 or 15. Choosing an item reads the parking id from the row's view holder and
 * passes it to chooseParking.
 */
package app.driver.frag;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import est.driver.R;
import est.driver.common.DialogHelper;
import app.driver.common.DiscretListView;
import est.driver.common.RequestCallback;
import est.driver.common.TransitionType;
import est.driver.items.ParkingListAdapter;
import est.driver.json.ApiResponse;
import est.driver.json.Car2;
import est.driver.json.SetParkingCommand;
import est.driver.user.UserSession;

import java.util.ArrayList;

public class ParkingListFragment extends BaseFragment2 {

    DiscretListView listView;
    ParkingListAdapter adapter;
    long parentId;
    int backScreen = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (isFirstRun(args)) {
            // The method returns right away, so parentId and backScreen keep their defaults of 0.
            super.goBack();
            return;
        }

        backScreen = args.getInt("back");
        parentId = args.getLong("id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_arealist, container, false);
        listView = (DiscretListView)v.findViewById(R.id.dlvList);
        listView.setClickable(true);
        adapter = new ParkingListAdapter(inflater, getUser());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The id comes from the row's tag, not from the position or id arguments, so the
                // adapter must set a ParkingViewHolder as each row's tag.
                ParkingListAdapter.ParkingViewHolder vh = ((ParkingListAdapter.ParkingViewHolder)view.getTag());
                chooseParking(vh.parkingId);
            }
        });

        setupActionBar(v, getString(R.string.actionbar_title_selectparking));
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshList();
    }

    @Override
    public BaseFragment2 createInstance() {
        return new ParkingListFragment();
    }

    void refreshList() {
        UserSession session = getUser();
        if (session == null) {
            return;
        }

        // The parkings are fetched fresh from the session on each call, so the list follows any
        // session update that preceded message 14 or 15.
        ArrayList<Car2> parkings = session.parkings.getParkings(parentId);
        adapter.setItems(parkings);
    }

    void chooseParking(long id) {

        UserSession session = getUser();
        if (session == null) {
            return;
        }

        // When the parking id is -2 and more than one car exists, an operation screen (type 0,
        // carrying the chosen id) opens instead of the request being sent.
        if (session.driverState.getParkingId() == -2 && session.cars.getCars().size() > 1) {
            getHostActivity().showOperation(0, id, "", null, TransitionType.Standard);
        } else {
            SetParkingCommand cmd = new SetParkingCommand(id);
            showLoader();
            getApiClient().send(cmd, new RequestCallback() {
                @Override
                public void onResponse(final ApiResponse response) {
                    hideLoader();
                    if (response.getCode() == 0) {
                        // no car added yet: offer to add one
                        if (response.getMessage().equals("Нет доступных машин")) {
                            DialogHelper.show(0, "", "У вас не добавлен автомобиль", "Добавить", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getHostActivity().showDriverCardsScreen(1, TransitionType.Standard);
                                }
                            });

                        } else {
                            showResponse(response);
                        }
                    } else {
                        // Any non-zero code goes straight to the main screen.
                        getHostActivity().showMainScreen(TransitionType.Standard);
                    }
                }

                @Override
                public void onFailure() {
                    hideLoader();
                    getHostActivity().showConnectionError();
                }
            });
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 14 || msg.what == 15) {
            refreshList();
        }
    }

    @Override
    public void goBack() {
        // A back code of 0 returns to the list screen with id -1; any other code returns to the
        // main screen.
        if (backScreen == 0) {
            getHostActivity().showListScreen(-1, TransitionType.Back);
        } else {
            getHostActivity().showMainScreen(TransitionType.Back);
        }
    }

    @Override
    public int getTitleResId() {
        return 1;
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }

}
