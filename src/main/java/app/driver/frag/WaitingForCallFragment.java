/*
 * Confirms a phone number by a call. onCreateView reads the number to dial and the number to
 * confirm from the arguments, shows a waiting message and starts the call. It then schedules a
 * 60-second timeout on a Handler and starts a Timer that polls every 5 seconds. Each poll runs an
 * auth action on the UI thread and, whether that succeeds or fails, checks whether phoneToConfirm
 * now has a valid code. A valid code, the timeout and goBack each call stopPolling and then show
 * the main screen.
 */
package app.driver.frag;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import est.auth.Inner.model.APIError;
import est.auth.Inner.format.PhoneFormatter;
import est.auth.Media.utils.TypefaceProvider;
import est.auth.callbacks.ActionWithFinishCallback;
import est.driver.ESTApp;
import est.driver.R;

import java.util.Timer;
import java.util.TimerTask;

public class WaitingForCallFragment extends BaseFragment2 {

    /**
     * startPolling replaces pollTimer and pollTask together; handler holds the timeout so
     * stopPolling can drop it.
     */
    protected Timer pollTimer;
    protected CallStatusTask pollTask;

    private Handler handler;
    private Runnable timeoutRunnable;

    private String confirmationPhone;
    private String phoneToConfirm;

    FrameLayout loginRootFrame;

    TextView tipView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_waiting_for_call, container, false);

        loginRootFrame = (FrameLayout) v.findViewById(R.id.loginRoot);

        tipView = (TextView) v.findViewById(R.id.tvTip);

        Typeface typefaceRegular = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProRegular);
        Typeface typefaceLight = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);
        Typeface typefaceItalic = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProItalic);
        Typeface typefaceThin = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProThin);

        tipView.setTypeface(typefaceThin);

        // Общие настройки
        Bundle args = getArguments();

        if (args != null) {
            confirmationPhone = args.getString("confirmationPhone");
            phoneToConfirm = args.getString("phoneToConfirm");
        }

        String displayConfirmationPhone= confirmationPhone;

        if (confirmationPhone != null){
            // Only a "+7" number of 12 characters, that is ten digits after the prefix, is
            // reformatted: the ten digits go to PhoneFormatter and the prefix is put back with a
            // space. Other numbers are shown as given.
            if (confirmationPhone.startsWith("+7") && confirmationPhone.length() == 12){
                displayConfirmationPhone = "+7 "+PhoneFormatter.format(confirmationPhone.substring(2),643L);
            }

            tipView.setText("Ожидание звонка на номер "+ displayConfirmationPhone + " для подтверждения номера телефона");
        }

        handler = new Handler();

        // таймер, не пора ли завершать процесс?
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                stopPolling();
                goBackToMain();
            }
        };

        // этот таймер будет срабатывать через 60 секунд и завершать процесс, где бы мы ни находились
        handler.postDelayed(timeoutRunnable, 60000);

        // ACTION_CALL starts the call directly rather than opening the dialer, which requires the
        // CALL_PHONE permission.
        dialNumber(confirmationPhone);

        startPolling();

        return v;
    }

    protected void startPolling(){
        // A cancelled Timer cannot take new tasks, so any old one is stopped and a new one made;
        // this keeps a single polling loop running.
        if (this.pollTimer !=null){
            this.pollTimer.cancel();

        }

        // создаем новый таймер
        this.pollTimer = new Timer();

        this.pollTask = new CallStatusTask();
        // The first poll runs after 5 seconds, then one every 5 seconds.
        this.pollTimer.schedule(this.pollTask, 5000, 5000);
    }

    private void stopPolling(){
        pollTimer.cancel();
        pollTimer.purge();
        // Passing null removes every pending callback on this handler, including the 60-second
        // timeout, so it cannot fire after polling has ended.
        handler.removeCallbacksAndMessages(null);
    }

    //region инициирование звонка на номер
    private void dialNumber(String phone){
        String uri = "tel:"+phone;
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));

        startActivity(intent);
    }


    //endregion

    @Override
    public void applyOrientation() {
        getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public boolean isSideMenuAvailable() {
        return false;
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }

    @Override
    public BaseFragment2 createInstance() {
        return new WaitingForCallFragment();
    }

    @Override
    public void goBack() {
        stopPolling();
        hideKeyboard();
        goBackToMain();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    private void goBackToMain(){
        getHostActivity().showMainScreen(est.driver.common.TransitionType.Back);
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    private class CallStatusTask extends TimerTask{
        @Override
        public void run() {

            // A TimerTask runs on the Timer's background thread, so the auth call and any
            // navigation are handed to the UI thread.
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    ESTApp.instance.auth.runAction(new ActionWithFinishCallback(){
                        @Override
                        public void onSuccess() {
                            checkConfirmation();
                        }

                        @Override
                        public void onError(APIError error) {
                            checkConfirmation();
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                }
            });

        }

        /**
         * Runs after both success and error, so a failed action still checks the code; a valid
         * code ends polling and leaves the screen.
         */
        private void checkConfirmation(){
            if (ESTApp.instance.auth.isValidCode(phoneToConfirm)){
                stopPolling();
                goBackToMain();
            }
        }
    }

}
