/*
 * Shows the outcome of a payment, then moves on exactly once to the next screen after a tap, a
 * back press or a six-second timer. onCreateView reads the arguments bundle, fills the two text
 * lines and shows either the success or the failure icon. proceedToNext is guarded by the finished
 * flag. It loads the credit cards, then returns to the accounts list after a success or to the
 * payment screen after a failure. A missing session, organization, driver, currency list or
 * account list, or a card-loading error, sends the user to the home screen instead.
 */
package app.driver.frag;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import est.auth.Inner.model.APIError;
import est.auth.Media.utils.TypefaceProvider;
import est.auth.Responses.CreditCard;
import est.auth.callbacks.CreditCardCallback;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;
import est.driver.json.DrvAccount;
import est.driver.json.DrvCurrency;

import java.util.ArrayList;

public class PaymentResultFragment extends BaseFragment2 {

    FrameLayout rootLayout;

    TextView tipOne;
    TextView tipTwo;

    ImageView successIcon;
    ImageView failureIcon;

    private boolean paymentSuccessful;
    private float sum;
    private DrvAccount account;
    private DrvCurrency currency;
    /**
     * Boxed from getInt, so a missing "currentCardPosition" key yields 0, not null. It is handed
     * back to showPayment so the payment screen can restore the card that was chosen.
     */
    private Integer cardPosition;
    /**
     * Set on the first call to proceedToNext. The timer, a tap on the root and a back press can
     * all fire, but together they navigate only once.
     */
    private boolean finished = false;

    private Handler handler;
    private Runnable hideRunnable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_payment_result, container, false);

        rootLayout = view.findViewById(R.id.loginRoot);

        tipOne = view.findViewById(R.id.tvTip1);
        tipTwo = view.findViewById(R.id.tvTip2);
        successIcon = view.findViewById(R.id.ivSuccess);
        failureIcon = view.findViewById(R.id.ivFailure);

        getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProRegular);
        getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);
        getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProItalic);
        Typeface thinTypeface = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProThin);

        tipOne.setTypeface(thinTypeface);
        tipTwo.setTypeface(thinTypeface);

        handler = new Handler();
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                proceedToNext(false);
            }
        };
        // Auto-dismiss after 6000 ms. The timer is posted before the arguments are read; that is
        // harmless because the runnable only runs later, on the main thread.
        handler.postDelayed(hideRunnable, 6_000);

        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the pending timer (and anything else posted to this handler) so it cannot
                // fire after this tap has already navigated.
                handler.removeCallbacksAndMessages(null);
                proceedToNext(false);
            }
        });

        // Must run before the branch below, which reads paymentSuccessful, account, currency and
        // sum. With no arguments, paymentSuccessful stays false and the failure text is shown.
        loadArguments();

        if (paymentSuccessful) {
            // account and currency are dereferenced only on the success path, so a successful
            // result needs both parcelables in the bundle.
            String tipOneText = "На счет №" + account.getNumber();
            String tipTwoText = "было зачислено " + currency.getSymbol() + formatSum(sum);
            tipOne.setText(tipOneText);
            tipTwo.setText(tipTwoText);

            successIcon.setVisibility(View.VISIBLE);
            failureIcon.setVisibility(View.INVISIBLE);

        } else {
            tipOne.setText("Банк отклонил списание");
            tipTwo.setText("средств с вашего счета");

            successIcon.setVisibility(View.INVISIBLE);
            failureIcon.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // handler is null if the view was never created. Removing the runnable keeps the timer
        // from navigating after the view is gone.
        if (handler != null) {
            handler.removeCallbacks(hideRunnable);
        }
        super.onDestroyView();
    }

    private void loadArguments() {
        Bundle arg = getArguments();
        if (arg != null) {
            account = arg.getParcelable("account");
            currency = arg.getParcelable("currency");
            sum = arg.getFloat("sum");
            cardPosition = arg.getInt("currentCardPosition");
            paymentSuccessful = arg.getBoolean("paymentWasSuccessful");
        }
    }

    /**
     * Trims a trailing ".0" from Float.toString output, so 150.0f becomes "150" while 150.5f stays
     * "150.5". Values of 1.0E7 and above come out in exponent form and are left as they are.
     */
    private String formatSum(float value) {
        String sum = "" + value;
        if (sum.endsWith(".0")) {
            sum = sum.substring(0, sum.length() - 2);
        } else if (sum.endsWith(".00")) {
            sum = sum.substring(0, sum.length() - 3);
        }

        return sum;
    }

    @Override
    public boolean isSideMenuAvailable() {
        return false;
    }

    @Override
    public BaseFragment2 createInstance() {
        return new PaymentResultFragment();
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }

    @Override
    public void applyOrientation() {
        getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void goBack() {
        hideKeyboard();
        // Back takes the same single-shot path as the timer and the tap.
        proceedToNext(true);
    }

    private void proceedToNext(boolean backPressed) {
        if (!finished) {
            finished = true;
            // Every link of the session chain is checked because any of them may be null when no
            // organization is connected. In that case a toast is shown and the user goes home.
            if (ESTApp.instance != null && ESTApp.instance.session != null && ESTApp.instance.session.organization != null
                    && ESTApp.instance.session.organization.driver != null) {
                final ArrayList currencies = ESTApp.instance.session.organization.driver.getCurrencies();
                final ArrayList accounts = ESTApp.instance.session.organization.driver.getAccounts();
                // Cards are fetched only when the driver has at least one currency and one
                // account; otherwise the user goes straight home.
                if (currencies != null && currencies.size() > 0 && accounts != null && accounts.size() > 0) {
                    ESTApp.instance.auth.loadCreditCards(new CreditCardCallback() {
                        @Override
                        public void onCreditCardsLoaded(ArrayList<CreditCard> cards) {
                            // After a success, the accounts list is shown with the driver's
                            // current data. After a failure, the payment screen reopens with the
                            // same account, currency and card position so the user can try again.
                            if (paymentSuccessful) {
                                getHostActivity().showAccounts(accounts, currencies, cards, TransitionType.Previous);
                            } else {
                                getHostActivity().showPayment(account, currency, cards, cardPosition, TransitionType.Previous);
                            }
                        }

                        @Override
                        public void onError(APIError error) {
                            // When the cards cannot be loaded, the error is shown and the user
                            // goes home instead of staying on this screen.
                            showErrorMessage("Ошибка получения кредитных карт", error);
                            getHostActivity().showHomeScreen(TransitionType.Previous);
                        }

                    });
                } else {
                    getHostActivity().showHomeScreen(TransitionType.Previous);
                }
            } else {
                Toast.makeText(getHostActivity(), "Необходимо подключение к организации", Toast.LENGTH_SHORT).show();
                getHostActivity().showHomeScreen(TransitionType.Previous);
            }

        }
    }

    @Override
    public boolean isBusy() {
        return true;
    }
}
