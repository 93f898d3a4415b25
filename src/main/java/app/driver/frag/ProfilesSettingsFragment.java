/*
 * Lists the stored user profiles and lets the driver reset a profile's code attempts, open its
 * details, switch to it or add a new one. The adapter is built from the auth object's profile list
 * and reports row actions to a listener set in onCreateView. Switching always ends in
 * auth.updateProfile with the shared profileSwitched callback, which sends a following country or
 * organization list to the matching screen and shows any API error.
 */
package app.driver.frag;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;

import est.auth.Inner.model.APIError;
import est.auth.Inner.model.UserProfile;
import est.auth.Media.utils.TypefaceProvider;
import est.auth.Responses.Country;
import est.auth.Responses.Organization;
import est.auth.callbacks.CountryOrganizationsCallback;
import est.auth.callbacks.ErrorOrSuccessCallback;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;
import est.driver.items.ProfilesAdapter;
import est.gui.controls.ClickableEmptySpaceListView;

public class ProfilesSettingsFragment extends BaseFragment2 {
	/**
	 * Адаптер списка профилей
	 */
	ProfilesAdapter adapter;
	ClickableEmptySpaceListView listView;

	/**
	 * Итог переключения на другой профиль: вход по его токенам и загрузка контекста.
	 */
	private final CountryOrganizationsCallback profileSwitched = new CountryOrganizationsCallback() {
		@Override
		public void onStart() {
		}

		@Override
		public void onCountriesLoaded(ArrayList<Country> countries) {
			getHostActivity().showCountryList(countries, 0, TransitionType.Standard);
		}

		@Override
		public void onOrganizationsLoaded(ArrayList<Organization> organizations) {
			getHostActivity().showOrganizations(organizations, true, false, TransitionType.Standard);
		}

		@Override
		public void onError(APIError error) {
			showApiError(error);
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onFinishError(APIError error) {
			showApiError(error);
		}
	};

	public static ProfilesSettingsFragment newInstance()
	{
		return new ProfilesSettingsFragment();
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f_settings_profiles, container, false);

		listView = (ClickableEmptySpaceListView) view.findViewById(R.id.listView);

		//Задаём шрифт
		Typeface pfSquareSansProLight = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);
		Typeface pfSquareSansProRegular = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProRegular);

		adapter = new ProfilesAdapter(getHostActivity(), ESTApp.instance.auth.getProfiles(), pfSquareSansProLight, pfSquareSansProRegular);
		adapter.setProfileActionListener(new ProfilesAdapter.ProfileActionListener() {
			@Override
			public void onResetAttempts(int position) {
				// Resets the attempts on the adapter's own profile object, then redraws the list
				// so the row shows the new state.
				adapter.getProfile(position).resetCodeAttempts();
				resetState();
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onEdit(int position) {
				// Edit and details both open settings tab 3.
				getHostActivity().showSettingsTab(3, TransitionType.Standard);
			}
			@Override
			public void onShowDetails(int position) {
				getHostActivity().showSettingsTab(3, TransitionType.Standard);
			}

			@Override
			public void onSelect(int position) {
				final UserProfile profile = adapter.getProfile(position);
				UserProfile currentProfile = ESTApp.instance.auth.getProfile();
				// A profile counts as current only when a current profile exists and its user id
				// equals the tapped one; with no current profile every tap takes the plain switch
				// branch.
				boolean isCurrentProfile = (currentProfile != null && profile.getUserId() == currentProfile.getUserId());
				if (isCurrentProfile) {
					// Re-selecting the current profile clears the saved registration screen data
					// and refreshes the session before switching.
					getHostActivity().getSharedPreferences("regScreenSavedData", 0).edit().clear().commit();
					resetState();

					ESTApp.instance.auth.refreshSession(false, new ErrorOrSuccessCallback() {
						@Override
						public void onSuccess() {
							ESTApp.instance.sideMenu.close();
							ESTApp.instance.auth.updateProfile(profile, true, profileSwitched);
							resetState();
						}

						@Override
						public void onError(APIError err) {
							ESTApp.instance.sideMenu.close();
							ESTApp.instance.auth.updateProfile(profile, true, profileSwitched);
							resetState();
						}
					});
				} else {
					ESTApp.instance.auth.updateProfile(profile, true, profileSwitched);
					resetState();
					// After switching to another profile the adapter is given the profile list
					// again from auth.
					adapter.setProfiles(ESTApp.instance.auth.getProfiles());

				}


			}
		});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

				// The tapped row is marked selected first; the final row, at index count minus
				// one, then opens email login for a new profile, so with a single row any tap
				// opens login.
				adapter.setSelected((long) i);
				// Последний элемент списка открывает новый профиль
				if (i == adapter.getCount() - 1)
					getHostActivity().showLoginEmail(null,true,TransitionType.Standard);
			}
		});

		return view;
	}

	@Override
	public void goBack() {
		// Back from this page goes to the main screen.
		getHostActivity().showMainScreen(TransitionType.Back);
	}

@Override
	public boolean isBusy() {
		return true;
	}

}
