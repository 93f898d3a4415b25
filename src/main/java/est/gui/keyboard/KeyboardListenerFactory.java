/*
 * Collects views, an optional anchor and extra listeners; create then freezes them into one
 * KeyboardListener for KeyboardController. On shown and on height changes, that listener shifts
 * all its views up by a single common amount. On hidden it sets their translation back to 0. Each
 * of the six dispatch calls is also forwarded to the extra listeners. bindRoot stands apart from
 * create and only installs a click listener. Views and listeners added after create do not reach
 * the listener it returned.
 */
package est.gui.keyboard;

import android.view.View;

import java.util.ArrayList;

import est.gui.input.FocusHandler;

/**
 * Builds a screen's keyboard listener (BaseFragment.createBinder): while the keyboard is open the
 * bound views are lifted just above it (by the overlap of the anchor view, or of the lowest
 * bound view when there is no anchor), a tap on the bound root closes the keyboard and drops the
 * focus, and the added listeners are told about every event.
 */
public class KeyboardListenerFactory {

    private final KeyboardController keyboard;
    private final ArrayList<View> views = new ArrayList<View>();
    private final ArrayList<KeyboardListener> listeners = new ArrayList<KeyboardListener>();
    private View anchor;

    public KeyboardListenerFactory(KeyboardController keyboard) {
        this.keyboard = keyboard;
    }

    /**
     * bindView, addView and bindClick each just add the view to the list of views to lift.
     */
    public void bindView(View view) {
        views.add(view);
    }

    public void addView(View view) {
        bindView(view);
    }

    public void bindClick(View view) {
        bindView(view);
    }

    public void setAnchorView(View view) {
        anchor = view;
    }

    public void bindRoot(View root, final FocusHandler handler) {
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a controller the keyboard is hidden unconditionally; with one, only
                // while it reports open. The focus is cleared in both cases.
                if (keyboard == null || keyboard.isVisible())
                    handler.hideKeyboard();
                handler.clearCurrentFocus();
            }
        });
    }

    public void setRootView(View root, FocusHandler handler) {
        bindRoot(root, handler);
    }

    public void bindKeyboard(View root, FocusHandler handler) {
        bindRoot(root, handler);
    }

    public void addListener(KeyboardListener listener) {
        listeners.add(listener);
    }

    public KeyboardListener create() {
        // Copies are taken, so the returned listener keeps the views and listeners as they were at
        // this call.
        final ArrayList<View> moved = new ArrayList<View>(views);
        // The anchor is lifted along with the other views, and added only once even if it was also
        // bound.
        if (anchor != null && !moved.contains(anchor))
            moved.add(anchor);
        final ArrayList<KeyboardListener> others = new ArrayList<KeyboardListener>(listeners);
        return new KeyboardListener() {
            @Override
            public void dispatchShowStart() {
                for (KeyboardListener l : others)
                    l.dispatchShowStart();
            }

            @Override
            public void dispatchShown(int height) {
                lift(moved, height);
                for (KeyboardListener l : others)
                    l.dispatchShown(height);
            }

            @Override
            public void dispatchHideStart() {
                for (KeyboardListener l : others)
                    l.dispatchHideStart();
            }

            @Override
            public void dispatchHidden(int height) {
                // Closing resets every view to its resting place, whatever shift was applied
                // before.
                for (View v : moved)
                    v.setTranslationY(0);
                for (KeyboardListener l : others)
                    l.dispatchHidden(height);
            }

            @Override
            public void dispatchHeightChanged(int height) {
                lift(moved, height);
                for (KeyboardListener l : others)
                    l.dispatchHeightChanged(height);
            }

            @Override
            public void dispatchFocusChanged() {
                for (KeyboardListener l : others)
                    l.dispatchFocusChanged();
            }
        };
    }

    private void lift(ArrayList<View> moved, int keyboardHeight) {
        int shift = 0;
        // With an anchor, its overlap alone sets the shift, so other views move with it even if
        // they still overlap. Here anchor is the field's current value, not the one at create.
        // Without an anchor, the largest overlap wins, so every view clears the keyboard.
        if (anchor != null) {
            shift = overlap(anchor, keyboardHeight);
        } else {
            for (View v : moved)
                shift = Math.max(shift, overlap(v, keyboardHeight));
        }
        for (View v : moved)
            v.setTranslationY(-shift);
    }

    /** How far the view's untranslated bottom reaches below the keyboard's top edge. */
    static int overlap(View view, int keyboardHeight) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Subtracting the current translation gives the resting position, so repeated lifts do not
        // add up. E.g. a view 100 high measured at y 1300 while translated by -200 gives a bottom
        // of 1500 + 100 = 1600. With a root of 2000 and a keyboard of 800, the keyboard top is
        // 1200 and the overlap is 400.
        int bottom = location[1] - (int) view.getTranslationY() + view.getHeight();
        int keyboardTop = view.getRootView().getHeight() - keyboardHeight;
        // Views lying wholly above the keyboard give 0, never a negative shift.
        return Math.max(0, bottom - keyboardTop);
    }
}
