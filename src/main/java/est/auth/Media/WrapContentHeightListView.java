/*
 * A ListView whose measured height grows to fit all its rows instead of being capped by its
 * parent. onMeasure keeps the width spec as given and swaps the height spec for a very large
 * AT_MOST bound.
 */
package est.auth.Media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class WrapContentHeightListView extends ListView {

    public WrapContentHeightListView(final Context context) {
        super(context);
    }

    public WrapContentHeightListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapContentHeightListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The size uses Integer.MAX_VALUE >> 2 because MeasureSpec keeps the mode in the top two bits,
     * leaving 30 bits for the size.
     */
    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Measure with a very large AT_MOST height so that all child views are laid out.
        final int heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightSpec);
    }
}
