package est.auth.Media.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import est.auth.Media.utils.TypefaceProvider;
import est.auth.res.ViewIds;

/**
 * Reply row holder that uses the same view ids as CommentViewHolder for its frame, spacer and
 * reply block.
 */
public class RespondViewHolder extends MediaViewHolder {
    public ConstraintLayout frame;

    public View topSpace;

    public TextView respondsText;

    public LinearLayout respondFrame;

    public RespondViewHolder(View itemView, TypefaceProvider typefaceProvider) {
        super(itemView);

        frame = itemView.findViewById(ViewIds.csFrame);

        topSpace = itemView.findViewById(ViewIds.topSpace);

        respondsText = itemView.findViewById(ViewIds.tvCommentResponds);
        respondFrame = itemView.findViewById(ViewIds.llRespond);

        // respondsText is styled unconditionally, so tvCommentResponds must exist in the layout.
        respondsText.setTypeface(typefaceProvider.getTypeface(TypefaceProvider.FontFamily.RobotoLite));
    }
}
