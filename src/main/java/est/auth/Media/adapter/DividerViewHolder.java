/*
 * Holds a divider row: an optional text label and three alternative divider images.
 * setDividerStyle picks which one is visible for a numeric style id, and for ids 3 to 5 also picks
 * the repeat pattern drawn by the repeatable image. The constructor looks up the views and gives
 * the label the light Roboto face.
 */
package est.auth.Media.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import est.auth.Media.utils.TypefaceProvider;
import est.auth.R;

public class DividerViewHolder extends MediaViewHolder {
    public TextView text;

    public ImageView repeatableDivider;
    public ImageView fadingDivider;
    public ImageView leftDivider;

    public DividerViewHolder(View itemView, TypefaceProvider provider) {
        super(itemView);
        text = itemView.findViewById(R.id.tvText);
        repeatableDivider = itemView.findViewById(R.id.ivRepeatableDivider);
        fadingDivider = itemView.findViewById(R.id.ivFadingDivider);
        leftDivider = itemView.findViewById(R.id.ivLeftDivider);

        text.setTypeface(provider.getTypeface(TypefaceProvider.FontFamily.RobotoLite));
    }

    /**
     * Style 1 shows the fading divider and style 2 the left divider. Styles 3, 4 and 5 show the
     * repeatable divider with a straight, dotted or wave background. Example: 4 hides the fading
     * and left images and tiles the dotted drawable. Any other id changes nothing, so a recycled
     * holder keeps the divider of its previous binding.
     */
    public void setDividerStyle(int styleId) {
        // Returns silently when the inflated layout lacks any of the three images.
        if (fadingDivider == null || leftDivider == null || repeatableDivider == null)
            return;
        switch (styleId) {
            case 1:
                fadingDivider.setVisibility(View.VISIBLE);
                leftDivider.setVisibility(View.GONE);
                repeatableDivider.setVisibility(View.GONE);
                break;
            case 2:
                fadingDivider.setVisibility(View.GONE);
                leftDivider.setVisibility(View.VISIBLE);
                repeatableDivider.setVisibility(View.GONE);
                break;
            case 3:
                fadingDivider.setVisibility(View.GONE);
                leftDivider.setVisibility(View.GONE);
                repeatableDivider.setVisibility(View.VISIBLE);
                repeatableDivider.setBackgroundResource(R.drawable.media_divider_bitmap_straight);
                break;
            case 4:
                fadingDivider.setVisibility(View.GONE);
                leftDivider.setVisibility(View.GONE);
                repeatableDivider.setVisibility(View.VISIBLE);
                repeatableDivider.setBackgroundResource(R.drawable.media_divider_bitmap_dotted);
                break;
            case 5:
                fadingDivider.setVisibility(View.GONE);
                leftDivider.setVisibility(View.GONE);
                repeatableDivider.setVisibility(View.VISIBLE);
                repeatableDivider.setBackgroundResource(R.drawable.media_divider_bitmap_wave);
                break;
        }
    }
}
