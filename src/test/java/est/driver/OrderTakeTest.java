package est.driver;

import static est.driver.OrderOfferTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.driver.frag.FTaxometr;
import app.driver.frag.OperationFragment;
import app.driver.frag.OrderListSliderFragment;
import app.driver.frag.WorkOrderStep1Fragment;
import app.driver.frag.WorkOrderStep2Fragment;
import app.driver.frag.OrderViewFragment;
import est.driver.common.TransitionType;
import est.driver.json.JsonRecord;
import est.driver.json.SetParkingCommand;
import est.driver.json.UpdateCarCommand;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Taking an order, its steps and leaving it, through ESTActivity against the dispatch stand-in (helpers from OrderOfferTest). */
@RunWith(RobolectricTestRunner.class)
public class OrderTakeTest extends StandInTest {

    /** Lays the list out and clicks its row. */
    static void clickRow(ListView list, int row) throws Exception {
        // An exact 480 x 800 measure and layout gives the list a size, so it builds its row views;
        // tapItem then has a row at the position to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        tapItem(list, row);
        // Lets the main looper run the click and the screen change it starts before the caller
        // inspects the current fragment.
        idle(5);
    }

    /**
     * Reads the label from the fragment shown now; tests compare it with the vo_park and vo_take
     * strings to see which action the order view offers.
     */
    static String rightButton(ESTActivity a) {
        return ((TextView) a.getCurrentFragment().getView().findViewById(R.id.vo_tvRightButton)).getText().toString();
    }

    /** A corner sign holds its word whole: the word's box turned by 45° fits the label, and the sign lies under it. */
    static void signFits(View sign, TextView label) {
        android.text.Layout word = label.getLayout();
        // w ends as the widest line of the word, so a label that wraps is measured by its longest
        // line.
        float w = 0;
        for (int i = 0; i < word.getLineCount(); i++)
            w = Math.max(w, word.getLineWidth(i));
        // A w x h box turned by 45° needs (w + h) / √2 on each side: a word 30 wide and 12 high
        // needs 42 / 1.414 ≈ 29.7 px of both label width and label height.
        float turned = (w + word.getHeight()) / (float) Math.sqrt(2);
        assertTrue(label.getText() + " " + turned, turned <= label.getWidth() && turned <= label.getHeight());
        // The sign image must be at least as large as the label in both directions.
        assertTrue(sign.getWidth() >= label.getWidth() && sign.getHeight() >= label.getHeight());
    }

