/*
 * Shows a screen for topping up a driver account from a saved bank card. onCreateView binds the
 * views, wires an on-screen digit keypad that writes into sumInput through DigitInputHandler, and
 * reads the account, currency, card list and card index from the fragment arguments. It then
 * attaches CardPagerAdapter to the card slider. A TextWatcher on the sum recomputes the amount
 * after the commission percent into commissionTotal, and shows the pay button from the minimum sum
 * upward. The pay button sends topUpAccount for the card on the pager's current page and passes
 * account, currency, commissionTotal and card index to showPaymentResult. goBack reloads the cards
 * and returns to the accounts screen.
 */
package app.driver.frag;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import est.auth.Inner.model.APIError;
import est.auth.Media.utils.TypefaceProvider;
import est.auth.Responses.CreditCard;
import est.auth.callbacks.CreditCardCallback;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.RequestCallback;
import est.driver.common.TransitionType;
import est.driver.items.EnchantedViewPager;
import est.driver.json.ApiResponse;
import est.driver.json.DrvAccount;
import est.driver.json.DrvCurrency;
import est.gui.controls.DigitInputHandler;
import est.gui.controls.LetterSpacingTextView;
import est.gui.controls.PreImeEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Экран пополнения счета с карты
 */
public class PaymentFragment extends BaseFragment2
{
    //<editor-fold desc="Вспомогательные">
    private DrvAccount account;
    /**
     * Stays null until readArguments sets it; while null, the watcher skips the commission text
     * and onCreateView leaves the currency labels untouched.
     */
    private DrvCurrency currency;
    /**
     * Created near the end of onCreateView, after bindKeys has attached the key listeners; it is
     * only used when a key is clicked.
     */
    private DigitInputHandler keypad;
    // индекс выбранной карты
    private Integer selectedCardPosition;

    /**
     * Its current page selects the card that the pay button charges.
     */
    private EnchantedViewPager cardPager;
    /**
     * Built after readArguments so that it receives the card list from the arguments.
     */
    private CardPagerAdapter cardAdapter;

    // минимальное значение, на которое можно пополнить счет
    private final int minSum = 100;

    // сумма пополнения за вычетом комиссии
    private float commissionTotal;

    // вернуться назад
    @Override
    public void goBack() {
        // Runs before any branch, so every exit path below leaves with the keyboard hidden.
        hideKeyboard();

        // Every link from the app instance down to the driver must be non-null; a missing link
        // sends the user home instead of to the accounts list.
        if (ESTApp.instance == null
            || ESTApp.instance.session == null
            || ESTApp.instance.session.organization == null
            || ESTApp.instance.session.organization.driver == null)
        {
            Toast.makeText(getHostActivity(), "Необходимо подключение к организации",
                Toast.LENGTH_SHORT).show();
            getHostActivity().showHomeScreen(TransitionType.Previous);
            return;
        }

        // Both raw lists go to showAccounts unchanged; the variable named drivers holds the result
        // of getCurrencies.
        final ArrayList accounts = ESTApp.instance.session.organization.driver.getAccounts();
        final ArrayList drivers = ESTApp.instance.session.organization.driver.getCurrencies();

        // With no accounts or no currencies the method returns without navigating, so the back
        // action leaves this screen in place.
        if (accounts == null || accounts.size() <= 0 || drivers == null || drivers.size() <= 0) {
            return;
        }

        // загрузка карт
        ESTApp.instance.auth.loadCreditCards(new CreditCardCallback() {
            @Override
            public void onCreditCardsLoaded(final ArrayList<CreditCard> cards) {
                // Cards are loaded again instead of reusing this fragment's list, so the accounts
                // screen gets whatever the auth service returns now.
                getHostActivity().showAccounts(accounts, drivers, cards, TransitionType.Previous);
            }

            @Override
            public void onError(final APIError apiError) {
                // On a load error, the API error is shown and navigation falls back to home, as in
                // the no-organization case.
                showApiError(apiError);
                getHostActivity().showHomeScreen(TransitionType.Previous);
            }
        });
    }

    @Override
    public BaseFragment2 createInstance() {
        // The new fragment has no arguments, so readArguments leaves account and currency null and
        // the card list empty.
        return new PaymentFragment();
    }

    @Override
    public BaseFragment2 createTabInstance() {
        // There is no tab variant of this screen, so callers get null.
        return null;
    }

