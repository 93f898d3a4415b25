package app.driver.frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import est.auth.AuthClient;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;

/**
 * Phone and e-mail of a signed-in account through ESTActivity and the screens.
 * The phone screen is opened by ESTActivity.showPhoneFromCountry, the entry SetPincodeFragment would
 * use (nothing in the first commit opens SetPincodeFragment).
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneScreensTest extends SignInScreens {

    /**
     * Phone adds the number and asks for the SMS → ConfirmPhone refuses a wrong code, the sent one confirms
     * the phone and the city's one organisation is selected. (The screen then waits for the dispatch link's
     * "connected" message, what 1, to go on; nothing posts that message yet.)
     */
    @Test
    public void addAndConfirmPhoneBySms() throws Exception {
        AuthClient client = signedIn(null, "phone4@example.com");
        activity.showPhoneFromCountry(null, TransitionType.Next);
        Fragment phone = await(PhoneFragment.class);
        assertEquals("+7", text(phone, R.id.tvCode));
        keys(phone, "9991234571");
        tap(phone, R.id.flKeySMS);
        tap(phone, R.id.confirmBySMSButton);
        Fragment confirm = await(ConfirmPhoneFragment.class);
        String code = auth.smsCode("+79991234571");
        enter(confirm, code.equals("0000") ? "1111" : "0000");
        settle();
        assertTrue(shown() instanceof ConfirmPhoneFragment);
        assertFalse(client.isValidCode("+79991234571"));
        // the refused code ends the step: no progress layer stays over the screen, the keypad takes the code
        assertEquals(View.GONE, activity.findViewById(R.id.flProgress).getVisibility());
        keys(confirm, code);
        until(() -> ESTApp.instance.getOrganizationId(client.getUserId()) != null);
        assertTrue(client.isValidCode("+79991234571"));
        assertEquals(101L, ESTApp.instance.getOrganizationId(client.getUserId()).longValue());
        await(HomeFragment.class);
        assertEquals(View.GONE, activity.findViewById(R.id.flProgress).getVisibility());
    }

    private void enter(Fragment confirm, String code) {
        int[] fields = {R.id.etConfirmationCode1, R.id.etConfirmationCode2, R.id.etConfirmationCode3, R.id.etConfirmationCode4};
        for (int i = 0; i < 4; i++)
            type(confirm, fields[i], code.substring(i, i + 1));
    }

    /** Phone asks for a confirmation call → WaitingForCall dials the number given and waits until the phone is confirmed. */
    @Test
    public void confirmPhoneByCall() throws Exception {
        AuthClient client = signedIn("+79991234572", null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.showPhoneFromCountry(null, TransitionType.Next);
        Fragment phone = await(PhoneFragment.class);
        keys(phone, "9991234572");
        tap(phone, R.id.confirmByPhoneButton);
        await(WaitingForCallFragment.class);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+74950000000", call.getData().toString());
        await(HomeFragment.class);
        assertTrue(client.isValidCode("+79991234572"));
    }

    /** The card screen → Email adds the address and sends its letter → LetterSent → back; the address is unbound. */
    @Test
    public void addConfirmAndUnbindEmail() throws Exception {
        signedIn("+79991234573", null);
        activity.showCreditCards(TransitionType.Next, false, false);
        Fragment aboutMe = await(AboutMeFragment.class);
        tap(aboutMe, R.id.flEmailFrame);
        tap(aboutMe, R.id.llAddEmail);
        Fragment email = await(EmailFragment.class);
        type(email, R.id.etMail, "mail8@example.com");
        tap(email, R.id.registrationButton);
        Fragment sent = await(LetterSentFragment.class);
        assertNotNull(auth.refcode("mail8@example.com"));
        tap(sent, R.id.loginRoot);
        Fragment card = await(AboutMeFragment.class);
        settle();
        tap(card, R.id.flEmailFrame);
        tap(card, R.id.llDeleteEmail);
        settle();
        assertNull(auth.refcode("mail8@example.com"));
        assertFalse(text(card, R.id.tvEMail).contains("mail8@example.com"));
    }
}
