/*
 * Lists the session's orders and opens a tapped one through the parent FTaxometr. refreshOrders
 * decides which order category to show: category 3 whenever it has entries, otherwise category 1.
 * Message codes 6 and 7 trigger a refresh.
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
import est.driver.items.OrderListAdapter;
import est.driver.user.UserSession;

public class OrdersFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nf_orders_list, container, false);
        ordersList = (DiscretListView)view.findViewById(R.id.dlvOrderList);

        ordersList.setClickable(true);
        ordersList.itemStep = 15;

        ordersAdapter = new OrderListAdapter(inflater, getUser(), ordersList.snapHandler);
        ordersList.setAdapter(ordersAdapter);
        ordersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long idd) {
                // The row tag must be the OrderItemTag set by OrderListAdapter; its orderId is
                // passed to the parent.
                OrderListAdapter.OrderItemTag tag = (OrderListAdapter.OrderItemTag) view.getTag();
                ((FTaxometr)getParentFragment()).openOrder(tag.orderId);
            }
        });

        refreshOrders();

        return view;
    }

    @Override
    public CharSequence getTitle() {
        return getString(R.string.taxo_slide_orders);
    }

    DiscretListView ordersList;
    OrderListAdapter ordersAdapter;

    /**
     * Tracks whether category 3 had entries at the last refresh, so refreshOrders can tell whether
     * the shown category must change.
     */
    boolean hasOrders = false;

    void refreshOrders() {

        UserSession user = getUser();
        if (user == null)
            return;

        boolean hasOrders_ = !user.orders.getList(3).isEmpty();
        // When category 3 goes from empty to non-empty or back, the adapter's data is replaced
        // outright.
        if (hasOrders_ != hasOrders) {

            hasOrders = hasOrders_;

            int cat = hasOrders ? 3 : 1;

            ordersAdapter.setData(user.orders.getList(cat));

        }
        else {
            // When the category is unchanged, the list is updated in place instead. keepPosition
            // is set before the update, and the count of added rows is used to shift the list so
            // the view does not jump. For example, if updateData reports 2 new rows, the list
            // moves by 2 items and redraws.
            ordersList.keepPosition = true;

            int cat = !hasOrders ? 1 : 3;

            int added = ordersAdapter.updateData(user.orders.getList(cat));

            if (added > 0) {
                ordersList.moveByItems(added);
                ordersList.invalidateViews();
            }
        }
    }

    @Override
    public void handleMessage(Message message) {

        switch(message.what)
        {
            case 6:
            case 7:
                refreshOrders();
                break;
        }
    }
}
