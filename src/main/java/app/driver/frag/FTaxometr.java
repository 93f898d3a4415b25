/*
 * Drives an animated taxi-meter screen inside a slide container that shows the fare on rolling
 * digit images and trip speed, time and distance on LCD-style images, with buttons for idle
 * recording and the final receipt. A Timer started in onResume posts one Handler message per
 * second, and each message, while the trip tracker is in state 1, feeds the tracker's cost to
 * updateDisplay and its zone flag to onStatusChanged. updateDisplay sets target digits and starts
 * per-digit roll animations whose listeners step each digit one value at a time through
 * advanceDigit until it reaches its target. onCreate must run before onCreateView, since it reads
 * activityMode and starts or restores the tracker session that every display method reads.
 */
package app.driver.frag;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import est.driver.ESTApp;
import est.driver.R;
import est.driver.calc.CalcResult;
import est.driver.common.RequestCallback;
import est.driver.json.Car2;
import est.driver.json.JsonRecord;
import est.driver.data.OrderRequest;
import est.driver.json.ApiResponse;
import est.driver.json.SetParkingCommand;
import est.driver.json.OrderTariff;
import est.driver.gps.track.TripRecorder;
import est.driver.common.TransitionType;
import est.driver.user.GraphicMode;
import est.driver.user.UserSession;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Eight fare digits are drawn as two stacked ImageViews each, a front view showing the current
 * digit and a back view showing the next one, and the shared arrays below hold the shown, target
 * and pending values for each digit.
 */
public class FTaxometr extends SlidesFragment {
	/**
	 * Listener for the front-view roll animation of one digit; index, delay and forward are filled
	 * in by onCreateView and rollDigit before the animation starts.
	 */
	public class Roll1_AnimationListener implements Animation.AnimationListener {
		int index;
		int delay;
		boolean forward;
	
		@Override
		public void onAnimationEnd(Animation animation) {
			// A step counts as done only when both the front and back animations have ended, so
			// whichever listener finishes second calls advanceDigit and the first one just hides
			// its own view.
			roll1Running[index] = false;
			
			if (!roll2Running[index]) {
				advanceDigit(index, delay, forward);
			} else {
				numDigits[index].setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
			int digit;
			
			// Indices 0 to 5 are whole units and use a glyph set sized by how many leading digits
			// are non-zero (index 0 set selects the double set, then 1 small, then 2 mid, else
			// big); indices 6 and 7 are cents and always use the cents set.
			if (index < 6) {
				if (shownDigits[0] == 0) {
					if (shownDigits[1] == 0) {
						if (shownDigits[2] == 0) {
							digit = txBigImages[shownDigits[index]];
						} else {
							digit = txMidImages[shownDigits[index]];
						}
					} else {
						digit = txSmallImages[shownDigits[index]];
					}
				} else {
					digit = txDoubleImages[shownDigits[index]];
				}
			} else {
				digit = txCImages[shownDigits[index]];
			}
			
			numDigits[index].setImageResource(digit);
		}
	}
	
	/**
	 * Listener for the back-view roll animation of one digit; it mirrors the front listener but
	 * shows the neighbouring digit that is rolling into view.
	 */
	public class Roll2_AnimationListener implements Animation.AnimationListener {
		int index;
		int delay;
		boolean forward;
	
		@Override
		public void onAnimationEnd(Animation animation) {
			roll2Running[index] = false;
			
			if (!roll1Running[index]) {
				advanceDigit(index, delay, forward);
			} else {
				numDigitsBack[index].setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
			int next;
			int digit;
			
			// The incoming digit is one above the shown digit when rolling forward and one below
			// when rolling back, wrapping 9 to 0 and 0 to 9.
			next = shownDigits[index] + (forward ? 1 : -1);
			
			if (next == 10) {
				next = 0;
			}
			
			if (next == -1) {
				next = 9;
			}
			
			if (index < 6) {
				// The glyph size here is chosen from targetDigits rather than shownDigits, so the
				// incoming digit already uses the size the final value needs.
				if (targetDigits[0] == 0) {
					if (targetDigits[1] == 0) {
						if (targetDigits[2] == 0) {
							digit = txBigImages[next];
						} else {
							digit = txMidImages[next];
						}
					} else {
						digit = txSmallImages[next];
					}
				} else {
					digit = txDoubleImages[next];
				}
			} else {
				digit = txCImages[next];
			}
			
			numDigitsBack[index].setImageResource(digit);
		}
	}
	
	/**
	 * Animates the two small cents images between two fare values; it changes no view transform
	 * and only swaps the kop1 and kop2 images as time passes.
	 */
	public class CentsAnimation extends Animation implements Animation.AnimationListener {
		int start = 0;
		int end = 0;
		float progress;
			
		public CentsAnimation() {
			setDuration(900);
			setRepeatCount(0);
			setFillAfter(false);
			setInterpolator(new LinearInterpolator());
			setAnimationListener(this);
		}

		/**
		 * Both values are fares in hundredths, and only the last two digits are shown, so a
		 * smaller end is lifted by 100 to keep counting upward through the wrap; progress is set
		 * to -1 so the first frame always redraws.
		 */
		public void setRange(int startValue, int endValue) {
			start = startValue;
			end = endValue;
			
			if (end < start) {
				end += 100;
			}
			
			progress = -1.0f;
		}
		
	    /**
	     * Redraws only when at least 0.1 of the animation has passed since the last redraw, and
	     * snaps the last stretch to 1.0, so the images change about ten times over the 900 ms and
	     * end exactly on the target value.
	     */
	    @Override
	    public void applyTransformation(float interpolatedTime, Transformation t) {
	    	float delta;
	    	
	    	delta = interpolatedTime - progress;
	    	
	    	if (delta < 0.1f) {
	    		return;
	    	}
	    	
	    	if (interpolatedTime >= 0.9f) {
	    		interpolatedTime = 1.0f;
	    	}
	    	
	    	progress = interpolatedTime;
	    	
	    	int value;
	    	int v1;
	    	int v2;
	    	
	    	// Example: start 12345 and end 12400 at time 0.5 give 12372, which modulo 100 is 72,
	    	// so kop1 shows 7 and kop2 shows 2.
	    	value = ((int) ((float) (end - start) * interpolatedTime + (float) start)) % 100;
	    	
	    	v1 = value / 10;
	    	v2 = value % 10;
	    	
	    	kop1.setImageResource(txNaImages[v1]);
	    	kop2.setImageResource(txNaImages[v2]);
	    }

		@Override
		public void onAnimationEnd(Animation animation) {			
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	};
	
	/**
	 * Pixels per density-independent pixel, set in onCreateView and used to scale the idle bar
	 * padding; it is static, so every instance shares the last value set.
	 */
	static float pixelScale = 1.0f;
	
	LinearLayout speedLayout;
	FrameLayout idleLayout;
	FrameLayout checkLayout;
	ImageView idleBarFill;
	FrameLayout idleBarLayout;
	ImageView indicator;
	boolean blinkOn;
	LinearLayout driverFioLayout;
	TextView driverFio1;
	TextView driverFio2;
	TextView driverFio3;
	ImageView txmRight;
	View titlesView;
	
	/**
	 * Receives the once-a-second tick from timer so that display updates run on the thread that
	 * created the handler rather than the timer thread.
	 */
	Handler handler;
	Timer timer;
	
	FrameLayout tripNum1Layout;
	FrameLayout tripNum2Layout;
	FrameLayout tripNum3Layout;
	FrameLayout tripNum4Layout;
	FrameLayout centsLayout;
	
