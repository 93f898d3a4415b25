/*
 * Shows a trip receipt from one or two CalcResult objects passed in the arguments, filling the
 * same set of fields in two blocks of the layout. The second block is hidden when "result2" is
 * absent. "Correct" sends both results and activityMode to the fare correction screen; "Done" and
 * back both go to the main screen.
 */
package app.driver.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import est.driver.R;
import est.driver.calc.CalcResult;
import est.driver.common.FormatUtils;
import est.driver.common.TransitionType;

/**
 * Receipt of a trip ("result", and "result2" priced by the order's idle tariff): distance, time,
 * waiting, the sum to pay (rounded, not under the tariff's lowest sum). "Correct" opens the fare
 * correction, "Done" goes to the main screen.
 */
public class CheckResultFragment extends BaseFragment2 {

    CalcResult result;
    CalcResult result2;
    /**
     * Not used on this screen; it is only passed on to the correction screen.
     */
    int activityMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_check_result, container, false);
        Bundle args = getArguments();
        result = (CalcResult) args.getSerializable("result");
        result2 = (CalcResult) args.getSerializable("result2");
        activityMode = args.getInt("activityMode");

        fill(v.findViewById(R.id.llResult1), result);
        View second = v.findViewById(R.id.llResult2);
        // With a null result2, the second block is hidden and never filled.
        second.setVisibility(result2 == null ? View.GONE : View.VISIBLE);
        if (result2 != null)
            fill(second, result2);

        v.findViewById(R.id.flCorrectButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                correct();
            }
        });
        v.findViewById(R.id.flDoneButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
        return v;
    }

    /**
     * Both blocks use the same child ids, so each lookup is scoped to the given block rather than
     * to the whole view.
     */
    void fill(View block, CalcResult r) {
        // keep is called on a result each time a block shows it.
        r.keep();
        ((TextView) block.findViewById(R.id.tvDistance)).setText(FormatUtils.formatDecimal(r.distance));
        ((TextView) block.findViewById(R.id.tvDuration)).setText(String.valueOf(r.duration / 60));
        ((TextView) block.findViewById(R.id.tvIdle)).setText(String.valueOf(r.minIdle));
        ((TextView) block.findViewById(R.id.tvTotal)).setText(FormatUtils.formatDecimal(r.sum));
    }

    void correct() {
        // Both results go to the correction screen, result2 possibly null.
        getHostActivity().showCheckCorrect(result, result2, activityMode, TransitionType.Standard);
    }

    @Override
    public void goBack() {
        // Done calls this too, so Done and back both go to the main screen.
        getHostActivity().showMainScreen(TransitionType.Back);
    }

    @Override
    public BaseFragment2 createInstance() {
        return new CheckResultFragment();
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }
}
