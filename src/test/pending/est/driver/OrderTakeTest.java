// Waits: with no current order, a status-1 order and the driver's car not in state 1, the view rebinds the button to "park" (onParkClick -> car selection), as the code means; the stand-in's car-list rows carry no "state", so a take needs the stand-in to give the car its state first.
package est.driver;

import static est.driver.OrderOfferTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.driver.frag.OrderViewFragment;
import est.driver.common.TransitionType;
import est.driver.json.JsonRecord;
import est.driver.json.SetParkingCommand;
import est.driver.json.UpdateCarCommand;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** O2 through ESTActivity against the dispatch stand-in (helpers from OrderOfferTest). */
@RunWith(RobolectricTestRunner.class)
public class OrderTakeTest {

    @BeforeClass
    public static void start() throws Exception {
        startServers();
    }

    @AfterClass
    public static void stop() throws Exception {
        stopServers();
    }

    // O2: taking an order from its view gets it from the server, which then drives it as the current order.
    @Test
    public void orderTakenFromItsView() throws Exception {
        ESTActivity a = startConnected();
        ESTApp.instance.api.send(new UpdateCarCommand(0, 1, 1, 1, 1, 2020, 0, "А002АА", "", "", "", ""), null);
        ESTApp.instance.api.send(new SetParkingCommand(3), null);
        waitFor(() -> ESTApp.instance.session.driverState.getParkingId() == 3);
        JSONObject free = order("V1").put("type", 0).put("state", 1);
        dispatch.pushOffer(free, System.currentTimeMillis() + 65000, 0, 0);
        JsonRecord record = new JsonRecord();
        record.setData(free);
        a.showOrderView(record, null, 0, TransitionType.NoAnimation);
        idle(5);
        assertTrue(a.getCurrentFragment() instanceof OrderViewFragment);

        idle(10);
        a.getCurrentFragment().getView().findViewById(R.id.vo_flRightButton).performClick();
        idle(10);
        waitFor(() -> ESTApp.instance.session.orders.current != null);
        assertEquals("V1", dispatch.getOrder().getString("s-oid"));
        assertEquals("V1", ESTApp.instance.session.orders.current.getId());
    }

}