	ImageView kop1;
	ImageView kop2;
	
	ImageView speed1;
	ImageView speed2;
	ImageView speed3;
	ImageView time1;
	ImageView time2;
	ImageView time3;
	ImageView time4;
	ImageView time5;
	ImageView time6;
	ImageView timeCent;
	ImageView idleIcon;
	TextView idleTimeView;
	ImageView dist1;
	ImageView dist2;
	ImageView dist3;
	ImageView dist4;
	ImageView dist5;
	
	/**
	 * Front and back views of the eight fare digits, indices 0 to 5 for whole units from the
	 * highest place, 6 and 7 for cents.
	 */
	ImageView[] numDigits = new ImageView[8];
	ImageView[] numDigitsBack = new ImageView[8];
	
	Roll1_AnimationListener[] roll1Listeners = new Roll1_AnimationListener[8];
	Roll2_AnimationListener[] roll2Listeners = new Roll2_AnimationListener[8];

	/**
	 * 0 and 1 are the only values tested by onCreate, createSlides, showDriverName, updateDisplay
	 * and onCheckClick; 1 means work on orders, where the current order can change the fare and
	 * the receipt.
	 */
	int activityMode = 0;
	int idleState = 0; // 0 - нормальное отображение, 1 - скрытые кнопки, 2 - в простое, 3 - на стоянке
	/**
	 * Last zone status seen from the tracker; null means none has been seen since the view was
	 * created, so the next status is recorded without a signal.
	 */
	Boolean lastStatus = null;
	/**
	 * Fare being displayed, including the small rounding nudge added in updateDisplay;
	 * previousValue keeps the value from the call before to decide roll direction and the cents
	 * animation range.
	 */
	double currentValue = 0.0;
	double previousValue = 0.0;
	
	/**
	 * Digit value each front view currently shows, advanced one step at a time by advanceDigit.
	 */
	int[] shownDigits = new int[8];
    /**
     * Digit value the running roll of each position is heading for; it only changes while that
     * position is idle or when advanceDigit picks up a newer value.
     */
    int[] targetDigits = new int[8];
    /**
     * Latest digit values requested by updateDisplay; a digit that is still rolling keeps its old
     * target and picks this value up in advanceDigit once it stops.
     */
    int[] nextDigits = new int[8];
    /**
     * True while the front or back roll animation of a digit runs; updateDisplay skips any digit
     * with either flag set.
     */
    boolean[] roll1Running = new boolean[8];
    boolean[] roll2Running = new boolean[8];
	   
    /**
     * Five ten-entry glyph tables indexed by digit value follow; the table used for whole digits
     * depends on how many leading places are non-zero, and cents digits use their own table.
     */
    final int[] txMidImages = {
 		R.drawable.tx_0m, R.drawable.tx_1m, R.drawable.tx_2m, R.drawable.tx_3m, R.drawable.tx_4m, 
        R.drawable.tx_5m, R.drawable.tx_6m, R.drawable.tx_7m, R.drawable.tx_8m, R.drawable.tx_9m
    };
 
    final int[] txSmallImages = {
  		R.drawable.tx_0s, R.drawable.tx_1s, R.drawable.tx_2s, R.drawable.tx_3s, 
         R.drawable.tx_4s, R.drawable.tx_5s, R.drawable.tx_6s, R.drawable.tx_7s, 
         R.drawable.tx_8s, R.drawable.tx_9s,
     };
     
     final int[] txBigImages = {
  		R.drawable.tx_0b, R.drawable.tx_1b, R.drawable.tx_2b, R.drawable.tx_3b, 
         R.drawable.tx_4b, R.drawable.tx_5b, R.drawable.tx_6b, R.drawable.tx_7b, 
         R.drawable.tx_8b, R.drawable.tx_9b
     };
     
     final int[] txDoubleImages = {
  		R.drawable.tx_06, R.drawable.tx_16, R.drawable.tx_26, R.drawable.tx_36, 
         R.drawable.tx_46, R.drawable.tx_56, R.drawable.tx_66, R.drawable.tx_76, 
         R.drawable.tx_86, R.drawable.tx_96
     };
     
     final int[] txCImages = {
  		R.drawable.tx_0c, R.drawable.tx_1c, R.drawable.tx_2c, R.drawable.tx_3c, 
         R.drawable.tx_4c, R.drawable.tx_5c, R.drawable.tx_6c, R.drawable.tx_7c, 
         R.drawable.tx_8c, R.drawable.tx_9c
     };
     
     /**
      * Glyphs for the small kop1 and kop2 cents digits, used both by the immediate redraw and by
      * CentsAnimation.
      */
     final int[] txNaImages = {
    		 R.drawable.tx_0na, R.drawable.tx_1na, R.drawable.tx_2na, R.drawable.tx_3na, 
             R.drawable.tx_4na, R.drawable.tx_5na, R.drawable.tx_6na, R.drawable.tx_7na, 
             R.drawable.tx_8na, R.drawable.tx_9na
         };
     
     /**
      * LCD glyphs for time and distance; index 10 is a blank base image used to hide leading
      * zeros.
      */
     final int[] lcdDigitImages = {
    	 	R.drawable.lsm_0, R.drawable.lsm_1, R.drawable.lsm_2, R.drawable.lsm_3, 
    	 	R.drawable.lsm_4, R.drawable.lsm_5, R.drawable.lsm_6, R.drawable.lsm_7, 
    	 	R.drawable.lsm_8, R.drawable.lsm_9, R.drawable.lsm_base
     };
     
     /**
      * One shared cents animation object, restarted with a new range on each animated update.
      */
     CentsAnimation centsAnim = new CentsAnimation();
	
