/*
 * Holds a "responses" row: the ConstraintLayout frame, a top spacer, the responses label in the
 * light Roboto face and the tappable frame around it. The constructor looks them up by id.
 */
package est.auth.Media.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import est.auth.Media.utils.TypefaceProvider;
import est.auth.R;

public class RespondViewHolder extends MediaViewHolder {
    public ConstraintLayout frame;

    public View topSpace;

    public TextView respondsText;

    public LinearLayout respondFrame;

    public RespondViewHolder(View itemView, TypefaceProvider typefaceProvider) {
        super(itemView);

        frame = itemView.findViewById(R.id.csFrame);

        topSpace = itemView.findViewById(R.id.topSpace);

        respondsText = itemView.findViewById(R.id.tvCommentResponds);
        respondFrame = itemView.findViewById(R.id.llRespond);

        respondsText.setTypeface(typefaceProvider.getTypeface(TypefaceProvider.FontFamily.RobotoLite));
    }
}
