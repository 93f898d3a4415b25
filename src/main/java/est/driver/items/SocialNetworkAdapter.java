package est.driver.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import est.driver.R;

/**
 * Сетка социальных сетей; последняя ячейка снимает все отметки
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
        return networks.size() + 1;
    }

    @Override
    public Object getItem(int position) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_social_network_h11, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.ivIcon);
        icon.setImageResource(isResetItem(position) ? R.drawable.icon_cross : networks.get(position).getIcon());
        return convertView;
    }
}
