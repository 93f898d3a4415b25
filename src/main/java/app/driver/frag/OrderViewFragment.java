/*
 * Shows one order's details and lets the driver act on it. onCreate reads the order and the
 * closeAlways flag from the arguments, and onCreateView binds the views and the default button
 * handlers. onResume fills every field from the order and the session, and may replace the right
 * button's handler depending on order status, car state and time left. That button either
 * completes the order through checkShiftAndComplete and completeOrder, confirms it through
 * sendOrder, or starts car loading through onParkClick. The reply to completeOrder decides whether
 * the screen goes back, opens the accounts screen or stays.
 */
package app.driver.frag;

import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import est.auth.Inner.model.APIError;
import est.auth.Responses.CreditCard;
import est.auth.callbacks.CreditCardCallback;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.DialogHelper;
import est.driver.common.FormatUtils;
import est.driver.common.HeaderTextView;
import est.driver.common.RequestCallback;
import est.driver.common.RotatedTextView;
import est.driver.common.TransitionType;
import est.driver.json.ApiResponse;
import est.driver.json.Car2;
import est.driver.json.JsonRecord;
import est.driver.json.OrderIdRequest;
import est.driver.json.Address;
import est.driver.user.Currency;
import est.driver.user.UserSession;

import java.util.ArrayList;

public class OrderViewFragment extends BaseFragment2 {

    /**
     * Read from the "order" argument in onCreate; onResume shows nothing while it is null.
     */
    JsonRecord order;
    /**
     * After a successful completeOrder reply for a status 1 order, the screen goes back only when
     * this is nonzero; for other statuses it goes back either way.
     */
    int closeAlways = 0; // закрыть всегда

    LinearLayout starsLayout;
    FrameLayout leftButton, rightButton;
    HeaderTextView fromStreetText;
    TextView fromHouseText, fromExtraText, toText;
    ImageView rightButtonIcon;
    TextView rightButtonText;

    ImageView tariffIcon, cashlessSign, tradeSign, countrySign;
    RotatedTextView countryLabel, tradeLabel, cashlessLabel;

    ImageView star1, star2, star3;

    FrameLayout preOrderFrame, disabledButton;
    LinearLayout orderFrame, extraInfoLayout;

    TextView timeToText, timeHoursLabel, timeHoursText, timeMinutesText;

    HeaderTextView extraDistText, extraDistKmText, extraSumText, currencyLeftText, currencyRightText;

    ImageView separator, extraDistIcon;

    @Override public void onCreate(Bundle state) {
        super.onCreate(state);

        Bundle args = getArguments();

        // On a first run the fragment leaves at once without reading arguments, so order stays
        // null.
        if(super.isFirstRun(args)) {
            super.goBack();
            return;
        }

        order = (JsonRecord)args.getSerializable("order");
        closeAlways = args.getInt("closeAlways", 0);
    }

    @Override public View onCreateView(LayoutInflater inflater,
                                       ViewGroup parent,
                                       Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_vieworder, parent, false);

        leftButton = (FrameLayout)v.findViewById(R.id.vo_flLeftButton);
        rightButton = (FrameLayout)v.findViewById(R.id.vo_flRightButton);

