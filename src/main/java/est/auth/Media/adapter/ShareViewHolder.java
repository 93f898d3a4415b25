/*
 * Holds a row of four share button frames. The constructor looks them up by id and sets no fonts,
 * since the row has no text views.
 */
package est.auth.Media.adapter;

import android.view.View;
import android.widget.FrameLayout;

import est.auth.Media.utils.TypefaceProvider;
import est.auth.R;

public class ShareViewHolder extends MediaViewHolder {
    public FrameLayout vkButton;
    public FrameLayout okButton;
    public FrameLayout facebookButton;
    public FrameLayout mailButton;

    public ShareViewHolder(View itemView, TypefaceProvider provider) {
        super(itemView);

        vkButton = itemView.findViewById(R.id.flButtonVk);
        okButton = itemView.findViewById(R.id.flButtonOk);
        facebookButton = itemView.findViewById(R.id.flButtonFacebook);
        mailButton = itemView.findViewById(R.id.flButtonMail);
    }
}
