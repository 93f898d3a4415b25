/*
 * Frame whose setHintText swaps the hint of its first EditText child. A short fade-in plays only
 * when the field is empty and the hint text actually changes.
 */
package est.gui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * Frame around an input whose hint changes with a short fade-in.
 */
public class AnimatedHintLayout extends FrameLayout {

    public AnimatedHintLayout(Context context) {
        super(context);
    }

    public AnimatedHintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only the first EditText child is touched; the loop returns right after it.
     */
    public void setHintText(CharSequence hint) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) {
                EditText input = (EditText) child;
                // The current hint goes through String.valueOf, so a field with no hint compares
                // as "null" and a set hint counts as new.
                if (!hint.toString().equals(String.valueOf(input.getHint()))) {
                    input.setHint(hint);
                    // The hint shows only while the field is empty, so only then is the fade worth
                    // playing.
                    if (input.length() == 0) {
                        input.setAlpha(0f);
                        input.animate().alpha(1f).setDuration(200).start();
                    }
                }
                return;
            }
        }
    }
}