	/**
	 * Decides on creation whether to leave at once or to create the tick handler and start or
	 * resume the trip tracker session for the current mode and tariff.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		
		// On a first run the fragment goes back without creating the handler, so the timer task in
		// onResume finds handler null and posts nothing.
		if (isFirstRun(args)) {
			super.goBack();
		} else {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					TripRecorder gps = getLocationTracker();
					
					// The display is refreshed only while the tracker reports state 1; other
					// states leave the screen as it was.
					if (gps.state == 1) {
						updateDisplay(gps.currentCost(), false);
						boolean newStatus = gps.isInZone();
						onStatusChanged(newStatus);
					}
				} 				
			};
			
			// activityMode comes from the arguments and must be set before the tariff checks below
			// and before createSlides and the display methods read it.
			activityMode = args.getInt("activityMode");
			
			int tariffId = getUser().profile.getTariffId();
			
			// Starts a new meter session for these mode and tariff combinations and for the current
			// order; any other case restores the existing session.
			if ((activityMode == 0) && (tariffId == -100)) {
				getLocationTracker().startTrip("bombilo", null, null, 0.0f);
			} else if (tariffId == 4) {
				getLocationTracker().startTrip("1", null, null, 0.0f);
			} else if ((activityMode == 1) && (getUser().orders.current != null)) {
				// the order's meter: started on its tariff when first shown, else resumed
				JsonRecord order = getUser().orders.current;
				getLocationTracker().startTrip(order.getId(), order.getPrimaryTariff(), order.getOptions(), order.getRate());
			} else {
				getLocationTracker().restore();
			}
		}
	}
	
	/**
	 * Inflates the meter layout, binds every view, draws the current state at once and chooses the
	 * normal or contra placement of the meter.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view;
    	
		view = inflater.inflate(R.layout.f_taxometr, container, false);
		
		setupViews(view);

		// Converts 100 dp to pixels and divides by 100, giving pixels per dp; on a density of 2.0
		// this yields 2.0.
		pixelScale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics()) / 100.0f;
		
		// Reset here so the first zone status after a new view only records the value and does not
		// sound a signal or flash the titles.
		lastStatus = null;
		
		numDigits[0] = (ImageView) view.findViewById(R.id.ivNum1);
		numDigits[1] = (ImageView) view.findViewById(R.id.ivNum2);
		numDigits[2] = (ImageView) view.findViewById(R.id.ivNum3);
		numDigits[3] = (ImageView) view.findViewById(R.id.ivNum4);
		numDigits[4] = (ImageView) view.findViewById(R.id.ivNum5);
		numDigits[5] = (ImageView) view.findViewById(R.id.ivNum6);
		numDigits[6] = (ImageView) view.findViewById(R.id.ivCent1);
		numDigits[7] = (ImageView) view.findViewById(R.id.ivCent2);
		numDigitsBack[0] = (ImageView) view.findViewById(R.id.ivNum1c);
		numDigitsBack[1] = (ImageView) view.findViewById(R.id.ivNum2c);
		numDigitsBack[2] = (ImageView) view.findViewById(R.id.ivNum3c);
		numDigitsBack[3] = (ImageView) view.findViewById(R.id.ivNum4c);
		numDigitsBack[4] = (ImageView) view.findViewById(R.id.ivNum5c);
		numDigitsBack[5] = (ImageView) view.findViewById(R.id.ivNum6c);
		numDigitsBack[6] = (ImageView) view.findViewById(R.id.ivCent1c);
		numDigitsBack[7] = (ImageView) view.findViewById(R.id.ivCent2c);
		
		tripNum1Layout = (FrameLayout) view.findViewById(R.id.flTNum1);
		tripNum2Layout = (FrameLayout) view.findViewById(R.id.flTNum2);
		tripNum3Layout = (FrameLayout) view.findViewById(R.id.flTNum3);
		tripNum4Layout = (FrameLayout) view.findViewById(R.id.flTNum4);
		centsLayout = (FrameLayout) view.findViewById(R.id.flCents);
		
		speed1 = (ImageView) view.findViewById(R.id.ivSpeed1);
		speed2 = (ImageView) view.findViewById(R.id.ivSpeed2);
		speed3 = (ImageView) view.findViewById(R.id.ivSpeed3);
		time1 = (ImageView) view.findViewById(R.id.ivTime1);
		time2 = (ImageView) view.findViewById(R.id.ivTime2);
		time3 = (ImageView) view.findViewById(R.id.ivTime3);
		time4 = (ImageView) view.findViewById(R.id.ivTime4);
		time5 = (ImageView) view.findViewById(R.id.ivTime5);
		time6 = (ImageView) view.findViewById(R.id.ivTime6);
		timeCent = (ImageView) view.findViewById(R.id.ivTimeC);
		idleIcon = (ImageView) view.findViewById(R.id.ivIdleIcon);
		idleTimeView = (TextView) view.findViewById(R.id.tvIdleTime);
		dist1 = (ImageView) view.findViewById(R.id.ivDist1);
		dist2 = (ImageView) view.findViewById(R.id.ivDist2);
		dist3 = (ImageView) view.findViewById(R.id.ivDist3);
		dist4 = (ImageView) view.findViewById(R.id.ivDist4);
		dist5 = (ImageView) view.findViewById(R.id.ivDist5);
		
		speedLayout = (LinearLayout) view.findViewById(R.id.llSpeed);
		idleLayout = (FrameLayout) view.findViewById(R.id.flIdle);
		checkLayout = (FrameLayout) view.findViewById(R.id.flCheck);
		idleBarFill = (ImageView) view.findViewById(R.id.ivIdleBarFill);
		idleBarLayout = (FrameLayout) view.findViewById(R.id.flIdleBar);
		
		kop1 = (ImageView) view.findViewById(R.id.ivKop1);
		kop2 = (ImageView) view.findViewById(R.id.ivKop2);
		
		idleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onIdleClick();
			}
		});
		
		checkLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCheckClick();
			}
		});
		
		driverFioLayout = (LinearLayout) view.findViewById(R.id.llDriverFIO);
		driverFio1 = (TextView) view.findViewById(R.id.tvDriverFIO1);
		driverFio2 = (TextView) view.findViewById(R.id.tvDriverFIO2);
		driverFio3 = (TextView) view.findViewById(R.id.tvDriverFIO3);
		
		// Each digit gets one reusable listener per animation, and only its index is fixed here;
		// delay and forward are rewritten on every roll.
		for (int i = 0; i < roll1Listeners.length; i++) {
			roll1Listeners[i] = new Roll1_AnimationListener();
			roll1Listeners[i].index = i;
			roll2Listeners[i] = new Roll2_AnimationListener();
			roll2Listeners[i].index = i;
		}
		
		txmRight = (ImageView) view.findViewById(R.id.ivTxmRight);
		titlesView = view.findViewById(R.id.vpiTitles);
		
		indicator = (ImageView) view.findViewById(R.id.ivIndicator);
		
		// An immediate draw of zero puts every digit, the LCD panel and the idle controls into a
		// consistent state before the first tick arrives.
		updateDisplay(0.0, true);
		
		View taxometrPlaceNormal = view.findViewById(R.id.llTaxometerPlaceNormal);
		View taxometrPlaceContra = view.findViewById(R.id.llTaxometerPlaceContra);
		
		UserSession user = getUser();
		
		// Only a current order marked contra in work-on-orders mode uses the contra placement;
		// every other case shows the normal one.
		if ((activityMode == 1) && (user.orders.current != null) && (user.orders.current.isContra())) {
			taxometrPlaceNormal.setVisibility(View.GONE);
			taxometrPlaceContra.setVisibility(View.VISIBLE);
		} else {			
			taxometrPlaceNormal.setVisibility(View.VISIBLE);
			taxometrPlaceContra.setVisibility(View.GONE);
		}
		
		return view;
	}

	/**
	 * Redraws at once from the tracker and then starts a one-second tick, the first firing one
	 * second after resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		updateDriverName();
		
		TripRecorder gps = getLocationTracker();
		
    	// When the tracker is in state 2 the immediate redraw is skipped and the display keeps its
    	// last values until a tick redraws it.
    	if (gps.state != 2) {
    		updateDisplay(gps.currentCost(), true);
    	}
		
		timer = new Timer();
		
		// The timer thread only posts an empty message; all view work happens in the handler, and
		// onPause cancels this timer so no ticks arrive while paused.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				if (handler != null) {
					handler.sendEmptyMessage(0);
				}
			}
		}, 1000, 1000);
	}
	
	@Override
	public BaseFragment2 createTabInstance() {
		return copy();
	}
	
	@Override
	public BaseFragment2 createInstance() {
		return new FTaxometr();
	}
	
	/**
	 * Builds the slide list from the mode: a map slide when the mapSource preference is zero or
	 * more, then the mode's own slides.
	 */
	@Override
	void createSlides() {
		if (getPreferences().getInt("mapSource", 0) >= 0) {
			adapter.addSlide(new MapFragment3());
		}
		
		if (activityMode == 0) {
			adapter.addSlide(new TariffFragment());
		} else if (activityMode == 1) {			
			UserSession user = getUser();
			long areaId = user.profile.getAreaId();
			Car2 area = user.parkings.find(areaId);
			
			// The orders slide is shown when there are orders or when the driver's area is found
			// and has type 2; otherwise the area selection slide is shown.
			if ((user.orders.hasOrders()) || ((areaId != 0) && (area != null) && (area.getType() == 2))) {
				adapter.addSlide(new OrdersFragment());
			} else {
				adapter.addSlide(new AreaFragment());
			}
			
			adapter.addSlide(new TariffFragment());
			
			int tariffId = user.profile.getTariffId();
			
			// Tariff 4 gets no order information slide, matching the other places where tariff 4
			// skips order handling.
			if (tariffId != 4) {
				adapter.addSlide(new OrderInfoFragment());
			}			
		}
	}
	
