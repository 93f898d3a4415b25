/*
 * Holds the comment-section header views: title, comment count, sorting label with its icon, and
 * the add-comment prompt with its clickable frame. The constructor looks each one up and sets its
 * font.
 */
package est.auth.Media.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import est.auth.Media.utils.TypefaceProvider;
import est.auth.R;

public class CommentsHeaderViewHolder extends MediaViewHolder {
    public TextView commentsText;
    public TextView commentsCountText;
    public TextView sortingText;
    public TextView addCommentText;
    public ImageView sortingIcon;
    public View addCommentFrame;

    public CommentsHeaderViewHolder(View itemView, TypefaceProvider typefaceProvider) {
        super(itemView);
        commentsText = itemView.findViewById(R.id.tvCommentsText);
        commentsCountText = itemView.findViewById(R.id.tvCommentsCount);
        sortingText = itemView.findViewById(R.id.tvCommentsSorting);
        sortingIcon = itemView.findViewById(R.id.ivSortingSign);
        addCommentText = itemView.findViewById(R.id.tvAddComment);
        addCommentFrame = itemView.findViewById(R.id.llAddComment);

        // Title and count use regular Roboto; the sorting label and add-comment text use the light
        // face. The icon and frame get no font.
        commentsText.setTypeface(typefaceProvider.getTypeface(TypefaceProvider.FontFamily.RobotoRegular));
        commentsCountText.setTypeface(typefaceProvider.getTypeface(TypefaceProvider.FontFamily.RobotoRegular));
        sortingText.setTypeface(typefaceProvider.getTypeface(TypefaceProvider.FontFamily.RobotoLite));
        addCommentText.setTypeface(typefaceProvider.getTypeface(TypefaceProvider.FontFamily.RobotoLite));
    }
}
