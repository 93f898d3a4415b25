/*
 * Holds the text view and top padding view of one list row, finding both once in the constructor
 * and giving the text the light Roboto typeface from the passed provider.
 */
package est.auth.Media.adapter;

import android.view.View;
import android.widget.TextView;

import est.auth.Media.utils.TypefaceProvider;
import est.auth.R;

public class LiteTextViewHolder extends MediaViewHolder{
    public TextView text;
    public View topPaddingView;

    public LiteTextViewHolder(View itemView, TypefaceProvider typefaceProvider) {
        super(itemView);
        text = itemView.findViewById(R.id.tvText);
        text.setTypeface(typefaceProvider.getTypeface(TypefaceProvider.FontFamily.RobotoLite));
        topPaddingView = itemView.findViewById(R.id.topPaddingView);
    }
}
