/*
 * Extends the thumbnail row holder with the YouTube player view looked up from the row. The
 * inherited image, url and title stay null after construction.
 */
package est.auth.Media.adapter;

import android.view.View;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import est.auth.Media.utils.TypefaceProvider;
import est.auth.R;

public class YouTubeViewHolder extends ThumbnailViewHolder{
    public YouTubePlayerView player;

    public YouTubeViewHolder(View itemView, TypefaceProvider typefaceProvider) {
        super(itemView);
        player = itemView.findViewById(R.id.youtubePlayerView);
    }
}
