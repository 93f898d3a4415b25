/*
 * Shows a captured or chosen car photo in a zoomable view under an outline overlay and lets the
 * user position it. On save it crops the visible part to a fixed square size and stores it on the
 * car for the current photo type. onCreateView takes the bitmap from the "image" argument and the
 * car objects from loadArguments, and onViewCreated posts fitImageToView to set the first scale
 * and offset. Save returns to the car edit screen with carInfo marked modified, while select and
 * back both return to the camera screen.
 */
package app.driver.frag;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jsibbold.zoomage.ZoomageView;

import est.auth.ImageType;
import est.auth.Media.utils.TypefaceProvider;
import est.auth.Responses.CarInfo;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;
import est.driver.json.DriverCar;
import est.gui.controls.FrameLayoutTouchDelegate;
import est.gui.controls.TransparentCircleView;

import java.io.IOException;
import java.io.InputStream;

public class CarPhotoEditFragment extends BaseFragment2 {

    /**
     * Its image matrix is set by fitImageToView and changed by zooming, and cropToFrame reads it
     * back.
     */
    ZoomageView photoView;
    FrameLayout wholeScreen;
    FrameLayoutTouchDelegate touchDelegate;
    TransparentCircleView circleView;
    FrameLayout saveButton, selectButton, backButton;

    TextView saveLabel, selectLabel, hintText;

    private DriverCar driverCar;
    private CarInfo carInfo;
    private ImageType imageType;

    private ImageView carOutline1;
    private ImageView carOutline2;
    private ImageView carOutline3;
    private ImageView carOutline4;

