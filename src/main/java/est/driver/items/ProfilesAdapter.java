/*
 * Builds the settings list of saved profiles: each row has the profile name, which selects it, and
 * buttons for details, edit and resetting attempts, then a last row labelled to add a profile.
 * Clicks go to a ProfileActionListener with the row position. setProfiles swaps the list and
 * setSelected marks one position with a background, and both refresh the list. Rows are rebuilt
 * from scratch on every getView call.
 */
package est.driver.items;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import est.auth.Inner.model.UserProfile;
import est.driver.R;

/**
 * Сохранённые профили в настройках. One row per profile with its actions, then a last row that
 * adds a new profile (getProfile returns null for it).
 */
public class ProfilesAdapter extends BaseAdapter {

    /**
     * Every callback receives the row position, which getProfile turns back into the profile.
     */
    public interface ProfileActionListener {
        void onResetAttempts(int position);
        void onEdit(int position);
        void onShowDetails(int position);
        void onSelect(int position);
    }

    private final Context context;
    private ArrayList<UserProfile> profiles;
    private final Typeface lightTypeface;
    private final Typeface regularTypeface;
    /**
     * Read when a click happens, so a listener set after rows were built still gets their clicks;
     * while it is null, clicks are ignored.
     */
    private ProfileActionListener listener;
    /**
     * Compared with the row position in getView, so it holds a position; the default -1 matches no
     * row.
     */
    private long selected = -1;

    public ProfilesAdapter(Context context, ArrayList<UserProfile> profiles, Typeface lightTypeface, Typeface regularTypeface) {
        this.context = context;
        this.profiles = profiles != null ? profiles : new ArrayList<UserProfile>();
        this.lightTypeface = lightTypeface;
        this.regularTypeface = regularTypeface;
    }

    public void setProfileActionListener(ProfileActionListener listener) {
        this.listener = listener;
    }

    public UserProfile getProfile(int position) {
        return position < profiles.size() ? profiles.get(position) : null;
    }

    public void setProfiles(ArrayList<UserProfile> profiles) {
        // A null list becomes empty, leaving only the add row.
        this.profiles = profiles != null ? profiles : new ArrayList<UserProfile>();
        notifyDataSetChanged();
    }

    public void setSelected(long selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return profiles.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return getProfile(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is not reused; each call makes a new row whose listeners are bound to this
        // position.
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        // 12dp in pixels; the name's minimum height of 4 * pad comes to 48dp.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        if (position == selected)
            row.setBackgroundResource(R.color.color_side_menu_stat_panel_divider);
        UserProfile profile = getProfile(position);
        TextView name = new TextView(context);
        name.setTypeface(regularTypeface);
        name.setTextSize(18);
        name.setTextColor(context.getResources().getColor(R.color.est_text_light));
        name.setMinHeight(4 * pad);
        name.setGravity(Gravity.CENTER_VERTICAL);
        name.setPadding(pad, 0, pad, 0);
        name.setBackgroundResource(R.drawable.h10_button);
        row.addView(name);
        // The add row gets only its label: no click listener on the name and no action buttons.
        if (profile == null) {
            name.setText(R.string.h10_profile_add);
            return row;
        }
        name.setText(profile.getDisplayName());
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onSelect(position);
            }
        });
        LinearLayout actions = new LinearLayout(context);
        actions.setBaselineAligned(false);
        row.addView(actions);
        // The codes 0, 1 and 2 choose the callback in addAction's click handler.
        addAction(actions, R.string.h10_profile_details, 0, position);
        addAction(actions, R.string.h10_profile_edit, 1, position);
        addAction(actions, R.string.h10_profile_reset_attempts, 2, position);
        return row;
    }

    private void addAction(LinearLayout actions, int textId, final int action, final int position) {
        TextView button = new TextView(context);
        button.setTypeface(lightTypeface);
        button.setText(textId);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        button.setPadding(pad, 0, pad, 0);
        button.setTextColor(context.getResources().getColor(R.color.est_text_light));
        button.setBackgroundResource(R.drawable.h10_button);
        button.setMinHeight(6 * pad);
        button.setGravity(Gravity.CENTER);
        // Width 0 with weight 1 splits the row's width equally among the three buttons.
        LinearLayout.LayoutParams margins = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        // Each button gets an 8dp top and right margin, and its minimum height of 6 * pad comes to
        // 48dp.
        margins.setMargins(0, pad, pad, 0);
        button.setLayoutParams(margins);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) return;
                // Code 0 shows details, 1 edits, and any other code resets attempts.
                if (action == 0) listener.onShowDetails(position);
                else if (action == 1) listener.onEdit(position);
                else listener.onResetAttempts(position);
            }
        });
        actions.addView(button);
    }
}