	/**
	 * Stops the tick and drops any message already queued, so no redraw runs after pause.
	 */
	@Override
	public void onPause() {
		super.onPause();

		if (timer != null) {
			timer.cancel();
		}
		
		timer = null;

		if (handler != null) {
			handler.removeMessages(0);
		}
	}
	
	void updateDriverName() {
		UserSession user = getUser();
		
		if (user != null) {
			showDriverName(user);
		}
	}
	
	/**
	 * The full name is split on single spaces and the first three parts fill the three text views,
	 * with missing parts shown empty; a single name "Ivan" fills only the first view, and extra
	 * parts beyond three are not shown.
	 */
	void showDriverName(UserSession user) {
		if (driverFioLayout != null) {
			String fio = user.profile.getFullName();
			
			if ((activityMode != 0) && (fio != null)) {
				driverFioLayout.setVisibility(View.VISIBLE);
				
				String[] fioParts = fio.split(" ");
				
				int fioPartsCount = 0;
				
				if (fioParts != null) {
					fioPartsCount = fioParts.length;
				}
				
				if (fioPartsCount > 0) {
					driverFio1.setText(fioParts[0]);
				} else {
					driverFio1.setText("");
				}
				
				if (fioPartsCount > 1) {
					driverFio2.setText(fioParts[1]);
				} else {
					driverFio2.setText("");
				}
				
				if (fioPartsCount > 2) {
					driverFio3.setText(fioParts[2]);
				} else {
					driverFio3.setText("");
				}
			} else {
				driverFioLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Computes the fare to show, splits it into eight digits, then either redraws everything at
	 * once or starts the roll and cents animations; immediately or primitive graphics mode forces
	 * the instant path.
	 */
	void updateDisplay(double value, boolean immediately) {
		UserSession user = getUser();
		Float realValue;
		
		if (user == null) {
			return;
		}
    	
    	// For a non-contra current order outside tariff 4, the order's own cost can raise the
    	// shown fare but never lower the tracker's value.
    	if ((activityMode == 1) && (user.profile.getTariffId() != 4) && (user.orders.current != null) && (!user.orders.current.isContra())) {
    		if (user.orders.current.getPrimaryTariff() != null) {
    			// For a type 2 primary tariff that has been calculated, the floor is the order
    			// cost plus the tariff price with start extra times the multiplier, plus the
    			// tracker's extra cost.
    			if ((user.orders.current.getPrimaryTariff().getType() == 2) && (user.orders.current.calculated)) {
    				realValue = user.orders.current.getCost();
    				
    				if (realValue != null) {
    					// Общая цена
    					float pdSum = (float) ((user.orders.current.getPrimaryTariff().getPrice() + user.orders.current.getOptions().startExtra) * user.orders.current.getMultiplier());
    					
    					// Пересобираем тариф каждую секунду. Тут в любом
    					// случае фактическая стоимость может только расти.
    					TripRecorder gps = getLocationTracker();
    					float totalSum = ((gps != null) ? (float) gps.getExtraCost() : 0.0f) + (realValue + pdSum);
    					
    					if (totalSum > value) {
    						value = totalSum;
    					}
    				}
    			}
    		} else {    		
            	// With no primary tariff only the order cost itself is used as the floor.
            	realValue = user.orders.current.getCost();
            	
            	if ((realValue != null) && (realValue > value)) {
            		value = realValue;
            	}
    		}
    	}
    	
    	// Called once per display update, so the indicator alternates on every tick.
    	blinkIndicator();
    	
    	if (value < 0.0) { // Отрицательную стоимость не показываем
    		value = 0.0;
    	}
    	
    	previousValue = currentValue;
    	// The small nudge keeps binary rounding from dropping a cent: 12.34 becomes about 12.3405,
    	// and the cents below read 34 instead of 33.
    	currentValue = value + 0.0005f;

    	boolean increasing = currentValue >= previousValue;
    	// Cents are clamped to 0 to 99 so they always index the ten-entry tables through their two
    	// digits.
    	int cents = (int) ((currentValue - (int) currentValue) * 100.0);
    	if (cents < 0) cents = 0;
    	if (cents > 99) cents = 99;
    	// Only six whole places exist, so the whole part is taken modulo 1000000; 1234567.89 would
    	// show 234567.
    	int intValue = ((int) currentValue % 1000000);

    	// Higher places are shown only when the fare reaches them, and the large cents block only
    	// below 100, so 45.60 shows two whole places with large cents and 1234.50 shows four
    	// places and no cents at all.
    	tripNum1Layout.setVisibility((currentValue >= 100000.0) ? View.VISIBLE : View.GONE);
    	tripNum2Layout.setVisibility((currentValue >= 10000.0) ? View.VISIBLE : View.GONE);
    	tripNum3Layout.setVisibility((currentValue >= 1000.0) ? View.VISIBLE : View.GONE);
    	tripNum4Layout.setVisibility((currentValue >= 100.0) ? View.VISIBLE : View.GONE);
    	centsLayout.setVisibility((currentValue < 100.0) ? View.VISIBLE : View.GONE);
    	
    	// Between 100 and 999.99 the large cents are hidden and the small kop digits with the wide
    	// right panel show the cents instead.
    	if ((currentValue >= 100.0) && (currentValue < 1000.0)) {
    		txmRight.setImageResource(R.drawable.txm_right_wide);
    		kop1.setVisibility(View.VISIBLE);
    		kop2.setVisibility(View.VISIBLE);
    	} else {
    		txmRight.setImageResource(R.drawable.txm_right_narrow);
    		kop1.setVisibility(View.GONE);
    		kop2.setVisibility(View.GONE);
    	}
    	
    	// Instant path: every digit jumps to its value, all roll flags are cleared and each view
    	// is reset, which also cancels the effect of any roll still in flight.
    	if ((immediately) || (GraphicMode.isPrimitiveGraphic())) {
    		shownDigits[0] = intValue / 100000;
        	shownDigits[1] = (intValue % 100000) / 10000;
        	shownDigits[2] = (intValue % 10000) / 1000;
        	shownDigits[3] = (intValue % 1000) / 100;
        	shownDigits[4] = (intValue % 100) / 10;
        	shownDigits[5] = intValue % 10;
        	shownDigits[6] = cents / 10;
        	shownDigits[7] = cents % 10;
        	
        	for (int i = 0; i < 8; i++) {
        		targetDigits[i] = shownDigits[i];
        		nextDigits[i] = shownDigits[i];
        		roll1Running[i] = false;
        		roll2Running[i] = false;        		
        		resetDigit(i);
        	}
        	
        	// Small cents are drawn directly here because the cents animation is only used on the
        	// animated path.
        	if (kop1.getVisibility() == View.VISIBLE) {
        		String centsStr = Integer.toString(cents);
        		
        		int c1 = (cents / 10) % 10;
        		int c2 = cents % 10;
        		
				kop1.setImageResource(txNaImages[c1]);
				kop2.setImageResource(txNaImages[c2]);        		
        	}
        	
    		updateLcd(true);
    		updateIdleState(true);
    	} else {
        	// The small cents animate from the previous fare to the new one, both in hundredths,
        	// only when they are visible.
        	if (kop1.getVisibility() == View.VISIBLE) {
            	centsAnim.setRange((int) (previousValue * 100.0), (int) (currentValue * 100.0));
            	kop1.startAnimation(centsAnim);
        	}
        	
    		nextDigits[0] = intValue / 100000;
    		nextDigits[1] = (intValue % 100000) / 10000;
    		nextDigits[2] = (intValue % 10000) / 1000;
    		nextDigits[3] = (intValue % 1000) / 100;
    		nextDigits[4] = (intValue % 100) / 10;
    		nextDigits[5] = intValue % 10;
    		nextDigits[6] = cents / 10;
    		nextDigits[7] = cents % 10;
    		
    		boolean changes = false;
    		
        	// Digits still rolling keep their target; advanceDigit will move them on to nextDigits
        	// after they land.
        	for (int i = 0; i < 8; i++) {
        		if ((roll1Running[i]) || (roll2Running[i])) {
        			continue;
        		}
        		
        		targetDigits[i] = nextDigits[i];
        		
            	// Once one digit changes, every lower idle digit rolls too, and a lower digit
            	// whose target equals its shown value makes a full turn of ten steps because
            	// rollDigit treats a zero difference as ten.
            	if ((shownDigits[i] != targetDigits[i]) || (changes)) {
            		changes = true;
            		// Each lower place gets 40 ms less for its whole roll, from 1000 ms at index 0
            		// down to 720 ms at index 7.
            		rollDigit(i, 1000 - i * 40, increasing);
            	}
        	}
        	
        	updateLcd(false);
        	updateIdleState(false);
    	}
	}
	
	/**
	 * Toggles between a grey light and a status light on each call; the status light is red when
	 * there is no tracker or its last fix is more than 3000 old, otherwise green.
	 */
	void blinkIndicator() {
		if (blinkOn) {
			indicator.setImageResource(R.drawable.taxo_status_light_grey);
			
			blinkOn = false;
		} else {
			blinkOn = true;
			
			TripRecorder gps = getLocationTracker();
			
			boolean connectionLost = (gps == null) || (gps.getSinceLastFix() > 3000);
			indicator.setImageResource(connectionLost ? R.drawable.taxo_status_light_red : R.drawable.taxo_status_light_green);
		}
	}
	
	/**
	 * Puts a digit at rest: the front view shows the shown value in the glyph set chosen from the
	 * target digits and the back view is hidden.
	 */
	void resetDigit(int index) {
		int imgId;
		
		if (index >= 6) {
			imgId = txCImages[shownDigits[index]];
		} else {
			if (targetDigits[0] == 0) {
				if (targetDigits[1] == 0) {
					if (targetDigits[2] == 0) {
						imgId = txBigImages[shownDigits[index]];
					} else {
						imgId = txMidImages[shownDigits[index]];
					}
				} else {
					imgId = txSmallImages[shownDigits[index]];
				}
			} else {
				imgId = txDoubleImages[shownDigits[index]];
			}
		}
		
		numDigits[index].setImageResource(imgId);
		numDigits[index].setVisibility(View.VISIBLE);
		numDigitsBack[index].setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Starts one step of a digit roll; the step length is the remaining time divided by the steps
	 * still to go, and the rest is passed on through the listeners as the time for the next step.
	 */
	void rollDigit(int index, int animationTime, boolean forward) {
		int digitsDiff;
		
		if (forward) {
			digitsDiff = targetDigits[index] - shownDigits[index];
		} else {
			digitsDiff = shownDigits[index] - targetDigits[index];
		}
		
		// Steps are counted around the dial: forward from 8 to 2 gives -6, and adding 10 gives 6
		// steps; a zero difference becomes a full turn of 10.
		if (digitsDiff <= 0) {
			digitsDiff = 10 + digitsDiff;
		}
		
		if (digitsDiff < 0) {
			return;
		}
		
		// Example: shown 3, target 7, forward, 1000 ms gives 4 steps of 250 ms and 750 ms left;
		// the next call from advanceDigit finds 3 steps in 750 ms, again 250 ms each.
		int animationStepTime = animationTime / digitsDiff;
		
		Animation anim1 = AnimationUtils.loadAnimation(getHostActivity(), (forward) ? R.anim.roll1 : R.anim.roll1back);
		anim1.setDuration(animationStepTime);
		
		Animation anim2 = AnimationUtils.loadAnimation(getHostActivity(), (forward) ? R.anim.roll2 : R.anim.roll2back);
		anim2.setDuration(animationStepTime);
		
		int delay = animationTime - animationStepTime;
		roll1Listeners[index].delay = delay;		
		roll1Listeners[index].forward = forward;
		anim1.setAnimationListener(roll1Listeners[index]);
		roll2Listeners[index].delay = delay;
		roll2Listeners[index].forward = forward;
		anim2.setAnimationListener(roll2Listeners[index]);
		
		// Both flags are set before either animation starts, so advanceDigit runs only after the
		// second of the two animations ends.
		roll1Running[index] = true;
		roll2Running[index] = true;
		
		numDigits[index].startAnimation(anim1);
		numDigitsBack[index].startAnimation(anim2);
	}
	
	/**
	 * Moves a digit one value in the roll direction after both step animations end, then either
	 * stops it at its target or starts the next step with the time that is left.
	 */
	void advanceDigit(int index, int time, boolean forward) {
		int next;
		
		next = shownDigits[index] + ((forward) ? 1 : -1);
		if (next == 10) next = 0;
		if (next == -1) next = 9;
		
		shownDigits[index] = next;
	
		// On arrival the digit is reset to rest, and if updateDisplay asked for a newer value
		// during the roll, a fresh roll toward that value starts with the full time for its place.
		if (shownDigits[index] == targetDigits[index]) {
			roll1Running[index] = false;
			roll2Running[index] = false;
			resetDigit(index);
			
        	if (shownDigits[index] != nextDigits[index]) {
        		float currentDisplay;
        		float nextDisplay;
        		
        		// The direction of the follow-up roll is found by comparing the whole shown
        		// display with the whole requested one, not this digit alone, so the digit turns
        		// the same way the fare moved.
        		currentDisplay = 
        			shownDigits[0] * 100000 + 
        			shownDigits[1] * 10000 +
        			shownDigits[2] * 1000 +
        			shownDigits[3] * 100 +
        			shownDigits[4] * 10 +
        			shownDigits[5] +
        			shownDigits[6] * 0.1f +
        			shownDigits[7] * 0.01f;
        		
        		nextDisplay = 
            			nextDigits[0] * 100000 + 
            			nextDigits[1] * 10000 +
            			nextDigits[2] * 1000 +
            			nextDigits[3] * 100 +
            			nextDigits[4] * 10 +
            			nextDigits[5] +
            			nextDigits[6] * 0.1f +
            			nextDigits[7] * 0.01f;
        		
        		targetDigits[index] = nextDigits[index];
        		
        		boolean increasing = (nextDisplay > currentDisplay);
        		
        		rollDigit(index, 1000 - index * 40, increasing);
        	}
		} else {
			// Not there yet: keep rolling with the reduced time handed over from rollDigit.
			rollDigit(index, time, forward);
		}
	}

	/**
	 * Draws speed, elapsed time, distance and, while recording, the idle timer from the tracker's
	 * values; the immediately argument is not read here.
	 */
	void updateLcd(boolean immediately) {
		TripRecorder gps = getLocationTracker();
		
		int iSpeed = (int) gps.displayedSpeed;
		int iTime = (int) gps.getElapsedSeconds();
		double dDist = gps.totalDistance;
		
		// Speed is split into hundreds, tens and units, and below 10 the tens become index 10, the
		// blank glyph, so 7 shows as a blank and a 7.
		int s1 = iSpeed / 100;
		int sr2 = iSpeed % 100;
		int s2 = sr2 / 10;
		int s3 = sr2 % 10;
		
		if ((s2 == 0) && (s1 == 0)) {
			s2 = 10;
		}
		
		// The plain and g-prefixed glyph sets are chosen by whether the app's location source is
		// running, and both end in the blank base image at index 10.
		int[] LCD_NUM_Images = {
       		R.drawable.lcd_0, R.drawable.lcd_1, R.drawable.lcd_2, R.drawable.lcd_3, R.drawable.lcd_4, 
            R.drawable.lcd_5, R.drawable.lcd_6, R.drawable.lcd_7, R.drawable.lcd_8, R.drawable.lcd_9,
            R.drawable.lcd_base
        };
		
		int[] G_LCD_NUM_Images = {
    		R.drawable.g_lcd_0, R.drawable.g_lcd_1, R.drawable.g_lcd_2, R.drawable.g_lcd_3, R.drawable.g_lcd_4, 
            R.drawable.g_lcd_5, R.drawable.g_lcd_6, R.drawable.g_lcd_7, R.drawable.g_lcd_8, R.drawable.g_lcd_9,
            R.drawable.lcd_base
        };
		
		// Скорость
		int s1i = R.drawable.lcd_1_sb;
		
		if (!ESTApp.instance.locationSource.isRunning()) {
			if (s1 > 0) {
				s1i = R.drawable.lcd_1_s;
			}

			speed1.setImageResource(s1i);
			speed2.setImageResource(LCD_NUM_Images[s2]);
			speed3.setImageResource(LCD_NUM_Images[s3]);
		} else {
			if (s1 > 0) {
				s1i = R.drawable.g_lcd_1_s;
			}

			speed1.setImageResource(s1i);
			speed2.setImageResource(G_LCD_NUM_Images[s2]);
			speed3.setImageResource(G_LCD_NUM_Images[s3]);
		}
		
		// Under one hour the four time places show minutes and seconds with the last two places
		// hidden, and the tens of minutes are blanked when zero; 754 seconds gives 12 minutes 34
		// seconds.
		if (iTime < 3600) { // минуты и секунды
			int ls = iTime;
			int t1 = (ls / 60); 
			int t11 = (t1 / 10); 
			
			if (t11 > 9) {
				t11 = 9;
			}
			
			if (t11 == 0) {
				t11 = 10;
			}
			
			int t12 = t1 % 10;	
			
			ls = iTime;
			int t2 = (ls % 60);
			int t21 = t2 / 10;	
			
			if (t21 > 10) {
				t21 = 9;
			}
			
			int t22 = t2 % 10;	
			
			if (t11 < 0) t11 = 0;
			if (t12 < 0) t12 = 0;
			if (t21 < 0) t21 = 0;
			if (t22 < 0) t22 = 0;

			time1.setImageResource(lcdDigitImages[t11]);
			time2.setImageResource(lcdDigitImages[t12]);
			time3.setImageResource(lcdDigitImages[t21]);
			time4.setImageResource(lcdDigitImages[t22]);
			time5.setVisibility(View.INVISIBLE);
			time6.setVisibility(View.INVISIBLE);
		} else { // часы, минуты и секунды
			int ls = iTime;
			// From one hour on, six places show hours, minutes and seconds, with the tens of hours
			// capped at 9 and blanked when zero; 3725 seconds gives hours 0 and 1, minutes 0 and
			// 2, seconds 0 and 5.
			int t1 = (ls / 60) / 60; 
			int t11 = t1 / 10; 
			
			if (t11 > 9) {
				t11 = 9;
			}
			
			if (t11 == 0) {
				t11 = 10;
			}
			
			int t12 = t1 % 10;	
			
			ls = iTime;
			int t2 = ((ls / 60) % 60);
			
			int t21 = t2 / 10;	
			int t22 = t2 % 10;	
			
			ls = iTime;
			int t3 = (ls % 60);
			int t31 = t3 / 10;	
			int t32 = t3 % 10;	
			
			time1.setImageResource(lcdDigitImages[t11]);
			time2.setImageResource(lcdDigitImages[t12]);
			time3.setImageResource(lcdDigitImages[t21]);
			time4.setImageResource(lcdDigitImages[t22]);
			time5.setImageResource(lcdDigitImages[t31]);
			time6.setImageResource(lcdDigitImages[t32]);
			time5.setVisibility(View.VISIBLE);
			time6.setVisibility(View.VISIBLE);
		}
		
		// The distance is shown as its value divided by 1000, capped at 9999, with the place after
		// the point taken from the value divided by 100 modulo 10.
		int ls = (int) (dDist / 1000.0); 
		
		if (ls > 9999) {
			ls = 9999;
		}
		
		int rem = (int) (dDist / 100.0) % 10;
		
		// Example: 12345 gives 12 and a fraction digit 3, so the places are 0, 0, 1, 2, 3; the
		// zero thousands and hundreds become blanks while the units place is never blanked.
		int thousands = ls / 1000; 
		int belowThousand = (ls % 1000);
		int hundreds = belowThousand / 100;		
		int belowHundred = belowThousand % 100;	
		int tens = belowHundred / 10;
		int ones = belowHundred % 10;	
		
		// Гасим только ведущие нули
		if (thousands == 0) {
			if (hundreds == 0) {
				if (tens == 0) {
					tens = 10;
				}
				
				hundreds = 10;
			}
			
			thousands = 10;
		}
		
		dist1.setImageResource(lcdDigitImages[thousands]);
		dist2.setImageResource(lcdDigitImages[hundreds]);
		dist3.setImageResource(lcdDigitImages[tens]);
		dist4.setImageResource(lcdDigitImages[ones]);
		dist5.setImageResource(lcdDigitImages[rem]);
		
		// While idle time is recorded its duration is shown as minutes and seconds, minutes capped
		// at 99.
		if (gps.recording) {
			int st = (int) gps.getDurationSeconds();
			int smn = st / 60;
			
			if (smn > 99) { // Показываем не более 99 минут
				smn = 99;
			}
			
			int smn1 = smn / 10;
			int smn2 = smn % 10;
			
			int ss = st % 60;
			int ss1 = ss / 10;
			int ss2 = ss % 10;
			
			idleTimeView.setText(Integer.toString(smn1) + Integer.toString(smn2) + ":" + Integer.toString(ss1) + Integer.toString(ss2));
		}
	}

	/**
	 * Sets the idle and check buttons and the idleState field: the immediate path sets everything
	 * from scratch, the animated path changes only what a transition needs.
	 */
	void updateIdleState(boolean immediately) {
		TripRecorder gps = getLocationTracker();
		float speed = gps.displayedSpeed;
		
		// Speed is capped at 199, above both thresholds used below, so the comparisons are
		// unaffected.
		if (speed > 199.0f) {
			speed = 199.0f;
		}
		
		// Instant path: recording shows the active button, timer and bar and sets state 2 or 3;
		// otherwise the plain button shows, and the buttons hide at 20 or more.
		if (immediately) {
			if (gps.recording) {
				idleLayout.setVisibility(View.VISIBLE);
				checkLayout.setVisibility(View.VISIBLE);
				idleLayout.setBackgroundResource(R.drawable.idle_button_active);
				idleTimeView.setVisibility(View.VISIBLE);
				idleBarLayout.setVisibility(View.VISIBLE);
				idleIcon.setVisibility(View.INVISIBLE);
				
				if (gps.isStoppedLong()) { // Стоянка
					idleState = 3;
				} else {
					idleState = 2;
				}
				
				updateIdleBar();
			} else {
				idleLayout.setBackgroundResource(R.drawable.idle_button_normal);
				idleTimeView.setVisibility(View.INVISIBLE);
				idleBarLayout.setVisibility(View.INVISIBLE);
				idleIcon.setVisibility(View.VISIBLE);
				
				// Below 20 the buttons stay visible in state 0; at 20 or more they are hidden in
				// state 1.
				if (speed < 20.0f) {
					idleState = 0;
					idleLayout.setVisibility(View.VISIBLE);
					checkLayout.setVisibility(View.VISIBLE);
				} else {
					idleState = 1;
					idleLayout.setVisibility(View.INVISIBLE);
					checkLayout.setVisibility(View.INVISIBLE);				
				}
			}
		} else if ((speed >= 20.0f) && (idleState == 0)) {
			// Hiding starts at speed 20 but showing again waits until speed drops to 5, so a speed
			// hovering around one value does not make the buttons flicker.
			idleState = 1;
			
			Animation anim = AnimationUtils.loadAnimation(getHostActivity(), R.anim.roll1back);
			
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					idleLayout.setVisibility(View.INVISIBLE);
					checkLayout.setVisibility(View.INVISIBLE);				
				}
				@Override
				public void onAnimationRepeat(Animation animation) {					
				}
				@Override
				public void onAnimationStart(Animation animation) {
				}				
			});
			
			idleLayout.startAnimation(anim);
			checkLayout.startAnimation(anim);
		} else if ((speed <= 5.0f) && (idleState == 1)) {
			// The buttons are set visible only when the roll-in animation ends.
			idleState = 0;
			
			Animation anim = AnimationUtils.loadAnimation(getHostActivity(), R.anim.roll2);
			
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					idleLayout.setVisibility(View.VISIBLE);
					checkLayout.setVisibility(View.VISIBLE);				
				}
				@Override
				public void onAnimationRepeat(Animation animation) {					
				}
				@Override
				public void onAnimationStart(Animation animation) {
				}				
			});
			
