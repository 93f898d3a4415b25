/*
 * Shows a placeholder page for the account details pager, built the same way as the clients page
 * but with its own layout and stubName. It looks up the text, the button and the image view, sets
 * the light typeface on the text and button label, and hides the button. It then loads a remote
 * image named by stubName. Going back hides the keyboard and returns to the home screen.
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

public class AccountDriversFragment extends BaseFragment2 {

	public static boolean isStub;

	/**
	 * This is substituted into the base_dummy_images_url resource to build the address of the
	 * image loaded at the end of setupMockViews.
	 */
	private String stubName = "stub-current-order";
	FrameLayout mockButton;
	TextView mockButtonText;

	@Override
	public View onCreateView(LayoutInflater inflater,
	                         ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.f_accountdetails_drivers, container, false);

		setupMockViews(rootView);

		return rootView;
	}

	@Override
	public BaseFragment2 createInstance() {
		return new AccountDriversFragment();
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

	@Override
	public void goBack() {
		// The keyboard is hidden first, so a soft keyboard opened here does not outlive the
		// transition to the home screen.
		hideKeyboard();
		getHostActivity().showHomeScreen(TransitionType.Back);
	}

	@Override
	public boolean isBusy() {
		return true;
	}

	private void setupMockViews(View rootView) {
		TextView mockText1;
		FrameLayout mockRoot;
		ImageView ivMock;

		mockText1 = rootView.findViewById(R.id.mockText1);
		mockRoot = rootView.findViewById(R.id.mockRoot);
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

		// INVISIBLE keeps the button's space in the layout. While it is invisible it receives no
		// taps, so the goBack listener above cannot fire.
		mockButton.setVisibility(View.INVISIBLE);

		ivMock = rootView.findViewById(R.id.ivMock);

		// The image is loaded asynchronously by the shared loader into ivMock. Its address is the
		// string resource formatted with stubName.
		ESTApp.instance.getImageLoader().loadImage(getString(R.string.base_dummy_images_url, stubName), ivMock);
	}
}
