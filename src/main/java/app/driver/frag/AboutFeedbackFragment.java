/*
 * Shows a screen with two buttons: one opens this app's store listing, the other asks the host
 * activity for its feedback screen. onCreateView inflates the layout, gives all four labels one
 * typeface and wires both buttons. openStore builds its intents through buildStoreIntent, trying
 * the market scheme first and the web address second. The screen is held in portrait.
 */
package app.driver.frag;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import est.auth.Media.utils.TypefaceProvider;
import est.driver.R;
import est.driver.common.TransitionType;

public class AboutFeedbackFragment extends BaseFragment2 {

    public static AboutFeedbackFragment newInstance() {
        return new AboutFeedbackFragment();
    }

    /**
     * Both factory hooks return null; callers get an instance through newInstance instead.
     */
    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }

    @Override
    public BaseFragment2 createInstance() {
        return null;
    }

    @Override
    public boolean isBusy() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.f_about_feedback, container, false);

        // One typeface is fetched once from the host's media helper and shared by all four labels.
        Typeface PFSquareSansProRegularTypeface = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProRegular);

        rateButtonText = (TextView) rootView.findViewById(R.id.rateButtonText);
        commentButtonText = (TextView) rootView.findViewById(R.id.commentButtonText);
        rateTipText = (TextView) rootView.findViewById(R.id.rateTipText);
        commentTipText = (TextView) rootView.findViewById(R.id.commentTipText);

        rateButton = (FrameLayout) rootView.findViewById(R.id.rateButton);
        commentButton = (FrameLayout) rootView.findViewById(R.id.commentButton);

        rateButtonText.setTypeface(PFSquareSansProRegularTypeface);
        commentButtonText.setTypeface(PFSquareSansProRegularTypeface);
        rateTipText.setTypeface(PFSquareSansProRegularTypeface);
        commentTipText.setTypeface(PFSquareSansProRegularTypeface);

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStore();
            }
        });

        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The feedback screen belongs to the host activity; this screen only passes null
                // as its first argument and a standard transition.
                getHostActivity().showFeedback(null, TransitionType.Standard);
            }
        });

        return rootView;
    }

    /**
     * Bound in onCreateView and null before it runs.
     */
    TextView rateButtonText, commentButtonText;
    TextView rateTipText, commentTipText;
    FrameLayout rateButton;
    FrameLayout commentButton;

    /**
     * If no activity handles the market scheme, startActivity throws ActivityNotFoundException and
     * the same query is retried as a web address. A failure of that second start is not caught
     * here.
     */
    public void openStore(){
        try{
            startActivity(buildStoreIntent("market://details"));
        }catch(ActivityNotFoundException anfe) {
            startActivity(buildStoreIntent("https://play.google.com/store/apps/details"));
        }
    }

    private Intent buildStoreIntent(String urlBase) {
        Intent storeIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse( String.format("%s?id=%s", urlBase, getHostActivity().getPackageName()) ));
        int sdkVersion = Build.VERSION.SDK_INT;
        // NO_HISTORY keeps the store activity off the back stack once the user leaves it;
        // NEW_DOCUMENT with MULTIPLE_TASK opens it in a task of its own rather than on top of this
        // one.
        storeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        return storeIntent;
    }

    @Override
    public void applyOrientation() {
        getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
