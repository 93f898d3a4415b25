/*
 * Holds the views of one comment row and applies the fonts once, at construction. updateSubLines
 * then draws the thread-depth guide lines. It shows up to three vertical sub-line frames according
 * to the nesting level and rewires their top constraints through connectSubLine. That method
 * clones the ConstraintLayout's current constraints, re-anchors one line and applies them back.
 * Because each call starts from the current layout, successive calls build on each other.
 */
package est.auth.Media.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import est.auth.Media.utils.TypefaceProvider;
import est.auth.R;

public class CommentViewHolder extends MediaViewHolder {
    public ConstraintLayout frame;

    /**
     * One guide-line frame per nesting level; depth 3 and deeper share the same three lines.
     */
    public FrameLayout subLine1Frame;
    public FrameLayout subLine2Frame;
    public FrameLayout subLine3Frame;

    /**
     * Anchor below which the deepest line may start when hasNextSubComments is true.
     */
    public View topSpace;

    public ImageView avatarBig;
    public ImageView avatarSmall;
    public ImageView respondIcon;

    public TextView authorText;
    public TextView timeText;
    public TextView commentText;
    public TextView respondsText;
    public TextView likeCountText;

    public LinearLayout respondFrame;
    public FrameLayout subcommentFrame;

    public View button;

    public CommentViewHolder(View itemView, TypefaceProvider typefaceProvider) {
        super(itemView);

        frame = itemView.findViewById(R.id.csFrame);

        subLine1Frame = itemView.findViewById(R.id.flSubLine1);
        subLine2Frame = itemView.findViewById(R.id.flSubLine2);
        subLine3Frame = itemView.findViewById(R.id.flSubLine3);

        topSpace = itemView.findViewById(R.id.topSpace);

        avatarBig = itemView.findViewById(R.id.ivAvatarBig);
        avatarSmall = itemView.findViewById(R.id.ivAvatarSmall);
        respondIcon = itemView.findViewById(R.id.ivCommentsRespondIcon);

        authorText = itemView.findViewById(R.id.tvCommentAuthor);
        timeText = itemView.findViewById(R.id.tvCommentTime);
        commentText = itemView.findViewById(R.id.tvCommentsText);
        respondsText = itemView.findViewById(R.id.tvCommentResponds);
        likeCountText = itemView.findViewById(R.id.tvLikeCount);

        respondFrame = itemView.findViewById(R.id.llRespond);
        subcommentFrame = itemView.findViewById(R.id.flSubcommentFrame);

        button = itemView.findViewById(R.id.vButton);

        // All five text views use the light Roboto face.
        authorText.setTypeface(typefaceProvider.getTypeface(TypefaceProvider.FontFamily.RobotoLite));
        timeText.setTypeface(typefaceProvider.getTypeface(TypefaceProvider.FontFamily.RobotoLite));
        commentText.setTypeface(typefaceProvider.getTypeface(TypefaceProvider.FontFamily.RobotoLite));
        respondsText.setTypeface(typefaceProvider.getTypeface(TypefaceProvider.FontFamily.RobotoLite));
        likeCountText.setTypeface(typefaceProvider.getTypeface(TypefaceProvider.FontFamily.RobotoLite));
    }

    public void updateSubLines(long level, boolean hasNextSubComments) {
        // Returns silently when the inflated layout lacks any of these views.
        if (subLine1Frame == null || subLine2Frame == null || subLine3Frame == null ||frame == null)
            return;
        switch ((int)level) {
            case 0:
                subLine1Frame.setVisibility(View.GONE);
                subLine2Frame.setVisibility(View.GONE);
                subLine3Frame.setVisibility(View.GONE);
                break;
            case 1:
                subLine1Frame.setVisibility(View.VISIBLE);
                subLine2Frame.setVisibility(View.GONE);
                subLine3Frame.setVisibility(View.GONE);
                connectSubLine(hasNextSubComments, frame, R.id.csFrame, R.id.flSubLine1, R.id.topSpace);
                break;
            case 2:
                subLine1Frame.setVisibility(View.VISIBLE);
                subLine2Frame.setVisibility(View.VISIBLE);
                subLine3Frame.setVisibility(View.GONE);
                connectSubLine(false, frame, R.id.csFrame, R.id.flSubLine1, R.id.topSpace);
                connectSubLine(hasNextSubComments, frame, R.id.csFrame, R.id.flSubLine2, R.id.topSpace);
                break;
            default:
                subLine1Frame.setVisibility(View.VISIBLE);
                subLine2Frame.setVisibility(View.VISIBLE);
                subLine3Frame.setVisibility(View.VISIBLE);
                connectSubLine(false, frame, R.id.csFrame, R.id.flSubLine1, R.id.topSpace);
                connectSubLine(false, frame, R.id.csFrame, R.id.flSubLine2, R.id.topSpace);
                connectSubLine(hasNextSubComments, frame, R.id.csFrame, R.id.flSubLine3, R.id.topSpace);
                break;
        }

    }

    /**
     * Re-anchors only the TOP side of lineId. Other constraints are carried over by the clone and
     * written back unchanged by applyTo.
     */
    private void connectSubLine(boolean isTopConnection, ConstraintLayout constraintLayout, int parentId, int lineId, int spaceId){
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(constraintLayout);
        // True starts the line below the spacer; false runs it from the top of the parent.
        if (isTopConnection){
            constraintSet.connect(lineId,ConstraintSet.TOP,spaceId,ConstraintSet.BOTTOM);
        }else {
            constraintSet.connect(lineId,ConstraintSet.TOP,parentId,ConstraintSet.TOP);
        }
        constraintSet.applyTo(constraintLayout);
    }
}
