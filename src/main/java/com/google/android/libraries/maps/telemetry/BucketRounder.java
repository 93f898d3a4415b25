/*
 * Coarsens millisecond timings so large values keep only their seven highest bits, within 0 to
 * 1048576.
 */
package com.google.android.libraries.maps.telemetry;

import com.google.android.libraries.maps.fu.zzp;

/** Rounds timer values into a fixed number of buckets based on magnitude. */
final class BucketRounder implements zzp {

  public static final BucketRounder INSTANCE = new BucketRounder();

  private BucketRounder() {
  }

  @Override
  public final long zza(long millis) {
    if (millis < 0) {
      return 0;
    }
    if (millis < 128) {
      return millis;
    }
    if (millis >= 1048576) {
      return 1048576;
    }
    int truncated = (int) millis;
    // Clears the low bits below the top seven: 1001 has 10 bits, giving shift 3, so the mask turns
    // it into 1000, while 200 gives shift 1 and stays 200.
    int shift = 25 - Integer.numberOfLeadingZeros(truncated);
    return -1 << shift & truncated;
  }
}
