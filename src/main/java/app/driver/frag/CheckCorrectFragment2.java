/*
 * Shows a numeric keypad screen for correcting a calculated check: the sum (only when the current
 * order's sum is not fixed), the distance and the idle time. onCreate reads the CalcResult records
 * and the mode from the arguments. onCreateView wires the keypad and the three NumberTV fields,
 * and selectedField with currentView routes every key press to the one active field. confirm
 * checks idle against minIdle..minIdle+maxExtraIdle() and the sum against minSum, then writes
 * accepted values into record in place. goBack hands that same record, plus record2 and
 * activityMode, back to the check result screen.
 */
package app.driver.frag;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import est.driver.R;
import est.driver.calc.CalcResult;
import est.driver.common.FormatUtils;
import app.driver.common.NumberTV;
import est.driver.common.TransitionType;
import est.driver.json.JsonRecord;

public class CheckCorrectFragment2 extends BaseFragment2 {
    /**
     * The result being corrected; confirm writes into this object directly, so goBack carries the
     * edits with it.
     */
    private CalcResult record;
    /**
     * Optional second result, null when the arguments lack "result2"; it is only passed on to
     * goBack and never edited here.
     */
    private CalcResult record2;
    private int activityMode;
    private FrameLayout topMarginsFrame;
    private FrameLayout keyboardMarginsFrame;
    private LinearLayout sumLayout;
    private LinearLayout distLayout;
    private LinearLayout idleLayout;
    private NumberTV sumView;
    private NumberTV distView;
    private NumberTV idleView;
    private NumberTV currentView;
    private TextView decimalButton;
    private boolean hasSum;
    private boolean hasDist;
    /**
     * Index of the active field: 0 is sum, 1 is distance, 2 is idle. updateSelection keeps
     * currentView in step with it.
     */
    private int selectedField;
    /**
     * Whether the idle text was in range at the last check. highlightIdle compares against it so
     * that it recolors only on a change, which means the flag must be updated after highlightIdle
     * runs.
     */
    private boolean idleValid = true;


