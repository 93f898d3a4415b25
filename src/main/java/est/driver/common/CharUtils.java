package est.driver.common;

public class CharUtils {

    /** The character of a Unicode code point as a string, e.g. 8376 gives the tenge sign. */
    public static String fromCode(int codePoint) {
        return new String(Character.toChars(codePoint));
    }
}
