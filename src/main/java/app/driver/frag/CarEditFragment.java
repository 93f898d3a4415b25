/*
 * Runs the car form: it shows the brand, model, colour, year, number plate country, typed number
 * and four photos of one car, taken from a CarInfo and a DriverCar. Each row first copies the
 * typed number into the CarInfo, then opens its picker screen with both objects, so the picker can
 * return them to this form. When no CarInfo arrives for a car that has an id, one is requested
 * from the auth service and drawn when it comes. Save validates the form with check, uploads the
 * taken photos one at a time through uploadPhotos when the car has an id, and ends in sendCar with
 * an UpdateCarCommand.
 */
package app.driver.frag;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import est.auth.ImageType;
import est.auth.Responses.CarBrand;
import est.auth.Responses.CarColor;
import est.auth.Responses.CarInfo;
import est.auth.Responses.CarRegnumMask;
import est.auth.Responses.Country;
import est.auth.callbacks.CarBrandsCallback;
import est.auth.callbacks.CarColorsCallback;
import est.auth.callbacks.CarInfoCallback;
import est.auth.callbacks.CountriesListCallback;
import est.auth.callbacks.StringActionCallback;
import est.auth.payload.AuthSession;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.json.ApiResponse;
import est.driver.common.RequestCallback;
import est.driver.common.TransitionType;
import est.driver.json.DriverCar;
import est.driver.json.UpdateCarCommand;

/**
 * The car form: brand and model, colour, year, number plate and the four photos of the car
 * being added or edited. Each row opens its picker, which comes back here with the CarInfo; save
 * checks the form, uploads new photos of a car already on the server and sends "update-car".
 */
public class CarEditFragment extends BaseFragment2 {

    /**
     * Parallel to PHOTO_IDS: slot i shows and uploads the photo of type i, so both arrays must
     * keep the same length and order.
     */
    private static final ImageType[] PHOTO_TYPES = {
            ImageType.CarFrontLeft, ImageType.CarBackRight, ImageType.CarFrontSeat, ImageType.CarBackSeat};
    private static final int[] PHOTO_IDS = {R.id.ivPhoto1, R.id.ivPhoto2, R.id.ivPhoto3, R.id.ivPhoto4};

    private DriverCar driverCar;
    private CarInfo carInfo;

