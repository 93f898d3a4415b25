/*
 * Builds a promotion menu of four tappable rows, each pairing an image with a label and leading to
 * a different screen through the host activity. The referral link and code travel in the fragment
 * arguments set by newInstance and are read back at click time for the promo card screen only.
 * Every row gets the same regular typeface and a touch listener from createTouchListener that
 * darkens the image and fades the label while pressed. Because that listener leaves the event
 * unconsumed, each row's click listener still fires on release.
 */
package app.driver.frag;

import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import est.auth.Media.utils.TypefaceProvider;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;

public class PromotionFragment extends BaseFragment2
{

    /**
     * Stores both values in the arguments bundle, which the framework keeps when it recreates the
     * fragment, under the same keys that getReferralUrl and getReferralCode read back.
     */
    public static PromotionFragment newInstance(String referral_url, String referral_code)
    {
        Bundle args = new Bundle();
        args.putString("referral_url", referral_url);
        args.putString("referral_code", referral_code);
        PromotionFragment fragment = new PromotionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.f_promotion, container, false);

        // Fetched once and shared by all four labels.
        Typeface mainFont = getHostActivity().getMediaHelper()
                .getTypeface(TypefaceProvider.FontFamily.PFSquareSansProRegular);

        TextView txvBusinessCards = (TextView) v.findViewById(R.id.txvBusinessCards);
        RelativeLayout rlBusinessCards = (RelativeLayout) v.findViewById(R.id.rlBusinessCards);
        ImageView imvBusinessCards = (ImageView) v.findViewById(R.id.imvBusinessCards);
        txvBusinessCards.setTypeface(mainFont);

        // Hands over the image first and the label second; the listener handles each by type, not
        // by position.
        rlBusinessCards.setOnTouchListener(createTouchListener(imvBusinessCards, txvBusinessCards));


        rlBusinessCards.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The referral values are read when the row is tapped; they are null when the
                // fragment has no arguments, as with createInstance.
                getHostActivity().showPromoCard(getReferralUrl(), getReferralCode(), TransitionType.Next);
            }
        });

        TextView txvLeaflets = (TextView) v.findViewById(R.id.txvLeaflets);
        RelativeLayout rlLeaflets = (RelativeLayout) v.findViewById(R.id.rlLeaflets);
        ImageView imvLeaflets = (ImageView) v.findViewById(R.id.imvLeaflets);
        txvLeaflets.setTypeface(mainFont);

        rlLeaflets.setOnTouchListener(createTouchListener(imvLeaflets, txvLeaflets));


        rlLeaflets.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getHostActivity().showWebRules("https://portal.example/post/753/?nh", 1, TransitionType.Next);
            }
        });

        TextView txvLandings = (TextView) v.findViewById(R.id.txvLandings);
        RelativeLayout rlLandings = (RelativeLayout) v.findViewById(R.id.rlLandings);
        ImageView imvLandings = (ImageView) v.findViewById(R.id.imvLandings);
        txvLandings.setTypeface(mainFont);

        rlLandings.setOnTouchListener(createTouchListener(imvLandings, txvLandings));

        rlLandings.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getHostActivity().showCardLanding(TransitionType.Next);
            }
        });

        TextView txvOthers = (TextView) v.findViewById(R.id.txvOthers);
        RelativeLayout rlOthers = (RelativeLayout) v.findViewById(R.id.rlOthers);
        ImageView imvOthers = (ImageView) v.findViewById(R.id.imvOthers);
        txvOthers.setTypeface(mainFont);

        rlOthers.setOnTouchListener(createTouchListener(imvOthers, txvOthers));

        rlOthers.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getHostActivity().showTutorial(TransitionType.Next);
            }
        });

        return v;
    }

    /**
     * Returns null both when there are no arguments and when the key is absent from them.
     */
    private String getReferralCode()
    {
        Bundle args = getArguments();

        if (args != null)
        {
            return args.getString("referral_code");
        }

        return null;
    }

    private String getReferralUrl()
    {
        Bundle args = getArguments();

        if (args != null)
        {
            return args.getString("referral_url");
        }

        return null;
    }

    // Dims the given views while pressed
    private View.OnTouchListener createTouchListener(final View... views)
    {
        // Every call in this class passes two views, so a listener is always built here; passing
        // null to setOnTouchListener would just leave the row without press feedback.
        if(views == null || views.length == 0)
            return null;

        return new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Each event is applied to every view; text views and other views take separate
                // branches, and event types other than the listed ones change nothing.
                for (View ti : views)
                {
                    if (ti instanceof TextView)
                    {
                        TextView txvImage = (TextView) ti;
                        switch (event.getAction())
                        {
                            case MotionEvent.ACTION_DOWN:
                                // withAlpha(180) keeps the label's colours but sets opacity to
                                // 180/255, about 71 percent, so the text fades while the finger is
                                // down.
                                txvImage.setTextColor(txvImage.getTextColors().withAlpha(180));
                                txvImage.invalidate();
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_OUTSIDE:
                                // Restores full opacity (255) rather than any earlier alpha, on
                                // release, cancel or a touch outside.
                                txvImage.setTextColor(txvImage.getTextColors().withAlpha(255));
                                txvImage.invalidate();
                                break;
                        }
                    }
                    else
                    {
                        switch (event.getAction())
                        {
                            case MotionEvent.ACTION_DOWN:
                                // The filter colour 0x80000000 is black at alpha 0x80 (128 of 255,
                                // about half), and SRC_ATOP draws it only over the background's
                                // drawn pixels, so the image darkens without filling transparent
                                // areas; this expects the view to have a background drawable.
                                ti.getBackground().setColorFilter(0x80000000, PorterDuff.Mode.SRC_ATOP);
                                ti.invalidate();
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_OUTSIDE:
                                ti.getBackground().clearColorFilter();
                                ti.invalidate();
                                break;
                        }
                    }
                }
                // Returning false lets the view's own touch handling run as well, which is what
                // turns the release into a click.
                return false;
            }
        };
    }

    @Override
    public BaseFragment2 createInstance()
    {
        // The new instance has no arguments, so its referral url and code read as null.
        return new PromotionFragment();
    }

    @Override
    public void applyOrientation()
    {
        getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public BaseFragment2 createTabInstance()
    {
        return null;
    }

    @Override
    public void goBack()
    {
        // Closes the side menu and then opens it again, so back brings the menu into view.
        ESTApp.instance.sideMenu.close();
        ESTApp.instance.sideMenu.open();
    }

    @Override
    public boolean isBusy()
    {
        return true;
    }
}
