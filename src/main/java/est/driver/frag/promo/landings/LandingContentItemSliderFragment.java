/*
 * Shows the subjects of one landing content item as swipeable pages, with a row of dots and, for
 * the current page, either a share button or a countdown. onCreateView loads the item from the
 * landing and item ids in the arguments and stores its subjects and the host's promo state in
 * fields that the listeners share. It then builds one LandingSliderItemFragment per subject
 * through a FragmentPagerAdapter. Each page change updates currentPage, redraws the dots and lets
 * updateTimerOrShare pick timer or share button, and the timer frame calls back into the same
 * decision when it finishes. Both share controls read subjects.get(currentPage), so currentPage
 * must follow the pager.
 */
package est.driver.frag.promo.landings;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import est.auth.Media.utils.TypefaceProvider;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.ShareActivity;
import est.driver.common.TransitionType;
import app.driver.frag.BaseFragment2;
import est.driver.items.promo.LandingContentItem;
import est.driver.items.promo.LandingContentItemSubject;
import est.driver.items.promo.LandingContentState;

import java.util.List;

public class LandingContentItemSliderFragment extends BaseFragment2 implements TimerFrameContentItem.OnTimerFinishedListener {

    /**
     * Index into subjects of the page on screen. It starts at 0 to match the pager's first page
     * and changes only in onPageSelected.
     */
    private int currentPage;
    private LinearLayout dotsContainer;
    private List<LandingContentItemSubject> subjects;
    private Button shareButton;
    private TimerFrameContentItem timerFrame;
    /**
     * Promo state whose selected position decides, in updateTimerOrShare, whether the timer or the
     * share button is shown.
     */
    private LandingContentState contentState;

    /**
     * Both ids go into the arguments, under the keys that getLandingId and getItemId read back.
     */
    public static LandingContentItemSliderFragment newInstance(final int landingId, final int itemId) {
        LandingContentItemSliderFragment sliderFragment = new LandingContentItemSliderFragment();
        Bundle args = new Bundle();
        args.putInt("selected_landing_id", landingId);
        args.putInt("selected_landing_content_item_id", itemId);
        sliderFragment.setArguments(args);
        return sliderFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.f_landing_content_item_slider, container, false);

        final LandingContentItem contentItem = getCurrentItem();
        final String shareTitle = contentItem.getTitle();
        setupItalicActionBar(view, contentItem.getTitle());

        // Must be assigned before updateTimerOrShare runs at the end of this method, since that
        // method dereferences it.
        contentState = getHostActivity().getPromoItem();
        subjects = contentItem.getSubjects();
        // The child fragment manager nests the page fragments inside this fragment, so they follow
        // its lifecycle.
        FragmentManager fm = getChildFragmentManager();
        ViewPager viewPager = (ViewPager)view.findViewById(R.id.vpSlider);
        viewPager.setAdapter(new FragmentPagerAdapter(fm) {
            @Override
            public Fragment getItem(int position) {
                // Each page gets only its subject's id and looks the subject up again itself.
                return LandingSliderItemFragment.newInstance(subjects.get(position).getId());
            }

            @Override
            public int getCount() {
                // The page count follows the subjects list, so an empty list gives no pages and no
                // dots.
                return subjects.size();
            }
        });
        viewPager.addOnPageChangeListener(pageChangeListener);

        dotsContainer = (LinearLayout)view.findViewById(R.id.llSliderDots);

        shareButton = (Button)view.findViewById(R.id.btnShareInSocialNet);