    public CheckCorrectFragment2 () {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = this.getArguments();
        // When isFirstRun reports the arguments as a first run, the screen leaves instead of
        // reading them.
        if (isFirstRun(args)) {
            super.goBack();
        } else {
            record = (CalcResult)args.getSerializable("result");
            if(args.containsKey("result2"))
                record2 = (CalcResult)args.getSerializable("result2");
            else
                record2 = null;
            activityMode =args.getInt("activityMode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_wocalculator, container, false);

        // Without a current order there is nothing to correct, so the screen returns to the result
        // screen and skips wiring the inflated view.
        JsonRecord currentRecord = getUser().orders.current;
        if (currentRecord == null) {
            goBack();
            return view;
        }

        // The sum is editable only when the order's sum is not fixed; distance and idle are always
        // editable here.
        hasSum = !currentRecord.isSumFixed();
        hasDist = true;

        view.findViewById(R.id.numpad_num1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                pressDigit(1);
            }
        });
        view.findViewById(R.id.numpad_num2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                pressDigit(2);
            }
        });
        view.findViewById(R.id.numpad_num3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                pressDigit(3);
            }
        });
        view.findViewById(R.id.numpad_num4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                pressDigit(4);
            }
        });
        view.findViewById(R.id.numpad_num5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                pressDigit(5);
            }
        });
        view.findViewById(R.id.numpad_num6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                pressDigit(6);
            }
        });
        view.findViewById(R.id.numpad_num7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                pressDigit(7);
            }
        });
        view.findViewById(R.id.numpad_num8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                pressDigit(8);
            }
        });
        view.findViewById(R.id.numpad_num9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                pressDigit(9);
            }
        });
        view.findViewById(R.id.numpad_num0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                pressDigit(0);
            }
        });
        // This key is relabelled "." below and calls clearInput, which adds a decimal point to the
        // active field.
        view.findViewById(R.id.numpad_num11).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                clearInput();
            }
        });
        view.findViewById(R.id.numpad_num12).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                deleteLast();
            }
        });
        view.findViewById(R.id.flNumpadOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirm();
            }
        });
        view.findViewById(R.id.flNumpadCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        // set delete icon
        ImageView deleteImage = (ImageView)view.findViewById(R.id.numpad_image12);
        deleteImage.setBackgroundResource(R.drawable.delete);

        sumLayout = (LinearLayout)view.findViewById(R.id.llEditSum);
        distLayout = (LinearLayout)view.findViewById(R.id.llEditDist);
        idleLayout = (LinearLayout)view.findViewById(R.id.llEditIdle);
        sumView = (NumberTV) view.findViewById(R.id.tvEditSum);
        distView = (NumberTV) view.findViewById(R.id.tvEditDist);
        idleView = (NumberTV) view.findViewById(R.id.tvEditIdle);
        topMarginsFrame = view.findViewById(R.id.topMarginsFrame);
        keyboardMarginsFrame = view.findViewById(R.id.keyboardMarginsFrame);

        idleView.addListener(new NumberTV.OnChangeListener() {
            @Override
            public void onChanged() {
                onIdleChanged();
            }
        });

        sumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { selectSum(); }
        });
        distView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { selectDist(); }
        });
        idleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { selectIdle(); }
        });

        sumView.setText(FormatUtils.formatSum(record.sum));
        distView.setText(FormatUtils.formatDistance(record.distance));
        // The field shows total idle, the minimum plus the extra part, and confirm splits it back.
        // For example, minIdle 5 and extraIdle 3 show 8.
        int idle = record.extraIdle + record.minIdle;
        idleView.setText(Integer.toString(idle));

        // An out-of-range starting idle is logged and painted red. highlightIdle runs while
        // idleValid is still true, which is what makes it apply the red color before the flag is
        // cleared.
        if (!isIdleInRange(idle)) {
            com.flurry.android.e.b(getHostActivity(), "Invalid idle value on FCheckCorrect initialization");
            Log.d("FCheckCorrect", "Invalid idle value on FCheckCorrect initialization");
            highlightIdle(idle);
            idleValid = false;
        }

        decimalButton = (TextView)view.findViewById(R.id.numpad_text11);
        decimalButton.setText(".");

        // Start on the sum when it can be edited, otherwise on distance, so the first selection is
        // never a hidden field.
        if (hasSum)
            selectedField = 0;
        else
            selectedField = 1;

        if (hasSum)
            sumLayout.setVisibility(View.VISIBLE);
        else
            sumLayout.setVisibility(View.GONE);
        if (hasDist) {
            distLayout.setVisibility(View.VISIBLE);
            idleLayout.setVisibility(View.VISIBLE);
        }
        else {
            distLayout.setVisibility(View.GONE);
            idleLayout.setVisibility(View.GONE);
        }

        // Must run after decimalButton is assigned, since it toggles that button's visibility.
        updateSelection();

        return view;
    }

    private void selectSum() {
        selectedField = 0;
        updateSelection();
    }

    private void selectDist() {
        selectedField = 1;
        updateSelection();
    }

    private void selectIdle() {
        selectedField = 2;
        updateSelection();
    }

    /**
     * Highlights the active field's background, points currentView at it, and shows the decimal
     * key only when that field allows decimal places (decimalPlaces above 0). A negative
     * selectedField hides the key without touching currentView.
     */
    private void updateSelection() {
        sumView.setBackgroundResource(selectedField == 0 ? R.drawable.check_edit_active : R.drawable.check_edit_normal);
        distView.setBackgroundResource(selectedField == 1 ? R.drawable.check_edit_active : R.drawable.check_edit_normal);
        idleView.setBackgroundResource(selectedField == 2 ? R.drawable.check_edit_active : R.drawable.check_edit_normal);

        switch (selectedField) {
            case 0:
                currentView = sumView;
                break;
            case 1:
                currentView = distView;
                break;
            case 2:
                currentView = idleView;
                break;
        }
        if (selectedField < 0 || currentView.decimalPlaces <= 0) {
            decimalButton.setVisibility(View.INVISIBLE);
        } else {
            decimalButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The digit, delete and decimal handlers all forward to currentView and do nothing when
     * selectedField is negative.
     */
    private void pressDigit(int digit) {
        if (selectedField < 0)
            return;

        currentView.appendDigit(digit);
    }

    private void deleteLast() {
        if (selectedField < 0)
            return;

        currentView.deleteDigit();
    }

    /**
     * Adds a decimal point to the active field through addDecimalPoint; it is bound to the key
     * labelled ".".
     */
    private void clearInput() {
        if (selectedField < 0)
            return;

        currentView.addDecimalPoint();
    }

    /**
     * Idle is checked first, then the sum, and any failure shows a toast and returns before record
     * is touched, so a rejected entry leaves record unchanged. For example, minIdle 5 with
     * maxExtraIdle() 10 accepts idle 5..15, and idle 12 stores extraIdle 7.
     */
    private void confirm() {
        int idle = readIdle();
        if (!isIdleInRange(idle)) {
            int min = record.minIdle;
            int max = record.minIdle + record.maxExtraIdle();
            Toast m = Toast.makeText(getHostActivity(), getString(R.string.check_edit_idle_errorvalue, min, max),
                    Toast.LENGTH_LONG);
            m.show();
            return;
        }

        // The typed value goes into both sum and totalSum, and it must not be below record.minSum.
        if (hasSum) {
            double sum = Double.parseDouble(sumView.getText());
            if(sum < record.minSum) {
                Toast m = Toast.makeText(getHostActivity(), getString(R.string.check_edit_summ_errorvalue) + ' ' + record.minSum +"р.", Toast.LENGTH_LONG);
                m.show();
                return;
            }

            record.sum = (float) sum;
            record.totalSum = (float) sum;
            record.corrected = true;
        }
        // Distance and extra idle are written together, and corrected is set so the record is
        // marked as changed.
        if (hasDist) {
            record.distance = Float.parseFloat(distView.getText());
            record.extraIdle = idle - record.minIdle;
            record.corrected = true;
        }

        goBack();
    }

    /**
     * Applies the top offset to the upper frame in both orientations; in landscape the keyboard
     * frame gets the same top padding too.
     */
    @Override
    public void updateTopPadding() {
        super.updateTopPadding();

        int offset = getTopOffset();
        boolean isPortrait = getHostActivity().getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT;

        if (isPortrait) {
            topMarginsFrame.setPadding(0, offset, 0, 0);
        } else {
            topMarginsFrame.setPadding(0, offset, 0, 0);
            keyboardMarginsFrame.setPadding(0, offset, 0, 0);
        }

    }

    /**
     * Both cancel and a successful confirm end here, returning to the check result without
     * animation. After cancel, record still holds whatever it had on entry.
     */
    @Override
    public void goBack() {
        getHostActivity().showCheckResult2(record, record2, activityMode, true, TransitionType.NoAnimation);
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return copy();
    }

    @Override
    public BaseFragment2 createInstance() {
        return new CheckCorrectFragment2();
    }

    /**
     * Called on every idle text change. It recolors first and only then refreshes idleValid,
     * because highlightIdle needs the previous validity.
     */
    private void onIdleChanged() {
        int idle = readIdle();
        highlightIdle(idle);
        idleValid = isIdleInRange(idle);
    }

    /**
     * Empty idle text reads as 0, which fails the range check whenever minIdle is above 0.
     */
    private int readIdle() {
        int idle = 0;
        String s = idleView.getText();
        if (s.length() > 0) {
            idle = Integer.parseInt(s);
        }
        return idle;
    }

    // recolor the idle value only when its validity changes
    private void highlightIdle(int idle) {
        if (isIdleInRange(idle)) {
            if (!idleValid) {
                idleView.setTextColor(getResources().getColor(R.color.color_text_yellow));
            }
        } else {
            if (idleValid) {
                idleView.setTextColor(getResources().getColor(R.color.color_text_red));
            }
        }
    }

    /**
     * Inclusive range minIdle..minIdle+maxExtraIdle(). For example, minIdle 5 and maxExtraIdle()
     * 10 accept 5 and 15 but reject 4 and 16.
     */
    private boolean isIdleInRange(int idle) {
        return idle <= record.minIdle + record.maxExtraIdle() && idle >= record.minIdle;
    }
}
