/*
 * Lets the driver correct the idle time and distance of one or two calculated ride results before
 * they are accepted, redrawing the total as the fields change. onCreate takes the results and the
 * activity mode from the arguments; onCreateView fills the fields and only then attaches text
 * watchers. A downtime edit reprices through updateCalculation, unless the distance has been
 * edited. In that case both fields go through recalculateWithRide, which also reapplies the ride's
 * tariffs. flags records which fields were edited, and onConfirm uses it to decide whether the
 * results are marked corrected before showCheckResult; goBack resets them first.
 */
package app.driver.frag;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import est.driver.ESTApp;
import est.driver.R;
import est.driver.model.AddService;
import est.driver.calc.CalcResult;
import est.driver.common.FormatUtils;
import est.driver.common.MathUtils;
import est.driver.common.TransitionType;
import est.driver.json.JsonRecord;
import est.driver.json.OrderTariff;
import est.driver.user.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckCorrectFragment extends BaseFragment2 {
  private FrameLayout okButton;
  private FrameLayout cancelButton;

  private EditText distanceInput;
  private TextView  rideTimeText;
  private TextView  totalText;

  private EditText  downTimeInput;
  private ImageView warningIcon;

  /**
   * The second result is optional; every pricing path checks it for null, and when present it is
   * processed after the primary one.
   */
  private CalcResult primaryResult;
  private CalcResult secondaryResult;

  private int activityMode;
  private boolean showSummary;

  private FrameLayout topMarginsFrame;

  /**
   * Bit set of FLAG_DOWNTIME_CHANGED and FLAG_DISTANCE_CHANGED; bits are only set, never cleared,
   * during the life of this fragment.
   */
  private int flags         = 0;
  /**
   * Holds the validity of the previous downtime value; updateDownTimeColor compares against it so
   * that colors change only when validity flips.
   */
  private boolean downTimeValid = true;

  private static final int FLAG_DOWNTIME_CHANGED = 0x1;
  private static final int FLAG_DISTANCE_CHANGED = 0x2;
  private static final String TAG                = "FCheckCorrectV2";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = getArguments();
    // When isFirstRun holds, the fragment leaves at once and the result fields stay null.
    if (isFirstRun(args)) {
      super.goBack();
      return;
    }

    primaryResult = (CalcResult) args.getSerializable("result");
    if (args.containsKey("result2")) {
      secondaryResult = (CalcResult) args.getSerializable("result2");
    } else {
      secondaryResult = null;
    }

    activityMode = args.getInt("activityMode");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View frameLayout = inflater.inflate(R.layout.f_wocalculator_v2, container, false);

    // Without a current order there is nothing to price against, so the results are returned
    // unchanged and the view is left unwired.
    JsonRecord rideJson = getUser().orders.current;
    if (rideJson == null) {
      returnResult();
      return frameLayout;
    }

    showSummary = !rideJson.isSummaryHidden();

    distanceInput = (EditText) frameLayout.findViewById(R.id.etDistance);
    downTimeInput = (EditText) frameLayout.findViewById(R.id.etDownTime);
    warningIcon = (ImageView) frameLayout.findViewById(R.id.ivWarning);

    rideTimeText = (TextView) frameLayout.findViewById(R.id.tvRideTime);
    totalText = (TextView) frameLayout.findViewById(R.id.tvItogo);
    okButton = (FrameLayout) frameLayout.findViewById(R.id.flOk);
    cancelButton = (FrameLayout) frameLayout.findViewById(R.id.flCancel);

    topMarginsFrame = (FrameLayout) frameLayout.findViewById(R.id.topMarginsFrame);

    okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onConfirm();
      }
    });

    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        goBack();
      }
    });

    rideTimeText.setText(MathUtils.formatDuration(getApp(), (int) primaryResult.duration));
    totalText.setText(MathUtils.formatMoney(primaryResult.totalSum));

    // Filled before the watchers below are attached, so this and the downtime text do not count as
    // edits or trigger repricing.
    distanceInput.setText(FormatUtils.formatAmount(primaryResult.distance));

    warningIcon.setVisibility(View.INVISIBLE);

    // The field shows extraIdle + minIdle as an absolute value. The pricing methods later subtract minIdle again.
    int downTime = primaryResult.extraIdle + primaryResult.minIdle;
    downTimeInput.setText(Integer.toString(downTime));
    // updateDownTimeColor runs while downTimeValid is still true, which is what lets it switch the
    // colors to red; the flag is lowered only afterwards.
    if (!isDownTimeValid(downTime)) {
      com.flurry.android.e.b(getHostActivity(), "Invalid down time value on FCheckCorrectV2 initialization");
      Log.d(TAG, "Invalid down time value on FCheckCorrectV2 initialization");
      updateDownTimeColor(downTime);
      downTimeValid = false;
    }

    downTimeInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        onDownTimeChanged();
      }
    });

    distanceInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Every distance edit goes through the full recalculation, which also reapplies the
        // tariff.
        recalculateAll();
      }
    });

    if (!showSummary) {
      frameLayout.findViewById(R.id.flSumm).setVisibility(View.GONE);
    }

    return frameLayout;
  }

  @Override
  public BaseFragment2 createTabInstance() {
    return copy();
  }

  @Override
  public BaseFragment2 createInstance() {
    return new CheckCorrectFragment();
  }

  @Override
  public void goBack() {
    // Cancel discards the edits by resetting both results before handing them back.
    primaryResult.reset();
    if (secondaryResult != null) {
      secondaryResult.reset();
    }

    returnResult();
  }

  private void returnResult() {
    getHostActivity().showCheckResult(primaryResult, secondaryResult, activityMode, true, TransitionType.NoAnimation);
  }

  private void onDownTimeChanged() {
    int downTime = getDownTimeValue();

    updateDownTimeColor(downTime);
    downTimeValid = isDownTimeValid(downTime);
    // An out-of-range value only recolors the field; no flag is set and the results keep their
    // previous figures.
    if (!downTimeValid) {
      return;
    }

    flags |= FLAG_DOWNTIME_CHANGED;
    // Once the distance has been edited, a downtime edit must also go through recalculateWithRide
    // so that both corrections stay in the result.
    if ((flags & FLAG_DISTANCE_CHANGED) != 0) {
      recalculateAll();
    } else {
      JsonRecord rideJson = getUser().orders.current;
      if (rideJson == null) {
        returnResult();
        return;
      }

      // The primary result takes the order's total cost only when there is no second result. With
      // two results, the primary takes the idle total-cost and the second takes the order's total,
      // matching applyRideData.
      updateCalculation(primaryResult, secondaryResult == null);
      updateCalculation(secondaryResult, true);
    }
  }

  private void updateDownTimeColor(int downTime) {
    // Colors change only on a transition: yellow when the value becomes valid again, red when it
    // becomes invalid. Callers update downTimeValid after this call.
    if (isDownTimeValid(downTime)) {
      if (!downTimeValid) {
        downTimeInput.setTextColor(getResources().getColor(R.color.color_text_yellow));
        totalText.setTextColor(getResources().getColor(R.color.color_text_yellow));
      }
    } else if (downTimeValid) {
      downTimeInput.setTextColor(getResources().getColor(R.color.color_text_red));
      totalText.setTextColor(getResources().getColor(R.color.color_text_red));
    }
  }

  @Override
  public void updateTopPadding() {
    super.updateTopPadding();
    topMarginsFrame.setPadding(0, getTopOffset(), 0, 0);
  }

  private int getDownTimeValue() {
    int downTime = 0;

    String downTimeText = downTimeInput.getText().toString();
    // Empty text counts as 0, which fails the range check whenever minIdle is above 0.
    if (downTimeText.length() > 0) {
      downTime = Integer.parseInt(downTimeText);
    }

    return downTime;
  }

  private boolean isDownTimeValid(int downTime) {
    // The valid range is minIdle to minIdle + maxExtraIdle(), inclusive. Example: 5 and 10 accept 5 to 15.
    return !(downTime > primaryResult.minIdle + primaryResult.maxExtraIdle() || downTime < primaryResult.minIdle);
  }

  private void updateCalculation(CalcResult result, boolean hasRide) {
    // A missing result, normally the optional second one, leaves nothing to update.
    if (result == null) {
      return;
    }

    int startTime = result.minIdle;
    int downTime = 0;

    String downTimeText = downTimeInput.getText().toString();
    if (downTimeText.length() > 0) {
      // The value is stored relative to minIdle. Example: entering 12 with minIdle 5 gives 7.
      downTime = Integer.parseInt(downTimeText) - startTime;
    }
    double timeForPrice = downTime;

    // Example: waitCost 3 with one service at perWait 1 leaves 2 per minute for extraIdleSum.
    double pricePerMinute = result.waitCost;

    if (result.services != null) {
      for (AddService addService : result.services) {
        // The add-service rates are subtracted from waitCost, so extraIdleSum plus the add-service
        // charges set below adds up to waitCost times the time.
        pricePerMinute -= addService.perWait;
      }
    }

    result.extraIdle = downTime;

    // Example: 2 per minute over 7 minutes gives 14, rounded to partStep.
    result.extraIdleSum = MathUtils.round(pricePerMinute * timeForPrice, result.partStep);

    if (result.services != null) {
      for (AddService addService : result.services) {
        double chr = addService.perWait * timeForPrice;
        // Each add service's cost moves by the change in its charge. Example: perWait 2 over 7 minutes
        // sets charge to 14; if it was 10, cost rises by 4.
        double dif = chr - addService.charge;

        addService.charge = chr;
        addService.cost += dif;
      }
    }

    // When minSum differs from prepay, calculateTotal is used. Otherwise the total is rebuilt from
    // the full waitCost plus the ride's cost.
    boolean isSpecialTariff = result.minSum != result.prepay;
    // timeFee is only re-rounded here, not recomputed from the new downtime.
    result.timeFee = (float) MathUtils.round(result.timeFee, result.partStep);

    double total;
    if (isSpecialTariff) {
      total = result.calculateTotal();
    } else {
      float cost                = 0;
      // hasRide picks the order's total cost. Otherwise the total-cost field of the order's idle
      // cost JSON is used, and cost stays 0 when that object is missing or the field cannot be
      // read.
      if (hasRide) {
        cost = getUser().orders.current.getTotalCost();
      } else {
        JSONObject totalCostJson  = ESTApp.instance.session.orders.current.idleCost;
        if (totalCostJson != null) {
          try {
            cost = (float) ESTApp.instance.session.orders.current.idleCost.getDouble("total-cost");
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }

      // Example: minIdle 5, time 7, waitCost 3 and cost 100 give (5 + 7) * 3 + 100 = 136.
      total = (startTime + timeForPrice) * result.waitCost + cost;
    }

    // totalSum keeps the unrounded total, while the display and sum use the value rounded to
    // totalStep.
    result.totalSum = (float) total;
    total = MathUtils.round(total, result.totalStep);

    // With two results the secondary is priced last, so this field ends up showing the secondary's
    // total.
    totalText.setText(MathUtils.formatMoney(total));

    result.sum = (float) MathUtils.round(total, result.totalStep);
    // sum never drops below minSum.
    if (result.sum < result.minSum) {
      result.sum = (float) MathUtils.round(result.minSum, result.totalStep);
    }
  }

  private void recalculateAll() {
    // Setting this flag here means every later downtime edit also takes the full path.
    flags |= FLAG_DISTANCE_CHANGED;

    JsonRecord rideJson = getUser().orders.current;
    if (rideJson == null) {
      returnResult();
      return;
    }

    // Each result is priced with its own tariff from the order; a null secondary result is
    // skipped.
    recalculateWithRide(primaryResult, rideJson.getPrimaryTariff());
    recalculateWithRide(secondaryResult, rideJson.getSecondaryTariff());
  }

  private void recalculateWithRide(CalcResult result, OrderTariff rideTariff) {
    if (result == null) {
      return;
    }

    int startTime = result.minIdle;

    int downTime = 0;
    String downTimeText = downTimeInput.getText().toString();
    if (downTimeText.length() > 0) {
      // Example: entering 12 with minIdle 5 gives 7 extra minutes.
      downTime = Integer.parseInt(downTimeText) - startTime;
    }

    double effectiveTimeInMinutes = downTime;
    // Example: 7 minutes at waitCost 3 give an extraIdleSum of 21, and minIdle 5 gives a timeFee
    // of 15, each rounded to partStep.
    double totalCostForTime       = effectiveTimeInMinutes * result.waitCost;

    double totalCostForStartingIdle = startTime * result.waitCost;
    result.extraIdleSum = MathUtils.round(totalCostForTime, result.partStep);
    result.timeFee = (float) MathUtils.round(totalCostForStartingIdle, result.partStep);

    String distanceText       = distanceInput.getText().toString();
    double distance;
    try {
      // Distance is rounded to one decimal, so 12.34 becomes 12.3. If the text does not parse, the
      // method ends there, with extraIdleSum and timeFee already updated but the distance and
      // totals unchanged.
      distance                = MathUtils.round(distanceText.length() > 0 ? Double.parseDouble(distanceText) : 0, 0.1);
    } catch (NumberFormatException e) {
      return;
    }
    // distanceRatePerKm is subtracted from the distance and the rest is floored at 0. Example:
    // 12.3 less 5 leaves 7.3.
    double effectiveDistance  = Math.max(0, distance - result.distanceRatePerKm);
    // duration is divided by 60 and rounded, so 1800 gives 30.0. Then the free minutes,
    // primaryResult's maxExtraIdle() and the pause minutes are subtracted, and the result is floored at 0.
    double effectiveTime      = MathUtils.round(result.duration / 60.0, 1) - result.timeRatePerMin;

    effectiveTime  = effectiveTime - primaryResult.maxExtraIdle() - result.pauseMinutes;
    effectiveTime  = Math.max(0, effectiveTime);
    double perKmCostFromDist   = effectiveDistance * result.distanceCost;
    double perMinuteCostFromTime = effectiveTime * result.timeCost;

    perKmCostFromDist   = MathUtils.round(perKmCostFromDist, result.partStep);
    perMinuteCostFromTime = MathUtils.round(perMinuteCostFromTime, result.partStep);

    // Only the larger of the distance and time surcharges is charged
    if (perKmCostFromDist >= perMinuteCostFromTime) {
      // A tie goes to the distance charge.
      result.distanceSum = perKmCostFromDist;
      result.timeSum = 0;
    } else {
      result.distanceSum = 0;
      result.timeSum = perMinuteCostFromTime;
    }

    result.distance = (float) distance;
    result.extraIdle = downTime;
    // The displayed totalSum is read only after setTariff and prepare have both run.
    if (rideTariff != null) {
      result.setTariff(rideTariff, false);
    }
    result.prepare();
    if (rideTariff != null) {
      // The tariff's base rate is passed to setTotalLimit after prepare, and only when a tariff
      // exists.
      result.setTotalLimit(rideTariff.getBaseRate());
    }

    // Shows totalSum unrounded, unlike updateCalculation, which shows the value rounded to
    // totalStep.
    totalText.setText(MathUtils.formatMoney(result.totalSum));

    // The same minSum floor as in updateCalculation is applied after the tariff steps.
    if (result.sum < result.minSum) {
      result.sum = (float) MathUtils.round(result.minSum, result.totalStep);
    }
  }

  private void onConfirm() {
    int downTime = getDownTimeValue();

    // The range in the message comes from the primary result, the same bounds isDownTimeValid
    // checks, and the screen stays open.
    if (!isDownTimeValid(downTime)) {
      int startTime = primaryResult.minIdle;
      int endTime = primaryResult.minIdle + primaryResult.maxExtraIdle();
      Toast.makeText(getHostActivity(),
              getString(R.string.check_edit_idle_errorvalue, startTime, endTime),
              Toast.LENGTH_LONG).show();
    } else {
      // applyRideData runs even when nothing was edited, so the ride's tariff is applied before
      // either return path.
      applyRideData();

      // With no edits, the results go back without the corrected marks.
      if (flags == 0) {
        returnResult();
      } else {
        saveAndReturn();
      }
    }
  }

  private void saveAndReturn() {
    // corrected is set on every saved result, and distanceCorrected only when the distance was edited.
    primaryResult.corrected = true;
    if (secondaryResult != null) {
      secondaryResult.corrected = true;
    }
    // distanceCorrected stays set on the result, so a later applyRideData skips the calculate
    // branch and rebuilds totalSum with calculateTotal instead.
    if ((flags & FLAG_DISTANCE_CHANGED) != 0) {
      primaryResult.distanceCorrected = true;
      if (secondaryResult != null) {
        secondaryResult.distanceCorrected = true;
      }
    }

    getHostActivity().showCheckResult(primaryResult, secondaryResult, activityMode, true, TransitionType.NoAnimation);
  }

  private void applyRideData() {
    UserSession session = getUser();

    // Tariff application only happens in activity mode 1, for a current order in status 1, with a
    // driver state other than 4; every other case falls to the branch at the end.
    if (activityMode == 1 && session.driverState.getState() != 4 &&
            session.orders.current != null &&
            session.orders.current.getStatus() == 1) {
      OrderTariff secondaryTariff = session.orders.current.getSecondaryTariff();

      // With no distance edit now and none from before, the ride is applied to the current
      // totals. Otherwise totalSum is rebuilt by calculateTotal.
      if ((flags & FLAG_DISTANCE_CHANGED) == 0 && !primaryResult.distanceCorrected) {
        if (secondaryResult == null) {
          primaryResult.calculate(primaryResult.totalSum, session.orders.current.getPrimaryTariff(), session.orders.current.getTotalCost());
        } else {
          // With two results, the primary is calculated against the idle total-cost, which is 0
          // when absent or unreadable, and the secondary against the order's total cost.
          float cost                = 0;
          JSONObject totalCostJson  = ESTApp.instance.session.orders.current.idleCost;
          if (totalCostJson != null) {
            try {
              cost = (float) totalCostJson.getDouble("total-cost");
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }

          primaryResult.calculate(primaryResult.totalSum, session.orders.current.getPrimaryTariff(), cost);
          secondaryResult.calculate(secondaryResult.totalSum, session.orders.current.getSecondaryTariff(), session.orders.current.getTotalCost());
        }
      } else {
        primaryResult.totalSum = (float) primaryResult.calculateTotal();
        if (secondaryResult != null) {
          secondaryResult.totalSum = (float) secondaryResult.calculateTotal();
        }
      }

      // Each base-rate limit is applied only when the matching tariff exists.
      if (session.orders.current.getPrimaryTariff() != null) {
        primaryResult.setTotalLimit(session.orders.current.getPrimaryTariff().getBaseRate());
      }
      if (secondaryResult != null && session.orders.current.getSecondaryTariff() != null) {
        secondaryResult.setTotalLimit(session.orders.current.getSecondaryTariff().getBaseRate());
      }

      // For a primary tariff of type 1 on an order that is already calculated and has details, the
      // primary result is calculated, prepared and limited again, replacing the figures set above.
      if (session.orders.current.getPrimaryTariff() != null &&
              session.orders.current.getPrimaryTariff().getType() == 1 &&
              session.orders.current.calculated && session.orders.current.details != null) {
        primaryResult.calculate(primaryResult.totalSum, session.orders.current.getPrimaryTariff(), session.orders.current.getTotalCost());
        primaryResult.prepare();
        primaryResult.setTotalLimit(session.orders.current.getPrimaryTariff().getBaseRate());

        if (secondaryResult != null && session.orders.current.getSecondaryTariff() != null && session.orders.current.idleDetails != null) {
          secondaryResult.prepare();
          // secondaryTariff is the same object checked for null on the line above.
          secondaryResult.setTotalLimit(secondaryTariff.getBaseRate());
        }
      }
    } else {
      // Outside the ride case the limit is set to 0.01, and the session's general tariff is
      // applied only when the order's summary is shown.
      primaryResult.setTotalLimit(0.01);
      if (activityMode == 1 && session.driverState.getState() != 4 &&
              session.orders.current != null && !session.orders.current.isSummaryHidden()) {
        primaryResult.calculate(primaryResult.totalSum, session.tariff, session.orders.current.getTotalCost());
      }
    }
  }
}
