/*
 * Runs the second step of a work order as slides: an optional header, then map, order info and
 * tariff. The right button sends a step-two command for the current order. The left button asks
 * for confirmation before sending an unset command. Both show a loader, hide it in either callback
 * and pass a zero result code to showResponse. A message with what == 18 re-checks the current
 * order and hands control to the host activity for any status other than 3 or 7.
 */
package app.driver.frag;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import est.driver.R;
import est.driver.common.DialogHelper;
import est.driver.common.RequestCallback;
import est.driver.json.ApiResponse;
import est.driver.json.JsonRecord;
import est.driver.json.UnsetOrderCommand;
import est.driver.json.WorkOrderStep2Command;
import est.driver.user.UserSession;

public class WorkOrderStep2Fragment extends SlidesFragment {
    FrameLayout flipperActionBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_workorder_st2, container, false);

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

        // Unlike the first step, missing permissions also show the blocking overlay. getUser() and
        // its organization must be non-null here.
        if(getUser().organization.getPermissions() == null || !getUser().organization.getPermissions().canLeaveOrder()) {
            v.findViewById(R.id.flDisabledButton).setVisibility(View.VISIBLE);
        }

        return v;
    }

    @Override
    public void updateTopPadding() {
        // Scaled offset truncated to int. An offset of 24 with factor 2.5 gives 60 pixels.
        flipperActionBar.setPadding(0, (int) (getTopOffset() * getScaleFactor()), 0, 0);
    }

    @Override
    void createSlides() {
        // The header is always the first slide. With the map enabled there are 4 slides; a
        // negative "mapSource" preference drops the map and leaves 3.
        adapter.addSlide(new WorkOrderStep2HeaderFragment());

        // "mapSource" defaults to 0, so the map is shown unless a negative value was saved.
        if(getPreferences().getInt("mapSource", 0) >= 0) {
            adapter.addSlide(new MapFragment3());
        }

        adapter.addSlide(new OrderInfoFragment());

        adapter.addSlide(new TariffFragment());
    }

    void onRightButtonClicked() {
        // getUser() is dereferenced without a null check, unlike in the dialog listener and
        // checkOrderStatus.
        final JsonRecord order = getUser().orders.current;

        if(order == null) {
            goBack();
        } else {
            final WorkOrderStep2Command arrivedRequest = new WorkOrderStep2Command(order.getRecordId());

            showLoader();
            sendRequest(arrivedRequest, new RequestCallback() {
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

    void onLeftButtonClicked() {
        // Missing permissions block leaving, matching the overlay. Expects user and organization
        // to be non-null.
        if(getUser().organization.getPermissions() == null || !getUser().organization.getPermissions().canLeaveOrder()) {
            return;
        }

        // "Yes" runs the listener. "No" has a null listener.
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
                            if (response.getResultCode() == 0) {
                                // A non-zero result code leaves the user on this screen with just
                                // the loader hidden.
                                showResponse(response);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public BaseFragment2 createInstance() {
        return new WorkOrderStep2Fragment();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // re-check the order status
        if(msg.what == 18){
            checkOrderStatus();
        }
    }

    void checkOrderStatus(){
        UserSession user = getUser();
        if(user == null) {
            return;
        }

        JsonRecord order = user.orders.current;
        int status;
        // No order or a null status means there is nothing to show, so the screen is closed.
        if(order == null || order.getStatus() == null) {
            goBack();
        } else {
            status = order.getStatus();
            // statuses that keep this screen open
            if (status != 3 && status != 7) {
                // For example, status 4 goes to handleOrderState, while 3 and 7 keep this step on
                // screen.
                getHostActivity().handleOrderState();
            }
        }
    }
}