    /**
     * fitImageToView posts its work to the view's queue, so the view sizes are read after this
     * method returns.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fitImageToView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_camera_car_edit, container, false);
        photoView = (ZoomageView) rootView.findViewById(R.id.flPhoto);
        wholeScreen = (FrameLayout) rootView.findViewById(R.id.flWholeScreen);
        touchDelegate = (FrameLayoutTouchDelegate) rootView.findViewById(R.id.flTouchView);
        circleView = (TransparentCircleView) rootView.findViewById(R.id.transparentCircle);
        circleView.setBackgroundColor(getResources().getColor(R.color.color_media_main_background));

        backButton = (FrameLayout) rootView.findViewById(R.id.flButtonBack);
        saveButton = (FrameLayout) rootView.findViewById(R.id.saveButton);
        selectButton = (FrameLayout) rootView.findViewById(R.id.selectButton);
        saveLabel = (TextView) rootView.findViewById(R.id.saveButtonText);
        selectLabel = (TextView) rootView.findViewById(R.id.selectButtonText);
        hintText = (TextView) rootView.findViewById(R.id.tvHint);
        carOutline1 = (ImageView)  rootView.findViewById(R.id.ivCarOutline1);
        carOutline2 = (ImageView)  rootView.findViewById(R.id.ivCarOutline2);
        carOutline3 = (ImageView)  rootView.findViewById(R.id.ivCarOutline3);
        carOutline4 = (ImageView)  rootView.findViewById(R.id.ivCarOutline4);

        TypefaceProvider typefaceProvider = getHostActivity().getMediaHelper();
        Typeface tfThin = typefaceProvider.getTypeface(TypefaceProvider.FontFamily.PFSquareSansProThin);
        Typeface tfLight = typefaceProvider.getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);
        saveLabel.setTypeface(tfThin);
        selectLabel.setTypeface(tfThin);
        hintText.setTypeface(tfLight);

        touchDelegate.setTouchTarget(photoView);
        // Without an "image" argument the view is left without a bitmap.
        Bitmap bitmap = loadImage();
        if (bitmap != null) {
            photoView.setImageBitmap(bitmap);
        }

        // Reloads the original bitmap from the arguments rather than reading the displayed
        // drawable, crops it to the visible frame and stores it by imageType. carInfo is then
        // flagged modified and the car edit screen is shown with a back transition.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = loadImage();
                bitmap = cropToFrame(bitmap);

                // An imageType other than these four stores nothing, but carInfo is still marked
                // modified.
                switch (imageType) {
                    case CarBackRight:
                        driverCar.setBackRightPhoto(bitmap);
                        break;
                    case CarFrontLeft:
                        driverCar.setFrontLeftPhoto(bitmap);
                        break;
                    case CarFrontSeat:
                        driverCar.setFrontSeatPhoto(bitmap);
                        break;
                    case CarBackSeat:
                        driverCar.setBackSeatPhoto(bitmap);
                        break;
                }

                carInfo.setModified(true);
                getHostActivity().showCarEdit(driverCar, carInfo, TransitionType.Back);
            }
        });

        // Returns to the camera for the same photo type to take another picture.
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHostActivity().showCarCamera(imageType, driverCar, carInfo, TransitionType.NoAnimation);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // Runs after the listeners are set, which only read these fields when clicked, and before
        // the switch below, which needs imageType.
        loadArguments();

        //определяем тип текущей камеры, с которой производится съёмка (от чьего лица)
        //и включаем соответствующую рамку для калибровки камеры.
        switch (imageType) {
            case CarFrontLeft:
                //отображаем рамку для передней левой камеры
                carOutline1.setVisibility(View.INVISIBLE);
                carOutline2.setVisibility(View.VISIBLE);
                carOutline3.setVisibility(View.INVISIBLE);
                carOutline4.setVisibility(View.INVISIBLE);
                break;
            case CarBackSeat:
                //отображаем рамку для задней камеры
                carOutline1.setVisibility(View.INVISIBLE);
                carOutline2.setVisibility(View.INVISIBLE);
                carOutline3.setVisibility(View.VISIBLE);
                carOutline4.setVisibility(View.INVISIBLE);
                break;
            case CarBackRight:
                //отображаем рамку для задней правой камеры
                carOutline1.setVisibility(View.VISIBLE);
                carOutline2.setVisibility(View.INVISIBLE);
                carOutline3.setVisibility(View.INVISIBLE);
                carOutline4.setVisibility(View.INVISIBLE);
                break;
            case CarFrontSeat:
                //отображаем рамку для передней сиденья
                carOutline1.setVisibility(View.INVISIBLE);
                carOutline2.setVisibility(View.INVISIBLE);
                carOutline3.setVisibility(View.INVISIBLE);
                carOutline4.setVisibility(View.VISIBLE);
                break;
        }

        return rootView;
    }

    /**
     * Uses the same argument keys as the camera screen. carInfo resets to null, and the other two
     * keep their old values when there are no arguments.
     */
    private void loadArguments() {
        carInfo = null;
        Bundle args = this.getArguments();
        if (args != null) {
            driverCar = args.getParcelable("driverCar");
            carInfo = args.getParcelable("carInfo");
            imageType = (ImageType) args.get("imageType");
        }
    }

    /**
     * Обрезание зумированного изрображения по границам видимой области, которая задаётся frame-ом.
     * Параметры обрезания задаются в координатах зумированного изображения, полученного на входе.
     */
    private Bitmap cropToFrame(Bitmap orig) {
        // Reads the current zoom scale and translation from the view's matrix; translation is
        // negative when the image is panned, so its absolute value is used below.
        Matrix matrix = photoView.getImageMatrix();
        float[] values = new float[9];
        matrix.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        float transX = values[Matrix.MTRANS_X];
        float transY = values[Matrix.MTRANS_Y];
        // orDim is the output side length for this image type, used for both width and height, so
        // the result is square.
        int orDim = ESTApp.instance.getPhotoSettings().getPhotoSize(imageType);

        // Visible area in bitmap pixels: for example, a 1080x1080 view at scale 0.5 covers
        // 2160x2160 of the bitmap.
        int width = (int) (photoView.getWidth() / scale);
        int height = (int) (photoView.getHeight() / scale);

        // Scales the visible area to orDim x orDim; for example, orDim 1024 over 2160 gives about
        // 0.474 per axis.
        float scaleW = (float) orDim / width;
        float scaleH = (float) orDim / height;
        Matrix m = new Matrix();
        // Setting post scale
        m.postScale(scaleW, scaleH);

        // The crop origin is the translation divided by scale, so transX -300 at scale 0.5 starts
        // 600 pixels in. createBitmap throws IllegalArgumentException if the region extends past
        // the bitmap edge.
        return Bitmap.createBitmap(orig, (int) (Math.abs(transX) / scale), (int) (Math.abs(transY) / scale), width, height, m, true);
    }

