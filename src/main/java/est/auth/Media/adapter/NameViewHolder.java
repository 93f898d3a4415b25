/*
 * Holds a name row: a text view in the light Roboto face and an image view, both looked up by id
 * and left for the adapter to fill.
 */
package est.auth.Media.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import est.auth.Media.utils.TypefaceProvider;
import est.auth.R;

public class NameViewHolder extends MediaViewHolder {
    public TextView nameText;
    public ImageView image;

    public NameViewHolder(View itemView, TypefaceProvider typefaceProvider) {
        super(itemView);
        nameText = itemView.findViewById(R.id.tvName);
        image = itemView.findViewById(R.id.ivImage);

        nameText.setTypeface(typefaceProvider.getTypeface(TypefaceProvider.FontFamily.RobotoLite));
    }
}