    // Off the parking the order view offers the parking; the driver picks a parking and his second car
    // for it (car-select), then the same order view offers to take it, and the taken order becomes his.
    @Test
    public void orderTakenAfterPickingACarForAParking() throws Exception {
        // Parking 3 is the one the car-select later sets; driverState's parking id is checked
        // against it.
        dispatch.addParking(new JSONObject().put("id", 3).put("name", "Центр").put("parent-id", 0));
        ESTActivity a = startConnected();
        // Two cars are registered so the car-select list has a second row, index 1, to pick; the
        // wait below holds until both are in the session.
        ESTApp.instance.api.send(new UpdateCarCommand(0, 1, 1, 1, 1, 2020, 0, "А001АА", "", "", "", ""), null);
        ESTApp.instance.api.send(new UpdateCarCommand(0, 1, 1, 1, 1, 2020, 0, "В002ВВ", "", "", "", ""), null);
        waitFor(() -> ESTApp.instance.session.cars.getCars().size() == 2);
        // The tariff values 100, 40, 10 and 5 are the ones the tariff slide of step 1 must show at
        // the end of the test.
        JSONObject free = order("V1").put("type", 0).put("state", 1).put("cashless", 1).put("trade", 1)
                .put("options", 32).put("tariff", new JSONObject()
                .put("prepay", 100).put("distance-cost", 40).put("time-cost", 10).put("wait-cost", 5));
        dispatch.addFreeOrder(free);
        // The free order lands in list 1; the record read from it is what the order view is opened
        // with, both times.
        waitFor(() -> ESTApp.instance.session.orders.getList(1).size() == 1);
        JsonRecord record = ESTApp.instance.session.orders.getList(1).get(0);

        a.showOrderView(record, null, 0, TransitionType.NoAnimation);
        idle(5);
        assertTrue(a.getCurrentFragment() instanceof OrderViewFragment);
        // Off the parking the view offers vo_park rather than vo_take.
        assertEquals(a.getString(R.string.vo_park), rightButton(a));
        View page = a.getCurrentFragment().getView();
        // Each corner sign's word, turned, must fit its label, and the sign must cover it.
        signFits(page.findViewById(R.id.ivSignBeznal), page.findViewById(R.id.rtvSignBeznal));
        signFits(page.findViewById(R.id.ivSignZagorod), page.findViewById(R.id.rtvSignZagorod));
        signFits(page.findViewById(R.id.ivSignTrade), page.findViewById(R.id.rtvSignTrade));

        a.showParkingList(0, 1, TransitionType.NoAnimation);
        idle(5);
        // Row 0 is the only parking, Центр; clicking it leads to the car-select list.
        clickRow((ListView) a.getCurrentFragment().getView().findViewById(R.id.dlvList), 0);
        assertTrue(a.getCurrentFragment() instanceof OperationFragment);
        clickRow((ListView) a.getCurrentFragment().getView().findViewById(R.id.listView), 1);
        waitFor(() -> ESTApp.instance.session.driverState.getParkingId() == 3);
        assertEquals(3, ESTApp.instance.session.driverState.getParkingId());
        assertEquals(2, ESTApp.instance.session.driverState.getCarId());

        a.showOrderView(record, null, 0, TransitionType.NoAnimation);
        idle(5);
        // With a parking and car now set, the same record's view offers vo_take.
        assertEquals(a.getString(R.string.vo_take), rightButton(a));
        tap(a.getCurrentFragment().getView().findViewById(R.id.vo_flRightButton));
        waitFor(() -> ESTApp.instance.session.orders.current != null);
        assertEquals("V1", dispatch.getOrder().getString("s-oid"));
        assertEquals("V1", ESTApp.instance.session.orders.current.getId());
        assertTrue(ESTApp.instance.session.orders.getList(1).isEmpty());

        // the taken order opens its step 1, whose tariff slide shows the order's tariff
        waitFor(() -> a.getCurrentFragment() instanceof WorkOrderStep1Fragment);
        assertTrue(a.getCurrentFragment() instanceof WorkOrderStep1Fragment);
        ViewPager slides = a.getCurrentFragment().getView().findViewById(R.id.vpSlides);
        // The tariff slide is the pager's last page; selecting it makes the pager create that
        // page's view.
        slides.setCurrentItem(slides.getAdapter().getCount() - 1);
        idle(3);
        View tariff = null;
        // The pager's child order need not follow page order, so the tariff page is found as the
        // child holding tvTarifKm.
        for (int i = 0; i < slides.getChildCount(); i++)
            if (slides.getChildAt(i).findViewById(R.id.tvTarifKm) != null)
                tariff = slides.getChildAt(i);
        // The fields show the tariff's prepay, distance-cost, time-cost and wait-cost in that
        // order.
        assertEquals("100", ((TextView) tariff.findViewById(R.id.tvTarifMinimalka)).getText().toString());
        assertEquals("40", ((TextView) tariff.findViewById(R.id.tvTarifKm)).getText().toString());
        assertEquals("10", ((TextView) tariff.findViewById(R.id.tvTarifTime)).getText().toString());
        assertEquals("5", ((TextView) tariff.findViewById(R.id.tvIdleTimeCost)).getText().toString());
    }

    // An order another driver took first is refused by the server: its message is shown and the
    // driver gets no order.
    @Test
    public void takeOfAGoneOrderShowsTheRefusal() throws Exception {
        // The single car is put on parking 4 below, so the order view offers to take rather than
        // to park.
        dispatch.addParking(new JSONObject().put("id", 4).put("name", "Вокзал").put("parent-id", 0));
        ESTActivity a = startConnected();
        ESTApp.instance.api.send(new UpdateCarCommand(0, 1, 1, 1, 1, 2020, 0, "А001АА", "", "", "", ""), null);
        waitFor(() -> ESTApp.instance.session.cars.getCars().size() > 0);
        ESTApp.instance.api.send(new SetParkingCommand(4), null);
        // Waits until the driver's current car has state 1; only then is the view opened.
        waitFor(() -> ESTApp.instance.session.cars.findCar(ESTApp.instance.session.driverState.getCarId()) != null
                && ESTApp.instance.session.cars.findCar(ESTApp.instance.session.driverState.getCarId()).getState() == 1);
        JsonRecord gone = new JsonRecord();
        gone.setData(order("G1").put("type", 0).put("state", 1));
        a.showOrderView(gone, null, 0, TransitionType.NoAnimation);
        idle(5);
        assertEquals(a.getString(R.string.vo_take), rightButton(a));
        tap(a.getCurrentFragment().getView().findViewById(R.id.vo_flRightButton));
        waitFor(() -> a.isMessageVisible());
        assertEquals("Заказ уже недоступен", ((TextView) a.findViewById(R.id.tvMessageBody)).getText().toString());
        assertNull(dispatch.getOrder());
        assertNull(ESTApp.instance.session.orders.current);
    }

