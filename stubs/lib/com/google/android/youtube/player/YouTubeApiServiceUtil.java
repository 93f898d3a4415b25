package com.google.android.youtube.player;

import android.content.Context;

/**
 * Stand-in for the YouTube Android Player API's availability check. The player here is the
 * IFrame player of android-youtube-player (see YouTubePlayerSupportFragment), which needs no
 * YouTube app, so the service is always there.
 */
public final class YouTubeApiServiceUtil {

    public static YouTubeInitializationResult isYouTubeApiServiceAvailable(Context context) {
        return YouTubeInitializationResult.SUCCESS;
    }
}