    TextView modelText;
    TextView colorText;
    TextView yearText;
    TextView maskText;
    EditText regnumInput;
    View root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.f_car_edit, container, false);
        setupActionBar(root, "АВТОМОБИЛЬ");

        modelText = (TextView) root.findViewById(R.id.tvCarModel);
        colorText = (TextView) root.findViewById(R.id.tvCarColor);
        yearText = (TextView) root.findViewById(R.id.tvCarYear);
        maskText = (TextView) root.findViewById(R.id.tvCarMask);
        regnumInput = (EditText) root.findViewById(R.id.etRegnum);

        Bundle args = getArguments();
        if (args != null) {
            driverCar = args.getParcelable("driverCar");
            carInfo = args.getParcelable("carInfo");
        }
        // An empty DriverCar stands in when none is passed, so later getId and getPhoto calls have
        // an object to work on.
        if (driverCar == null) {
            driverCar = new DriverCar();
        }

        root.findViewById(R.id.frameCarModel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickBrand();
            }
        });
        root.findViewById(R.id.frameCarColor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickColor();
            }
        });
        root.findViewById(R.id.frameCarYear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed number is saved into carInfo before leaving, so it comes back with the
                // year picker.
                readRegnum();
                getHostActivity().showCarYear(driverCar, carInfo, TransitionType.Next);
            }
        });
        root.findViewById(R.id.frameCarMask).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickCountry();
            }
        });
        for (int i = 0; i < PHOTO_IDS.length; i++) {
            // Copied into a final local so each slot's listener opens the camera for its own photo
            // type.
            final ImageType type = PHOTO_TYPES[i];
            root.findViewById(PHOTO_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    readRegnum();
                    getHostActivity().showCarCamera(type, driverCar, carInfo, TransitionType.Next);
                }
            });
        }
        root.findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // The watcher stores the raw, untrimmed text on every change; the null check covers the
        // time while loadCarInfo is still pending.
        regnumInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                if (carInfo != null) {
                    carInfo.setRegnum(s.toString());
                }
            }
        });

        // The server is asked only when no CarInfo was passed and the car already has an id;
        // otherwise an empty CarInfo is drawn, or the one returned by a picker.
        if (carInfo == null && driverCar.getId() != 0) {
            loadCarInfo();
        } else {
            if (carInfo == null) {
                carInfo = new CarInfo();
            }
            showCar();
        }
        return root;
    }

    /**
     * Builds the CarInfo of a car already on the server from the ids it carries.
     */
    private void loadCarInfo() {
        AuthSession auth = new AuthSession();
        auth.setUserId(driverCar.getBrandId());
        auth.setCompanyId(driverCar.getModelId());
        auth.setBranchId(driverCar.getModelLineId());
        auth.setRoleId(driverCar.getRegnumMask());
        auth.setProfileId(driverCar.getColorId());
        auth.setRetryCount((int) driverCar.getManufactureYear());
        auth.setAccessToken(driverCar.getRegnum());
        ESTApp.instance.auth.saveSession(auth, new CarInfoCallback() {
            @Override
            public void onCarInfoLoaded(CarInfo info) {
                // The loaded info replaces the field, and showCar is posted through runOnUi
                // because it sets view text.
                carInfo = info;
                carInfo.saveSnapshot();
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        showCar();
                    }
                });
            }
        });
    }

    private void showCar() {
        // Parts are joined with leading spaces and the result is trimmed, so brand "A" with no
        // line and model "B" reads "A B", and a missing brand leaves no leading space.
        String model = "";
        if (carInfo.getBrand() != null) model += carInfo.getBrand().getName();
        if (carInfo.getModelLine() != null) model += " " + carInfo.getModelLine().getName();
        if (carInfo.getModel() != null) model += " " + carInfo.getModel().getName();
        modelText.setText(model.trim().length() > 0 ? model.trim() : "Марка и модель");
        colorText.setText(carInfo.getColor() != null ? carInfo.getColor().getName() : "Цвет");
        yearText.setText(carInfo.getYear() != null ? String.valueOf(carInfo.getYear()) : "Год выпуска");
        maskText.setText(carInfo.getRegnumMask() != null ? carInfo.getRegnumMask().getMask() : "Страна номера");
        // The field is set only when a number exists, so a null number never wipes what the driver
        // typed.
        if (carInfo.getRegnum() != null) {
            regnumInput.setText(carInfo.getRegnum());
        }
        for (int i = 0; i < PHOTO_IDS.length; i++) {
            Bitmap photo = driverCar.getPhoto(PHOTO_TYPES[i]);
            // A slot with no photo keeps the image from the layout.
            if (photo != null) {
                ((ImageView) root.findViewById(PHOTO_IDS[i])).setImageBitmap(photo);
            }
        }
    }

    private void readRegnum() {
        // Trimmed, unlike the watcher's copy, so surrounding spaces never reach check or the
        // pickers.
        carInfo.setRegnum(regnumInput.getText().toString().trim());
    }

    private void pickBrand() {
        readRegnum();
        ESTApp.instance.auth.loadCarBrands(new CarBrandsCallback() {
            @Override
            public void onCarBrandsLoaded(ArrayList<CarBrand> carBrands) {
                getHostActivity().showCarBrands(carBrands, driverCar, carInfo, TransitionType.Next);
            }

            @Override
            public void onEmpty() {
                Toast.makeText(getHostActivity(), "Не удалось загрузить марки", Toast.LENGTH_SHORT).show();
            }
        }, false);
    }

    private void pickColor() {
        readRegnum();
        ESTApp.instance.auth.loadCarColors(new CarColorsCallback() {
            @Override
            public void onCarColorsLoaded(ArrayList<CarColor> carColors) {
                getHostActivity().showCarColors(carColors, driverCar, carInfo, TransitionType.Next);
            }

            @Override
            public void onEmpty() {
                Toast.makeText(getHostActivity(), "Не удалось загрузить цвета", Toast.LENGTH_SHORT).show();
            }
        }, false);
    }

    private void pickCountry() {
        readRegnum();
        ESTApp.instance.auth.loadCountriesList(new CountriesListCallback() {
            @Override
            public void onCountriesLoaded(ArrayList<Country> countries) {
                getHostActivity().showDriverDocs(countries, DriverDocsFragment.ScreenType.CAR, driverCar, carInfo, null, null, TransitionType.Next);
            }

            @Override
            public void onEmpty() {
                Toast.makeText(getHostActivity(), "Не удалось загрузить страны", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The message for the first thing the form lacks, or null when it can be saved: every choice
     * made and a number that fills the plate mask ('0' a digit, 'L' a letter).
     */
    String check() {
        // Checks run in form order, so the message names the first gap; for example, with the
        // colour and the year both missing, only the colour is asked for.
        if (carInfo.getBrand() == null || carInfo.getModelLine() == null || carInfo.getModel() == null)
            return "Выберите марку и модель";
        if (carInfo.getColor() == null)
            return "Выберите цвет";
        if (carInfo.getYear() == null)
            return "Выберите год выпуска";
        CarRegnumMask mask = carInfo.getRegnumMask();
        if (mask == null)
            return "Выберите страну номера";
        // A null number becomes empty, so any mask with at least one '0' or 'L' then fails.
        String number = CarInfo.keepAlphanumeric(carInfo.getRegnum() != null ? carInfo.getRegnum() : "");
        // j counts the number's characters matched so far; mask characters other than '0' and 'L'
        // are skipped and consume nothing. With mask "L000LL", "A123BC" passes, and "A12BC" fails
        // at the fourth slot, where 'B' is not a digit.
        int j = 0;
        for (char ch : mask.getMask().toCharArray()) {
            if (ch != '0' && ch != 'L')
                continue;
            if (j >= number.length()
                    || (ch == '0' && !Character.isDigit(number.charAt(j)))
                    || (ch == 'L' && !Character.isLetter(number.charAt(j))))
                return "Номер не подходит к маске " + mask.getMask();
            j++;
        }
        // This catches extra characters: "A123BCD" matches all six slots with j at 6 but has
        // length 7, so it fails.
        if (j != number.length())
            return "Номер не подходит к маске " + mask.getMask();
        return null;
    }

    void save() {
        // The field is read again here so check sees the trimmed text as it stands now.
        readRegnum();
        String error = check();
        if (error != null) {
            Toast.makeText(getHostActivity(), error, Toast.LENGTH_SHORT).show();
            return;
        }
        showLoader();
        // The upload chain ends in sendCar, which hides the loader shown here on both of its
        // outcomes.
        uploadPhotos(0);
    }

    /**
     * Uploads the photos taken for a car already on the server one after another, keeping each
     * address as the slot's tag, then sends the car. A new car gets its id from the server first;
     * its photos go up on the next edit.
     */
    private void uploadPhotos(final int index) {
        // A car with id 0 skips every upload and goes straight to sendCar.
        if (index >= PHOTO_TYPES.length || driverCar.getId() == 0) {
            sendCar();
            return;
        }
        final ImageType type = PHOTO_TYPES[index];
        Bitmap photo = driverCar.getPhoto(type);
        // A slot without a taken photo moves on to the next index without a request.
        if (photo == null) {
            uploadPhotos(index + 1);
            return;
        }
        // One cache file per photo type, so a new upload of the same slot overwrites its own
        // earlier file.
        File file = new File(getHostActivity().getCacheDir(), "car_" + type.name() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            uploadPhotos(index + 1);
            return;
        }
        ESTApp.instance.auth.uploadImageFile(type, driverCar.getId(), ESTApp.instance.auth.getUserId(), file, new StringActionCallback() {
            @Override
            public void onResult(String result) {
                if (result != null) {
                    // A null result leaves the slot's earlier tag on driverCar unchanged, and that
                    // earlier tag is what sendCar sends.
                    setPhotoTag(type, result);
                }
            }

            @Override
            public void onSuccess() {
                // The next slot starts only from onSuccess, so uploads run one after another and
                // never side by side.
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        uploadPhotos(index + 1);
                    }
                });
            }
        });
    }

    private void setPhotoTag(ImageType type, String tag) {
        // Only the four car photo types have a tag field; any other type sets nothing.
        switch (type) {
            case CarFrontLeft: driverCar.setFrontLeftPhotoTag(tag); break;
            case CarBackRight: driverCar.setBackRightPhotoTag(tag); break;
            case CarFrontSeat: driverCar.setFrontSeatPhotoTag(tag); break;
            case CarBackSeat: driverCar.setBackSeatPhotoTag(tag); break;
        }
    }

    private void sendCar() {
        // Every getter chained here is non-null because save reaches this point only after check
        // returns null; the number goes through keepAlphanumeric, as it did in check.
        UpdateCarCommand cmd = new UpdateCarCommand(driverCar.getId(), carInfo.getBrand().getId(),
                carInfo.getModelLine().getModelLineId(), carInfo.getModel().getModelId(), carInfo.getColor().getId(),
                carInfo.getYear(), carInfo.getRegnumMask().getRegnumMaskId(), CarInfo.keepAlphanumeric(carInfo.getRegnum()),
                driverCar.getFrontLeftPhotoTag(), driverCar.getBackRightPhotoTag(),
                driverCar.getFrontSeatPhotoTag(), driverCar.getBackSeatPhotoTag());
        sendRequest(cmd, new RequestCallback() {
            @Override
            public void onResponse(final ApiResponse response) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        // The loader is hidden first on both branches, so the screen never stays
                        // blocked after a reply.
                        hideLoader();
                        if (response.getCode() == 0) {
                            showResponse(response);
                        } else {
                            driverCar.clearPhotos();
                            getHostActivity().showDriverCardsTab(1, true, TransitionType.Back);
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                // A failed request keeps the form and its photos so the driver can save again.
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        hideLoader();
                        getHostActivity().showConnectionError();
                    }
                });
            }
        });
    }

    @Override
    public void goBack() {
        hideKeyboard();
        // Back always leads to tab 1 of the driver cards screen, whether or not the car is new.
        getHostActivity().showDriverCardsScreen(1, TransitionType.Back);
    }

    @Override
    public BaseFragment2 createInstance() {
        return new CarEditFragment();
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }

    @Override
    public boolean isSideMenuAvailable() {
        return false;
    }

    @Override
    public boolean isBusy() {
        return true;
    }
}
