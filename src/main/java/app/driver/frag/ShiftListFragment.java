/*
 * Shows the user's shifts in a list and opens the fragment held in a row's view holder when that
 * row is tapped. reloadList refills the adapter from the session's shift list when the view is
 * created, on every resume, and on messages 11 and 12. It does nothing while there is no user.
 */
package app.driver.frag;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import est.driver.R;
import app.driver.common.DiscretListView;
import est.driver.common.TransitionType;
import est.driver.items.ShiftAdapter;
import est.driver.user.UserSession;

public class ShiftListFragment extends BaseFragment2 {

    DiscretListView listView;
    ShiftAdapter adapter;


    @Override
    public BaseFragment2 createInstance() {
        return new ShiftListFragment();
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_shiftlist, container, false);

        listView = (DiscretListView) view.findViewById(R.id.dlvList);
        listView.setClickable(true);
        // The adapter has to exist before the first reloadList call at the end of onCreateView,
        // which fills it.
        adapter = new ShiftAdapter(inflater, getUser());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The row's tag is cast to ShiftHolder, and its fragment is opened with a standard
                // transition.
                ShiftAdapter.ShiftHolder h = (ShiftAdapter.ShiftHolder)view.getTag();
                getHostActivity().showFragment(h.fragment, TransitionType.Standard);
            }
        });

        setupActionBar(view, getString(R.string.actionbar_title_shiftlist));
        reloadList();

        return view;
    }

    void reloadList() {
        UserSession user = getUser();
        if (user != null) {
            adapter.setItems(user.shifts.getList());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadList();
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            // перезагрузить список по сообщениям 11 и 12
            case 11:
            case 12:
                reloadList();
                break;
        }
    }

    @Override
    public void goBack() {
            // Back always leads to the home screen, using a Back transition.
            getHostActivity().showHomeScreen(TransitionType.Back);
    }
}
