/*
 * Shows an editable form for a driver's licence (series, number, issuer, start and end dates, and
 * category toggles) and sends it to the server through the app's auth object. onCreateView binds
 * the views and listeners, reads the licence from the arguments, fills the form, records a
 * snapshot of the loaded values and only then attaches the text watchers. Every edit, date pick or
 * category tap compares the form against that snapshot through hasChanges to show or hide the save
 * button. Going back with unsaved changes asks whether to save. The two Calendar fields and their
 * set flags are shared by the date pickers, hasChanges and save.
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
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import est.auth.Inner.model.APIError;
import est.auth.Media.utils.TypefaceProvider;
import est.auth.Responses.DriverLicense;
import est.auth.callbacks.StatusCallback;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;
import est.driver.items.LicenseCategoryAdapter;
import est.driver.items.LicenseCategoryItem;
import est.gui.controls.PreImeEditText;
import est.gui.keyboard.KeyboardListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LicenseFragment extends BaseFragment2 {

	ScrollView scrollView;

	TextView titleView;

	FrameLayout actionBarFrame3;
	FrameLayout saveButtonFrame;

	LinearLayout rootLayout;

	FrameLayout seriesFrame, numberFrame, issuerFrame, startDateFrame, endDateFrame;
	PreImeEditText seriesInput, numberInput, issuerInput;
	TextView startDateEmptyView, startDateView, endDateEmptyView, endDateView;

	View seriesDivider, numberDivider, issuerDivider, startDateDivider, endDateDivider;

	GridView categoriesGrid;

	/**
	 * The licence being edited. save writes the form values into this same object before sending
	 * it.
	 */
	DriverLicense license;
	LicenseCategoryAdapter categoryAdapter;

	/**
	 * A Calendar always holds some date (today by default), so these flags record whether a date
	 * was actually loaded or picked. Only then are dates compared in hasChanges and written in
	 * save.
	 */
	private boolean startDateSet = false;
	private boolean endDateSet = false;

	/**
	 * The list passed to the category adapter. populateFields clears and refills it and then
	 * notifies the adapter, so grid positions index straight into it.
	 */
	public List<LicenseCategoryItem> categories = new ArrayList<>();

	/**
	 * Created in populateFields, so pickers, hasChanges and save must not run before it.
	 */
	Calendar startDate;

	/**
	 * Copies the picked year, month and day into startDate and marks it set. The date text view is
	 * shown before the label text changes.
	 */
	DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year,
							  int monthOfYear, int dayOfMonth) {
			startDate.set(Calendar.YEAR, year);
			startDate.set(Calendar.MONTH, monthOfYear);
			startDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			startDateSet = true;
			// Changing the label text fires the text watcher, and that is how a picked date makes
			// the save button appear.
			startDateView.setVisibility(View.VISIBLE);
			startDateEmptyView.setVisibility(View.INVISIBLE);
			updateStartDateLabel();
		}
	};

	Calendar endDate;

	/**
	 * Mirrors startDateListener for the end date.
	 */
	DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year,
							  int monthOfYear, int dayOfMonth) {
			endDate.set(Calendar.YEAR, year);
			endDate.set(Calendar.MONTH, monthOfYear);
			endDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			endDateSet = true;
			endDateView.setVisibility(View.VISIBLE);
			endDateEmptyView.setVisibility(View.INVISIBLE);
			updateEndDateLabel();
		}
	};

	@Override
	public BaseFragment2 createInstance() {
		return new LicenseFragment();
	}

	@Override
	public void applyOrientation() {
		// The form is locked to portrait.
		getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		View view = layoutInflater.inflate(R.layout.f_drivercard_documents_license, container, false);

		scrollView = (ScrollView) view.findViewById(R.id.scrollView);

		titleView = (TextView) view.findViewById(R.id.actionBarTitle);

		actionBarFrame3 = (FrameLayout) view.findViewById(R.id.actionBarFrame);
		saveButtonFrame = (FrameLayout) view.findViewById(R.id.actionbarSaveButton);

		rootLayout = (LinearLayout) view.findViewById(R.id.root);

		seriesFrame = (FrameLayout) view.findViewById(R.id.frameSeries);
		numberFrame = (FrameLayout) view.findViewById(R.id.frameNumber);
		issuerFrame = (FrameLayout) view.findViewById(R.id.frameIssuer);
		startDateFrame = (FrameLayout) view.findViewById(R.id.frameStartDate);
		endDateFrame = (FrameLayout) view.findViewById(R.id.frameEndDate);

		seriesInput = (PreImeEditText) view.findViewById(R.id.etSeries);
		numberInput = (PreImeEditText) view.findViewById(R.id.etNumber);
		issuerInput = (PreImeEditText) view.findViewById(R.id.etIssuer);
		startDateEmptyView = (TextView) view.findViewById(R.id.tvStartDateEmpty);
		startDateView = (TextView) view.findViewById(R.id.tvStartDate);
		endDateEmptyView = (TextView) view.findViewById(R.id.tvEndDateEmpty);
		endDateView = (TextView) view.findViewById(R.id.tvEndDate);

		seriesDivider = view.findViewById(R.id.dividerSeries);
		numberDivider = view.findViewById(R.id.dividerNumber);
		issuerDivider = view.findViewById(R.id.dividerIssuer);
		startDateDivider = view.findViewById(R.id.dividerStartDate);
		endDateDivider = view.findViewById(R.id.dividerEndDate);

		categoriesGrid = (GridView) view.findViewById(R.id.gvLicenseCategories);

		scrollView.setVerticalScrollBarEnabled(false);

		getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProRegular);
		Typeface tfLight = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);
		getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProItalic);
		getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.Wingdings2);

		// Every text field and label uses the light face. The same face is handed to the category
		// adapter below.
		titleView.setTypeface(tfLight);
		seriesInput.setTypeface(tfLight);
		numberInput.setTypeface(tfLight);
		issuerInput.setTypeface(tfLight);
		startDateEmptyView.setTypeface(tfLight);
		startDateView.setTypeface(tfLight);
		endDateEmptyView.setTypeface(tfLight);
		endDateView.setTypeface(tfLight);

		// Only the hidden event does anything here: it drops focus from the current field. The
		// other callbacks are empty.
		ESTApp.instance.keyboardManager.addListener(new KeyboardListener() {

			@Override public void onKeyboardShown() {
			}

			@Override public void onKeyboardHidden() {
				clearCurrentFocus();
			}


			@Override
			public void onKeyboardShown(int height) {}

			@Override
			public void onKeyboardChanged() {}

			@Override
			public void onKeyboardChanged(int pixels) {}
		});

		// The row frame and the input share one handler, so tapping anywhere on the row focuses
		// and selects the field.
		View.OnClickListener clickForSeries = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				focusAndSelect(seriesInput);
			}
		};

		seriesFrame.setOnClickListener(clickForSeries);
		seriesInput.setOnClickListener(clickForSeries);
		// The keyboard handler is attached only when the field gains focus, not when it loses it.
		seriesInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if(hasFocus) {
					attachKeyboardHandler(seriesInput);
				}
			}

		});

		View.OnClickListener clickForNumber = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				focusAndSelect(numberInput);
			}
		};

		numberFrame.setOnClickListener(clickForNumber);
		numberInput.setOnClickListener(clickForNumber);
		numberInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if(hasFocus) {
					attachKeyboardHandler(numberInput);
				}
			}

		});

		View.OnClickListener clickForIssuer = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				focusAndSelect(issuerInput);
			}
		};

		issuerFrame.setOnClickListener(clickForIssuer);
		issuerInput.setOnClickListener(clickForIssuer);
		issuerInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if(hasFocus) {
					attachKeyboardHandler(issuerInput);
				}
			}

		});

		// Date rows have no input, so tapping the frame opens a picker seeded with the current
		// Calendar value.
		startDateFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pickStartDate(view);
			}
		});

		endDateFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pickEndDate(view);
			}
		});

		// The keyboard is hidden before saving so the loader and any error are not covered by it.
		saveButtonFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				save();
			}
		});

		// A tap on empty space in the form dismisses the keyboard.
		rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
			}
		});

		// The adapter must exist before populateFields, which calls notifyDataSetChanged on it.
		categoryAdapter = new LicenseCategoryAdapter(getHostActivity(), categories, tfLight);
		categoriesGrid.setAdapter(categoryAdapter);

		categoriesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// every category can be toggled

				if (position < categories.size()) {
					// Positions 0–5 are A–D, E and X as added in populateFields.
					LicenseCategoryItem category = categories.get(position);

					// The item is flipped in place and the grid redrawn. The save button then
					// follows the comparison with the snapshot, so toggling twice hides it again.
					category.setChecked(!category.isChecked());

					categoryAdapter.notifyDataSetChanged();

					setSaveVisible(hasChanges());
				}
			}
		});

		// Order matters: the licence must be read before fields are filled, and the snapshot taken
		// after filling. Watchers are added inside takeSnapshot, so setText during filling does
		// not call hasChanges while snapshot is still null.
		readArguments();
		populateFields();

		takeSnapshot();

		// The form starts equal to the snapshot, so the save button starts hidden.
		setSaveVisible(false);

		return view;
	}

	private void save() {
		// The loader is hidden again in both the error and success callbacks.
		showLoader();

		String series = seriesInput.getText().toString().trim();
		String number = numberInput.getText().toString().trim();
		String issuer = issuerInput.getText().toString().trim();

		// Uses the same pattern populateFields parses with, so a loaded date round-trips
		// unchanged.
		SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd");

		Date sd = startDate.getTime();
		Date ed = endDate.getTime();

		String startDateServer = serverFormat.format(sd);
		String endDateServer = serverFormat.format(ed);

		StringBuilder categoriesStringBuilder = new StringBuilder();

		// Checked names are joined in list order with no separator. For example, B and D checked
		// give "BD", and nothing checked gives "".
		for (LicenseCategoryItem category : categories) {
			if (category.isChecked()) {
				categoriesStringBuilder.append(category.getName());
			}
		}

		String categoriesString = "";

		if (categoriesStringBuilder.length() > 0) {
			categoriesString = categoriesStringBuilder.toString();
		}

		license.setSeries(series);
		license.setNumber(number);
		license.setIssuer(issuer);

		// Unset dates are not written, so the licence keeps whatever date it already held.
		if (startDateSet) {
			license.setStartDate(startDateServer);
		}

		if (endDateSet) {
			license.setEndDate(endDateServer);
		}

		// Categories are always written, as an empty string when none is checked.
		license.setCategories(categoriesString);

		// The request is asynchronous. The fragment stays on screen with the loader until one of
		// the callbacks runs.
		ESTApp.instance.auth.saveDriverLicense(license, new StatusCallback() {

			@Override
			public void onError(APIError error) {
				hideLoader();
				showApiError(error);
			}

			@Override
			public void onSuccess() {
				hideLoader();

				// On success the host switches to the driver cards tab with a back transition, and
				// then any registered card listener is told the card changed.
				getHostActivity().showDriverCardsTab(2, true, TransitionType.Back);

				if (ESTApp.instance != null && ESTApp.instance.driverCardListener != null) {
					ESTApp.instance.driverCardListener.onDriverCardChanged();
				}
			}
		});
	}

	private void readArguments() {

		// The field is reset first; a missing bundle or key ends in an empty licence.
		license = null;

		Bundle arguments = getArguments();

		if (arguments != null) {

			license = arguments.getParcelable("driverLicense");
		}
		// A driver without a licence on the server gets an empty one to fill in.
		if (license == null)
			license = new DriverLicense();
	}

	private void populateFields() {

		// readArguments always leaves a licence, so this branch runs whenever it is called after
		// it.
		if (license != null) {

			// Both calendars default to now, so a missing date opens its picker at today.
			startDate = Calendar.getInstance();
			endDate = Calendar.getInstance();

			String series = license.getSeries();
			String number = license.getNumber();
			String issuer = license.getIssuer();
			String startDateString = license.getStartDate();
			String endDateString = license.getEndDate();

			// Date.getYear counts from 1900 and getMonth from zero, which matches Calendar.MONTH.
			// clear drops the time-of-day left over from getInstance.
			if (startDateString != null) {
				SimpleDateFormat parse = new SimpleDateFormat("yyyy-MM-dd");

				try {
					Date currentDate = new Date();
					Date ad = parse.parse(startDateString);

					startDate.clear();
					startDate.set((ad.getYear() + 1900), ad.getMonth(), ad.getDate());
					startDateSet = true;
					updateStartDateLabel();
					startDateView.setVisibility(View.VISIBLE);
					startDateEmptyView.setVisibility(View.INVISIBLE);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else {
				// With no date the placeholder is shown in place of the date text.
				startDateSet = false;
				startDateView.setVisibility(View.INVISIBLE);
				startDateEmptyView.setVisibility(View.VISIBLE);
			}

			if (endDateString != null) {
				SimpleDateFormat parse = new SimpleDateFormat("yyyy-MM-dd");

				try {
					Date currentDate = new Date();
					Date ad = parse.parse(endDateString);

					endDate.clear();
					endDate.set((ad.getYear() + 1900), ad.getMonth(), ad.getDate());
					endDateSet = true;
					updateEndDateLabel();
					endDateView.setVisibility(View.VISIBLE);
					endDateEmptyView.setVisibility(View.INVISIBLE);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else {
				endDateSet = false;
				endDateView.setVisibility(View.INVISIBLE);
				endDateEmptyView.setVisibility(View.VISIBLE);
			}

			// Null values leave the inputs as inflated. The snapshot treats them as "" to match.
			if (series != null) {
				seriesInput.setText(series);
			}

			if (number != null) {
				numberInput.setText(number);
			}

			if (issuer != null) {
				issuerInput.setText(issuer);
			}

			String categoryLetters = license.getCategories();

			if (categoryLetters == null) {
				categoryLetters = "";
			}

			// Letters are matched with contains, so "BC" checks B and C. The add order fixes grid
			// positions 0–5 as A–D, E, X.
			categories.clear();
			categories.add(new LicenseCategoryItem("A", categoryLetters.contains("A")));
			categories.add(new LicenseCategoryItem("B", categoryLetters.contains("B")));
			categories.add(new LicenseCategoryItem("C", categoryLetters.contains("C")));
			categories.add(new LicenseCategoryItem("D", categoryLetters.contains("D")));

			categories.add(new LicenseCategoryItem("E", categoryLetters.contains("E")));
			categories.add(new LicenseCategoryItem("X", categoryLetters.contains("X")));

			// The adapter was given this list, so a notify is enough to show the refilled items.
			categoryAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void goBack() {

		// With changes pending the user is asked. Otherwise the view goes straight back to the
		// driver cards tab.
		hideKeyboard();

		if (hasChanges()) {
			showSaveDialog();
		} else {
			getHostActivity().showDriverCardsTab(2, true, TransitionType.Back);
		}
	}

	private void showSaveDialog() {
		DialogInterface.OnClickListener saveClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				save();
			}
		};

		DialogInterface.OnClickListener backClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				getHostActivity().showDriverCardsTab(2, true, TransitionType.Back);
			}
		};

		// The positive button saves, which also navigates back on success. The negative button
		// leaves without saving. The neutral button has no listener, so it only closes the dialog
		// and the form stays open.
		AlertDialog dialog =
			new AlertDialog.Builder(getHostActivity())
				.setMessage("Сохранить изменения?")
				.setPositiveButton("Да", saveClickListener)
				.setNegativeButton("Нет", backClickListener)
				.setNeutralButton("Остаться", null)
				.create();

		dialog.show();
	}

	@Override
	public void updateTopPadding() {

		// The offset is scaled and truncated to int. For example, 24 × 1.5 gives 36, added to the
		// action bar's current top margin.
		int totalOffset = (int) (getTopOffset() * getScaleFactor());


		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) actionBarFrame3.getLayoutParams();

		// A zero offset leaves the layout params untouched.
		if (totalOffset != 0) {

			mlp.topMargin += totalOffset;
			actionBarFrame3.setLayoutParams(mlp);
		}
	}

	@Override
	public BaseFragment2 createTabInstance() {
		return null;
	}

	@Override
	public boolean isSideMenuAvailable() {
		return false;
	}

	@Override
	public boolean isBusy() {
		return true;
	}

	/**
	 * Form values as loaded from the licence, with nulls stored as "", and used as the baseline
	 * for hasChanges.
	 */
	private class Snapshot {

		public String series;
		public String number;
		public String issuer;
		public String startDate;
		public String endDate;
		public String categories;
	}

	private Snapshot snapshot;

	private void takeSnapshot() {

		snapshot = new Snapshot();

		// Nulls become "" because hasChanges compares against trimmed input text and unset dates
		// as "".
		snapshot.series = license.getSeries() != null ? license.getSeries() : "";
		snapshot.number = license.getNumber() != null ? license.getNumber() : "";
		snapshot.issuer = license.getIssuer() != null ? license.getIssuer() : "";
		snapshot.startDate = license.getStartDate() != null ? license.getStartDate() : "";
		snapshot.endDate = license.getEndDate() != null ? license.getEndDate() : "";
		snapshot.categories = license.getCategories() != null ? license.getCategories() : "";

		// Watchers are attached only once the snapshot exists, because they call hasChanges.
		addTextWatchers();
	}

	private boolean hasChanges() {
		// Rebuilds each value the way save would and compares it with the snapshot. Categories are
		// joined in list order, and inputs are trimmed, so adding only surrounding spaces counts
		// as no change.
		StringBuilder categoriesStringBuilder = new StringBuilder();

		for (LicenseCategoryItem category : categories) {
			if (category.isChecked()) {
				categoriesStringBuilder.append(category.getName());
			}
		}

		String categoriesString = "";

		if (categoriesStringBuilder.length() > 0) {
			categoriesString = categoriesStringBuilder.toString();
		}

		SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd");

		Date sd = startDate.getTime();
		Date ed = endDate.getTime();

		String _startDate = "";
		String _endDate = "";

		// An unset date compares as "", matching a snapshot taken from a null licence date.
		if (startDateSet) _startDate = serverFormat.format(sd);
		if (endDateSet) _endDate = serverFormat.format(ed);

		String _series = seriesInput.getText().toString().trim();
		String _number = numberInput.getText().toString().trim();
		String _issuer = issuerInput.getText().toString().trim();

		// Returns true if any single value differs from the snapshot.
		return !(
				_series.equals(snapshot.series)
						&& _number.trim().equals(snapshot.number)
						&& _issuer.trim().equals(snapshot.issuer)
						&& _startDate.trim().equals(snapshot.startDate)
						&& _endDate.trim().equals(snapshot.endDate)
						&& categoriesString.equals(snapshot.categories)
		);
	}

	public void pickStartDate(View view) {
		// Opens at startDate's current year, month and day. The choice reaches startDateListener.
		DatePickerDialog dialog = new DatePickerDialog(
				getHostActivity(),
				startDateListener,
				startDate.get(Calendar.YEAR),
				startDate.get(Calendar.MONTH),
				startDate.get(Calendar.DAY_OF_MONTH));

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				// When the picker appears, the host window is asked to keep the soft keyboard
				// hidden so it does not pop up over the dialog.
				getHostActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		});

		dialog.show();
	}

	private void setSaveVisible(boolean visible) {

		// INVISIBLE rather than GONE keeps the button's space in the action bar, so the layout
		// does not shift when it toggles.
		if(visible) {
			saveButtonFrame.setVisibility(View.VISIBLE);
		} else {
			saveButtonFrame.setVisibility(View.INVISIBLE);
		}
	}

	private void updateStartDateLabel() {
		// Formats with date and year in the device's locale. The server string is built separately
		// in save.
		startDateView.setText(DateUtils.formatDateTime(getContext(), startDate.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
	}

	private void addTextWatchers() {

		// Only afterTextChanged is used. It re-evaluates changes on every edit, including date
		// label updates.
		TextWatcher textWatcher = new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				setSaveVisible(hasChanges());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		};

		seriesInput.addTextChangedListener(textWatcher);
		numberInput.addTextChangedListener(textWatcher);
		issuerInput.addTextChangedListener(textWatcher);
		// Date labels are watched too, because a picked date changes only their text.
		startDateView.addTextChangedListener(textWatcher);
		endDateView.addTextChangedListener(textWatcher);
	}

	public void pickEndDate(View view) {
		// Mirrors pickStartDate for the end date, seeded from endDate and reported to
		// endDateListener.
		DatePickerDialog dialog = new DatePickerDialog(
				getHostActivity(),
				endDateListener,
				endDate.get(Calendar.YEAR),
				endDate.get(Calendar.MONTH),
				endDate.get(Calendar.DAY_OF_MONTH));

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				getHostActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		});

		dialog.show();
	}

	private void updateEndDateLabel() {
		// Same locale formatting as the start label. Setting the text fires the watcher.
		endDateView.setText(DateUtils.formatDateTime(getContext(), endDate.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
	}
}
