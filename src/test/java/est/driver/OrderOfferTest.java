package est.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.driver.frag.ParkingListFragment;
import app.driver.frag.WorkOrderStep1Fragment;
import app.driver.frag.WorkOrderStep2Fragment;
import est.driver.common.TransitionType;
import est.driver.json.UpdateCarCommand;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Offers and order states pushed by the dispatch stand-in, shown by ESTActivity. */
@RunWith(RobolectricTestRunner.class)
public class OrderOfferTest extends StandInTest {

    /** The app's home screen with the dispatch session open, as after sign-in. */
    static ESTActivity startConnected() throws Exception {
        dispatch.reset();
        ESTActivity a = start();
        a.showHomeScreen(TransitionType.NoAnimation);
        idle(5);
        connect();
        idle(5);
        return a;
    }

    static JSONObject order(String id) throws Exception {
        return new JSONObject().put("s-oid", id).put("type", 1)
                .put("from", new JSONObject().put("name", "Ленина 1").put("details", "подъезд 2"))
                .put("distance", 5000).put("sum", 300);
    }

    /** Pushes an offer and waits for the overlay to show it. */
    static View offer(ESTActivity a, String id, int fineRating) throws Exception {
        dispatch.pushOffer(order(id), System.currentTimeMillis() + 65000, fineRating, 0);
        waitFor(() -> ESTApp.instance.session.offerState.isActive());
        idle(2);
        View frame = a.findViewById(R.id.flOrderOffer);
        assertNotNull(frame);
        assertEquals(View.VISIBLE, frame.getVisibility());
        return frame;
    }

    static int seconds(ESTActivity a) {
        String clock = ((TextView) a.findViewById(R.id.tvOORightClock)).getText().toString();
        assertTrue(clock, clock.matches("0[01]:[0-5]\\d"));
        return Integer.parseInt(clock.substring(0, 2)) * 60 + Integer.parseInt(clock.substring(3));
    }

    // The offer shows its address and countdown, which runs; accepting it takes the order and hides the overlay.
    @Test
    public void acceptedOfferBecomesTheOrder() throws Exception {
        ESTActivity a = startConnected();
        View frame = offer(a, "A1", 0);
        assertEquals("Ленина 1", ((TextView) a.findViewById(R.id.htvOOAdrFrom)).getText().toString());
        int left = seconds(a);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(left + " then " + seconds(a), seconds(a) < left);

        tap(a.findViewById(R.id.flOORightButton));
        waitFor(() -> dispatch.getOrder() != null);
        idle(5);
        assertEquals("A1", dispatch.getOrder().getString("s-oid"));
        assertEquals(View.GONE, a.findViewById(R.id.flOrderOffer).getVisibility());
    }

    // Declining a penalised offer asks first, then cancels it on the server and shows the penalty.
    @Test
    public void declineWithPenaltyAsksThenCancels() throws Exception {
        ESTActivity a = startConnected();
        offer(a, "D1", 5);
        tap(a.findViewById(R.id.flOOLeftButton));
        idle(2);
        assertEquals(View.VISIBLE, a.findViewById(R.id.llOOWarning).getVisibility());
        assertEquals("-5", ((TextView) a.findViewById(R.id.tvOOSign1)).getText().toString());
        assertTrue(ESTApp.instance.session.offerState.isActive());

        tap(a.findViewById(R.id.flOORightButton));
        waitFor(() -> !ESTApp.instance.session.offerState.isActive());
        idle(10);
        assertNull(dispatch.getOrder());
        assertEquals(a.getString(R.string.oo_penalty),
                ((TextView) a.findViewById(R.id.htvOOWarning)).getText().toString());
    }

    // The taken order's states pushed by the server open step 1 (driving to the client), then step 2 (at the client).
    @Test
    public void orderStatesOpenTheirSteps() throws Exception {
        ESTActivity a = startConnected();
        offer(a, "S1", 0);
        tap(a.findViewById(R.id.flOORightButton));
        waitFor(() -> a.getCurrentFragment() instanceof WorkOrderStep1Fragment);
        assertTrue(a.getCurrentFragment() instanceof WorkOrderStep1Fragment);

        dispatch.pushOrderState(3);
        waitFor(() -> a.getCurrentFragment() instanceof WorkOrderStep2Fragment);
        assertTrue(a.getCurrentFragment() instanceof WorkOrderStep2Fragment);
    }

    // Choosing a parking from the list sets it on the server and opens the main screen.
    @Test
    public void chosenParkingIsSet() throws Exception {
        dispatch.addParking(new JSONObject().put("id", 7).put("name", "Вокзал").put("parent-id", 0));
        ESTActivity a = startConnected();
        ESTApp.instance.api.send(new UpdateCarCommand(0, 1, 1, 1, 1, 2020, 0, "А001АА", "", "", "", ""), null);
        waitFor(() -> ESTApp.instance.session.cars.getCars().size() == 1);
        a.showParkingList(0, 1, TransitionType.NoAnimation);
        idle(5);
        ListView list = (ListView) a.getCurrentFragment().getView().findViewById(R.id.dlvList);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals("Вокзал", ((TextView) list.getChildAt(0).findViewById(R.id.htvArea)).getText().toString());
        tapItem(list, 0);
        waitFor(() -> ESTApp.instance.session.driverState.getParkingId() == 7);
        idle(5);
        assertEquals(7, ESTApp.instance.session.driverState.getParkingId());
        assertFalse(a.getCurrentFragment() instanceof ParkingListFragment);

        // the server holds the car as not ready: after the parking the driver-state routing selects the car,
        // asking the server to put the driver in it (set-parking with the car)
        long car = ESTApp.instance.session.cars.getCars().get(0).getId();
        dispatch.setCarStatus(car, 2);
        waitFor(() -> ESTApp.instance.session.cars.findCar(car).getStatus() == 2);
        a.showParkingList(0, 1, TransitionType.NoAnimation);
        idle(5);
        tapItem((ListView) a.getCurrentFragment().getView().findViewById(R.id.dlvList), 0);
        waitFor(() -> ESTApp.instance.session.driverState.getParkingId() == car);
        assertEquals(car, ESTApp.instance.session.driverState.getParkingId());
    }

    // A reset pushed by the server ends the offer and takes its overlay away.
    @Test
    public void resetTakesTheOfferAway() throws Exception {
        ESTActivity a = startConnected();
        offer(a, "R1", 0);
        dispatch.pushOfferEvent("reset");
        waitFor(() -> !ESTApp.instance.session.offerState.isActive());
        idle(3);
        assertEquals(View.GONE, a.findViewById(R.id.flOrderOffer).getVisibility());
    }

    // A time-out pushed by the server ends the offer and says so.
    @Test
    public void timeoutEndsTheOffer() throws Exception {
        ESTActivity a = startConnected();
        offer(a, "T1", 0);
        dispatch.pushOfferEvent("timeout");
        waitFor(() -> !ESTApp.instance.session.offerState.isActive());
        idle(3);
        assertEquals(a.getString(R.string.oo_timeout),
                ((TextView) a.findViewById(R.id.htvOOWarning)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.flOOButtons).getVisibility());
    }
}
