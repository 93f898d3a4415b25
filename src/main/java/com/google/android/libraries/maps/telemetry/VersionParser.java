package com.google.android.libraries.maps.telemetry;

import android.os.DropBoxManager;

import com.google.android.libraries.maps.hi.zzaj;
import com.google.android.libraries.maps.hi.zzd;

import java.util.List;

/**
 * Holds the DropBoxManager cached by CrashReporter and packs the library version into a number.
 */
final class VersionParser {

  public static final VersionParser INSTANCE = new VersionParser();
  public DropBoxManager dropBox;

  private VersionParser() {
  }

  /**
   * Packs the three version components and a fixed suffix into a {@code long}, two decimal digits
   * each; returns -1 if the version can't be parsed.
   */
  static long parseVersionCode() {
    // Only the part before the first '-' is parsed, so "3.0.0-beta" yields "3.0.0".
    List<String> numbers = zzaj.zza(zzd.zza('-')).zza("3.0.0-beta");
    String key = numbers.get(0);
    List<String> numeric = zzaj.zza(zzd.zza('.')).zza(key);
    if (numeric.size() != 3) {
      return -1L;
    }

    long parsedCode = 0;
    try {
      for (String keyPart : numeric) {
        // A component above 99 carries into the next two-digit slot.
        parsedCode = parsedCode * 100 + Integer.parseInt(keyPart);
      }
      // The suffix is always 03, so 3.0.0 gives 3*1000000 + 3 = 3000003.
      parsedCode = parsedCode * 100 + Integer.parseInt("03");
    } catch (NumberFormatException e) {
      return -1L;
    }
    return parsedCode;
  }
}
