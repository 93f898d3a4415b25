/*
 * Common RecyclerView holder base for this package; the package-private constructor keeps
 * subclasses inside it.
 */
package est.auth.Media.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class MediaViewHolder extends RecyclerView.ViewHolder {
    MediaViewHolder(View itemView) {
        super(itemView);
    }
}
