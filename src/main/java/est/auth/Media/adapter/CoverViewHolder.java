package est.auth.Media.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import est.auth.Media.utils.TypefaceProvider;
import est.auth.res.ViewIds;

/**
 * Holder for a journal cover: big and round images, subscribe button, subscriber count, name and
 * text.
 */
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

        coverBig = itemView.findViewById(ViewIds.ivCoverBig);
        coverRound = itemView.findViewById(ViewIds.ivCoverRound);

        subscribeFrame = itemView.findViewById(ViewIds.flButtonSubscribe);
        subscribeText = itemView.findViewById(ViewIds.tvButtonSubscribe);
        subscribersCountText = itemView.findViewById(ViewIds.tvSubscribersCount);
        journalNameText = itemView.findViewById(ViewIds.tvJournalName);
        journalText = itemView.findViewById(ViewIds.tvJournalText);

        // All four text views take the light face and must exist in the layout. The images and
        // subscribeFrame are not checked here.
        subscribeText.setTypeface(typefaceProvider.getTypeface(TypefaceProvider.FontFamily.RobotoLite));
        subscribersCountText.setTypeface(typefaceProvider.getTypeface(TypefaceProvider.FontFamily.RobotoLite));
        journalNameText.setTypeface(typefaceProvider.getTypeface(TypefaceProvider.FontFamily.RobotoLite));
        journalText.setTypeface(typefaceProvider.getTypeface(TypefaceProvider.FontFamily.RobotoLite));
    }
}
