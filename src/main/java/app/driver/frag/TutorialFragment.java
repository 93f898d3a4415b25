/*
 * Shows a swipeable 13-page tutorial locked to portrait, with a row of dot indicators, a
 * background image that scrolls in step with the pager, and Next/Close buttons. onCreateView binds
 * the dots and buttons, sets fonts and attaches listeners, then installs TutorialPagerAdapter and
 * calls selectPage(0). Every page change goes through selectPage, which records currentPage,
 * lights the matching dot and swaps the Next arrow and label for OK on the last page. The Next
 * button reads currentPage to either advance the pager or leave through goBack, as Close does. The
 * adapter builds each page from fixed title and body strings, picking a city-wording variant when
 * the app config reports isMultiCity.
 */
package app.driver.frag;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import est.auth.Media.utils.TypefaceProvider;
import est.auth.Media.utils.TypefaceProvider.FontFamily;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;

import java.util.ArrayList;

public class TutorialFragment extends BaseFragment2 {
    FrameLayout closeButton;
    TextView closeLabel;
    FrameLayout nextButton;
    ImageView arrowView;
    TextView nextLabel;
    TextView okLabel;
    /**
     * One pair per tutorial page, in page order, so list index i is the dot for pager position i;
     * the size also marks the last page for selectPage and the Next button.
     */
    private ArrayList<IndicatorPair> indicators = new ArrayList<>();
    /**
     * Position last passed to selectPage, starting at 0; the Next button reads it rather than
     * asking the pager.
     */
    private int currentPage = 0;

