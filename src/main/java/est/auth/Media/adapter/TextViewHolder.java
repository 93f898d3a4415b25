/*
 * Holds a plain text row: a single text view that gets the light Roboto face at construction.
 */
package est.auth.Media.adapter;

import android.view.View;
import android.widget.TextView;

import est.auth.Media.utils.TypefaceProvider;
import est.auth.R;

public class TextViewHolder extends MediaViewHolder {
    public TextView text;

    public TextViewHolder(View itemView, TypefaceProvider provider) {
        super(itemView);
        text = itemView.findViewById(R.id.tvText);

        text.setTypeface(provider.getTypeface(TypefaceProvider.FontFamily.RobotoLite));
    }
}
