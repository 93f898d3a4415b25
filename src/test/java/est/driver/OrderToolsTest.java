package est.driver;

import static est.driver.OrderOfferTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.driver.frag.CheckCorrectFragment;
import app.driver.frag.CheckResultFragment;
import app.driver.frag.CheckResultFragment2;
import app.driver.frag.FTaxometr;
import app.driver.frag.NavigatorListFragment;
import est.driver.calc.CalcResult;
import est.driver.common.TransitionType;
import est.driver.json.Address;
import est.driver.utils.externalNavigation.NavigationAddress;

import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Navigator, rate list and fare correction through ESTActivity against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class OrderToolsTest extends StandInTest {

    /** Takes the order offered by the stand-in: it becomes the session's current order. */
    static void takeOrder(ESTActivity a, JSONObject order) throws Exception {
        // The offer's deadline is 65 000 ms ahead of now, longer than the waits that follow need.
        dispatch.pushOffer(order, System.currentTimeMillis() + 65000, 0, 0);
        waitFor(() -> ESTApp.instance.session.offerState.isActive());
        // Gives the offer screen time to appear so flOORightButton can be found.
        idle(2);
        tap(a.findViewById(R.id.flOORightButton));
        waitFor(() -> ESTApp.instance.session.orders.current != null);
        assertNotNull(ESTApp.instance.session.orders.current);
    }

    /**
     * The same fixed 480 x 800 size as in OrderTakeTest, so that a list has child rows to read or
     * tap.
     */
    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    /**
     * Like OrderTakeTest.clickRow but idles 3 rather than 5 after the tap.
     */
    static void clickRow(ListView list, int position) throws Exception {
        layout(list);
        tapItem(list, position);
        idle(3);
    }

    // The navigator chosen in the settings gets the order's pickup as an Intent to its app.
    @Test
    public void orderAddressGoesToTheChosenNavigator() throws Exception {
        ESTActivity a = OrderOfferTest.startConnected();
        // Signing in is needed, since without it the navigator list does not open.
        DriverCardScreensTest.signIn();
        a.showSettingsTab(1, TransitionType.NoAnimation);
        idle(5);
        // flButton10 on settings tab 1 opens the navigator list.
        tap(a.findViewById(R.id.flButton10));
        idle(5);
        ListView navigators = (ListView) a.getCurrentFragment().getView().findViewById(R.id.listView);
        layout(navigators);
        // Row 1 is Google Maps; clicking it makes that the chosen navigator for the rest of the
        // test.
        assertEquals("Google Maps", ((TextView) navigators.getChildAt(1).findViewById(R.id.tvText)).getText().toString());
        clickRow(navigators, 1);

        takeOrder(a, OrderOfferTest.order("N1").put("from",
                new JSONObject().put("name", "Ленина 1").put("lat", 55.75).put("lon", 37.62)));
        // The pickup read back from the session, not the JSON, is what becomes the single
        // navigation point.
        Address from = ESTApp.instance.session.orders.current.getFrom();
        ArrayList<NavigationAddress> points = new ArrayList<NavigationAddress>();
        points.add(new NavigationAddress(from.getName(), from.getLatitude(), from.getLongitude()));
        a.showNavigationPoints(points, 0, TransitionType.NoAnimation);
        idle(5);
        ListView list = (ListView) a.getCurrentFragment().getView().findViewById(R.id.listView);
        // Clears earlier started intents so the one read below is the one the row's click started.
        shadowOf(a).clearNextStartedActivities();
        clickRow(list, 0);

        Intent started = shadowOf(a).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("com.google.android.apps.maps", started.getPackage());
        // Coordinates are written with six decimals, so 55.75 becomes 55.750000.
        assertEquals("google.navigation:q=55.750000,37.620000", started.getDataString());
    }

    // The search narrows the addresses; with no navigator chosen any navigation app gets the point.
    @Test
    public void searchedAddressGoesToAnyNavigatorByDefault() throws Exception {
        ESTActivity a = OrderOfferTest.startConnected();
        ArrayList<NavigationAddress> points = new ArrayList<NavigationAddress>();
        points.add(new NavigationAddress("Ленина 1", 55.75, 37.62));
        points.add(new NavigationAddress("Мира 5", 55.70, 37.50));
        a.showNavigationPoints(points, 0, TransitionType.NoAnimation);
        idle(5);
        ((EditText) a.findViewById(R.id.etSearch)).setText("мира");
        idle(3);
        ListView list = (ListView) a.getCurrentFragment().getView().findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(a).clearNextStartedActivities();
        clickRow(list, 0);

        Intent started = shadowOf(a).getNextStartedActivity();
        assertNotNull(started);
        // With no navigator chosen the intent has no package, so any app that handles it may open
        // it.
        assertNull(started.getPackage());
        // The geo: URI carries the second point, Мира 5, at six decimals.
        assertEquals("geo:0,0?q=55.700000,37.500000", started.getDataString());
    }

    // Without signing in the navigator list stays closed.
    @Test
    public void navigatorChoiceNeedsSignIn() throws Exception {
        ESTActivity a = OrderOfferTest.startConnected();
        a.showSettingsTab(1, TransitionType.NoAnimation);
        idle(5);
        tap(a.findViewById(R.id.flButton10));
        idle(5);
        // The refusal is a toast; the current screen is not the navigator list.
        assertEquals("Необходимо войти в учетную запись", ShadowToast.getTextOfLatestToast());
        assertFalse(a.getCurrentFragment() instanceof NavigatorListFragment);
    }

    // The rate list shows the rates the dispatch server holds for the driver, and those it adds while open.
    @Test
    public void rateListShowsTheServersRates() throws Exception {
        dispatch.addRate(new JSONObject().put("name", "Ночной коэффициент").put("value", "1.5"));
        dispatch.addRate(new JSONObject().put("name", "Отказы за неделю").put("value", "2"));
        ESTActivity a = OrderOfferTest.startConnected();
        a.showRateList(TransitionType.NoAnimation);
        idle(5);
        ListView list = (ListView) a.getCurrentFragment().getView().findViewById(R.id.dlvList);
        layout(list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Отказы за неделю", ((TextView) list.getChildAt(1).findViewById(R.id.tvName)).getText().toString());
        assertEquals("2", ((TextView) list.getChildAt(1).findViewById(R.id.tvCost)).getText().toString());
        // A rate added while the list is open must show up without reopening it, so the wait is
        // for a count of 3.
        dispatch.addRate(new JSONObject().put("name", "Заказы за день").put("value", "7"));
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals(3, list.getAdapter().getCount());
    }

    /** An order on a tariff of 100 with 2 km included, 20 per km after, waiting 5 a minute, 150 at least. */
    static JSONObject tariffOrder(String id) throws Exception {
        // Under this tariff, 7 km costs 100 + (7 - 2) × 20 = 200 and 3 km costs 120. Because 120
        // is below the lowest sum of 150, a 3 km trip is charged 150.
        return OrderOfferTest.order(id).put("tariff", new JSONObject().put("type", 1).put("prepay", 100)
                .put("distance-rate", 2).put("distance-cost", 20).put("wait-cost", 5).put("base-rate", 150));
    }

    /** The order's meter (state 1, the ride) ended with "Check": the check of the trip on the order's tariff. */
    static void check(ESTActivity a) throws Exception {
        // Zero minutes on the meter: no time passes between the ride's start and the check.
        check(a, 0);
    }

    /** The same after minutes on the meter (Robolectric's clock, which the meter reads, moved on). */
    static void check(ESTActivity a, int minutes) throws Exception {
        takeOrder(a, tariffOrder("F1").put("payment-mode", 1));
        dispatch.pushOrderState(1);
        waitFor(() -> a.getCurrentFragment() instanceof FTaxometr);
        idle(3);
        // Moves the main looper's clock on by the minutes; the meter reads this clock, so a later
        // correction sees that much trip time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
        idle(3);
        // flCheck ends the meter and opens the check.
        tap(a.findViewById(R.id.flCheck));
        waitFor(() -> a.getCurrentFragment() instanceof CheckResultFragment);
        idle(5);
        assertTrue(a.getCurrentFragment() instanceof CheckResultFragment);
    }

    /**
     * The check's total as text, such as "150", read from the first result block.
     */
    static String total(ESTActivity a) {
        return ((TextView) a.getCurrentFragment().getView().findViewById(R.id.llResult1).findViewById(R.id.tvTotal)).getText().toString();
    }

    // Correcting the distance reprices the check on the order's tariff.
    @Test
    public void correctedFareIsRepriced() throws Exception {
        ESTActivity a = OrderOfferTest.startConnected();
        check(a);
        // nothing driven yet: the tariff's lowest sum
        assertEquals("150", total(a));
        // flCorrectButton opens the correction screen.
        tap(a.findViewById(R.id.flCorrectButton));
        idle(3);
        assertTrue(a.getCurrentFragment() instanceof CheckCorrectFragment);
        ((EditText) a.findViewById(R.id.etDistance)).setText("7");
        tap(a.findViewById(R.id.flOk));
        idle(3);
        assertTrue(a.getCurrentFragment() instanceof CheckResultFragment);
        // 100 + (7 - 2) km x 20
        assertEquals("200", total(a));
        // The check also shows the corrected distance.
        assertEquals("7", ((TextView) a.findViewById(R.id.tvDistance)).getText().toString());
    }

    // A corrected distance can't take the fare under the tariff's lowest sum.
    @Test
    public void correctionKeepsTheLowestSum() throws Exception {
        ESTActivity a = OrderOfferTest.startConnected();
        check(a);
        tap(a.findViewById(R.id.flCorrectButton));
        idle(3);
        ((EditText) a.findViewById(R.id.etDistance)).setText("3");
        // Before OK the correction screen already shows the raw price: 100 + (3 - 2) × 20 = 120.
        assertEquals("120", ((TextView) a.findViewById(R.id.tvItogo)).getText().toString());
        tap(a.findViewById(R.id.flOk));
        idle(3);
        // After OK the check raises it to the lowest sum, 150.
        assertEquals("150", total(a));
    }

    // Waiting beyond the trip's minutes is refused with the bounds; cancel drops the edits.
    @Test
    public void waitingOutOfRangeRefusedAndCancelDropsEdits() throws Exception {
        ESTActivity a = OrderOfferTest.startConnected();
        check(a);
        tap(a.findViewById(R.id.flCorrectButton));
        idle(3);
        ((EditText) a.findViewById(R.id.etDistance)).setText("7");
        ((EditText) a.findViewById(R.id.etDownTime)).setText("9");
        tap(a.findViewById(R.id.flOk));
        idle(3);
        // the order's trip began at its meter seconds ago: no waited minute to add
        assertTrue(a.getCurrentFragment() instanceof CheckCorrectFragment);
        assertEquals("Неверное время ожидания: от 0 до 0 мин.", ShadowToast.getTextOfLatestToast());

        // Cancel returns to the check with neither the 7 km nor the 9 minutes applied.
        tap(a.findViewById(R.id.flCancel));
        idle(3);
        assertTrue(a.getCurrentFragment() instanceof CheckResultFragment);
        assertEquals("150", total(a));
        // A distance of 0 shows that the typed 7 was dropped.
        assertEquals("0", ((TextView) a.findViewById(R.id.tvDistance)).getText().toString());
    }

    // Waiting minutes added in the correction cost the tariff's waiting price each.
    @Test
    public void addedWaitingIsPriced() throws Exception {
        ESTActivity a = OrderOfferTest.startConnected();
        // Ten minutes on the meter leave room for added waiting minutes.
        check(a, 10);
        tap(a.findViewById(R.id.flCorrectButton));
        idle(3);
        EditText waiting = (EditText) a.findViewById(R.id.etDownTime);
        // The waiting field starts at the minutes the meter counted, and the sum before the edit
        // is read to compare with.
        int waited = Integer.parseInt(waiting.getText().toString());
        double before = Double.parseDouble(((TextView) a.findViewById(R.id.tvItogo)).getText().toString());
        waiting.setText(String.valueOf(waited + 3));
        // Each added minute costs the tariff's 5: three more minutes raise the sum by 15.
        assertEquals(before + 3 * 5, Double.parseDouble(((TextView) a.findViewById(R.id.tvItogo)).getText().toString()), 0.001);
    }

    static void type(ESTActivity a, int... digits) {
        // numpad_num12 is pressed eight times before the digits; the second call in
        // typedSumNotUnderTheLowest ends on 180, not 120180, so these presses clear what was
        // typed.
        for (int i = 0; i < 8; i++)
            tap(a.findViewById(R.id.numpad_num12));
        // keys[d] is the key for digit d, so each digit passed must be 0 to 9.
        int[] keys = {R.id.numpad_num0, R.id.numpad_num1, R.id.numpad_num2, R.id.numpad_num3, R.id.numpad_num4,
                R.id.numpad_num5, R.id.numpad_num6, R.id.numpad_num7, R.id.numpad_num8, R.id.numpad_num9};
        for (int d : digits)
            tap(a.findViewById(keys[d]));
    }

    // On the second correction screen a sum typed under the tariff's lowest is refused; a higher one is the check's.
    @Test
    public void typedSumNotUnderTheLowest() throws Exception {
        ESTActivity a = OrderOfferTest.startConnected();
        check(a);
        // The second correction screen is opened with the CalcResult the check screen received as
        // its "result" argument.
        a.showCheckCorrect2((CalcResult) a.getCurrentFragment().getArguments().getSerializable("result"), 1, TransitionType.NoAnimation);
        idle(3);
        type(a, 1, 2, 0);
        tap(a.findViewById(R.id.flNumpadOk));
        idle(3);
        // 120 is below the lowest sum, so the toast names it as 150.0р.
        assertEquals(a.getString(R.string.check_edit_summ_errorvalue) + " 150.0р.", ShadowToast.getTextOfLatestToast());
        type(a, 1, 8, 0);
        tap(a.findViewById(R.id.flNumpadOk));
        idle(3);
        // 180 is accepted and becomes the total on the second result screen.
        assertTrue(a.getCurrentFragment() instanceof CheckResultFragment2);
        assertEquals("180", total(a));
    }
}
