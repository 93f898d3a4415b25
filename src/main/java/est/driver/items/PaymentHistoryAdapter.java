/*
 * Shows a list of PaymentItem rows, each with date, card, amount and commission in the payment's
 * currency, and a paid or failed status. The list is held by reference, so changes to it appear
 * after the adapter is notified. Views are looked up by id on every bind rather than through a
 * holder.
 */
package est.driver.items;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import est.driver.R;
import est.driver.common.MathUtils;
import est.driver.common.PaymentItem;

import java.util.ArrayList;

/**
 * Rows of an account's payment history: date, card, sum, commission and whether it went through
 * (status 1).
 */
public class PaymentHistoryAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<PaymentItem> items;
    private final Typeface typeface;

    public PaymentHistoryAdapter(Context context, ArrayList<PaymentItem> items, Typeface typeface) {
        this.context = context;
        this.items = items;
        this.typeface = typeface;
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
        // Row ids come from the payments themselves rather than from their positions.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The typeface is applied only when a row is inflated; recycled rows keep it, so binding
        // only sets text.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_payment_history, parent, false);
            ((TextView) convertView.findViewById(R.id.tvPaymentDate)).setTypeface(typeface);
            ((TextView) convertView.findViewById(R.id.tvPaymentCard)).setTypeface(typeface);
            ((TextView) convertView.findViewById(R.id.tvPaymentAmount)).setTypeface(typeface);
            ((TextView) convertView.findViewById(R.id.tvPaymentCommission)).setTypeface(typeface);
            ((TextView) convertView.findViewById(R.id.tvPaymentStatus)).setTypeface(typeface);
        }
        // Status 1 is shown as paid and every other value as failed; the commission goes into the
        // payment_commission_h13 format string.
        PaymentItem item = items.get(position);
        // A null currency symbol leaves both sums bare; otherwise the symbol follows the formatted
        // sum after one space.
        String symbol = item.getCurrencySymbol() != null ? " " + item.getCurrencySymbol() : "";
        ((TextView) convertView.findViewById(R.id.tvPaymentDate)).setText(item.getDate());
        ((TextView) convertView.findViewById(R.id.tvPaymentCard)).setText(item.getCardNumber());
        ((TextView) convertView.findViewById(R.id.tvPaymentAmount)).setText(MathUtils.formatMoney(item.getAmount()) + symbol);
        ((TextView) convertView.findViewById(R.id.tvPaymentCommission)).setText(
                context.getString(R.string.payment_commission_h13, MathUtils.formatMoney(item.getCommission()) + symbol));
        ((TextView) convertView.findViewById(R.id.tvPaymentStatus)).setText(
                item.getStatus() == 1 ? R.string.payment_status_paid_h13 : R.string.payment_status_failed_h13);
        return convertView;
    }
}
