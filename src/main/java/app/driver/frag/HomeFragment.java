package app.driver.frag;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import est.driver.R;
import est.driver.common.TransitionType;
import est.driver.user.UserSession;

/**
 * The signed-in driver's home screen (side-menu item 0): the driver's state (current order or
 * parking) and the ways to a parking and to the work status. It takes the order state messages,
 * so ESTActivity opens the order screens from here (not the driver state ones: those route back
 * to home). Back is the double-press exit.
 */
public class HomeFragment extends BaseFragment2 {

    TextView statusText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_home, container, false);
        setupActionBar(v, getString(R.string.home_title));
        statusText = (TextView) v.findViewById(R.id.tvHomeStatus);
        v.findViewById(R.id.btnHomeParkings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getHostActivity().showListScreen(-1, TransitionType.Standard);
            }
        });
        v.findViewById(R.id.btnHomeStatus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getHostActivity().showDriverStatus(TransitionType.Standard);
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void refresh() {
        UserSession session = getUser();
        if (statusText == null || session == null)
            return;
        if (session.orders.current != null)
            statusText.setText(R.string.home_on_order);
        else if (session.driverState.getParkingId() != -2)
            statusText.setText(R.string.home_on_parking);
        else
            statusText.setText(R.string.home_free);
    }

    @Override
    public void handleMessage(Message msg) {
        refresh();
    }

    @Override
    public int getMessageMask() {
        return 1;
    }

    @Override
    public boolean onBackPressed() {
        getHostActivity().handleExit();
        return true;
    }

    @Override
    public BaseFragment2 createInstance() {
        return new HomeFragment();
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }
}
