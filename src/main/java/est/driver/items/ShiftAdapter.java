/*
 * Binds each shift from the session list to a row with its name and start time. Each bind also
 * builds a ViewShiftFragment carrying the shift and stores it in the row's ShiftHolder. Whatever
 * handles the row click can then take that screen from the view's tag.
 */
package est.driver.items;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.driver.frag.BaseFragment2;
import app.driver.frag.ViewShiftFragment;
import est.driver.R;
import est.driver.json.Shift;
import est.driver.user.UserSession;

/**
 * Адаптер списка смен на продажу; строка несёт экран просмотра смены
 */
public class ShiftAdapter extends RowListAdapter<Shift> {
    public ShiftAdapter(LayoutInflater inflater, UserSession user) {
        super(inflater, user);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShiftHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.shiftlist_item, parent, false);
            holder = new ShiftHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tvShiftName);
            holder.start = (TextView) convertView.findViewById(R.id.tvTimeH);
            convertView.setTag(holder);
        } else
            holder = (ShiftHolder) convertView.getTag();
        Shift shift = items.get(position);
        holder.name.setText(shift.getName());
        holder.start.setText(shift.getStartTime());
        // A new fragment is made on each bind, so a recycled row opens the shift it now shows.
        holder.fragment = new ViewShiftFragment();
        Bundle bundle = new Bundle();
        // The shift goes under the "shift" key; putSerializable requires a Serializable value.
        bundle.putSerializable("shift", shift);
        holder.fragment.setArguments(bundle);
        return convertView;
    }

    /**
     * Холдер строки смены
     */
    public static class ShiftHolder {
        /** Экран смены, открываемый по нажатию */
        public BaseFragment2 fragment;
        TextView name;
        TextView start;
    }
}
