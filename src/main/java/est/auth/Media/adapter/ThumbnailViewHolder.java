/*
 * Row holder with image, url and title fields. Its package-private constructor only calls the
 * parent, so all three start null.
 */
package est.auth.Media.adapter;

import android.view.View;
import android.widget.ImageView;

public class ThumbnailViewHolder extends MediaViewHolder{
    public ImageView image;
    public String url;
    public String title = null;

    ThumbnailViewHolder(View itemView){
        super(itemView);
    }
}