    /**
     * Reports busy unconditionally, whatever the loader or input state.
     */
    @Override
    public boolean isBusy() { return true; }

    @Override
    public void applyOrientation() {
        // Locks the host activity to portrait while this screen applies its orientation.
        getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Адаптер для слайдера карт
     */
    public class CardPagerAdapter extends PagerAdapter
    {
        // Данные для слайдера (номера и сроки действия карт)
        private List<CreditCard> cards;
        /**
         * Despite the names, numberTypeface goes to the tvCreditCard label, and textTypeface goes
         * to the number, holder name and date views.
         */
        private Typeface numberTypeface;
        private Typeface textTypeface;

        /**
         * Must be an Activity, because instantiateItem casts it to get the layout inflater.
         */
        Context activity;

        /**
         * Holds the list by reference; the fragment passes its own cards field, so getCount and
         * the pay button index the same list.
         */
        public CardPagerAdapter(Context activity, List<CreditCard> cards,
                                Typeface numberTypeface, Typeface textTypeface)
        {
            this.activity = activity;
            this.cards = cards;
            this.numberTypeface = numberTypeface;
            this.textTypeface = textTypeface;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching, because the view is added to the container explicitly
            // before it is returned.
            final View view = ((Activity) activity).getLayoutInflater().inflate(
                R.layout.card_slider_item, container, false);

            TextView tvCreditCard = (TextView) view.findViewById(R.id.tvCreditCard);
            LetterSpacingTextView tvCardNumber = (LetterSpacingTextView) view.findViewById(R.id.tvCardNumber);
            TextView tvCardHolderName = (TextView) view.findViewById(R.id.tvCardHolderName);
            TextView tvCardDate = (TextView) view.findViewById(R.id.tvCardDate);

            tvCreditCard.setTypeface(numberTypeface);
            tvCardNumber.setTypeface(textTypeface);
            tvCardHolderName.setTypeface(textTypeface);
            tvCardDate.setTypeface(textTypeface);

            tvCardNumber.setLetterSpacing(8.0F);

            // из CreditCard элемента извлекаем отдельно номер карты и срок действия
            final CreditCard creditCard = cards.get(position);
            // Must be non-null, because its length decides how the number is grouped.
            final String cardNumberBase = creditCard.getNumber();

            String cardNumber = "";

            // разделяем номер карты на несколько обособленных групп, разделенных пробелами
            if (cardNumberBase.length() < 16) {
                // Numbers shorter than 16 characters are shown as they are, without spaces.
                cardNumber = cardNumberBase;
            } else {
                // Splits the first 16 characters into groups of four, e.g. "1234567812345678"
                // becomes "1234 5678 1234 5678".
                cardNumber =
                    cardNumberBase.substring(0, 4) + " " +
                    cardNumberBase.substring(4, 8) + " " +
                    cardNumberBase.substring(8, 12) + " " +
                    cardNumberBase.substring(12, 16);
            }

            if (cardNumberBase.length() > 16) {
                // Characters past the sixteenth form one trailing group, e.g. a 19-character
                // number gets a fifth group of 3.
                cardNumber += " " + cardNumberBase.substring(16, cardNumberBase.length());
            }

            // Форматируем дату из вида yyyy-MM-dd в M/yy
            final String expiry = formatExpiry(creditCard.getExpiryDate());

            tvCardNumber.setText(cardNumber);
            tvCardDate.setText(expiry);
            // The tag is a fixed prefix plus the position, e.g. position 2 gives
            // "ENCHANTED_VIEWPAGER_POSITION2".
            view.setTag("ENCHANTED_VIEWPAGER_POSITION" + position);

            // это необходимо для слайдера
            container.addView(view);

            // The returned view is the page key; isViewFromObject matches it by identity.
            return view;
        }

        @Override
        public int getCount() {
            // Follows the list's current size, so an empty list gives a slider with no pages.
            return cards.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (View) object;
        }

        /**
         * Removing the page view balances the addView in instantiateItem.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * Преобразует дату вида yyyy-MM-dd в M/yy.
         */
        private String formatExpiry(final String expiry) {
            // An empty string is the result for null or unparseable input, so the date view is
            // then blank.
            String result = "";

            if(expiry != null) {
                // A new formatter is built on each call with the default locale and the default
                // lenient parsing.
                final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                try {
                    final Date date = sdf.parse(expiry);
                    // Date.getYear counts years from 1900, so 1900 is added back to get the
                    // calendar year.
                    String strYear = "" + (date.getYear() + 1900);
                    // Trims a four-digit year to its last two digits, e.g. "2027-03-31" gives
                    // "27", and month 2 + 1 gives "3/27"; years of any other length are kept
                    // whole.
                    strYear = (strYear.length() == 4) ? strYear.substring(2, 4) : strYear;
                    // +1 к месяцу, т.к. getMonth возвращает значения от 0 до 11
                    result = (date.getMonth() + 1) + "/" + strYear;
                }
                catch (final ParseException e) {
                    // A parse failure is only logged, and result stays empty.
                    e.printStackTrace();
                }
            }
            return result;
        }
    }
    // </editor-fold>

    // <editor-fold desc="Поля фрагмента">
    private ArrayList<CreditCard> cards = new ArrayList<CreditCard>();

    FrameLayout rootFrame;
    FrameLayout topMarginsFrame;
    View phoneDivider;

    /**
     * Bound in bindKeys; the SMS frame is hidden there and has no click action.
     */
    FrameLayout keyDelFrame;
    FrameLayout keySmsFrame;

    FrameLayout key0Frame;
    FrameLayout key1Frame;
    FrameLayout key2Frame;
    FrameLayout key3Frame;
    FrameLayout key4Frame;
    FrameLayout key5Frame;
    FrameLayout key6Frame;
    FrameLayout key7Frame;
    FrameLayout key8Frame;
    FrameLayout key9Frame;

    TextView key1Label;
    TextView key2Label;
    TextView key3Label;
    TextView key4Label;
    TextView key5Label;
    TextView key6Label;
    TextView key7Label;
    TextView key8Label;
    TextView key9Label;
    TextView key0Label;
    TextView keySmsLabel;
    /**
     * Only gets a typeface in bindKeys; no frame or listener is bound for it.
     */
    TextView keyPhoneLabel;

    LinearLayout sumFrame;
    FrameLayout payButton;
    TextView payButtonText;

    TextView currencySignView;
    TextView sumTip1View;
    TextView sumTip2View;

    /**
     * Holds the sum as text: the keypad writes into it, and both the watcher and the pay button
     * parse it.
     */
    PreImeEditText sumInput;
    //</editor-fold>

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.f_payment, container, false);

