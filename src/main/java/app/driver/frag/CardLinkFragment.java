/*
 * Lets the driver take a photo with the camera or pick an image from the gallery, turns the result
 * into a Bitmap in onActivityResult and passes it, with the wentFromCabinet and isReturning flags
 * read from the arguments, to the photo editor. When either flag is absent it reads as false. Back
 * opens the credit cards screen with wentFromCabinet.
 */
package app.driver.frag;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

import est.driver.R;
import est.driver.common.TransitionType;

/**
 * The driver's photo for the card: taken with the camera or picked from the gallery, then framed
 * in the photo editor. Back returns to the personal data editor with its draft.
 */
public class CardLinkFragment extends BaseFragment2 {

    /**
     * The two request codes tell onActivityResult which kind of intent the returned data comes
     * from.
     */
    static final int REQUEST_CAMERA = 1;
    static final int REQUEST_GALLERY = 2;

    private boolean wentFromCabinet;
    private boolean isReturning;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_card_link, container, false);
        setupActionBar(view, "ФОТО");
        Bundle args = getArguments();
        if (args != null) {
            wentFromCabinet = args.getBoolean("wentFromCabinet");
            isReturning = args.getBoolean("isReturning");
        }
        view.findViewById(R.id.cameraButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No output file is given, so the camera returns only a small bitmap in the result
                // extras under "data".
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
            }
        });
        view.findViewById(R.id.galleryButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_GALLERY);
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty result does nothing and shows no message.
        if (resultCode != Activity.RESULT_OK || data == null)
            return;
        Bitmap image = null;
        if (requestCode == REQUEST_CAMERA && data.getExtras() != null) {
            image = (Bitmap) data.getExtras().get("data");
        } else if (requestCode == REQUEST_GALLERY && data.getData() != null) {
            // The gallery returns a content URI, which is opened through the ContentResolver, and
            // the stream is closed after decoding.
            try (InputStream in = getHostActivity().getContentResolver().openInputStream(data.getData())) {
                image = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                image = null;
            }
        }
        // A null image covers a missing extra, a failed read, data the decoder cannot read, and an
        // unknown request code, all with one message.
        if (image == null) {
            Toast.makeText(getHostActivity(), "Не удалось получить фото", Toast.LENGTH_SHORT).show();
            return;
        }
        getHostActivity().showPhotoEdit(image, wentFromCabinet, isReturning, TransitionType.Next);
    }

    @Override
    public void goBack() {
        getHostActivity().showCreditCards(TransitionType.Back, wentFromCabinet, true);
    }

    @Override
    public BaseFragment2 createInstance() {
        return new CardLinkFragment();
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