    // The order taken is driven by its own step buttons: "arrived" moves it to state 3 (step 2),
    // "start" to state 5, which opens the taximeter.
    @Test
    public void takenOrderStepsToTheTaximeter() throws Exception {
        ESTActivity a = startConnected();
        // U-, W- and other ids are offered as a pushed offer; flOORightButton accepts it and opens
        // step 1.
        offer(a, "W1", 0);
        tap(a.findViewById(R.id.flOORightButton));
        waitFor(() -> a.getCurrentFragment() instanceof WorkOrderStep1Fragment);
        tap(a.getCurrentFragment().getView().findViewById(R.id.flRightButton));
        waitFor(() -> a.getCurrentFragment() instanceof WorkOrderStep2Fragment);
        assertEquals(3, dispatch.getOrder().getInt("state"));
        // Step 2's right button moves it to state 5, which opens the taximeter.
        tap(a.getCurrentFragment().getView().findViewById(R.id.flRightButton));
        waitFor(() -> a.getCurrentFragment() instanceof FTaxometr);
        assertEquals(5, dispatch.getOrder().getInt("state"));
        assertTrue(a.getCurrentFragment() instanceof FTaxometr);
        // On the taximeter MENU hides its map slide and brings it back, as on the order's steps
        idle(3);
        RouteMapTest.mapSlideOffAndOn(a);
    }

    // Leaving the taken order asks first; confirmed, the server unsets the driver and the step screen closes.
    @Test
    public void leftOrderIsUnset() throws Exception {
        ESTActivity a = startConnected();
        offer(a, "U1", 0);
        tap(a.findViewById(R.id.flOORightButton));
        waitFor(() -> a.getCurrentFragment() instanceof WorkOrderStep1Fragment);
        tap(a.getCurrentFragment().getView().findViewById(R.id.flLeftButton));
        idle(2);
        assertTrue(a.isMessageVisible());
        assertEquals("U1", dispatch.getOrder().getString("s-oid"));
        // The message's second button is the confirmation; the order is then dropped on both
        // sides.
        a.clickMessageButton2();
        waitFor(() -> ESTApp.instance.session.orders.current == null);
        idle(3);
        assertNull(dispatch.getOrder());
        assertNull(ESTApp.instance.session.orders.current);
        assertFalse(a.getCurrentFragment() instanceof WorkOrderStep1Fragment);
    }

    // An order of the lists opens in the list slider; its row opens the order's view.
    @Test
    public void orderOpensFromTheListSlider() throws Exception {
        ESTActivity a = startConnected();
        dispatch.addFreeOrder(order("L1").put("state", 1));
        waitFor(() -> ESTApp.instance.session.orders.getList(1).size() > 0);
        JsonRecord listed = ESTApp.instance.session.orders.getList(1).get(0);
        // A record from list 1 opens the list slider, not the order view directly.
        a.showOrderView(listed, null, 0, TransitionType.NoAnimation);
        idle(5);
        assertTrue(a.getCurrentFragment() instanceof OrderListSliderFragment);
        // The rows are the dlvList inside the slider's fvFliper.
        ListView rows = (ListView) ((OrderListSliderFragment) a.getCurrentFragment()).getView().findViewById(R.id.fvFliper).findViewById(R.id.dlvList);
        clickRow(rows, 0);
        assertTrue(String.valueOf(a.getCurrentFragment()), a.getCurrentFragment() instanceof OrderViewFragment);
        assertEquals("Ленина 1", ((TextView) a.getCurrentFragment().getView().findViewById(R.id.htvAdrFrom)).getText().toString());
    }
}
