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

/**
 * Edits the distance and down time behind one or two CalcResult objects and hands them back to the
 * host activity. primaryResult is always loaded; secondaryResult is present only when "result2"
 * was passed.
 */
public class CheckCorrectFragment extends BaseFragment2 {
  private FrameLayout okButton;
  private FrameLayout cancelButton;

  private EditText distanceInput;
  private TextView  rideTimeText;
  private TextView  totalText;

  private EditText  downTimeInput;
  private ImageView warningIcon;

  private CalcResult primaryResult;
  private CalcResult secondaryResult;

  private int activityMode;
  private boolean showSummary;

  private FrameLayout topMarginsFrame;

  /**
   * Bit set of edited inputs. It stays 0 if nothing changed, and onConfirm then returns the
   * results without marking them.
   */
  private int flags         = 0;
  /**
   * Validity of the last checked down time. updateDownTimeColor compares against it so colors
   * change only on a transition.
   */
  private boolean downTimeValid = true;

  private static final int FLAG_DOWNTIME_CHANGED = 0x1;
  private static final int FLAG_DISTANCE_CHANGED = 0x2;
  private static final String TAG                = "FCheckCorrectV2";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = getArguments();
    // super.goBack is called here because this class's goBack resets primaryResult, which is not
    // loaded yet.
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

    JsonRecord rideJson = getUser().orders.current;
    // Without a ride record the results are handed back at once, and none of the views get wired.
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
    totalText.setText(MathUtils.formatMoney(primaryResult.b));

    distanceInput.setText(FormatUtils.formatAmount(primaryResult.distance));

    warningIcon.setVisibility(View.INVISIBLE);

    // The field shows i + g as an absolute value. The pricing methods later subtract g again.
    int downTime = primaryResult.extraIdle + primaryResult.minIdle;
    downTimeInput.setText(Integer.toString(downTime));
    if (!isDownTimeValid(downTime)) {
      com.flurry.android.e.b(getHostActivity(), "Invalid down time value on FCheckCorrectV2 initialization");
      Log.d(TAG, "Invalid down time value on FCheckCorrectV2 initialization");
      downTimeValid = false;
      updateDownTimeColor(downTime);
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

    // This must run before downTimeValid is updated, because it compares the new value against the
    // previous state.
    updateDownTimeColor(downTime);
    downTimeValid = isDownTimeValid(downTime);
    // An out-of-range value is neither flagged nor priced, so the last valid figures stay.
    if (!downTimeValid) {
      return;
    }

    flags |= FLAG_DOWNTIME_CHANGED;
    // Once the distance has been edited, a down time change reprices everything with the ride
    // tariffs. Otherwise only the time part is repriced.
    if ((flags & FLAG_DISTANCE_CHANGED) != 0) {
      recalculateAll();
    } else {
      JsonRecord rideJson = getUser().orders.current;
      if (rideJson == null) {
        returnResult();
        return;
      }

      // Without a secondary result, the primary uses the record's total cost. With one, it takes
      // "total-cost" from the JSON instead.
      updateCalculation(primaryResult, secondaryResult == null);
      updateCalculation(secondaryResult, true);
    }
  }

  private void updateDownTimeColor(int downTime) {
    // Recolors only on a transition: red when the value leaves the range, yellow when it comes
    // back.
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
    // Empty text counts as 0.
    if (downTimeText.length() > 0) {
      downTime = Integer.parseInt(downTimeText);
    }

    return downTime;
  }

  private boolean isDownTimeValid(int downTime) {
    // The valid range is g to g + getRange(), inclusive. Example: g 5 and range 10 accept 5 to 15.
    return !(downTime > primaryResult.minIdle + primaryResult.maxExtraIdle() || downTime < primaryResult.minIdle);
  }

