/*
 * Keeps whether the soft keyboard is open, and how high it is, in visible and height. Both are
 * recomputed from the window's visible frame on each global layout of the decor view. attach must
 * come first: until then update and hide return without doing anything. Each change is sent as
 * dispatch calls to a snapshot of the listeners. show and hide only ask InputMethodManager; the
 * layout change that follows is what produces the events.
 */
package est.gui.keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;

/**
 * Watches the soft keyboard of the activity it is attached to: after each layout the part of the
 * window that the keyboard covers is measured, and opening, closing and height changes are
 * reported to the listeners. setListener replaces all listeners (each screen sets its own),
 * addListener adds one.
 */
public class KeyboardController {

    private final ArrayList<KeyboardListener> listeners = new ArrayList<KeyboardListener>();
    private final Rect frame = new Rect();
    private View root;
    private boolean visible;
    private int height;

    public void attach(Activity activity) {
        root = activity.getWindow().getDecorView();
        // Both observers sit on the decor view's tree, so a layout pass or focus move anywhere in
        // the window reaches this controller.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                update();
            }
        });
        root.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                // Focus moves are passed on only while the keyboard counts as open.
                if (visible)
                    for (KeyboardListener l : copy())
                        l.dispatchFocusChanged();
            }
        });
    }

    /** Measures the keyboard now and reports any change. */
    public void update() {
        if (root == null)
            return;
        root.getWindowVisibleDisplayFrame(frame);
        int screen = root.getRootView().getHeight();
        // frame.bottom is the lowest visible pixel of the window, so everything from there down to
        // the root view's height counts as covered.
        int covered = screen - frame.bottom;
        // Less than 15% of the screen is a navigation bar, not a keyboard.
        boolean open = covered > screen * 0.15f;
        // Example: with a screen of 2000 and frame.bottom of 1200, covered is 800, which is above
        // 300. The first such layout sends show-start and then shown(800) to each listener.
        if (open && !visible) {
            visible = true;
            height = covered;
            for (KeyboardListener l : copy()) {
                l.dispatchShowStart();
                l.dispatchShown(covered);
            }
        } else if (!open && visible) {
            visible = false;
            // The old height is saved for dispatchHidden, because height is reset to 0 before the
            // loop.
            int last = height;
            height = 0;
            for (KeyboardListener l : copy()) {
                l.dispatchHideStart();
                l.dispatchHidden(last);
            }
        } else if (open && covered != height) {
            height = covered;
            for (KeyboardListener l : copy())
                l.dispatchHeightChanged(covered);
        }
    }

    public void show(View view) {
        view.requestFocus();
        inputMethods(view.getContext()).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hide() {
        if (root != null)
            inputMethods(root.getContext()).hideSoftInputFromWindow(root.getWindowToken(), 0);
    }

    /**
     * isVisible, isShown, isKeyboardVisible and isKeyboardShown all return the same flag.
     */
    public boolean isVisible() {
        return visible;
    }

    public boolean isShown() {
        return visible;
    }

    public boolean isKeyboardVisible() {
        return visible;
    }

    public boolean isKeyboardShown() {
        return visible;
    }


    /**
     * Drops every listener, including those from addListener; a null argument leaves the list
     * empty.
     */
    public void setListener(KeyboardListener listener) {
        listeners.clear();
        if (listener != null)
            listeners.add(listener);
    }

    public void addListener(KeyboardListener listener) {
        listeners.add(listener);
    }

    public void removeListener(KeyboardListener listener) {
        listeners.remove(listener);
    }

    /**
     * Loops walk a copy, so a listener may add or remove listeners during a callback without
     * disturbing the iteration.
     */
    private ArrayList<KeyboardListener> copy() {
        return new ArrayList<KeyboardListener>(listeners);
    }

    private static InputMethodManager inputMethods(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
