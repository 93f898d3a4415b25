package app.driver.common;

/**
 * Process-wide counters: counter = location fixes accepted as accurate.
 */
public class AppState {
    public static int counter;
}
