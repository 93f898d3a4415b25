/*
 * Feeds a list widget with tariffs from the session's tariff store, followed by an add-tariff row
 * and a trailing invisible row. Each tariff row shows its name, prepay amounts and base rates,
 * with currency symbols on the side the currency asks for. The row switches between a shaded
 * active style and a plain style by the tariff's selected flag. Row icons select a tariff, open a
 * TariffPopup anchored to the row, or move the tariff up or down in the store. Selecting redraws
 * the list, while moves reload it through setTarifs.
 */
package est.driver.items;

import android.graphics.Rect;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.HeaderTextView;
import app.driver.common.ShadedTextView;
import app.driver.common.ValueUtils;
import est.driver.user.Currency;
import est.driver.user.UserSession;
import est.driver.user.TariffManager.Tariff;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Адаптер списка тарифов
 */
public class TarifListAdapter extends BaseAdapter {
    /**
     * Тарифы
     */
    public ArrayList<Tariff> tarifs = new ArrayList<Tariff>();

    /**
     * Weak reference to the session; getView takes it once per bind, and the click listeners
     * capture that value.
     */
    private WeakReference<UserSession> userRef;

    /**
     * Создаёт адаптер
     *
     * @param inflater не используется
     */
    public TarifListAdapter(LayoutInflater inflater, UserSession user) {
        userRef = new WeakReference<UserSession>(user);
    }

    /**
     * Устанавливает набор тарифов
     */
    public void setTarifs(ArrayList<Tariff> tarifs) {
        // Replaces the adapter's copy of the tariffs and redraws; the move listeners call this
        // with the store's fresh list.
        this.tarifs.clear();
        this.tarifs.addAll(tarifs);
        notifyDataSetChanged();
    }

    /*
     * Обновить вю тарифов
     */
    public void refresh() {
        // Redraws rows from the current list without reloading it from the store.
        notifyDataSetChanged();
    }

    /**
     * @see BaseAdapter#getCount()
     */
    @Override
    public int getCount() {
        // Two rows more than there are tariffs: position size is the add button and size+1 is
        // blank. With 3 tariffs there are 5 rows, and positions 3 and 4 are the extras.
        return tarifs == null ? 0 : (tarifs.size() + 2);
    }

