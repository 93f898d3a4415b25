/*
 * Draws a bitmap clipped to a circle by filling a circle with a BitmapShader, then strokes a white
 * ring over it unless that is turned off. setBackgroundImage stores the bitmap and its shader.
 * onDraw recomputes the shader matrix on every draw from the current view size, so the picture
 * follows size changes. A drawable that is not a BitmapDrawable is first rendered into a new
 * bitmap.
 */
package est.gui.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round picture button (the avatar): the image is scaled to fill a circle, optionally with a
 * white ring around it.
 */
public class RoundImageButton extends View {

    private final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private Bitmap image;
    private boolean showBorder = true;

    public RoundImageButton(Context context) {
        this(context, null);
    }

    public RoundImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xffffffff);
        // The ring is 2 dp wide, converted to pixels by the screen density.
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        setClickable(true);
    }

    public void setBackgroundImage(Bitmap bitmap) {
        image = bitmap;
        // A null bitmap drops the shader, and onDraw then skips the image because image is null
        // too.
        imagePaint.setShader(bitmap == null ? null
                : new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        invalidate();
    }

    public void setBackgroundImage(Drawable drawable) {
        setBackgroundImage(toBitmap(drawable));
    }

    public void setShowBorder(boolean show) {
        showBorder = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        if (image != null) {
            // Taking the larger ratio makes the image cover the whole view, cutting off the
            // overflow. E.g. a 200x100 image in a 100x100 view gives max(0.5, 1) = 1, so it stays
            // 200 wide and its sides fall outside the circle.
            float scale = Math.max(getWidth() / (float) image.getWidth(), getHeight() / (float) image.getHeight());
            matrix.setScale(scale, scale);
            // Centres the scaled image on the view: for that example the x offset is 50 - 200 * 1
            // / 2 = -50.
            matrix.postTranslate(cx - image.getWidth() * scale / 2f, cy - image.getHeight() * scale / 2f);
            imagePaint.getShader().setLocalMatrix(matrix);
            canvas.drawCircle(cx, cy, radius, imagePaint);
        }
        // A stroke is centred on its path, so the radius shrinks by half the stroke width to keep
        // the whole ring inside the view.
        if (showBorder)
            canvas.drawCircle(cx, cy, radius - borderPaint.getStrokeWidth() / 2f, borderPaint);
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null)
            return null;
        if (drawable instanceof BitmapDrawable)
            return ((BitmapDrawable) drawable).getBitmap();
        // Drawables without an intrinsic size report -1; the floor of 1 keeps createBitmap from
        // getting a zero or negative size.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
