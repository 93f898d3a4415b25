/*
 * Holds an image row: it fills the inherited image view and keeps the surrounding LinearLayout
 * frame for later binding.
 */
package est.auth.Media.adapter;

import android.view.View;
import android.widget.LinearLayout;

import est.auth.Media.utils.TypefaceProvider;
import est.auth.R;

public class ImageViewHolder extends ThumbnailViewHolder {
    public LinearLayout frame;

    public ImageViewHolder(View itemView, TypefaceProvider provider) {
        super(itemView);
        // image is a field of ThumbnailViewHolder.
        image = itemView.findViewById(R.id.ivImage);
        frame = itemView.findViewById(R.id.llFrame);
    }
}
