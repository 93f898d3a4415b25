/*
 * Registers a StartupTime timer, kept as startupTimer, and a FrameTime entry rounded by
 * BucketRounder on the counters that DelayedFlusher flushes.
 */
package com.google.android.libraries.maps.telemetry;

import com.google.android.libraries.maps.fu.zzaa;
import com.google.android.libraries.maps.fu.zzl;

public final class StartupMetrics {

  public final zzl counters;
  public final zzaa startupTimer;

  StartupMetrics(zzl counters) {
    this.counters = counters;
    this.startupTimer =
        counters.zza("StartupTime", zzl.zzn).zza();
    this.counters.zza("FrameTime", BucketRounder.INSTANCE).zza();
  }
}