  private void updateCalculation(CalcResult result, boolean hasRide) {
    if (result == null) {
      return;
    }

    int startTime = result.minIdle;
    int downTime = 0;

    String downTimeText = downTimeInput.getText().toString();
    if (downTimeText.length() > 0) {
      // The value is stored relative to g. Example: entering 12 with g 5 gives 7.
      downTime = Integer.parseInt(downTimeText) - startTime;
    }
    double timeForPrice = downTime;

    double pricePerMinute = result.l;

    if (result.H != null) {
      for (AddService addService : result.H) {
        // The add-service rates are subtracted from l, so j plus the add-service charges set below
        // adds up to l times the time.
        pricePerMinute -= addService.perWait;
      }
    }

    result.extraIdle = downTime;

    result.j = MathUtils.round(pricePerMinute * timeForPrice, result.B);

    if (result.H != null) {
      for (AddService addService : result.H) {
        double chr = addService.perWait * timeForPrice;
        // Each add service's g moves by the change in its charge. Example: f 2 over 7 minutes sets
        // i to 14; if i was 10, g rises by 4.
        double dif = chr - addService.charge;

        addService.charge = chr;
        addService.cost += dif;
      }
    }

    // When d differs from D, calculateTotal is used. Otherwise the total is rebuilt from the full
    // rate l plus the ride's cost.
    boolean isSpecialTariff = result.d != result.D;
    result.h = MathUtils.round(result.h, result.B);

    double total;
    if (isSpecialTariff) {
      total = result.calculateTotal();
    } else {
      float cost                = 0;
      if (hasRide) {
        cost = getUser().orders.current.getTotalCost();
      } else {
        // A missing or unparsable "total-cost" leaves the cost at 0.
        JSONObject totalCostJson  = ESTApp.instance.session.orders.current.totalCostJson;
        if (totalCostJson != null) {
          try {
            cost = (float) ESTApp.instance.session.orders.current.totalCostJson.getDouble("total-cost");
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }

      // Example: g 5, time 7, l 3 and cost 100 give (5 + 7) * 3 + 100 = 136.
      total = (startTime + timeForPrice) * result.l + cost;
    }

    result.b = total;
    total = MathUtils.round(total, result.C);

    totalText.setText(MathUtils.formatMoney(total));

    result.c = MathUtils.round(total, result.C);
    // c never drops below d.
    if (result.c < result.d) {
      result.c = MathUtils.round(result.d, result.C);
    }
  }

  private void recalculateAll() {
    flags |= FLAG_DISTANCE_CHANGED;

    JsonRecord rideJson = getUser().orders.current;
    if (rideJson == null) {
      returnResult();
      return;
    }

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
      downTime = Integer.parseInt(downTimeText) - startTime;
    }

    double effectiveTimeInMinutes = downTime;
    double totalCostForTime       = effectiveTimeInMinutes * result.l;

    double totalCostForStartingIdle = startTime * result.l;
    result.j = MathUtils.round(totalCostForTime, result.B);
    result.h = MathUtils.round(totalCostForStartingIdle, result.B);

    String distanceText       = distanceInput.getText().toString();
    // Distance is rounded to 0.1, and empty text counts as 0.
    double distance           = MathUtils.round(distanceText.length() > 0 ? Double.parseDouble(distanceText) : 0, 0.1);
    double effectiveDistance  = Math.max(0, distance - result.o);
    // e is divided by 60 and rounded, so 1800 gives 30.0. Then p, primaryResult's getRange() and k
    // are subtracted, and the result is floored at 0.
    double effectiveTime      = MathUtils.round(result.duration / 60.0, 1) - result.p;

    effectiveTime  = effectiveTime - primaryResult.maxExtraIdle() - result.k;
    effectiveTime  = Math.max(0, effectiveTime);
    double perKmCostFromDist   = effectiveDistance * result.distanceRatePerKm;
    double perMinuteCostFromTime = effectiveTime * result.timeRatePerMin;

    perKmCostFromDist   = MathUtils.round(perKmCostFromDist, result.B);
    perMinuteCostFromTime = MathUtils.round(perMinuteCostFromTime, result.B);

    // Only the larger of the distance and time surcharges is charged
    if (perKmCostFromDist >= perMinuteCostFromTime) {
      // On a tie the distance surcharge is kept.
      result.z = perKmCostFromDist;
      result.A = 0;
    } else {
      result.z = 0;
      result.A = perMinuteCostFromTime;
    }

    result.distance = distance;
    result.extraIdle = downTime;
    // The displayed total b is read only after applyTariff and recalculate have both run.
    result.applyTariff(rideTariff, false);
    result.recalculate();
    result.setDistance(rideTariff.getBaseRate());

    totalText.setText(MathUtils.formatMoney(result.b));

    if (result.c < result.d) {
      result.c = MathUtils.round(result.d, result.C);
    }
  }

  private void onConfirm() {
    int downTime = getDownTimeValue();

    // An out-of-range value blocks confirmation and shows the accepted bounds; nothing is
    // returned.
    if (!isDownTimeValid(downTime)) {
      int startTime = primaryResult.minIdle;
      int endTime = primaryResult.minIdle + primaryResult.maxExtraIdle();
      Toast.makeText(getHostActivity(),
              getString(R.string.check_edit_idle_errorvalue, startTime, endTime),
              Toast.LENGTH_LONG).show();
    } else {
      applyRideData();

      if (flags == 0) {
        returnResult();
      } else {
        saveAndReturn();
      }
    }
  }

  private void saveAndReturn() {
    // F is set on every saved result, and G only when the distance was edited.
    primaryResult.F = true;
    if (secondaryResult != null) {
      secondaryResult.F = true;
    }
    if ((flags & FLAG_DISTANCE_CHANGED) != 0) {
      primaryResult.G = true;
      if (secondaryResult != null) {
        secondaryResult.G = true;
      }
    }

    getHostActivity().showCheckResult(primaryResult, secondaryResult, activityMode, true, TransitionType.NoAnimation);
  }

  private void applyRideData() {
    UserSession session = getUser();

    // Ride data is applied this way only in activity mode 1, with a driver state other than 4 and
    // a record of status 1.
    if (activityMode == 1 && session.driverState.getState() != 4 &&
            session.orders.current != null &&
            session.orders.current.getStatus() == 1) {
      OrderTariff secondaryTariff = session.orders.current.getSecondaryTariff();

      // With no distance edit now and no G flag from before, the ride is applied to the current
      // totals. Otherwise b is rebuilt by calculateTotal.
      if ((flags & FLAG_DISTANCE_CHANGED) == 0 && !primaryResult.G) {
        if (secondaryResult == null) {
          primaryResult.applyRide(primaryResult.b, session.orders.current.getPrimaryTariff(), session.orders.current.getTotalCost());
        } else {
          float cost                = 0;
          JSONObject totalCostJson  = ESTApp.instance.session.orders.current.totalCostJson;
          if (totalCostJson != null) {
            try {
              cost = (float) totalCostJson.getDouble("total-cost");
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }

          primaryResult.applyRide(primaryResult.b, session.orders.current.getPrimaryTariff(), cost);
          secondaryResult.applyRide(secondaryResult.b, session.orders.current.getSecondaryTariff(), session.orders.current.getTotalCost());
        }
      } else {
        primaryResult.b = primaryResult.calculateTotal();
        if (secondaryResult != null) {
          secondaryResult.b = secondaryResult.calculateTotal();
        }
      }

      primaryResult.setDistance(session.orders.current.getPrimaryTariff().getBaseRate());
      if (secondaryResult != null && session.orders.current.getSecondaryTariff() != null) {
        secondaryResult.setDistance(session.orders.current.getSecondaryTariff().getBaseRate());
      }

      // For a confirmed type-1 primary tariff with a pending order, the ride is applied and
      // recalculated again on top of the earlier steps.
      if (session.orders.current.getPrimaryTariff() != null &&
              session.orders.current.getPrimaryTariff().getType() == 1 &&
              session.orders.current.confirmed && session.orders.current.pendingOrder != null) {
        primaryResult.applyRide(primaryResult.b, session.orders.current.getPrimaryTariff(), session.orders.current.getTotalCost());
        primaryResult.recalculate();
        primaryResult.setDistance(session.orders.current.getPrimaryTariff().getBaseRate());

        if (session.orders.current.getSecondaryTariff() != null && session.orders.current.extraOrder != null) {
          secondaryResult.recalculate();
          secondaryResult.setDistance(secondaryTariff.getBaseRate());
        }
      }
    } else {
      // Outside that case the distance is set to 0.01. The default tariff is applied only in mode
      // 1 with driver state not 4 and the summary visible.
      primaryResult.setDistance(0.01);
      if (activityMode == 1 && session.driverState.getState() != 4 &&
              session.orders.current != null && !session.orders.current.isSummaryHidden()) {
        primaryResult.applyRide(primaryResult.b, session.defaultTariff, session.orders.current.getTotalCost());
      }
    }
  }
}
