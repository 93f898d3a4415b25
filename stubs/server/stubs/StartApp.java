package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sun.net.httpserver.HttpServer;

import est.driver.ESTActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (not a test; the normal test run does not pick it up by its name):
 *   mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * Starts the stand-ins (DispatchServer, AuthServer, TileServer) on free 127.0.0.1 ports, points the
 * app's settings at them (-Dest.login.ip/port, -Dest.auth.url and the "auth_base_url" preference,
 * the map's "tileUrl"), opens ESTActivity under Robolectric with the manifest's application
 * (ESTApp), prints the screen shown (its fragment and visible texts) and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    static DispatchServer dispatch;
    static AuthServer auth;
    static HttpServer tiles;

    @BeforeClass
    public static void startServers() throws Exception {
        dispatch = new DispatchServer(0).start();
        auth = new AuthServer(0);
        auth.start();
        tiles = TileServer.start(0);
        // Read when the application starts, so they are set before it is created.
        System.setProperty("est.login.ip", "127.0.0.1");
        System.setProperty("est.login.port", String.valueOf(dispatch.getPort()));
        System.setProperty("est.auth.url", "http://127.0.0.1:" + auth.getPort() + "/");
    }

    @AfterClass
    public static void stopServers() throws Exception {
        dispatch.close();
        auth.stop();
        tiles.stop(0);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("ESTAuthSavedData", 0).edit()
                .putString("auth_base_url", "http://127.0.0.1:" + auth.getPort() + "/").commit();
        app.getSharedPreferences("themap", 0).edit()
                .putString("tileUrl", "http://127.0.0.1:" + tiles.getAddress().getPort() + "/{z}/{x}/{y}.png").commit();

        // The emulated phone's ids, as a real phone has them: its Android id and, with the phone permission, its IMEI.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0c3d9b7f2468");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        Activity activity = Robolectric.buildActivity(ESTActivity.class).setup().get();
        // Let the first screen route on and the stand-ins' first answers arrive.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();

        Fragment shown = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("frag");
        System.out.println("application: " + app.getClass().getName());
        System.out.println("screen: " + (shown != null ? shown.getClass().getName() : "none"));
        View root = activity.getWindow().getDecorView();
        printTexts(root);

        int w = root.getWidth() > 0 ? root.getWidth() : 720, h = root.getHeight() > 0 ? root.getHeight() : 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath() + " (" + w + "x" + h + ")");
    }

    static void printTexts(View v) {
        if (!v.isShown())
            return;
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (text != null && text.toString().trim().length() > 0)
                System.out.println("  text: " + text);
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                printTexts(((ViewGroup) v).getChildAt(i));
    }
}
