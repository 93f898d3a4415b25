/*
 * Renders one row per fiscal receipt: the goods each on its own line with their sums, the receipt
 * total, the payment's commission and a line of fiscal data. A null list becomes an empty one, so
 * getCount returns 0 instead of failing. Every sum passes through money(), which formats it with
 * MathUtils.formatMoney and appends the currency symbol when one is known.
 */
package est.driver.items;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import est.auth.Responses.Check.CheckDetails;
import est.auth.Responses.Check.CheckItem;
import est.auth.Responses.Check.FiscalizationDeviceInfo;
import est.driver.R;
import est.driver.common.MathUtils;
import est.driver.json.DrvCurrency;

import java.util.ArrayList;

/**
 * Fiscal receipts of one payment: the goods with their sums, the total, the payment's commission
 * and the fiscal data (document number and sign, fiscal drive, cash register).
 */
public class CheckListAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<CheckDetails> checks;
    /**
     * One value for the whole payment, so every receipt row shows the same commission.
     */
    private final float totalCommission;
    private final DrvCurrency currency;
    private final Typeface typeface;

    public CheckListAdapter(Context context, ArrayList<CheckDetails> checks, float totalCommission,
                            DrvCurrency currency, Typeface typeface) {
        this.context = context;
        this.checks = checks != null ? checks : new ArrayList<CheckDetails>();
        this.totalCommission = totalCommission;
        this.currency = currency;
        this.typeface = typeface;
    }

    @Override
    public int getCount() {
        return checks.size();
    }

    @Override
    public Object getItem(int position) {
        return checks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A null sum counts as 0, so a missing value prints as zero instead of failing. Without a
     * currency or its symbol only the number is shown.
     */
    private String money(Double value) {
        String sum = MathUtils.formatMoney(value != null ? value : 0);
        return currency != null && currency.getSymbol() != null ? sum + " " + currency.getSymbol() : sum;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Typefaces are set only when a row is inflated; recycled rows already carry them.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_check, parent, false);
            ((TextView) convertView.findViewById(R.id.tvCheckItems)).setTypeface(typeface);
            ((TextView) convertView.findViewById(R.id.tvCheckTotal)).setTypeface(typeface);
            ((TextView) convertView.findViewById(R.id.tvCheckCommission)).setTypeface(typeface);
            ((TextView) convertView.findViewById(R.id.tvCheckFiscal)).setTypeface(typeface);
        }
        CheckDetails check = checks.get(position);

        StringBuilder goods = new StringBuilder();
        if (check.getItems() != null) {
            for (CheckItem item : check.getItems()) {
                // The newline goes only between goods, so the text has no leading or trailing
                // blank line.
                if (goods.length() > 0)
                    goods.append('\n');
                goods.append(item.getName()).append(": ").append(money(item.getSum()));
            }
        }
        ((TextView) convertView.findViewById(R.id.tvCheckItems)).setText(goods.toString());
        ((TextView) convertView.findViewById(R.id.tvCheckTotal)).setText(context.getString(R.string.check_total_h13,
                money(check.getTotalSum() != null ? check.getTotalSum().getSummary() : null)));
        ((TextView) convertView.findViewById(R.id.tvCheckCommission)).setText(context.getString(R.string.check_commission_h13,
                money((double) totalCommission)));

        // A receipt without device info gets an empty fiscal line, which also clears text left in
        // a recycled row.
        FiscalizationDeviceInfo info = check.getFiscalizationDeviceInfo();
        String fiscal = info == null ? "" : context.getString(R.string.check_fiscal_h13,
                info.getFiscalDocumentNumber(), info.getFiscalDocumentSign(), info.getFiscalDriveNumber(), info.getKktRegNumber());
        ((TextView) convertView.findViewById(R.id.tvCheckFiscal)).setText(fiscal);
        return convertView;
    }
}
