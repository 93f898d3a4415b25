/*
 * Binds two address views in onCreateView and fills them in refreshInfo from the current order of
 * the user session. refreshInfo runs again whenever handleMessage receives a message whose what is
 * 18.
 */
package app.driver.frag;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import est.driver.R;
import est.driver.common.FormatUtils;
import est.driver.common.HeaderTextView;
import est.driver.json.Address;
import est.driver.json.JsonRecord;
import est.driver.user.UserSession;

/**
 * First slide of work-order step 2 (the driver is at the pickup): where the passenger is waiting.
 */
public class WorkOrderStep2HeaderFragment extends BaseFragment {

    HeaderTextView addressFrom;
    TextView addressFromExtra;

    @Override
    public CharSequence getTitle() {
        return getString(R.string.wo2_header);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.nf_wo2_header, container, false);
        addressFrom = (HeaderTextView) rootView.findViewById(R.id.htvAdrFrom);
        addressFromExtra = (TextView) rootView.findViewById(R.id.tvAdrFromEx);
        refreshInfo();
        return rootView;
    }

    void refreshInfo() {
        UserSession user = getUser();
        // With no session or no current order, the views are left as they are.
        JsonRecord order = user == null ? null : user.orders.current;
        if (order == null)
            return;
        Address from = order.getFrom();
        // A missing pickup address or extra shows an empty string instead of passing null to
        // FormatUtils.format.
        addressFrom.setText(from == null ? "" : FormatUtils.format(from.getName()));
        addressFromExtra.setText(order.getFromExtra() == null ? "" : FormatUtils.format(order.getFromExtra()));
    }

    @Override
    public void handleMessage(Message message) {
        // Any other message code is ignored.
        if (message.what == 18)
            refreshInfo();
    }
}
