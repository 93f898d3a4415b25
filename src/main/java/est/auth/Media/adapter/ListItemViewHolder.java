/*
 * Holds a list row with a bullet icon and a text in the light Roboto face. setIcon picks the
 * bullet drawable from a numeric style id.
 */
package est.auth.Media.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import est.auth.Media.utils.TypefaceProvider;
import est.auth.R;

public class ListItemViewHolder extends MediaViewHolder {
    public ImageView icon;
    public TextView text;

    public ListItemViewHolder(View itemView, TypefaceProvider provider) {
        super(itemView);
        icon = itemView.findViewById(R.id.ivIcon);
        text = itemView.findViewById(R.id.tvText);

        text.setTypeface(provider.getTypeface(TypefaceProvider.FontFamily.RobotoLite));
    }

    /**
     * Ids 1 to 5 select the matching unordered-list drawable. Any other id leaves drawableResource
     * at 0, which setBackgroundResource treats as removing the background, so the icon shows
     * nothing.
     */
    public void setIcon(int styleId) {
        if (icon == null)
            return;
        int drawableResource = 0;
        switch (styleId) {
            case 1:
                drawableResource = R.drawable.ic_media_unordered_list_1;
                break;
            case 2:
                drawableResource = R.drawable.ic_media_unordered_list_2;
                break;
            case 3:
                drawableResource = R.drawable.ic_media_unordered_list_3;
                break;
            case 4:
                drawableResource = R.drawable.ic_media_unordered_list_4;
                break;
            case 5:
                drawableResource = R.drawable.ic_media_unordered_list_5;
                break;
        }
        icon.setBackgroundResource(drawableResource);
    }
}
