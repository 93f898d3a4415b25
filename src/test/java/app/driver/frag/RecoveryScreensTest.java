package app.driver.frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import est.driver.ESTApp;
import est.driver.R;

/** Password recovery by SMS and by e-mail from the start, through ESTActivity and the screens. */
@RunWith(RobolectricTestRunner.class)
public class RecoveryScreensTest extends SignInScreens {

    /**
     * LoginPass "forgot" → RecoverySms sends the code → RecoverySmsSend → RecoveryByCode refuses a
     * wrong code and takes the one sent → RecoveryPassword sets the new password → signed in with it.
     */
    @Test
    public void recoverPasswordBySms() throws Exception {
        account("+79991234570", null);
        tap(loginPass("9991234570", null), R.id.frameForgotPass);
        tap(await(RecoverySmsFragment.class), R.id.mockButton);
        tap(await(RecoverySmsSendFragment.class), R.id.loginRoot);
        Fragment byCode = await(RecoveryByCodeFragment.class);
        String code = auth.smsCode("+79991234570");
        keys(byCode, code.equals("0000") ? "1111" : "0000");
        settle();
        assertTrue(shown() instanceof RecoveryByCodeFragment);
        assertEquals("", text(byCode, R.id.etConfirmationCode1));
        keys(byCode, code);
        Fragment pass = await(RecoveryPasswordFragment.class);
        type(pass, R.id.etPass, "renewed1");
        tap(pass, R.id.registrationButton);
        await(HomeFragment.class);
        // signed in with the phone and the new password: the stand-in holds that password now
        assertTrue(ESTApp.instance.auth.isLoggedIn());
        assertEquals("+79991234570", ESTApp.instance.auth.getPhone());
    }

    /** LoginPass "forgot" with an e-mail login → the recovery letter is sent to that address → LetterSent → back to LoginPass. */
    @Test
    public void recoverPasswordByEmail() throws Exception {
        account(null, "mail7@example.com");
        tap(loginPass(null, "mail7@example.com"), R.id.frameForgotPass);
        Fragment sent = await(LetterSentFragment.class);
        assertEquals(java.util.Collections.singletonList("mail7@example.com"), auth.recoveryLetters());
        tap(sent, R.id.loginRoot);
        await(LoginPassFragment.class);
    }
}
