/*
 * Puts two receipts for payment 5 on the server before signing in. It then checks that
 * checkDetails returns both, in order of confirmation time, with the nested JSON fields read into
 * getters. It also checks that payment 6, which has no receipt, ends in onError.
 */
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

import java.util.ArrayList;

/**
 * The fiscal receipt of a payment, as the history row tap asks for it (AuthClient.checkDetails).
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
        // The first receipt fills every field the assertions read; snake_case keys such as
        // total_sum and fiscal_document_number come back through camel-case getters.
        server.addReceipt(5L, JsonParser.parseString("{\"type\":\"receipt\",\"operation\":\"income\","
                + "\"items\":[{\"name\":\"Пополнение счета\",\"quantity\":1,\"price\":500.0,\"sum\":500.0}],"
                + "\"total_sum\":{\"summary\":500.0,\"ecash\":500.0},"
                + "\"fiscalization_device_info\":{\"kkt_reg_number\":\"0001\",\"fiscal_document_number\":42,"
                + "\"fiscal_document_sign\":\"3344\",\"fiscal_drive_number\":\"9999\",\"confirmation_time\":1700000000}}").getAsJsonObject());
        // a payment can have several receipts (the check list sorts them by confirmation time)
        server.addReceipt(5L, JsonParser.parseString("{\"type\":\"receipt\",\"fiscalization_device_info\":"
                + "{\"fiscal_document_number\":43,\"confirmation_time\":1700000100}}").getAsJsonObject());
        AuthClient client = signedIn();

        // Both receipts are expected in a single onCheckDetailsLoaded call.
        client.checkDetails(5L, receipts());
        @SuppressWarnings("unchecked")
        ArrayList<CheckDetails> checks = (ArrayList<CheckDetails>) next();
        // 1700000000 is earlier than 1700000100, so document 42 comes first and 43 second.
        assertEquals(2, checks.size());
        assertEquals(Long.valueOf(42), checks.get(0).getFiscalizationDeviceInfo().getFiscalDocumentNumber());
        assertEquals(Long.valueOf(1700000000L), checks.get(0).getFiscalizationDeviceInfo().getConfirmationTime());
        assertEquals(Long.valueOf(43), checks.get(1).getFiscalizationDeviceInfo().getFiscalDocumentNumber());
        // A delta of 0 demands an exact match, which 500.0 as a double allows.
        assertEquals(500.0, checks.get(0).getTotalSum().getSummary(), 0);
        assertEquals("Пополнение счета", checks.get(0).getItems().get(0).getName());

        client.checkDetails(6L, receipts());
        // Payment 6 has no receipt on the server, and the client reports that as an APIError
        // rather than an empty list.
        assertTrue(next() instanceof APIError);
    }
}
