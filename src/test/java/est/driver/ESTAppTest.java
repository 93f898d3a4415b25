/*
 * Checks, with ESTApp as the application under Robolectric, that startup stores a positive
 * initTime in preferences and that JSON handed to app.api.onMessage reaches the session. A pushed
 * order-offer reset must clear an offer that was given id 77. The activity is built first, so a
 * current activity exists when the message arrives.
 */
package est.driver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app starts (initTime written) and hands what the dispatch server pushes, through the
 * session, to the activity in front (message 26 resets the offer).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ESTApp.class)
public class ESTAppTest {

    @Test
    public void sessionEventsReachTheActivity() {
        ESTApp app = (ESTApp) RuntimeEnvironment.getApplication();
        // Both references must be the same object, or later calls through ESTApp.instance would
        // reach a different app.
        assertSame(app, ESTApp.instance);
        assertTrue(app.getPreferences().getLong("initTime", 0) > 0);

        // setup() takes the activity through create, start and resume, after which the app must
        // report it as current.
        ESTActivity activity = Robolectric.buildActivity(ESTActivity.class).setup().get();
        assertSame(activity, app.getCurrentActivity());

        // The id gives the session an offer for the pushed reset to clear.
        app.session.offerState.setOfferId("77");
        app.api.onMessage("{\"order-offer\":{\"event\":\"reset\"}}");
        // Runs any work that onMessage queued on the main looper, so the check below sees its
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.session.offerState.isActive());
    }
}
