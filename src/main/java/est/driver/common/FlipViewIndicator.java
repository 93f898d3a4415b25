package est.driver.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;

/**
 * Page titles above a FlipView: the current page's title in the middle, its neighbours half a
 * width to the sides and faded, following the pages while they scroll.
 */
public class FlipViewIndicator extends View {

    private final ArrayList<String> titles = new ArrayList<String>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float position;

    public FlipViewIndicator(Context context) {
        this(context, null);
    }

    public FlipViewIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xffffffff);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics()));
    }

    public void addTitle(String title) {
        titles.add(title);
        invalidate();
    }

    public void setCurrentItem(int item) {
        position = item;
        invalidate();
    }

    /** The pages are between page and page + 1, offset (0..1) of the way. */
    public void setScroll(int page, float offset) {
        position = page + offset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float center = getWidth() / 2f;
        float baseline = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        for (int i = 0; i < titles.size(); i++) {
            float distance = i - position;
            if (Math.abs(distance) >= 1.5f)
                continue;
            paint.setAlpha((int) (255 * Math.max(0f, 1f - Math.abs(distance) * 0.6f)));
            canvas.drawText(titles.get(i), center + distance * center, baseline, paint);
        }
    }
}
