/*
 * Feeds a list widget with areas (queues) passed to setAreas, plus one trailing row that is drawn
 * invisible. Each visible row shows the area name and a number from the session's connection
 * checker. It also gets one of three highlight styles, picked by comparing the area with the
 * taximeter's tariff code and by getAreaState. The session is held weakly, so once it is collected
 * every row is drawn invisible.
 */
package est.driver.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import est.driver.R;
import est.driver.json.NdaInfo;
import est.driver.command.RefArea;
import est.driver.common.HeaderTextView;
import est.driver.user.DriverSession;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Адаптер списка очередей
 */
public class AreaListAdapter extends BaseAdapter {
    /**
     * Набор очередей
     */
    public ArrayList<RefArea> areas = new ArrayList<RefArea>();

    /**
     * Weak reference, so the adapter does not keep the session alive; getView checks it for null
     * on every bind.
     */
    private WeakReference<DriverSession> userRef;

    /**
     * Создаёт адаптер
     *
     * @param inflater не используется
     * @param user     сессия водителя
     */
    public AreaListAdapter(LayoutInflater inflater, DriverSession user) {
        this.userRef = new WeakReference<DriverSession>(user);
    }

    /**
     * Добавляет очереди
     *
     * @param areas очереди
     */
    public void setAreas(List<RefArea> areas) {
        // The areas are copied into the adapter's own list, so later changes to the caller's list
        // do not reach the adapter; null just leaves it empty.
        this.areas.clear();
        if (areas != null)
            this.areas.addAll(areas);
        notifyDataSetChanged();
    }

    /**
     * @see BaseAdapter#getCount()
     */
    @Override
    public int getCount() {
        // One more than the number of areas, because the last position has no item and getView
        // hides it: 3 areas give 4 rows. areas is public and could be reassigned, hence the null
        // check.
        return areas == null ? 0 : (areas.size() + 1);
    }

    /**
     * @see BaseAdapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        // The extra last position maps to null, which getView draws as a blank row.
        return position == areas.size() ? null : areas.get(position);
    }

    /**
     * @see BaseAdapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * @see BaseAdapter#getView(int, View, ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AreaViewHolder holder;
        // Views are inflated once and their child views cached in a holder stored as the tag, so
        // recycled rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.arealist_item, parent, false);
            holder = new AreaViewHolder();
            holder.nameView = (HeaderTextView) convertView.findViewById(R.id.htvArea);
            holder.countView = (TextView) convertView.findViewById(R.id.tvCount);
            holder.background = (FrameLayout) convertView.findViewById(R.id.flBG);
            holder.imHereIcon = (ImageView) convertView.findViewById(R.id.ivImHere);
            convertView.setTag(holder);
        } else
            holder = (AreaViewHolder) convertView.getTag();
        DriverSession user = userRef.get();
        RefArea area = (RefArea) getItem(position);
        if (area != null && user != null) {
            convertView.setVisibility(View.VISIBLE);
            holder.areaId = area.getId();
            holder.nameView.setText(area.getName());

            NdaInfo info = user.connectionChecker.getAreaInfo(area.getId());
            // Without area info the count shows 0; otherwise it shows the info's code.
            if (info == null)
                holder.countView.setText("0");
            else
                holder.countView.setText("" + info.getCode());
            // When the area id equals the taximeter's tariff code, the row gets the active
            // background and the here icon, and getAreaState is not consulted.
            if (area.getId() == user.taximeter.getTariffCode()) {//если в очереди находится
                holder.background.setBackgroundResource(R.drawable.company_bg_a);
                holder.nameView.setColors(0xfffae7bf, 0xfff8ba34);
                holder.imHereIcon.setVisibility(View.VISIBLE);
            } else {
                long currentAreaId = user.taximeter.getTariffCode();
                int flag = user.connectionChecker.getAreaState(area.getId(), currentAreaId);// проверяем в списке подключений очередь
                // A getAreaState result of 0 gives the plain style. A result of 1 keeps the plain
                // background but uses the highlighted text colours. Any other value matches the
                // current-area style, including the here icon.
                if (flag == 0) {//если нет
                    holder.background.setBackgroundResource(R.drawable.company_bg);
                    holder.nameView.setColors(0xffffffff, 0xffb4babb);
                    holder.imHereIcon.setVisibility(View.GONE);
                } else if (flag == 1) {
                    holder.background.setBackgroundResource(R.drawable.company_bg);
                    holder.nameView.setColors(0xfffae7bf, 0xfff8ba34);
                    holder.imHereIcon.setVisibility(View.GONE);
                } else {
                    holder.background.setBackgroundResource(R.drawable.company_bg_a);
                    holder.nameView.setColors(0xfffae7bf, 0xfff8ba34);
                    holder.imHereIcon.setVisibility(View.VISIBLE);
                }
            }
        } else
            convertView.setVisibility(View.INVISIBLE);

        return convertView;
    }

    /**
     * Холдер элемента списка очередей
     */
    public static class AreaViewHolder {
        /**
         * Очередь
         */
        public long areaId;

        public HeaderTextView nameView;
        public TextView countView;
        public FrameLayout background;
        public ImageView imHereIcon;
    }
}
