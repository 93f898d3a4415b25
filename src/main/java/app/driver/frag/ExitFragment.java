/*
 * Exit screen offering four actions: closing the activity, two ways of ending the shift, and
 * sending the task to the launcher's home screen. onCreateView wires the four buttons and, based
 * on the session's driver state, covers and disables the two shift buttons or uncovers and enables
 * them. Both shift actions stop with a toast while the state is 1 and otherwise go through
 * requestShiftClose, which sends a shift-end command while a loader is shown. The boolean each
 * caller passes decides whether a non-zero result closes the activity or returns to the previous
 * screen.
 */
package app.driver.frag;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import est.driver.ESTActivity;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.ApiService;
import est.driver.common.RequestCallback;
import est.driver.common.TransitionType;
import est.driver.json.ApiResponse;
import est.driver.json.ShiftEndCommand;
import est.driver.user.UserSession;

public class ExitFragment extends BaseFragment2 {

    /**
     * All five views are looked up in onCreateView; rootLayout is the one that updateTopPadding
     * pads.
     */
    LinearLayout rootLayout;
    FrameLayout closeSmenaLayout;
    FrameLayout smenaLayout;
    FrameLayout hideCloseSmenaLayout;
    FrameLayout hideSmenaLayout;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View viewContainer = inflater.inflate(R.layout.f_exit, container, false);

        viewContainer.findViewById(R.id.exit_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitApp();
            }
        });

        viewContainer.findViewById(R.id.exit_close_smena).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeShift();
            }
        });

        viewContainer.findViewById(R.id.exit_smena).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                endShift();
            }
        });

        viewContainer.findViewById(R.id.exit_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goHome();
            }
        });

        // The two "hide" frames are overlays drawn over the shift buttons, so showing them also
        // blocks taps visually.
        hideCloseSmenaLayout = (FrameLayout) viewContainer.findViewById(R.id.exit_hide_close_smena);
        hideSmenaLayout = (FrameLayout) viewContainer.findViewById(R.id.exit_hide_smena);

        closeSmenaLayout = (FrameLayout) viewContainer.findViewById(R.id.exit_close_smena);
        smenaLayout = (FrameLayout) viewContainer.findViewById(R.id.exit_smena);
        rootLayout = (LinearLayout) viewContainer.findViewById(R.id.exit_root);

        UserSession session = getUser();
        // Without a session the overlays and clickability stay as the layout defines them.
        if (session == null)
            return viewContainer;

        // -100 is this method's own marker for a missing driverState, so a session with no driver
        // state is handled the same way as state -2.
        int orderState = -100;
        if (session.driverState != null) {
            orderState = session.driverState.getState();
        }

        // Shift buttons are covered and disabled while there is no shift state
        if (orderState == -2 || orderState == -100) {
            hideCloseSmenaLayout.setVisibility(View.VISIBLE);
            hideSmenaLayout.setVisibility(View.VISIBLE);
            closeSmenaLayout.setClickable(false);
            smenaLayout.setClickable(false);
        } else {
            hideCloseSmenaLayout.setVisibility(View.GONE);
            hideSmenaLayout.setVisibility(View.GONE);
            closeSmenaLayout.setClickable(true);
            smenaLayout.setClickable(true);
        }

        return viewContainer;
    }

    @Override
    public void goBack() {
        final ESTActivity activity = getHostActivity();
        if (activity == null)
            return;
        // A back request that arrives while the app is in the background is dropped, with no
        // navigation at all.
        if (ESTApp.instance.lifecycle.foreground == false) {
            return;
        }
        // Returns to the fragment recorded in backFragment with a Back transition, or to the main
        // screen when none was recorded.
        if (backFragment != null)
            activity.showFragment(backFragment, TransitionType.Back);
        else
            activity.showMainScreen(TransitionType.Standard);
    }

    @Override
    public BaseFragment2 createTabInstance() {
        // No tab variant exists for this screen.
        return null;
    }

    @Override
    public BaseFragment2 createInstance() {
        return new ExitFragment();
    }

    @Override
    public boolean isSideMenuAvailable() {
        return false;
    }

    @Override
    public void updateTopPadding() {
        int topOffset = getTopOffset();

        // A zero offset leaves the layout's own padding untouched instead of resetting it to zero.
        if (topOffset != 0)
            rootLayout.setPadding(0, topOffset, 0, 0);
    }

    void exitApp() {
        // Closes the host activity directly, without contacting the server.
        closeActivity();
    }

    void closeShift() {
        UserSession session = getUser();
        if (session == null)
            return;

        int orderState = session.driverState.getState();
        // State 1 blocks the request with a long toast. Nothing is sent and the loader is never
        // shown.
        if (orderState == 1) {
            Toast.makeText(getContext(), "Не удается завершить смену: у вас имеется активный заказ", Toast.LENGTH_LONG).show();
            return;
        }

        // true means a non-zero result from the server closes the activity.
        requestShiftClose(true);
    }

    void endShift() {
        UserSession session = getUser();
        if (session == null)
            return;

        int orderState = session.driverState.getState();
        if (orderState == 1) {
            Toast.makeText(getContext(), "Не удается завершить смену: у вас имеется активный заказ", Toast.LENGTH_LONG).show();
        } else {
            // false means a non-zero result navigates back instead of closing the activity.
            requestShiftClose(false);
        }
    }

    void goHome() {
        // ACTION_MAIN with CATEGORY_HOME brings up the launcher. This activity is not finished.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        getHostActivity().startActivity(intent);
    }


    void requestShiftClose(final boolean closeWhenError) {
        ApiService web = getApiClient();
        if (web == null)
            return;

        ShiftEndCommand cmd = new ShiftEndCommand();

        // The loader is shown before sending, and each callback path hides it first.
        showLoader();

        web.send(cmd, new RequestCallback() {
            @Override
            public void onResponse(ApiResponse resp) {
                hideLoader();

                // A result of 0 is passed to showResponse and the screen stays open. Any other
                // value ends the flow according to closeWhenError.
                if (resp.getResult() == 0) {
                    showResponse(resp);
                } else {
                    if (closeWhenError)
                        closeActivity();
                    else {
                        // goBack is posted through runOnUi so that the fragment navigation runs on
                        // the UI thread.
                        runOnUi(new Runnable() {
                            public void run() {
                                goBack();
                            }
                        });
                    }
                }
            }

            @Override
            public void onError() {
                hideLoader();
                // A transport failure always leads to openHome, whatever closeWhenError is.
                openHome();
            }
        });
    }
}