    /**
     * @see BaseAdapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        // Both extra positions map to null, hence >= rather than ==.
        return position >= tarifs.size() ? null : tarifs.get(position);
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
        // Final so the delete listener can pass the inflater to the popup.
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final UserSession user = userRef.get();
        TarifViewHolder holder = null;
        if (convertView == null) {
            // One layout serves all three kinds of row; getView toggles its parts instead of using
            // separate view types.
            convertView = inflater.inflate(R.layout.bombtarif_item, parent, false);
            holder = new TarifViewHolder();
            holder.root = (RelativeLayout) convertView.findViewById(R.id.rlTarif);
            holder.addButton = (FrameLayout) convertView.findViewById(R.id.flAddTarif);
            holder.nameView = (HeaderTextView) convertView.findViewById(R.id.tvName);
            holder.selectorIcon = (ImageView) convertView.findViewById(R.id.ivTarifSel);
            holder.minLabel = (ShadedTextView) convertView.findViewById(R.id.tvMinText);
            holder.minValue = (ShadedTextView) convertView.findViewById(R.id.tvMin);
            holder.minDist = (ShadedTextView) convertView.findViewById(R.id.tvMinDist);
            holder.minTime = (ShadedTextView) convertView.findViewById(R.id.tvMinTime);
            holder.tarifDist = (ShadedTextView) convertView.findViewById(R.id.tvTarifDist);
            holder.tarifMin = (ShadedTextView) convertView.findViewById(R.id.tvTarifMin);

            holder.minOrAndView = (TextView) convertView.findViewById(R.id.tvMinOrAnd);
            holder.tarifOrAndView = (TextView) convertView.findViewById(R.id.tvTarifOrAnd);

            holder.r1LeftView = (ShadedTextView) convertView.findViewById(R.id.tvR1Left);
            holder.r2LeftView = (ShadedTextView) convertView.findViewById(R.id.tvR2Left);
            holder.r3LeftView = (ShadedTextView) convertView.findViewById(R.id.tvR3Left);
            holder.r1RightView = (ShadedTextView) convertView.findViewById(R.id.tvR1Right);
            holder.r2RightView = (ShadedTextView) convertView.findViewById(R.id.tvR2Right);
            holder.r3RightView = (ShadedTextView) convertView.findViewById(R.id.tvR3Right);
            holder.includedText = (ShadedTextView) convertView.findViewById(R.id.tvIncludedText);
            holder.kilometrText = (ShadedTextView) convertView.findViewById(R.id.tvKilometrText);
            holder.minutaText = (ShadedTextView) convertView.findViewById(R.id.tvMinutaText);
            holder.timeText = (ShadedTextView) convertView.findViewById(R.id.tvTimeText);
            holder.kmText = (ShadedTextView) convertView.findViewById(R.id.tvKmText);
            holder.noTarifLayout = (LinearLayout) convertView.findViewById(R.id.llNoTarif);
            holder.tarifLayout = (LinearLayout) convertView.findViewById(R.id.llTarif);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.ivDelete);
            holder.upIcon = (ImageView) convertView.findViewById(R.id.ivUp);
            holder.downIcon = (ImageView) convertView.findViewById(R.id.ivDown);
            convertView.setTag(holder);
        } else {
            holder = (TarifViewHolder) convertView.getTag();
        }

        // Last position: the whole row is hidden and the holder drops its tariff.
        if (position == tarifs.size() + 1) {
            convertView.setVisibility(View.INVISIBLE);
            holder.tarif = null;
        } else if (position == tarifs.size()) {
            convertView.setVisibility(View.VISIBLE);
            holder.tarif = null;
            holder.root.setVisibility(View.GONE);
            holder.addButton.setVisibility(View.VISIBLE);
        } else {
            convertView.setVisibility(View.VISIBLE);
            // Tariff row: root is shown and the add button hidden, undoing whatever an earlier
            // add-row bind set on this recycled view.
            holder.root.setVisibility(View.VISIBLE);
            holder.addButton.setVisibility(View.GONE);
            final Tariff tarif = (Tariff) getItem(position);
            // The number is captured at bind time, so a listener acts on the tariff shown then.
            // Each bind replaces the listeners, so a recycled row never keeps an old number.
            final int number = tarif.number;
            // The display name is built with the application instance as context.
            holder.nameView.setText(tarif.getDisplayName(ESTApp.instance));
            holder.tarif = tarif;

            // An uninitialized tariff shows the no-tariff layout and hides the selector icon, so
            // it cannot be selected from the list.
            if (tarif.initialized) {
                holder.tarifLayout.setVisibility(View.VISIBLE);
                holder.noTarifLayout.setVisibility(View.GONE);
                holder.selectorIcon.setVisibility(View.VISIBLE);
            } else {
                holder.tarifLayout.setVisibility(View.GONE);
                holder.noTarifLayout.setVisibility(View.VISIBLE);
                holder.selectorIcon.setVisibility(View.GONE);
            }

            // Selected: active background and radio icon, shading turned on for every value and
            // label view, and both an original and a shade colour set per view.
            if (tarif.selected) {
                holder.selectorIcon.setImageResource(R.drawable.btarif_radio_active);
                holder.root.setBackgroundResource(R.drawable.st_bg_active);
                holder.minLabel.setShade(true);
                holder.minutaText.setShade(true);
                holder.kilometrText.setShade(true);
                holder.includedText.setShade(true);
                holder.timeText.setShade(true);
                holder.kmText.setShade(true);
                holder.minValue.setShade(true);
                holder.minDist.setShade(true);
                holder.minTime.setShade(true);
                holder.tarifDist.setShade(true);
                holder.tarifMin.setShade(true);
                holder.r1LeftView.setShade(true);
                holder.r2LeftView.setShade(true);
                holder.r3LeftView.setShade(true);
                holder.r1RightView.setShade(true);
                holder.r2RightView.setShade(true);
                holder.r3RightView.setShade(true);
                holder.minValue.setOriginalColor(0xff234c15);
                holder.minValue.setShadeColor(0xffade893);
                holder.minLabel.setOriginalColor(0xff2b2a2a);
                holder.minLabel.setShadeColor(0xffb4eb9c);
                holder.minutaText.setOriginalColor(0xff2b2a2a);
                holder.minutaText.setShadeColor(0xffb4eb9c);
                holder.kilometrText.setOriginalColor(0xff2b2a2a);
                holder.kilometrText.setShadeColor(0xffb4eb9c);
                holder.includedText.setOriginalColor(0xff2b2a2a);
                holder.includedText.setShadeColor(0xffb4eb9c);
                holder.timeText.setOriginalColor(0xff2b2a2a);
                holder.timeText.setShadeColor(0xffb4eb9c);
                holder.kmText.setOriginalColor(0xff2b2a2a);
                holder.kmText.setShadeColor(0xffb4eb9c);
                holder.minDist.setOriginalColor(0xff2b2a2a);
                holder.minDist.setShadeColor(0xffb4eb9c);
                holder.minTime.setOriginalColor(0xff2b2a2a);
                holder.minTime.setShadeColor(0xffb4eb9c);
                holder.tarifDist.setOriginalColor(0xff234c15);
                holder.tarifDist.setShadeColor(0xffade893);

                holder.tarifMin.setOriginalColor(0xff234c15);
                holder.tarifMin.setShadeColor(0xffade893);
                holder.r1LeftView.setOriginalColor(0xff234c15);
                holder.r1LeftView.setShadeColor(0xffade893);
                holder.r2LeftView.setOriginalColor(0xff234c15);
                holder.r2LeftView.setShadeColor(0xffade893);
                holder.r3LeftView.setOriginalColor(0xff234c15);
                holder.r3LeftView.setShadeColor(0xffade893);
                holder.r1RightView.setOriginalColor(0xff234c15);
                holder.r1RightView.setShadeColor(0xffade893);

                holder.r2RightView.setOriginalColor(0xff234c15);
                holder.r2RightView.setShadeColor(0xffade893);
                holder.r3RightView.setOriginalColor(0xff234c15);
                holder.r3RightView.setShadeColor(0xffade893);
                holder.tarifOrAndView.setBackgroundResource(R.drawable.and_or_green_empty);
                holder.minOrAndView.setBackgroundResource(R.drawable.and_or_green_empty);
                // The text is or when orderStateOn is set and and otherwise; it is set the same
                // way in both branches.
                holder.tarifOrAndView.setText(tarif.orderStateOn ? R.string.or : R.string.and);
            } else {
                // Not selected: normal background and radio icon, shading turned off for the same
                // views, and only their original colours reset.
                holder.selectorIcon.setImageResource(R.drawable.btarif_radio_normal);
                holder.root.setBackgroundResource(R.drawable.st_bg_normal);
                holder.minLabel.setShade(false);
                holder.minutaText.setShade(false);
                holder.kilometrText.setShade(false);
                holder.includedText.setShade(false);
                holder.timeText.setShade(false);
                holder.kmText.setShade(false);
                holder.minValue.setShade(false);
                holder.minDist.setShade(false);
                holder.minTime.setShade(false);
                holder.tarifDist.setShade(false);
                holder.tarifMin.setShade(false);
                holder.r1LeftView.setShade(false);
                holder.r2LeftView.setShade(false);
                holder.r3LeftView.setShade(false);
                holder.r1RightView.setShade(false);
                holder.r2RightView.setShade(false);
                holder.r3RightView.setShade(false);
                holder.r1LeftView.setShade(false);
                holder.r2LeftView.setShade(false);
                holder.r3LeftView.setShade(false);
                holder.minLabel.setOriginalColor(0xffffffff);
                holder.minutaText.setOriginalColor(0xffffffff);
                holder.kilometrText.setOriginalColor(0xffffffff);
                holder.includedText.setOriginalColor(0xffa0a0a0);
                holder.timeText.setOriginalColor(0xffa0a0a0);
                holder.kmText.setOriginalColor(0xffa0a0a0);
                holder.minValue.setOriginalColor(0xfff8ba34);
                holder.minDist.setOriginalColor(0xffa0a0a0);
                holder.minTime.setOriginalColor(0xffa0a0a0);
                holder.tarifDist.setOriginalColor(0xfff8ba34);
                holder.tarifMin.setOriginalColor(0xfff8ba34);
                holder.r1LeftView.setOriginalColor(0xfff8ba34);
                holder.r2LeftView.setOriginalColor(0xfff8ba34);
                holder.r3LeftView.setOriginalColor(0xfff8ba34);
                holder.r1RightView.setOriginalColor(0xfff8ba34);
                holder.r2RightView.setOriginalColor(0xfff8ba34);
                holder.r3RightView.setOriginalColor(0xfff8ba34);
                holder.tarifOrAndView.setBackgroundResource(R.drawable.and_or_empty);
                holder.minOrAndView.setBackgroundResource(R.drawable.and_or_empty);
                holder.tarifOrAndView.setText(tarif.orderStateOn ? R.string.or : R.string.and);
            }
            // Selection goes through the tariff store by number, then the list is redrawn so each
            // row re-reads its tariff's selected flag.
            holder.selectorIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    user.tarifStore.selectTariff(ESTApp.instance, number);

                    // refresh keeps the current list and only redraws, so the store's selection is
                    // already updated when it runs.
                    refresh();
                }
            });
            // Final copy of the row view, because convertView is a parameter reassigned above and
            // cannot be captured by the listener.
            final View rowView = convertView;
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Builds the row's rectangle in window coordinates. A row at (0,300) sized
                    // 480x120 gives Rect(0,300,480,420), which is passed to the popup with this
                    // adapter and the session.
                    int coords[] = new int[2];
                    rowView.getLocationInWindow(coords);
                    Rect anchorRect = new Rect(coords[0], coords[1], coords[0] + rowView.getWidth(), coords[1] + rowView.getHeight());
                    // The popup is shown at once, anchored by the rectangle computed above.
                    TariffPopup popup = new TariffPopup(inflater, rowView, anchorRect, TarifListAdapter.this, user);
                    popup.show();
                }
            });
            holder.upIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Logs the tariff number before each move.
                    Log.i("anddr", "up tarif " + number);
                    // After the store moves the tariff up, the whole list is reloaded, because
                    // positions in the adapter's copy are now out of date.
                    user.tarifStore.moveTariffUp(number, ESTApp.instance);
                    setTarifs(user.tarifStore.getTariffs());
                }
            });
            holder.downIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.i("anddr", "down tarif " + number);
                    // Same as moving up, in the other direction; the list is reloaded from the
                    // store afterwards.
                    user.tarifStore.moveTariffDown(number, ESTApp.instance);
                    setTarifs(user.tarifStore.getTariffs());
                }
            });

            // Each of prepay, prepay distance, prepay time, base distance rate and base time rate
            // has one view, formatted with ValueUtils.formatFloat.
            holder.minValue.setText(ValueUtils.formatFloat(tarif.prepay));
            holder.minDist.setText(ValueUtils.formatFloat(tarif.prepayDistance));
            holder.minTime.setText(ValueUtils.formatFloat(tarif.prepayTime));
            holder.tarifDist.setText(ValueUtils.formatFloat(tarif.baseTaxDistance));
            holder.tarifMin.setText(ValueUtils.formatFloat(tarif.baseTaxTime));

            // All six symbol views get the currency symbol. symbolPosition decides below which
            // three show, and a value other than 0 or 1 hides all six.
            Currency currency = user.getCurrency();
            holder.r1LeftView.setText(currency.getSymbol());
            holder.r2LeftView.setText(currency.getSymbol());
            holder.r3LeftView.setText(currency.getSymbol());
            holder.r1RightView.setText(currency.getSymbol());
            holder.r2RightView.setText(currency.getSymbol());
            holder.r3RightView.setText(currency.getSymbol());

            // 0 - символ валюты слева, 1 - справа
            holder.r1LeftView.setVisibility(currency.symbolPosition == 0 ? View.VISIBLE : View.GONE);
            holder.r2LeftView.setVisibility(currency.symbolPosition == 0 ? View.VISIBLE : View.GONE);
            holder.r3LeftView.setVisibility(currency.symbolPosition == 0 ? View.VISIBLE : View.GONE);
            holder.r1RightView.setVisibility(currency.symbolPosition == 1 ? View.VISIBLE : View.GONE);
            holder.r2RightView.setVisibility(currency.symbolPosition == 1 ? View.VISIBLE : View.GONE);
            holder.r3RightView.setVisibility(currency.symbolPosition == 1 ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }

    /**
     * Холдер элемента списка тарифов
     */
    public static class TarifViewHolder {
        /**
         * Holder for one row; every field except tarif is package-private, and the views are
         * filled once at inflation.
         */
        RelativeLayout root;
        FrameLayout addButton;
        HeaderTextView nameView;
        ImageView selectorIcon;
        /**
         * The tariff bound to this row; null for the add and blank rows.
         */
        public Tariff tarif;
        ShadedTextView minLabel;
        ShadedTextView minValue;
        ShadedTextView minDist;
        ShadedTextView minTime;
        ShadedTextView tarifDist;
        ShadedTextView tarifMin;
        ShadedTextView includedText;
        ShadedTextView kilometrText;
        ShadedTextView minutaText;
        ShadedTextView timeText;
        ShadedTextView kmText;
        TextView minOrAndView;
        TextView tarifOrAndView;

        /**
         * Three pairs of currency-symbol labels; in each pair only the left or the right one is
         * shown.
         */
        ShadedTextView r1LeftView;
        ShadedTextView r2LeftView;
        ShadedTextView r3LeftView;
        ShadedTextView r1RightView;
        ShadedTextView r2RightView;
        ShadedTextView r3RightView;

        /**
         * Toggled by the tariff's initialized flag: one layout shows the values, and the other
         * replaces them.
         */
        LinearLayout noTarifLayout;
        LinearLayout tarifLayout;
        /**
         * Icons whose click listeners are set again on each bind of a tariff row.
         */
        ImageView deleteIcon;
        ImageView upIcon;
        ImageView downIcon;
    }
}
