/*
 * Inflates f_support, sets the action bar title from support_title and wires the tvSupportWrite
 * label to showFeedback, handing it copy() of this fragment with a standard transition. Nothing
 * else is loaded or kept.
 */
package app.driver.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import est.driver.R;
import est.driver.common.TransitionType;

/**
 * Support: leads to the feedback form, which comes back here.
 */
public class SupportFragment extends BaseFragment2 {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_support, container, false);
        setupActionBar(v, getString(R.string.support_title));
        v.findViewById(R.id.tvSupportWrite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getHostActivity().showFeedback(copy(), TransitionType.Standard);
            }
        });
        return v;
    }

    @Override
    public BaseFragment2 createInstance() {
        return new SupportFragment();
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }
}
