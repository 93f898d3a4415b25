/*
 * Reuses the organisation list layout without loading anything: the organisations come in the
 * arguments, and the empty text and the referral button are hidden. A row tap makes that
 * organisation current. Two flags from the arguments decide what happens next: wentFromSettings
 * redirects back navigation to the settings tab, and openSideMenuAfterSelection opens the side
 * menu after the home screen.
 */
package app.driver.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import est.auth.Responses.Organization;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;

/**
 * Choice among the driver's organisations ("organizations"). The chosen one becomes current and
 * the home screen opens; with "openSideMenuAfterSelection" the side menu opens after it.
 */
public class OrganizationSelectFragment extends BaseFragment2 {
    private ArrayList<Organization> organizations = new ArrayList<Organization>();
    private boolean wentFromSettings;
    private boolean openSideMenuAfterSelection;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_organization_list, container, false);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        view.findViewById(R.id.tvEmpty).setVisibility(View.GONE);
        view.findViewById(R.id.btnEnterRefcode).setVisibility(View.GONE);
        Bundle args = getArguments();
        if (args != null) {
            wentFromSettings = args.getBoolean("wentFromSettings");
            openSideMenuAfterSelection = args.getBoolean("openSideMenuAfterSelection");
            // A missing or null list keeps the empty default, which gives a screen with no rows.
            ArrayList<Organization> list = args.getParcelableArrayList("organizations");
            if (list != null)
                organizations = list;
        }
        ArrayList<String> names = new ArrayList<String>();
        for (Organization organization : organizations)
            names.add(organization.getOrganizationName());
        listView.setAdapter(new ArrayAdapter<String>(getHostActivity(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The rows are in the same order as organizations, so the position maps straight
                // to the entry.
                selectOrganization(organizations.get(position));
                getHostActivity().showHomeScreen(TransitionType.Next);
                if (openSideMenuAfterSelection)
                    ESTApp.instance.sideMenu.openDelayed(800);
            }
        });
        return view;
    }

    @Override
    public void goBack() {
        // When the screen was opened from settings, back returns to settings tab 1; otherwise the
        // base class handles back.
        if (wentFromSettings)
            getHostActivity().showSettingsTab(1, TransitionType.Back);
        else
            super.goBack();
    }

    @Override
    public BaseFragment2 createInstance() {
        return new OrganizationSelectFragment();
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }
}
