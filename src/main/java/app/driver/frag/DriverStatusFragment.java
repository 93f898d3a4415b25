/*
 * Lets the driver change work status from one screen: dinner, repair, parking, wheels and ending
 * the shift. Each time the fragment resumes, updateStatusViews reads the shared UserSession and
 * sets highlights, visibility and clickability to match. Taps on the dinner and wheels buttons
 * send requests to the server, while taps on repair and parking hand off to other screens or
 * inherited helpers. Server replies come back either to this fragment's own RequestCallback
 * methods or to per-request anonymous callbacks. Each reply path hides the loader before showing
 * anything else.
 */
package app.driver.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import est.driver.R;
import est.driver.common.ApiService;
import est.driver.common.RequestCallback;
import est.driver.common.TransitionType;
import est.driver.json.ApiResponse;
import est.driver.json.SetWorkWheelCommand;
import est.driver.json.ShiftEndCommand;
import est.driver.json.StatusRequest;
import est.driver.user.UserSession;

public class DriverStatusFragment extends BaseFragment2 implements RequestCallback {

    /**
     * The three hide* buttons are only ever shown or hidden here, never given click listeners; the
     * other buttons are stored so updateStatusViews can change their look and clickability.
     */
    FrameLayout repairButton, dinnerButton, parkingButton, hideRepairButton, hideDinnerButton, hideTaximeterButton, finishShiftButton, wheelsButton;
    TextView dinnerLabel, repairLabel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.f_select_status, container, false);

        v.findViewById(R.id.status_select_dinner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onDinnerClick();
            }
        });

        v.findViewById(R.id.status_select_wheels).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onWheelsClick();
            }
        });

        v.findViewById(R.id.status_select_repair).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRepairClick();
            }
        });

        // These fields are filled only here, so updateStatusViews, which runs from onResume after
        // the view exists, depends on onCreateView having run first.
        parkingButton = (FrameLayout)v.findViewById(R.id.status_select_parking);
        finishShiftButton = (FrameLayout) v.findViewById(R.id.status_finish_smena);
        hideDinnerButton = (FrameLayout) v.findViewById(R.id.status_hide_dinner);
        hideRepairButton = (FrameLayout) v.findViewById(R.id.status_hide_repair);
        dinnerButton = (FrameLayout)v.findViewById(R.id.status_select_dinner);
        repairButton = (FrameLayout)v.findViewById(R.id.status_select_repair);
        hideTaximeterButton = (FrameLayout)v.findViewById(R.id.status_hide_taxometr);
        wheelsButton = (FrameLayout) v.findViewById(R.id.status_select_wheels);

        dinnerLabel = (TextView)v.findViewById(R.id.tvDinner);
        repairLabel = (TextView)v.findViewById(R.id.tvRepair);

        parkingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onParkingClick();
            }
        });

        finishShiftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onFinishShiftClick();
            }
        });


        setupActionBar(v, getString(R.string.actionbar_title_selectstatus));
        return v;
    }



    @Override
    public void onResume() {
        super.onResume();
        // The status is re-read from the session on every resume, so a change made on another
        // screen shows up when the driver returns.
        updateStatusViews();
    }

    @Override
    public BaseFragment2 createInstance() {
        return new DriverStatusFragment();
    }

    public void updateStatusViews() {

        UserSession session = getUser();
        if (session == null) {
            return;
        }

        // A parking id of -2 overrides the driver state entirely, e.g. parking id -2 with state 2
        // still takes the -2 branch, not the state-2 one.
        int workStatus = session.driverState.getParkingId() == -2 ? -2 : session.driverState.getState();

        // Every branch sets both backgrounds, all three clickable flags, the finish-shift button,
        // all three hide buttons and the dinner label, so nothing left over from an earlier call
        // survives a status change.
        if (workStatus == -2) {
            dinnerButton.setBackgroundResource(R.drawable.icon_bg_normal);
            repairButton.setBackgroundResource(R.drawable.icon_bg_normal);

            dinnerLabel.setText(getString(R.string.status_ondiner));

            finishShiftButton.setVisibility(View.GONE);

            hideDinnerButton.setVisibility(View.VISIBLE);
            hideRepairButton.setVisibility(View.GONE);
            hideTaximeterButton.setVisibility(View.GONE);

            repairButton.setClickable(true);
            dinnerButton.setClickable(false);
            wheelsButton.setClickable(true);


        } else if (workStatus == 2) {
            // State 2 is the value onDinnerClick toggles, so here the dinner button is
            // highlighted, stays clickable to switch back, and its label changes; wheels are
            // disabled.
            dinnerButton.setBackgroundResource(R.drawable.icon_bg_active);
            repairButton.setBackgroundResource(R.drawable.icon_bg_normal);

            wheelsButton.setClickable(false);
            repairButton.setClickable(true);
            dinnerButton.setClickable(true);

            finishShiftButton.setVisibility(View.VISIBLE);

            hideDinnerButton.setVisibility(View.GONE);
            hideRepairButton.setVisibility(View.GONE);
            hideTaximeterButton.setVisibility(View.VISIBLE);

            dinnerLabel.setText(getString(R.string.status_enddiner));
        } else if (workStatus == 3) {
            // In state 3 the repair button is highlighted and both dinner and wheels are disabled;
            // only repair stays clickable.
            repairButton.setBackgroundResource(R.drawable.icon_bg_active);
            dinnerButton.setBackgroundResource(R.drawable.icon_bg_normal);

            wheelsButton.setClickable(false);
            dinnerButton.setClickable(false);
            repairButton.setClickable(true);

            finishShiftButton.setVisibility(View.VISIBLE);

            hideRepairButton.setVisibility(View.GONE);
            hideDinnerButton.setVisibility(View.VISIBLE);
            hideTaximeterButton.setVisibility(View.VISIBLE);

            dinnerLabel.setText(getString(R.string.status_ondiner));
        } else {
            // Any other state, including 0 and 1, gets the neutral layout with all three buttons
            // clickable and no hide buttons.
            dinnerButton.setBackgroundResource(R.drawable.icon_bg_normal);
            repairButton.setBackgroundResource(R.drawable.icon_bg_normal);
            wheelsButton.setClickable(true);
            repairButton.setClickable(true);
            dinnerButton.setClickable(true);

            finishShiftButton.setVisibility(View.VISIBLE);

            hideDinnerButton.setVisibility(View.GONE);
            hideRepairButton.setVisibility(View.GONE);
            hideTaximeterButton.setVisibility(View.GONE);

            dinnerLabel.setText(getString(R.string.status_ondiner));
        }

    }

    void onParkingClick() {
        // Delegates entirely to the inherited loadCars.
        loadCars();
    }

    void onFinishShiftClick () {
        UserSession session = getUser();
        if (session == null) {
            return;
        }

        // check - has active order?
        if (session.driverState.getState() == 1) {
            // A state of 1 blocks ending the shift with a toast, and no request is sent.
            Toast.makeText(getContext(), "Не удается завершить смену:" +
                    " у вас имеется активный заказ", Toast.LENGTH_LONG).show();
        } else {
            endShift();
        }
    }

    void onDinnerClick() {
        UserSession session = getUser();
        if (session == null) {
            return;
        }

        // Toggles between 2 and 0: from state 2 it sends 0, and from any other state, for example
        // 1 or 3, it sends 2.
        int status = 0;
        if (session.driverState.getState() == 2) {
            status = 0;
        } else {
            status = 2;
        }
        setStatus(status);
    }

    void setStatus(int status) {
        // The result arrives at this fragment's own onResponse or onFailure, because the fragment
        // itself is passed as the callback.
        StatusRequest req = new StatusRequest(status);
        showLoader();
        getApiClient().send(req, this);
    }

    protected void endShift() {

        ApiService apiClient = getApiClient();

        // Without an API client nothing happens, and the loader is never shown.
        if (apiClient == null) {
            return;
        }

        showLoader();
        apiClient.send(new ShiftEndCommand(), new RequestCallback() {

            @Override
            public void onFailure() {
                hideLoader();
                // A network failure returns home instead of showing the connection error that the
                // other requests use.
                openHome();
            }

            @Override
            public void onResponse(ApiResponse ar) {
                hideLoader();
                // A code of 0 shows the response; any other code leaves the screen through goBack,
                // which is posted via runOnUi, while every other call here runs directly on the
                // callback's thread.
                if (ar.getCode() == 0) {
                    showResponse(ar);
                } else {
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            goBack();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onResponse(ApiResponse ar) {
        hideLoader();
        // Used by setStatus only: a code of 0 shows the response, and any other code moves to the
        // main screen.
        if (ar.getCode() == 0) {
            showResponse(ar);
        } else {
            getHostActivity().showMainScreen(TransitionType.Standard);
        }
    }

    @Override
    public void onFailure() {
        hideLoader();
        getHostActivity().showConnectionError();
    }

    void onWheelsClick() {
        UserSession session = getUser();
        if (session == null) {
            return;
        }

        // Same rule as in ParkingListFragment.chooseParking: with parking id -2 and more than one
        // car, an operation screen is opened (type 1, id 0) instead of sending the request.
        if (session.driverState.getParkingId() == -2 && session.cars.getCars().size() > 1) {
            getHostActivity().showOperation(1, 0L, "", null, TransitionType.Standard);
        } else {

            SetWorkWheelCommand req = new SetWorkWheelCommand(0L);
            showLoader();
            sendRequest(req, new RequestCallback() {

                @Override
                public void onResponse(ApiResponse ar) {
                    hideLoader();
                    // For a non-zero code the loader is hidden and nothing else happens; the
                    // status views refresh only on the next resume.
                    if (ar.getCode() == 0) {
                        showResponse(ar);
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

    void onRepairClick() {
       // Opens the list screen with id -1.
       getHostActivity().showListScreen(-1, TransitionType.Next);
    }

    @Override
    public int getTitleResId() {
        return 3;
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }
}
