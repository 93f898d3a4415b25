/*
 * Forwards each finished batch to EventReporter.sendBatch with the factory given at construction,
 * so sending runs on the thread that calls onBatch.
 */
package com.google.android.libraries.maps.telemetry;

import com.google.common.logging.zzn;

import java.util.List;

final class BatchSender implements BatchListener {

  private final com.google.android.libraries.maps.fu.zzb factory;

  BatchSender(com.google.android.libraries.maps.fu.zzb factory) {
    this.factory = factory;
  }

  @Override
  public final void onBatch(List<zzn.zza> information) {
    EventReporter.sendBatch(information, factory);
  }
}
