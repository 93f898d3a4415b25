/*
 * Shows a full-screen camera preview with an outline overlay picked by the photo type, takes a
 * picture with the android.hardware.Camera API and hands the scaled bitmap to the host activity's
 * photo-edit screen. onCreateView wires the buttons and reads the arguments. onResume releases any
 * open camera, asks for the camera permission and calls openCamera, which sets focus, orientation
 * and preview size and registers a SurfaceHolder callback that restarts or releases the camera as
 * the surface changes. The camera, previewReady and flash fields are shared by these lifecycle
 * methods, the button listeners and the picture callback. onShutterClick lets takePhoto run only
 * while previewReady is set, and the picture callback sets it again.
 */
package app.driver.frag;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import est.auth.ImageType;
import est.auth.Media.utils.TypefaceProvider;
import est.auth.Responses.CarInfo;
import est.driver.R;
import est.driver.common.TransitionType;
import est.driver.json.DriverCar;
import est.driver.utils.PermissionHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class CarCameraFragment extends BaseFragment2 {

    /**
     * surfaceView shows the preview; holder is its surface holder, and both openCamera and
     * PreviewCallback bind the camera to it.
     */
    SurfaceView surfaceView;
    SurfaceHolder holder;

    // The first rear facing camera
    int cameraId = 0;
    /**
     * Null whenever no camera is open: openCamera assigns it only when Camera.open succeeds, and
     * releaseCamera and surfaceDestroyed reset it after release.
     */
    Camera camera;

    /**
     * Always true, so openCamera switches to continuous-picture focus whenever the device lists
     * that mode.
     */
    final boolean autoFocus = true;
    // Flash button
    boolean flashOn = false;
    /**
     * Read from the package manager's flash feature in onCreateView; while false the flash button
     * stays hidden.
     */
    boolean hasFlash = false;

    // Photos
    File avatarFile;

    /**
     * Set when the surface is created and after each picture callback, and cleared by
     * onShutterClick, so a second tap while a picture is being taken does nothing.
     */
    private boolean previewReady = false;

    FrameLayout photoButton;
    FrameLayout flashButton;
    FrameLayout backButton;

    ImageView flashOffIcon;
    ImageView flashOnIcon;
    ImageView outline1;
    ImageView outline2;
    ImageView outline3;
    ImageView outline4;

    /**
     * Upper bound in pixels for the longer side of a bitmap; scaleBitmap shrinks anything larger.
     */
    private final int maxImageSize = 2048;

    /**
     * Kept so openCamera can remove the previous callback from holder before it registers a new
     * one.
     */
    CarCameraFragment.PreviewCallback previewCallback;

    /**
     * driverCar, carInfo and imageType come from the fragment arguments via loadArguments and are
     * passed on to the edit screens.
     */
    private DriverCar driverCar;
    private CarInfo carInfo;
    private ImageType imageType;

    /**
     * Created in onCreateView with request code 123, the same code onActivityResult checks to
     * retry opening the camera.
     */
    private PermissionHelper cameraPermission = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_camera_car, container, false);
        photoButton = (FrameLayout) rootView.findViewById(R.id.flButtonPhoto);
        flashButton = (FrameLayout) rootView.findViewById(R.id.flButtonFlash);
        flashOffIcon = (ImageView) rootView.findViewById(R.id.ivFlashInactive);
        flashOnIcon = (ImageView) rootView.findViewById(R.id.ivFlashActive);
        backButton = (FrameLayout) rootView.findViewById(R.id.flButtonBack);

        outline1 = (ImageView) rootView.findViewById(R.id.flOutline1);
        outline2 = (ImageView) rootView.findViewById(R.id.flOutline2);
        outline3 = (ImageView) rootView.findViewById(R.id.flOutline3);
        outline4 = (ImageView) rootView.findViewById(R.id.flOutline4);

        surfaceView = (SurfaceView) rootView.findViewById(R.id.surfaceView);
        holder = surfaceView.getHolder();
        // Push-buffer surface type, which older camera preview implementations require.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        previewCallback = new CarCameraFragment.PreviewCallback();
        // Registers the first callback so surface events reach the camera code; openCamera later
        // swaps in a new instance.
        holder.addCallback(previewCallback);

        cameraPermission = new PermissionHelper(getContext(), surfaceView, this, Manifest.permission.CAMERA, 123);

        TypefaceProvider typefaceProvider = getHostActivity().getMediaHelper();
        typefaceProvider.getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);

        File storage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        avatarFile = new File(storage, "est_avatar.jpg");
        hasFlash = getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        // Tints the shutter background while it is pressed and clears the tint on release, outside
        // or cancel. Returning false leaves the event unconsumed, so the click listener below
        // still fires.
        photoButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Pressed
                        v.getBackground().setColorFilter(0x4D000000, PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        break;

                    case MotionEvent.ACTION_UP:
                        // Released
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        break;

                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_CANCEL:
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                }

                return false;
            }
        });


        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the camera permission is not held.
                if (cameraPermission.hasPermission()) {
                    onShutterClick(v);
                }
            }
        });

        // Hide button
        if (!hasFlash) {
            flashButton.setVisibility(View.GONE);
        }

        // Flips flashOn, swaps the two icons and writes the matching flash mode to the open
        // camera. A RuntimeException from setParameters or startPreview is only logged, and the
        // icons keep their new state.
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (camera == null) {
                    return;
                }
                Camera.Parameters params = camera.getParameters();
                if (flashOn) {
                    flashOn = false;
                    flashOffIcon.setVisibility(View.VISIBLE);
                    flashOnIcon.setVisibility(View.INVISIBLE);
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                } else {
                    flashOn = true;
                    flashOffIcon.setVisibility(View.INVISIBLE);
                    flashOnIcon.setVisibility(View.VISIBLE);
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                }
                try {
                    camera.setParameters(params);
                    camera.startPreview();
                } catch (RuntimeException re) {
                    re.printStackTrace();
                }
            }
        });
        // cameraId starts at 0 and is compared with CAMERA_FACING_FRONT (1). For that back-facing
        // default this passes false, so cameraId becomes CAMERA_FACING_BACK and the flash button
        // is shown on devices with a flash.
        updateFlashUi(cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        // Must run before the switch below, which reads imageType; with no arguments imageType
        // stays null and switching on it throws a NullPointerException.
        loadArguments();

        //определяем тип текущей камеры, с которой производится съёмка (от чьего лица)
        //и включаем соответствующую рамку для калибровки камеры.
        switch (imageType) {
            case CarFrontLeft:
                //отображаем рамку для передней левой камеры
                outline1.setVisibility(View.INVISIBLE);
                outline2.setVisibility(View.VISIBLE);
                outline3.setVisibility(View.INVISIBLE);
                outline4.setVisibility(View.INVISIBLE);
                break;
            case CarBackSeat:
                //отображаем рамку для задней камеры
                outline1.setVisibility(View.INVISIBLE);
                outline2.setVisibility(View.INVISIBLE);
                outline3.setVisibility(View.VISIBLE);
                outline4.setVisibility(View.INVISIBLE);
                break;
            case CarBackRight:
                //отображаем рамку для задней правой камеры
                outline1.setVisibility(View.VISIBLE);
                outline2.setVisibility(View.INVISIBLE);
                outline3.setVisibility(View.INVISIBLE);
                outline4.setVisibility(View.INVISIBLE);
                break;
            case CarFrontSeat:
                //отображаем рамку для передней сиденья
                outline1.setVisibility(View.INVISIBLE);
                outline2.setVisibility(View.INVISIBLE);
                outline3.setVisibility(View.INVISIBLE);
                outline4.setVisibility(View.VISIBLE);
                break;
        }

        return rootView;
    }

    /**
     * Stores the facing in cameraId. For the front camera it also resets flashOn and the icons and
     * hides the flash button; for the back camera it shows the button. Both branches leave the
     * button alone on devices without a flash.
     */
    private void updateFlashUi(boolean isFront) {
        if (isFront) {
            cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
            if (hasFlash) {
                flashOn = false;
                flashOffIcon.setVisibility(View.VISIBLE);
                flashOnIcon.setVisibility(View.INVISIBLE);
                flashButton.setVisibility(View.GONE);
            }
        } else {
            cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
            if (hasFlash) {
                flashButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * When the helper's handler returns true, the camera is opened, provided the permission is now
     * held.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (cameraPermission.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            startCameraIfPermitted();
        }
    }

    public void startCameraIfPermitted() {
        if (cameraPermission.hasPermission()) {
            openCamera();
        }
    }

    /**
     * Clearing previewReady after takePhoto blocks repeated taps until the picture callback sets
     * it back.
     */
    public void onShutterClick(View v) {
        if (previewReady) {
            takePhoto();
            previewReady = false;
        }
    }

    /**
     * carInfo is cleared first, so a call without arguments leaves it null while driverCar and
     * imageType keep any earlier values. Runs from onCreateView and again from onResume.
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
     * Only the JPEG callback is given. It decodes and scales the bytes and opens the edit screen.
     * Any exception there restarts the preview instead, and previewReady is set again either way.
     */
    private void takePhoto() {
        camera.takePicture(null, null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                try {
                    // A null result from decodeByteArray makes scaleBitmap throw, which lands in
                    // the catch below.
                    Bitmap bmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    bmap = scaleBitmap(bmap);
                    getHostActivity().showCarPhotoEdit(bmap, imageType, driverCar, carInfo, TransitionType.NoAnimation);
                } catch (Exception e) {
                    e.printStackTrace();
                    camera.startPreview();
                }
                previewReady = true;
            }
        });
    }

    /**
     * Масштабирование изображения по граничному значению maxImageSize.
     */
    private Bitmap scaleBitmap(Bitmap orig) throws OutOfMemoryError {
        Matrix matrix = new Matrix();
        boolean rotate = false;
        boolean resized = false;
        // A landscape bitmap is rotated by 0 degrees for the back camera and -90 for any other, so
        // only the front camera turns. The rotate flag still forces a copy for the back camera.
        if (orig.getWidth() > orig.getHeight()) {
            matrix.postRotate(cameraId == Camera.CameraInfo.CAMERA_FACING_BACK ? 0 : -90);
            rotate = true;
        }

        // Example: for 4000x3000 the width is larger, so scale = 2048 / 4000 = 0.512 and the
        // result is 2048x1536 (3000 * 0.512).
        if (orig.getWidth() > maxImageSize || orig.getHeight() > maxImageSize) {
            int newWidth, newHeight;
            // Portrait or square input has its height pinned to maxImageSize and its width scaled
            // by the same factor.
            if (orig.getHeight() >= orig.getWidth()) {
                float scale = (float) maxImageSize / orig.getHeight();
                newWidth = (int) (orig.getWidth() * scale);
                newHeight = maxImageSize;
            } else {
                float scale = (float) maxImageSize / orig.getWidth();
                newWidth = maxImageSize;
                newHeight = (int) (orig.getHeight() * scale);
            }
            // The per-axis factors are the new size over the old, applied after any rotation in
            // the matrix.
            matrix.postScale((float) newWidth / orig.getWidth(), (float) newHeight / orig.getHeight());
            resized = true;
        }

        // Returns orig itself when neither step applies, and otherwise a filtered copy drawn
        // through the matrix.
        return rotate || resized ? Bitmap.createBitmap(orig, 0, 0, orig.getWidth(), orig.getHeight(), matrix, true) : orig;
    }

    /**
     * For request 1333 with RESULT_OK, reads the returned content URI, decodes and scales the
     * image and opens the edit screen. A null intent or an undecodable stream opens nothing.
     * Request 123 retries opening the camera.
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
                InputStream inputStream = null;
                try {
                    // openInputStream throws FileNotFoundException when the URI cannot be opened;
                    // that is logged below.
                    inputStream = getContext().getContentResolver().openInputStream(data.getData());
                    Bitmap bMap = BitmapFactory.decodeStream(inputStream);
                    if (bMap != null) {
                        bMap = scaleBitmap(bMap);
                        getHostActivity().showCarPhotoEdit(bMap, imageType, driverCar, carInfo, TransitionType.NoAnimation);
                    }
                }
                catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                finally {
                    // The stream is closed in finally even when decoding returned null or threw.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        if (requestCode == 123) {
            startCameraIfPermitted();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Arguments are read again here because the fragment instance can be resumed with new
        // arguments.
        loadArguments();

        // Releasing first ensures the fragment holds at most one camera before openCamera runs
        // again.
        releaseCamera();
        // Asks for the camera permission when it is not held yet; the answer comes back through
        // onRequestPermissionsResult.
        if (cameraPermission.requestPermission()) {
            openCamera();
        }
    }

    /**
     * Open a camera
     */
    private void openCamera() {

        // Throws RuntimeException if the camera is unavailable; it is logged and the camera stays
        // closed.
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return;
        }

        // Continuous-picture focus is set only when the camera lists it as supported.
        Camera.Parameters p = camera.getParameters();
        if (autoFocus && p.getSupportedFocusModes()
                .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }

        // Order matters: the focus parameters are applied, then configureOrientation sets the
        // display orientation, preview size and picture rotation, and only then does the preview
        // start.
        camera.setParameters(p);
        configureOrientation(cameraId);
        startPreview();

        // Removing the old callback before adding a new instance keeps one callback registered on
        // holder across repeated opens.
        holder.removeCallback(previewCallback);
        previewCallback = new CarCameraFragment.PreviewCallback();
        holder.addCallback(previewCallback);

        // Update the preview size
        updatePreviewSize(true);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The camera is released on every pause; onResume opens it again.
        releaseCamera();
    }

    /**
     * Forces landscape for this screen, while the photo-edit screen forces portrait.
     */
    @Override
    public void applyOrientation() {
        getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Does nothing when no camera is open, so it can run from both onResume and onPause.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Fits the preview's aspect ratio to the display and writes the result into surfaceView's
     * layout size. The preview size is swapped to height x width when the display is portrait.
     * With app2surface true, the display rect is mapped onto the preview rect with START alignment
     * and the matrix is inverted, so mapping the preview rect scales it back into display space.
     * Example: a 1920x1080 display with a 1280x720 preview gives scale 0.667, inverted to 1.5, so
     * the surface becomes 1920x1080.
     */
    void updatePreviewSize(boolean app2surface) {
        WindowManager wm = getHostActivity().getWindowManager();
        Display d = wm.getDefaultDisplay();

        // Landscape orientation
        boolean isLandscape = d.getWidth() > d.getHeight();

        // Camera preview size
        Camera.Size s = camera.getParameters().getPreviewSize();

        RectF appRect = new RectF();
        RectF surfaceRect = new RectF();

        appRect.set(0, 0, d.getWidth(), d.getHeight());

        if (isLandscape) {
            surfaceRect.set(0, 0, s.width, s.height);
        } else {
            surfaceRect.set(0, 0, s.height, s.width);
        }

        Matrix m = new Matrix();

        if (!app2surface) {
            m.setRectToRect(surfaceRect, appRect, Matrix.ScaleToFit.START);
        } else {
            m.setRectToRect(appRect, surfaceRect, Matrix.ScaleToFit.START);
            m.invert(m);
        }

        // Apply the matrix
        m.mapRect(surfaceRect);

        surfaceView.getLayoutParams().height = (int) surfaceRect.bottom;
        surfaceView.getLayoutParams().width = (int) surfaceRect.right;
    }

    /**
     * Pairs a preview size with a picture size of matching aspect ratio. The constructor copies
     * both into new Camera.Size objects, and pictureSize stays null when none is given.
     */
    private static class SizePair {

        private Camera.Size previewSize;
        private Camera.Size pictureSize;

        public SizePair(Camera.Size previewSize, Camera.Size pictureSize, final Camera camera) {
            this.previewSize = camera.new Size(previewSize.width, previewSize.height);
            if (pictureSize != null) {
                this.pictureSize = camera.new Size(pictureSize.width, pictureSize.height);
            }
        }

    }

    /**
     * Converts the display rotation to degrees and combines it with the sensor orientation from
     * CameraInfo to get the display orientation. It then picks a preview size close to the
     * screen's aspect ratio and sets JPEG quality and picture rotation. Needs an open camera.
     */
    void configureOrientation(int cameraId) {
        Display display = getHostActivity().getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int result;

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            // Back camera example: sensor 90 at display rotation 90 gives (360 - 90 + 90) % 360 =
            // 0.
            result = (360 - degrees + info.orientation) % 360;
        } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera example: sensor 270 at rotation 0 gives (360 - 0 - 270 + 360) % 360 =
            // 90. The extra 360 keeps the sum non-negative before the modulo.
            result = (360 - degrees - info.orientation + 360) % 360;
        } else {
            result = 0;
        }

        // Rotate the camera
        camera.setDisplayOrientation(result);

        // Params
        Camera.Parameters parameters = camera.getParameters();
        parameters.getSupportedPreviewSizes();
        parameters.setJpegQuality(100);

        // the preview aspect ration should be identical to phone display aspect ratio
        // in order to avoid distorted picture in preview
        WindowManager wm = getHostActivity().getWindowManager();
        Display d = wm.getDefaultDisplay();
        // chooseSize tries a strict tolerance and then a looser one; if both fail, the camera's
        // current preview size is kept.
        SizePair pair = chooseSize(camera, d.getWidth(), d.getHeight(), false);
        if (pair != null) {
            parameters.setPreviewSize(pair.previewSize.width, pair.previewSize.height);
        }


        // for front camera, the picture is rotated by an extra 180 degrees
        result = (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) ? (result + 180) % 360 : result;
        // Rotate
        parameters.setRotation(result);

        // Every parameter change in this method takes effect with this single setParameters call.
        camera.setParameters(parameters);

    }

    /**
     * Binds the preview to holder and starts it. IO or runtime failures are logged and the preview
     * stays stopped.
     */
    private void startPreview() {
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scans each supported preview size for the first picture size with a matching aspect ratio,
     * and keeps the preview whose short-to-long ratio is nearest the display's. Only differences
     * under the starting minDiff are accepted.
     */
    private static CarCameraFragment.SizePair chooseSize(final Camera camera, int width, int height, boolean isAlter) {
        // XOR swap so that width holds the shorter side, making targetRatio at most 1.
        if (width > height) {
            width = width ^ height;
            height = width ^ height;
            width = width ^ height;
        }
        Camera.Parameters parameters = camera.getParameters();
        double targetRatio = (double) width / (double) height;
        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();

        SizePair bestPair = null;
        // The starting minDiff is the acceptance limit: 0.15 in the first pass and 0.3 in the
        // fallback pass.
        double minDiff = isAlter ? 0.3 : 0.15;
        for (Camera.Size previewSize : previewSizes) {
            float previewRatio = (float) previewSize.width / previewSize.height;

            for (Camera.Size pictureSize : pictureSizes) {
                float pictureRatio = (float) pictureSize.width / pictureSize.height;
                float ratioThreshold = isAlter ? 0.02f : 0.01f;

                // Picture and preview ratios must agree within 0.01, or 0.02 in the fallback pass.
                if (Math.abs(previewRatio - pictureRatio) < ratioThreshold) {
                    CarCameraFragment.SizePair pair = new CarCameraFragment.SizePair(previewSize, pictureSize, camera);
                    boolean isPortrait = previewSize.width < previewSize.height;
                    // nw and nh are the short and long sides, so ratio is compared like with like
                    // against targetRatio. For example, a 1280x720 preview gives 720 / 1280 =
                    // 0.5625, which matches a 1080x1920 display exactly.
                    int nw = isPortrait ? previewSize.width : previewSize.height;
                    // for preview
                    int nh = isPortrait ? previewSize.height : previewSize.width;
                    double ratio = (double) nw / nh;
                    double diff = Math.abs(ratio - targetRatio);
                    if (diff < minDiff) {
                        minDiff = diff;
                        bestPair = pair;
                    }
                    // Only the first matching picture size for each preview size is considered.
                    break;
                }
            }
        }
        // no suitable preview size
        if (bestPair == null && !isAlter) {
            // Only the strict pass recurses, so at most two passes run, and the second returns
            // null when nothing fits.
            return chooseSize(camera, width, height, true);
        }
        return bestPair;
    }

    @Override
    public BaseFragment2 createInstance() {
        return new CarCameraFragment();
    }

    /**
     * Returns to the car edit screen with the car objects received as arguments.
     */
    @Override
    public void goBack() {
        hideKeyboard();
        getHostActivity().showCarEdit(driverCar, carInfo, TransitionType.NoAnimation);
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public boolean isSideMenuAvailable() {
        return false;
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }

    /**
     * Follows the surface lifecycle: it starts the preview on create, reconfigures on change and
     * releases the camera on destroy.
     */
    class PreviewCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // With camera null the NullPointerException is caught and logged, and previewReady
            // stays false.
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
                previewReady = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Stops the preview, reapplies orientation and preview size for the new surface,
            // rebinds and restarts. The startPreview call after the try does nothing when camera
            // is null.
            try {
                camera.stopPreview();
                configureOrientation(cameraId);
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
            startPreview();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The camera is released once the surface is gone; onResume opens it again.
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }
    }
}
