package est.auth.Media.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import est.auth.Media.utils.TypefaceProvider;
import est.auth.res.ViewIds;

/**
 * Holder for the comments header: title, count, sorting control and the add-comment entry.
 */
public class CommentsHeaderViewHolder extends MediaViewHolder {
    public TextView commentsText;
    public TextView commentsCountText;
    public TextView sortingText;
    public TextView addCommentText;
    public ImageView sortingIcon;
    public View addCommentFrame;

    public CommentsHeaderViewHolder(View itemView, TypefaceProvider typefaceProvider) {
        super(itemView);
        commentsText = itemView.findViewById(ViewIds.tvCommentsText);
        commentsCountText = itemView.findViewById(ViewIds.tvCommentsCount);
        sortingText = itemView.findViewById(ViewIds.tvCommentsSorting);
        sortingIcon = itemView.findViewById(ViewIds.ivSortingSign);
        addCommentText = itemView.findViewById(ViewIds.tvAddComment);
        addCommentFrame = itemView.findViewById(ViewIds.llAddComment);

        // Title and count use the regular weight, sorting and add-comment the light one. All four
        // text views must exist in the layout.
        commentsText.setTypeface(typefaceProvider.getTypeface(TypefaceProvider.FontFamily.RobotoRegular));
        commentsCountText.setTypeface(typefaceProvider.getTypeface(TypefaceProvider.FontFamily.RobotoRegular));
        sortingText.setTypeface(typefaceProvider.getTypeface(TypefaceProvider.FontFamily.RobotoLite));
        addCommentText.setTypeface(typefaceProvider.getTypeface(TypefaceProvider.FontFamily.RobotoLite));
    }
}
