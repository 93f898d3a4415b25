package com.google.android.libraries.maps.telemetry;

import com.google.common.logging.zzn;

import java.util.List;

/** Listens to a batch of events as they're available to log. */
public interface BatchListener {

  /** Void function to handle completed batches from {@link EventBatcher}. */
  void onBatch(List<zzn.zza> information);
}
