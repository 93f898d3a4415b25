package est.driver.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import est.driver.R;
import est.driver.json.RateInfo;
import est.driver.user.UserSession;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Адаптер списка расценок: название и значение каждой
 */
public class RateListAdapter extends HandlerAdapter {
    ArrayList<RateInfo> items = new ArrayList<RateInfo>();
    LayoutInflater inflater;
    UserSession user;

    public RateListAdapter(LayoutInflater inflater, UserSession user) {
        this.inflater = inflater;
        this.user = user;
    }

    public void setItems(LinkedList<RateInfo> items) {
        this.items.clear();
        if (items != null)
            this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.ratelist_item, parent, false);
        RateInfo info = items.get(position);
        ((TextView) convertView.findViewById(R.id.tvName)).setText(info.getData().optString("name"));
        ((TextView) convertView.findViewById(R.id.tvCost)).setText(info.getData().optString("value"));
        return convertView;
    }
}
