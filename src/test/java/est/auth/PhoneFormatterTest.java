/*
 * Checks PhoneFormatter.format: for country 643 a bare digit string is grouped as "(999)
 * 123-45-67", a shorter one only up to its last digit, while country 112 and text with non-digits
 * come back unchanged.
 */
package est.auth;

import static org.junit.Assert.assertEquals;

import est.auth.Inner.format.PhoneFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PhoneFormatterTest {
    @Test
    public void russianNumbersAreGroupedAsTheyAreTyped() {
        assertEquals("(999) 123-45-67", PhoneFormatter.format("9991234567", 643L));
        assertEquals("(999) 12", PhoneFormatter.format("99912", 643L));
    }

    @Test
    public void otherCountriesAndNonDigitsStayAsGiven() {
        assertEquals("501234567", PhoneFormatter.format("501234567", 112L));
        assertEquals("+7 999", PhoneFormatter.format("+7 999", 643L));
    }
}
