package app.driver.frag;

/**
 * The drivers list ESTActivity.showDriverListScreen opens (nothing calls it): the drivers page that
 * stands in the account screen, AccountDriversFragment.
 */
public class DriverListFragment extends AccountDriversFragment {

    @Override
    public BaseFragment2 createInstance() {
        return new DriverListFragment();
    }
}