        rootFrame = (FrameLayout) v.findViewById(R.id.root);

        final TextView txtTitle = (TextView) v.findViewById(R.id.actionBarTitle);
        final FrameLayout btnSideMMenu = (FrameLayout) v.findViewById(R.id.sideMenuActionBarButton);

        // actionBarFrame is not declared in this class, so it is an inherited field assigned here.
        actionBarFrame = (FrameLayout) v.findViewById(R.id.actionBarFrame);
        topMarginsFrame = (FrameLayout) v.findViewById(R.id.topMarginsFrame);

        sumInput = (PreImeEditText) v.findViewById(R.id.etSum);
        payButtonText = (TextView) v.findViewById(R.id.tvPayButtonText);

        currencySignView = (TextView) v.findViewById(R.id.tvCurrencySign);
        sumTip1View = (TextView) v.findViewById(R.id.tvSumTip1);
        sumTip2View = (TextView) v.findViewById(R.id.tvSumTip2);

        cardPager = (EnchantedViewPager) v.findViewById(R.id.viewPager);

        sumFrame = (LinearLayout) v.findViewById(R.id.frameSum);
        payButton = (FrameLayout) v.findViewById(R.id.payButton);

        // The local names do not match the families: tfFontBookItalic holds Regular, tfFontBook
        // holds Light and tfFontLight holds Thin.
        final Typeface tfFontBookItalic = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProRegular);
        final Typeface tfFontBook = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);
        getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProItalic);
        getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.Wingdings2);
        final Typeface tfFontLight = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProThin);

        sumInput.setTypeface(tfFontBook);
        currencySignView.setTypeface(tfFontBook);
        sumTip1View.setTypeface(tfFontBook);
        sumTip2View.setTypeface(tfFontBook);
        txtTitle.setTypeface(tfFontBook);
        payButtonText.setTypeface(tfFontLight);

        btnSideMMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The side menu button performs the same back navigation as goBack.
                goBack();
            }
        });

        phoneDivider = v.findViewById(R.id.dividerPhone);

        // Скрываем системную клавиатуру
        if (Build.VERSION.SDK_INT >= 11) {
            // Together with the touch handler below, this keeps the field focusable for the
            // on-screen keypad; setTextIsSelectable exists only from API 11, so older versions
            // call setFocusable instead.
            sumInput.setTextIsSelectable(true);
        }
        else {
            sumInput.setFocusable(true);
        }

        sumInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The input type is swapped only while the field's own touch handling runs and is
                // restored afterwards, so the cursor still moves on touch.
                int inType = sumInput.getInputType(); // Backup the input type
                if (Build.VERSION.SDK_INT >= 11) {
                    sumInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
                }
                else {
                    sumInput.setRawInputType(InputType.TYPE_NULL);
                }

                // Calling the field's own onTouchEvent keeps its normal click handling, so the
                // focus listener still fires even though this listener consumes the event.
                sumInput.onTouchEvent(event); // Call native handler
                sumInput.setInputType(inType); // Restore input type
                return true; // Consume touch event
            }
        });
        // Конец скрытия системной клавиатуры

        bindKeys(v);

        sumInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(final CharSequence s, final int start,
                                      final int before, final int count)
            {
                // An empty field shows the first tip and hides both the second tip and the pay
                // button.
                if(s.length() == 0) {
                    sumTip1View.setVisibility(View.VISIBLE);
                    sumTip2View.setVisibility(View.INVISIBLE);
                    payButton.setVisibility(View.INVISIBLE);
                }
                else {
                    sumTip1View.setVisibility(View.INVISIBLE);
                    sumTip2View.setVisibility(View.VISIBLE);

                    boolean parsed = true;
                    int sum = 0;

                    try {
                        // Parses the whole text as an int; a value above Integer.MAX_VALUE, such
                        // as "99999999999", fails here and leads to the incorrect-sum text.
                        sum = Integer.parseInt(sumInput.getText().toString());
                    }
                    catch (final NumberFormatException nfe) {
                        parsed = false;
                    }

                    // The commission text needs both a known currency and a parsed sum.
                    if (currency != null && parsed) {
                        // процент комисии, берем из организации
                        // по-умолчанию 0
                        float commission = 0;
                        // The commission is 0 without a session or organization, which makes
                        // commissionTotal equal the sum. For example, sum 500 with commission 2.5
                        // gives 500 * 97.5 / 100 = 487.5.
                        if (ESTApp.instance.session != null && ESTApp.instance.session.organization != null)
                            commission = ESTApp.instance.session.organization.getCommissionPercent();
                        // высчитываем итоговую сумму за вычетом комиссии
                        commissionTotal = (sum * (100 - commission)) / 100;

                        // Below the minimum, e.g. 99, the hint replaces the commission text, but
                        // commissionTotal is still updated.
                        if (sum < minSum)
                            sumTip2View.setText("Минимально " + minSum + " " + currency.getSign());
                        else {
                            // formatNumber drops a trailing ".0", so a commission of 3.0 prints as
                            // "3" and 487.5 stays "487.5".
                            String comStr = formatNumber(commission);
                            String commissionTotalStr = formatNumber(commissionTotal);
                            // выводим процент комиссии и итоговую сумму
                            sumTip2View.setText("Комиссия " + comStr +
                                    "  %. Итого " + commissionTotalStr + " " + currency.getSign());
                        }
                    }

                    if (parsed) {
                        // The comparison includes the minimum, so 100 shows the button and 99
                        // hides it.
                        if (sum >= minSum)
                            payButton.setVisibility(View.VISIBLE);
                        else
                            payButton.setVisibility(View.INVISIBLE);
                    }
                    else {
                        // Unparseable text replaces the second tip with an error message.
                        sumTip2View.setText("Некорректная сумма");
                    }
                }
            }

            @Override
            public void afterTextChanged(final Editable s) { }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start,
                                          final int count, final int after) { }
        });

        OnClickListener focusListener = new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Focus is requested only when the field lacks it, first normally and then in
                // touch mode.
                if(!sumInput.hasFocus()) {
                    sumInput.requestFocus();
                    sumInput.requestFocusFromTouch();
                }
            }
        };

        // A tap anywhere in the sum frame focuses the input.
        sumFrame.setOnClickListener(focusListener);
        sumInput.setOnClickListener(focusListener);

        sumInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
            }
        });

        payButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                final ESTApp app = ESTApp.instance;
                // Payment needs both an access token and a user status of at least 6; otherwise
                // only a toast is shown.
                final String accessToken = app.auth.getAccessToken();

                // Проверка подтверждения адреса
                if(accessToken == null || app.auth.getUserStatus() < 6) {
                    Toast.makeText(getHostActivity(),
                            "Для проведения платежа необходимо иметь подтвержденный Email",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // Indexes this fragment's cards list with the pager's current page; it is the same
                // list the adapter displays.
                final long idCard = cards.get(cardPager.getCurrentItem()).getId();
                final long idAccount = account.getAccountId();
                final int sum;
                try {
                    // The sum is parsed again at click time instead of being taken from the
                    // watcher.
                    sum = Integer.parseInt(sumInput.getText().toString());
                }
                catch (final NumberFormatException nfe) {
                    Toast.makeText(getHostActivity(), "Некорректная сумма", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Without an API client no loader is shown, and only a toast appears.
                if (getApiClient() != null) {
                    showLoader();
                    // Keeps the charged card's index so the result screen can receive it.
                    selectedCardPosition = cardPager.getCurrentItem();

                    getApiClient().topUpAccount(accessToken, idAccount, idCard, sum, new RequestCallback() {
                        @Override
                        public void onSuccess(final ApiResponse r) {
                            hideLoader();
                            // Only result code 1 counts as success; any other code still opens the
                            // result screen with a failure.
                            final boolean paymentSuccess = (r.getResultCode() == 1);
                            // commissionTotal is the watcher's last value, i.e. the amount after
                            // commission for the sum now in the field.
                            getHostActivity().showPaymentResult(account, currency, commissionTotal,
                                selectedCardPosition, paymentSuccess, TransitionType.Next);
                        }

                        @Override
                        public void onFailure() {
                            // A request failure also opens the result screen, with success false,
                            // after the loader is hidden.
                            hideLoader();
                            getHostActivity().showPaymentResult(account, currency, commissionTotal,
                                selectedCardPosition, false, TransitionType.Next);
                        }
                    });
                } else {
                    Toast.makeText(getHostActivity(),
                        "Ошибка соединения с организацией", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The keypad wraps sumInput; pressKey and pressDelete forward to it.
        keypad = new DigitInputHandler(sumInput);

        // Must run before the title, currency texts and adapter below, because they read account,
        // currency and cards.
        readArguments();
        txtTitle.setText(account != null
                ? "ПОПОЛНЕНИЕ СЧЕТА " + account.getAccountId()
                : "ПОПОЛНЕНИЕ СЧЕТА");

        // Устанавливаем информацию о валюте
        if (currency != null) {
            currencySignView.setText(" " + currency.getSign());
            sumTip1View.setText("Cумма пополнения, " + currency.getName() + ".");
            // The literal 100 matches minSum.
            sumTip2View.setText("Минимально 100 " + currency.getSign());
        }

        // Устанавливаем адаптер для слайдера
        cardAdapter = new CardPagerAdapter(getHostActivity(), cards, tfFontBook, tfFontBookItalic);
        // Attached after readArguments has replaced the cards field, so the slider shows the cards
        // from the arguments.
        this.cardPager.setAdapter(this.cardAdapter);

        // Null only when there were no arguments; with arguments, getInt supplies 0 for a missing
        // key.
        if (selectedCardPosition != null)
            cardPager.setCurrentItem(selectedCardPosition);

        return v;
    }

    /**
     * Преобразует дробное число в целое, если дробная часть нулевая.
     * @param num - число
     * @return строка
     */
    private String formatNumber(final float num) {
        // "" + float uses Float.toString, e.g. 500.0f gives "500.0", which becomes "500"; values
        // of 10^7 or more print in E notation, such as "1.0E7", which the suffix check leaves as
        // is.
        String res = "" + num;

        if(res.endsWith(".0")) {
            res = res.substring(0, res.length() - 2);
        }
        else if(res.endsWith(".00")) {
            res = res.substring(0, res.length() - 3);
        }

        return res;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Focuses the sum field each time the screen resumes, so keypad input lands there.
        sumInput.requestFocus();
        sumInput.requestFocusFromTouch();
    }


    // <editor-fold desc="Keypad">

    /**
     * Связывает переменные с элементами дизайна.
     * @param v - текущее представление
     */
    private void bindKeys(View v) {
        // Every key label gets the Thin family.
        final Typeface tfFontLight = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProThin);

        key1Label = (TextView) v.findViewById(R.id.tvKey1);
        key2Label = (TextView) v.findViewById(R.id.tvKey2);
        key3Label = (TextView) v.findViewById(R.id.tvKey3);
        key4Label = (TextView) v.findViewById(R.id.tvKey4);
        key5Label = (TextView) v.findViewById(R.id.tvKey5);
        key6Label = (TextView) v.findViewById(R.id.tvKey6);
        key7Label = (TextView) v.findViewById(R.id.tvKey7);
        key8Label = (TextView) v.findViewById(R.id.tvKey8);
        key9Label = (TextView) v.findViewById(R.id.tvKey9);
        key0Label = (TextView) v.findViewById(R.id.tvKey0);
        keySmsLabel = (TextView) v.findViewById(R.id.tvKeySMS);
        keyPhoneLabel = (TextView) v.findViewById(R.id.tvKeyPhone);

        key1Label.setTypeface(tfFontLight);
        key2Label.setTypeface(tfFontLight);
        key3Label.setTypeface(tfFontLight);
        key4Label.setTypeface(tfFontLight);
        key5Label.setTypeface(tfFontLight);
        key6Label.setTypeface(tfFontLight);
        key7Label.setTypeface(tfFontLight);
        key8Label.setTypeface(tfFontLight);
        key9Label.setTypeface(tfFontLight);
        key0Label.setTypeface(tfFontLight);
        keySmsLabel.setTypeface(tfFontLight);
        keyPhoneLabel.setTypeface(tfFontLight);

        key1Frame = (FrameLayout) v.findViewById(R.id.flKey1);
        key2Frame = (FrameLayout) v.findViewById(R.id.flKey2);
        key3Frame = (FrameLayout) v.findViewById(R.id.flKey3);
        key4Frame = (FrameLayout) v.findViewById(R.id.flKey4);
        key5Frame = (FrameLayout) v.findViewById(R.id.flKey5);
        key6Frame = (FrameLayout) v.findViewById(R.id.flKey6);
        key7Frame = (FrameLayout) v.findViewById(R.id.flKey7);
        key8Frame = (FrameLayout) v.findViewById(R.id.flKey8);
        key9Frame = (FrameLayout) v.findViewById(R.id.flKey9);
        key0Frame = (FrameLayout) v.findViewById(R.id.flKey0);
        keySmsFrame = (FrameLayout) v.findViewById(R.id.flKeySMS);
        keyDelFrame = (FrameLayout) v.findViewById(R.id.flKeyDel);

        // Each digit frame passes its own digit to pressKey.
        key1Frame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                pressKey(1);
            }
        });

        key2Frame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                pressKey(2);
            }
        });

        key3Frame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                pressKey(3);
            }
        });

        key4Frame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                pressKey(4);
            }
        });

        key5Frame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                pressKey(5);
            }
        });

        key6Frame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                pressKey(6);
            }
        });

        key7Frame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                pressKey(7);
            }
        });

        key8Frame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                pressKey(8);
            }
        });

        key9Frame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                pressKey(9);
            }
        });

        key0Frame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                pressKey(0);
            }
        });

        // The SMS key has no action; its frame is hidden at the end of this method.
        keySmsFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
            }
        });

        // The delete key removes a character through pressDelete.
        keyDelFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                pressDelete();
            }
        });

        keySmsFrame.setVisibility(View.INVISIBLE);
    }

    /** Нажимает кнопку (вызывает событие нажатия). */
    private void pressKey(final int keyCode) {
        // Forwards the digit to the handler that wraps sumInput; any text change it makes then
        // goes through the TextWatcher.
        keypad.inputDigit(keyCode);
    }

    /** Удаляет символ. */
    private void pressDelete() {
        // Forwards the deletion to the handler that wraps sumInput; any change then reaches the
        // TextWatcher.
        keypad.deleteDigit();
    }
    // </editor-fold>

    /** Читаем переданные аргументы. */
    private void readArguments() {
        // Without arguments, all four fields keep their initial values.
        final Bundle args = getArguments();

        if (args != null) {
            account = (DrvAccount) args.getParcelable("account");
            currency = (DrvCurrency) args.getParcelable("currency");
            // Replaces the field's initial empty list with the list passed in.
            cards = args.getParcelableArrayList("creditCards");
            // Bundle.getInt returns 0 for a missing key, so when arguments exist the first card is
            // selected by default.
            selectedCardPosition = args.getInt("currentCardPosition");
        }
    }
}
