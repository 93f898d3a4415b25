package app.driver.frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;

import est.auth.Responses.CreditCard;
import est.driver.ESTActivity;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.StandInTest;
import est.driver.common.TransitionType;
import est.driver.json.DrvAccount;
import est.driver.json.DrvCurrency;
import est.driver.frag.stub.DummyCashAccountFragment;
import est.driver.frag.stub.MockCardsFragment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Accounts, payment history, a payment's receipts, top-up from a bound card, the other ways to pay, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AccountsScreensTest extends StandInTest {

    @BeforeClass
    public static void startServers() throws Exception {
        auth = newAuth();
    }

    @AfterClass
    public static void stopServers() {
        close(auth);
    }

    /** A fresh dispatch stand-in for each test: payments made by one test do not show in another's history. */
    @Before
    public void startDispatch() throws Exception {
        dispatch = newDispatch();
        dispatch.setModel("organization", new JSONObject().put("id", 101).put("commission-percent", 2.5));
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

    @After
    public void stopDispatch() throws Exception {
        close(dispatch);
    }

    static ESTActivity startConnected() throws Exception {
        ESTActivity a = start();
        ESTApp.instance.startConnector();
        waitFor(() -> ESTApp.instance.session.organization.driver != null && ESTApp.instance.session.organization.driver.getAccounts().size() >= 2);
        return a;
    }

    static ArrayList<DrvAccount> accounts() {
        return ESTApp.instance.session.organization.driver.getAccounts();
    }

    static ArrayList<DrvCurrency> currencies() {
        return ESTApp.instance.session.organization.driver.getCurrencies();
    }

    public static void waitFor(ESTActivity a, Class<?> screen) throws Exception {
        waitFor(() -> screen.isInstance(a.getCurrentFragment()) && a.getCurrentFragment().isResumed());
        assertTrue(screen.getSimpleName(), screen.isInstance(a.getCurrentFragment()) && a.getCurrentFragment().isResumed());
    }

    /** Signs up with phone and e-mail at the auth stand-in and signs the app in (status 6: e-mail not yet confirmed; 5 without one). */
    static void signIn(String phone, String email) throws Exception {
        int status = email != null ? 6 : 5;
        signIn(phone, email, status);
        assertEquals(status, ESTApp.instance.auth.getUserStatus());
    }

    /** Fills the card form page as the driver would; returns the address the page leads to. */
    static String fillCardForm(String formUrl, String pan, String expiry) throws IOException {
        HttpURLConnection form = (HttpURLConnection) new URL(formUrl).openConnection();
        form.setInstanceFollowRedirects(false);
        form.setDoOutput(true);
        form.getOutputStream().write(("pan=" + pan + "&expiry=" + expiry.replace("/", "%2F")).getBytes());
        form.getResponseCode();
        return form.getHeaderField("Location");
    }

    /** On the card web page: the bank's form filled as the driver would, then the page it leads to. */
    public static void bindOnCardWeb(ESTActivity a, String pan) throws Exception {
        WebView web = (WebView) a.findViewById(R.id.webView);
        String next = fillCardForm(shadowOf(web).getLastLoadedUrl(), pan, "03/31");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next);
    }

    /** Accounts, "ПРИВЯЗАТЬ КАРТУ", the card web page, back on the accounts, "ПОПОЛНИТЬ СЧЕТ". */
    static void bindACardAndOpenTopUp(ESTActivity a) throws Exception {
        a.showAccounts(accounts(), currencies(), ESTApp.instance.auth.getCreditCards(), TransitionType.NoAnimation);
        idle(5);
        click(a.getCurrentFragment().getView(), "ПРИВЯЗАТЬ КАРТУ");
        waitFor(a, CardWebFragment.class);
        bindOnCardWeb(a, "4111111111111111");
        waitFor(a, AccountsFragment.class);
        click(a.getCurrentFragment().getView(), "ПОПОЛНИТЬ СЧЕТ");
        waitFor(a, PaymentFragment.class);
    }

    // Two accounts with their balances; the history of the first after a payment into it (Language opened
    // over it leads back to it).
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
        waitFor(() -> a.getCurrentFragment() instanceof AccountPagerFragment);
        assertTrue(a.getCurrentFragment() instanceof AccountPagerFragment);
        ListView history = (ListView) a.findViewById(R.id.listView);
        assertEquals(1, history.getAdapter().getCount());
        // MENU › Настройки › Язык over it, and its «Назад» leads back to it
        a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        click(a.findViewById(R.id.llMenuList), a.getString(R.string.menu_settings));
        click(a.findViewById(R.id.llMenuList), a.getString(R.string.menu_lang));
        waitFor(a, LanguageFragment.class);
        click(a.getCurrentFragment().getView(), a.getString(R.string.bar_back));
        waitFor(a, AccountPagerFragment.class);
    }

    // The terminal instructions page, and the payment-method choice for a non-rouble account.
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
        assertTrue(a.getCurrentFragment().copy() instanceof MockCardsFragment);
        a.showDummyCashScreen(TransitionType.NoAnimation);
        idle(5);
        assertTrue(a.getCurrentFragment().copy() instanceof DummyCashAccountFragment);
    }

    // Tapping a payment in the history opens its fiscal receipt.
    @Test
    public void historyRowOpensTheReceipt() throws Exception {
        ESTActivity a = startConnected();
        signIn("+79990000012", "check@example.com");
        ESTApp.instance.api.topUpAccount("token", 11L, 1L, 200, new est.driver.common.RequestCallback() {});
        idle(5);
        a.showAccounts(accounts(), currencies(), ESTApp.instance.auth.getCreditCards(), TransitionType.NoAnimation);
        idle(5);
        click(a.getCurrentFragment().getView(), "ИСТОРИЯ ПЛАТЕЖЕЙ");
        waitFor(a, AccountPagerFragment.class);
        auth.addReceipt(ESTApp.instance.api.getPayments().get(0).getPaymentRequestId(), JsonParser.parseString("{\"items\":[{\"name\":\"Пополнение\",\"sum\":200.0}],"
                + "\"total_sum\":{\"summary\":200.0},\"fiscalization_device_info\":{\"fiscal_document_number\":42,"
                + "\"confirmation_time\":1700000000000}}").getAsJsonObject());
        ListView history = (ListView) a.findViewById(R.id.listView);
        tapItem(history, 0);
        waitFor(a, CheckListFragment.class);
        assertEquals(1, ((ListView) a.findViewById(R.id.lvItems)).getAdapter().getCount());
    }

    // A card bound on the bank's page, then a top-up from it: no pay button for an empty or too small sum,
    // and the accounts screen shows the new balance (the sum less the commission).
    @Test
    public void topUpFromABoundCardRaisesTheBalance() throws Exception {
        ESTActivity a = startConnected();
        signIn("+79990000013", "pay@example.com");
        bindACardAndOpenTopUp(a);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.payButton).getVisibility());
        tap(a.findViewById(R.id.flKey5));
        tap(a.findViewById(R.id.flKey0));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.payButton).getVisibility());
        tap(a.findViewById(R.id.flKey0));
        assertEquals(View.VISIBLE, a.findViewById(R.id.payButton).getVisibility());
        assertEquals("Комиссия 2.5  %. Итого 487.5 руб.", ((TextView) a.findViewById(R.id.tvSumTip2)).getText().toString());
        // a sum too large to take (50 000 000 000) is refused with a message; the balance stays as it was
        for (int i = 0; i < 8; i++) tap(a.findViewById(R.id.flKey0));
        tap(a.findViewById(R.id.payButton));
        assertEquals("Некорректная сумма", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 8; i++) tap(a.findViewById(R.id.flKeyDel));
        tap(a.findViewById(R.id.payButton));
        waitFor(a, PaymentResultFragment.class);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ivSuccess).getVisibility());
        tap(a.findViewById(R.id.loginRoot));
        waitFor(a, AccountsFragment.class);
        assertEquals(1987.5, dispatch.getAccount(11L).getDouble("driver-account-saldo"), 0);
        assertEquals("1 987.50 ₽", ((TextView) find(a.getCurrentFragment().getView(), "№ 11").getRootView().findViewById(R.id.tvAccountBalance)).getText().toString());
    }

    // Without an e-mail on the account the payment is not sent.
    @Test
    public void topUpWithoutAnEmailIsNotSent() throws Exception {
        ESTActivity a = startConnected();
        signIn("+79990000014", null);
        bindACardAndOpenTopUp(a);
        tap(a.findViewById(R.id.flKey5));
        tap(a.findViewById(R.id.flKey0));
        tap(a.findViewById(R.id.flKey0));
        tap(a.findViewById(R.id.payButton));
        idle(5);
        assertEquals("Для проведения платежа необходимо иметь подтвержденный Email", ShadowToast.getTextOfLatestToast());
        assertTrue(a.getCurrentFragment() instanceof PaymentFragment);
        assertEquals(1500.0, dispatch.getAccount(11L).getDouble("driver-account-saldo"), 0);
    }
}
