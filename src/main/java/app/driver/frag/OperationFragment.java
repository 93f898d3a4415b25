/*
 * Shows the session's cars and, once one is tapped, starts the operation named in the arguments
 * with that car. carChosen branches on operation: 1 sends SetWorkWheelCommand with a loader shown
 * until the reply; any other value passes the car to the host's selectCar together with the order
 * id (2) or the parking id as text. The arguments are read in onCreateView, so carChosen relies on
 * that having run.
 */
package app.driver.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import est.driver.R;
import est.driver.common.RequestCallback;
import est.driver.common.TransitionType;
import est.driver.json.ApiResponse;
import est.driver.json.Car2;
import est.driver.json.SetWorkWheelCommand;

import java.util.ArrayList;

/**
 * Car choice before an operation: 0 enter a parking (parkingId), 1 take the wheel,
 * 2 confirm a pre-order (orderId). The chosen car goes out with the operation's command.
 */
public class OperationFragment extends BaseFragment2 {

    int operation;
    long parkingId;
    String orderId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_operation, container, false);
        Bundle args = getArguments();
        // param1 and param2 are read whatever the operation; when absent, getLong gives 0 and
        // getString gives null.
        operation = args.getInt("operation");
        parkingId = args.getLong("param1");
        orderId = args.getString("param2");

        // This list is captured for the tap handler, and names follows its order, so a row
        // position picks the matching car.
        final ArrayList<Car2> cars = getUser().cars.getCars();
        ArrayList<String> names = new ArrayList<String>();
        for (Car2 car : cars)
            names.add(car.getName());
        ListView list = (ListView) v.findViewById(R.id.listView);
        list.setAdapter(new ArrayAdapter<String>(inflater.getContext(), R.layout.item_select_text_h12, R.id.tvText, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                carChosen(cars.get(position).getId());
            }
        });
        setupActionBar(v, getString(R.string.actionbar_title_selectcar));
        return v;
    }

    void carChosen(long carId) {
        if (operation == 1) {
            showLoader();
            sendRequest(new SetWorkWheelCommand(carId), new RequestCallback() {
                @Override
                public void onResponse(ApiResponse response) {
                    hideLoader();
                    // A code of 0 passes the response to showResponse; any other code sends the
                    // host to the main screen.
                    if (response.getCode() == 0)
                        showResponse(response);
                    else
                        getHostActivity().showMainScreen(TransitionType.Standard);
                }

                @Override
                public void onFailure() {
                    // On a failed request the loader is hidden and the host's connection error is
                    // shown, while this screen stays.
                    hideLoader();
                    getHostActivity().showConnectionError();
                }
            });
        } else {
            // Operation 2 passes orderId; any other value but 1, such as 0, passes the parking id
            // as text, so parking 17 becomes "17".
            getHostActivity().selectCar(operation == 2 ? orderId : String.valueOf(parkingId), carId);
        }
    }

    @Override
    public BaseFragment2 createInstance() {
        return new OperationFragment();
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }
}