    @Override
    public BaseFragment2 createInstance() {
        return new TutorialFragment();
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public boolean isSideMenuAvailable() {
        return false;
    }

    @Override
    public void applyOrientation() {
        /*Вернуть для этого фрагмента  разворот ориентации только вертикально*/
        getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void goBack() {
        // Both on-screen buttons end up here (Close at any page, Next on the last page), so
        // changing the destination call below changes every way out of the tutorial.
        hideKeyboard();
        /*Просто закрыть кнопкой назад*/
        getHostActivity().showYoutubeScreen(false, 1, TransitionType.Previous);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.f_tutorial, container, false);

        // The scroll view and background are final so the page listener below can capture them for
        // the parallax scrolling.
        final HorizontalScrollView scrollView = (HorizontalScrollView) v.findViewById(R.id.scroll_view);
        final ImageView background = (ImageView) v.findViewById(R.id.background);

        final ViewPager viewPager = (ViewPager) v.findViewById(R.id.view_pager);
        /*Светятся точки при прокрутке в приветственной инструкции*/
        indicators.add(new IndicatorPair(v, R.id.ivIndicator1, R.id.ivIndicatorAct1));
        // Pairs are added in page order, so list index equals page position; the 13 entries match
        // TutorialPagerAdapter.pageCount, and adding a page needs a new pair here, a new view pair
        // in the layout and a new case in both adapter switches.
        indicators.add(new IndicatorPair(v, R.id.ivIndicator2, R.id.ivIndicatorAct2));
        indicators.add(new IndicatorPair(v, R.id.ivIndicator3, R.id.ivIndicatorAct3));
        indicators.add(new IndicatorPair(v, R.id.ivIndicator4, R.id.ivIndicatorAct4));
        indicators.add(new IndicatorPair(v, R.id.ivIndicator5, R.id.ivIndicatorAct5));
        indicators.add(new IndicatorPair(v, R.id.ivIndicator6, R.id.ivIndicatorAct6));
        indicators.add(new IndicatorPair(v, R.id.ivIndicator7, R.id.ivIndicatorAct7));
        indicators.add(new IndicatorPair(v, R.id.ivIndicator8, R.id.ivIndicatorAct8));
        indicators.add(new IndicatorPair(v, R.id.ivIndicator9, R.id.ivIndicatorAct9));
        indicators.add(new IndicatorPair(v, R.id.ivIndicator10, R.id.ivIndicatorAct10));
        indicators.add(new IndicatorPair(v, R.id.ivIndicator11, R.id.ivIndicatorAct11));
        indicators.add(new IndicatorPair(v, R.id.ivIndicator12, R.id.ivIndicatorAct12));
        indicators.add(new IndicatorPair(v, R.id.ivIndicator13, R.id.ivIndicatorAct13));

        closeButton = (FrameLayout) v.findViewById(R.id.closeButton);
        closeLabel = (TextView) v.findViewById(R.id.tvClose);
        nextButton = (FrameLayout) v.findViewById(R.id.nextButton);
        arrowView = (ImageView) v.findViewById(R.id.ivArrow);
        nextLabel = (TextView) v.findViewById(R.id.tvNext);
        okLabel = (TextView) v.findViewById(R.id.tvOK);

        // One light typeface from the host's media helper is shared by all three button labels.
        TypefaceProvider tf = getHostActivity().getMediaHelper();
        Typeface fnt = tf.getTypeface(FontFamily.PFSquareSansProLight);
        closeLabel.setTypeface(fnt);
        nextLabel.setTypeface(fnt);
        okLabel.setTypeface(fnt);

        // Reads currentPage, which onPageSelected keeps current: on page 5 this asks for page 6
        // with a smooth scroll, and the resulting onPageSelected then moves currentPage to 6.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With 13 indicators the last index is 12, so only on page 12 (where the label
                // shows OK) does a tap close the tutorial.
                if (currentPage != (indicators.size() - 1)) {
                    /*Перелистывать во viewPager по кнопке далее*/
                    viewPager.setCurrentItem(currentPage + 1, true);
                } else {
                    goBack();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
        /*Слушаем прокрутку pageViewer*/
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Turns the pager's total scroll distance into a smaller background scroll. With
                // pager width W=1080, background width B=3000 and 13 pages the ratio is
                // (3000-1080)/(1080*12) ≈ 0.148; halfway to page 1 (position 0, offset 540 px)
                // gives x ≈ 80, and at page 12 (12960 px) x reaches 1920, which is B-W. The int
                // cast truncates fractions.
                int x = (int) ((viewPager.getWidth() * position + positionOffsetPixels) * pageOffsetRatio());
                scrollView.scrollTo(x, 0);
            }

            @Override
            public void onPageSelected(int position) {
                // The only place currentPage changes after the initial selectPage(0) call.
                selectPage(position);
            }

            // Recomputed on every scroll callback from current widths and the adapter count, so it
            // follows layout size changes; it depends on the adapter being set, which happens
            // before any scroll can occur.
            private float pageOffsetRatio() {
                return (float) (background.getWidth() - viewPager.getWidth()) / (viewPager.getWidth() * (viewPager.getAdapter().getCount() - 1));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        /*Добавляем адаптер для pageViewer*/
        viewPager.setAdapter(new TutorialPagerAdapter(getChildFragmentManager()));

        // Puts currentPage, the dots and the Next/OK buttons into the page-0 state straight away
        // instead of waiting for a page change.
        selectPage(0);

        return v;
    }

    /**
     * Stores the position, then tells every pair whether it is the chosen one, e.g. position 3
     * makes pair 3 active and the other twelve inactive; a pair that already matches changes no
     * views.
     */
    private void selectPage(int position) {
        currentPage = position;
        for (int i = 0; i < indicators.size(); i++) {
            IndicatorPair indicator = indicators.get(i);
            indicator.setSelected(i == position);
        }
        // On the last page the arrow and Next label are hidden and OK shown, matching the Next
        // button closing the tutorial there; INVISIBLE rather than GONE keeps the hidden views'
        // space in the layout.
        if (position == indicators.size() - 1) {
            arrowView.setVisibility(View.INVISIBLE);
            nextLabel.setVisibility(View.INVISIBLE);
            okLabel.setVisibility(View.VISIBLE);
        } else {
            arrowView.setVisibility(View.VISIBLE);
            nextLabel.setVisibility(View.VISIBLE);
            okLabel.setVisibility(View.INVISIBLE);
        }
    }

    /*Класс для отображения/скрытия точек индикации pageViewer*/
    private class IndicatorPair {
        /**
         * Holds the two image views of one dot; after a state change exactly one of them is
         * visible.
         */
        private ImageView inactiveView;
        private ImageView activeView;
        /**
         * Cached state, starting false, used to skip visibility calls that would change nothing.
         */
        private boolean selected = false;

        /**
         * Both ids must exist under parent; otherwise a field stays null and setSelected throws
         * NullPointerException the first time the pair changes state.
         */
        public IndicatorPair(View parent, int idInactive, int idActive) {
            inactiveView = (ImageView) parent.findViewById(idInactive);
            activeView = (ImageView) parent.findViewById(idActive);
        }

        /**
         * Views are touched only when the state flips, so an initial setSelected(false) leaves the
         * dot exactly as the layout defined it; only a later false after true shows the inactive
         * view.
         */
        public void setSelected(boolean selected) {
            if (selected) {
                if (!this.selected) {
                    activeView.setVisibility(View.VISIBLE);
                    inactiveView.setVisibility(View.INVISIBLE);
                }
            } else {
                if (this.selected) {
                    activeView.setVisibility(View.INVISIBLE);
                    inactiveView.setVisibility(View.VISIBLE);
                }
            }
            this.selected = selected;
        }
    }


    /*Адаптер страниц pageViewer*/
    public static class TutorialPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
        /**
         * Must equal the number of indicator pairs and the cases 0 to 12 in both switches of
         * getItem.
         */
        private static int pageCount = 13;

        public TutorialPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public int getCount() {
            // The pager asks for pages only below this count.
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            // Stays false when the app instance or its config is missing, so the plain texts are
            // the fallback; the flag is read on every call, so a page rebuilt by the state adapter
            // uses the current config value.
            boolean onlyClientStr = false;
            if (ESTApp.instance != null)
                if (ESTApp.instance.getConfig() != null)
                    onlyClientStr = ESTApp.instance.getConfig().isMultiCity();

            /*При включённом флаге показываются тексты с упоминанием городов*/
            if (onlyClientStr) {
                // Same 13 titles as the plain switch below; pages 5 to 10 and 12 add wording about
                // cities, while pages 0 to 4 and 11 are identical in both.
                switch (position) {
                    case 0:
                        return TutorialPageFragment.newInstance("Система «Своё такси»",
                                "Теперь вы становитесь владельцем собственного бизнеса такси. " +
                                        "Всё администрирование система берёт на себя.");
                    case 1:
                        return TutorialPageFragment.newInstance("Приглашайте клиентов в Своё такси",
                                "Теперь вы можете создавать свою собственную базу клиентов. " +
                                        "Ваши клиенты будут заказывать такси именно у вас.");
                    case 2:
                        return TutorialPageFragment.newInstance("Ваши клиенты — ваша прибыль!",
                                "Заказы ваших клиентов отдаются вам первому без очереди. " +
                                        "Вся прибыль от заказа вашего клиента остаётся вам.");
                    case 3:
                        return TutorialPageFragment.newInstance("Приглашайте водителей в Своё такси",
                                "Если вы не можете выполнить заказ вашего клиента, то заказ будет " +
                                        "передан вашему водителю. Вся прибыль от продажи этого заказа " +
                                        "будет вашей.");
                    case 4:
                        return TutorialPageFragment.newInstance("Система сбережёт ваших клиентов",
                                "Если вы или ваши водители не смогут выполнить заказ вашего клиента, то " +
                                        "система продаст этот заказ, а половина прибыли начислится вам.");
                    case 5:
                        return TutorialPageFragment.newInstance("Реферальная система «Водителей»  \n1 Уровень",
                                "Ваши водители будут выполнять заказы, а вы будете получать 1 % от суммы проезда, " +
                                        "не важно в каком городе работают ваши водители.");
                    case 6:
                        return TutorialPageFragment.newInstance("Реферальная система «Водителей»  \n2 Уровень",
                                "Ваши водители привлекут других водителей, с их заказов  " +
                                        "вы будете получать по 0,5  % от стоимости проезда, " +
                                        "даже если заказы в других городах.");
                    case 7:
                        return TutorialPageFragment.newInstance("Реферальная система «Водителей»  \n3 Уровень",
                                "Те другие водители тоже пригласят своих водителей и с их заказов " +
                                        "вы получите по 0,4  % от стоимости каждой поездки, " +
                                        "города не имеют значения.");
                    case 8:
                        return TutorialPageFragment.newInstance("Реферальная система «Пассажиров» \n1 Уровень",
                                "С каждого заказа ваших клиентов вам будет начисляться 1 % от суммы проезда, " +
                                        "не важно кто и в каком городе их увезёт.");
                    case 9:
                        return TutorialPageFragment.newInstance("Реферальная система «Пассажиров» \n2 Уровень",
                                "Ваши клиенты пригласят своих знакомых и с поездок этих знакомых вы будете " +
                                        "получать по 0,5  % от стоимости проезда, города не имеют значения.");
                    case 10:
                        return TutorialPageFragment.newInstance("Реферальная система «Пассажиров» \n3 Уровень",
                                "Знакомые ваших клиентов тоже пригласят своих знакомых " +
                                        "и с их поездок вы будете получать по 0,4  % от стоимости проезда, в любом городе.");
                    case 11:
                        return TutorialPageFragment.newInstance("Смешанная «Реферальная система»",
                                "Ваши водители могут приглашать не только водителей, но и пассажиров, " +
                                        "а ваши клиенты не только пассажиров, но и водителей.");
                    case 12:
                        return TutorialPageFragment.newInstance("Ваш мульти-городной бизнес такси",
                                "Привлекайте пассажиров и водителей из других городов через соц. сети — так " +
                                        "можно сильно расширить свою базу клиентов и водителей.");
                    default:
                        return null;
                }
            }

            // Reached when onlyClientStr is false; case numbers must stay aligned with the city
            // switch above so each position shows the same topic in both variants.
            switch (position) {
                case 0:
                    return TutorialPageFragment.newInstance("Система «Своё такси»",
                            "Теперь вы становитесь владельцем собственного бизнеса такси. " +
                                    "Всё администрирование система берёт на себя.");
                case 1:
                    return TutorialPageFragment.newInstance("Приглашайте клиентов в Своё такси",
                            "Теперь вы можете создавать свою собственную базу клиентов. " +
                                    "Ваши клиенты будут заказывать такси именно у вас.");
                case 2:
                    return TutorialPageFragment.newInstance("Ваши клиенты — ваша прибыль!",
                            "Заказы ваших клиентов отдаются вам первому без очереди. " +
                                    "Вся прибыль от заказа вашего клиента остаётся вам.");
                case 3:
                    return TutorialPageFragment.newInstance("Приглашайте водителей в Своё такси",
                            "Если вы не можете выполнить заказ вашего клиента, то заказ будет " +
                                    "передан вашему водителю. Вся прибыль от продажи этого заказа " +
                                    "будет вашей.");
                case 4:
                    return TutorialPageFragment.newInstance("Система сбережёт ваших клиентов",
                            "Если вы или ваши водители не смогут выполнить заказ вашего клиента, то " +
                                    "система продаст этот заказ, а половина прибыли начислится вам.");
                case 5:
                    return TutorialPageFragment.newInstance("Реферальная система «Водителей»  \n1 Уровень",
                            "Ваши водители будут выполнять заказы, а вы будете получать 1 % от суммы проезда.");
                case 6:
                    return TutorialPageFragment.newInstance("Реферальная система «Водителей»  \n2 Уровень",
                            "Ваши водители привлекут других водителей, с их заказов  " +
                                    "вы будете получать по 0,5  % от стоимости проезда.");
                case 7:
                    return TutorialPageFragment.newInstance("Реферальная система «Водителей»  \n3 Уровень",
                            "Те другие водители тоже пригласят своих водителей и с их заказов " +
                                    "вы получите по 0,4  % от стоимости каждой поездки.");
                case 8:
                    return TutorialPageFragment.newInstance("Реферальная система «Пассажиров» \n1 Уровень",
                            "С каждого заказа ваших клиентов вам будет начисляться 1 % от суммы проезда, " +
                                    "не важно кто их увезёт.");
                case 9:
                    return TutorialPageFragment.newInstance("Реферальная система «Пассажиров» \n2 Уровень",
                            "Ваши клиенты пригласят своих знакомых и с поездок этих знакомых вы будете " +
                                    "получать по 0,5  % от стоимости проезда.");
                case 10:
                    return TutorialPageFragment.newInstance("Реферальная система «Пассажиров» \n3 Уровень",
                            "Знакомые ваших клиентов тоже пригласят своих знакомых " +
                                    "и с их поездок вы будете получать по 0,4  % от стоимости проезда.");
                case 11:
                    return TutorialPageFragment.newInstance("Смешанная «Реферальная система»",
                            "Ваши водители могут приглашать не только водителей, но и пассажиров, " +
                                    "а ваши клиенты не только пассажиров, но и водителей.");
                case 12:
                    return TutorialPageFragment.newInstance("Ваш мульти-городной бизнес такси",
                            "Привлекайте пассажиров и водителей через соц. сети — так " +
                                    "можно сильно расширить свою базу клиентов и водителей.");
                default:
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Zero-based, e.g. position 0 gives "Page 0".
            return "Page " + position;
        }
    }

}
