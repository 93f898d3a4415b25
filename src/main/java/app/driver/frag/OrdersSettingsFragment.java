/*
 * Shows the driver's order-related settings as rows of titles, values and tappable frames, and
 * lets the driver switch the order filter or open the country, organization and taxometer screens.
 * onCreateView binds every view, applies one typeface, wires each row's click handler and then
 * fills the values once through updateSummary from the app-wide session, auth and settings
 * objects. The filter row leads to showFilterMenu, which offers On and Off items. Picking one
 * records the mode locally and sends it to the server, and the response callback rewrites the
 * filter value on the UI thread. Within this class only the filter value is rewritten after the
 * view is created.
 */
package app.driver.frag;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import est.auth.Inner.model.APIError;
import est.auth.Media.utils.TypefaceProvider;
import est.auth.Responses.City;
import est.auth.Responses.Country;
import est.auth.Responses.Organization;
import est.auth.callbacks.CountriesListCallback;
import est.auth.callbacks.OrganizationsCallback;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.RequestCallback;
import est.driver.common.TransitionType;
import est.driver.items.menu.ActionMenu;
import est.driver.json.ApiResponse;
import est.driver.json.SettingRequest;
import est.driver.user.UserSession;

import java.util.ArrayList;

public class OrdersSettingsFragment extends BaseFragment2 {
	public static boolean visible = false;

	public static OrdersSettingsFragment newInstance() {
		return new OrdersSettingsFragment();
	}

	@Override
	public BaseFragment2 createInstance() {
		return null;
	}

	@Override
	public BaseFragment2 createTabInstance() {
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Row titles, bound by id in onCreateView and given the regular typeface; itemTitle1 to
	 * itemTitle5 match the values with the same digit in their ids.
	 */
	TextView titleView;
	TextView itemTitle1;
	TextView itemTitle2;
	TextView itemTitle3;
	TextView itemTitle4;
	TextView itemTitle5;
	TextView filterTitle;
	TextView cityTitle;
	TextView organizationTitle;
	TextView taxometerTitle;

	/**
	 * Value labels; updateSummary fills the filter, city and organization ones, and the filter
	 * label is also rewritten by the filter request callback.
	 */
	TextView filterValue;
	TextView cityValue;
	TextView organizationValue;
	TextView taxometerValue;
	TextView itemValue1;
	TextView itemValue2;
	TextView itemValue3;
	TextView itemValue4;
	TextView itemValue5;

	/**
	 * Tappable row frames; the filter, city, organization and taxometer frames start their row's
	 * action.
	 */
	FrameLayout filterButton;
	FrameLayout cityButton;
	FrameLayout organizationButton;
	FrameLayout taxometerButton;
	FrameLayout button1;
	FrameLayout button2;
	FrameLayout button3;
	FrameLayout button4;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f_settings_orders, container, false);

		titleView = (TextView) view.findViewById(R.id.title1);
		itemTitle1 = (TextView) view.findViewById(R.id.itemTitle1);
		itemTitle2 = (TextView) view.findViewById(R.id.itemTitle2);
		itemTitle3 = (TextView) view.findViewById(R.id.itemTitle3);
		itemTitle4 = (TextView) view.findViewById(R.id.itemTitle4);
		itemTitle5 = (TextView) view.findViewById(R.id.itemTitle5);
		filterTitle =(TextView) view.findViewById(R.id.itemTitleFilter);
		cityTitle =(TextView) view.findViewById(R.id.itemTitleCity);
		organizationTitle =(TextView) view.findViewById(R.id.itemTitleOrganization);
		taxometerTitle =(TextView) view.findViewById(R.id.itemTitleTaxometer);

		filterValue = (TextView) view.findViewById(R.id.itemValueFilter);
		cityValue = (TextView) view.findViewById(R.id.itemValueCity);
		organizationValue = (TextView) view.findViewById(R.id.itemValueOrganization);
		taxometerValue = (TextView) view.findViewById(R.id.itemValueTaxometer);
		itemValue1 = (TextView) view.findViewById(R.id.itemValue1);
		itemValue2 = (TextView) view.findViewById(R.id.itemValue2);
		itemValue3 = (TextView) view.findViewById(R.id.itemValue3);
		itemValue4 = (TextView) view.findViewById(R.id.itemValue4);
		itemValue5 = (TextView) view.findViewById(R.id.itemValue5);

