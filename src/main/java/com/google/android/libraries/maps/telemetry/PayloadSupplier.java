package com.google.android.libraries.maps.telemetry;

import com.google.common.logging.zzn;

/** Supplies the base message that batched events are counted on. */
public interface PayloadSupplier {

  /**
   * EventBatcher calls this once, on its first run, and reuses the result for every batch.
   */
  zzn.zza createPayload();
}
