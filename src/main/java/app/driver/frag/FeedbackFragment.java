/*
 * Feedback form that checks the account email and the typed message, gathers device, app, profile,
 * organisation and location details, and posts them as a URL-encoded form from a background
 * AsyncTask. onCreateView wires the send button, hides the keyboard on a background tap, and
 * attaches keyboard handling to the message field when it gains focus. sendFeedback validates and
 * builds the fields on the UI thread, shows a sending message, then starts SendFeedbackTask. The
 * task's onPostExecute calls onSendSuccess or onSendError; both hide the loader and toast, and
 * success also returns to the About tab.
 */
package app.driver.frag;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import est.auth.Responses.Organization;
import est.driver.ESTActivity;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;
import est.driver.gps.GpsFix;
import est.driver.items.menu.ActionMenu;
import est.driver.user.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

@Deprecated
public class FeedbackFragment extends BaseFragment2 {

    /**
     * Read twice in sendFeedback: once for validation and once for the value that is sent.
     */
    private EditText feedbackMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fr_feedback, container, false);

        feedbackMessage = (EditText) root.findViewById(R.id.fr_feedback_message);
        feedbackMessage.setTypeface(getRegularTypeface());

        LinearLayout llFeedBackBackground = (LinearLayout) root.findViewById(R.id.llFeedBackBackground);
        // A tap anywhere on the background dismisses the keyboard.
        llFeedBackBackground.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });
        Button txvSend = (Button) root.findViewById(R.id.txv_send);
        txvSend.setTypeface(getLightTypeface());

        txvSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The keyboard is hidden before validation, so error toasts are not covered by it.
                hideKeyboard();
                sendFeedback();
            }
        });

        View.OnClickListener lst_focus = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the field focuses it and selects its text.
                focusAndSelect(feedbackMessage);
            }
        };

        feedbackMessage.setOnClickListener(lst_focus);

        feedbackMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The handler is attached on every focus gain, not only once.
                if (hasFocus)
                    attachKeyboardHandler(feedbackMessage);
            }
        });

        return root;
    }

    void sendFeedback() {

        UserSession session = getUser();
        if (session == null)
            return;

        String err;
        // Prefixing with "" turns a null email into the text "null". That text passes the length
        // check but has no "@", so it is rejected by the next check with the same message.
        String email = "" + ESTApp.instance.auth.getEmail();
        if (email.length() == 0) {
            err = getString(R.string.fb_err_noemail);
            Toast.makeText(getHostActivity(), err, Toast.LENGTH_LONG).show();
            return;
        }
        if (!email.contains("@")) {
            err = getString(R.string.fb_err_noemail);
            Toast.makeText(getHostActivity(), err, Toast.LENGTH_LONG).show();
            return;
        }
        String message = "" + feedbackMessage.getText().toString().trim();
        // The trimmed text needs at least two characters. For example, " a " trims to "a" (length
        // 1) and is refused.
        if (message.length() < 2) {
            err = getString(R.string.bf_err_nomessage);
            Toast.makeText(getHostActivity(), err, Toast.LENGTH_LONG).show();
            return;
        }

        // Any exception while gathering fields, such as a missing status or location fix, ends
        // here with an error message. No request is sent and no sending message is shown.
        try {
            // device_id joins the auth device id and the driver state's session id with a colon,
            // e.g. "D1:42".
            String device_id = ESTApp.instance.auth.getDeviceId() + ":" + session.driverState.getSessionId();
            // name is the first word of the profile's full name, while callsign below comes from
            // the session profile. The two are separate fields.
            String name = "" + getCallsign();
            String email2 = "" + ESTApp.instance.auth.getEmail();
            String version = ESTApp.instance.getVersionName();
            String my_message = "" + feedbackMessage.getText().toString().trim();

            String device_name = Build.BRAND + " " + Build.PRODUCT + " " + Build.MODEL;
            String device_version = Build.VERSION.RELEASE;

            String callsign = session.profile.getCallsign();

            String org_name = "";
            // org_name stays empty unless the API client reports a connection and an organisation
            // is set in the settings.
            if (getApiClient().isConnected()) {
                if (ESTApp.instance.settings.currentOrganization != null) {
                    Organization org = ESTApp.instance.settings.currentOrganization;
                    if (org != null) {
                        org_name = org.getOrganizationName();
                    }
                }
            }
            // city_name is always sent empty.
            String city_name = "";

            GpsFix coords = session.location.getBestFix();
            String lon = "" + coords.longitude;
            String lat = "" + coords.latitude;

            // Fifteen form fields in a fixed order; platform, type and action are constants.
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("device_id", device_id));
            params.add(new BasicNameValuePair("device_name", device_name));
            params.add(new BasicNameValuePair("device_version", device_version));
            params.add(new BasicNameValuePair("name", name));
            params.add(new BasicNameValuePair("email", email2));
            params.add(new BasicNameValuePair("platform", "Android"));
            params.add(new BasicNameValuePair("version", version));
            params.add(new BasicNameValuePair("type", "FEEDBACK"));
            params.add(new BasicNameValuePair("callsign", callsign));
            params.add(new BasicNameValuePair("org_name", org_name));
            params.add(new BasicNameValuePair("city_name", city_name));
            params.add(new BasicNameValuePair("lon", lon));
            params.add(new BasicNameValuePair("lat", lat));
            params.add(new BasicNameValuePair("message", my_message));
            params.add(new BasicNameValuePair("action", "send"));

            // The sending message is shown only after every field was gathered without an
            // exception.
            showMessage(getString(R.string.fb_sending));

            // The address can be pointed elsewhere (a stand-in on this machine) with -Dest.feedback.url.
            new SendFeedbackTask(params, System.getProperty("est.feedback.url", "https://d.feedback-service.example/feedback/")).execute();
        } catch (Exception e) {
            // The same error text as a failed send is used for any exception here.
            Toast.makeText(getHostActivity(), getString(R.string.fb_error), Toast.LENGTH_LONG).show();
        }
    }

    public String getCallsign() {
        // Splits on single spaces and keeps the part before the first one. For example, "first
        // second" gives "first"; a name with no space is returned whole; a leading space gives an
        // empty string.
        String callsign = ESTApp.instance.auth.getProfile().getFullName();
        return callsign.split(" ")[0];
    }

    void onSendSuccess() {
        // Called from onPostExecute, so it runs on the main thread. After the toast it leaves
        // through goBack.
        hideLoader();
        Toast.makeText(getHostActivity(), getHostActivity().getString(R.string.fb_sended), Toast.LENGTH_LONG).show();
        goBack();
    }

    void onSendError() {
        hideLoader();
        Toast.makeText(getHostActivity(), getHostActivity().getString(R.string.fb_error), Toast.LENGTH_LONG).show();
    }

    @Override
    public void applyOrientation() {
        // This screen is locked to portrait.
        getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void goBack() {
        hideKeyboard();
        ESTActivity activity = getHostActivity();
        // Always returns to the About screen's tab 1 with a Back transition, whatever screen was
        // shown before.
        activity.showAboutTab(1, TransitionType.Back);
    }

    @Override
    public void onItemSelected(Context ctx, ActionMenu menu) {
    }

    @Override
    public BaseFragment2 createInstance() {
        return new FeedbackFragment();
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }

    @Override
    public boolean isBusy() {
        // Reports busy for the fragment's whole life, not only while a send is running.
        return true;
    }

    @Override
    public boolean isSideMenuAvailable() {
        return false;
    }

    /**
     * One-shot task that posts the form off the main thread. An HTTP response with a 2xx status
     * that reads through counts as success. Any other status, exception or error counts
     * as failure.
     */
    class SendFeedbackTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * The parameter list is kept by reference and read only in doInBackground.
         */
        private List<NameValuePair> requestParams;
        private final String requestUrl;
        private String responseBody;

        public SendFeedbackTask(List<NameValuePair> params, String requestUrl) {
            requestParams = params;
            this.requestUrl = requestUrl;
        }

        @Override
        protected synchronized Boolean doInBackground(Void... notused) {
            HttpClient client = null;
            try {
                HttpPost post = new HttpPost(requestUrl);
                // The fields are sent as application/x-www-form-urlencoded in UTF-8.
                post.setEntity(new UrlEncodedFormEntity(requestParams, "UTF-8"));
                HttpParams p = new BasicHttpParams();
                // Both the connect timeout and the socket read timeout are 60 seconds.
                HttpConnectionParams.setConnectionTimeout(p, 60000);
                HttpConnectionParams.setSoTimeout(p, 60000);
                client = new DefaultHttpClient(p);
                HttpResponse response = client.execute(post);
                // The body is read before the status is checked, so a failure while reading the
                // entity counts as failure even on a 2xx status.
                responseBody = EntityUtils.toString(response.getEntity());

                int status = response.getStatusLine().getStatusCode();
                // Only 200 to 299 count as success. For example, 204 gives true, while 404 or 500
                // gives false.
                return status >= 200 && status < 300;
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                // The connection manager is shut down on every path, including after an exception.
                if (client != null)
                    client.getConnectionManager().shutdown();
            }
            // Reached only when an exception or error was caught above.
            return false;
        }

        @Override
        protected synchronized void onPostExecute(Boolean result) {
            // doInBackground never returns null, so unboxing result here cannot fail.
            if (result) {
                onSendSuccess();
            } else {
                onSendError();
            }
        }
    }
}
