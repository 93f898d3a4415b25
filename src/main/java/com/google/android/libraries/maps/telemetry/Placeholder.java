/*
 * Empty final class with no members or behavior.
 */
package com.google.android.libraries.maps.telemetry;

public final class Placeholder {
}
