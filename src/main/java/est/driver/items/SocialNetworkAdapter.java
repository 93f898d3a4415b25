/*
 * Feeds a grid with one icon cell per network in the given list, then one text cell that acts as a
 * reset control. Positions 0 to size-1 map straight to networks and position size is the reset
 * cell, so getCount, getItem and getView all decide through isResetItem.
 */
package est.driver.items;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Grid cells of the social networks (icon in its marked or unmarked look) followed by one last
 * cell that unmarks them all.
 */
public class SocialNetworkAdapter extends BaseAdapter {
    private final Context context;
    private final List<SocialNetwork> networks;

    public SocialNetworkAdapter(Context context, List<SocialNetwork> networks) {
        this.context = context;
        this.networks = networks;
    }

    @Override
    public int getCount() {
        // The extra one is the reset cell: with 3 networks the count is 4 and position 3 is the
        // reset.
        return networks.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Null for the reset cell, so callers check isResetItem before casting the result.
        return isResetItem(position) ? null : networks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean isResetItem(int position) {
        return position == networks.size();
    }

    public void resetItems() {
        for (SocialNetwork network : networks) {
            network.setActive(false);
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (isResetItem(position)) {
            TextView reset = new TextView(context);
            reset.setGravity(Gravity.CENTER);
            reset.setText("Сбросить");
            return reset;
        }
        // Every cell is a new view and the passed view is ignored, so a recycled text cell can
        // never end up as an icon cell or the reverse.
        ImageView icon = new ImageView(context);
        SocialNetwork network = networks.get(position);
        icon.setImageResource(network.getIcon());
        icon.setContentDescription(network.getName());
        return icon;
    }
}
