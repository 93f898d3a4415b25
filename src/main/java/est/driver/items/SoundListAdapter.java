/*
 * Holds the full list of sound names and a separate shown list that a Filter narrows by
 * case-insensitive substring match. setItems replaces both and shows everything. The filter builds
 * its matches from the full list, and publishResults swaps them in as the shown list.
 * getSoundItem, getItem and getView all index the shown list.
 */
package est.driver.items;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import est.driver.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Names of the bundled notification sounds; the name filter narrows the rows to the names that
 * contain the typed text, in any case.
 */
public class SoundListAdapter extends BaseAdapter {

    /** A sound as listed: its name is the asset file name without the extension. */
    public static class SoundItem {
        private final String name;

        SoundItem(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private final Activity activity;
    /**
     * Never replaced, only cleared and refilled, so the filter's anonymous class always reads the
     * current names.
     */
    private final ArrayList<SoundItem> allItems = new ArrayList<>();
    private ArrayList<SoundItem> shownItems = new ArrayList<>();

    public SoundListAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setItems(List<String> names) {
        allItems.clear();
        for (String name : names)
            allItems.add(new SoundItem(name));
        // A new list rather than allItems itself, so a later filter result replacing shownItems
        // never touches the full list; any earlier filter result is dropped here.
        shownItems = new ArrayList<>(allItems);
        notifyDataSetChanged();
    }

    public SoundItem getSoundItem(int position) {
        return shownItems.get(position);
    }

    public Filter getNameFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null constraint becomes an empty string, which every name contains, so
                // clearing the search shows all sounds; e.g. "bell" matches "Doorbell".
                String text = constraint == null ? "" : constraint.toString().toLowerCase();
                ArrayList<SoundItem> found = new ArrayList<>();
                for (SoundItem item : allItems) {
                    if (item.getName().toLowerCase().contains(text))
                        found.add(item);
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Android calls this on the UI thread after performFiltering has run in the
                // background, so the shown list only changes on the thread where the list view
                // reads it.
                shownItems = (ArrayList<SoundItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getCount() {
        return shownItems.size();
    }

    @Override
    public Object getItem(int position) {
        return shownItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = activity.getLayoutInflater().inflate(R.layout.item_sound, parent, false);
        ((TextView) convertView.findViewById(R.id.tvSoundName)).setText(shownItems.get(position).getName());
        return convertView;
    }
}