        // Default handlers: left goes back, right runs the shift check and completion; onResume
        // may replace the right one.
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
                goBack();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
                checkShiftAndComplete();
            }
        });

        fromStreetText = (HeaderTextView)v.findViewById(R.id.htvAdrFrom);
        fromHouseText = (TextView)v.findViewById(R.id.tvAdrFromEx);
        fromExtraText = (TextView)v.findViewById(R.id.tvAdrFromEx2);
        toText = (TextView)v.findViewById(R.id.tvAdrTo);
        rightButtonIcon = (ImageView)v.findViewById(R.id.vo_ivRightButton);
        rightButtonText = (TextView)v.findViewById(R.id.vo_tvRightButton);
        starsLayout = (LinearLayout)v.findViewById(R.id.llOrderStars);

        tariffIcon = (ImageView)v.findViewById(R.id.oli_iv_icon);
        cashlessSign = (ImageView)v.findViewById(R.id.ivSignBeznal);
        tradeSign = (ImageView)v.findViewById(R.id.ivSignTrade);
        countrySign = (ImageView)v.findViewById(R.id.ivSignZagorod);

        star1 = (ImageView)v.findViewById(R.id.ivStar1);
        star2 = (ImageView)v.findViewById(R.id.ivStar2);
        star3 = (ImageView)v.findViewById(R.id.ivStar3);

        preOrderFrame = (FrameLayout)v.findViewById(R.id.flPreOrder);
        timeToText = (TextView)v.findViewById(R.id.tvTimeTo);

        timeHoursLabel = (TextView)v.findViewById(R.id.tvTimeH);
        timeHoursText = (TextView)v.findViewById(R.id.tvTimeToH);
        timeMinutesText = (TextView)v.findViewById(R.id.tvTimeToM);

        separator = (ImageView)v.findViewById(R.id.ivSeparator);

        extraInfoLayout = (LinearLayout)v.findViewById(R.id.llDopInfo);

        extraDistText = (HeaderTextView)v.findViewById(R.id.htvDopDist);
        extraDistKmText = (HeaderTextView)v.findViewById(R.id.htvDopDistKm);
        extraSumText = (HeaderTextView)v.findViewById(R.id.htvDopSumm);
        currencyLeftText = (HeaderTextView)v.findViewById(R.id.htvDopSummRLeft);
        currencyRightText = (HeaderTextView)v.findViewById(R.id.htvDopSummRRight);

        extraDistIcon = (ImageView)v.findViewById(R.id.ivDopDist);

        disabledButton = (FrameLayout)v.findViewById(R.id.flDisabledButton);
        orderFrame = (LinearLayout)v.findViewById(R.id.blockViewOrderFrame);

        countryLabel = (RotatedTextView)v.findViewById(R.id.rtvSignZagorod);
        tradeLabel = (RotatedTextView)v.findViewById(R.id.rtvSignTrade);
        cashlessLabel = (RotatedTextView)v.findViewById(R.id.rtvSignBeznal);

        // The three badge labels are drawn rotated by 45.
        countryLabel.setRotat(45);
        tradeLabel.setRotat(45);
        cashlessLabel.setRotat(45);

        // Tapping the disabled overlay shows dialog -8, which asks the driver to fill in personal,
        // document and car data and has only a dismiss button.
        disabledButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                DialogHelper.show(
                    -8,
                    "ВНИМАНИЕ!",
                    "Чтобы открыть доступ к выполнению заказов, корректно заполните данные о себе, о " +
                    "документах и автомобиле. После проверки этих данных, вы будете допущены к выполнению заказов.",
                    "Прочитал",
                    null
                );
            }
        });

        return v;
    }

    /**
     * A status 1 order cannot be completed while getParkingId returns -2, and OK in that dialog
     * goes back. An exception thrown while checking or sending is caught, and the tap then has no
     * visible effect.
     */
    void checkShiftAndComplete() {
        UserSession user = getUser();
        if(user == null) {
            return;
        }

        try {
            if((order.getStatus() == 1) && (user.driverState.getParkingId() == -2)) {
                DialogHelper.show(
                    0,
                    R.string.error,
                    R.string.vo_noshift,
                    android.R.string.ok,
                    new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            goBack();
                        }
                    });

                return;
            }

            completeOrder();
        }
        catch(Exception e) {
        }
    }

    /**
     * The park button runs loadCars.
     */
    void onParkClick() {
        loadCars();
    }

    /**
     * The loader is shown before sending and hidden in both callbacks. A transport error leaves the
     * order view for the previous screen.
     */
    public void completeOrder() {
        // The request carries only the order id.
        OrderIdRequest req = new OrderIdRequest(order.getId());

        // The loader is hidden again in both callbacks.
        showLoader();

        sendRequest(req, new RequestCallback() {

            @Override public void onError() {
                hideLoader();
                getHostActivity().showFragmentOrBack(backFragment, TransitionType.Back);
            }

            @Override public void onResponse(final ApiResponse pkt) {
                hideLoader();

                // Code 0 is a refusal: its message appears in dialog -3, and the dialog's OK
                // decides where to go.
                if(pkt.getCode() == 0) {
                    DialogHelper.show(
                        -3,
                        R.string.empty_string,
                        pkt.getMessage(),
                        android.R.string.ok,
                        new View.OnClickListener() {

                            @Override public void onClick(View view) {
                                // Error code 5 leads to the accounts screen only when the driver
                                // has both accounts and currencies; the card list is loaded first,
                                // and all three lists are passed on. Otherwise the screen returns
                                // to backFragment.
                                if(pkt.getErrorCode() == 5) {

                                    final ArrayList public_cards = ESTApp.instance.session.organization.driver.getAccounts();
                                    final ArrayList corporate_cards = ESTApp.instance.session.organization.driver.getCurrencies();

                                    if(public_cards != null && public_cards.size() > 0 &&
                                        corporate_cards != null && corporate_cards.size() > 0) {
                                        ESTApp.instance.auth.loadCreditCards(new CreditCardCallback() {
                                            @Override public void onCreditCardsLoaded(ArrayList<CreditCard> cards) {
                                                getHostActivity().showAccounts(public_cards, corporate_cards, cards, TransitionType.Back);
                                            }

                                            // If loading the cards fails, the API error is shown
                                            // and the screen returns to backFragment.
                                            @Override public void onError(APIError error) {
                                                showApiError(error);
                                                getHostActivity().showFragmentOrBack(backFragment, TransitionType.Back);
                                            }
                                        });
                                    }
                                    else {
                                        getHostActivity().showFragmentOrBack(backFragment, TransitionType.Back);
                                    }

                                    return;
                                }

                                goBack();
                            }
                        }
                    );
                }
                else {
                    // For example, status 1 with closeAlways 0 stays on this screen, while status
                    // 2 goes back.
                    if(!((order.getStatus() == 1) && (closeAlways == 0))) {
                        goBack();
                    }
                }
            }
        });
    }

    /**
     * With parking id -2 and more than one available car, operation 2 opens with a copy of this
     * fragment to return to; otherwise car selection starts directly with 0L.
     */
    void sendOrder() {
        UserSession user = getUser();
        if(user == null) {
            return;
        }

        if((user.driverState.getParkingId() == -2)
            && user.availableCars.getList().size() > 1) {
            getHostActivity().showOperation(
                2,
                0L,
                order.getId(),
                copy(),
                TransitionType.Standard);
        }
        else {
            getHostActivity().selectCar(order.getId(), 0L);
        }
    }


    @Override public void onResume() {
        super.onResume();

        UserSession user = getUser();
        if(user == null) {
            return;
        }

        if(order == null) {
            return;
        }

        Address from = null;

        from = order.getFrom();

        // The name and details of the from address fill two lines, and both are cleared when the
        // address is absent.
        if(from != null) {
            fromStreetText.setText(FormatUtils.formatAddress(from.getName()));
            fromHouseText.setText(FormatUtils.formatAddress(from.getDetails()));
        }
        else {
            fromStreetText.setText("");
            fromHouseText.setText("");
        }

        String addressEx2 = order.getFromExtra();
        // The extra line is hidden and emptied when it is null or empty.
        if(addressEx2 != null && addressEx2.length() != 0) {
            fromExtraText.setVisibility(View.VISIBLE);
            fromExtraText.setText(FormatUtils.formatAddress(addressEx2));
        }
        else {
            fromExtraText.setVisibility(View.GONE);
            fromExtraText.setText("");
        }

        // Joins the non-null stops with ", ", adding details in brackets when they are longer than
        // one character; stops A (details "5") and B (details "12") give "A, B (12)". A stop with
        // a null name adds no text but still gets a separator before the next stop.
        Address[] stops = order.getDestinations();
        String sTo = "";

        if(stops != null) {
            boolean bAdrFound = false;

            for(Address stop : stops) {

                if(stop == null) {
                    continue;
                }

                if(bAdrFound) {
                    sTo += ", ";
                }

                String stopImp;

                bAdrFound = true;
                stopImp = stop.getName();

                if(stopImp != null) {
                    sTo += stopImp;
                }

                stopImp = stop.getDetails();

                if(stopImp != null && stopImp.length() > 1) {
                    sTo += " (" + stopImp + ")";

                }
            }
        }

        toText.setText(sTo);
        // INVISIBLE rather than GONE keeps the separator's space in the layout.
        separator.setVisibility(sTo.length() > 0 ? View.VISIBLE : View.INVISIBLE);

        // Status 3 hides the right button. It returns as a confirm button only when kindOf gives 6
        // and at most 2,100,000 ms (35 minutes) remain, which also hides the disabled overlay.
        if(order.getStatus() == 3) {
            rightButton.setVisibility(View.INVISIBLE);

            int route_kind = FormatUtils.kindOf(order.getDestinations());
            if(route_kind == 6 && order.getRemainingMs(user) <= 2100000L) {
                rightButton.setVisibility(View.VISIBLE);
                rightButtonText.setText(getHostActivity().getString(R.string.confirm));

                rightButton.setOnClickListener(new View.OnClickListener() {

                    @Override public void onClick(View p1) {
                        sendOrder();
                    }
                });

                disabledButton.setVisibility(View.GONE);
            }
        }

        else if(user.profile.getPreOrders() != 0) {
            // For statuses other than 3, the overlay shows whenever getPreOrders is nonzero.
            disabledButton.setVisibility(View.VISIBLE);
        }

        // For a status 1 order with no current order and no car in state 1, the right button
        // becomes a park button; a null findCar result counts as no such car.
        Car2 car = user.cars.findCar(user.driverState.getCarId());

        if((user.orders.current == null)
            && (order.getStatus() == 1)
            && ((car == null) || (car.getState() != 1))) {
            rightButtonIcon.setImageResource(R.drawable.parking);

            rightButtonText.setText(getString(R.string.vo_park));

            rightButton.setOnClickListener(new View.OnClickListener() {

                @Override public void onClick(View p1) {
                    onParkClick();
                }
            });
        }

        // A missing tariff counts as 0 and, like any number not listed, gets the taxi icon.
        Integer tarifNum0 = order.getTariff();

        long tarifNum = (tarifNum0 != null)
            ? tarifNum0.intValue()
            : 0;

        if(tarifNum == 8)
            tariffIcon.setImageResource(R.drawable.tarif_ekonom);
        else if(tarifNum == 1)
            tariffIcon.setImageResource(R.drawable.tarif_taksi);
        else if(tarifNum == 2)
            tariffIcon.setImageResource(R.drawable.tarif_cargo);
        else if(tarifNum == 4)
            tariffIcon.setImageResource(R.drawable.tarif_tow);
        else if(tarifNum == 11)
            tariffIcon.setImageResource(R.drawable.tarif_akcia);
        else if(tarifNum == 15)
            tariffIcon.setImageResource(R.drawable.tarif_deshovoe);
        else if(tarifNum == 14)
            tariffIcon.setImageResource(R.drawable.tarif_dvoika);
        else if(tarifNum == 17)
            tariffIcon.setImageResource(R.drawable.tarif_super);
        else if(tarifNum == 13)
            tariffIcon.setImageResource(R.drawable.tarif_troika);
        else if(tarifNum == 12)
            tariffIcon.setImageResource(R.drawable.tarif_vederko);
        else if(tarifNum == 9)
            tariffIcon.setImageResource(R.drawable.tarif_vip);
        else
            tariffIcon.setImageResource(R.drawable.tarif_taksi);

        Integer pre_order_flag = order.getPreOrderFlag();

        // состояние предзаказа в принципе - если статус=1 то заказ предварительный

        if((pre_order_flag != null) && (pre_order_flag.intValue() == 1)) {
            // The countdown is in whole seconds; at 600 or fewer the pre-order frame is hidden.
            long time_left = order.getRemainingMs(user) / 1000;

            if(time_left > 600) {
                // Start time is split into 24-hour fields; more than 45 seconds rounds the minute
                // up, carrying into the hour and wrapping at midnight, so 23:59:50 shows 00:00.
                Time time_order = new Time();
                time_order.set(order.getStartTime(user));

                // Готовим часы и минуты времени заказа в формате 24 часа,
                // добавляя минуту, если секунд больше 45

                String hours = time_order.format("%H");
                String minutes = time_order.format("%M");
                String sec = time_order.format("%S");
                int hours_int = Integer.parseInt(hours);
                int minutes_int = Integer.parseInt(minutes);
                int sec_int = Integer.parseInt(sec);

                if(sec_int > 45) {
                    minutes_int++;

                    if(minutes_int == 60) {
                        minutes_int = 0;
                        hours_int++;

                        if(hours_int == 24) {
                            hours_int = 0;
                        }
                    }
                }

                // Each value is split into two digits, so 7 shows as "07".
                int hHours1 = hours_int / 10;
                int hHours2 = hours_int % 10;

                int hMinutes1 = minutes_int / 10;
                int hMinutes2 = minutes_int % 10;

                timeHoursText.setText(hHours1 + "" + hHours2);
                timeMinutesText.setText(hMinutes1 + "" + hMinutes2);

                String v_s;

                // Above 60 minutes it shows whole hours with the hours label, so 90 minutes shows
                // "1". Exactly 60 shows "60" without the label.
                long minutesLeft = time_left / 60;

                if(minutesLeft > 60) {
                    v_s = Long.toString(minutesLeft / 60);
                    timeHoursLabel.setVisibility(View.VISIBLE);
                }
                else {
                    v_s = Long.toString(minutesLeft);
                    timeHoursLabel.setVisibility(View.GONE);
                }

                timeToText.setText(v_s);

                preOrderFrame.setVisibility(View.VISIBLE);
            }
            else {
                preOrderFrame.setVisibility(View.GONE);
            }
        }
        else {
            preOrderFrame.setVisibility(View.GONE);
        }

        // Option bit 32 controls the country badge and its label; cashless orders show their own
        // badge and label.
        countrySign.setVisibility(order.hasOption(32L) ? View.VISIBLE : View.GONE);
        cashlessSign.setVisibility(order.isCashless() ? View.VISIBLE : View.GONE);

        countryLabel.setVisibility(order.hasOption(32L) ? View.VISIBLE : View.GONE);
        cashlessLabel.setVisibility(order.isCashless() ? View.VISIBLE : View.GONE);

        // Лента: Яндекс или трейд

        if(order.getTariffType() == 5) {
            // Tariff type 5 shows its ribbon without the trade label; other trade orders show the
            // empty ribbon with its label.
            tradeSign.setVisibility(View.VISIBLE);
            tradeSign.setImageResource(R.drawable.lenta_yandex2);
            tradeLabel.setVisibility(View.GONE);
        }
        else if(order.isTrade()) {
            tradeSign.setVisibility(View.VISIBLE);
            tradeSign.setImageResource(R.drawable.lenta_trade2_empty);
            tradeLabel.setVisibility(View.VISIBLE);
        }
        else {
            tradeSign.setVisibility(View.GONE);
            tradeLabel.setVisibility(View.GONE);
        }

        // Установка количества звёзд
        int stars = order.getStars() != null
            ? order.getStars()
            : 0;

        // Stars fill from star3, so one star shows only star3 and three show all.
        star1.setVisibility((stars > 2) ? View.VISIBLE : View.GONE);

        star2.setVisibility((stars > 1) ? View.VISIBLE : View.GONE);

        star3.setVisibility((stars > 0) ? View.VISIBLE : View.GONE);

        Float order_summ = null;

        // The block shows when either the distance or the sum is nonzero; each half hides itself
        // when its own value is null or zero.
        Integer order_dist_i = order.getDistance();
        order_summ = order.getSum();

        if((order_dist_i != null) && order_dist_i != 0 || (order_summ != null) && order_summ != 0.0f) {
            extraInfoLayout.setVisibility(View.VISIBLE);

            if((order_dist_i != null) && (order_dist_i != 0)) {
                extraDistText.setVisibility(View.VISIBLE);
                extraDistKmText.setVisibility(View.VISIBLE);

                extraDistIcon.setVisibility(View.VISIBLE);

                // Integer division first drops the last two digits, then dividing by 10 gives one
                // decimal: 12345 becomes 123, then 12.3.
                float dist_f = order_dist_i.intValue() / 100 / 10.0f;

                extraDistText.setText(Float.toString(dist_f));
            }
            else {
                extraDistText.setVisibility(View.GONE);
                extraDistKmText.setVisibility(View.GONE);
                extraDistIcon.setVisibility(View.GONE);
            }

            if((order_summ != null) && (order_summ.floatValue() != 0)) {
                extraSumText.setVisibility(View.VISIBLE);
                extraSumText.setText(FormatUtils.formatValue(order_summ));

                // Both currency views get the same symbol; symbolPosition 0 or 1 picks the visible
                // one, and any other value hides both.
                Currency units = user.getCurrency();

                currencyLeftText.setText(units.getSymbol());
                currencyRightText.setText(units.getSymbol());

                currencyLeftText.setVisibility(units.symbolPosition == 0 ? View.VISIBLE : View.GONE);
                currencyRightText.setVisibility(units.symbolPosition == 1 ? View.VISIBLE : View.GONE);
            }
            else {
                extraSumText.setVisibility(View.GONE);
                currencyLeftText.setVisibility(View.GONE);
                currencyRightText.setVisibility(View.GONE);
            }
        }
        else {
            extraInfoLayout.setVisibility(View.GONE);
        }
    }

    @Override public int getTitleResId() {
        return 3;
    }

    /** The order taken here opens its step screen when its state comes. */
    @Override public int getMessageMask() {
        return 1;
    }

    @Override public BaseFragment2 createTabInstance() {
        return copy();
    }

    @Override public BaseFragment2 createInstance() {
        return new OrderViewFragment();
    }

    @Override public void updateTopPadding() {
        int offset = getTopOffset();
        int orientation = getHostActivity().getResources().getConfiguration().orientation;

        // The order frame and the stars row get the same top padding from getTopOffset.
        orderFrame.setPadding(0, offset, 0, 0);
        starsLayout.setPadding(0, offset, 0, 0);
    }

}
