/*
 * Base screen that plays a video inside a child player fragment over an orientation-dependent
 * background image, with close and next buttons. Subclasses supply the video id, the two
 * background image names and the next action. onCreateView binds views and loads the background.
 * onResume puts a new player for getVideoId into the container. Pressing next pauses the player
 * before calling onNextClicked. goBack reads "lastScreenIsReferral" from the arguments to choose
 * between opening the side menu and showing the home screen.
 */
package app.driver.frag;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import est.auth.Media.utils.TypefaceProvider;
import est.auth.Media.utils.VideoPlayerFragment;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;

public abstract class YoutubeFragment extends BaseFragment2 {
    FrameLayout youtubeContainer;
    ConstraintLayout constraintLayout;
    LinearLayout backgroundLayout;
    TextView closeText;
    TextView nextText;
    ImageView arrowImage;
    FrameLayout closeButton;
    FrameLayout nextButton;
    RelativeLayout backgroundRoot;
    RelativeLayout rootLayout;
    /**
     * Holds the newest player created in onResume, and is null before the first resume. The next
     * button checks for null before pausing.
     */
    VideoPlayerFragment youtubePlayer;

    public abstract String getVideoId();
    public abstract String getLandscapeBackgroundUrl();
    public abstract String getPortraitBackgroundUrl();
    public abstract void onNextClicked();

    @Override
    public BaseFragment2 createTabInstance() {
        // Refreshes the background if the view already exists; loadBackground returns early before
        // onCreateView. This method always returns null.
        loadBackground();
        return null;
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_youtube_fragment, container, false);

        backgroundLayout = (LinearLayout) v.findViewById(R.id.llBackground);
        youtubeContainer = (FrameLayout) v.findViewById(R.id.youtube_fragment);
        constraintLayout = (ConstraintLayout) v.findViewById(R.id.constraint);
        closeButton = (FrameLayout) v.findViewById(R.id.closeButton);
        closeText = (TextView) v.findViewById(R.id.tvClose);
        nextButton = (FrameLayout) v.findViewById(R.id.nextButton);
        arrowImage = (ImageView) v.findViewById(R.id.ivArrow);
        nextText = (TextView) v.findViewById(R.id.tvNext);
        backgroundRoot = (RelativeLayout) v.findViewById(R.id.rlBackground);
        rootLayout = (RelativeLayout) v.findViewById(R.id.rl_root);

        Typeface font = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);
        closeText.setTypeface(font);
        nextText.setTypeface(font);

        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Pausing before onNextClicked stops playback from continuing while the next
                // screen opens.
                if(youtubePlayer != null) {
                    youtubePlayer.pausePlayer();
                }
                onNextClicked();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                goBack();
            }
        });

        loadBackground();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new player replaces the old one in the container on every resume, so returning to this
        // screen starts the video in a fresh player.
        youtubePlayer = VideoPlayerFragment.newInstance(getVideoId());
        getChildFragmentManager().beginTransaction().replace(R.id.youtube_fragment,youtubePlayer).commit();
    }

    // Loads the background image for the current orientation and sets the player's aspect ratio.
    private void loadBackground() {

        // constraintLayout is set only in onCreateView, so calls made before the view exists do
        // nothing.
        if (constraintLayout == null) {
            return;
        }
        // Integer.MIN_VALUE for both sizes asks Glide for the bitmap at its original size.
        SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>(Integer.MIN_VALUE, Integer.MIN_VALUE) {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getHostActivity().getResources(), bitmap);
                // setBackground exists only from Jelly Bean on; older releases keep the layout's
                // own background.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    backgroundRoot.setBackground(bitmapDrawable);
                }
            }
        };
        if (ESTApp.instance.screenHelper.isOrientationPortrait()){
            // The image name is formatted into the base_dummy_images_url string resource to build
            // the address.
            ESTApp.instance.getImageLoader().load(getString(R.string.base_dummy_images_url,getPortraitBackgroundUrl()), target);
            Log.d("fyoutube","isOrientationPortrait: " + getPortraitBackgroundUrl());
        }else {
            ESTApp.instance.getImageLoader().load(getString(R.string.base_dummy_images_url,getLandscapeBackgroundUrl()), target);
            Log.d("fyoutube","isOrientationPortrait: " + getLandscapeBackgroundUrl());
        }


        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(constraintLayout);
        // In portrait, "H,16:9" derives height from width, so a width of 1080 gives a height of
        // 607.5. In landscape, "W,16:9" derives width from height, so a height of 720 gives a
        // width of 1280.
        constraintSet.setDimensionRatio(R.id.youtube_fragment,ESTApp.instance.screenHelper.isOrientationPortrait() ? "H,16:9" : "W,16:9");
        constraintSet.applyTo(constraintLayout);
    }

    @Override
    public void goBack() {
        hideKeyboard();
        Bundle args = getArguments();
        // Without arguments, back only hides the keyboard and the screen stays. The flag defaults
        // to true when arguments exist but lack it.
        if(args != null ) {
            if(args.getBoolean("lastScreenIsReferral", true)){
                // Opens the side menu after a delay of 800.
                ESTApp.instance.sideMenu.openDelayed(800);
            } else {
                getHostActivity().showHomeScreen(TransitionType.Previous);
            }
        }
    }
}
