package est.gui.controls;

import android.widget.EditText;

/**
 * Digit entry into a field from the screens' own keypads. The field's text is the state: only its
 * digits count, and they are shown through the country's phone mask (Russia, 643:
 * "### ###-##-##", a separator showing only once a digit follows it), or as typed without a
 * mask. Without a country the field takes plain digits (sums, code slots).
 */
public class DigitInputHandler {

    static final String MASK_RU = "### ###-##-##";

    private final EditText field;
    private String mask;

    public DigitInputHandler(EditText field) {
        this.field = field;
    }

    public void setCountryCode(int countryId) {
        mask = countryId == 643 ? MASK_RU : null;
    }

    public boolean hasMask() {
        return mask != null;
    }

    /** With a mask, every slot holds a digit; without, 8 to 16 digits. */
    public boolean isComplete() {
        int n = getDigits().length();
        if (mask != null)
            return n == slots(mask);
        return n >= 8 && n <= 16;
    }

    public String getDigits() {
        return digitsOf(field.getText().toString());
    }

    public String getNumber() {
        return getDigits();
    }

    public String getValue() {
        return getDigits();
    }

    public void appendDigit(int digit) {
        show(getDigits() + digit);
    }

    public void pressDigit(int digit) {
        appendDigit(digit);
    }

    public void inputDigit(int digit) {
        appendDigit(digit);
    }

    public void deleteLast() {
        String digits = getDigits();
        if (digits.length() > 0)
            show(digits.substring(0, digits.length() - 1));
    }

    public void deleteDigit() {
        deleteLast();
    }

    /** Adds the digits of text to the number (an empty text only re-applies the mask). */
    public void appendText(String text) {
        show(getDigits() + digitsOf(text));
    }

    public void enterText(String text) {
        appendText(text);
    }

    /** Replaces the number by the digits of text. */
    public void setText(String text) {
        show(digitsOf(text));
    }

    public void clear() {
        show("");
    }

    private void show(String digits) {
        field.setText(format(digits, mask));
        field.setSelection(field.getText().length());
    }

    /** The digits laid into the mask; digits beyond its slots are dropped. */
    static String format(String digits, String mask) {
        if (mask == null)
            return digits;
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < mask.length() && next < digits.length(); i++) {
            char c = mask.charAt(i);
            out.append(c == '#' ? digits.charAt(next++) : c);
        }
        return out.toString();
    }

    private static int slots(String mask) {
        int n = 0;
        for (int i = 0; i < mask.length(); i++)
            if (mask.charAt(i) == '#')
                n++;
        return n;
    }

    private static String digitsOf(String text) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++)
            if (Character.isDigit(text.charAt(i)))
                out.append(text.charAt(i));
        return out.toString();
    }
}
