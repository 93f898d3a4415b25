package est.driver;

import static est.driver.OrderOfferTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.driver.frag.ServicesFragment;
import app.driver.frag.ShiftListFragment;
import app.driver.frag.TarifEditFragment;
import app.driver.frag.ViewShiftFragment;
import est.driver.common.TransitionType;
import est.driver.user.TariffManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Own tariffs, passes, add-on services, the GPS track of an order (and a parking refusal) through ESTActivity and the dispatch stand-in (helpers from OrderOfferTest). */
@RunWith(RobolectricTestRunner.class)
public class OrderScreensTest extends StandInTest {

    /** The row at pos of the current screen's list, scrolled into sight. */
    static View row(ESTActivity a, int listId, int pos) {
        ListView list = (ListView) a.getCurrentFragment().getView().findViewById(listId);
        list.setSelection(pos);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(pos - list.getFirstVisiblePosition());
    }

    static void clickRow(ESTActivity a, int listId, int pos) throws Exception {
        ListView list = (ListView) a.getCurrentFragment().getView().findViewById(listId);
        tapItem(list, pos);
        idle(3);
    }

    static void click(ESTActivity a, int id) throws Exception {
        tap(a.getCurrentFragment().getView().findViewById(id));
        idle(1);
    }

    /** Taps a field of the tariff editor and types the digits on its numpad. */
    static void type(ESTActivity a, int field, int... digits) throws Exception {
        click(a, field);
        click(a, R.id.numpad_num11);
        int[] keys = {R.id.numpad_num0, R.id.numpad_num1, R.id.numpad_num2, R.id.numpad_num3, R.id.numpad_num4,
                R.id.numpad_num5, R.id.numpad_num6, R.id.numpad_num7, R.id.numpad_num8, R.id.numpad_num9};
        for (int d : digits)
            click(a, keys[d]);
    }

    static String rowText(ESTActivity a, int pos, int id) {
        return ((TextView) row(a, R.id.dlvList, pos).findViewById(id)).getText().toString();
    }

    // A new own tariff is added (the first one set up becomes the selected), edited, moved up;
    // another is selected, a built-in slot deleted; the list read again from the device shows it all.
    @Test
    public void ownTariffsAddEditMoveSelectDelete() throws Exception {
        ESTActivity a = startConnected();
        a.showTarifList(false, TransitionType.NoAnimation);
        idle(3);
        assertEquals(6, ESTApp.instance.session.tarifStore.getTariffs().size());
        clickRow(a, R.id.dlvList, 6);
        assertTrue(a.getCurrentFragment() instanceof TarifEditFragment);
        type(a, R.id.flEditMin, 1, 5, 0);
        type(a, R.id.flEditMinDist, 3);
        type(a, R.id.flEditTarifDist, 2, 0);
        ((EditText) a.getCurrentFragment().getView().findViewById(R.id.etTarif)).setText("Аэропорт");
        click(a, R.id.flNumpadOk);
        idle(3);
        assertEquals("Аэропорт", rowText(a, 6, R.id.tvName));
        assertEquals(100, ESTApp.instance.session.tarifStore.getSelectedTariff().number);

        clickRow(a, R.id.dlvList, 6);
        type(a, R.id.flEditMin, 2, 0, 0);
        click(a, R.id.flNumpadOk);
        idle(3);
        tap(row(a, R.id.dlvList, 6).findViewById(R.id.ivUp));
        idle(1);
        // a tariff shows its selector once it is set up
        clickRow(a, R.id.dlvList, 0);
        type(a, R.id.flEditMin, 9, 0);
        type(a, R.id.flEditMinDist, 2);
        type(a, R.id.flEditTarifDist, 1, 6);
        click(a, R.id.flNumpadOk);
        idle(3);
        tap(row(a, R.id.dlvList, 0).findViewById(R.id.ivTarifSel));
        idle(1);
        tap(row(a, R.id.dlvList, 1).findViewById(R.id.ivDelete));
        idle(1);
        tap(shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.flDelete));
        idle(1);

