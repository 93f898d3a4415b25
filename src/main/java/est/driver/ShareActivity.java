/*
 * Builds its list of network buttons in code: one per NETWORKS entry, with the LABELS entry at the
 * same index as the button text. A tap hands the network key to share. share reads the subject id
 * from the launching intent and records the choice on the current ESTActivity's promo state. It
 * then opens the system share chooser with the subject's title and URL as plain text and finishes
 * at once.
 */
package est.driver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import org.joda.time.DateTime;

import est.driver.items.promo.LandingContentItemSubject;
import est.driver.items.promo.LandingContentState;

/**
 * Shares a landing subject's link to one of the social networks the landing slider lists. The
 * share marks the subject as chosen (its 4-hour timer starts) and the network as used, then the
 * activity ends with RESULT_OK; leaving without a choice ends with RESULT_CANCELED.
 */
public class ShareActivity extends Activity {
    /**
     * Keys recorded by state.select and used as chooser titles; they must stay index-aligned with
     * LABELS.
     */
    private static final String[] NETWORKS = {"vkontatke", "twitter", "odnoklassniki", "facebook"};
    private static final String[] LABELS = {"ВКонтакте", "Twitter", "Одноклассники", "Facebook"};

    public static Intent createIntent(Context context, int subjectId, String title) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("subject_id", subjectId);
        intent.putExtra("title", title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < NETWORKS.length; i++) {
            // Copied to a final local so the anonymous listener can capture this iteration's key.
            final String network = NETWORKS[i];
            Button button = new Button(this);
            button.setText(LABELS[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share(network);
                }
            });
            list.addView(button);
        }
        setContentView(list);
    }

    private void share(String network) {
        // An intent without this extra yields -1.
        int subjectId = getIntent().getIntExtra("subject_id", -1);
        LandingContentState state = ESTApp.instance.getCurrentActivity().getPromoItem();
        LandingContentItemSubject subject = state.getSubject(subjectId);
        // The choice is stamped with the current time as Joda's ISO-8601 text.
        state.select(subjectId, network, new DateTime().toString());
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, subject.getTitle());
        send.putExtra(Intent.EXTRA_TEXT, subject.getUrl());
        startActivity(Intent.createChooser(send, network));
        // The result and finish do not wait for the chooser, and by this point the subject is
        // already marked as chosen.
        setResult(RESULT_OK);
        finish();
    }
}
