/*
 * Builds CashListAdapter rows in a real Activity and reads their text views to check how map cache
 * entries are shown. Three MapCash entries give four rows, and the row past the list is the
 * invisible one. The test checks a region with counts, one with no progress, and the one-argument
 * entry shown as the add-new plate.
 */
package est.driver.items;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import est.driver.R;
import est.driver.items.CashListAdapter.MapCash;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CashListAdapterTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Map cache list: a region's load progress, truncated to a tenth; the add-new row; the blank last row. */
    @Test
    public void regionRowShowsLoadedOfTotalAndTruncatedPercent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        // A null second argument is enough for these rows.
        CashListAdapter adapter = new CashListAdapter(activity, null);
        ArrayList<MapCash> caches = new ArrayList<>();
        caches.add(new MapCash(1, "1.cash", "Центр", "7", "1", "9"));
        caches.add(new MapCash(0, "02.cash", "Москва", "0", null, "0"));
        caches.add(new MapCash(2));
        adapter.setCashes(caches);
        assertEquals(4, adapter.getCount());

        View region = adapter.getView(0, null, parent);
        assertEquals("Центр", text(region, R.id.htvName));
        // Good count 7, bad count 1 in parentheses and total 9 after a slash.
        assertEquals("7", text(region, R.id.htvGoodCount));
        assertEquals("(1)", text(region, R.id.htvBadCount));
        assertEquals("/9", text(region, R.id.htvAllCount));
        // 7 of 9 is 77.777…%: whole part 77, and the tenth is truncated to .7, not rounded to .8.
        assertEquals("77", text(region, R.id.htvPercentH));
        assertEquals(".7%", text(region, R.id.htvPercentL));

        View city = adapter.getView(1, null, parent);
        // With "0" loaded and a null bad count, the cache_begin string replaces the count, and the
        // percent shows 0 with a bare %.
        assertEquals(activity.getString(R.string.cache_begin), text(city, R.id.htvGoodCount));
        assertEquals("0", text(city, R.id.htvPercentH));
        assertEquals("%", text(city, R.id.htvPercentL));

        View addNew = adapter.getView(2, null, parent);
        // This row shows the new plate and drops the old one from layout.
        assertEquals(View.VISIBLE, addNew.findViewById(R.id.flPlateNew).getVisibility());
        assertEquals(View.GONE, addNew.findViewById(R.id.flPlateOld).getVisibility());
        // The row past the list is INVISIBLE, not GONE, so it still takes up its space.
        assertEquals(View.INVISIBLE, adapter.getView(3, null, parent).getVisibility());
    }
}