        TariffManager stored = new TariffManager(a);
        assertEquals(6, stored.getTariffs().size());
        assertEquals(0, stored.getSelectedTariff().number);
        TariffManager.Tariff own = stored.getTariffs().get(4);
        assertEquals("Аэропорт", own.name);
        assertEquals(200f, own.prepay, 0.001);
        assertEquals(3f, own.prepayDistance, 0.001);
        assertEquals(6f, own.prepayTime, 0.001);
        assertEquals(20f, own.baseTaxDistance, 0.001);
        assertEquals(10f, own.baseTaxTime, 0.001);
        a.showMainScreen(TransitionType.NoAnimation);
        idle(3);
        a.showTarifList(false, TransitionType.NoAnimation);
        idle(3);
        assertEquals("Ночь", rowText(a, 1, R.id.tvName));
        assertEquals("Аэропорт", rowText(a, 4, R.id.tvName));
        assertEquals("200", rowText(a, 4, R.id.tvMin));
        assertEquals("Трезвый водитель", rowText(a, 5, R.id.tvName));
    }

    // A tariff with a field left empty is not saved: the editor stays open and the device keeps no tariff.
    @Test
    public void tariffWithAnEmptyFieldIsNotSaved() throws Exception {
        ESTActivity a = startConnected();
        a.showTarifList(false, TransitionType.NoAnimation);
        idle(3);
        int before = new TariffManager(a).getTariffs().size();
        clickRow(a, R.id.dlvList, before);
        type(a, R.id.flEditMin, 9, 0);
        click(a, R.id.flNumpadOk);
        idle(3);
        assertTrue(a.getCurrentFragment() instanceof TarifEditFragment);
        assertEquals(before, new TariffManager(a).getTariffs().size());
        assertEquals(0, ESTApp.instance.getPreferences().getInt("tarifNums", 0));
    }

    // With no car in the stand-in in this class, a parking chosen without a car is refused ("no cars"): the app asks to add one; the driver stays off the parking.
    @Test
    public void parkingWithoutACarAsksToAddOne() throws Exception {
        dispatch.addParking(new JSONObject().put("id", 5).put("name", "Аэропорт").put("parent-id", 0));
        ESTActivity a = startConnected();
        a.showParkingList(0, 1, TransitionType.NoAnimation);
        idle(5);
        clickRow(a, R.id.dlvList, 0);
        waitFor(() -> a.isMessageVisible());
        assertEquals("У вас не добавлен автомобиль", ((TextView) a.findViewById(R.id.tvMessageBody)).getText().toString());
        assertEquals(-2, ESTApp.instance.session.driverState.getParkingId());
    }

    static View view(ESTActivity a, int id) {
        return a.getCurrentFragment().getView().findViewById(id);
    }

    // The passes the server sells are listed; buying one makes the server record it, and the pass
    // shows its bought date (the day of its start) when opened again.
    @Test
    public void shiftPassBought() throws Exception {
        java.util.Calendar start = java.util.Calendar.getInstance();
        start.set(2026, java.util.Calendar.MARCH, 15, 8, 0, 0);
        dispatch.addShift(new JSONObject().put("id", 41).put("name", "Дневная").put("start-time", "08:00")
                .put("start-timestamp", start.getTimeInMillis()).put("duration-hours", 12).put("cost", 500)
                .put("purchase-allowed", 1));
        ESTActivity a = startConnected();
        a.showShiftList(TransitionType.NoAnimation);
        idle(3);
        assertEquals("Дневная", ((TextView) row(a, R.id.dlvList, 0).findViewById(R.id.tvShiftName)).getText().toString());
        clickRow(a, R.id.dlvList, 0);
        assertTrue(a.getCurrentFragment() instanceof ViewShiftFragment);
        assertEquals("500", ((TextView) view(a, R.id.tvShiftCost)).getText().toString());
        assertEquals(View.INVISIBLE, view(a, R.id.flShiftDate1).getVisibility());

        click(a, R.id.vo_flRightButton);
        waitFor(() -> a.getCurrentFragment() instanceof ShiftListFragment
                && !ESTApp.instance.session.purchasedShifts.findByShiftId(41).isEmpty());
        clickRow(a, R.id.dlvList, 0);
        assertEquals(View.VISIBLE, view(a, R.id.flShiftDate1).getVisibility());
        assertEquals("15 марта", ((TextView) view(a, R.id.tvShiftDate1)).getText().toString());
    }

    // Of the car's add-on services the driver switches one on and leaves; the server gets it switched on.
    @Test
    public void carServiceSwitchedOn() throws Exception {
        ESTActivity a = startConnected();
        dispatch.offerAddServices(new JSONArray().put(new JSONObject().put("acronym", "BG").put("nmbr", 1))
                .put(new JSONObject().put("acronym", "CH").put("nmbr", 2)));
        waitFor(() -> ESTApp.instance.session.services.getServices().size() == 2);
        a.showCarSummary(null, null, TransitionType.NoAnimation);
        idle(3);
        assertTrue(a.getCurrentFragment() instanceof ServicesFragment);
        assertEquals("CH", ((TextView) row(a, R.id.listView, 1).findViewById(R.id.tvText)).getText().toString());
        clickRow(a, R.id.listView, 1);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> dispatch.getAddServices().length() == 1);
        assertEquals(1, dispatch.getAddServices().length());
        assertEquals("CH", dispatch.getAddServices().getJSONObject(0).getString("acronym"));
        assertEquals(2, dispatch.getAddServices().getJSONObject(0).getInt("nmbr"));
        assertFalse(a.getCurrentFragment() instanceof ServicesFragment);
    }

    /** A fix of the car's GPS as LocationManager gives it, a few seconds after the last. */
    static void fix(LocationManager lm, double lat, double lon, float accuracy) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(accuracy);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static JSONArray positionsOf(String orderId) throws Exception {
        JSONArray all = dispatch.getPositions(), r = new JSONArray();
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getString("s-oid").equals(orderId))
                r.put(all.getJSONObject(i));
        return r;
    }

    // During an order the car's GPS fixes go to the server: the first, then the next one beyond the
    // free distance the server set (with its heading); a fix too near and one too inaccurate are not sent.
    @Test
    public void positionsSentDuringAnOrder() throws Exception {
        dispatch.setGpsTrace(new JSONObject().put("dist", 100).put("time", 600));
        ESTActivity a = startConnected();
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = a.getSystemService(LocationManager.class);
        fix(lm, 55.70, 37.50, 5);
        offer(a, "P1", 0);
        tap(a.findViewById(R.id.flOORightButton));
        waitFor(() -> ESTApp.instance.session.activeOrder != null);

        fix(lm, 55.75, 37.60, 5);
        fix(lm, 55.75, 37.6001, 5);
        fix(lm, 55.75, 37.61, 60);
        fix(lm, 55.75, 37.62, 5);
        waitFor(() -> positionsOf("P1").length() >= 2);
        idle(3);
        JSONArray sent = positionsOf("P1");
        assertEquals(2, sent.length());
        assertEquals(37.60, sent.getJSONObject(0).getDouble("lon"), 1e-9);
        assertEquals(37.62, sent.getJSONObject(1).getDouble("lon"), 1e-9);
        assertEquals(55.75, sent.getJSONObject(1).getDouble("lat"), 1e-9);
        assertEquals(90, sent.getJSONObject(1).getDouble("heading"), 0.1);
    }
}
