/*
 * Embeds a YouTube player that cues one video, keeps the player handle for pausing, and adjusts
 * its exit animation when nested. newInstance stores the string under the "url" argument and
 * starts initialization at once; the success callback saves the player that pausePlayer and
 * onPause later use. A player that throws IllegalStateException on pause is dropped in onPause,
 * after which both pause paths do nothing.
 */
package est.auth.Media.utils;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Field;

public class VideoPlayerFragment extends com.google.android.youtube.player.YouTubePlayerSupportFragment {

    private com.google.android.youtube.player.YouTubePlayer player;

    public static VideoPlayerFragment newInstance(String url) {
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        Bundle b = new Bundle();
        b.putString("url", url);
        fragment.setArguments(b);

        // Initialization starts before the fragment is attached; the listener runs later and reads
        // the url argument set just above.
        fragment.initPlayer();
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        View v = super.onCreateView(inflater, parent, savedInstanceState);

        return v;
    }


    private void initPlayer() {
        initialize("YOUR_YOUTUBE_API_KEY", new com.google.android.youtube.player.YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationFailure(com.google.android.youtube.player.YouTubePlayer.Provider arg0, com.google.android.youtube.player.YouTubeInitializationResult arg1) {
                System.out.println("fdsfsdassfsdf");
            }

            @Override
            public void onInitializationSuccess(com.google.android.youtube.player.YouTubePlayer.Provider provider, com.google.android.youtube.player.YouTubePlayer youTubePlayer, boolean b) {
                player = youTubePlayer;
                player.setShowFullscreenButton(false);
                player.setPlayerStyle(com.google.android.youtube.player.YouTubePlayer.PlayerStyle.DEFAULT);
                // b is true when the player was restored from saved state; only a fresh player
                // cues the video at 0 ms, which loads it without starting playback.
                if (!b) {
                    player.cueVideo(getArguments().getString("url"), 0);
                }
            }
        });
    }

    public void pausePlayer() {
        if (player != null) {
            try {
                player.pause();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (player != null)
                player.pause();
        } catch (IllegalStateException e) {
            // Clearing the handle makes later pausePlayer and onPause calls skip the player.
            player = null;
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Fragment parent = getParentFragment();
        // When this nested fragment leaves because its parent is being removed, it returns an
        // animation that holds full opacity for as long as the parent's exit animation, so it
        // stays visible until the parent finishes.
        if (!enter && parent != null && parent.isRemoving()) {
            Animation doNothingAnim = new AlphaAnimation(1, 1);
            doNothingAnim.setDuration(getNextAnimationDuration(parent, 250));
            return doNothingAnim;
        } else {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }

    /**
     * Reads the fragment's private mNextAnim resource id by reflection and loads it for its
     * duration; a missing field, a failed read or an id that is no animation resource, such as 0,
     * falls back to defValue, 250 ms here.
     */
    private static long getNextAnimationDuration(Fragment fragment, long defValue) {
        try {
            // Attempt to get the resource ID of the next animation that
            // will be applied to the given fragment.
            Field nextAnimField = Fragment.class.getDeclaredField("mNextAnim");
            nextAnimField.setAccessible(true);
            int nextAnimResource = nextAnimField.getInt(fragment);
            Animation nextAnim = AnimationUtils.loadAnimation(fragment.getActivity(), nextAnimResource);

            // ...and if it can be loaded, return that animation's duration
            return (nextAnim == null) ? defValue : nextAnim.getDuration();
        } catch (NoSuchFieldException|IllegalAccessException|Resources.NotFoundException ex) {
            Log.w("ContentValues", "Unable to load next animation from parent.", ex);
            return defValue;
        }
    }
}
