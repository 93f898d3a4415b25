package app.driver.frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import est.driver.ESTActivity;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.StandInTest;
import est.driver.common.TransitionType;

import android.media.MediaPlayer;
import android.media.ToneGenerator;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.util.DataSource;

/** The settings tabs, sounds (kept and played on an offer) and system settings (order settings and map cache: SettingsConnectedTest). */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest extends StandInTest {

    @BeforeClass
    public static void startServers() throws Exception {
        dispatch = newDispatch();
    }

    @AfterClass
    public static void stopServers() throws Exception {
        close(dispatch);
    }

    static ESTActivity settings(int tab) throws Exception {
        ESTActivity a = start();
        a.showSettingsTab(tab, TransitionType.NoAnimation);
        idle(5);
        return a;
    }

    // The tab titles switch the pages.
    @Test
    public void tabsSwitchPages() throws Exception {
        ESTActivity a = settings(0);
        click(a.getCurrentFragment().getView(), "СИСТЕМА");
        idle(5);
        assertEquals(1, ((ViewPager) a.findViewById(R.id.vpPager)).getCurrentItem());
    }

    // A sound chosen for current orders is kept and shown after reopening, and an offered order plays it; a
    // pre-order offer plays the sound chosen for pre-orders.
    @Test
    public void chosenSoundIsKeptAndPlayed() throws Exception {
        ESTActivity a = settings(0);
        a.showSoundSelect(2, TransitionType.NoAnimation);
        idle(5);
        click(a.findViewById(R.id.listView), "Bell");
        idle(5);
        a.showSoundSelect(1, TransitionType.NoAnimation);
        idle(5);
        ListView list = (ListView) a.findViewById(R.id.listView);
        click(list, "Chime");
        idle(5);
        assertEquals("Chime", ESTApp.instance.getPreferences().getString("sound_current", null));
        a = settings(0);
        assertEquals("Chime", ((TextView) a.findViewById(R.id.itemValue1)).getText().toString());

        // The player is told which sound file it is given by the bytes at its descriptor.
        final Context app = a.getApplicationContext();
        DataSource.setFileDescriptorTransform((fd, offset) -> soundAt(app, fd, offset));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        List<MediaPlayer> players = offer(a);
        // (one player per screen told of the offer: activities of earlier tests in this process count too)
        assertTrue(players.size() >= 1);
        for (MediaPlayer player : players) {
            assertEquals(DataSource.toDataSource("Chime.wav"), shadowOf(player).getDataSource());
            assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        }
        players.clear();
        dispatch.pushOffer(new JSONObject().put("s-oid", "S2").put("type", 1).put("pre-order", 1)
                .put("from", new JSONObject().put("name", "Ленина 2")), System.currentTimeMillis() + 65000, 0, 0);
        waitFor(() -> !players.isEmpty());
        assertTrue(players.size() >= 1);
        for (MediaPlayer player : players)
            assertEquals(DataSource.toDataSource("Bell.wav"), shadowOf(player).getDataSource());
    }

    // With no sound chosen, an offered order beeps the alarm tone instead.
    @Test
    public void offerWithoutChosenSoundBeeps() throws Exception {
        List<MediaPlayer> players = offer(settings(0));
        assertTrue(players.isEmpty());
        assertEquals(ToneGenerator.TONE_PROP_BEEP2, ShadowToneGenerator.getPlayedTones().get(0).type());
    }

    /** Connects to the dispatch stand-in from the home screen, has it offer an order; the media players made meanwhile. */
    static List<MediaPlayer> offer(ESTActivity a) throws Exception {
        final List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        a.showHomeScreen(TransitionType.NoAnimation);
        connect();
        dispatch.pushOffer(new JSONObject().put("s-oid", "S1").put("type", 1).put("from", new JSONObject().put("name", "Ленина 1")),
                System.currentTimeMillis() + 65000, 0, 0);
        // the overlay shows once the offer's message has reached the screen, which signals it
        waitFor(() -> a.findViewById(R.id.flOrderOffer).isShown());
        return players;
    }

    /** The name of the sound in assets/estsounds whose bytes stand at the descriptor's offset. */
    static String soundAt(Context context, FileDescriptor fd, long offset) {
        try {
            FileChannel channel = new FileInputStream(fd).getChannel();
            for (String name : context.getAssets().list("estsounds")) {
                byte[] sound;
                try (InputStream in = context.getAssets().open("estsounds/" + name)) {
                    sound = in.readAllBytes();
                }
                ByteBuffer there = ByteBuffer.allocate(sound.length);
                channel.read(there, offset);
                if (Arrays.equals(sound, there.array()))
                    return name;
            }
        } catch (IOException e) {
        }
        return fd + "@" + offset;
    }

    // Night mode and map source are stored and shown again.
    @Test
    public void systemSettingsAreKept() throws Exception {
        ESTActivity a = settings(1);
        click(a.getCurrentFragment().getView(), "Источник карты");
        click(a.findViewById(R.id.llMenuList), "Yandex");
        idle(2);
        assertEquals(3, a.getSharedPreferences("AndDr", Context.MODE_PRIVATE).getInt("mapSource", 0));
        click(a.getCurrentFragment().getView(), "Режим");
        click(a.findViewById(R.id.llMenuList), a.getString(R.string.menu_night));
        idle(2);
        assertTrue(a.getSharedPreferences("params", Context.MODE_PRIVATE).getBoolean("nightmode", false));
        a = settings(1);
        assertNotNull(find(a.getCurrentFragment().getView(), "Yandex"));
        assertNotNull(find(a.getCurrentFragment().getView(), "Ночной режим"));
    }
}
