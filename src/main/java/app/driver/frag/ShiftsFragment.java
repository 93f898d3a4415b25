package app.driver.frag;

/**
 * The shift list under the name ESTActivity.showShifts opens.
 */
public class ShiftsFragment extends ShiftListFragment {

    @Override
    public BaseFragment2 createInstance() {
        return new ShiftsFragment();
    }
}
