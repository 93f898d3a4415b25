package est.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.gson.Gson;

import app.driver.frag.CarEditFragment;
import est.auth.Responses.CarBrand;
import est.auth.Responses.CarColor;
import est.auth.Responses.CarInfo;
import est.auth.Responses.CarModel;
import est.auth.Responses.CarModelLine;
import est.auth.Responses.CarRegnumMask;
import est.driver.common.TransitionType;
import est.driver.json.DriverCar;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.AuthServer;
import stubs.DispatchServer;

/**
 * P6 and P8 through ESTActivity against the stand-ins (waits in src/test/pending until ESTApp,
 * BaseFragment2 and ESTActivity are in the build; uses ESTActivityTest's helpers).
 */
@RunWith(RobolectricTestRunner.class)
public class DriverCardScreensTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ESTActivityTest.startServers();
    }

    @AfterClass
    public static void stopServers() throws Exception {
        ESTActivityTest.stopServers();
    }

    // P8: "on dinner" sends set-status 2; the pushed driver state carries it back.
    @Test
    public void dinnerReachesTheDispatchServer() throws Exception {
        ESTActivity a = ESTActivityTest.start();
        ESTActivityTest.connect();
        a.showDriverStatus(TransitionType.NoAnimation);
        ESTActivityTest.idle(5);
        a.findViewById(R.id.status_select_dinner).performClick();
        for (int i = 0; i < 100 && ESTApp.instance.session.driverState.getState() != 2; i++)
            ESTActivityTest.idle(1);
        assertEquals(2, ESTApp.instance.session.driverState.getState());
    }

    // P6: the car form refuses a number that does not fill the plate mask, and sends a full one.
    @Test
    public void carFormRefusesABadNumberAndSavesAGoodOne() throws Exception {
        ESTActivity a = ESTActivityTest.start();
        ESTActivityTest.connect();
        Gson gson = new Gson();
        CarInfo info = new CarInfo();
        info.setBrand(gson.fromJson("{\"id_car_brand\":1,\"car_brand_name\":\"Лада\"}", CarBrand.class));
        info.setModelLine(gson.fromJson("{\"id_car_model_line\":11,\"id_car_brand\":1,\"car_model_line_name\":\"Веста\"}", CarModelLine.class));
        info.setModel(gson.fromJson("{\"id_car_model\":111,\"id_car_model_line\":11,\"car_model_name\":\"седан\"}", CarModel.class));
        info.setColor(gson.fromJson("{\"id_car_color\":3,\"car_color_name\":\"Жёлтый\"}", CarColor.class));
        info.setYear(2018);
        info.setRegnumMask(gson.fromJson("{\"id_car_regnum_mask\":2,\"id_country\":643,\"priority\":2,\"mask\":\"L000LL[00]\"}", CarRegnumMask.class));
        a.showCarEdit(new DriverCar(), info, TransitionType.NoAnimation);
        ESTActivityTest.idle(5);
        assertTrue(a.getCurrentFragment() instanceof CarEditFragment);

        ((EditText) a.findViewById(R.id.etRegnum)).setText("А12ВС77");
        a.findViewById(R.id.saveButton).performClick();
        ESTActivityTest.idle(5);
        assertEquals("Номер не подходит к маске L000LL[00]", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ESTApp.instance.session.cars.getList().size());

        ((EditText) a.findViewById(R.id.etRegnum)).setText("А123ВС77");
        a.findViewById(R.id.saveButton).performClick();
        for (int i = 0; i < 100 && ESTApp.instance.session.cars.getList().size() == 0; i++)
            ESTActivityTest.idle(1);
        assertEquals(1, ESTApp.instance.session.cars.getList().size());
    }
}
