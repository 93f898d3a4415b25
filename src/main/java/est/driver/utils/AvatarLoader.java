/*
 * Puts the signed-in person's avatar onto a round button, taking the picture only from what the
 * sign-in client keeps rather than from the network. A placeholder goes up first, and the callback
 * then hears either loaded or failed once per call.
 */
package est.driver.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import est.auth.AuthClient;
import est.auth.ImageType;
import est.auth.Responses.Showcase;
import est.gui.controls.RoundImageButton;

/**
 * Shows the signed-in driver's avatar, as the sign-in client keeps it, on a round button
 * (ESTApp.getAvatarLoader()).
 */
public class AvatarLoader {

    /**
     * Lets callers of this class name the callback type from here; it adds nothing to the one in
     * ImageLoader.
     */
    public abstract static class AvatarLoadCallback extends ImageLoader.AvatarLoadCallback {
    }

    private final AuthClient auth;

    public AvatarLoader(AuthClient auth) {
        this.auth = auth;
    }

    /**
     * Looks the avatar up by the client's own user id; a missing showcase and a showcase without a
     * bitmap both end in failed(), leaving the placeholder (if any) on the button.
     */
    public void load(RoundImageButton view, Drawable placeholder, ImageLoader.AvatarLoadCallback callback) {
        if (placeholder != null)
            view.setBackgroundImage(placeholder);
        Showcase avatar = auth.loadShowcase(ImageType.Avatar, auth.getUserId());
        Bitmap bitmap = avatar != null ? avatar.getBitmap() : null;
        if (bitmap == null) {
            callback.failed();
            return;
        }
        view.setBackgroundImage(bitmap);
        callback.loaded();
    }
}
