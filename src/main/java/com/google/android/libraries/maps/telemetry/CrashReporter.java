/*
 * Writes crash reports to the system DropBox. report and logAndReport both pass the shared
 * VersionParser singleton and the static appContext to reportCrash, and nothing is written until
 * that context is set. reportCrash drops developer API, security and remote exceptions. For
 * logAndReport it also drops calls made off the UI thread. Anything else becomes a text entry
 * under the system_app_crash tag. Instances only hold collaborators that are null-checked at
 * construction.
 */
package com.google.android.libraries.maps.telemetry;

import android.content.Context;
import android.os.Build;
import android.os.DropBoxManager;
import android.util.Log;

import com.google.android.libraries.maps.auth.Authorizer;
import com.google.android.libraries.maps.errors.DeveloperApiException;
import com.google.android.libraries.maps.model.RuntimeRemoteException;
import com.google.android.libraries.maps.util.Checks;
import com.google.android.libraries.maps.util.LogUtil;
import com.google.android.libraries.maps.util.ThreadUtil;

public final class CrashReporter {

  public final ConnectionManager connectionManager;
  public final QuotaEventReporter quotaEventReporter;
  public final StreetViewQuotaListener streetViewQuotaListener;
  public final StreetViewQuotaReporter streetViewQuotaReporter;
  public final ServerParametersManager serverParametersManager;
  public final Authorizer authorizer;
  public final RendererFactory rendererFactory;

  /**
   * Volatile so that a context set on one thread is seen by reporting threads; while it is null,
   * reportCrash only logs and returns.
   */
  public static volatile Context appContext;

  public static void report(Throwable throwable) {
    VersionParser client = VersionParser.INSTANCE;
    // Passing null skips the UI-thread check, so report works from any thread.
    reportCrash(appContext, throwable, /* assertOnUIThread = */ null, client);
  }

  public static void logAndReport(Throwable throwable) {
    VersionParser client = VersionParser.INSTANCE;
    if (LogUtil.isLoggable("CrashUtils", 6)) {
      Log.e("CrashUtils", "addAndReportErrorToCrashReport()", throwable);
    }
    // Passing UI_THREAD makes reportCrash drop reports raised off the UI thread.
    reportCrash(appContext, throwable, ThreadUtil.UI_THREAD, client);
  }

  private static void reportCrash(
      Context context, Throwable throwable, ThreadUtil assertOnUIThread, VersionParser client) {
    Checks.checkNotNull(throwable, "Throwable");
    Checks.checkNotNull(client, "CrashUtilsShim");
    if (context == null) {
      if (LogUtil.isLoggable("CrashUtils", 6)) {
        Log.e("CrashUtils", "Unable to log crashes prior to environment initialisation.", throwable);
      }
      return;
    }
    if (throwable instanceof DeveloperApiException) {
      if (LogUtil.isLoggable("CrashUtils", 6)) {
        Log.e("CrashUtils", "Ignoring Developer-caused API Exception.", throwable);
      }
    } else if (throwable instanceof SecurityException) {
      if (LogUtil.isLoggable("CrashUtils", 6)) {
        Log.e("CrashUtils", "Ignoring missing-permissions-caused SecurityException.", throwable);
      }
    } else if (throwable instanceof RuntimeRemoteException) {
      if (LogUtil.isLoggable("CrashUtils", 6)) {
        Log.e("CrashUtils", "Ignoring externally-caused RemoteException.", throwable);
      }
    } else if (assertOnUIThread != null && !ThreadUtil.isUiThread()) {
      if (LogUtil.isLoggable("CrashUtils", 6)) {
        Log.e("CrashUtils", "Ignoring crash because it shouldn't be running off the UI Thread.", throwable);
      }
    } else {
      if (LogUtil.isLoggable("CrashUtils", 6)) {
        Log.e("CrashUtils", "addAndReportErrorToCrashReport()", throwable);
      }
      // The DropBoxManager is looked up once through the application context and cached on the
      // shared singleton, so later reports reuse it.
      if (client.dropBox == null) {
        client.dropBox =
            (DropBoxManager) context.getApplicationContext().getSystemService("dropbox");
      }
      // If the service is unavailable or the tag is disabled, nothing is written and the method
      // returns quietly.
      if (client.dropBox == null || !client.dropBox.isTagEnabled("system_app_crash")) {
        return;
      }
      // "3.0.0-beta" splits into 3, 0 and 0, and the suffix 03 is appended: 3, then 300, then
      // 30000, then 3000003; a parse failure gives -1.
      long versionCode = VersionParser.parseVersionCode();
      // The entry holds the process package, the library package with its numeric and string
      // versions, and the build fingerprint, then a blank line and the stack trace.
      String info =
          String.format(
              "Process: %s\nPackage: %s v%d (%s)\nBuild: %s\n\n%s",
              context.getPackageName(),
              "com.google.android.libraries.maps",
              versionCode,
              "3.0.0-beta",
              Build.FINGERPRINT,
              Log.getStackTraceString(throwable));
      client.dropBox.addText("system_app_crash", "" + info);
    }
  }

  public CrashReporter(
      ConnectionManager connectionManager,
      QuotaEventReporter quotaEventReporter,
      StreetViewQuotaReporter streetViewQuotaReporter,
      StreetViewQuotaListener streetViewQuotaListener,
      DeveloperConfiguredOptionsManager developerConfiguredOptionsManager,
      ServerParametersManager serverParametersManager,
      Authorizer authorizer,
      RendererFactory rendererFactory) {
    this.connectionManager = Checks.checkNotNull(connectionManager, "connectionManager");
    this.quotaEventReporter = Checks.checkNotNull(quotaEventReporter, "quotaEventReporter");
    this.streetViewQuotaListener =
        Checks.checkNotNull(streetViewQuotaListener, "streetViewQuotaEventListener");
    this.streetViewQuotaReporter =
        Checks.checkNotNull(streetViewQuotaReporter, "streetViewQuotaEventReporter");
    // This argument is only null-checked and is not kept in a field.
    Checks.checkNotNull(developerConfiguredOptionsManager, "developerConfiguredOptionsManager");
    this.serverParametersManager =
        Checks.checkNotNull(serverParametersManager, "serverParametersManager");
    this.authorizer = Checks.checkNotNull(authorizer, "authorizer");
    this.rendererFactory = Checks.checkNotNull(rendererFactory, "rendererFactory");
  }
}
