/*
 * Shows a placeholder page for the account details pager. It inflates its layout, sets the light
 * typeface on the text and the button label, and hides the button. It then loads a remote image
 * whose address comes from a string resource formatted with stubName. Going back, whether from the
 * host or from the button's listener, hides the keyboard and returns to the home screen with a
 * Back transition.
 */
package app.driver.frag;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import est.auth.Media.utils.TypefaceProvider;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;

public class AccountClientsFragment extends BaseFragment2 {

	public static boolean isStub;

	/**
	 * This is the format argument for the base_dummy_images_url resource. Changing it changes
	 * which remote image this page loads into ivMock.
	 */
	private String stubName = "stub-account-details-clients";
	FrameLayout mockButton;
	TextView mockButtonText;

	@Override
	public View onCreateView(LayoutInflater inflater,
	                         ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.f_accountdetails_clients, container, false);

		setupMockViews(rootView);

		return rootView;
	}

	@Override
	public BaseFragment2 createInstance() {
		return new AccountClientsFragment();
	}

	@Override
	public BaseFragment2 createTabInstance() {
		return null;
	}

	@Override
	public void applyOrientation() {
		getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public boolean isSideMenuAvailable() {
		return false;
	}

	/**
	 * The keyboard is hidden before the home screen is shown, so a soft keyboard opened on this
	 * page does not stay on screen after the transition.
	 */
	@Override
	public void goBack() {
		hideKeyboard();
		getHostActivity().showHomeScreen(TransitionType.Back);
	}

	@Override
	public boolean isBusy() {
		return true;
	}

	private void setupMockViews(View rootView) {
		TextView mockText1 = null;
		ImageView ivMock = null;

		mockText1 = rootView.findViewById(R.id.mockText1);
		mockButton = rootView.findViewById(R.id.mockButton);
		mockButtonText = rootView.findViewById(R.id.mockButtonText);

		Typeface tfLight = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);
		Typeface tfThin = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProThin);

		mockText1.setTypeface(tfLight);
		mockButtonText.setTypeface(tfLight);

		mockButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		// INVISIBLE rather than GONE, so the button keeps its place in the layout. While it is
		// invisible it receives no taps, even though the listener above is attached.
		mockButton.setVisibility(View.INVISIBLE);

		ivMock = rootView.findViewById(R.id.ivMock);

		// The application-wide image loader fetches the image asynchronously into ivMock. The
		// address is the string resource with stubName substituted into its format argument.
		ESTApp.instance.getImageLoader().loadImage(getString(R.string.base_dummy_images_url, stubName), ivMock);
	}
}
