package app.driver.frag;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import est.driver.R;
import est.driver.model.AddService;
import est.driver.common.FormatUtils;
import est.driver.common.MathUtils;
import est.driver.gps.track.TripRecorder;
import est.driver.json.JsonRecord;
import est.driver.user.UserSession;
import est.driver.utils.Acronyms;

import java.util.ArrayList;
import java.util.Set;

public class TariffFragment extends BaseFragment {

    TextView minimalPriceView;
    TextView minKmView;
    TextView minTimeView;

    TextView kmPriceView;
    TextView timePriceView;

    TextView linkLabel;
    TextView idleTimeView;

    LinearLayout addServicesContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.block_view_order_tarif_2, container, false);
        minimalPriceView = (TextView)view.findViewById(R.id.tvTarifMinimalka);
        minKmView = (TextView)view.findViewById(R.id.tvTarifMinKm);
        minTimeView = (TextView)view.findViewById(R.id.tvTarifMinTime);

        kmPriceView = (TextView)view.findViewById(R.id.tvTarifKm);
        timePriceView = (TextView)view.findViewById(R.id.tvTarifTime);

        linkLabel = (TextView)view.findViewById(R.id.tvLinkOrAnd);
        idleTimeView = (TextView)view.findViewById(R.id.tvIdleTimeCost);

        View orderCostBox = view.findViewById(R.id.flOrderCost);
        orderCostBox.setVisibility(View.GONE);

        addServicesContainer = (LinearLayout)view.findViewById(R.id.llAddServicesContainer);
        updateTariff();

        return view;
    }

    @Override
    public CharSequence getTitle() {
        return getString(R.string.taxo_slide_tarif);
    }

    void updateTariff() {
        UserSession user = getUser();
        if (user == null)
            return;

        TripRecorder gpsTracker = getGpsTracker();
        if (gpsTracker == null)
            return;

        minimalPriceView.setText(MathUtils.formatMoney(gpsTracker.settings.getPrepayWithExtra()));

        minKmView.setText(FormatUtils.formatDecimal(gpsTracker.settings.distanceRate / 1000d) + " " + getString(R.string.bt_km));
        minTimeView.setText(FormatUtils.formatDecimal(gpsTracker.settings.timeRate / 60d) + " " + getString(R.string.bt_min));

        kmPriceView.setText(MathUtils.formatMoney(gpsTracker.settings.getDistanceCostTotal()));
        timePriceView.setText(MathUtils.formatMoney(gpsTracker.settings.getTimeCostTotal()));

        idleTimeView.setText(MathUtils.formatMoney(gpsTracker.settings.getWaitCostTotal()));

        linkLabel.setText(gpsTracker.settings.useOr ? R.string.or : R.string.and);

        renderAddServices();
    }

    @Override
    public void handleMessage(Message message) {
        switch(message.what) {
            case 18:
                updateTariff();
                break;
        }
    }

    void renderAddServices() {

        LayoutInflater inflater = LayoutInflater.from(addServicesContainer.getContext());

        addServicesContainer.removeAllViews();

        UserSession user = getUser();
        final JsonRecord record = user.orders.current;

        if (record == null) {
            addServicesContainer.setVisibility(View.GONE);
            return;
        }

        final ArrayList<AddService> services = record.getAddServices();

        if (services == null || services.size() == 0) {
            addServicesContainer.setVisibility(View.GONE);
            return;
        }

        addServicesContainer.setVisibility(View.VISIBLE);

        int rendered = 0;
        final Set<String> selected = user.addServices.getSelected();
        for (AddService service : services) {
            ++rendered;

            boolean enabled = selected.contains(service.acronym);

            if (Acronyms.get(service.acronym).auto)
                enabled = true;

            ViewGroup container = (ViewGroup)inflater.inflate(R.layout.item_fare_add_service, addServicesContainer, false);
            TextView nameView = (TextView)container.findViewById(R.id.tvAddServiceName);
            TextView countView = (TextView)container.findViewById(R.id.tvNmbr);
            TextView descrView = (TextView)container.findViewById(R.id.tvDescr);
            TextView costView = (TextView)container.findViewById(R.id.tvCost);
            View separator = container.findViewById(R.id.flSeparator);

            ImageView iconView = (ImageView)container.findViewById(R.id.ivIcon);

            nameView.setText(Acronyms.expand(service.acronym).toUpperCase());
            iconView.setImageResource(service.getIcon(enabled ? 0 : 2));

            if (service.number < 2) {
                countView.setVisibility(View.GONE);
            }
            else {
                countView.setVisibility(View.VISIBLE);
                countView.setText("" + service.number);
            }

            countView.setTextColor(enabled ? Color.WHITE : 0xFF881E10);
            nameView.setTextColor(enabled ? Color.WHITE : 0xFF881E10);

            double over_km = service.perKm;
            double over_min = service.perMin;
            double wait = service.perWait;

            String over_km_str = null;
            String over_min_str = null;
            String wait_str = null;

            if (over_km > 0) {
                over_km_str = MathUtils.formatNumber(over_km, (long)over_km == over_km ? 0 : 1).toUpperCase();
            }

            if (over_min > 0) {
                over_min_str = MathUtils.formatNumber(over_min, (long)over_min == over_min ? 0 : 1).toUpperCase();
            }

            if (wait > 0) {
                wait_str = MathUtils.formatNumber(wait, (long)wait == wait ? 0 : 1).toUpperCase();
            }

            int orange_over_km_min = -1;
            int orange_over_km_max = -1;
            int orange_over_min_min = -1;
            int orange_over_min_max = -1;
            int orange_wait_min = -1;
            int orange_wait_max = -1;

            String descr = "";

            if (over_km_str != null) {
                orange_over_km_min = descr.length();
                orange_over_km_max = descr.length() + 1 + over_km_str.length();
                descr += "+" + over_km_str + "/КМ ";
            }

            if (over_min_str != null) {
                orange_over_min_min = descr.length();
                orange_over_min_max = descr.length() + 1 + over_min_str.length();
                descr += "+" + over_min_str + "/МИН ";
            }

            if (wait_str != null) {
                orange_wait_min = descr.length();
                orange_wait_max = descr.length() + 1 + wait_str.length();
                descr += "+" + wait_str + "/МИН ОЖИДАНИЯ";
            }

            if (descr.length() > 0) {

                SpannableString descrSpannable = new SpannableString(descr);

                if (enabled) {
                    if (orange_over_km_min >= 0)
                        descrSpannable.setSpan(new ForegroundColorSpan(0xFFF8BA34), orange_over_km_min, orange_over_km_max, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (orange_over_min_min >= 0)
                        descrSpannable.setSpan(new ForegroundColorSpan(0xFFF8BA34), orange_over_min_min, orange_over_min_max, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (orange_wait_min >= 0)
                        descrSpannable.setSpan(new ForegroundColorSpan(0xFFF8BA34), orange_wait_min, orange_wait_max, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else
                    descrView.setTextColor(0xFF881E10);

                descrView.setText(descrSpannable);
                descrView.setVisibility(View.VISIBLE);
            }
            else
                descrView.setVisibility(View.GONE);

            if (!enabled) {
                costView.setTextColor(0xFF881E10);
            }

            costView.setText(MathUtils.formatMoney(service.cost));

            if (rendered == services.size()) {
                separator.setVisibility(View.GONE);
            }

            addServicesContainer.addView(container);
        }
    }
}
