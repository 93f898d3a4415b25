/*
 * Holds a post-group header: an image, the group name, the post date and a cross frame. The
 * constructor looks them up and sets fonts.
 */
package est.auth.Media.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import est.auth.Media.utils.TypefaceProvider;
import est.auth.R;

public class PostGroupViewHolder extends MediaViewHolder {

    public ImageView image;
    public TextView groupNameText;
    public TextView dateText;
    public FrameLayout crossFrame;

    public PostGroupViewHolder(View itemView, TypefaceProvider typefaceProvider) {
        super(itemView);

        image = itemView.findViewById(R.id.ivImage);
        groupNameText = itemView.findViewById(R.id.tvPostGroupName);
        dateText = itemView.findViewById(R.id.tvPostDate);

        // The group name uses regular Roboto and the date the light face, so the name stands out.
        groupNameText.setTypeface(typefaceProvider.getTypeface(TypefaceProvider.FontFamily.RobotoRegular));
        dateText.setTypeface(typefaceProvider.getTypeface(TypefaceProvider.FontFamily.RobotoLite));

        // The cross frame gets no font.
        crossFrame = itemView.findViewById(R.id.flCross);
    }
}
