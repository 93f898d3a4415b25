/*
 * Supplies the first video and its two background image names to the shared video screen. When
 * next is pressed, it moves to the following video and stores a flag in the "youtubeVideoStatus"
 * preferences saying this one was shown.
 */
package app.driver.frag;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import est.driver.common.TransitionType;

public class YoutubeIntroFragment extends YoutubeFragment {

    @Override
    public BaseFragment2 createInstance() {
        return new YoutubeIntroFragment();
    }

    @Override
    public String getVideoId() {
        return "gBK0kqmd-7E";
    }

    @Override
    public String getLandscapeBackgroundUrl() {
        return "stub-youtube-background-1-land";
    }

    @Override
    public String getPortraitBackgroundUrl() {
        return "stub-youtube-background-1-port";
    }

    @Override
    public void onNextClicked() {
        Bundle args = getArguments();
        if (args != null) {
            boolean isReferral = args.getBoolean("lastScreenIsReferral", true);
            // The referral flag is passed on unchanged and defaults to true. With no arguments,
            // neither the navigation nor the preference write happens.
            getHostActivity().showYoutubeVideo(isReferral, TransitionType.Next);
            SharedPreferences.Editor editor = getHostActivity().getSharedPreferences("youtubeVideoStatus", Context.MODE_PRIVATE).edit();
            editor.putBoolean("video1WasShown", true);
            // commit writes synchronously and returns whether the write succeeded; that result is
            // not used here.
            editor.commit();
        }
    }
}
