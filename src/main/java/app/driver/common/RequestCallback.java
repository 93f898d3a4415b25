package app.driver.common;

/**
 * The taximeter screen's name for est.driver.common.RequestCallback.
 */
public interface RequestCallback extends est.driver.common.RequestCallback {
}
