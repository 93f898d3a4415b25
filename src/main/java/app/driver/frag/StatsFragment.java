package app.driver.frag;

import androidx.fragment.app.Fragment;

/**
 * Statistics page of the about pager (AboutPagerAdapter, page 2).
 */
public class StatsFragment extends Fragment {

    public static StatsFragment newInstance() {
        return new StatsFragment();
    }
}
