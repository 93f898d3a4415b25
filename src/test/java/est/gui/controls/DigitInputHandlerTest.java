/*
 * Drives DigitInputHandler on a bare EditText and reads back the field's text to check phone
 * masking, completeness and the plain digits. Country code 643 has a mask that groups ten digits.
 * Code 804 has none, and its numbers count as complete from eight digits.
 */
package est.gui.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DigitInputHandlerTest {

    /** Phone entry for Russia (643): typed digits go through the mask, the login takes the digits. */
    @Test
    public void russianNumberIsMaskedAndCompleteAtTenDigits() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        DigitInputHandler phone = new DigitInputHandler(field);
        phone.setCountryCode(Integer.valueOf(643));
        // Nine digits fill the groups 3, 3, 2 and 2 as "916 123-45-6".
        phone.appendText("916123456");

        assertEquals("916 123-45-6", field.getText().toString());
        assertFalse(phone.isComplete());

        // Only the 7 is shown; the 8 past the tenth digit is dropped.
        phone.appendDigit(7);
        phone.appendDigit(8);
        assertEquals("916 123-45-67", field.getText().toString());
        assertEquals("9161234567", phone.getNumber());
        assertTrue(phone.isComplete());

        // Two deletes remove 7 and 6 and leave no trailing separator.
        phone.deleteLast();
        phone.deleteLast();
        assertEquals("916 123-45", field.getText().toString());
    }

    /** Other countries have no mask; a number is complete at 8 to 16 digits. */
    @Test
    public void numberWithoutMaskIsCompleteFromEightDigits() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        DigitInputHandler phone = new DigitInputHandler(field);
        phone.setCountryCode(804);
        // Only the digits are kept: "+38 (050) 12" becomes "3805012", seven digits.
        phone.setText("+38 (050) 12");

        assertFalse(phone.hasMask());
        assertEquals("3805012", field.getText().toString());
        assertFalse(phone.isComplete());
        // An eighth digit makes the number complete.
        phone.pressDigit(3);
        assertTrue(phone.isComplete());
    }
}
