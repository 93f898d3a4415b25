/*
 * Builds the organisation list screen in onCreateView: it inflates the shared f_organization_list
 * layout, wires the referral-code button and the row taps, then starts loadOrganizations, whose
 * list callbacks feed setOrganizations. The organizations field and the adapter rows are built
 * from the same list in the same order, because a tap at position n picks organizations.get(n).
 * Load errors go to showApiError and leave the last shown list in place.
 */
package app.driver.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import est.auth.Inner.model.APIError;
import est.auth.Responses.Organization;
import est.auth.callbacks.OrganizationsCallback;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;
import est.driver.frag.EnterRefCodeFragment;

/**
 * The driver's organisations in the current city, loaded afresh. A tap makes one current and opens
 * the home screen. With none, the screen says so and offers the referral/promo code screen (which
 * also joins the default organisation); it comes back here ("wentFromOrganizationList").
 */
public class OrganizationListFragment extends BaseFragment2 {
    private ListView listView;
    private TextView emptyView;
    /**
     * Replaced by the list reference that setOrganizations receives rather than by a copy.
     */
    private ArrayList<Organization> organizations = new ArrayList<Organization>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_organization_list, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        emptyView = (TextView) view.findViewById(R.id.tvEmpty);
        view.findViewById(R.id.btnEnterRefcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EnterRefCodeFragment f = new EnterRefCodeFragment();
                Bundle bundle = new Bundle();
                // Tells EnterRefCodeFragment that it was opened from this screen.
                bundle.putBoolean("wentFromOrganizationList", true);
                f.setArguments(bundle);
                getHostActivity().showFragment(f, TransitionType.Next);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes organizations directly, which holds because
                // setOrganizations adds the names in the same order as the list it stores.
                selectOrganization(organizations.get(position));
                getHostActivity().showHomeScreen(TransitionType.Next);
            }
        });
        ESTApp.instance.auth.loadOrganizations(new OrganizationsCallback() {
            @Override
            public void onStart() {
                // Set before any data arrives, so that if the list turns out empty the empty view
                // already carries the unsupported-city text; whether it is visible is decided
                // later in setOrganizations.
                emptyView.setText(R.string.h10_city_not_supported);
            }

            @Override
            public void onOrganizationsUpdated(ArrayList<Organization> list) {
                // The updated and the loaded notifications both replace the whole list, so a later
                // call simply redraws the rows.
                setOrganizations(list);
            }

            @Override
            public void onOrganizationsLoaded(ArrayList<Organization> list) {
                setOrganizations(list);
            }

            @Override
            public void onError(APIError error) {
                showApiError(error);
            }
        });
        return view;
    }

    private void setOrganizations(ArrayList<Organization> list) {
        organizations = list;
        ArrayList<String> names = new ArrayList<String>();
        for (Organization organization : list)
            names.add(organization.getOrganizationName());
        listView.setAdapter(new ArrayAdapter<String>(getHostActivity(), android.R.layout.simple_list_item_1, names));
        // Example: an empty list shows tvEmpty, while three organisations hide it and show three
        // rows.
        emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public BaseFragment2 createInstance() {
        return new OrganizationListFragment();
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }
}
