package app.driver.frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;

import est.auth.Responses.CreditCard;
import est.driver.ESTActivity;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;
import est.driver.json.DrvAccount;
import est.driver.json.DrvCurrency;
import est.driver.frag.stub.MockCardsFragment;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.AuthServer;
import stubs.DispatchServer;

/** M1, M4: accounts, payment history and the other ways to pay (M2 receipts and M3 top-up wait in src/test/pending), against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AccountsJobsTest {

    static DispatchServer dispatch;
    static AuthServer auth;

    @BeforeClass
    public static void startServers() throws Exception {
        dispatch = new DispatchServer(0).start();
        auth = new AuthServer(0);
        auth.start();
        System.setProperty("est.login.ip", "127.0.0.1");
        System.setProperty("est.login.port", String.valueOf(dispatch.getPort()));
        System.setProperty("est.auth.url", "http://127.0.0.1:" + auth.getPort() + "/");
        dispatch.addCurrency(new JSONObject().put("currency-code", "RUB").put("currency-numeric-code", 643)
                .put("currency-name", "Рубли").put("currency-short-name", "руб").put("currency-sign", "руб.")
                .put("currency-symbol", "₽"));
        dispatch.addCurrency(new JSONObject().put("currency-code", "KZT").put("currency-numeric-code", 398)
                .put("currency-name", "Тенге").put("currency-short-name", "тнг").put("currency-sign", "тнг.")
                .put("currency-symbol", "₸"));
        dispatch.addAccount(new JSONObject().put("driver-account-id", 11).put("driver-account-num", "40817-11")
                .put("driver-account-currency", "RUB").put("driver-account-saldo", 1500).put("is-current", 1));
        dispatch.addAccount(new JSONObject().put("driver-account-id", 12).put("driver-account-num", "40817-12")
                .put("driver-account-currency", "KZT").put("driver-account-saldo", 300).put("is-current", 0));
    }

    @AfterClass
    public static void stopServers() throws Exception {
        dispatch.close();
        System.clearProperty("est.login.ip");
        System.clearProperty("est.login.port");
        System.clearProperty("est.auth.url");
        auth.stop();
    }

    static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ESTActivity startConnected() throws Exception {
        ESTActivity a = Robolectric.buildActivity(ESTActivity.class).setup().get();
        idle(5);
        ESTApp.instance.startConnector();
        for (int i = 0; i < 100 && (ESTApp.instance.session.organization.driver == null
                || ESTApp.instance.session.organization.driver.getAccounts().size() < 2); i++)
            idle(1);
        return a;
    }

    static void click(View root, String text) {
        View v = find(root, text);
        assertNotNull(text, v);
        while (!v.hasOnClickListeners() && !(v.getParent() instanceof android.widget.AdapterView))
            v = (View) v.getParent();
        if (v.hasOnClickListeners())
            v.performClick();
        else {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
            int pos = list.getPositionForView(v);
            list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        }
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown())
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null)
                    return f;
            }
        return null;
    }

    static ArrayList<DrvAccount> accounts() {
        return ESTApp.instance.session.organization.driver.getAccounts();
    }

    static ArrayList<DrvCurrency> currencies() {
        return ESTApp.instance.session.organization.driver.getCurrencies();
    }

    // M1: two accounts with their balances; the history of the first after a payment into it.
    @Test
    public void accountsShowBalancesAndHistory() throws Exception {
        ESTActivity a = startConnected();
        a.showAccounts(accounts(), currencies(), new ArrayList<CreditCard>(), TransitionType.NoAnimation);
        idle(5);
        View root = a.getCurrentFragment().getView();
        assertEquals(2, ((androidx.viewpager.widget.ViewPager) root.findViewById(R.id.vpPager)).getAdapter().getCount());
        assertNotNull(find(root, "№ 11"));
        assertTrue(((TextView) find(root, "№ 11").getRootView().findViewById(R.id.tvAccountBalance)).getText().toString().contains("₽"));

        ESTApp.instance.api.topUpAccount("token", 11L, 1L, 500, new est.driver.common.RequestCallback() {});
        idle(10);
        click(root, "ИСТОРИЯ ПЛАТЕЖЕЙ");
        for (int i = 0; i < 100 && !(a.getCurrentFragment() instanceof AccountPagerFragment); i++)
            idle(1);
        assertTrue(a.getCurrentFragment() instanceof AccountPagerFragment);
        ListView history = (ListView) a.findViewById(R.id.listView);
        assertEquals(1, history.getAdapter().getCount());
    }

    // M4: the terminal instructions page, and the payment-method choice for a non-rouble account.
    @Test
    public void otherWaysToPayOpen() throws Exception {
        ESTActivity a = startConnected();
        ArrayList<CreditCard> cards = new ArrayList<>();
        a.showAccounts(accounts(), currencies(), cards, TransitionType.NoAnimation);
        idle(5);
        click(a.getCurrentFragment().getView(), "Оплата через терминал");
        idle(5);
        assertTrue(a.getCurrentFragment() instanceof WebRulesListFragment);
        a.showMockCards(accounts(), currencies(), cards, 2, TransitionType.NoAnimation);
        idle(5);
        assertTrue(a.getCurrentFragment() instanceof MockCardsFragment);
    }
}
