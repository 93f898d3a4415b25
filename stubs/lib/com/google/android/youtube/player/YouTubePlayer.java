package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's player (Google's jar is in no Maven repository).
 * Only the members the app calls; YouTubePlayerSupportFragment hands out one over the IFrame
 * player of android-youtube-player.
 */
public interface YouTubePlayer {

    enum PlayerStyle { DEFAULT }

    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    void setShowFullscreenButton(boolean show);

    void setPlayerStyle(PlayerStyle style);

    void cueVideo(String videoId, int timeMillis);

    void pause();
}
