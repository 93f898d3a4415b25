package est.auth.Media.adapter;

import android.view.View;
import android.widget.LinearLayout;

import est.auth.Media.utils.TypefaceProvider;
import est.auth.res.ViewIds;

/**
 * The typeface provider is not used here.
 */
public class ImageViewHolder extends ThumbnailViewHolder {
    public LinearLayout frame;

    public ImageViewHolder(View itemView, TypefaceProvider provider) {
        super(itemView);
        // image is a field of ThumbnailViewHolder.
        image = itemView.findViewById(ViewIds.ivImage);
        frame = itemView.findViewById(ViewIds.llFrame);
    }
}
