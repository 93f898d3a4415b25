package app.driver.frag;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.RequestCallback;
import est.driver.json.ApiResponse;
import est.driver.json.ReferralMessage;

import java.util.List;

/**
 * Pages through the unread referral messages and sends a read notice for the slide that is
 * showing.
 */
public class ReferralCodeSliderFragment extends BaseFragment2 {
    private static final String TAG= "FUnreadReferralCodeSlid";

    private LinearLayout dotsLayout;

    private List<ReferralMessage> slides;
    private ReferralMessage currentSlide;

    //region static newInstance
    public static ReferralCodeSliderFragment newInstance()
    {
        ReferralCodeSliderFragment fragment = new ReferralCodeSliderFragment();

        return fragment;
    }
    //endregion

    @Override
    public void applyOrientation() {
        getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public boolean isSideMenuAvailable() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_used_ref_code_slider,container,false);

        // This is the app-wide list itself, not a copy. It must hold at least one message, since
        // slides.get(0) below runs unconditionally.
        slides = ESTApp.instance.session.unreadReferralMessages;

        dotsLayout = (LinearLayout) view.findViewById(R.id.llSliderDots);

        Button btnHaveRead = (Button) view.findViewById(R.id.btnHaveRead);
        btnHaveRead.setTypeface(getThinTypeface());
        btnHaveRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // the screen is closed whether or not the server accepted the read notice
                ESTApp.instance.api.sendMessageRead( getCodeId(),
                        1L,
                        currentSlide.getId(),
                        new RequestCallback() {

                            @Override
                            public void onSuccess(ApiResponse data) {
                                // goBack changes the host activity's screen, so it is posted
                                // through runOnUi rather than run inside the callback.
                                runOnUi(new Runnable() {
                                    @Override
                                    public void run() {
                                        goBack();
                                    }
                                });
                            }

                            @Override
                            public void onError() {
                                Log.w(TAG, "onRequestError: Ошибка отправки пакета о прочтении сообщения о непрочитанном сообщении");
                                runOnUi(new Runnable() {
                                    @Override
                                    public void run() {
                                        goBack();
                                    }
                                });
                            }
                        }
                );

            }
        });

        // The adapter's page count and page contents both read the shared slides list at call
        // time.
        ViewPager vp = (ViewPager) view.findViewById(R.id.vpSlider);

        vp.addOnPageChangeListener(pageChangeListener);

        vp.setAdapter(new FragmentPagerAdapter(getFragmentManager()){
            @Override
            public Fragment getItem(int position)
            {
                return ReferralCodePageFragment.newInstance(slides.get(position),getUserId());
            }
            @Override
            public int getCount() { return slides.size(); }
        });

        // Nothing else sets the first page's dot and currentSlide before the user swipes, so they
        // are set by hand here.
        updateDots(0);
        currentSlide = slides.get(0);

        return view;
    }

    /**
     * This is the driver's id, sent as the first argument of the read notice.
     */
    private long getCodeId(){
        return ESTApp.instance.getCurrentAccountId();
    }

    private String getUserId(){
        return String.valueOf(ESTApp.instance.getCurrentAccountId());
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // region Слушатели пейджера
    //
    ///////////////////////////////////////////////////////////////////////////

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            updateDots(i);
            // The read button reports the id of whichever slide this leaves selected.
            currentSlide = slides.get(i);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    //endregion

    ///////////////////////////////////////////////////////////////////////////
    //
    // region Обновляем точки под пейджером
    //
    ///////////////////////////////////////////////////////////////////////////

    private void updateDots(int currentSlideIndex){
        // With one slide or none, the dot row is hidden. Otherwise every dot is rebuilt on each
        // page change and only the current one is coloured.
        int c = slides.size();

        if (c>1){

            TextView[] dots = new TextView[c];

            int active = getResources().getColor(R.color.color_est_orange);
            int inactive = getResources().getColor(R.color.color_drivercard_gray);

            dotsLayout.removeAllViews();

            for(int i = 0; i < c; i++ )
            {
                dots[i] = new TextView(getActivity());
                dots[i].setText(Html.fromHtml("&#8226;"));
                dots[i].setTextSize(25);
                dots[i].setGravity(Gravity.START);
                dots[i].setTypeface(getThinTypeface());
                dots[i].setTextColor(inactive);

                dots[i].setLayoutParams(createDotParams());

                dotsLayout.addView(dots[i]);
            }

            if ( c > 0 ){
                dots[currentSlideIndex].setTextColor(active);
            }

            dotsLayout.setVisibility(View.VISIBLE);
        } else {
            dotsLayout.setVisibility(View.GONE);
        }
    }

    private ViewGroup.LayoutParams createDotParams(){
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Six dp on both sides leaves a 12 dp gap between neighbouring dots.
        int x = 6; //dp

        params.setMargins(getHostActivity().dpToPx(x),getHostActivity().dpToPx(0),getHostActivity().dpToPx(x),getHostActivity().dpToPx(0));

        return params;
    }

    //endregion

    ///////////////////////////////////////////////////////////////////////////
    //
    // region Навигация
    //
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void goBack() {
        super.goBack();
    }

    //endregion

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }

    @Override
    public BaseFragment2 createInstance() {
        return null;
    }
}
