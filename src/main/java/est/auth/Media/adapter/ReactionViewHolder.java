/*
 * Holds the reaction bar's five button frames: like, dislike, others, favorites and share.
 * setReaction mirrors the current rating as the selected state of the like and dislike buttons.
 * The other three buttons are only looked up here.
 */
package est.auth.Media.adapter;

import android.view.View;
import android.widget.FrameLayout;

import est.auth.Media.model.Rating;
import est.auth.Media.utils.TypefaceProvider;
import est.auth.R;

public class ReactionViewHolder extends MediaViewHolder {
    public FrameLayout likeButton;
    public FrameLayout dislikeButton;
    public FrameLayout othersButton;
    public FrameLayout favoritesButton;
    public FrameLayout shareButton;

    public ReactionViewHolder(View itemView, TypefaceProvider provider) {
        super(itemView);

        likeButton = itemView.findViewById(R.id.flButtonLike);
        dislikeButton = itemView.findViewById(R.id.flButtonDislike);
        othersButton = itemView.findViewById(R.id.flButtonOthers);
        favoritesButton = itemView.findViewById(R.id.flButtonFavorites);
        shareButton = itemView.findViewById(R.id.flButtonShare);
    }

    /**
     * Unset clears both buttons, Like selects only like, and Dislike selects only dislike, so at
     * most one is ever selected. The reaction must be non-null, because a switch on a null enum
     * throws NullPointerException.
     */
    public void setReaction(Rating reaction) {
        // Returns silently when the inflated layout lacks either button.
        if (likeButton == null || dislikeButton == null)
            return;
        switch (reaction) {
            case Unset:
                likeButton.setSelected(false);
                dislikeButton.setSelected(false);
                break;
            case Like:
                likeButton.setSelected(true);
                dislikeButton.setSelected(false);
                break;
            case Dislike:
                likeButton.setSelected(false);
                dislikeButton.setSelected(true);
                break;
        }
    }
}
