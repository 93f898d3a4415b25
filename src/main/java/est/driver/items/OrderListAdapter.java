/*
 * Shows orders from one of three lists, chosen by listType, as rows inflated from orderlist_item.
 * setData replaces the orders and redraws. updateData does the same and also reports where the
 * former first order now sits, while refresh only redraws the rows. Each bound row gets an
 * OrderItemTag with the parsed order id and a new OrderViewFragment holding that order, so a tap
 * handler can read both from the view.
 */
package est.driver.items;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.driver.frag.BaseFragment2;
import app.driver.frag.OrderViewFragment;
import est.driver.R;
import est.driver.common.HeaderTextView;
import est.driver.common.OrderFormat;
import est.driver.json.Address;
import est.driver.json.JsonRecord;
import est.driver.user.UserSession;

import java.util.ArrayList;

/**
 * Адаптер списка заказов (эфир, предварительные, мои). Строка несёт тег с экраном заказа.
 */
public class OrderListAdapter extends HandlerAdapter {
    /** 1 эфир, 2 предварительные, 3 мои заказы */
    public int listType;
    ArrayList<JsonRecord> orders = new ArrayList<JsonRecord>();
    LayoutInflater inflater;
    UserSession user;

    /**
     * The handler goes into the base class field, which detach() later sets to null.
     */
    public OrderListAdapter(LayoutInflater inflater, UserSession user, Handler handler) {
        this.inflater = inflater;
        this.user = user;
        this.handler = handler;
    }

    public void setData(ArrayList<JsonRecord> data) {
        orders.clear();
        if (data != null)
            orders.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Заменяет заказы новыми и возвращает, на сколько строк сдвинулся прежний первый заказ
     * (заказы, добавленные над ним), чтобы список остался на нём
     */
    public int updateData(ArrayList<JsonRecord> data) {
        // Read before setData clears the list. It is null when the list was empty, and that makes
        // the result 0.
        String firstId = orders.isEmpty() ? null : orders.get(0).getId();
        setData(data);
        // Example: old first id "7" and new ids 5, 6, 7, 8 give 2; if "7" is gone the result is 0.
        for (int i = 0; firstId != null && i < orders.size(); i++)
            if (firstId.equals(orders.get(i).getId()))
                return i;
        return 0;
    }

    /**
     * Перерисовывает строки (время до подачи идёт)
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.orderlist_item, parent, false);
        JsonRecord order = orders.get(position);

        Address from = order.getFrom();
        ((HeaderTextView) convertView.findViewById(R.id.htvAdrFrom)).setText(from == null ? "" : OrderFormat.formatAddress(from.getName()));
        Address to = order.getPointTo();
        ((TextView) convertView.findViewById(R.id.tvAdrTo)).setText(to == null ? "" : OrderFormat.formatAddress(to.getName()));
        // Integer division drops the last two digits, then /10 leaves one decimal: 12345 shows as
        // 12.3. A null distance leaves the field empty, and cashless orders show no sum.
        Integer distance = order.getDistance();
        ((TextView) convertView.findViewById(R.id.tvDist)).setText(distance == null ? "" : String.valueOf((int) (distance / 100) / 10.0f));
        ((TextView) convertView.findViewById(R.id.tvSum)).setText(order.isCashless() ? "" : OrderFormat.formatSum(order.getSum()));

        OrderItemTag tag = new OrderItemTag();
        try {
            // A null or non-numeric id throws NumberFormatException, and the tag then falls back
            // to 0.
            tag.orderId = Long.parseLong(order.getId());
        } catch (NumberFormatException e) {
            tag.orderId = 0;
        }
        // A new fragment is built on every bind, with the whole order serialized into its
        // arguments and closeAlways set to 0.
        OrderViewFragment f = new OrderViewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("order", order);
        bundle.putInt("closeAlways", 0);
        f.setArguments(bundle);
        tag.targetFragment = f;
        convertView.setTag(tag);
        return convertView;
    }

    /**
     * Тег строки заказа
     */
    public static class OrderItemTag {
        public long orderId;
        /** Экран, открываемый по нажатию */
        public BaseFragment2 targetFragment;
    }
}
