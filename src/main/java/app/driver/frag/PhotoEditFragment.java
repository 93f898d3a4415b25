/*
 * Takes a Bitmap from the "image" argument and shows it in a zoomable view. On save it crops,
 * scales and writes the bitmap as avatar.jpg in the cache directory, then uploads that file. A
 * loader covers the upload, and its callbacks post their UI work through runOnUi. Success leads to
 * goBack, which opens the screen of showCreditCards with the wentFromCabinet flag.
 */
package app.driver.frag;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jsibbold.zoomage.ZoomageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import est.auth.ImageType;
import est.auth.callbacks.StringActionCallback;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;

/**
 * Frames the driver's photo (a centred square) and uploads it as the avatar, then returns to the
 * personal data editor with its draft.
 */
public class PhotoEditFragment extends BaseFragment2 {

    /**
     * Upper bound in pixels for the avatar side; crops that are smaller keep their own size.
     */
    static final int AVATAR_SIZE = 512;

    private Bitmap image;
    private boolean wentFromCabinet;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_photo_edit, container, false);
        setupActionBar(view, "ФОТО");
        Bundle args = getArguments();
        if (args != null) {
            image = args.getParcelable("image");
            wentFromCabinet = args.getBoolean("wentFromCabinet");
        }
        ZoomageView photo = (ZoomageView) view.findViewById(R.id.ivPhoto);
        photo.setImageBitmap(image);
        view.findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        return view;
    }

    void save() {
        int side = Math.min(image.getWidth(), image.getHeight());
        // Crops the largest centred square. Example: a 1200x800 image gives side 800, with the
        // crop starting at x=200, y=0.
        Bitmap square = Bitmap.createBitmap(image, (image.getWidth() - side) / 2, (image.getHeight() - side) / 2, side, side);
        // Only scales down: an 800 square becomes 512x512, while a 300 square stays 300x300.
        Bitmap avatar = Bitmap.createScaledBitmap(square, Math.min(side, AVATAR_SIZE), Math.min(side, AVATAR_SIZE), true);
        File file = new File(getHostActivity().getCacheDir(), "avatar.jpg");
        // try-with-resources closes the stream even when compress throws; each save overwrites the
        // same file.
        try (FileOutputStream out = new FileOutputStream(file)) {
            avatar.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Toast.makeText(getHostActivity(), "Не удалось сохранить фото", Toast.LENGTH_SHORT).show();
            // On a write failure nothing is uploaded, and no loader has been shown yet, so there
            // is none to hide.
            return;
        }
        showLoader();
        ESTApp.instance.auth.uploadImageFile(ImageType.Avatar, null, ESTApp.instance.auth.getUserId(), file, new StringActionCallback() {
            @Override
            public void onResult(final String result) {
                // Only a null result is handled here, as a failure: the loader is hidden and a
                // toast is shown, while a non-null result does nothing in this method.
                if (result == null) {
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            hideLoader();
                            Toast.makeText(getHostActivity(), "Не удалось загрузить фото", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onSuccess() {
                // The loader is hidden before goBack, so it does not stay over the next screen.
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        hideLoader();
                        goBack();
                    }
                });
            }
        });
    }

    @Override
    public void goBack() {
        // Back, whether from the button or after a successful upload, opens the showCreditCards
        // screen and passes wentFromCabinet on.
        getHostActivity().showCreditCards(TransitionType.Back, wentFromCabinet, true);
    }

    @Override
    public BaseFragment2 createInstance() {
        return new PhotoEditFragment();
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }

    @Override
    public boolean isSideMenuAvailable() {
        return false;
    }
}