			idleLayout.startAnimation(anim);
			checkLayout.startAnimation(anim);
		} else if (((idleState == 2) || (idleState == 3)) && (!gps.recording)) {
			// Recording has stopped while in an idle state: switch back to the plain button and
			// state 0 without animation.
			idleTimeView.setVisibility(View.INVISIBLE);
			idleBarLayout.setVisibility(View.INVISIBLE);
			idleIcon.setVisibility(View.VISIBLE);
			idleLayout.setBackgroundResource(R.drawable.idle_button_normal);
			idleState = 0;
		} else {
			// Recording started while the buttons were in state 0 or 1: switch to the active look;
			// updateIdleBar then sets state 2 or 3.
			if (((idleState == 0) || (idleState == 1)) && (gps.recording)) {
				idleTimeView.setVisibility(View.VISIBLE);
				idleIcon.setVisibility(View.INVISIBLE);
				idleLayout.setBackgroundResource(R.drawable.idle_button_active);
				updateIdleBar();
			} else if (((idleState == 2) || (idleState == 3)) && (gps.recording)) {
				updateIdleBar();
			}
		}
	}
	
	/**
	 * Sets idleState to 3 or 2 from the tracker and sizes the bar fill by right padding; zero
	 * padding gives a full bar.
	 */
	void updateIdleBar() {
		TripRecorder gps = getLocationTracker();
		
		// A long stop means the bar is drawn full with no padding and the state becomes 3.
		if (gps.isStoppedLong()) {
			idleState = 3;
			idleBarFill.setPadding(0, 0, 0, 0);
			idleBarFill.invalidate();
		} else {
			idleState = 2;
			idleBarLayout.setVisibility(View.VISIBLE);
			
			float idleSeconds = gps.getDurationSeconds();
			float idleLimit = gps.getMinimumSeconds();
			float percents;
			
			// The padding shrinks from 50 dp to 0 as idle time approaches the limit; limit 120 and
			// 30 seconds give 37.5 dp, times pixelScale. A limit of zero makes idle time at least
			// the limit, so the bar is full.
			if (idleSeconds >= idleLimit) {
				percents = 0.0f;
			} else {
				percents = 50.0f - (idleSeconds / idleLimit * 50.0f);
			}
			
			idleBarFill.setPadding(0, 0, (int) (percents * pixelScale), 0);
			idleBarFill.invalidate();
		}
	}
	
