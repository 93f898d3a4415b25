/*
 * Drives the first step of a work order as a set of slides, with a right button that sends a step
 * command for the current order and a left button that asks to be taken off the order.
 * createSlides builds the slides, and an overlay blocks the left button when the organization's
 * permissions forbid leaving. Both buttons read the current order from the user session, show a
 * loader while the request runs and pass a zero result code to showResponse. A message with what
 * == 18 re-reads the order status and hands control to the host activity once the status is no
 * longer one this step keeps.
 */
package app.driver.frag;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import est.driver.ESTActivity;
import est.driver.R;
import est.driver.common.DialogHelper;
import est.driver.common.RequestCallback;
import est.driver.json.ApiResponse;
import est.driver.json.JsonRecord;
import est.driver.json.UnsetOrderCommand;
import est.driver.json.WorkOrderStep1Command;
import est.driver.user.UserSession;

public class WorkOrderStep1Fragment extends SlidesFragment {
    /**
     * Assigned in onCreateView; updateTopPadding dereferences it, so padding updates are only
     * valid after the view exists.
     */
    FrameLayout flipperActionBar;

    public WorkOrderStep1Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_workorder_st1, container, false);

        setupViews(v);

        flipperActionBar = (FrameLayout) v.findViewById(R.id.flipperActionBar);
        v.findViewById(R.id.flRightButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onRightButtonClicked();
            }
        });
        v.findViewById(R.id.flLeftButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onLeftButtonClicked();
            }
        });

        // The overlay is shown only when permissions exist and deny leaving. A missing user,
        // organization or permissions object leaves it hidden.
        if(getUser() != null && getUser().organization != null && getUser().organization.getPermissions() != null && !getUser().organization.getPermissions().canLeaveOrder()){
            v.findViewById(R.id.flDisabledButton).setVisibility(View.VISIBLE);
        }

        return v;
    }

    @Override
    public void updateTopPadding() {
        // The top padding is the offset scaled to pixels. For example, an offset of 24 and a scale
        // factor of 2.5 give 60, with the fraction cut off by the int cast.
        flipperActionBar.setPadding(0, (int) (getTopOffset() * getScaleFactor()), 0, 0);
    }

    @Override
    void createSlides() {
        // The preference defaults to 0, so the map slide is added unless a negative value is
        // stored. With -1 only the info and tariff slides remain: 2 slides instead of 3.
        if(getPreferences().getInt("mapSource", 0) >= 0) {
            adapter.addSlide(new MapFragment3());
        }

        adapter.addSlide(new OrderInfoFragment());
        adapter.addSlide(new TariffFragment());
    }

    void onRightButtonClicked() {
        UserSession user = getUser();
        if(user == null) {
            return;
        }
        // The order is read when the button is pressed. With no current order the screen is left
        // instead of sending anything.
        final JsonRecord order = user.orders.current;

        if(order == null){
            goBack();
        } else {
            final WorkOrderStep1Command cancelRequest = new WorkOrderStep1Command(order.getRecordId());

            showLoader();
            sendRequest(cancelRequest, new RequestCallback() {
                @Override
                public void onFailure() {
                    hideLoader();
                    getHostActivity().showConnectionError();
                }

                @Override
                public void onResponse(ApiResponse response) {
                    hideLoader();
                    // A zero result code goes to showResponse. Any other code opens the chat,
                    // posted through runOnUi.
                    if (response.getResultCode() == 0) {
                        showResponse(response);
                    } else {
                        runOnUi(new Runnable() {
                            public void run() {
                                openChat();
                            }
                        });
                    }
                }
            });
        }
    }

    void onLeftButtonClicked() {
        // Does nothing when leaving is not permitted. A missing user, organization or permissions
        // object does not block leaving, matching the hidden overlay.
        if(getUser() != null && getUser().organization != null && getUser().organization.getPermissions() != null && !getUser().organization.getPermissions().canLeaveOrder()) {
            return;
        }

        // Choosing "No" passes a null listener. Only "Yes" runs the listener, which re-reads the
        // user and current order at click time.
        DialogHelper.showDialog(-7, "Внимание", "Снять вас с заказа? Вы можете быть оштрафованы.", "Нет", null, "Да", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserSession user = getUser();
                if(user == null) {
                    return;
                }
                final JsonRecord order = user.orders.current;

                if(order == null){
                    goBack();
                } else {
                    final UnsetOrderCommand unsetCmd = new UnsetOrderCommand(order.getRecordId());

                    showLoader();
                    sendRequest(unsetCmd, new RequestCallback() {
                        @Override
                        public void onFailure() {
                            hideLoader();
                            getHostActivity().showConnectionError();
                        }

                        @Override
                        public void onResponse(ApiResponse response) {
                            hideLoader();
                            // A non-zero result only hides the loader; nothing else is shown.
                            if (response.getResultCode() == 0) {
                                showResponse(response);
                            }
                        }
                    });
                }
            }
        });
    }

    void openChat(){
        ESTActivity currentActivity = getHostActivity();
        if(currentActivity == null) {
            return;
        }
        // The call is skipped when the fragment has no host activity.
        com.flurry.android.e.b(currentActivity, "Work order");
    }

    @Override
    public BaseFragment2 createInstance() {
        return new WorkOrderStep1Fragment();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // re-check the order status
        if(msg.what == 18){
            // Other message codes are handled only by the superclass.
            checkOrderStatus();
        }
    }

    void checkOrderStatus(){
        UserSession user = getUser();
        if(user == null) {
            return;
        }
        JsonRecord order = user.orders.current;
        int status=-1;
        // A missing order or a null status closes this screen through goBack.
        if(order == null || order.getStatus() == null) {
            goBack();
        } else {
            status = order.getStatus();
            // statuses that keep this screen open
            if (status != 2 && status != 4) {
                // For example, status 3 hands off to handleOrderState, while statuses 2 and 4 keep
                // this step on screen.
                getHostActivity().handleOrderState();
            }
        }

    }
}
