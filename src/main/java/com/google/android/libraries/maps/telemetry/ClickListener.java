package com.google.android.libraries.maps.telemetry;

/**
 * Receives the clicks forwarded by {@link ClickForwarder}.
 */
public interface ClickListener {

  /**
   * Called in response to a user clicking primary button location on widget.
   */
  void onPrimaryClick();

  /**
   * Called in response to a user clicking secondary button location on widget.
   */
  void onSecondaryClick();
}
