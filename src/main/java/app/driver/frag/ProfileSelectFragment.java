/*
 * Shows the profiles known to the auth module in a grid and reports the driver's pick.
 * createWithProfile stores the previously used profile in the arguments and the listener in a
 * static field. readArguments then loads that profile and the current profile list before the
 * adapter is built. Tapping a real profile records it and notifies the listener. A cell with no
 * profile opens email login for the remembered profile instead.
 */
package app.driver.frag;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import est.auth.Inner.model.UserProfile;
import est.auth.Media.utils.TypefaceProvider;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.ProfileSelectListener;
import est.driver.common.TransitionType;
import est.driver.items.ProfileAdapter;

import java.util.ArrayList;

public class ProfileSelectFragment extends BaseFragment2 {

    private UserProfile selectedProfile = null;
    private ArrayList<UserProfile> profiles = new ArrayList<>();
    GridView gridView;



    /**
     * Being static, this listener is shared by every instance and stays set until the next
     * createWithProfile call; instances made through createInstance therefore notify the last
     * listener set.
     */
    private static ProfileSelectListener selectionListener = null;



    public static ProfileSelectFragment createWithProfile(UserProfile profile, ProfileSelectListener listener) {
        ProfileSelectFragment f = new ProfileSelectFragment();
        Bundle data = new Bundle();
        data.putParcelable("previousUserProfile", profile);
        f.setArguments(data);
        selectionListener = listener;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_select_user_profile, container, false);
        gridView = (GridView) v.findViewById(R.id.gvAdditionalServices);

        readArguments();

        Typeface blackFont = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);
        getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProRegular);

        final ProfileAdapter profileAdapter = new ProfileAdapter(getHostActivity(), profiles, blackFont);
        gridView.setAdapter(profileAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserProfile profile = profileAdapter.getProfile(position);
                // The adapter returns null for a cell with no profile behind it; that cell leads
                // to email login carrying selectedProfile, which may still be null if no previous
                // profile was passed.
                if (profile != null) {
                    ProfileSelectFragment.this.selectedProfile = profile;
                    notifySelected(profile);
                } else {
                    getHostActivity().showLoginEmail(ProfileSelectFragment.this.selectedProfile, Boolean.valueOf(false), TransitionType.Standard);
                }



            }
        });

        return v;
    }

    @Override
    public void updateTopPadding() {

        double offset = getTopOffset();
        double factor = getScaleFactor();

        // The offset times the factor is added to the existing top padding rather than replacing
        // it, e.g. an offset of 40 and a factor of 1.5 add 60 pixels to whatever padding is
        // already there.
        gridView.setPadding(gridView.getPaddingLeft(),
                gridView.getPaddingTop() + (int)(offset*factor),
                gridView.getPaddingRight(),
                gridView.getPaddingBottom());
    }

    private void readArguments() {

        Bundle args = getArguments();
        if (args != null) {
            selectedProfile = args.getParcelable("previousUserProfile");
        }

        // The profile list always comes from the auth module, whatever the arguments contain, and
        // it replaces the initial empty list before the adapter is created.
        profiles = ESTApp.instance.auth.getProfiles();
    }


    @Override
    public BaseFragment2 createInstance() {
        return new ProfileSelectFragment();
    }


    @Override
    public boolean isSideMenuAvailable() {
        return false;
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }


    private void notifySelected(UserProfile profile) {
        // A pick made while no listener is set is stored in selectedProfile but reported to no
        // one.
        if (selectionListener != null) {
            selectionListener.onProfileSelected(profile);
        }
    }

    @Override
    public boolean isBusy() {
        return true;
    }
}
