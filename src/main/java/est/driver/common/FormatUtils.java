package est.driver.common;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Number and text formatting for the order and tariff screens. Numbers come out with a point
 * and without trailing zeros ("2.5", "3"), so the screens can parse them back.
 */
public class FormatUtils {

    /** The value rounded half-up to at most the given decimals, trailing zeros dropped. */
    static String plain(double value, int decimals) {
        String s = BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString();
        return s.equals("-0") ? "0" : s;
    }

    /** Tariff values (price, km, minutes). */
    public static String formatFloat(float value) {
        return plain(Double.parseDouble(Float.toString(value)), 2);
    }

    public static String formatDecimal(double value) {
        return plain(value, 2);
    }

    /** Distance in km, to 0.1 km. */
    public static String formatAmount(double km) {
        return plain(km, 1);
    }

    /** Distance in km, to 0.1 km. */
    public static String formatDistance(double km) {
        return plain(km, 1);
    }

    public static String formatSum(double sum) {
        return plain(sum, 2);
    }

    public static String formatValue(Float value) {
        return formatFloat(value);
    }

    /** Text of an order field; a missing text is empty. */
    public static String format(String text) {
        return text == null ? "" : text.trim();
    }

    public static String formatAddress(String address) {
        return format(address);
    }

    /** The number of addresses of a route; none is 0. */
    public static int count(Object[] addresses) {
        return addresses == null ? 0 : addresses.length;
    }

    /** Kind of route by its number of addresses (below 3: pickup and one destination). */
    public static int kindOf(Object[] route) {
        return count(route);
    }

    /** An Integer as int; a missing value is 0. */
    public static int toInt(Integer value) {
        return value == null ? 0 : value;
    }
}
