package est.driver.common;

import android.content.Context;
import android.text.format.DateUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

import est.auth.Responses.CarInfo;

/**
 * Rounding and formatting for the fare screens.
 */
public class MathUtils {

    /**
     * The value rounded half-up to the nearest multiple of step (1800 / 60.0 with step 1 gives
     * 30.0; 12.34 with step 0.1 gives 12.3). A step of 0 or less leaves the value as it is.
     */
    public static double round(double value, double step) {
        if (step <= 0)
            return value;
        BigDecimal unit = BigDecimal.valueOf(step);
        return BigDecimal.valueOf(value).divide(unit, 0, RoundingMode.HALF_UP).multiply(unit).doubleValue();
    }

    /** Money: whole sums without decimals ("136"), others with two ("136.50"). */
    public static String formatMoney(double value) {
        double cents = Math.round(value * 100) / 100.0;
        if (cents == Math.rint(cents))
            return String.format(Locale.US, "%.0f", cents);
        return String.format(Locale.US, "%.2f", cents);
    }

    public static String formatNumber(double value, int decimals) {
        return String.format(Locale.US, "%." + decimals + "f", value);
    }

    /** A registration number for comparison: letters and digits only, upper case. */
    public static String normalize(String regnum) {
        return CarInfo.keepAlphanumeric(regnum).toUpperCase();
    }

    /** A duration in seconds as "MM:SS" or "H:MM:SS". */
    public static String formatDuration(Context context, int seconds) {
        return DateUtils.formatElapsedTime(seconds);
    }
}
