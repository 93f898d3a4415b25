package est.driver.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MathUtilsTest {

    /** Fare correction rounds to the tariff's step, half up (CheckCorrectFragment). */
    @Test
    public void roundsHalfUpToTheStep() {
        assertEquals(12.3, MathUtils.round(12.34, 0.1), 0);
        assertEquals(30.0, MathUtils.round(1800 / 60.0, 1), 0);
        assertEquals(140.0, MathUtils.round(135, 10), 0);
        assertEquals(1.01, MathUtils.round(1.005, 0.01), 0);
        assertEquals(7.77, MathUtils.round(7.77, 0), 0);
    }

    /** A tariff value is shown as its decimal reads, half up to two places (the tariff list and editor). */
    @Test
    public void tariffValueShownHalfUp() {
        assertEquals("1.01", FormatUtils.formatFloat(1.005f));
    }
}
