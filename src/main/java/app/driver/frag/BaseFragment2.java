/*
 * Base class for the app's screen fragments. It finds the host activity and user session through
 * weak references set by attach(), and falls back to the application singleton or the fragment's
 * own activity. When the view is created it registers a keyboard listener, hooks every EditText in
 * the view tree, sets the action bar's top padding and opens or closes the top panel to match
 * isBusy(). Subclasses build their action or search bar with the setup helpers and can override
 * hook methods that return defaults. copy() relies on createInstance() and createState() to
 * rebuild the screen with the same arguments and back target.
 */
package app.driver.frag;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import est.auth.Inner.model.APIError;
import est.auth.Media.utils.TypefaceProvider.FontFamily;
import est.auth.Responses.Organization;
import est.auth.callbacks.OrganizationsCallback;
import est.driver.ESTActivity;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.ApiService;
import est.driver.common.DialogHelper;
import est.driver.common.RequestCallback;
import est.driver.common.TransitionType;
import est.driver.gps.track.TripRecorder;
import est.driver.items.menu.ActionMenu;
import est.driver.json.ApiResponse;
import est.driver.json.DriverCommand;
import est.driver.json.SetParkingCommand;
import est.driver.user.UserSession;
import est.gui.controls.PreImeEditText;
import est.gui.input.FocusHandler;
import est.gui.keyboard.KeyboardListener;
import est.gui.keyboard.KeyboardListenerFactory;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Subclasses must implement createInstance and createTabInstance. Every other method is a hook
 * with a default, or a helper that works on the host activity and the ESTApp singleton.
 */
public abstract class BaseFragment2 extends Fragment implements FocusHandler, PreImeEditText.OnImeBackListener {
    /**
     * Screen that goBack() shows. When it is null, back leads to the main screen. copy() passes it
     * on to the new instance.
     */
    public BaseFragment2 backFragment;
    
    /**
     * Weak references, so a stored screen does not keep an activity or session alive. attach()
     * sets them, and getHostActivity() and getUser() fall back when they are null or cleared.
     */
    WeakReference<ESTActivity> activityRef;
    WeakReference<UserSession> userRef;
    /**
     * Created lazily by setupActionMode and shared by every EditText that setupEditTexts finds in
     * this fragment.
     */
    ActionMode.Callback selectionActionModeCallback = null;
    /**
     * Assigned by the setup*Bar helpers. updateTopPadding does nothing while it is null.
     */
    FrameLayout actionBarFrame = null;
    /**
     * Built once by setBackClickListener and reused for every view passed to it.
     */
    protected OnClickListener dismissKeyboardListener;

    /**
     * Static, so it is shared by all fragments. It is false while a standalone selection action
     * mode is shown, and getTopOffset then returns 0 unless the screen is busy.
     */
    private static boolean s_topPaddingEnabled = true;

    /**
     * Set only by copy(), from the old instance's createState(). The default createState gives
     * null.
     */
    Bundle pendingState;
    
