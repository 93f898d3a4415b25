/*
 * Second video screen of a YouTube sequence: it supplies its video id and background names to
 * YoutubeFragment. On next, it picks the following screen and records in preferences that this
 * video was shown.
 */
package app.driver.frag;

import android.content.SharedPreferences;
import android.os.Bundle;

import est.driver.common.TransitionType;

public class YoutubeVideoFragment extends YoutubeFragment
{
    @Override
    public BaseFragment2 createInstance() {
        return new YoutubeVideoFragment();
    }

    @Override
    public void onNextClicked() {
        final Bundle bundle = this.getArguments();
        // Without arguments, next does nothing: no screen change and no preference write.
        if(bundle != null) {
            // A missing lastScreenIsReferral flag counts as true and leads to the YouTube screen;
            // only an explicit false leads to the SOS screen.
            if(bundle.getBoolean("lastScreenIsReferral", true)) {
                this.getHostActivity().showYoutubeScreen(false, 0, TransitionType.Next);
            }
            else {
                this.getHostActivity().showSosMock(false, TransitionType.Next);
            }
            final SharedPreferences prefs = this.getHostActivity().getSharedPreferences("youtubeVideoStatus", 0);
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("video2WasShown", true);
            // commit writes the flag synchronously, after the next screen has been requested.
            editor.commit();
        }
    }

    @Override
    public String getVideoId() {
        return "8bapQJ6mdLM";
    }

    @Override
    public String getPortraitBackgroundUrl() {
        return "stub-youtube-background-2-port";
    }

    @Override
    public String getLandscapeBackgroundUrl() {
        return "stub-youtube-background-2-land";
    }
}
