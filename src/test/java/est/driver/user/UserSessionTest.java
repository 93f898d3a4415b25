package est.driver.user;

import static org.junit.Assert.assertEquals;

import est.connection.model.ModelRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A pre-order's start comes in server time; the screens count down to it on the device clock. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserSessionTest {

    @Test
    public void preOrderTimeFollowsTheServerClock() {
        UserSession session = new UserSession();
        ModelRegistry registry = new ModelRegistry();
        session.register(registry);
        long server = System.currentTimeMillis() - 600000L; // the server's clock is 10 min behind
        registry.dispatch("{\"driver-state\":{\"server-time\":" + server + "}}");
        registry.dispatch("{\"order\":{\"s-oid\":\"7\",\"pre-order\":1,\"start-time\":" + (server + 1800000L) + "}}");
        assertEquals(1, session.orders.current.getPreOrderFlag().intValue());
        assertEquals(1800000L, session.orders.current.getRemainingMs(session), 2000L);
    }
}
