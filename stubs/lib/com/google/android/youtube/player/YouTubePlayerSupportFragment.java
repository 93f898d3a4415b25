package com.google.android.youtube.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

/**
 * Stand-in for the YouTube Android Player API's fragment (Google's jar is in no Maven
 * repository), working over the IFrame player of android-youtube-player (in the build): the
 * fragment's view is a YouTubePlayerView, and the listener given to initialize() gets a
 * YouTubePlayer once the IFrame player is ready.
 */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
    private YouTubePlayer.OnInitializedListener listener;

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        YouTubePlayerView view = new YouTubePlayerView(inflater.getContext());
        getLifecycle().addObserver(view);
        view.getYouTubePlayerWhenReady(player -> {
            if (listener != null) {
                listener.onInitializationSuccess(this, new YouTubePlayer() {
                    // The IFrame player shows its own controls; these styles have no counterpart.
                    @Override public void setShowFullscreenButton(boolean show) { }
                    @Override public void setPlayerStyle(PlayerStyle style) { }
                    @Override public void cueVideo(String videoId, int timeMillis) { player.cueVideo(videoId, timeMillis / 1000f); }
                    @Override public void pause() { player.pause(); }
                }, false);
            }
        });
        return view;
    }
}