		filterButton = (FrameLayout) view.findViewById(R.id.flButtonFilter);
		cityButton = (FrameLayout) view.findViewById(R.id.flButtonCity);
		organizationButton = (FrameLayout) view.findViewById(R.id.flButtonOrganization);
		taxometerButton = (FrameLayout) view.findViewById(R.id.flButtonTaxometer);
		button1 = (FrameLayout) view.findViewById(R.id.flButton1);
		button2 = (FrameLayout) view.findViewById(R.id.flButton2);
		button3 = (FrameLayout) view.findViewById(R.id.flButton3);
		button4 = (FrameLayout) view.findViewById(R.id.flButton4);

		//Задаём шрифт для заголовков и значений
		Typeface pfSquareSansProRegular = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProRegular);
		titleView.setTypeface(pfSquareSansProRegular);
		itemTitle1.setTypeface(pfSquareSansProRegular);
		itemTitle2.setTypeface(pfSquareSansProRegular);
		itemTitle3.setTypeface(pfSquareSansProRegular);
		itemTitle4.setTypeface(pfSquareSansProRegular);
		itemTitle5.setTypeface(pfSquareSansProRegular);
		filterTitle.setTypeface(pfSquareSansProRegular);
		cityTitle.setTypeface(pfSquareSansProRegular);
		organizationTitle.setTypeface(pfSquareSansProRegular);
		taxometerTitle.setTypeface(pfSquareSansProRegular);

		filterValue.setTypeface(pfSquareSansProRegular);
		cityValue.setTypeface(pfSquareSansProRegular);
		organizationValue.setTypeface(pfSquareSansProRegular);
		taxometerValue.setTypeface(pfSquareSansProRegular);
		itemValue1.setTypeface(pfSquareSansProRegular);
		itemValue2.setTypeface(pfSquareSansProRegular);
		itemValue3.setTypeface(pfSquareSansProRegular);
		itemValue4.setTypeface(pfSquareSansProRegular);
		itemValue5.setTypeface(pfSquareSansProRegular);

		// The filter row works only while the session's driver state has a parking id of zero or
		// more; otherwise a long toast says the driver must start a shift first. A null session
		// makes the tap do nothing.
		filterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UserSession session = getUser();
				if (session == null) {
					return;
				}
				if (session.driverState.getParkingId()>=0) {
					//Выключение и включение фильтра
					showFilterMenu();
				} else {
					Toast.makeText(getContext(), "Для изменения настроек фильтра нужно выйти на смену", Toast.LENGTH_LONG).show();
				}
			}
		});
		// The city row is gated by the auth user status: below 3 asks the user to sign in, from 3
		// up to below 5 asks for a confirmed phone number, and only 5 or higher loads countries.
		// For example, status 4 fails the first test and shows the phone message.
		cityButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (ESTApp.instance.auth.getUserStatus() < 3) {
					runOnUi(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getHostActivity(), "Необходимо войти в учетную запись", Toast.LENGTH_SHORT).show();
						}
					});
				} else if (ESTApp.instance.auth.getUserStatus() < 5) {
					runOnUi(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getHostActivity(), "Необходимо иметь подтвержденный номер телефона", Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					//Страны
					ESTApp.instance.auth.loadCountriesList(new CountriesListCallback() {
						@Override
						public void onCountriesLoaded(ArrayList<Country> countries) {
							hideKeyboard();
							getHostActivity().showCountryPicker(countries, 2, 1, TransitionType.Standard);
						}
						@Override
						public void onEmpty() {
							Toast.makeText(getHostActivity(), "Ошибка получения стран", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
		// Uses the same status thresholds as the city row but reports them through showInfo
		// instead of toasts.
		organizationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (ESTApp.instance.auth.getUserStatus() < 3) {
					showInfo("Необходимо войти в учетную запись");
				} else if (ESTApp.instance.auth.getUserStatus() < 5) {
					showInfo("Необходимо иметь подтвержденный номер телефона");
				} else {
					//Список организаций
					ESTApp.instance.auth.loadOrganizations(new OrganizationsCallback() {
						@Override
						public void onOrganizationsUpdated(ArrayList<Organization> organizations) {
							getHostActivity().showOrganizations(organizations, true, false, TransitionType.Next);
						}

						@Override
						public void onStart() {
							//Текущий город не поддерживается
							showInfo("Текущий город не поддерживается");
						}
						@Override
						public void onError(APIError err) { showErrorMessage("Не удалось получить список организаций", err);
						}

						@Override
						public void onOrganizationsLoaded(ArrayList<Organization> organizations) {
							getHostActivity().showOrganizations(organizations, true, false, TransitionType.Next);
						}
					});
				}
			}
		});
		// The taxometer row opens its screen without any status check.
		taxometerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getHostActivity().showTaxometer(0, TransitionType.Standard);
			}
		});
		button1.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View view) {}});
		button2.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View view) {}});
		button3.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View view) {}});
		button4.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View view) {}});

		// Runs after every view is bound because updateSummary writes into the fields assigned
		// above; calling it earlier would dereference null fields.
		updateSummary();

		return view;
	}


	/**
	 * Fills the filter, city and organization values from global state. The filter reads "No
	 * connection" when the API object is missing or disconnected, or the session or its driver
	 * state is null; otherwise mode 1 reads "On" and any other mode, such as 0 or 2, reads "Off".
	 * City falls back to "Not determined" and organization to "Not connected" when absent.
	 */
	private void updateSummary() {
		UserSession session = ESTApp.instance.session;
		if ((ESTApp.instance.api == null) || (!ESTApp.instance.api.isConnected()) || (session == null) || (session.driverState == null)) {
			filterValue.setText("Нет подключения");
		} else {
			String resultState;
			int state = session.driverState.getFilterMode();
			if (state == 1) {
				resultState = "Включен";
			} else {
				resultState = "Выключен";
			}
			filterValue.setText(resultState);
		}
		//Город
		City city =  ESTApp.instance.auth.getCity();
		String cityText;
		if (city != null){
			cityText = city.getName();
		}else{
			cityText = "Не определено";
		}
		cityValue.setText(cityText);
		//Организация
		Organization organization =  ESTApp.instance.settings.currentOrganization;
		String organizationText;
		if (organization != null){
			organizationText = organization.getOrganizationName();
		}else{
			organizationText = "Не подключено";
		}
		organizationValue.setText(organizationText);
	}
	/**
	 * Отображение меню настроек фильтра
	 */

	public void showFilterMenu() {
		final UserSession session = ESTApp.instance.session;
		if (session == null) {
			return;
		}

		try {
			ActionMenu menu = new ActionMenu(null, 0, null);
			// Connection is checked here because the menu items send through ESTApp.instance.api;
			// with no API, no connection or no driver state a toast asks to connect to an
			// organization and no menu is shown.
			if ((ESTApp.instance.api == null) || !ESTApp.instance.api.isConnected() || (session.driverState == null))
			{
				Toast.makeText(getHostActivity(), "Необходимо подключение к организации",
						Toast.LENGTH_SHORT).show();
				return;
			}

			// The current mode decides which item carries the check mark: 1 marks On, 0 marks Off,
			// and any other value leaves both unmarked.
			int currentState = session.driverState.getFilterMode();
			// One callback serves both items. A failure shows a toast on the UI thread; a response
			// re-reads the mode from the session's driver state rather than from the response, and
			// leaves the label alone once the fragment is no longer attached.
			RequestCallback cb = new RequestCallback() {
				@Override
				public void onFailure() {
					runOnUi(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getHostActivity(), "Не удалось изменить настройки фильтра",
									Toast.LENGTH_SHORT).show();
						}
					});
				}

				@Override
				public void onResponse(ApiResponse response) {
					runOnUi(new Runnable() {
						@Override
						public void run() {
							int state = session.driverState.getFilterMode();
							if (!isAdded() || getActivity() == null) {
								return;
							}
							String resultState;
							if (state == 1) {
								resultState = "Включен";
							} else {
								resultState = "Выключен";
							}

							filterValue.setText(resultState);
						}
					});
				}
			};
			menu.add(getString(R.string.menu_on), currentState == 1 ? R.drawable.m_check : 0,  new ActionMenu.ActionMenuItemListener() {
				@Override
				public void onClick() {
					// The local filter mode is set before the request is sent, so it already holds
					// the new value whatever the request's outcome; both items send the same
					// setting id and differ only in the value "1" or "0".
					SettingRequest settingRequest = new SettingRequest(1022L, "1");

					ESTApp.instance.filterSettings.setMode(1);
					ESTApp.instance.api.sendSetting(settingRequest, cb);
				}
			});
			menu.add(getString(R.string.menu_off), currentState == 0 ? R.drawable.m_check : 0, new ActionMenu.ActionMenuItemListener() {
				@Override
				public void onClick() {
					SettingRequest settingRequest = new SettingRequest(1022L, "0");

					ESTApp.instance.filterSettings.setMode(0);
					ESTApp.instance.api.sendSetting(settingRequest, cb);
				}
			});
			// Only the item list is passed to the host activity, which displays the menu.
			getHostActivity().showMenu(menu.items);
		} catch (Exception e) {
			com.flurry.android.e.a(ESTApp.instance, e);
		}
	}

	@Override
	public boolean isBusy() {
		return true;
	}

}