        shareButton.setTypeface(getHostActivity().getMediaHelper()
                .getTypeface(TypefaceProvider.FontFamily.PFSquareSansProThin));

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the current page's subject through ShareActivity, with the item title
                // captured above. Request code 33 tags the result that comes back to this
                // fragment.
                LandingContentItemSubject selectedSubject = subjects.get(currentPage);
                Intent share = ShareActivity.createIntent(getHostActivity(), selectedSubject.getId(), shareTitle);
                startActivityForResult(share, 33);
            }
        });

        // enlarge the touch area of the share dialog button once it is laid out
        view.post(new Runnable() {
            @Override
            public void run() {
                // getHitRect fills this Rect with the button's bounds in its parent's coordinates,
                // which is the space a TouchDelegate expects.
                Rect delegateArea = new Rect();
                ImageButton button = (ImageButton)view.findViewById(R.id.imbStandardShareDialog);
                button.setEnabled(true);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LandingContentItemSubject selectedSubject = subjects.get(currentPage);
                        final String url = selectedSubject.getUrl();
                        // Sends only the subject's URL through the system chooser, via shareUrl.
                        shareUrl(url);
                    }
                });
                button.getHitRect(delegateArea);

                // Grows each side by 57 raw pixels, not dp. For example, a 48x48 hit rect at
                // (100,100) becomes (43,43)-(205,205), which is 162 pixels square.
                delegateArea.top -= 57;
                delegateArea.right += 57;
                delegateArea.bottom += 57;
                delegateArea.left -= 57;

                TouchDelegate touchDelegate = new TouchDelegate(delegateArea, button);

                // The delegate must be installed on the parent, because touches outside the
                // button's own bounds go to the parent first. It is set only when the parent is a
                // View.
                if (View.class.isInstance(button.getParent())) {
                    ((View)button.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });

        // Draws the first dot as selected, matching currentPage's initial 0 and the pager's first
        // page.
        updateDots(0);

        timerFrame = (TimerFrameContentItem)view.findViewById(R.id.tfTimerFrame);
        // The listener is registered before the first updateTimerOrShare, so a countdown started
        // from here can report back when it finishes.
        timerFrame.setOnTimerFinishedListener(this);

        updateTimerOrShare();

        return view;
    }

    private ViewGroup.LayoutParams createTitleParams() {
        // Builds FrameLayout params with a 60dp left and 9dp top margin, so the title's parent in
        // the layout has to be a FrameLayout.
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int leftMargin = getHostActivity().dpToPx(60.0F);
        final int topMargin = getHostActivity().dpToPx(9.0F);
        final int rightMargin = getHostActivity().dpToPx(0.0F);
        final int bottomMargin = getHostActivity().dpToPx(0.0F);
        params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        return params;
    }

    private ViewGroup.LayoutParams createDotParams() {
        // Puts 6dp on each side of a dot, giving 12dp between neighbouring dots.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int leftMargin = getHostActivity().dpToPx(6.0F);
        final int topMargin = getHostActivity().dpToPx(0.0F);
        final int rightMargin = getHostActivity().dpToPx(6.0F);
        final int bottomMargin = getHostActivity().dpToPx(0.0F);
        params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        return params;
    }

    /**
     * Initialised as a field, so it already exists when onCreateView registers it with the pager.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // currentPage is updated before updateTimerOrShare, because that method reads it to
            // find the current subject.
            updateDots(position);
            currentPage = position;
            updateTimerOrShare();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void updateTimerOrShare() {
        // -1 means nothing is selected, and then the share button shows. Otherwise the selected
        // position is compared with the current subject's id, and a mismatch shows the timer:
        // selected 12 with subject id 7 shows the timer, selected 7 shows the share button.
        boolean anySelected = contentState.getSelectedPosition() != -1;
        if (anySelected) {
            boolean notSelectedPosition = contentState.getSelectedPosition() != subjects.get(currentPage).getId();
            if (notSelectedPosition) {
                showTimer();
            } else {
                showShareButton();
            }
        } else {
            showShareButton();
        }
    }

    private void showTimer() {
        timerFrame.setVisibility(View.VISIBLE);
        // startTimer stops a timer that is already running instead of starting one. Without this
        // guard, a page change would halt a running countdown.
        if (!timerFrame.isRunning()) {
            timerFrame.startIfNotExpired();
        }
        shareButton.setVisibility(View.GONE);
    }
    private void showShareButton() {
        timerFrame.setVisibility(View.GONE);
        shareButton.setVisibility(View.VISIBLE);
    }

    private void updateDots(int currentPos) {
        // The dots are rebuilt from scratch on every call, one per subject, instead of being
        // recoloured in place.
        final int size = subjects.size();

        TextView[] dots = new TextView[size];

        final int colorSelected = getResources().getColor(R.color.color_est_orange);
        final int colorNotSelected = getResources().getColor(R.color.color_drivercard_gray);

        dotsContainer.removeAllViews();

        for(int i = 0 ; i < dots.length ; i++) {
            dots[i] = new TextView(getActivity());
            // Html.fromHtml turns the entity into a single bullet character, which serves as the
            // dot.
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(25);
            dots[i].setGravity(Gravity.CENTER);

            Typeface typeface = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProThin);

            dots[i].setTypeface(typeface);
            dots[i].setTextColor(colorNotSelected);
            dots[i].setLayoutParams(createDotParams());
            dotsContainer.addView(dots[i]);
        }

        // The guard skips colouring when there are no subjects. Otherwise currentPos must be below
        // size, or the array access throws.
        if (dots.length > 0) {
            dots[currentPos].setTextColor(colorSelected);
        }
    }

    /**
     * Builds a plain-text ACTION_SEND with the URL as its text and wraps it in a chooser whose
     * title string is shown as written.
     */
    private void shareUrl(String url) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing URL");
        sendIntent.putExtra(Intent.EXTRA_TEXT, url);
        getActivity().startActivity(Intent.createChooser(sendIntent, "Поделиться ссылкой"));
    }

    /**
     * Resolves the item from the two argument ids through the host's promo item.
     */
    private LandingContentItem getCurrentItem() {
        final int landingId = getLandingId();
        final int itemId = getItemId();
        return loadItem(landingId, itemId);
    }

    @Override
    public void setupItalicActionBar(View view, String title) {
        TextView textView = (TextView)view.findViewById(R.id.actionBarTitle);
        textView.setText(title);
        textView.setTextSize(18);
        textView.setLayoutParams(createTitleParams());
        textView.setTextColor(getResources().getColor(R.color.est_text_light));

        TypefaceProvider typefaceProvider = getHostActivity().getMediaHelper();
        Typeface typeface = typefaceProvider.getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);

        textView.setTypeface(typeface);
        FrameLayout ivBackButton = (FrameLayout)view.findViewById(R.id.ivBackButton);
        if (ivBackButton != null) {
            ivBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }
    }


    private int getLandingId() {
        // Read again by goBack, so the landing id has to stay in the arguments for the fragment's
        // whole life.
        return getArguments().getInt("selected_landing_id");
    }

    private int getItemId() {
        return getArguments().getInt("selected_landing_content_item_id");
    }

    private LandingContentItem loadItem(int landingId, int itemId) {
        return getHostActivity().getPromoItem().getItem(landingId, itemId);
    }

    @Override
    public void onTimerFinished() {
        updateTimerOrShare();
    }

    @Override
    public void goBack() {
        com.flurry.android.e.b(getHostActivity());
        // Goes back to the country screen for the same landing, passing the id kept in the
        // arguments.
        getHostActivity().showCountryScreen(getLandingId(), TransitionType.Back);
    }

    @Override
    public void applyOrientation() {
        // Like the list screen, this screen forces portrait orientation.
        getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public BaseFragment2 createInstance() {
        // Returns a fresh instance with no arguments, which must get both ids before its view is
        // created.
        return new LandingContentItemSliderFragment();
    }

    @Override
    public boolean isBusy() {
        // Always reports true, whatever the screen's state.
        return true;
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }
}
