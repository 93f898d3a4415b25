package app.driver.frag;

import est.driver.common.TransitionType;

/**
 * The receipt after the second fare correction screen; "Correct" goes back to that screen.
 */
public class CheckResultFragment2 extends CheckResultFragment {

    @Override
    void correct() {
        getHostActivity().showCheckCorrect2(result, activityMode, TransitionType.Standard);
    }

    @Override
    public BaseFragment2 createInstance() {
        return new CheckResultFragment2();
    }
}
