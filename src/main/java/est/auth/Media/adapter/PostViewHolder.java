package est.auth.Media.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import est.auth.Media.utils.TypefaceProvider;
import est.auth.res.ViewIds;

/**
 * Post preview: frame, image from MediaViewHolder2, author, date, title and body.
 */
public class PostViewHolder extends ThumbnailViewHolder {

    public LinearLayout frame;
    public TextView authorNameText;
    public TextView dateText;
    public TextView postNameText;
    public TextView postText;

    public PostViewHolder(View itemView, TypefaceProvider provider) {
        super(itemView);

        frame = itemView.findViewById(ViewIds.postFrame);
        image = itemView.findViewById(ViewIds.ivImage);
        authorNameText = itemView.findViewById(ViewIds.tvAuthorName);
        dateText = itemView.findViewById(ViewIds.tvDate);
        postNameText = itemView.findViewById(ViewIds.tvPostName);
        postText = itemView.findViewById(ViewIds.tvPostText);

        // Only the post title uses the regular weight. All four text views must exist in the
        // layout.
        authorNameText.setTypeface(provider.getTypeface(TypefaceProvider.FontFamily.RobotoLite));
        dateText.setTypeface(provider.getTypeface(TypefaceProvider.FontFamily.RobotoLite));
        postNameText.setTypeface(provider.getTypeface(TypefaceProvider.FontFamily.RobotoRegular));
        postText.setTypeface(provider.getTypeface(TypefaceProvider.FontFamily.RobotoLite));
    }
}
