/*
 * Shows a form for a driver's passport data and registration address, fills it from a Passport
 * passed in the fragment arguments, and sends edits back through the auth service. onCreateView
 * binds the views and handlers, then runs loadPassportArgument, fillFields and saveInitialFields
 * in that order. The passport must exist before the form is filled, and the form must be filled
 * before the text watchers are attached, so that filling it does not count as an edit. The
 * passport, the calendar holding the issue date, the dateSet flag and the SavedFields snapshot are
 * shared by the form, the change check and submit. The save button shows only while hasChanges
 * finds a difference from the snapshot, and leaving with unsaved changes asks whether to save
 * them.
 */
package app.driver.frag;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import est.auth.Inner.model.APIError;
import est.auth.Media.utils.TypefaceProvider;
import est.auth.Responses.Passport;
import est.auth.callbacks.ProgressCallback;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;
import est.gui.keyboard.KeyboardListener;
import est.gui.controls.PreImeEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PassportFragment extends BaseFragment2
{
	/**
	 * The record being edited. loadPassportArgument makes sure it is non-null, and submit writes
	 * the form values into it before sending it.
	 */
	Passport passport;
	/**
	 * Holds the issue date chosen so far. It is created in fillFields, so showDatePicker,
	 * hasChanges and submit need onCreateView to have run first. Its value counts only while
	 * dateSet is true.
	 */
	Calendar calendar;
	/**
	 * Baseline values taken from the passport when the form opened; hasChanges compares the
	 * current form against it.
	 */
	private SavedFields savedFields;
	/**
	 * True once a date was parsed from the passport or picked in the dialog. Without it submit
	 * sends no issue date and hasChanges treats the date as empty, because calendar then holds
	 * only the time the form was opened.
	 */
	private boolean dateSet = false;

	ScrollView scrollView;
	TextView actionBarTitle;
	FrameLayout actionBarFrame4;
	FrameLayout saveButtonFrame;
	LinearLayout rootLayout;
	FrameLayout seriesFrame;
	FrameLayout numberFrame;
	FrameLayout issuerFrame;
	FrameLayout dateFrame;
	FrameLayout issuerCodeFrame;
	FrameLayout cityFrame;
	FrameLayout streetFrame;
	FrameLayout houseFrame;
	FrameLayout flatFrame;
	FrameLayout corpsFrame;
	FrameLayout buildingFrame;
	PreImeEditText seriesEdit;
	PreImeEditText numberEdit;
	PreImeEditText issuerEdit;
	TextView dateEmptyText;
	TextView dateText;
	PreImeEditText issuerCodeEdit;
	PreImeEditText cityEdit;
	PreImeEditText streetEdit;
	PreImeEditText houseEdit;
	PreImeEditText flatEdit;
	PreImeEditText corpsEdit;
	PreImeEditText buildingEdit;
	TextView houseHint;
	TextView flatHint;
	TextView corpsHint;
	TextView buildingHint;

	View seriesDivider;
	View numberDivider;
	View issuerDivider;
	View dateDivider;
	View issuerCodeDivider;
	View cityDivider;
	View streetDivider;
	View houseDivider;
	View flatDivider;
	View corpsDivider;
	View buildingDivider;

	@Override
	public boolean isSideMenuAvailable()
	{
		return false;
	}

	@Override
	public boolean isBusy()
	{
		return true;
	}

	@Override
	public BaseFragment2 createInstance()
	{
		return new PassportFragment();
	}

	@Override
	public BaseFragment2 createTabInstance()
	{
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment framework attaches the returned view to the
		// container itself.
		final View content = inflater.inflate(R.layout.f_drivercard_documents_passport, container, false);

		scrollView = (ScrollView) content.findViewById(R.id.scrollView);
		actionBarTitle = (TextView) content.findViewById(R.id.actionBarTitle);
		actionBarFrame4 = (FrameLayout) content.findViewById(R.id.actionBarFrame);
		saveButtonFrame = (FrameLayout) content.findViewById(R.id.actionbarSaveButton);
		rootLayout = (LinearLayout) content.findViewById(R.id.root);
		seriesFrame = (FrameLayout) content.findViewById(R.id.frameSeries);
		numberFrame = (FrameLayout) content.findViewById(R.id.frameNumber);
		issuerFrame = (FrameLayout) content.findViewById(R.id.frameIssuer);
		dateFrame = (FrameLayout) content.findViewById(R.id.frameDate);
		issuerCodeFrame = (FrameLayout) content.findViewById(R.id.frameIssuerCode);
		cityFrame = (FrameLayout) content.findViewById(R.id.frameAddressCity);
		streetFrame = (FrameLayout) content.findViewById(R.id.frameAddressStreet);
		houseFrame = (FrameLayout) content.findViewById(R.id.frameAddressHouse);
		flatFrame = (FrameLayout) content.findViewById(R.id.frameAddressFlat);
		corpsFrame = (FrameLayout) content.findViewById(R.id.frameAddressCorps);
		buildingFrame = (FrameLayout) content.findViewById(R.id.frameAddressBuilding);
		seriesEdit = (PreImeEditText) content.findViewById(R.id.etSeries);
		numberEdit = (PreImeEditText) content.findViewById(R.id.etNumber);
		issuerEdit = (PreImeEditText) content.findViewById(R.id.etIssuer);
		dateEmptyText = (TextView) content.findViewById(R.id.tvDateEmpty);
		dateText = (TextView) content.findViewById(R.id.tvDate);
		issuerCodeEdit = (PreImeEditText) content.findViewById(R.id.etIssuerCode);
		cityEdit = (PreImeEditText) content.findViewById(R.id.etAddressCity);
		streetEdit = (PreImeEditText) content.findViewById(R.id.etAddressStreet);
		houseEdit = (PreImeEditText) content.findViewById(R.id.etAddressHouse);
		flatEdit = (PreImeEditText) content.findViewById(R.id.etAddressFlat);
		corpsEdit = (PreImeEditText) content.findViewById(R.id.etAddressCorps);
		buildingEdit = (PreImeEditText) content.findViewById(R.id.etAddressBuilding);
		houseHint = (TextView) content.findViewById(R.id.tvHouseHint);
		flatHint = (TextView) content.findViewById(R.id.tvFlatHint);
		corpsHint = (TextView) content.findViewById(R.id.tvCorpsHint);
		buildingHint = (TextView) content.findViewById(R.id.tvBuildingHint);
		seriesDivider = content.findViewById(R.id.dividerSeries);
		numberDivider = content.findViewById(R.id.dividerNumber);
		issuerDivider = content.findViewById(R.id.dividerIssuer);
		dateDivider = content.findViewById(R.id.dividerDate);
		issuerCodeDivider = content.findViewById(R.id.dividerIssuerCode);
		cityDivider = content.findViewById(R.id.dividerAddressCity);
		streetDivider = content.findViewById(R.id.dividerAddressStreet);
		houseDivider = content.findViewById(R.id.dividerAddressHouse);
		flatDivider = content.findViewById(R.id.dividerAddressFlat);
		corpsDivider = content.findViewById(R.id.dividerAddressCorps);
		buildingDivider = content.findViewById(R.id.dividerAddressBuilding);

		scrollView.setVerticalScrollBarEnabled(false);

		getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProRegular);
		// Only the light face is applied, and every text view in the form gets it.
		Typeface typefaceLight = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);
		getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProItalic);
		getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.Wingdings2);

		actionBarTitle.setTypeface(typefaceLight);
		seriesEdit.setTypeface(typefaceLight);
		numberEdit.setTypeface(typefaceLight);
		issuerEdit.setTypeface(typefaceLight);
		dateEmptyText.setTypeface(typefaceLight);
		dateText.setTypeface(typefaceLight);
		issuerCodeEdit.setTypeface(typefaceLight);
		cityEdit.setTypeface(typefaceLight);
		streetEdit.setTypeface(typefaceLight);
		houseEdit.setTypeface(typefaceLight);
		flatEdit.setTypeface(typefaceLight);
		corpsEdit.setTypeface(typefaceLight);
		buildingEdit.setTypeface(typefaceLight);
		houseHint.setTypeface(typefaceLight);
		flatHint.setTypeface(typefaceLight);
		corpsHint.setTypeface(typefaceLight);
		buildingHint.setTypeface(typefaceLight);

		// Registered on the app-wide keyboard manager each time the view is created. Only a
		// dismissed keyboard matters here, and it drops focus from the current field.
		ESTApp.instance.keyboardManager.addListener(new KeyboardListener()
		{
			@Override
			public void onKeyboardHidden()
			{
			}

			@Override
			public void onKeyboardHidden(int height)
			{
			}

			@Override
			public void onKeyboardDismissed()
			{
				clearCurrentFocus();
			}

			@Override
			public void onKeyboardShown()
			{
			}

			@Override
			public void onKeyboardShown(int height)
			{
			}
		});

		// Обработчики

		seriesFrame.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// A tap on a field's frame, or on the field itself, focuses and selects that
				// field. Every text field below repeats this pattern of a frame click, an edit
				// click and a focus listener.
				focusAndSelect(seriesEdit);
			}
		});
		seriesEdit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				focusAndSelect(seriesEdit);
			}
		});
		seriesEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View view, boolean hasFocus)
			{
				// Gaining focus hooks the field into the keyboard handling; losing focus does
				// nothing here.
				if (hasFocus)
					attachKeyboardHandler(seriesEdit);
			}
		});
		numberFrame.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				focusAndSelect(numberEdit);
			}
		});
		numberEdit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				focusAndSelect(numberEdit);
			}
		});
		numberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View view, boolean hasFocus)
			{
				if (hasFocus)
					attachKeyboardHandler(numberEdit);
			}
		});
		issuerFrame.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				focusAndSelect(issuerEdit);
			}
		});
		issuerEdit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				focusAndSelect(issuerEdit);
			}
		});
		issuerEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View view, boolean hasFocus)
			{
				if (hasFocus)
					attachKeyboardHandler(issuerEdit);
			}
		});
		dateFrame.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The date has no text field. Its frame opens the picker instead, and the picked
				// date reaches dateText through dateSetListener.
				showDatePicker(view);
			}
		});
		issuerCodeFrame.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				focusAndSelect(issuerCodeEdit);
			}
		});
		issuerCodeEdit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				focusAndSelect(issuerCodeEdit);
			}
		});
		issuerCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View view, boolean hasFocus)
			{
				if (hasFocus)
					attachKeyboardHandler(issuerCodeEdit);
			}
		});
		cityFrame.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				focusAndSelect(cityEdit);
			}
		});
		cityEdit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				focusAndSelect(cityEdit);
			}
		});
		cityEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View view, boolean hasFocus)
			{
				if (hasFocus)
					attachKeyboardHandler(cityEdit);
			}
		});
		streetFrame.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				focusAndSelect(streetEdit);
			}
		});
		streetEdit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				focusAndSelect(streetEdit);
			}
		});
		streetEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View view, boolean hasFocus)
			{
				if (hasFocus)
					attachKeyboardHandler(streetEdit);
			}
		});
		houseFrame.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				focusAndSelect(houseEdit);
			}
		});
		houseEdit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				focusAndSelect(houseEdit);
			}
		});
		houseEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View view, boolean hasFocus)
			{
				if (hasFocus)
					attachKeyboardHandler(houseEdit);
			}
		});
		flatFrame.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				focusAndSelect(flatEdit);
			}
		});
		flatEdit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				focusAndSelect(flatEdit);
			}
		});
		flatEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View view, boolean hasFocus)
			{
				if (hasFocus)
					attachKeyboardHandler(flatEdit);
			}
		});
		corpsFrame.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				focusAndSelect(corpsEdit);
			}
		});
		corpsEdit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				focusAndSelect(corpsEdit);
			}
		});
		corpsEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View view, boolean hasFocus)
			{
				if (hasFocus)
					attachKeyboardHandler(corpsEdit);
			}
		});
		buildingFrame.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				focusAndSelect(buildingEdit);
			}
		});
		buildingEdit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				focusAndSelect(buildingEdit);
			}
		});
		buildingEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View view, boolean hasFocus)
			{
				if (hasFocus)
					attachKeyboardHandler(buildingEdit);
			}
		});

		saveButtonFrame.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				hideKeyboard();
				// Hides the keyboard, then submits; submit itself decides whether a request is
				// sent at all.
				submit();
			}
		});

		rootLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Taps on empty form space close the keyboard.
				hideKeyboard();
			}
		});

		// The order matters: fillFields needs the passport, and saveInitialFields attaches the
		// watchers only after the fields hold their loaded text.
		loadPassportArgument();
		fillFields();
		saveInitialFields();
		// The button stays hidden until a text watcher finds a difference from the snapshot.
		setSaveButtonVisible(false);

		return content;
	}

	/**
	 * Copies the form into passport and sends it with savePassport. Corps and building are
	 * exclusive: filling both shows a toast and stops before the loader. Otherwise the filled one
	 * becomes divisionCode, with registrationId 1 for corps or 2 for building, and filling neither
	 * leaves both null.
	 */
	private void submit()
	{
		String series = seriesEdit.getText().toString();
		String number = numberEdit.getText().toString();
		String issuer = issuerEdit.getText().toString();
		String issuerCode = issuerCodeEdit.getText().toString();
		String city = cityEdit.getText().toString();
		String street = streetEdit.getText().toString();
		String house = houseEdit.getText().toString();
		String flat = flatEdit.getText().toString();
		Date date = calendar.getTime();
		// Uses the same yyyy-MM-dd pattern that fillFields parses, so a saved date can be read
		// back on the next open.
		String formattedDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
		String corps = corpsEdit.getText().toString();
		String building = buildingEdit.getText().toString();
		Long registrationId = null;
		String divisionCode = null;

		// 1 — корпус, 2 — строение
		if (!corps.equals("") && building.equals(""))
		{
			// For corps "2" and an empty building this gives registrationId 1 and divisionCode
			// "2"; fillFields reads these same codes back.
			registrationId = 1L;
			divisionCode = corps;
		}

		else if (corps.equals("") && !building.equals(""))
		{
			registrationId = 2L;
			divisionCode = building;
		}

		else if (!corps.equals("") && !building.equals(""))
		{
			// Returns before showLoader, so no loader is left on screen and nothing is sent.
			Toast.makeText(getHostActivity(), "Необходимо указать либо корпус, либо строение.", Toast.LENGTH_SHORT).show();
			return;
		}

		showLoader();

		// Empty fields go out as null rather than as empty strings. The text is not trimmed here,
		// so a field holding only spaces is sent as it is.
		if (series.equals("")) series = null;
		if (number.equals("")) number = null;
		if (issuer.equals("")) issuer = null;
		if (issuerCode.equals("")) issuerCode = null;
		if (city.equals("")) city = null;
		if (street.equals("")) street = null;
		if (house.equals("")) house = null;
		if (flat.equals("")) flat = null;

		// Each form field is stored in the Passport property of its name (the issuer code in code);
		// fillFields and saveInitialFields read through the matching getters.
		passport.setSeries(series);
		passport.setNumber(number);
		passport.setIssuer(issuer);
		passport.setCode(issuerCode);

		// Without a chosen date the calendar holds only the time the form was opened, so null is
		// sent instead.
		if (dateSet)
			passport.setIssueDate(formattedDate);

		else passport.setIssueDate(null);

		passport.setCity(city);
		passport.setStreet(street);
		passport.setHouse(house);
		passport.setFlat(flat);
		passport.setRegistrationId(registrationId);
		passport.setDivisionCode(divisionCode);

		// The callback hides the loader on both paths. On success it returns to the driver cards
		// tab and, when a listener is set, tells the app-wide driver card listener that the card
		// changed.
		ESTApp.instance.auth.savePassport(passport, new ProgressCallback()
		{
			@Override
			public void onSuccess()
			{
				hideLoader();
				getHostActivity().showDriverCardsTab(2, true, TransitionType.Back);

				if (ESTApp.instance != null && ESTApp.instance.driverCardListener != null)
					ESTApp.instance.driverCardListener.onDriverCardChanged();
			}

			@Override
			public void onError(APIError error)
			{
				hideLoader();
				// The form stays open with its values, so the user can correct them and save
				// again.
				showApiError(error);
			}
		});
	}

	/**
	 * The passport comes from the "passport" parcelable argument; an empty one stands in when there
	 * are no arguments or no such key.
	 */
	private void loadPassportArgument()
	{
		passport = null;
		Bundle arguments = getArguments();

		if (arguments != null)
			passport = arguments.getParcelable("passport");
		// A driver without a passport on the server gets an empty one to fill in.
		if (passport == null)
			passport = new Passport();
	}

	/**
	 * Puts the passport values into the views and sets up calendar and dateSet. A null value
	 * leaves its field as laid out. A null registrationId counts as 0, so neither corps nor
	 * building is filled; 1 fills corps and 2 fills building from divisionCode.
	 */
	private void fillFields()
	{
		if (passport != null)
		{
			// Starts at the current time, which is where the picker opens when the passport has no
			// issue date.
			calendar = Calendar.getInstance();
			String series = passport.getSeries();
			String number = passport.getNumber();
			String issuer = passport.getIssuer();
			String dateString = passport.getIssueDate();
			String issuerCode = passport.getCode();
			String city = passport.getCity();
			String street = passport.getStreet();
			String house = passport.getHouse();
			String flat = passport.getFlat();
			long registrationId = passport.getRegistrationId() != null ? passport.getRegistrationId() : 0L;
			String corps = null;
			String building = null;

			if (registrationId == 1L)
				corps = passport.getDivisionCode();

			if (registrationId == 2L)
				building = passport.getDivisionCode();

			if (dateString != null)
			{
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				Date date = null;

				try
				{
					date = new Date();
					// The stored date is expected as yyyy-MM-dd, the same pattern submit writes.
					date = formatter.parse(dateString);
					// clear() drops the time of day, so the calendar holds midnight of the issue
					// date. Date.getYear() counts from 1900, so a parsed year value of 115 becomes
					// 115 + 1900. The month is zero-based in both Date and Calendar and passes
					// through unchanged.
					calendar.clear();
					calendar.set(date.getYear() + 1900, date.getMonth(), date.getDate());
					dateSet = true;
					// The watchers are not attached yet, so this setText does not reach
					// hasChanges.
					updateDateText();
					dateText.setVisibility(View.VISIBLE);
					dateEmptyText.setVisibility(View.INVISIBLE);
				}

				catch (ParseException e)
				{
					// parse throws before clear runs, so the calendar keeps the current time,
					// dateSet keeps its value and the date views keep the visibility the layout
					// gave them.
					e.printStackTrace();
				}
			}

			else
			{
				dateSet = false;
				dateText.setVisibility(View.INVISIBLE);
				dateEmptyText.setVisibility(View.VISIBLE);
			}

			if (series != null)
				seriesEdit.setText(series);

			if (number != null)
				numberEdit.setText(number);

			if (issuer != null)
				issuerEdit.setText(issuer);

			if (issuerCode != null)
				issuerCodeEdit.setText(issuerCode);

			if (city != null)
				cityEdit.setText(city);

			if (street != null)
				streetEdit.setText(street);

			if (house != null)
				houseEdit.setText(house);

			if (flat != null)
				flatEdit.setText(flat);

			if (corps != null)
				corpsEdit.setText(corps);

			if (building != null)
				buildingEdit.setText(building);
		}
	}

	/**
	 * Snapshots the passport as loaded. Null text values become empty strings so that they match
	 * empty fields in hasChanges, while addressKind and addressValue keep their nulls. The
	 * watchers are attached last so that the setText calls in fillFields cannot toggle the save
	 * button.
	 */
	private void saveInitialFields()
	{
		savedFields = new SavedFields();
		savedFields.series = passport.getSeries() != null ? passport.getSeries() : "";
		savedFields.number = passport.getNumber() != null ? passport.getNumber() : "";
		savedFields.issuer = passport.getIssuer() != null ? passport.getIssuer() : "";
		savedFields.issuerCode = passport.getCode() != null ? passport.getCode() : "";
		savedFields.city = passport.getCity() != null ? passport.getCity() : "";
		savedFields.street = passport.getStreet() != null ? passport.getStreet() : "";
		savedFields.house = passport.getHouse() != null ? passport.getHouse() : "";
		savedFields.flat = passport.getFlat() != null ? passport.getFlat() : "";
		savedFields.issueDate = passport.getIssueDate() != null ? passport.getIssueDate() : "";
		savedFields.addressKind = passport.getRegistrationId();
		savedFields.addressValue = passport.getDivisionCode();
		addTextWatchers();
	}

	/**
	 * Rebuilds comparable values from the trimmed form text the same way submit does, and returns
	 * true if any of them differs from savedFields. The date is "" unless dateSet; otherwise it is
	 * formatted as yyyy-MM-dd to match the stored string.
	 */
	private boolean hasChanges()
	{
		String series = seriesEdit.getText().toString().trim();
		String number = numberEdit.getText().toString().trim();
		String issuer = issuerEdit.getText().toString().trim();
		String issuerCode = issuerCodeEdit.getText().toString().trim();
		String city = cityEdit.getText().toString().trim();
		String street = streetEdit.getText().toString().trim();
		String house = houseEdit.getText().toString().trim();
		String flat = flatEdit.getText().toString().trim();
		Date date = calendar.getTime();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String issueDate = "";

		if (dateSet)
			issueDate = formatter.format(date);

		String corps = corpsEdit.getText().toString().trim();
		String building = buildingEdit.getText().toString().trim();
		Long addressKind = null;
		String addressValue = null;

		// Same exclusivity rule as in submit. With both corps and building filled, neither branch
		// runs and the address counts as empty.
		if (!corps.equals("") && building.equals(""))
		{
			addressKind = 1L;
			addressValue = corps;
		}

		else if (corps.equals("") && !building.equals(""))
		{
			addressKind = 2L;
			addressValue = building;
		}

		boolean notChanged = false;

		// Example: the snapshot has kind 1 and value "2". Corps "2" with an empty building gives
		// kind 1 and "2", so the address is unchanged. Clearing corps gives a null kind, which
		// counts as unchanged only if the snapshot had no kind and no value.
		if (addressKind != null && addressValue != null)
			notChanged = (addressKind.equals(savedFields.addressKind) && addressValue.equals(savedFields.addressValue));
		else
			notChanged = (savedFields.addressKind == null && savedFields.addressValue == null);

		// A field matches its snapshot only on an exact text match, so typing a character and
		// deleting it hides the save button again.
		return !(series.equals(savedFields.series) && number.trim().equals(savedFields.number) && issuer.trim().equals(savedFields.issuer)
			&& issuerCode.trim().equals(savedFields.issuerCode) && issueDate.trim().equals(savedFields.issueDate) && city.trim().equals(savedFields.city)
			&& street.trim().equals(savedFields.street) && house.trim().equals(savedFields.house) && flat.trim().equals(savedFields.flat) && notChanged);
	}

	/**
	 * One watcher serves all fields, and any edit reruns hasChanges over the whole form. dateText
	 * is watched too, so a picked date updates the button through updateDateText.
	 */
	private void addTextWatchers()
	{
		TextWatcher textWatcher = new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
			{
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
			{
			}

			@Override
			public void afterTextChanged(Editable editable)
			{
				setSaveButtonVisible(hasChanges());
			}
		};
		seriesEdit.addTextChangedListener(textWatcher);
		numberEdit.addTextChangedListener(textWatcher);
		issuerEdit.addTextChangedListener(textWatcher);
		dateText.addTextChangedListener(textWatcher);
		issuerCodeEdit.addTextChangedListener(textWatcher);
		cityEdit.addTextChangedListener(textWatcher);
		streetEdit.addTextChangedListener(textWatcher);
		houseEdit.addTextChangedListener(textWatcher);
		flatEdit.addTextChangedListener(textWatcher);
		corpsEdit.addTextChangedListener(textWatcher);
		buildingEdit.addTextChangedListener(textWatcher);
	}

	private void setSaveButtonVisible(boolean visible)
	{
		// INVISIBLE keeps the button's space in the action bar, so showing or hiding it does not
		// shift the other views.
		if (visible)
			saveButtonFrame.setVisibility(View.VISIBLE);
		else
			saveButtonFrame.setVisibility(View.INVISIBLE);
	}

	/**
	 * Opens the date picker at the calendar's date. Calendar months and picker months are both
	 * zero-based, so no shift is needed.
	 */
	public void showDatePicker(View view)
	{
		DatePickerDialog dialog = new DatePickerDialog(getHostActivity(), dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
			calendar.get(Calendar.DATE));
		dialog.setOnShowListener(new DialogInterface.OnShowListener()
		{
			@Override
			public void onShow(DialogInterface dialogInterface)
			{
				// Sets the host window's soft input mode to always hidden once the dialog is
				// shown; the mode is not restored here.
				getHostActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		});
		dialog.show();
	}

	private void updateDateText()
	{
		// Formats the date and year in the device locale. The text goes into dateText, which the
		// shared watcher observes once it is attached.
		String dateString = DateUtils.formatDateTime(getContext(), calendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
		dateText.setText(dateString);
	}

	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		// Sets only year, month and day and leaves the time fields as they were. dateSet is raised
		// before updateDateText because the text change fires the watcher, and hasChanges must
		// already see the date as set.
		public void onDateSet(DatePicker view, int year, int month, int day)
		{
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, month);
			calendar.set(Calendar.DATE, day);
			dateSet = true;
			dateText.setVisibility(View.VISIBLE);
			dateEmptyText.setVisibility(View.INVISIBLE);
			updateDateText();
		}
	};


	/**
	 * Baseline field values used only for change detection; text fields hold "" instead of null.
	 */
	private class SavedFields
	{
		public String series;
		public String number;
		public String issuer;
		public String issueDate;
		public String issuerCode;
		public String city;
		public String street;
		public String house;
		public String flat;
		/**
		 * Kept as in the passport, possibly null, to match the nullable kind and value that
		 * hasChanges builds.
		 */
		public Long addressKind;
		public String addressValue;
	}

	@Override
	public void applyOrientation()
	{
		getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void goBack()
	{
		hideKeyboard();

		// Going back with unsaved changes asks before leaving; otherwise it returns straight to
		// the driver cards tab.
		if (hasChanges())
			showSaveDialog();
		else
			getHostActivity().showDriverCardsTab(2, true, TransitionType.Back);
	}

	private void showSaveDialog()
	{
		// "Yes" runs submit, which navigates only after a successful save and keeps the form open
		// if corps and building are both filled. "No" drops the edits and returns to the tab. The
		// neutral button has no listener and only closes the dialog.
		new AlertDialog.Builder(getHostActivity()).setMessage("Сохранить изменения?")
			.setPositiveButton("Да", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialogInterface, int i)
				{
					submit();
				}
			}).setNegativeButton("Нет", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
				getHostActivity().showDriverCardsTab(2, true, TransitionType.Back);
			}
		}).setNeutralButton("Остаться", null).create().show();
	}

	@Override
	public void updateTopPadding()
	{
		// The top offset is scaled and truncated to int; for example, an offset of 24 with a
		// factor of 1.5 gives 36. The result is added to the current margin, so each call moves
		// the action bar down by that amount again, and a height of zero leaves the params
		// untouched.
		int topHeight = (int) ((double) getTopOffset() * getScaleFactor());
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) actionBarFrame4.getLayoutParams();

		if (topHeight != 0)
		{
			params.topMargin += topHeight;
			actionBarFrame4.setLayoutParams(params);
		}
	}
}
