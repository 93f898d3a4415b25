/*
 * Lists the estsounds asset folder, strips the last four characters from each file name and gives
 * the names to SoundListAdapter. It then checks that the adapter's name filter narrows the list to
 * one match.
 */
package est.driver.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SoundListAdapterTest {

    /** The sound list is the estsounds assets named as SoundSelect names them; the search box narrows it. */
    @Test
    public void bundledSoundsAreListedByNameAndSearchNarrowsThem() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> names = new ArrayList<>();
        for (String f : activity.getAssets().list("estsounds"))
            names.add(f.substring(0, f.length() - 4));
        assertTrue(names.contains("Default"));

        SoundListAdapter adapter = new SoundListAdapter(activity);
        adapter.setItems(names);
        assertEquals(names.size(), adapter.getCount());

        final boolean[] done = {false};
        // Filtering runs asynchronously, and the callback sets the flag when results are
        // published. "CHI" is expected to match "Chime", so case is ignored.
        adapter.getNameFilter().filter("CHI", count -> done[0] = true);
        long end = System.currentTimeMillis() + 5000;
        // The main looper is idled to deliver the result, and the 5 s limit keeps a lost callback
        // from hanging the test.
        while (!done[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, adapter.getCount());
        assertEquals("Chime", adapter.getSoundItem(0).getName());
    }
}
