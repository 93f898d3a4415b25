/*
 * Drives the passport and licence calls of a signed-in client and the flag check built on them. A
 * passport load starts empty. Once a passport is saved, fetchFlag reports passport present and
 * licence missing through onFlagsChanged. Once a licence is saved too, fetchFlag answers with
 * onSuccess instead, and both documents then load back with their saved fields. The same 7 is
 * passed to every load and flag call.
 */
package est.auth;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import est.auth.Inner.model.APIError;
import est.auth.Responses.DriverLicense;
import est.auth.Responses.Passport;
import est.auth.callbacks.BooleanCallback;
import est.auth.callbacks.DriverLicenseCallback;
import est.auth.callbacks.PassportCallback;
import est.auth.callbacks.ProgressCallback;
import est.auth.callbacks.StatusCallback;

/**
 * The rule behind the driver card's attention marks: which of passport and licence are missing,
 * through the sign-in client and the auth stand-in (the screens: DriverCardScreensTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DriverCardDataTest extends AuthStandInTest {
    /**
     * Each flag outcome is turned into one string, so a single assertEquals covers both booleans.
     * true marks a document that is present, as the first check shows when only the passport has
     * been saved.
     */
    private BooleanCallback flags() {
        return new BooleanCallback() {
            @Override public void onSuccess() { events.add("complete"); }
            @Override public void onFlagsChanged(boolean passport, boolean license) { events.add("passport " + passport + ", licence " + license); }
            @Override public void onError(APIError error) { events.add(error); }
        };
    }

    @Test
    public void passportAndLicenceRoundTripAndMarkMissingDocuments() throws Exception {
        AuthClient client = signedIn();
        client.loadPassport(7, new PassportCallback() {
            // A null passport is turned into "none" because the LinkedBlockingQueue behind events
            // rejects null elements.
            @Override public void onPassportLoaded(Passport passport) { events.add(passport == null ? "none" : passport); }
            @Override public void onError(APIError error) { events.add(error); }
        });
        assertEquals("none", next());

        Passport passport = new Passport();
        passport.setSeries("4510");
        passport.setNumber("123456");
        passport.setIssuer("ОВД Тверского р-на");
        passport.setIssueDate("2010-02-01");
        passport.setCode("770-001");
        passport.setCity("Москва");
        passport.setStreet("Тверская");
        passport.setHouse("1");
        passport.setFlat("2");
        // The registration id is a Long, and after the reload it is compared with
        // Long.valueOf(2L).
        passport.setRegistrationId(2L);
        passport.setDivisionCode("3");
        client.savePassport(passport, new ProgressCallback() {
            @Override public void onSuccess() { events.add("saved"); }
            @Override public void onError(APIError error) { events.add(error); }
        });
        assertEquals("saved", next());
        client.fetchFlag(7, flags());
        assertEquals("passport true, licence false", next());

        DriverLicense license = new DriverLicense();
        // Categories alone are enough for the licence to count as present in the second flag
        // check.
        license.setCategories("BEX");
        client.saveDriverLicense(license, new StatusCallback() {
            @Override public void onSuccess() { events.add("saved"); }
            @Override public void onError(APIError error) { events.add(error); }
        });
        assertEquals("saved", next());
        client.fetchFlag(7, flags());
        // With nothing missing, the flag call's first report is onSuccess rather than a pair of
        // flags.
        assertEquals("complete", next());

        client.loadPassport(7, new PassportCallback() {
            @Override public void onPassportLoaded(Passport loaded) { events.add(loaded); }
            @Override public void onError(APIError error) { events.add(error); }
        });
        // A sample of text and numeric fields shows that the save kept what was sent.
        Passport loaded = (Passport) next();
        assertEquals("4510", loaded.getSeries());
        assertEquals("770-001", loaded.getCode());
        assertEquals("Тверская", loaded.getStreet());
        assertEquals(Long.valueOf(2L), loaded.getRegistrationId());
        client.loadDriverLicense(7, new DriverLicenseCallback() {
            @Override public void onLicenseLoaded(DriverLicense driverLicense) { events.add(driverLicense); }
            @Override public void onError(APIError error) { events.add(error); }
        });
        assertEquals("BEX", ((DriverLicense) next()).getCategories());
    }
}
