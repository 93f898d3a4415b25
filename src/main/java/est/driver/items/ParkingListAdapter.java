/*
 * Binds each parking from the session list to a reused row showing its name, a count and a
 * highlight when the driver stands at it. RowListAdapter holds the items and the inflater, so
 * getView only fills views. A ParkingViewHolder kept in the row's tag lets recycled rows skip the
 * view lookups.
 */
package est.driver.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import est.driver.R;
import est.driver.common.HeaderTextView;
import est.driver.json.Car2;
import est.driver.user.UserSession;

/**
 * Адаптер списка стоянок
 */
public class ParkingListAdapter extends RowListAdapter<Car2> {
    public ParkingListAdapter(LayoutInflater inflater, UserSession user) {
        super(inflater, user);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ParkingViewHolder holder;
        // Only a fresh row is inflated and given a holder; a recycled row brings the holder stored
        // in its tag below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.arealist_item, parent, false);
            holder = new ParkingViewHolder();
            holder.nameView = (HeaderTextView) convertView.findViewById(R.id.htvArea);
            holder.countView = (TextView) convertView.findViewById(R.id.tvCount);
            holder.background = (FrameLayout) convertView.findViewById(R.id.flBG);
            holder.imHereIcon = (ImageView) convertView.findViewById(R.id.ivImHere);
            convertView.setTag(holder);
        } else
            holder = (ParkingViewHolder) convertView.getTag();
        Car2 parking = items.get(position);
        // Rewritten on every bind, so a recycled row's holder carries the parking it now shows,
        // not the one it showed before.
        holder.parkingId = parking.getId();
        holder.nameView.setText(parking.getName());
        // The count is the int under key "c" of the parking's data, turned into text by
        // concatenating it with an empty string.
        holder.countView.setText("" + parking.getData().optInt("c"));
        // Стоянка, где стоит водитель, выделена
        boolean here = user != null && user.driverState.getParkingId() == parking.getId();
        holder.background.setBackgroundResource(here ? R.drawable.company_bg_a : R.drawable.company_bg);
        // Both background and icon are set on every bind because a recycled row may come from a
        // highlighted parking.
        holder.imHereIcon.setVisibility(here ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * Холдер строки стоянки
     */
    public static class ParkingViewHolder {
        public long parkingId;
        public HeaderTextView nameView;
        public TextView countView;
        public FrameLayout background;
        public ImageView imHereIcon;
    }
}
