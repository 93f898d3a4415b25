package app.driver.frag;

/**
 * A screen that is not brought back after a restore: ESTActivity shows its return fragment
 * (copy()) instead, which is the screen it was opened from, or the main screen when that is gone.
 */
public abstract class TransientFragment extends BaseFragment2 {

    @Override
    public BaseFragment2 copy() {
        return backFragment != null ? backFragment : new MainFragment();
    }
}
