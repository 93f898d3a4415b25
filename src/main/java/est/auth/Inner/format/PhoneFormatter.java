package est.auth.Inner.format;

/**
 * Writes a phone number without its dialling code the way it is written in its country, e.g.
 * "9991234567" for Russia (643) as "(999) 123-45-67". Numbers of other countries, and numbers
 * that are not all digits, stay as they are.
 */
public class PhoneFormatter {

    public static String format(String number, long countryId) {
        String mask = null;
        // Russia and Kazakhstan share the +7 numbering plan.
        if (countryId == 643L || countryId == 398L) {
            mask = "(XXX) XXX-XX-XX";
        }
        if (mask == null || number == null || !number.matches("\\d*")) {
            return number;
        }
        StringBuilder out = new StringBuilder();
        int digit = 0;
        for (int i = 0; i < mask.length() && digit < number.length(); i++) {
            char c = mask.charAt(i);
            out.append(c == 'X' ? number.charAt(digit++) : c);
        }
        // Digits beyond the mask are kept at the end rather than dropped.
        out.append(number.substring(digit));
        return out.toString();
    }
}
