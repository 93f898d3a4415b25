/*
 * Builds a focusable popup as wide as a tariff row's bounds and shows it at that row's top-left
 * corner, with delete and cancel. Delete removes the tariff bound to the row from the user's
 * tariff store, reloads the list adapter from that store and closes the popup. Cancel only closes
 * it.
 */
package est.driver.items;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import est.driver.R;
import est.driver.user.UserSession;

/**
 * Подтверждение удаления своего тарифа: всплывает над строкой тарифа
 */
public class TariffPopup {
    final PopupWindow window;
    final View row;
    final Rect anchor;

    public TariffPopup(LayoutInflater inflater, View row, Rect anchor, final TarifListAdapter adapter, final UserSession user) {
        this.row = row;
        this.anchor = anchor;
        // Read once here, so delete acts on the tariff the row showed when the popup was built;
        // the row's tag must be a TarifViewHolder.
        final TarifListAdapter.TarifViewHolder holder = (TarifListAdapter.TarifViewHolder) row.getTag();
        View content = inflater.inflate(R.layout.popup_tariff_delete, null);
        window = new PopupWindow(content, anchor.width(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        content.findViewById(R.id.flDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                user.tarifStore.deleteTariff(holder.tarif.number, v.getContext());
                adapter.setTarifs(user.tarifStore.getTariffs());
                window.dismiss();
            }
        });
        content.findViewById(R.id.flCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
    }

    public void show() {
        window.showAtLocation(row, Gravity.NO_GRAVITY, anchor.left, anchor.top);
    }
}
