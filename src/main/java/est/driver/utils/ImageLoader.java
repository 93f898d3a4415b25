/*
 * Fills image views and round buttons from three sources: the car record's own bitmaps, images the
 * sign-in client keeps, and addresses fetched through Glide. The callback's loaded() and failed()
 * are the only outcome calls made for each load, fired at once for local pictures and from Glide's
 * listener or target for fetched ones. Addresses without a scheme are made absolute against the
 * sign-in server's base address before Glide sees them, but only in the two plain URL loaders.
 */
package est.driver.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import est.auth.AuthClient;
import est.auth.ImageType;
import est.auth.Inner.requests.RetrofitAuthRequester;
import est.auth.Responses.Showcase;
import est.driver.json.DriverCar;
import est.gui.controls.RoundImageButton;

/**
 * Puts pictures into views (ESTApp.getImageLoader()): pictures by URL through Glide, car photos
 * from the car or from the images the sign-in client keeps, avatars by URL.
 */
public class ImageLoader {

    /** Told when the picture is in its view, or could not be had. Screens override the names they use. */
    public abstract static class AvatarLoadCallback {
        /**
         * Every hook is a no-op so a screen overrides just the names it listens to; the rest stay
         * silent.
         */
        public void onReady() {}
        public void onLoaded() {}
        public void onSuccess() {}
        public void onError() {}
        public void onFailed() {}
        public void onFailure() {}
        public void onLoadFailed() {}

        /**
         * Calls onReady, onLoaded, onSuccess in that order, so a screen overriding several of them
         * hears each one once.
         */
        void loaded() {
            onReady();
            onLoaded();
            onSuccess();
        }

        /**
         * Calls all four failure hooks in turn; they are package-private triggers, so only code in
         * this package reports outcomes.
         */
        void failed() {
            onError();
            onFailed();
            onFailure();
            onLoadFailed();
        }
    }

    private final Context context;
    private final AuthClient auth;

    public ImageLoader(Context context, AuthClient auth) {
        this.context = context;
        this.auth = auth;
    }

    /**
     * The address goes through onServer first, so a relative path is fetched from the sign-in
     * server.
     */
    public void load(String url, Target<Bitmap> target) {
        Glide.with(context).asBitmap().load(onServer(url)).into(target);
    }

    public void loadImage(String url, ImageView view) {
        Glide.with(context).load(onServer(url)).into(view);
    }

    /** An address without a scheme (base_dummy_images_url) lies on the sign-in server (auth_base_url / est.auth.url). */
    private String onServer(String url) {
        // Plain concatenation with no separator added: a relative path "cars/5.jpg" becomes the
        // base address followed directly by "cars/5.jpg"; null and anything containing "://" pass
        // through unchanged.
        return url == null || url.contains("://") ? url : RetrofitAuthRequester.baseUrl(context) + url;
    }

    /** The car's photo of this kind: the one on the car, else the kept one, else from its tag (URL). */
    public void loadImage(ImageView view, ImageType type, Drawable placeholder, DriverCar car, final AvatarLoadCallback callback) {
        // The placeholder is shown first so the view is not blank while the photo is looked up or
        // fetched.
        if (placeholder != null)
            view.setImageDrawable(placeholder);
        Bitmap photo = photoOf(type, car);
        // The kept image is asked for only when the car record has no bitmap of this kind;
        // hasImage fetches the showcase once to test it and this line fetches it again.
        if (photo == null && hasImage(type, car))
            photo = auth.loadShowcase(type, car.getId()).getBitmap();
        if (photo != null) {
            view.setImageBitmap(photo);
            callback.loaded();
            return;
        }
        // The tag is handed to Glide as it is, without onServer, so it must already be a full
        // address.
        String tag = tagOf(type, car);
        if (tag == null) {
            callback.failed();
            return;
        }
        // Both listener methods return false so Glide still puts the picture, or its error
        // handling, into the view itself; the listener only reports the outcome.
        Glide.with(context).load(tag).placeholder(placeholder).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                callback.failed();
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                callback.loaded();
                return false;
            }
        }).into(view);
    }

    /** The avatar of person id from url onto the round button. */
    public void loadAvatar(final RoundImageButton view, long id, Drawable placeholder, String url, final AvatarLoadCallback callback) {
        // Unlike load and loadImage, this address does not go through onServer.
        if (placeholder != null)
            view.setBackgroundImage(placeholder);
        if (url == null) {
            callback.failed();
            return;
        }
        Glide.with(context).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                view.setBackgroundImage(resource);
                callback.loaded();
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                callback.failed();
            }

            // Clearing the request leaves whatever picture the button already holds.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    /** The signed-in person's kept avatar onto the image view. */
    public void loadAvatar(ImageView view, Drawable placeholder, AvatarLoadCallback callback) {
        // Same lookup as AvatarLoader.load, but onto a plain image view.
        if (placeholder != null)
            view.setImageDrawable(placeholder);
        Showcase avatar = auth.loadShowcase(ImageType.Avatar, auth.getUserId());
        Bitmap bitmap = avatar != null ? avatar.getBitmap() : null;
        if (bitmap == null) {
            callback.failed();
            return;
        }
        view.setImageBitmap(bitmap);
        callback.loaded();
    }

    /** Whether the sign-in client keeps a photo of this kind for the car. */
    public boolean hasImage(ImageType type, DriverCar car) {
        // Fetches the whole showcase just to test it for null; car must not be null.
        return auth.loadShowcase(type, car.getId()) != null;
    }

    public void showDefaultImage(int resId, ImageView view) {
        view.setImageResource(resId);
    }

    /**
     * Pauses every Glide request tied to this loader's context, not only those started here.
     */
    public void pause() {
        Glide.with(context).pauseRequests();
    }

    public void resume() {
        Glide.with(context).resumeRequests();
    }

    /**
     * Other image types give null here, so loadImage goes straight to the kept image or the tag
     * for them.
     */
    static Bitmap photoOf(ImageType type, DriverCar car) {
        switch (type) {
            case CarFrontLeft: return car.getFrontLeftPhoto();
            case CarBackRight: return car.getBackRightPhoto();
            case CarFrontSeat: return car.getFrontSeatPhoto();
            case CarBackSeat: return car.getBackSeatPhoto();
            default: return null;
        }
    }

    /**
     * For types outside the four car photos there is no tag, so loadImage reports failure unless a
     * kept image was found.
     */
    static String tagOf(ImageType type, DriverCar car) {
        switch (type) {
            case CarFrontLeft: return car.getFrontLeftPhotoTag();
            case CarBackRight: return car.getBackRightPhotoTag();
            case CarFrontSeat: return car.getFrontSeatPhotoTag();
            case CarBackSeat: return car.getBackSeatPhotoTag();
            default: return null;
        }
    }
}
