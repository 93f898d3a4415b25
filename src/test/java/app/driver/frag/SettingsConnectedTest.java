package app.driver.frag;

import static app.driver.frag.SettingsScreensTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;

import est.auth.Responses.Organization;
import est.driver.ESTActivity;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;
import est.map.data.MapStorage;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Order settings and the map cache list, connected to the dispatch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsConnectedTest {

    @BeforeClass
    public static void start() throws Exception {
        startServers();
    }

    @AfterClass
    public static void stop() throws Exception {
        stopServers();
    }

    // The order filter switched on reaches the dispatch server (on shift only).
    @Test
    public void orderFilterReachesTheDispatchServer() throws Exception {
        ESTActivity a = settings(2);
        connect();
        // A car update and a parking choice are sent first to put the driver on shift; the pauses
        // after each give the command time to go out.
        ESTApp.instance.api.send(new est.driver.json.UpdateCarCommand(0, 1, 1, 1, 1, 2020, 0, "А123ВС", "", "", "", ""),
                new est.driver.common.RequestCallback() {});
        idle(5);
        ESTApp.instance.api.send(new est.driver.json.SetParkingCommand(1L), new est.driver.common.RequestCallback() {});
        idle(10);
        click(a.getCurrentFragment().getView(), "Фильтр заказов");
        click(a.findViewById(R.id.llMenuList), a.getString(R.string.menu_on));
        waitFor(() -> "1".equals(dispatch.getSetting("1022")));
        assertEquals("1", dispatch.getSetting("1022"));
    }

    // The one organisation chosen opens home, and the order settings name it.
    @Test
    public void chosenOrganisationIsNamed() throws Exception {
        ESTActivity a = SettingsScreensTest.start();
        ArrayList<Organization> one = new ArrayList<Organization>();
        // The organisation is parsed by Gson from JSON, and the later assertion checks its
        // organization_name field.
        one.add(new Gson().fromJson("{\"id\":5,\"organization_name\":\"Такси Центр\"}", Organization.class));
        // With a single organisation offered, tapping its name alone leads to HomeFragment.
        a.showOrganizationSelect(one, false, false, TransitionType.NoAnimation);
        idle(5);
        click(a.getCurrentFragment().getView(), "Такси Центр");
        idle(5);
        assertTrue(a.getCurrentFragment() instanceof HomeFragment);
        // Tab 2 holds the order settings, where itemValueOrganization names the chosen
        // organisation.
        a.showSettingsTab(2, TransitionType.NoAnimation);
        idle(5);
        assertEquals("Такси Центр", ((TextView) a.findViewById(R.id.itemValueOrganization)).getText().toString());
    }

    // The cache list shows the regions of the map source chosen in the settings (cash<mapSource>) and the
    // add-new row; back returns to the settings' system tab.
    @Test
    public void cacheListShowsRegions() throws Exception {
        ESTActivity a = settings(1);
        ESTApp.instance.startConnector();
        waitFor(() -> ESTApp.instance.session.profile.getData() != null);
        click(a.getCurrentFragment().getView(), "Источник карты");
        click(a.findViewById(R.id.llMenuList), "Yandex");
        // Choosing Yandex stores mapSource 3 (as SettingsScreensTest checks), so the cache list
        // reads the folder cash3 under MapStorage.rootPath.
        File folder = new File(MapStorage.rootPath, "cash3");
        folder.mkdirs();
        FileWriter w = new FileWriter(new File(folder, "1.cash"));
        // One cache file with one region: name Центр, total 9, loaded 7, errors 1.
        w.write("<region name=\"Центр\" totalNumber=\"9\" loadedNumber=\"7\" errorNumber=\"1\"/>");
        w.close();
        click(a.getCurrentFragment().getView(), "Кэш карты");
        click(a.findViewById(R.id.llMenuList), a.getString(R.string.map_cache_modif));
        idle(5);
        View root = a.getCurrentFragment().getView();
        // The source label is expected with a leading space before the name.
        assertEquals(" Yandex", ((TextView) root.findViewById(R.id.htvSource)).getText().toString());
        assertNotNull(find(root, "Центр"));
        assertNotNull(find(root, "77"));

        // Back is delivered through the activity's onKeyDown, the way the hardware key would
        // arrive.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(5);
        assertTrue(a.getCurrentFragment() instanceof ViewPagerSettingsFragment);
        // Page 1 is the system tab that the cache list was opened from.
        assertEquals(1, ((ViewPager) a.findViewById(R.id.vpPager)).getCurrentItem());
    }
}
