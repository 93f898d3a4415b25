package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's result type (Google's jar is in no Maven
 * repository). Only the answer this build can give is here: the YouTube service is missing,
 * which the user could fix by installing it.
 */
public enum YouTubeInitializationResult {
    SERVICE_MISSING;

    public boolean isUserRecoverableError() {
        return this == SERVICE_MISSING;
    }
}
