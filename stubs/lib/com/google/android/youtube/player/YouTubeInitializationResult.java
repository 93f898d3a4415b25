package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's result type (Google's jar is in no Maven
 * repository). Only the answer this build gives: the player is available.
 */
public enum YouTubeInitializationResult {
    SUCCESS;

    public boolean isUserRecoverableError() {
        return false;
    }
}
