/*
 * Lists the ExternalNavigator entries passed as "navigators" by their titles; a tap hands the
 * chosen one to the app's navigators holder and leaves through goBack. For both a choice and back,
 * goBack opens settings tab 1 with a back transition instead of returning to whatever screen came
 * before.
 */
package app.driver.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;
import est.driver.utils.externalNavigation.ExternalNavigator;

import java.util.ArrayList;

/**
 * Choice of the navigator app that addresses are sent to; the choice is kept and the settings
 * tab shown again.
 */
public class NavigatorListFragment extends BaseFragment2 {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_navigator_list, container, false);
        // The arguments must carry this list; titles follow its order, so a tap position indexes
        // it directly.
        final ArrayList<ExternalNavigator> navigators = getArguments().getParcelableArrayList("navigators");
        ArrayList<String> titles = new ArrayList<String>();
        for (ExternalNavigator n : navigators)
            titles.add(n.getTitle());
        ListView list = (ListView) v.findViewById(R.id.listView);
        list.setAdapter(new ArrayAdapter<String>(inflater.getContext(), R.layout.item_select_text_h12, R.id.tvText, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The choice is handed over before the screen is left.
                ESTApp.instance.navigators.select(navigators.get(position));
                goBack();
            }
        });
        setupActionBar(v, getString(R.string.actionbar_title_navigators));
        return v;
    }

    @Override
    public void goBack() {
        // Settings tab 1 is always the return target, whichever screen opened this one.
        getHostActivity().showSettingsTab(1, TransitionType.Back);
    }

    @Override
    public BaseFragment2 createInstance() {
        return new NavigatorListFragment();
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }
}
