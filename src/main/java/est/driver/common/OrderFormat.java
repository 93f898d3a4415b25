package est.driver.common;

/**
 * Formatting of the order-offer overlay (ESTActivity).
 */
public class OrderFormat {

    /** The order state as an int; a missing state is 0. */
    public static int toState(Integer state) {
        return FormatUtils.toInt(state);
    }

    public static String formatAddress(String address) {
        return FormatUtils.formatAddress(address);
    }

    public static String formatSum(Float sum) {
        return FormatUtils.formatValue(sum);
    }
}