    /**
     * Must return a new, unattached instance of the same screen, because copy() fills it with this
     * instance's state.
     */
    public abstract BaseFragment2 createInstance();
    
    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }
    
    /**
     * 0 means the screen supplies no title resource.
     */
    public int getTitleResId() {
        return 0;
    }

    Bundle createState()
    {
        return null;
    }
    
    public void onItemSelected(Context context, ActionMenu selectedMenu) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        KeyboardListener binder = createBinder(new KeyboardListenerFactory(ESTApp.instance.keyboardManager));
        if(binder != null && ESTApp.instance != null && ESTApp.instance.keyboardManager != null)
            ESTApp.instance.keyboardManager.setListener(binder);
        setupEditTexts(view);
        updateTopPadding();
        if (ESTApp.instance.topPanel.isActive())
        {
            if (!isBusy() && ESTApp.instance.sideMenu.autoClose)
                ESTApp.instance.topPanel.deactivate();
        }
        else if(isBusy())
            ESTApp.instance.topPanel.activate();
    }

    @Override
    public void onResume()
    {
        // When the side menu is enabled for this screen, its enabled state follows
        // isSideMenuAvailable(). Otherwise the drawer is only unlocked when the menu is available.
        // Nothing here locks it.
        super.onResume();
        ESTApp.instance.keyboardManager.update();
        if (isSideMenuEnabled()) {
            ESTApp.instance.sideMenu.setEnabled(isSideMenuAvailable());
        }
        else if (isSideMenuAvailable()) {
            // 0 unlocks the drawer
            ESTApp.instance.sideMenu.drawer.setDrawerLockMode(0);
        }
    }
    
    public void handleMessage(Message msg) {
    }

    boolean isFirstRun(Bundle savedInstanceState) {
        // True on a fresh creation, false when the fragment is being restored with saved state.
        return savedInstanceState == null;
    }
    
    /**
     * Returning true keeps the top panel open in onViewCreated and keeps getTopOffset non-zero
     * during a selection action mode.
     */
    public boolean isBusy() {
        return false;
    }
    
    /**
     * Exactly one organization in either the loaded or the updated list is selected automatically.
     * Any other count just hides the loader. onStart and onError also hide the loader.
     */
    public void loadOrganizations() {
    	ESTApp.instance.auth.loadOrganizations(new OrganizationsCallback() {
			
			@Override
			public void onOrganizationsLoaded(ArrayList<Organization> cars) {
				if (cars.size() == 1)
					selectOrganization(cars.get(0));
				else
					stopLoading();
			}

			@Override
			public void onOrganizationsUpdated(ArrayList<Organization> cars) {
				if (cars.size() == 1)
					selectOrganization(cars.get(0));
				else
					stopLoading();
			}
			
			@Override
			public void onStart() {
				stopLoading();
			}
			
			@Override
			public void onError(APIError error) {
				stopLoading();
			}
			
			// Hides the loader only when the app's API client exists.
			private void stopLoading() {
				if (ESTApp.instance.api != null)
					hideLoader();
			}
		});
    }
    
    public void selectOrganization(Organization organization) {
    	// No-op when the application singleton is not set.
    	if (ESTApp.instance == null)
    		return;
    	ESTApp.instance.selectOrganization(organization);
    }
    
    protected boolean isSideMenuEnabled() {
        return true;
    }

    public boolean isSideMenuAvailable() {
        return true;
    }

    public boolean showsBackButton() {
        return false;
    }

    public boolean usesMap() {
        return false;
    }
    
    /**
     * Default listener from the factory. Override to customize it, or return null so onViewCreated
     * registers nothing.
     */
    protected KeyboardListener createBinder(KeyboardListenerFactory binderFactory) {
        return binderFactory.create();
    }

    /**
     * Passing null only builds the shared listener without attaching it. A click hides the
     * keyboard first and then clears focus.
     */
    public void setBackClickListener(View v)
    {
        if(dismissKeyboardListener == null)
            dismissKeyboardListener = new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    clearCurrentFocus();
                }
            };
        if(v != null)
            v.setOnClickListener(dismissKeyboardListener);
    }

    @Override
    public void clearCurrentFocus()
    {
        // Does nothing when no host activity is found or no view has focus.
        View currentFocus = getHostActivity() != null ? getHostActivity().getCurrentFocus() : null;
        if(currentFocus != null)
            currentFocus.clearFocus();
    }
  
    protected void cancelLoading()
    {
        if(ESTApp.instance != null)
            hideLoader();
    }

    /**
     * Closes the pop-up fragment and side menu on the host, if there is one, and then resets
     * app-wide state.
     */
    protected void resetState() {
        ESTActivity activity = getHostActivity();
        if (activity != null) {
            activity.hidePopUpFragment();
            activity.hideSideMenu();
        }
        if(ESTApp.instance != null)
        	ESTApp.instance.resetState();
    }
    
    public UserSession getUser()
    {
        // Prefers the session passed to attach(). Falls back to the app session when attach never
        // received one or it was collected.
        if(userRef == null || userRef.get() == null)
            return ESTApp.instance.session;
        return userRef.get();
    }
    
    /**
     * A null argument leaves the previous reference in place, so attach(null, user) keeps the
     * stored activity.
     */
    public void attach(ESTActivity activity, UserSession user)
    {
        if(activity != null)
            activityRef = new WeakReference<ESTActivity>(activity);
        if(user != null)
            userRef = new WeakReference<UserSession>(user);
    }
    
    /**
     * Lookup order: the attached activity, then the app's current activity, then getActivity().
     * The app fallback is only tried when attach never stored an activity. A stored but collected
     * reference goes straight to getActivity(), which can be null when the fragment is detached.
     */
    public ESTActivity getHostActivity() {
    	if (activityRef != null) {
	        ESTActivity activity = activityRef.get();
	        if(activity != null)
	            return activity;
    	}
    	else if (ESTApp.instance != null) {
        	ESTActivity activity = ESTApp.instance.getCurrentActivity();
        	if (activity != null)
        		return activity;
    	}

        return (ESTActivity)getActivity();
    }
    
    public ESTApp getApp() {
        // The application is reached through the host activity, so this is null whenever no
        // activity is found.
        Activity activity = getHostActivity();
        return activity != null ? (ESTApp)activity.getApplication() : null;
    }
    
    public TripRecorder getLocationTracker() {
        ESTApp app = getApp();
        return app != null ? app.tripRecorder : null;
    }
    
    public void closeActivity() {
    	ESTActivity activity = getHostActivity();
    	if (activity != null)
    		activity.finish();
    }
    
    public Typeface getLightTypeface() {
    	// These typeface getters dereference the host activity directly, so they need an attached
    	// activity.
    	return getHostActivity().getMediaHelper().getTypeface(FontFamily.PFSquareSansProLight);
    }
    
    public Typeface getRegularTypeface() {
    	return getHostActivity().getMediaHelper().getTypeface(FontFamily.PFSquareSansProRegular);
    }
    
    public Typeface getThinTypeface() {
    	return getHostActivity().getMediaHelper().getTypeface(FontFamily.PFSquareSansProThin);
    }
    
    public ApiService getApiClient()
    {
        // Null when no app can be reached, for example after the fragment is detached.
        ESTApp app = getApp();
        return app != null ? app.api : null;
    }
    
    /**
     * Any exception, including a missing host activity, is ignored, so these three helpers are
     * silent no-ops without an activity.
     */
    public void showLoader() {
    	try {
			getHostActivity().showProgress();
    	} catch (Exception e) { }
    }
    
    public void showMessage(String message) {
    	try {
			getHostActivity().showToast(message);
    	} catch (Exception e) { }
    }
    
    public void hideLoader() {
    	try {
			getHostActivity().hideProgress();
    	} catch (Exception e) { }
    }
    
    void attachKeyboardHandler(View v) {
    	// Shows the keyboard for v through the app-wide keyboard manager.
    	ESTApp.instance.keyboardManager.show(v);
    }
    
    @Override
    public void hideKeyboard() {
    	ESTApp.instance.keyboardManager.hide();
    }
    
    public void goBack()
    {
        ESTActivity activity = getHostActivity();
        // Navigation is ignored while the side menu disables it. Without a backFragment, back leads
        // to the main screen.
        if(activity != null && ESTApp.instance.sideMenu.navigationEnabled) {
            if(backFragment != null)
                activity.showFragment(backFragment, TransitionType.Back);
            else
                activity.showMainScreen(TransitionType.Back);
        }
    }

    /**
     * The back key. Returns true when the press was handled here.
     */
    public boolean onBackPressed() {
        // This default consumes every back press. An override returning false leaves the press to
        // the caller.
        goBack();
        return true;
    }

    /**
     * Which session messages route this screen: bit 1 order state, bit 2 driver state.
     */
    public int getMessageMask() {
        // 0 sets neither bit, so no session messages are routed to this screen.
        return 0;
    }

    public void refresh() {
    }
    
    void runOnUi(Runnable task) {
        // Needs a host activity. Use it to touch views from callbacks that may arrive off the UI
        // thread.
        getHostActivity().runOnUiThread(task);
    }
    
    public void sendRequest(DriverCommand cmd, final RequestCallback callback) {
        // Without an API client the callback's onFailure runs at once on the calling thread, so
        // callers get one failure path either way.
        ApiService api = getApiClient();
        if (api == null)
        	callback.onFailure();
        else
        	api.send(cmd, callback);
    }
    
    public void openHome() {
    	ESTActivity activity = getHostActivity();
        if(activity != null)
            activity.showHomeScreen(TransitionType.Standard);
    }
    
    public void showResponse(ApiResponse response) {
        // A null message lets the result dialog rely on the response alone.
        showResponseMessage(response, null);
    }
 
    public void showResponseMessage(ApiResponse response, String message) {
    	ESTActivity activity = getHostActivity();
        if(activity != null)
            activity.showResultDialog(response, message);
    }
    
    public void setAppState(int state) {
    	// Stores the value under the profile key "state". No-op without an app.
    	ESTApp app = getApp();
    	if (app != null)
    		app.session.profile.set("state", state);
    }
    
    public void checkUserStatus(){
        // Returns at once when there is no user or when the profile state is neither -100 nor 4.
        UserSession user = getUser();
        if(user == null)
            return;

        int userStatus = user.profile.getState();
        if(userStatus != -100 && userStatus != 4)
            return;
        String s = " " + user.getDisplayName();
        getView();
    }
    
    public BaseFragment2 copy() {
        // The new instance gets state captured from this one by createState(), this fragment's
        // arguments bundle and the same back target. It is not yet attached.
        BaseFragment2 instance = createInstance();
        instance.pendingState = createState();
        instance.setArguments(getArguments());
        instance.backFragment = backFragment;
        return instance;
    }
    
    public void applyOrientation()
    {
        // Default lets the system choose the orientation. Screens override it to pin one.
        getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
    
    public void updateTopPadding()
    {
        // Padding is the top offset times the scale factor. With a 100 px panel, portrait gives
        // 100 and landscape gives (int)(100 × 0.7) = 70. It is 0 while padding is disabled and the
        // screen is not busy.
        if(actionBarFrame != null) {
            actionBarFrame.setPadding(0, (int)((double)getTopOffset() * getScaleFactor()), 0, 0);
        }
    }

    public double getScaleFactor() {
        // 0.7 in landscape, otherwise 1. A detached fragment without a context gets 1.
        Context context = getContext();
        if(context == null)
            return 1;
        int orientation = context.getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? 0.7 : 1;
    }

    public int getTopOffset()
    {
        // Height of the top panel, or 0 only when a standalone selection action mode has disabled
        // padding and the screen is not busy.
        return (s_topPaddingEnabled || isBusy()) ? ESTApp.instance.topPanel.height : 0;
    }

    SharedPreferences getPreferences(){
        // Null when no app can be reached.
        ESTApp app = getApp();
        // The screens read the map source here (mapSource, oldMapSource), kept by the settings in
        // "AndDr"; the app's other values stay in ESTApp.getPreferences().
        return app != null ? app.getSharedPreferences("AndDr", Context.MODE_PRIVATE) : null;
    }
    
    public void setupEditTexts(View v) {
        // Only ViewGroup roots are scanned. Each EditText gets the shared selection callback, and
        // PreImeEditText fields also report the IME back key to onImeBack.
        if (!(v instanceof ViewGroup))
            return;
        HashSet<EditText> items = findEditTexts((ViewGroup)v);
        for (EditText item : items) {
            setupActionMode((TextView)item);
            if(item instanceof PreImeEditText)
                ((PreImeEditText)item).setOnImeBackListener(this);
        }
    }

    private HashSet<EditText> findEditTexts(ViewGroup v) {
        // Depth-first search of the whole subtree. The set holds each field once, and a group with
        // no children yields an empty set.
        HashSet<EditText> result = new HashSet<EditText>();
        for (int i = 0; i < v.getChildCount(); i++) {
            View child = v.getChildAt(i);
            if (child instanceof EditText) {
                result.add((EditText)child);
            }
            else if (child instanceof ViewGroup) {
                result.addAll(findEditTexts((ViewGroup)child));
            }
        }
        return result;
    }
    
    public void setupActionBar(View rootView, String title) {
        // Needs the title, side menu button and action bar frame ids in rootView. Padding is not
        // applied here, but a call from onCreateView is picked up by onViewCreated. The left
        // button opens the side menu.
        TextView titleText = (TextView)rootView.findViewById(R.id.actionBarTitle);
        FrameLayout backbtn = (FrameLayout)rootView.findViewById(R.id.sideMenuActionBarButton);
        actionBarFrame = (FrameLayout)rootView.findViewById(R.id.actionBarFrame);
        
        Typeface lightTypeface = getHostActivity().getMediaHelper().getTypeface(FontFamily.PFSquareSansProRegular);
        
        titleText.setText(title);
    	titleText.setTypeface(lightTypeface);
    	
        backbtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	openSideMenu();
            }
        });
    }
    
    public void setupItalicActionBar(View rootView, String title) {
        // The title is required, but a missing left button is tolerated. The button's first child
        // must be a TextView, which is relabeled as back, and a click goes back instead of opening
        // the side menu.
        TextView titleText = (TextView)rootView.findViewById(R.id.actionBarTitle);
        FrameLayout backbtn = (FrameLayout)rootView.findViewById(R.id.sideMenuActionBarButton);
        actionBarFrame = (FrameLayout)rootView.findViewById(R.id.actionBarFrame);
        
        Typeface lightTypeface = getHostActivity().getMediaHelper().getTypeface(FontFamily.PFSquareSansProItalic);
        
        titleText.setText(title);
    	titleText.setTypeface(lightTypeface);

        if(backbtn != null)
            ((TextView)backbtn.getChildAt(0)).setText(R.string.bar_back);
        if(backbtn != null)
            backbtn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    goBack();
                }
            });
    }
    
    /**
     * All views looked up here must exist in rootView. The back button navigates back and the
     * right button clears the text. The search box gets the light typeface, an upper-case filter,
     * size and padding changes, focus styling and done-key handling, and the caller's watcher
     * receives every text callback.
     */
    public void setupSearchBar(View rootView, final String hintDefault, final String hintSearching, TextWatcher textWatcher) {
    	Typeface lightTypeface = getHostActivity().getMediaHelper().getTypeface(FontFamily.PFSquareSansProLight);
    	actionBarFrame = (FrameLayout)rootView.findViewById(R.id.actionBarFrame);
        final EditText searchBox = (EditText)rootView.findViewById(R.id.etSearch);
        FrameLayout searchBoxFrame = (FrameLayout)rootView.findViewById(R.id.searchFrame);
        final ImageView searchImage = (ImageView)rootView.findViewById(R.id.actionbarRightButton);
        final View searchDivider = rootView.findViewById(R.id.searchDivider);
        FrameLayout backbtn = (FrameLayout)rootView.findViewById(R.id.sideMenuActionBarButton);
        FrameLayout cleartxt = (FrameLayout)rootView.findViewById(R.id.actionbarRightButtonFrame);
        
        
        backbtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	goBack();
            }
        });

        // Clearing the text fires the watcher with empty input, which restores the hint size and
        // full bottom padding.
        cleartxt.setOnClickListener(new OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				searchBox.setText("");
			}
		});

        
        searchBox.setTypeface(lightTypeface);
        searchBox.setHint(hintDefault);
        // Typed letters are stored in upper case before any watcher sees them.
        searchBox.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        
        final EditText field = searchBox;
        
        searchBox.addTextChangedListener(new TextWatcher() {
            // Hack for lowering the hint text on the searchBox
            public int heightPadding;
            {
                // Captured once, when the watcher is attached, so the base value is the field's
                // original bottom padding and not a halved one.
                heightPadding = field.getPaddingBottom();
            }
            
            @Override
            public void onTextChanged(CharSequence input, int start, int before, int count) {
                // Empty input uses 16sp and the original bottom padding. Any text switches to 25sp
                // with half of it, so a padding of 20 becomes 10 and goes back to 20 when the
                // field is emptied.
                if (input.length() == 0){
                    field.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                    field.setPadding(field.getPaddingLeft(),
                            field.getPaddingTop(),
                            field.getPaddingRight(),
                            heightPadding);
                }
                else{
                    field.setTextSize(TypedValue.COMPLEX_UNIT_SP,25);
                    field.setPadding(field.getPaddingLeft(),
                            field.getPaddingTop(),
                            field.getPaddingRight(),
                            heightPadding/2);
                }
                if (textWatcher != null)
                    textWatcher.onTextChanged(input, start, before, count);
            }

			@Override
			public void afterTextChanged(Editable s) {
				if (textWatcher != null)
		            textWatcher.afterTextChanged(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (textWatcher != null)
		            textWatcher.beforeTextChanged(s, start, count, after);
			}
        });
        
        searchBox.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus shows the keyboard, swaps in the searching hint, turns the right icon into
				// a cross and highlights the divider. Losing focus restores the default hint, the
				// search icon and the plain divider.
				if (hasFocus){
					attachKeyboardHandler(searchBox);
                    searchBox.setHint(hintSearching);
                    searchImage.setBackgroundResource(R.drawable.icon_cross);
                    searchDivider.setBackgroundResource(R.color.color_registration_button_pressed);
                }
				else{
                    searchBox.setHint(hintDefault);
					searchImage.setBackgroundResource(R.drawable.icon_search);
                    searchDivider.setBackgroundResource(R.color.color_side_menu_stat_panel_divider);
                }
			}
		});
        
        searchBox.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done clears focus, hides the keyboard and consumes the action. Other actions are
				// left to the default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					searchBox.clearFocus();
					hideKeyboard();
					return true;
				}
				return false;
			}
		});
        
        // Clicks on the frame and on the box itself both move focus to the field and put the
        // cursor at the end.
        OnClickListener clickListener = new OnClickListener() {
            public void onClick(View v) {
            	focusAndSelect(field);
            }
        };
        
        searchBoxFrame.setOnClickListener(clickListener);
        searchBox.setOnClickListener(clickListener);
    }
    
    protected void focusAndSelect(EditText field) {
        field.requestFocus();
        field.requestFocusFromTouch();
        // The cursor goes after the last character, so text of length 5 gets selection 5, and then
        // the keyboard is shown.
        field.setSelection(field.getText().length());
        attachKeyboardHandler(field);
    }
    
    public void openSideMenu() {
    	ESTApp.instance.sideMenu.open();
    }
    
    public void showInfo(String message) {
        // Unlike showMessage, this checks for a host activity instead of catching exceptions.
        if(getHostActivity() != null)
        	getHostActivity().showToast(message);
    }
    
    public void showApiError(APIError error) {
        if(getHostActivity() != null)
        	getHostActivity().showApiError(error);
    }
    
    public void showErrorMessage(String message, APIError error) {
    	if (getHostActivity() != null)
    		getHostActivity().showNamedApiError(message, error);
    }
    
    /**
     * Called with the height read by the selection callback, which is 0 when it could not be read.
     * Defaults do nothing.
     */
    public void onActionModeStarted(int contentHeight) {
    }
    
    public void onActionModeStopped(int contentHeight) {
    }
    
    @Override
    public void onImeBack(PreImeEditText editText) {
        // The first back press only hides a shown keyboard. A press with the keyboard hidden
        // navigates back.
        if(ESTApp.instance.keyboardManager.isShown())
            ESTApp.instance.keyboardManager.hide();
        else
            goBack();
    }

    protected void loadCars(){
        // Returns when there is no session. With no primary car id only a toast is shown. Profile
        // state -2 with more than one car opens the operation screen instead of sending a request.
        // Otherwise a parking command for the primary car is sent while the loader shows.
        final UserSession user = ESTApp.instance.session;
        if(user == null)
            return;
        int currentState = ESTApp.instance.session.profile.getState();
        Long cardId = getApiClient().getPrimaryCarId();
        //no primary car
        if(cardId==null){
            Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
        }
        else {
            if(currentState == -2 && user.cars.getList().size() > 1)
                getHostActivity().showOperation(0, cardId, "", null, TransitionType.Standard);
            else{
                SetParkingCommand cmd = new SetParkingCommand(cardId);
                showLoader();
                getApiClient().send(cmd, new RequestCallback() {
                    @Override
                    public void onResponse(ApiResponse result) {
                        hideLoader();
                        // A result code of 0 only reports the message. Any other code refreshes
                        // the car list and, except in CountryListFragment, returns to the main screen.
                        if (result.getCode() == 0) {
                            // if no cars in user avto list show add avto screen
                            if (result.getMessage().equals("Нет доступных машин")) {
                                DialogHelper.show(0,"", "У вас не добавлен автомобиль", "Добавить", new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                getHostActivity().showDriverCardsScreen(1, TransitionType.Standard);
                                            }
                                });
                                // When the message matches, a dialog whose button opens the driver
                                // cards screen replaces showResponse.
                                return;
                            } else
                                showResponse(result);
                        }
                        else {
                            if(ESTApp.instance != null)
                                BaseFragment2.this.refresh();
                            if(!(BaseFragment2.this instanceof CountryListFragment))
                                getHostActivity().showMainScreen(TransitionType.Standard);
                        }
                    }

                    @Override
                    public void onFailure() {
                        // A failed request hides the loader and goes to the home screen.
                        hideLoader();
                        getHostActivity().showHomeScreen(TransitionType.Standard);
                    }
                });
            }
        }
    }

    /**
     * Subclasses return a new instance for use in a tab.
     */
    public abstract BaseFragment2 createTabInstance();

    private void setupActionMode(TextView editText) {
        if (editText == null)
            return;
        // The action mode API is missing before Honeycomb, so older devices get no callback.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }

        if (selectionActionModeCallback == null) {
            // Tracks the standalone selection action mode and shifts the top padding while it is shown
            selectionActionModeCallback = new ActionMode.Callback() {
                // Both fields belong to the single shared callback. notStandalone is recomputed
                // from the mode's class on each create and destroy. contentHeight keeps the first
                // height read successfully, and 0 means it is not read yet.
                boolean notStandalone = true;
                int contentHeight = 0;

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // Returning false here and in onActionItemClicked leaves the menu and item
                    // clicks to default handling.
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    // Only the end of the platform's standalone action mode re-enables the static
                    // padding flag, reapplies this fragment's padding and reports the stop.
                    notStandalone = !mode.getClass().getName()
                            .equals("com.android.internal.view.StandaloneActionMode");

                    if (!notStandalone) {
                        s_topPaddingEnabled = true;
                        updateTopPadding();
                        onActionModeStopped(contentHeight);
                    }
                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    notStandalone = !mode.getClass().getName()
                            .equals("com.android.internal.view.StandaloneActionMode");

                    if (!notStandalone) {
                        // Reflection reads the mode's private context view and its content height,
                        // searching superclasses for the height. On failure contentHeight stays 0
                        // and the next standalone mode tries again.
                        if (contentHeight == 0) {
                            // Read the action bar content height from the hidden context view
                            try {
                                Field f = mode.getClass().getDeclaredField(
                                        "mContextView");
                                f.setAccessible(true);
                                ViewGroup actionBarContextView = (ViewGroup) f
                                        .get(mode);
                                Field contentHeightField = actionBarContextView == null ? null
                                        : BaseFragment2.findField(actionBarContextView
                                        .getClass(), "mContentHeight");
                                if (contentHeightField != null) {
                                    contentHeightField.setAccessible(true);
                                    contentHeight = contentHeightField
                                            .getInt(actionBarContextView);
                                }

                            } catch (NoSuchFieldException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }

                        // Disabling padding is static and affects getTopOffset in every fragment,
                        // but only this fragment's frame is updated now.
                        s_topPaddingEnabled = false;
                        updateTopPadding();
                        onActionModeStarted(contentHeight);
                    }
                    // Returning true lets the action mode start in every case.
                    return true;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }
            };
        }
        editText.setCustomSelectionActionModeCallback(selectionActionModeCallback);
    }

    /**
     * Walks from clazz up through its superclasses and returns the first declared field with that
     * name. Any lookup error is ignored, and null means no class in the chain declares it.
     */
    public static Field findField(Class<?> clazz, String name) {
        Field result = null;
        while (clazz != null && result == null) {
            try {
                result = clazz.getDeclaredField(name);
            } catch (Exception e) {
            }

            clazz = clazz.getSuperclass();
        }

        return result;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // When this child fragment is leaving because its parent is being removed, it gets an
        // animation that keeps it fully opaque for as long as the parent's animation. It stays
        // visible until the parent is gone instead of vanishing first. Every other case uses the
        // default.
        Fragment parent = getParentFragment();
        if(enter || parent == null || !parent.isRemoving())
            return super.onCreateAnimation(transit, enter, nextAnim);

        Animation animation = new AlphaAnimation(1.f, 1.f);
        animation.setDuration(getNextAnimDuration(parent, 250));
        return animation;
    }

    /**
     * Reads the parent fragment's pending animation resource by reflection and returns that
     * animation's duration, for example 300 ms for a 300 ms parent transition. A missing field,
     * denied access or unloadable resource logs a warning and returns defValue, which is 250 ms
     * from onCreateAnimation.
     */
    private static long getNextAnimDuration(Fragment fragment, long defValue) {
        try {
            // An attribute is not set for child fragment so we retrieve animation from parent.
            Field nextAnimField = Fragment.class.getDeclaredField("mNextAnim");
            nextAnimField.setAccessible(true);
            int nextAnimResourceId = nextAnimField.getInt(fragment);
            Animation nextAnim = AnimationUtils.loadAnimation(fragment.getActivity(), nextAnimResourceId);
            return nextAnim == null ? defValue : nextAnim.getDuration();
        }
        catch (NoSuchFieldException e) {
            Log.w("ContentValues", "Unable to load next animation from parent.", null);
            return defValue;
        }
        catch (IllegalAccessException e) {
            Log.w("ContentValues", "Unable to load next animation from parent.", null);
            return defValue;
        }
        catch (Resources.NotFoundException e) {
            Log.w("ContentValues", "Unable to load next animation from parent.", null);
            return defValue;
        }
    }
}
