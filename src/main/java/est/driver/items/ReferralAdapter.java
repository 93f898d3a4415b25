/*
 * Shows referrals as numbered rows with their join dates. setReferrals replaces the list and
 * refreshes, and getCount, getItem and getView read whichever list is current. Each bind looks up
 * both text views and applies the two typefaces.
 */
package est.driver.items;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import est.driver.R;
import est.driver.json.Referral;

/**
 * Rows of the first referral level: the referral's number in the list and the date they joined.
 */
public class ReferralAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final Typeface lightTypeface;
    private final Typeface mainTypeface;
    private ArrayList<Referral> referrals;

    public ReferralAdapter(Context context, ArrayList<Referral> referrals, Typeface lightTypeface, Typeface mainTypeface) {
        // Only the inflater is kept from the context.
        this.inflater = LayoutInflater.from(context);
        this.referrals = referrals;
        this.lightTypeface = lightTypeface;
        this.mainTypeface = mainTypeface;
    }

    public void setReferrals(ArrayList<Referral> referrals) {
        this.referrals = referrals;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return referrals.size();
    }

    @Override
    public Referral getItem(int position) {
        return referrals.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.referral_list_item, parent, false);
        }
        TextView number = (TextView) view.findViewById(R.id.txvReferralNumber);
        TextView date = (TextView) view.findViewById(R.id.txvReferralDate);
        number.setTypeface(mainTypeface);
        // The number is the position plus one: the first row shows 1 and the tenth shows 10. It
        // follows the list's order rather than any field of the referral.
        number.setText(String.valueOf(position + 1));
        date.setTypeface(lightTypeface);
        date.setText(getItem(position).getDate());
        return view;
    }
}
