/*
 * Base class for the driver screens: gives each subclass short accessors to the app-wide
 * singleton's session, trip recorder, activity and API service. It also provides no-op hooks for
 * order updates and messages, which subclasses override.
 */
package app.driver.frag;

import android.content.Context;
import android.os.Message;

import androidx.fragment.app.Fragment;

import est.driver.ESTActivity;
import est.driver.ESTApp;
import est.driver.common.ApiService;
import est.driver.common.RequestCallback;
import est.driver.gps.track.TripRecorder;
import est.driver.items.menu.ActionMenu;
import est.driver.json.DriverCommand;
import est.driver.user.UserSession;

public abstract class BaseFragment extends Fragment {

    public abstract CharSequence getTitle();

    /**
     * Each accessor reads ESTApp.instance on every call, so a subclass sees whatever the singleton
     * holds at that moment.
     */
    public UserSession getUser() { return ESTApp.instance.session; }
    public TripRecorder getGpsTracker() { return ESTApp.instance.tripRecorder; }
    public ESTApp getApp() { return ESTApp.instance; }
    public ESTActivity getMainActivity() { return ESTApp.instance.getCurrentActivity(); }
    public ApiService getRequester() { return ESTApp.instance.api; }
    public void sendRequest (DriverCommand command, RequestCallback callback) {
        ApiService requester = getRequester();
        // With no API service the callback's onError runs at once on the calling thread instead of
        // a request being sent.
        if (requester == null) {
            callback.onError();
        } else {
            requester.send(command, callback);
        }
    }

    public void onOrderUpdated(Context ctx, ActionMenu actionMenu){
    }

    public void handleMessage(Message message) {

    }
}
