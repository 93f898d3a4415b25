/*
 * Routes clicks to a ClickListener, telling the primary button from the secondary one by view
 * identity; the container is stored but never matched.
 */
package com.google.android.libraries.maps.telemetry;

import android.view.View;

public final class ClickForwarder implements View.OnClickListener {

  public final View container;
  public final View primaryButton;
  public final View secondaryButton;
  public ClickListener listener;

  ClickForwarder(View container, View primaryButton, View secondaryButton) {
    this.container = container;
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
  }

  @Override
  public final void onClick(View view) {
    ClickListener clickListener = listener;
    // With no listener set, clicks are dropped, and clicks on any other view, including the
    // container, are ignored.
    if (clickListener == null) {
      return;
    }
    if (view == primaryButton) {
      clickListener.onPrimaryClick();
    } else if (view == secondaryButton) {
      clickListener.onSecondaryClick();
    }
  }
}