    /**
     * Scales the drawable so that its shorter side fills the matching view side: the width for
     * portrait images and the height for others. It then centers the image horizontally, adjusted
     * by a per-type factor.
     */
    private void fitImageToView() {
        photoView.post(new Runnable() {
            @Override
            public void run() {
                photoView.setVisibility(View.VISIBLE);
                Matrix m = photoView.getImageMatrix();
                int _width = photoView.getWidth();
                int _height = photoView.getHeight();
                int _orWidth = photoView.getDrawable().getIntrinsicWidth();
                int _orHeight = photoView.getDrawable().getIntrinsicHeight();
                float divScale;
                // Example: a 1536x2048 image in a 1080-wide view gives divScale = 1080 / 1536 =
                // 0.703.
                if (_orHeight > _orWidth) {
                    divScale = (float) _width / (float) _orWidth;
                } else {
                    divScale = (float) _height / (float) _orHeight;
                }

                // streatchY of 0 cancels vertical centering, so the image stays at the top;
                // streactX widens or narrows the horizontal offset.
                float streactX = 1;
                float streatchY = 0;

                //сдвигаем изображение по горизонтали в зависимости от типа снимка
                switch (imageType) {
                    case CarFrontLeft:
                        break;
                    case CarBackSeat:
                        streactX = 1.05f;
                        break;
                    case CarBackRight:
                        break;
                    case CarFrontSeat:
                        streactX = 0.9f;
                        break;
                }

                // The offset is half the leftover width times streactX. For example, a 1080 view
                // with a scaled width of 1440 gives (1080 - 1440) / 2 = -180, and CarBackSeat
                // makes it -189.
                int translateX = (int) ((photoView.getWidth() - photoView.getDrawable().getIntrinsicWidth() * divScale) / 2.0F * streactX);
                int translateY = (int) ((photoView.getHeight() - photoView.getDrawable().getIntrinsicHeight() * divScale) / 2.0F * streatchY);

                // With postTranslate first and preScale after, image points are scaled before they
                // are moved, so the offset is in view pixels and is not scaled.
                m.postTranslate(translateX, translateY);
                m.preScale(divScale, divScale);
                photoView.setImageMatrix(m);
            }
        });
    }

    @Override
    public BaseFragment2 createInstance() {
        return new CarPhotoEditFragment();
    }

    @Override
    public void applyOrientation() {
        getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Back leads to the camera screen, not to the car edit screen.
     */
    @Override
    public void goBack() {
        hideKeyboard();
        getHostActivity().showCarCamera(imageType, driverCar, carInfo, TransitionType.NoAnimation);
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }

    /**
     * For request 1333 with RESULT_OK, decodes the returned image and opens the edit screen again
     * with it. The inner finally closes the stream even if decoding throws, and an IOException
     * from opening or closing it is logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1333) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    System.out.println("FCameraAvatar, data == null");
                    return;
                }
                try {
                    InputStream inputStream = getContext().getContentResolver().openInputStream(data.getData());
                    Bitmap bMap;
                    try {
                        bMap = BitmapFactory.decodeStream(inputStream);
                    } finally {
                        inputStream.close();
                    }
                    getHostActivity().showCarPhotoEdit(bMap, imageType, driverCar, carInfo, TransitionType.NoAnimation);
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the "image" argument, or null when there are no arguments or no such key.
     */
    private Bitmap loadImage() {
        Bitmap bitmap = null;
        Bundle args = getArguments();
        if (args != null) {
            bitmap = args.getParcelable("image");
        }

        return bitmap;
    }
}
