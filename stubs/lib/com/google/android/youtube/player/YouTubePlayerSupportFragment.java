package com.google.android.youtube.player;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for the YouTube Android Player API's fragment (Google's jar is in no Maven
 * repository). The YouTube service is missing in this build, so initialize() answers with
 * onInitializationFailure(SERVICE_MISSING), as the real fragment does on a device without it.
 */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationFailure(this, YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(null));
    }
}
