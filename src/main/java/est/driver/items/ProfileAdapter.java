/*
 * Shows saved profiles as tiles followed by one extra tile that adds a profile. getCount is one
 * more than the profile count, and getProfile maps the position past the end to null, which
 * getView renders with the add label. Tiles are plain TextViews built in code.
 */
package est.driver.items;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import est.auth.Inner.model.UserProfile;
import est.driver.R;

/**
 * Плитки сохранённых профилей. The last tile is "add": getProfile returns null for it.
 */
public class ProfileAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<UserProfile> profiles;
    private final Typeface typeface;

    public ProfileAdapter(Context context, ArrayList<UserProfile> profiles, Typeface typeface) {
        this.context = context;
        // A null list is treated as empty, which still leaves one tile: the add tile.
        this.profiles = profiles != null ? profiles : new ArrayList<UserProfile>();
        this.typeface = typeface;
    }

    public UserProfile getProfile(int position) {
        // With 2 profiles, positions 0 and 1 give profiles and position 2 gives null.
        return position < profiles.size() ? profiles.get(position) : null;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView; every property is set again below,
        // so reuse carries nothing over.
        TextView tile = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 12dp converted to pixels: at density 2.0 the padding is 24 px.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        tile.setPadding(pad, pad, pad, pad);
        tile.setGravity(Gravity.CENTER_HORIZONTAL);
        tile.setTypeface(typeface);
        tile.setTextColor(context.getResources().getColor(R.color.est_text_light));
        UserProfile profile = getProfile(position);
        tile.setText(profile != null ? profile.getDisplayName() : context.getString(R.string.h10_profile_add));
        tile.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.profile_no_avatar, 0, 0);
        return tile;
    }
}