	/**
	 * Toggles idle recording on the tracker and redraws the idle controls and LCD at once only in
	 * primitive graphics mode.
	 */
	void onIdleClick() {
		TripRecorder gps = getLocationTracker();
		
		if (!gps.recording) {
			gps.startRecording();
		} else {
			gps.stopRecording();
		}
		
		if (getUser() != null) {
			// Redraw runs only with a user session, since the display methods read the session.
			updateIdleState(GraphicMode.isPrimitiveGraphic());
			updateLcd(GraphicMode.isPrimitiveGraphic());
		}
	}
	
	/**
	 * Returns the named number from the first entry of the trip-details array whose code matches;
	 * a null trip, no match, or any parse error all give 0.0.
	 */
	double getTripValue(JSONObject trip, String valueCode, String valueName) {
		double result = 0.0;

		if (trip != null) {
			try {
				JSONArray tripDetails = trip.getJSONArray("trip-details");

				for (int td = 0; td < tripDetails.length(); td++) {
					JSONObject ttrip = tripDetails.getJSONObject(td);

					if (ttrip.getString("code").equals(valueCode)) {
						result = ttrip.getDouble(valueName);
						break;
					}
				}
			} catch (Exception ex) {
				result = 0.0;
			}
		}

		return result;
	}
	
