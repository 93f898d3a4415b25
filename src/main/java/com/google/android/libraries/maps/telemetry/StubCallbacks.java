/*
 * Implements Callbacks without adding any members of its own.
 */
package com.google.android.libraries.maps.telemetry;

import com.google.android.libraries.maps.callbacks.Callbacks;

public final class StubCallbacks implements Callbacks {}
