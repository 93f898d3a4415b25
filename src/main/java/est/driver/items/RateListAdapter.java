/*
 * Binds each rate from the session list to a row with its name and value, both read as strings
 * from the rate's data under the keys "name" and "value".
 */
package est.driver.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import est.driver.R;
import est.driver.json.RateInfo;
import est.driver.user.UserSession;

/**
 * Адаптер списка расценок: название и значение каждой
 */
public class RateListAdapter extends RowListAdapter<RateInfo> {
    public RateListAdapter(LayoutInflater inflater, UserSession user) {
        super(inflater, user);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled without a holder, so both text views are looked up again on every
        // bind.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.ratelist_item, parent, false);
        RateInfo info = items.get(position);
        ((TextView) convertView.findViewById(R.id.tvName)).setText(info.getData().optString("name"));
        ((TextView) convertView.findViewById(R.id.tvCost)).setText(info.getData().optString("value"));
        return convertView;
    }
}
