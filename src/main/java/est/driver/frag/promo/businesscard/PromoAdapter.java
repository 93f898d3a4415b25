/*
 * Feeds a list view with a mixed list of BusinessCardItem objects and DescriptionMarker
 * placeholders. getItemViewType classifies each entry by its runtime class, and getView routes it
 * to the matching bind method. Each bind method inflates its layout once, caches the found child
 * views in a holder stored as the view tag, and reuses that holder when the view is recycled. The
 * adapter keeps the caller's list and typeface and applies that typeface to every text it binds.
 */
package est.driver.frag.promo.businesscard;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import est.driver.R;

import java.util.List;

class PromoAdapter extends BaseAdapter {

    private List<Object> items;
    private LayoutInflater inflater;
    private Typeface typeface;

    PromoAdapter(Context context, List<Object> items, Typeface typeface) {
        this.items = items;
        this.typeface = typeface;
        inflater = LayoutInflater.from(context);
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
        // Ids are list positions, so an entry's id changes if the list is reordered.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // With two view types, the list recycles card rows only into card rows and description
        // rows only into description rows, which keeps the holder casts in the bind methods valid.
        return ViewType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof BusinessCardItem) {
            return ViewType.BUSINESS_CARD.ordinal();
        } else if (item instanceof DescriptionMarker){
            return ViewType.DESCRIPTION.ordinal();
        }
        // Entries of any other class fall back to 0, the BUSINESS_CARD ordinal, so the list is
        // expected to hold only the two known classes.
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        boolean isBusinessCard = getItemViewType(position) == ViewType.BUSINESS_CARD.ordinal();
        return isBusinessCard ? bindCardView(view, position) : bindDescriptionView(view);
    }

    private View bindCardView(View view, int position) {
        CardHolder holder;
        if (view == null) {
            holder = new CardHolder();
            view = inflater.inflate(R.layout.f_business_card_one_element, null);
            holder.titleText = view.findViewById(R.id.txvBusinessCardTitle);
            holder.subtitleText = view.findViewById(R.id.txvBusinessCardSubtitle);
            holder.imageView = view.findViewById(R.id.imvBusinessCardImage);
            view.setTag(holder);
        } else {
            holder = (CardHolder) view.getTag();
        }
        BusinessCardItem model = (BusinessCardItem) items.get(position);
        // Each child view is checked for null, so a card layout may leave out any of the three
        // views.
        if (holder.titleText != null) {
            holder.titleText.setTypeface(typeface);
            holder.titleText.setText(model.getTitle());
        }

        if (holder.subtitleText != null) {
            holder.subtitleText.setTypeface(typeface);
            holder.subtitleText.setText(model.getSubtitle());
        }

        if (holder.imageView != null) {
            holder.imageView.setImageDrawable(model.getImage());
        }
        return view;
    }

    private View bindDescriptionView(View view) {
        DescriptionHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.business_card_list_description, null);
            holder = new DescriptionHolder();
            holder.descriptionText = view.findViewById(R.id.txvWayForAttractingPeople);
            view.setTag(holder);
        } else {
            holder = (DescriptionHolder) view.getTag();
        }
        // Only the typeface is set here; the description text itself comes from the inflated
        // layout.
        if (holder.descriptionText != null) {
            holder.descriptionText.setTypeface(typeface);
        }
        return view;
    }

    private static class CardHolder {
        private TextView titleText;
        private TextView subtitleText;
        private ImageView imageView;
    }

    private static class DescriptionHolder {
        private TextView descriptionText;
    }

    public enum ViewType {
        BUSINESS_CARD,
        DESCRIPTION
    }

    /**
     * Placeholder entry that marks, by its class alone, where the description row sits in the
     * list.
     */
    static class DescriptionMarker {
        DescriptionMarker() {
        }
    }
}
