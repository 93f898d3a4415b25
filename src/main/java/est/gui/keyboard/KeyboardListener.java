package est.gui.keyboard;

import android.view.View;

/**
 * Told about the soft keyboard by KeyboardController. The controller reports five events
 * (dispatch...); each is handed to every name the screens use for it, all of which do nothing
 * unless overridden.
 */
public abstract class KeyboardListener {

    /** The keyboard starts to open. */
    public void dispatchShowStart() {
        onShowStart();
        onShowStarted();
        onOpenStart();
        onOpening();
    }

    /** The keyboard is open, height pixels high. */
    public void dispatchShown(int height) {
        onShowEnd(height);
        onShown(height);
        onOpened(height);
        onKeyboardShown();
        onKeyboardShown(height);
        onKeyboardStateChanged(View.VISIBLE);
        onKeyboardChanged();
        onKeyboardChanged(height);
    }

    /** The keyboard starts to close. */
    public void dispatchHideStart() {
        onHideStart();
        onHideStarted();
        onCloseStart();
        onClosing();
        onKeyboardHiding();
    }

    /** The keyboard is closed; height is the height it had. */
    public void dispatchHidden(int height) {
        onHideEnd(height);
        onHidden();
        onHidden(height);
        onClosed();
        onKeyboardHidden();
        onKeyboardHidden(height);
        onKeyboardDismissed();
        onKeyboardStateChanged(View.GONE);
        onKeyboardChanged();
        onKeyboardChanged(0);
    }

    /** The open keyboard changed its height. */
    public void dispatchHeightChanged(int height) {
        onHeightChanged(height);
        onKeyboardHeightChanged(height);
        onResized(height);
        onOffsetChanged(height);
        onKeyboardChanged();
        onKeyboardChanged(height);
    }

    /** The focus moved to another view while the keyboard is open. */
    public void dispatchFocusChanged() {
        onKeyboardFocusChanged();
    }

    public void onShowStart() {}
    public void onShowStarted() {}
    public void onOpenStart() {}
    public void onOpening() {}
    public void onOpenAnimation(int duration) {}
    public void onShowEnd(int height) {}
    public void onShown(int height) {}
    public void onOpened(int height) {}
    public void onKeyboardShown() {}
    public void onKeyboardShown(int height) {}

    public void onHideStart() {}
    public void onHideStarted() {}
    public void onCloseStart() {}
    public void onClosing() {}
    public void onKeyboardHiding() {}
    public void onCloseAnimation(int duration) {}
    public void onHideEnd(int height) {}
    public void onHidden() {}
    public void onHidden(int height) {}
    public void onClosed() {}
    public void onKeyboardHidden() {}
    public void onKeyboardHidden(int height) {}
    public void onKeyboardDismissed() {}

    public void onHeightChanged(int height) {}
    public void onKeyboardHeightChanged(int height) {}
    public void onResized(int height) {}
    public void onOffsetChanged(int height) {}
    public void onKeyboardChanged() {}
    public void onKeyboardChanged(int height) {}
    public void onKeyboardStateChanged(int visibility) {}
    public void onKeyboardFocusChanged() {}
}
