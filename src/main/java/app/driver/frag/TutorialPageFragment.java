/*
 * Shows one tutorial page with two text views. newInstance stores the strings in the fragment
 * arguments under "topText" and "bottomText", and onCreateView reads them back and draws both in
 * the host's light typeface. The page locks the host to portrait, reports itself busy and hides
 * the side menu. Both factory overrides return null.
 */
package app.driver.frag;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import est.auth.Media.utils.TypefaceProvider;
import est.driver.R;

public class TutorialPageFragment extends BaseFragment2 {

    /**
     * Use this instead of the constructor so the two strings live in the arguments Bundle, which
     * the framework keeps when it recreates the fragment.
     */
    public static TutorialPageFragment newInstance(String topText, String bottomText)
    {
        TutorialPageFragment fragment = new TutorialPageFragment();
        Bundle args=new Bundle();
        args.putString("topText",topText);
        args.putString("bottomText",bottomText);
        fragment.setArguments(args);
        return fragment;
    }

    private String topText;
    private String bottomText;

    private TextView topTextView;
    private TextView bottomTextView;

    @Override
    public void applyOrientation() {
        getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public boolean isSideMenuAvailable() {
        return false;
    }

    /**
     * A missing key yields an empty string; with no arguments Bundle at all, both fields stay
     * null.
     */
    private void readArguments(){
        Bundle arg=getArguments();
        if(arg!=null){
            topText=arg.getString("topText", "");
            bottomText=arg.getString("bottomText", "");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view=inflater.inflate(R.layout.f_tutorial_page,container,false);
        // Arguments are read here, before the setText calls below, because onCreate does nothing
        // beyond the superclass call.
        readArguments();
        topTextView=(TextView)view.findViewById(R.id.topText);
        bottomTextView=(TextView)view.findViewById(R.id.bottomText);

        Typeface typeface = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);
        topTextView.setTypeface(typeface);
        bottomTextView.setTypeface(typeface);

        topTextView.setText(topText);
        bottomTextView.setText(bottomText);

        return view;
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }

    @Override
    public BaseFragment2 createInstance() {
        return null;
    }
}
