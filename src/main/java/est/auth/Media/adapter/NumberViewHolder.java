/*
 * Holds a numbered row: one view for the number and one for the text, both set to the light Roboto
 * face at construction.
 */
package est.auth.Media.adapter;

import android.view.View;
import android.widget.TextView;

import est.auth.Media.utils.TypefaceProvider;
import est.auth.R;

public class NumberViewHolder extends MediaViewHolder {
    public TextView text;
    public TextView numText;

    public NumberViewHolder(View itemView, TypefaceProvider provider) {
        super(itemView);
        text = itemView.findViewById(R.id.tvText);
        numText = itemView.findViewById(R.id.tvNum);

        numText.setTypeface(provider.getTypeface(TypefaceProvider.FontFamily.RobotoLite));
        text.setTypeface(provider.getTypeface(TypefaceProvider.FontFamily.RobotoLite));
    }
}
