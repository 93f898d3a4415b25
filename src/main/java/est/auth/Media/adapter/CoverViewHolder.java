/*
 * Holds the views of a journal cover row: a large background image and a round cover image, a
 * subscribe button frame and its label, the subscriber count, and the journal name and text. The
 * constructor looks them up by id and assigns fonts.
 */
package est.auth.Media.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import est.auth.Media.utils.TypefaceProvider;
import est.auth.R;

public class CoverViewHolder extends MediaViewHolder {

    public ImageView coverRound;
    public ImageView coverBig;

    public TextView subscribeText;
    public TextView subscribersCountText;
    public TextView journalNameText;
    public TextView journalText;

    public FrameLayout subscribeFrame;

    public CoverViewHolder(View itemView, TypefaceProvider typefaceProvider) {
        super(itemView);

        // Both image views are only looked up here; loading images into them happens elsewhere.
        coverBig = itemView.findViewById(R.id.ivCoverBig);
        coverRound = itemView.findViewById(R.id.ivCoverRound);

        // The frame is the tappable area; subscribeText is only its label.
        subscribeFrame = itemView.findViewById(R.id.flButtonSubscribe);
        subscribeText = itemView.findViewById(R.id.tvButtonSubscribe);
        subscribersCountText = itemView.findViewById(R.id.tvSubscribersCount);
        journalNameText = itemView.findViewById(R.id.tvJournalName);
        journalText = itemView.findViewById(R.id.tvJournalText);

        // All four text views share the light Roboto face.
        subscribeText.setTypeface(typefaceProvider.getTypeface(TypefaceProvider.FontFamily.RobotoLite));
        subscribersCountText.setTypeface(typefaceProvider.getTypeface(TypefaceProvider.FontFamily.RobotoLite));
        journalNameText.setTypeface(typefaceProvider.getTypeface(TypefaceProvider.FontFamily.RobotoLite));
        journalText.setTypeface(typefaceProvider.getTypeface(TypefaceProvider.FontFamily.RobotoLite));
    }
}
