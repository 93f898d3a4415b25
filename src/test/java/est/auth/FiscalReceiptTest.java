package est.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import est.auth.Inner.model.APIError;
import est.auth.Responses.Check.CheckDetails;
import est.auth.callbacks.CheckDetailsCallback;
import est.auth.callbacks.CreditCardCallback;
import est.auth.callbacks.ErrorActionCallback;
import est.auth.callbacks.ErrorCallback;
import est.auth.callbacks.ResultErrorCallback;
import est.auth.callbacks.StringResultCallback;
import est.auth.Responses.CreditCard;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * M2: the fiscal receipt of a payment, as the history row tap asks for it (AuthClient.checkDetails);
 * the card calls of issue 5: binding a card through the card form page, deleting one, making one the default.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FiscalReceiptTest extends AuthStandInTest {
    private CheckDetailsCallback receipts() {
        return new CheckDetailsCallback() {
            @Override public void onCheckDetailsLoaded(ArrayList<CheckDetails> checks) { events.add(checks); }
            @Override public void onError(APIError error) { events.add(error); }
        };
    }

    @Test
    public void receiptOfThePaymentIsLoadedAndAPaymentWithoutOneIsAnError() throws Exception {
        server.addReceipt(5L, JsonParser.parseString("{\"type\":\"receipt\",\"operation\":\"income\","
                + "\"items\":[{\"name\":\"Пополнение счета\",\"quantity\":1,\"price\":500.0,\"sum\":500.0}],"
                + "\"total_sum\":{\"summary\":500.0,\"ecash\":500.0},"
                + "\"fiscalization_device_info\":{\"kkt_reg_number\":\"0001\",\"fiscal_document_number\":42,"
                + "\"fiscal_document_sign\":\"3344\",\"fiscal_drive_number\":\"9999\",\"confirmation_time\":1700000000}}").getAsJsonObject());
        // a payment can have several receipts (the check list sorts them by confirmation time)
        server.addReceipt(5L, JsonParser.parseString("{\"type\":\"receipt\",\"fiscalization_device_info\":"
                + "{\"fiscal_document_number\":43,\"confirmation_time\":1700000100}}").getAsJsonObject());
        AuthClient client = signedIn();

        client.checkDetails(5L, receipts());
        @SuppressWarnings("unchecked")
        ArrayList<CheckDetails> checks = (ArrayList<CheckDetails>) next();
        assertEquals(2, checks.size());
        assertEquals(Long.valueOf(42), checks.get(0).getFiscalizationDeviceInfo().getFiscalDocumentNumber());
        assertEquals(Long.valueOf(1700000000L), checks.get(0).getFiscalizationDeviceInfo().getConfirmationTime());
        assertEquals(Long.valueOf(43), checks.get(1).getFiscalizationDeviceInfo().getFiscalDocumentNumber());
        assertEquals(500.0, checks.get(0).getTotalSum().getSummary(), 0);
        assertEquals("Пополнение счета", checks.get(0).getItems().get(0).getName());

        client.checkDetails(6L, receipts());
        assertTrue(next() instanceof APIError);
    }

    /** Answers of the no-value callbacks (card binding, deletion, default). */
    private class Done implements ResultErrorCallback, ErrorCallback, ErrorActionCallback {
        @Override public void onSuccess() { events.add("ok"); }
        @Override public void onError(APIError error) { events.add(error); }
    }

    /** Fills the card form page as the driver would; returns the address the page leads to. */
    public static String fillCardForm(String formUrl, String pan, String expiry) throws IOException {
        HttpURLConnection form = (HttpURLConnection) new URL(formUrl).openConnection();
        form.setInstanceFollowRedirects(false);
        form.setDoOutput(true);
        form.getOutputStream().write(("pan=" + pan + "&expiry=" + expiry.replace("/", "%2F")).getBytes());
        form.getResponseCode();
        return form.getHeaderField("Location");
    }

    /** Binds a card: the binding URL, the form filled there, then finish-binding with its orderId. */
    private void bind(AuthClient client, String pan) throws Exception {
        client.requestString(new StringResultCallback() {
            @Override public void onSuccess(String url) { events.add(url); }
            @Override public void onError(APIError error) { events.add(error); }
        });
        String done = fillCardForm((String) next(), pan, "03/31");
        client.runResultError(android.net.Uri.parse(done).getQueryParameter("orderId"), new Done());
        assertEquals("ok", next());
    }

    @SuppressWarnings("unchecked")
    private ArrayList<CreditCard> reload(AuthClient client) throws InterruptedException {
        client.loadCreditCards(new CreditCardCallback() {
            @Override public void onCreditCardsLoaded(ArrayList<CreditCard> cards) { events.add(cards); }
            @Override public void onError(APIError error) { events.add(error); }
        });
        return (ArrayList<CreditCard>) next();
    }

    @Test
    public void cardBoundThroughTheFormIsListedMasked() throws Exception {
        AuthClient client = signedIn();
        bind(client, "4111111111111111");
        ArrayList<CreditCard> cards = reload(client);
        assertEquals(1, cards.size());
        assertEquals("411111******1111", cards.get(0).getNumber());
        assertEquals("2031-03-31", cards.get(0).getExpiryDate());
        assertTrue(cards.get(0).isActive());
    }

    @Test
    public void deletedCardLeavesTheList() throws Exception {
        AuthClient client = signedIn();
        bind(client, "4111111111111111");
        bind(client, "5555555555554444");
        long first = reload(client).get(0).getId();
        client.fetchError(first, new Done());
        assertEquals("ok", next());
        assertEquals(1, client.getCreditCards().size());
        assertEquals("555555******4444", reload(client).get(0).getNumber());
    }

    @Test
    public void anotherCardMadeTheDefault() throws Exception {
        AuthClient client = signedIn();
        bind(client, "4111111111111111");
        bind(client, "5555555555554444");
        client.fetchErrorAction(reload(client).get(1).getId(), new Done());
        assertEquals("ok", next());
        ArrayList<CreditCard> cards = reload(client);
        assertTrue(!cards.get(0).isActive() && cards.get(1).isActive());
    }
}
