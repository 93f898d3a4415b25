/*
 * Holds a post preview row: the inherited image plus a frame, author name, date, post title and
 * post text. The constructor looks all of them up and sets their fonts once.
 */
package est.auth.Media.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import est.auth.Media.utils.TypefaceProvider;
import est.auth.R;

public class PostViewHolder extends ThumbnailViewHolder {

    public LinearLayout frame;
    public TextView authorNameText;
    public TextView dateText;
    public TextView postNameText;
    public TextView postText;

    public PostViewHolder(View itemView, TypefaceProvider provider) {
        super(itemView);

        frame = itemView.findViewById(R.id.postFrame);
        // Assigns the image field inherited from ThumbnailViewHolder.
        image = itemView.findViewById(R.id.ivImage);
        authorNameText = itemView.findViewById(R.id.tvAuthorName);
        dateText = itemView.findViewById(R.id.tvDate);
        postNameText = itemView.findViewById(R.id.tvPostName);
        postText = itemView.findViewById(R.id.tvPostText);

        authorNameText.setTypeface(provider.getTypeface(TypefaceProvider.FontFamily.RobotoLite));
        dateText.setTypeface(provider.getTypeface(TypefaceProvider.FontFamily.RobotoLite));
        // Only the post title uses regular Roboto; the author, date and body text use the light
        // face.
        postNameText.setTypeface(provider.getTypeface(TypefaceProvider.FontFamily.RobotoRegular));
        postText.setTypeface(provider.getTypeface(TypefaceProvider.FontFamily.RobotoLite));
    }
}
