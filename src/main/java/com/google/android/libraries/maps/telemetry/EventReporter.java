/*
 * Entry point of the telemetry pipeline. create wires it only when the installed Play services
 * version is at least 7300000; otherwise batcher and flusher stay null and addEvent only logs.
 * Events go from addEvent to an EventBatcher on the "ula" executor, then through BatchSender to
 * sendBatch, which serializes each message for the fu logger. buildClientInfo fills the base
 * message with the library version, renderer, app identity, device type, signature result and Play
 * services versions.
 */
package com.google.android.libraries.maps.telemetry;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.GoogleSignatureVerifier;
import com.google.android.libraries.maps.events.EventProtos;
import com.google.android.libraries.maps.fu.zzl;
import com.google.android.libraries.maps.packages.PackageUtil;
import com.google.android.libraries.maps.util.AppIds;
import com.google.android.libraries.maps.util.Checks;
import com.google.android.libraries.maps.util.DeviceInfo;
import com.google.android.libraries.maps.util.LogUtil;
import com.google.android.libraries.maps.util.ThreadUtil;
import com.google.common.logging.zzn;

import java.util.List;

public class EventReporter {

  private static final String logTag = EventReporter.class.getSimpleName();
  /**
   * The compile-time client library constant, which differs from the installed APK version read in
   * buildClientInfo.
   */
  private static int playServicesVersion =
      GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE;

  private final EventBatcher batcher;
  public final DelayedFlusher throttledFlusher;

  private EventReporter(EventBatcher batcher, DelayedFlusher throttledFlusher) {
    this.batcher = batcher;
    this.throttledFlusher = throttledFlusher;
  }

  /** Creates an EventReporter, or one without batcher and flusher if Play services is too old. */
  public static EventReporter create(Context context, String renderer) {
    GoogleApiAvailability ep = GoogleApiAvailability.getInstance();
    if (ep.getApkVersion(context) < 7300000) {
      // Callers must expect throttledFlusher to be null on this path.
      return new EventReporter(null, null);
    }
    com.google.android.libraries.maps.fu.zzb factory =
        new com.google.android.libraries.maps.fu.zzb(context, "MAPS_API");
    // The flusher, created below on its own "ulcs" executor, later flushes these same counters
    // through StartupMetrics.
    zzl counters = new zzl(factory, "MAPS_API_COUNTERS");
    StartupMetrics startupMetrics = new StartupMetrics(counters);
    PayloadSupplier payloadSupplier = new ClientInfoProvider(context, renderer);
    BatchListener batchListener = new BatchSender(factory);
    EventBatcher batcher =
        new EventBatcher(
            payloadSupplier, batchListener, ThreadUtil.newExecutor("ula"));
    Checks.checkArgument(true, "Delay cannot be 0");
    DelayedFlusher throttledFlusher =
        new DelayedFlusher(
            startupMetrics, ThreadUtil.newExecutor("ulcs"));
    return new EventReporter(batcher, throttledFlusher);
  }

  /** Adds an event for later sending, if telemetry is available. */
  public final synchronized void addEvent(EventProtos.Event.EventType eventId) {
    if (LogUtil.isLoggable(logTag, 3)) {
      Log.d(logTag, "Added event: " + eventId);
    }
    if (batcher != null) {
      // Takes the same monitor that EventBatcher.run uses to drain the list, so appending and
      // flipping scheduled cannot interleave with a drain; the method's own lock also serializes
      // callers.
      synchronized (batcher.pendingEvents) {
        batcher.pendingEvents.add(eventId);
        if (!batcher.scheduled) {
          batcher.scheduled = true;
          batcher.executor.execute(batcher);
        }
      }
    }
  }

