package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics agent, which isn't available here (closed SDK, and the app's
 * API key is not in the tree). The app calls it under its obfuscated name: a(Context) session
 * start, b(Context) session end, a(Context, Throwable) error report, b(Context, String) event.
 * Each only writes to the log.
 */
public final class e {

    private static final String TAG = "Flurry";

    public static void a(Context context) {
        Log.i(TAG, "session start");
    }

    public static void b(Context context) {
        Log.i(TAG, "session end");
    }

    public static void a(Context context, Throwable error) {
        Log.w(TAG, "error", error);
    }

    public static void b(Context context, String event) {
        Log.i(TAG, "event: " + event);
    }
}
