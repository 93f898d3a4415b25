/*
 * Rate list screen that fills a RateListAdapter from the session's rate store each time it resumes
 * and again when message 16 arrives. Going back always opens the main screen.
 */
package app.driver.frag;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import est.driver.R;
import app.driver.common.DiscretListView;
import est.driver.common.TransitionType;
import est.driver.items.RateListAdapter;
import est.driver.json.RateInfo;
import est.driver.user.UserSession;

import java.util.LinkedList;

public class RateListFragment extends BaseFragment2 {
    DiscretListView rateList;
    RateListAdapter rateAdapter;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View viewContainer = inflater.inflate(R.layout.f_ratelist, container, false);

        rateList = (DiscretListView) viewContainer.findViewById(R.id.dlvList);
        rateList.setClickable(true);

        // The adapter receives the session at creation, and it may be null here.
        rateAdapter = new RateListAdapter(inflater, getUser());
        rateList.setAdapter(rateAdapter);

        // The action bar title is set from a string resource.
        setupActionBar(viewContainer, getString(R.string.actionbar_title_inforates));
        return viewContainer;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadRates();
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }

    @Override
    public BaseFragment2 createInstance() {
        return new RateListFragment();
    }

    void loadRates() {
        UserSession session = getUser();
        if (session == null)
            return;

        // Passes the whole stored list to the adapter on every call, so each reload shows the
        // current contents of session.rates.
        LinkedList<RateInfo> infos = session.rates.getAll();
        rateAdapter.setItems(infos);
    }

    /** The server pushed the rates again (16). */
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 16)
            loadRates();
    }

    @Override
    public void goBack() {
        // Always opens the main screen with a Back transition, whatever screen led here.
        getHostActivity().showMainScreen(TransitionType.Back);
    }
}
