/*
 * Adapts a LandingContent's item list to a list view. The count and items are read from
 * content.getItems() on every call, the id is the position, and each row shows the item's title in
 * the typeface it was given.
 */
package est.driver.frag.promo.landings;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import est.driver.ESTActivity;
import est.driver.R;
import est.driver.items.promo.LandingContent;
import est.driver.items.promo.LandingContentItem;

/**
 * The items of one landing, one row each, in the order of the content (a row's position is the
 * item id the slider screen reads).
 */
public class LandingContentAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final LandingContent content;
    private final Typeface typeface;

    public LandingContentAdapter(ESTActivity activity, LandingContent content, Typeface typeface) {
        this.inflater = LayoutInflater.from(activity);
        this.content = content;
        this.typeface = typeface;
    }

    @Override
    public int getCount() {
        return content.getItems().size();
    }

    @Override
    public LandingContentItem getItem(int position) {
        return content.getItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, which the slider screen reads as the item's index.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused as it is. The typeface and text are set on every call because
        // that row may have shown another item before.
        if (view == null) {
            view = inflater.inflate(R.layout.landing_content_item, parent, false);
        }
        TextView title = (TextView) view.findViewById(R.id.txvLandingContentItemTitle);
        title.setTypeface(typeface);
        title.setText(getItem(position).getTitle());
        return view;
    }
}
