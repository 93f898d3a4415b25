/*
 * Hosts a two-page pager in which page 0 picks a user profile and page 1 takes the PIN code for
 * it. The adapter builds both pages from the profile passed in the arguments. It relays
 * profile-selection and show-first-page events from the pages back to this fragment, which scrolls
 * the pager. The starting page is 0 when four or more profiles are stored and 1 otherwise.
 * Programmatic scrolls temporarily use a speed factor of 1.5 set by scrollToPage; a runnable
 * created in onCreate restores 1.0 after 330 ms.
 */
package app.driver.frag;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import est.auth.Inner.model.UserProfile;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.FirstPageListener;
import est.driver.common.TransitionType;
import est.driver.common.ProfileSelectListener;
import est.driver.common.ViewPagerCustomDuration;

public class PinCodePagerFragment extends BaseFragment2 implements FirstPageListener, ProfileSelectListener {

    ViewPagerCustomDuration pager;

    private PinCodePagerAdapter adapter;
    private UserProfile previousProfile;

    private Handler handler;
    private Runnable scrollRunnable;

    /**
     * Overwritten by readArguments before the pager uses it; the 0 here is only the value before
     * any view exists.
     */
    private int startPage = 0;

    public int getStartPage() {
        return startPage;
    }

    public int getCurrentPage() {
        return pager.getCurrentItem();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate, before onCreateView, so scrollToPage can post to it as soon as the
        // pager exists.
        this.handler = new Handler();
        this.scrollRunnable = new Runnable() {
            @Override
            public void run() {
                // Restores the default factor after the 1.5 applied by scrollToPage.
                pager.setScrollSpeed(1.0, false);
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_pincode_pager, container, false);
        pager = view.findViewById(R.id.vpPager);

        readArguments();

        adapter = new PinCodePagerAdapter(previousProfile, this, this, getChildFragmentManager());
        pager.setAdapter(adapter);

        // Relies on readArguments having set startPage just above.
        pager.setCurrentItem(startPage, true);

        // Added after the initial setCurrentItem, so the first jump to startPage does not trigger
        // hideKeyboard or activateSecondPage.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    hideKeyboard();
                }

                if (position == 1) {
                    // The PIN page may not be instantiated yet; activateSecondPage ignores a null
                    // reference.
                    adapter.activateSecondPage();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return view;
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            previousProfile = args.getParcelable("previousUserProfile");
        }

        // For example, four stored profiles start on the selection page (0), and three start on
        // the PIN page (1). ESTApp.instance.auth is dereferenced without a null check.
        startPage = ESTApp.instance.auth.getProfiles().size() >= 4? 0 : 1;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Used here to deactivate both child pages; the adapter in turn calls createTabInstance on
     * each cached page.
     */
    @Override
    public BaseFragment2 createTabInstance() {
        if (adapter != null) {
            adapter.deactivatePages();
        }
        return null;
    }

    @Override
    public BaseFragment2 createInstance() {
        return new PinCodePagerFragment();
    }

    @Override
    public void handleMessage(Message msg) {
        int cmd = msg.what;
    }

    @Override
    public void notifySelected(UserProfile profile) {
        // Any selection moves to the PIN page. The adapter has already passed the profile to that
        // page before forwarding this call.
        scrollToPage(1);
    }

    @Override
    public void goBack() {
        // On the PIN page, back leaves for the main screen; on the selection page, back returns to
        // the PIN page.
        if (pager.getCurrentItem() == 1) {
            getHostActivity().showMainScreen(TransitionType.Back);
        } else {
            scrollToPage(1);
        }
    }

    /**
     * notifyDataSetChanged comes first so the adapter refreshes before the animated move. The
     * speed factor is set to 1.5, and 330 ms later the posted runnable sets it back to 1.0. Each
     * call posts another reset.
     */
    private void scrollToPage(int page) {
        adapter.notifyDataSetChanged();
        pager.setScrollSpeed(1.5, true);
        pager.setCurrentItem(page, true);
        handler.postDelayed(scrollRunnable, 330);
    }

    @Override
    public boolean isSideMenuAvailable() {
        return false;
    }

    @Override
    public void showFirstPage() {
        scrollToPage(0);
    }

    public void refreshAdapter() {
        adapter.refreshSecondPage();
    }

    /**
     * Always reports two pages. instantiateItem keeps references to the live page fragments so the
     * host can activate, deactivate or refresh them. The adapter is also the listener given to
     * both pages and forwards their events to the outer fragment.
     */
    public static class PinCodePagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter implements FirstPageListener, ProfileSelectListener {

        private static int pageCount = 2;
        private UserProfile profile;
        private ProfileSelectListener profileListener;
        private FirstPageListener callback;

        BaseFragment2 firstPage;
        PinCodeInputFragment secondPage;

        public PinCodePagerAdapter(UserProfile profile, ProfileSelectListener profileListener, FirstPageListener callback, FragmentManager fm) {
            super(fm);

            this.profile = profile;
            this.profileListener = profileListener;
            this.callback = callback;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return ProfileSelectFragment.createWithProfile(profile, this);
                case 1:
                    return PinCodeInputFragment.newInstance(profile, this);
            }

            return null;
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // super returns either a fragment restored from saved state or a new one from getItem.
            // Caching here rather than in getItem keeps the references valid after a restore, when
            // getItem is not called.
            BaseFragment2 instatiatedItem = (BaseFragment2) super.instantiateItem(container, position);

            switch (position) {
                case 0:
                    firstPage = instatiatedItem;
                    break;
                case 1:
                    secondPage = (PinCodeInputFragment) instatiatedItem;
                    break;
            }

            return instatiatedItem;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "Page " + position;
        }

        public void activateSecondPage() {
            if (secondPage != null) {
                secondPage.onPageActivated();
            }
        }

        /**
         * Calls createTabInstance on each cached page and ignores its return value.
         */
        public void deactivatePages() {
            if (firstPage != null) {
                firstPage.createTabInstance();
            }

            if (secondPage != null) {
                secondPage.createTabInstance();
            }
        }

        @Override
        public void notifySelected(UserProfile profile) {
            // A null selection does not overwrite the stored profile, but it is still passed on to
            // the PIN page and to the listener.
            if (profile != null) {
                this.profile = profile;
            }

            if (secondPage != null) {
                secondPage.setUserProfile(profile);
            }

            if (profileListener != null) {
                profileListener.notifySelected(profile);
            }
        }

        @Override
        public void showFirstPage() {
            if (callback != null) {
                callback.showFirstPage();
            }
        }

        public void refreshSecondPage() {
            if (secondPage != null) {
                // Does nothing until the PIN page has been instantiated.
                secondPage.refresh();
            }
        }
    }

    @Override
    public boolean isBusy() {
        return true;
    }
}
