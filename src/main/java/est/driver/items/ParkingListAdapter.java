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

import java.util.ArrayList;

/**
 * Адаптер списка стоянок
 */
public class ParkingListAdapter extends HandlerAdapter {
    ArrayList<Car2> items = new ArrayList<Car2>();
    LayoutInflater inflater;
    UserSession user;

    public ParkingListAdapter(LayoutInflater inflater, UserSession user) {
        this.inflater = inflater;
        this.user = user;
    }

    public void setItems(ArrayList<Car2> items) {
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
        ParkingViewHolder holder;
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
        holder.parkingId = parking.getId();
        holder.nameView.setText(parking.getName());
        holder.countView.setText("" + parking.getData().optInt("c"));
        // Стоянка, где стоит водитель, выделена
        boolean here = user != null && user.driverState.getParkingId() == parking.getId();
        holder.background.setBackgroundResource(here ? R.drawable.company_bg_a : R.drawable.company_bg);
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