	/**
	 * Copies a trip result but takes the distance units, distance sum and time sum from server
	 * trip details; any of them missing becomes 0.0.
	 */
	CalcResult copyTripWithDetails(CalcResult trip, JSONObject tripDetails) {
		CalcResult result = new CalcResult(trip.tariffName, getTripValue(tripDetails, "distance", "units"), 
				trip.startTime, trip.endTime, trip.totalSum, trip.paymentType);
		
		result.orderId = trip.orderId;		
		result.startAddress = trip.startAddress;		
		result.cost = trip.cost;
		result.distanceSum = getTripValue(tripDetails, "distance", "sum");
		result.timeSum = getTripValue(tripDetails, "time", "sum");
		result.endAddress = trip.endAddress;
		result.idleTime = trip.idleTime;
		result.idleSum = trip.idleSum;
		result.distance = trip.distance;
		result.duration = trip.duration;
		result.waitTime = trip.waitTime;
		result.comment = trip.comment;
		result.discount = trip.discount;
		result.bonus = trip.bonus;
		
		return result;
	}
	
	/**
	 * Ends the tracker's trip, builds the receipt from its summary and, for a current order in
	 * payment mode 1, recalculates it on the order's tariffs before showing it.
	 */
	void onCheckClick() {
		float prC = 0.0f;
		TripRecorder gps = getLocationTracker();
		// finish is called before buildSummary so the summary covers the completed trip.
		gps.finish();
		CalcResult trip = gps.buildSummary();
		UserSession user = getUser();
		
		// Any case other than a current order in payment mode 1 outside tariff 4 gets a plain
		// receipt with a total limit of 0.01 and no idle receipt.
		if ((activityMode != 1) || (user.profile.getTariffId() == 4) || (user.orders.current == null) || (user.orders.current.getPaymentMode() != 1)) {
			trip.setTotalLimit(0.01);
			
			if ((activityMode == 1) && (user.profile.getTariffId() != 4) && (user.orders.current != null) && (!user.orders.current.isContra())) {
				trip.calculate(trip.totalSum, user.tariff, user.orders.current.getCost());
			}
			
			getHostActivity().showCheckResult(trip, null, activityMode, false, TransitionType.Standard);
			
			return;
		}
		
		// The order cost is passed on as a base amount only when the primary tariff is calculated
		// and is not type 4; otherwise the base is zero.
		float pdC = user.orders.current.getCost();
		
		if (user.orders.current.getPrimaryTariff() != null) {
			if (((user.orders.current.getPrimaryTariff().getType() == 4) || (!user.orders.current.calculated))) {
				pdC = 0.0f;
			}
		}
		
		CalcResult idleGps;
		OrderTariff pr = user.orders.current.getSecondaryTariff();
		
		if (pr != null) { // Есть простой
			// The tracker is switched to the secondary tariff and the order rate to build the idle
			// receipt, then switched back to the primary tariff and the saved speed correction;
			// this swap must come after the trip summary above was built.
			float idleTime = gps.getSpeedCorrection();
			
			gps.settings.applyOrderTariff(pr, user.orders.current.getOptions());
			gps.setSpeedCorrection(user.orders.current.getRate());
			gps.recalculate();
			
			idleGps = gps.buildSummary();
			idleGps.orderId = user.orders.current.getId();
			idleGps.setTariff(pr, true);
			idleGps.prepare();
			idleGps.calculate(idleGps.totalSum, pr, pdC);
			idleGps.setTotalLimit(pr.getBaseRate());
			
			gps.settings.applyOrderTariff(user.orders.current.getPrimaryTariff(), user.orders.current.getOptions());
			gps.setSpeedCorrection(idleTime);
			gps.recalculate();
			
			// The idle cost total, when the order carries one, becomes the base for the main
			// receipt; a parse failure leaves it at 0.
			if (ESTApp.instance.session.orders.current.idleCost != null) {
				try {
					prC = (float) ESTApp.instance.session.orders.current.idleCost.getDouble("total-cost");
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
			}
		} else {
			// Without a secondary tariff there is no idle receipt and the main receipt uses the
			// order base computed above.
			prC = pdC;
			idleGps = null;
		}
		
		trip.orderId = user.orders.current.getId();
		if (user.orders.current.getPrimaryTariff() != null) {
			trip.setTariff(user.orders.current.getPrimaryTariff(), true);
			trip.prepare();
			trip.calculate(trip.totalSum, user.orders.current.getPrimaryTariff(), prC);
			trip.setTotalLimit(user.orders.current.getPrimaryTariff().getBaseRate());
		}
		
		if ((user.orders.current.getPrimaryTariff() != null) &&
				(user.orders.current.getPrimaryTariff().getType() == 1) && (user.orders.current.calculated) && (user.orders.current.details != null)) {
			// For a calculated type 1 primary tariff with server details, the receipt is replaced
			// by a copy carrying those detail sums and recalculated against the order cost.
			trip = copyTripWithDetails(trip, user.orders.current.details);
			trip.prepare();
			trip.calculate(trip.totalSum, user.orders.current.getPrimaryTariff(), user.orders.current.getCost());
			trip.setTotalLimit(user.orders.current.getPrimaryTariff().getBaseRate());
		}
		
		// The idle receipt gets the same treatment from the order's idle details when its tariff
		// is a calculated type 1.
		if ((user.orders.current.getSecondaryTariff() != null) && 
				(user.orders.current.getSecondaryTariff().getType() == 1) && (user.orders.current.calculated) && (user.orders.current.idleDetails != null)) {
			idleGps = copyTripWithDetails(idleGps, user.orders.current.idleDetails);
			idleGps.prepare();
			idleGps.setTotalLimit(pr.getBaseRate());
		}
		
		// The idle receipt argument is null in every case except when the order has a secondary
		// tariff.
		getHostActivity().showCheckResult(trip, idleGps, activityMode, false, TransitionType.Standard);
	}
	
	/**
	 * Opens an order of the orders slide by its id.
	 */
	public void openOrder(long orderId) {
		UserSession user = getUser();
		// Order lists of types 1, 2 and 3 are searched in turn by matching the id as text; the
		// first match is opened and no match does nothing.
		for (int type = 1; user != null && type <= 3; type++)
			for (JsonRecord order : user.orders.getList(type))
				if (String.valueOf(orderId).equals(order.getId())) {
					showFragment(order);
					return;
				}
	}

	/**
	 * Puts the driver in the queue of the area chosen on the area slide.
	 */
	public void selectRegion(long regionId) {
		sendRequest(new SetParkingCommand(regionId), new RequestCallback() {
			@Override
			public void onResponse(ApiResponse response) {
				// A response is shown only when its code is 0; other codes are dropped silently.
				if (response.getCode() == 0)
					showResponse(response);
			}
		});
	}

	/**
	 * Opens the order view with a copy of this fragment passed along.
	 */
	public void showFragment(JsonRecord orderInfo) {
		getHostActivity().showOrderView(orderInfo, copy(), 1, TransitionType.Standard);
	}
	
	/**
	 * Requests one order from the server behind a loader; status 0 shows the response, any other
	 * status reopens a copy of this fragment, and a failed request refreshes.
	 */
	void loadTrip(final long orderId) {
		showLoader();
		
		sendRequest(new OrderRequest(orderId),
				new RequestCallback() {
			@Override
			public void onResponse(final ApiResponse result) {
				hideLoader();
				
				// The result is applied through runOnUi so view changes happen on the UI thread.
				runOnUi(new Runnable() {
					@Override
					public void run() {
						if (result.getStatus() == 0) {
							showResponse(result);
						} else {
							getHostActivity().showFragment(copy(), TransitionType.Standard);
						}
					}
				});
			}
			
			@Override
			public void onError() {
				hideLoader();
				
				refresh();
			}
		});
	}
	
	/**
	 * Reacts to the tracker's zone flag: the first value after view creation is only recorded, and
	 * each later change signals 6, calls the hook and flashes the title strip green for one
	 * second.
	 */
	void onStatusChanged(boolean newStatus) {
		if (lastStatus == null) {
			onStatusUpdate(newStatus);
			lastStatus = newStatus;
		} else if (lastStatus.booleanValue() != newStatus) {
			lastStatus = newStatus;
			
			getApp().signal(6);
			
			onStatusUpdate(newStatus);
			
			titlesView.setBackgroundResource(R.drawable.slider_bg_green);
			
			// The green background is reset after 1000 ms, and the null check skips the reset when
			// the titles view is gone.
			new Handler().postDelayed(new Runnable() {					
				@Override
				public void run() {
					if (titlesView != null) {
	        			titlesView.setBackgroundResource(R.drawable.slider_bg);
					}
				}
			}, 1000);
		}
	}
	
	/**
	 * Empty hook called with the new zone status on the first value and on every change.
	 */
	void onStatusUpdate(boolean newStatus) {
	}

	/**
	 * Returns the fixed value 3 as this fragment's title resource id.
	 */
	@Override
	public int getTitleResId() {
		return 3;
	}
}
