/*
 * Feeds a list widget with organisations passed to setEnters, plus one trailing row that is drawn
 * invisible. Each row shows the organisation name, with its city in parentheses when known. The
 * row uses the active background when its org id matches the active org id read from the session
 * settings.
 */
package est.driver.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import est.driver.R;
import est.driver.command.ServerInfo;
import est.driver.common.HeaderTextView;
import est.driver.user.DriverSession;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Адаптер списка организаций
 */
public class EnterListAdapter extends BaseAdapter {
    /**
     * Организации
     */
    public ArrayList<ServerInfo> enters = new ArrayList<ServerInfo>();

    /**
     * Weak reference to the session; getView reads the active organisation id through it.
     */
    private WeakReference<DriverSession> userRef;

    /**
     * Создаёт адаптер
     *
     * @param inflater не используется
     * @param user     сессия
     */
    public EnterListAdapter(LayoutInflater inflater, DriverSession user) {
        this.userRef = new WeakReference<DriverSession>(user);
    }

    /**
     * Добавляет информаци о предприятиях
     *
     * @param enters предприятия
     */
    public void setEnters(Collection<ServerInfo> enters) {
        // Entries are copied into the adapter's own list; a null collection just leaves it empty.
        this.enters.clear();
        if (enters != null) {
            this.enters.addAll(enters);
        }

        notifyDataSetChanged();
    }

    /**
     * @see BaseAdapter#getCount()
     */
    @Override
    public int getCount() {
        // The count includes the extra last row: 2 organisations give 3 rows.
        return enters == null ? 0 : (enters.size() + 1);
    }

    /**
     * @see BaseAdapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        // The extra last position maps to null, which getView draws as an invisible row.
        return position == enters.size() ? null : enters.get(position);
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
        EnterViewHolder holder;
        // Child views are found once and cached in a holder on the view tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.enterlist_item, parent, false);
            holder = new EnterViewHolder();
            holder.companyNameView = (HeaderTextView) convertView.findViewById(R.id.htvCompany);
            holder.background = (LinearLayout) convertView.findViewById(R.id.llBG);
            convertView.setTag(holder);
        } else
            holder = (EnterViewHolder) convertView.getTag();

        ServerInfo enter = (ServerInfo) getItem(position);
        holder.enter = enter;
        // A null item (the last position) hides the row, and the holder's enter is null as well.
        if (enter == null)
            convertView.setVisibility(View.INVISIBLE);
        else {
            convertView.setVisibility(View.VISIBLE);
            // Read on each bind, so a change of active organisation shows after the next
            // notifyDataSetChanged.
            long activeEnterId = userRef.get().settings.getActiveOrgId();
            String shortInfo = enter.getName();
            // With a city the text becomes Name (City); without one only the name is shown.
            if (enter.getCityName() != null)
                shortInfo += " (" + enter.getCityName() + ")";

            holder.companyNameView.setText(shortInfo);

            // Both branches set a background, so a recycled row never keeps another organisation's
            // highlight.
            if (enter.getOrgId() == activeEnterId) {
                holder.background.setBackgroundResource(R.drawable.company_bg_a);
            } else {
                holder.background.setBackgroundResource(R.drawable.company_bg);
            }
        }

        return convertView;
    }

    /**
     * Холдер элемента списка организаций
     */
    public static class EnterViewHolder {
        /**
         * Организация
         */
        public ServerInfo enter;

        public HeaderTextView companyNameView;
        public LinearLayout background;
    }
}