  /** Builds the client info message from the given args. Synchronous. */
  static zzn.zza buildClientInfo(
      Context context,
      String renderer,
      GoogleSignatureVerifier signatureVerifier,
      GoogleApiAvailability gmsUtil) {
    // Each direct field write below ORs its own bit into zza_5 next to the value (2, 8, 16, 256,
    // 2048, 32, 64), after a zzi call on the builder.
    zzn.zza.zzb builder = (zzn.zza.zzb) zzn.zza.zzm.zzg();
    builder.zzi();
    ((zzn.zza) builder.zzb_3).zza_5 |= 2;
    ((zzn.zza) builder.zzb_3).zzc_3 = "3.0.0-beta";
    builder.zza(1);

    // L, P, H and G pick LITE_MODE, PHOENIX, HENNA and GMM6, and any other code is
    // UNKNOWN_RENDERER; a null renderer throws NullPointerException at the switch.
    switch (renderer) {
      case "L":
        builder.zza(com.google.common.logging.zzn.zza.zzc.LITE_MODE);
        break;
      case "P":
        builder.zza(com.google.common.logging.zzn.zza.zzc.PHOENIX);
        break;
      case "H":
        builder.zza(com.google.common.logging.zzn.zza.zzc.HENNA);
        break;
      case "G":
        builder.zza(com.google.common.logging.zzn.zza.zzc.GMM6);
        break;
      default:
        builder.zza(com.google.common.logging.zzn.zza.zzc.UNKNOWN_RENDERER);
        break;
    }

    String clientId = context.getPackageName();
    PackageInfo pi = PackageUtil.getPackageInfo(context, clientId);
    builder.zzi();
    // A null package name throws before any field is written.
    if (clientId == null) {
      throw new NullPointerException();
    }
    ((zzn.zza) builder.zzb_3).zza_5 |= 8;
    ((zzn.zza) builder.zzb_3).zze = clientId;
    builder.zzi();
    ((zzn.zza) builder.zzb_3).zza_5 |= 16;
    ((zzn.zza) builder.zzb_3).zzf = pi.versionCode;

    String appPackageId = AppIds.getAppId(context, clientId);
    builder.zzi();
    if (appPackageId == null) {
      throw new NullPointerException();
    }
    ((zzn.zza) builder.zzb_3).zza_5 |= 256;
    ((zzn.zza) builder.zzb_3).zzi = appPackageId;

    // Wearable is tested first, so a device flagged both wearable and tablet counts as wearable.
    if (DeviceInfo.isWearable) {
      builder.zza(com.google.common.logging.zzn.zza.zza_2.WEARABLE);
    } else if (DeviceInfo.isTablet) { // Tablet
      builder.zza(com.google.common.logging.zzn.zza.zza_2.TABLET);
    } else { // Phone
      builder.zza(com.google.common.logging.zzn.zza.zza_2.PHONE);
    }
    boolean isGoogleSigned = signatureVerifier.isPackageGoogleSigned(clientId);
    builder.zzi();
    ((zzn.zza) builder.zzb_3).zza_5 |= 2048;
    ((zzn.zza) builder.zzb_3).zzk = isGoogleSigned;

    int gmsCoreVersion = playServicesVersion;
    builder.zzi();
    ((zzn.zza) builder.zzb_3).zza_5 |= 32;
    ((zzn.zza) builder.zzb_3).zzg = gmsCoreVersion;

    // The installed Play services version, the same value create compares with 7300000.
    int apiVersion = gmsUtil.getApkVersion(context);
    builder.zzi();
    ((zzn.zza) builder.zzb_3).zza_5 |= 64;
    ((zzn.zza) builder.zzb_3).zzh = apiVersion;

    return (zzn.zza) builder.zzm();
  }

  /** Logs each client info message of the batch. Synchronous. */
  static void sendBatch(List<zzn.zza> batch, com.google.android.libraries.maps.fu.zzb factory) {
    // Each message is serialized and logged on its own, in list order; an empty batch logs
    // nothing.
    for (zzn.zza clientInfo : batch) {
      byte[] serial = clientInfo.zzc();
      com.google.android.libraries.maps.fu.zzc message =
          new com.google.android.libraries.maps.fu.zzc(factory, serial);
      message.zza();
    }
  }
}
