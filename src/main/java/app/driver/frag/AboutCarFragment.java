/*
 * Shows one of the driver's cars: a four-page photo pager, a grid of car tiles with one extra
 * "add" cell, brand, model, colour and year text, a formatted registration plate and a row of
 * feature icons. onCreateView binds the views, fills the grid from the session's driverCars and
 * selects a car through showCar. showCar asks auth.saveSession for a CarInfo, then inside runOnUi
 * updates the indicator, the CarImageAdapter, the grid selection, the texts and the plate. The
 * static DriverCardPagerFragment.sCount keeps the index last shown, so a new view reopens the same
 * car, and -1 means the last car. Grid taps and the edit button either start adding a car through
 * the brand list or open the editor for the selected car.
 */
package app.driver.frag;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.LinePageIndicator;

import est.auth.ImageType;
import est.auth.Media.utils.TypefaceProvider;
import est.auth.Responses.CarBrand;
import est.auth.Responses.CarInfo;
import est.auth.Responses.CarRegnumMask;
import est.auth.callbacks.CarBrandsCallback;
import est.auth.callbacks.CarInfoCallback;
import est.auth.payload.AuthSession;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.MathUtils;
import est.driver.common.TransitionType;
import est.driver.items.CarsGridAdapter;
import est.driver.json.DriverCar;
import est.driver.utils.ImageLoader.AvatarLoadCallback;
import est.gui.controls.CirclePointer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

/**
 * View fields are bound only in onCreateView, so showCar, showRegNumber and the feature setters
 * must not run before it.
 */
public class AboutCarFragment extends BaseFragment2
{
	ViewPager 		viewPager;
	TextView 		carModelText;
	TextView		carInfoText;
	TextView		carNumberMainPartText;
	TextView		regionCodeText;
	TextView		languageCodeText;
	ImageView		numberFlagIcon;
	ImageView		wifiIcon;
	ImageView		baggageIcon;
	ImageView		tableMeetIcon;
	ImageView		airConditionerIcon;
	ImageView		autoChairIcon;
	ImageView		animalIcon;
	ImageView		smokingIcon;
	ImageView		silentDriverIcon;
	ImageView		noBrandingIcon;
	ImageView		carNumberEmptyRusIcon;
	FrameLayout 	customNumberFrame;
	FrameLayout 	customNumberRusFrame;
	TextView		maskedNumberText;
	LinearLayout 	editCarButton;
	/**
	 * Holds the session's own list once onCreateView runs, and the grid adapter gets the same
	 * list, so a grid position below its size is an index into it and the position equal to its
	 * size is the add cell.
	 */
	private List<DriverCar> cars = new ArrayList<>();
	/**
	 * Set only when showCar's CarInfo arrives. Its default 0 equals cars.size() when there are no
	 * cars, which makes the edit button add a car.
	 */
	private int selectedCarIndex;
	GridView 		carsGrid;
    CarsGridAdapter carsAdapter;
	LinePageIndicator pageIndicator;
	CarImageAdapter imageAdapter;
	CirclePointer circlePointer;

	public static AboutCarFragment newInstance() {
		return new AboutCarFragment();
	}


    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }

    @Override
    public BaseFragment2 createInstance() {
        return null;
    }

    @Override
	public void applyOrientation()
	{

		getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resumes the shared image loader when the app has one, so pager photos can load once the
		// view exists.
		if(ESTApp.instance.getImageLoader() != null) {
			ESTApp.instance.getImageLoader().resume();
		}
	}

    @Override
	public boolean isBusy() {
		return true;
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f_drivercard_about_car, container, false);

		viewPager		=	(ViewPager)view.findViewById(R.id.viewPager);
		carModelText	= 	(TextView)view.findViewById(R.id.tvCarModel);
		carInfoText 	= 	(TextView)view.findViewById(R.id.tvCarInfo);
		carNumberMainPartText = (TextView)view.findViewById(R.id.tvCarNumberMainPart);
		regionCodeText	=   (TextView)view.findViewById(R.id.tvRegionCode);
		languageCodeText =  (TextView)view.findViewById(R.id.tvLanguageCode);
		numberFlagIcon  =	(ImageView)view.findViewById(R.id.ivNumberFlag);
		wifiIcon		= 	(ImageView)view.findViewById(R.id.ivWiFi);
		baggageIcon     =   (ImageView)view.findViewById(R.id.ivBaggage);
		tableMeetIcon	= 	(ImageView)view.findViewById(R.id.ivTableMeet);
		airConditionerIcon= (ImageView)view.findViewById(R.id.ivAirConditioner);
		autoChairIcon	= 	(ImageView)view.findViewById(R.id.ivAutoChair);
		animalIcon		= 	(ImageView)view.findViewById(R.id.ivAnimal);
		smokingIcon		= 	(ImageView)view.findViewById(R.id.ivSmoking);
		silentDriverIcon= 	(ImageView)view.findViewById(R.id.ivSilentDriver);
		noBrandingIcon  = 	(ImageView)view.findViewById(R.id.ivNoBranding);
		circlePointer   =   (CirclePointer) view.findViewById(R.id.circlePointer);
		carsGrid		= 	(GridView)view.findViewById(R.id.gvCars);
		editCarButton   = 	(LinearLayout)view.findViewById(R.id.llEditCarButton);
		carNumberEmptyRusIcon= (ImageView)view.findViewById(R.id.ivCarNumberEmptyRus);
		customNumberFrame=  (FrameLayout)view.findViewById(R.id.frameCustomNumber);
		customNumberRusFrame=(FrameLayout)view.findViewById(R.id.frameCustomNumberRus);
		maskedNumberText =  (TextView)view.findViewById(R.id.tvCarMaskedNumber);

		TypefaceProvider typefaceProvider = getHostActivity().getMediaHelper();

		Typeface defaultTypeface = typefaceProvider.getTypeface(TypefaceProvider.FontFamily.PFSquareSansProRegular);

		Typeface lightTypeface = typefaceProvider.getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);

		typefaceProvider.getTypeface(TypefaceProvider.FontFamily.PFSquareSansProItalic);

		typefaceProvider.getTypeface(TypefaceProvider.FontFamily.Wingdings2);

		Typeface minimalisticTypeface = typefaceProvider.getTypeface(TypefaceProvider.FontFamily.PFSquareSansProThin);

		carModelText.setTypeface(lightTypeface);
		carInfoText.setTypeface(lightTypeface);
		carNumberMainPartText.setTypeface(lightTypeface);
		regionCodeText.setTypeface(defaultTypeface);
		languageCodeText.setTypeface(defaultTypeface);
		maskedNumberText.setTypeface(lightTypeface);

		// A reference assignment, not a copy: changes to the session's list show up here and in
		// the grid adapter after a refresh.
		cars = getApp().session.driverCars;
        circlePointer.setActivity(getActivity());
        // carImages is declared further down but is a field initializer, so it is already filled
        // when this runs.
        imageAdapter = new CarImageAdapter(getHostActivity(), carImages);
		viewPager.setAdapter(imageAdapter);
		pageIndicator =	(LinePageIndicator)view.findViewById(R.id.linePageIndicator);
		pageIndicator.setSelectedColor(getResources().getColor(R.color.color_est_orange));
		// Scales the indicator's line width by 2.2, so a width of 10 px becomes 22 px.
		pageIndicator.setLineWidth((float)(((double)pageIndicator.getLineWidth())*2.2));
		pageIndicator.setViewPager(viewPager);

        // Worked out before the grid adapter is built so the adapter can mark the car matching the
        // session's current car; null when none matches.
        Long currentCarId=findCurrentCarId();
		carsAdapter = new CarsGridAdapter(getHostActivity(), cars, carImages, minimalisticTypeface, currentCarId);

		// one extra cell for the "add car" item; at most 5 columns, an extra row otherwise
		int colNumber = cars.size() + 1, lastRowCols = 0;
		// Example: 3 cars give 4 cells, 4 columns and a width of 4 × 67 dp = 268 dp. 6 cars give 7
		// cells, capped to 5 columns with lastRowCols 2, so the width is 335 dp and the height
		// grows.
		if(colNumber > 5) {
			lastRowCols = colNumber - 5;
			colNumber = 5;
		}
		int itemWidth = getHostActivity().dpToPx(67);

		carsGrid.setNumColumns(colNumber);
		ViewGroup.LayoutParams params = carsGrid.getLayoutParams();
		params.width = colNumber*itemWidth;
		// One 70 dp row is added whenever cells overflow 5 columns, however many cells overflow.
		if(lastRowCols > 0)
			params.height += getHostActivity().dpToPx(70);
		carsGrid.setLayoutParams(params);

		carsGrid.setAdapter(carsAdapter);
		carsGrid.setVerticalSpacing(getHostActivity().dpToPx(10));

		carsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap on the car already shown does nothing. With no cars, the add cell sits at
				// position 0, which sCount may still hold, so the size check lets that tap
				// through.
				if(position == DriverCardPagerFragment.sCount && cars.size() != 0)
                    return;
				if(ESTApp.instance.api != null && ESTApp.instance.api.isConnected()){
					// The trailing cell at position cars.size() and any null list entry both lead
					// to adding a car.
					if(cars.size() == position || cars.get(position) == null){
						addCar();
					} else {
                        showCar(position);
					}
				} else {
					Toast.makeText(getContext(), "Автомобили станут доступны при подключении к организации", Toast.LENGTH_SHORT).show();
				}
			}
		});

		editCarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same rule as the grid. With no cars, selectedCarIndex 0 equals size 0, so the
				// button adds a car instead of indexing an empty list.
				if(cars.size() == selectedCarIndex || cars.get(selectedCarIndex) == null){
					addCar();
				}else {
					editSelectedCar();
				}
			}
		});

		// An sCount of -1 selects the last car. With an empty list that is index -1, which showCar
		// turns into the empty plate.
		if(DriverCardPagerFragment.sCount == -1){
            showCar(cars.size() - 1);
		} else {
            showCar(DriverCardPagerFragment.sCount);
		}

		// The pointer is shown and animated only when there are no cars and the api is connected;
		// otherwise it is hidden and its animation stopped.
		if(cars.size() == 0 && ESTApp.instance.api != null && ESTApp.instance.api.isConnected()) {
			circlePointer.setVisibility(View.VISIBLE);
			circlePointer.startAnimation();
		} else {
			circlePointer.setVisibility(View.INVISIBLE);
			circlePointer.stopAnimation();
		}

		return view;
	}

    /**
     * Normalizes the session's current regnum and each car's regnum with MathUtils.normalize
     * before comparing. The loop does not break, so the last matching car wins. Returns null when
     * the session, its current car or a match is missing.
     */
    private Long findCurrentCarId() {
	    String regnum = null;
        Long carId=null;
        if(ESTApp.instance!=null && ESTApp.instance.session!=null && ESTApp.instance.session.getCurrentCar()!=null)
            regnum=ESTApp.instance.session.getCurrentCar().getRegnum();
        if(regnum!=null){
            regnum= MathUtils.normalize(regnum);
            for(DriverCar car : cars) {
                if(regnum.equals(MathUtils.normalize(car.getRegnum()))){
                    carId=car.getId();
                }
            }
        }
        return carId;
    }

    /**
     * Builds a blank DriverCar and loads the brand list. On success the host shows the brand list
     * with that car to fill in. An empty result shows a toast, and without a connection the same
     * toast as the grid appears.
     */
    private void addCar() {
		if(ESTApp.instance.api != null && ESTApp.instance.api.isConnected()){
			final DriverCar car = new DriverCar();
			ESTApp.instance.auth.loadCarBrands(new CarBrandsCallback() {
				@Override
				public void onCarBrandsLoaded(ArrayList<CarBrand> carBrands) {
					getHostActivity().showCarBrands(carBrands, car, null, TransitionType.Standard);
				}

				@Override
				public void onEmpty() {
					Toast.makeText(getHostActivity(), "onGetCarBrandListFailure", Toast.LENGTH_SHORT).show();
				}
			}, true);
		} else {
			Toast.makeText(getContext(), "Автомобили станут доступны при подключении к организации", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The flag lets onResume tell a return from a pause apart from the first resume after
		// onCreate, which has already resumed the loader.
		paused = true;
		ESTApp.instance.getImageLoader().pause();
	}

	boolean paused = false;
	@Override
	public void onResume() {
		// Only after a pause: resumes the image loader and refreshes both adapters so they redraw
		// from the current list and car.
		if(paused){
			ESTApp.instance.getImageLoader().resume();
			refreshData();
			paused = false;
		}
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		circlePointer.release();
	}

	/**
	 * The null checks allow a call before onCreateView has created the adapters.
	 */
	public void refreshData() {
		if(imageAdapter!=null)
			imageAdapter.notifyDataSetChanged();
		if(carsAdapter!=null)
			carsAdapter.notifyDataSetChanged();
	}

	/**
	 * Page count is always the length of images, four here. Position 0 maps to CarFrontLeft, 1 to
	 * CarBackRight, 2 to CarBackSeat and 3 to CarFrontSeat. A page loads its photo when the car
	 * has the photo, its tag, or the loader already holds the image; otherwise, or on load error,
	 * it shows images[position].
	 */
	public class CarImageAdapter extends PagerAdapter {
		private DriverCar selectedCar = null;
		Context context;
		/**
		 * Default drawables indexed by page; their count also fixes the number of pages.
		 */
		private int [] images;
		/**
		 * Rebuilt by setCar with the same three checks per photo type that instantiateItem uses.
		 */
		private ArrayList<ImageType> availableSeats = new ArrayList<>();
		public CarImageAdapter(Context context, int [] images) {
			this.context = context;
			this.images = images;
		}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {        return view == (View)object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// The context must be an Activity, otherwise this cast throws ClassCastException.
			LayoutInflater inflater = (LayoutInflater) ((Activity)context).getLayoutInflater();
			View view = inflater.inflate(R.layout.image_slider_item, container, false);
			final ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
			
			// With no car set, every page shows its default drawable.
			if(selectedCar != null) {
                switch (position) {
                    case 0:
                        if(selectedCar.getFrontLeftPhoto() != null || selectedCar.getFrontLeftPhotoTag() != null || ESTApp.instance.getImageLoader().hasImage(ImageType.CarFrontLeft, selectedCar)) {
                            ESTApp.instance.getImageLoader().loadImage(imageView, ImageType.CarFrontLeft, null, selectedCar, new AvatarLoadCallback() {
                                @Override
                                public void onReady() {
                                    System.out.println("CarImageAdapter instantiateItem onReady");
                                }

                                @Override
                                public void onError() {
                                    ESTApp.instance.getImageLoader().showDefaultImage(images[position], imageView);
                                }
                            });
                        } else {
                            // Page 0 sets its default drawable directly, while the other pages go
                            // through the loader's showDefaultImage.
                            imageView.setImageResource(images[position]);
                        }
                        break;
                    case 1:
                        if(selectedCar.getBackRightPhoto() != null || selectedCar.getBackRightPhotoTag() != null || ESTApp.instance.getImageLoader().hasImage(ImageType.CarBackRight, selectedCar)) {
                            ESTApp.instance.getImageLoader().loadImage(imageView, ImageType.CarBackRight, null, selectedCar, new AvatarLoadCallback() {
                                @Override
                                public void onReady() {
                                    System.out.println("CarImageAdapter instantiateItem onReady");
                                }

                                @Override
                                public void onError() {
                                    ESTApp.instance.getImageLoader().showDefaultImage(images[position], imageView);
                                }
                            });
                        } else {
                            ESTApp.instance.getImageLoader().showDefaultImage(images[position], imageView);
                        }
                        break;
                    case 2:
                        if(selectedCar.getBackSeatPhoto() != null || selectedCar.getBackSeatPhotoTag() != null || ESTApp.instance.getImageLoader().hasImage(ImageType.CarBackSeat, selectedCar)) {
                            ESTApp.instance.getImageLoader().loadImage(imageView, ImageType.CarBackSeat, null, selectedCar, new AvatarLoadCallback() {
                                @Override
                                public void onReady() {
                                    System.out.println("CarImageAdapter instantiateItem onReady");
                                }

                                @Override
                                public void onError() {
                                    ESTApp.instance.getImageLoader().showDefaultImage(images[position], imageView);
                                }
                            });
                        } else {
                            ESTApp.instance.getImageLoader().showDefaultImage(images[position], imageView);
                        }
                        break;
                    case 3:
                        if(selectedCar.getFrontSeatPhoto() != null || selectedCar.getFrontSeatPhotoTag() != null || ESTApp.instance.getImageLoader().hasImage(ImageType.CarFrontSeat, selectedCar)) {
                            ESTApp.instance.getImageLoader().loadImage(imageView, ImageType.CarFrontSeat, null, selectedCar, new AvatarLoadCallback() {
                                @Override
                                public void onReady() {
                                    System.out.println("CarImageAdapter instantiateItem onReady");
                                }

                                @Override
                                public void onError() {
                                    ESTApp.instance.getImageLoader().showDefaultImage(images[position], imageView);
                                }
                            });
                        } else {
                            ESTApp.instance.getImageLoader().showDefaultImage(images[position], imageView);
                        }
                        break;
                }
			} else {
				imageView.setImageResource(images[position]);
			}
			((ViewPager)container).addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		/**
		 * Stores the car, rebuilds availableSeats and notifies. showCar also sets the adapter on
		 * the pager again after this, so the pages are recreated with the new car's photos.
		 */
		public void setCar(DriverCar car) {
			selectedCar = car;
			availableSeats.clear();
			if(car != null) {
				if(car.getFrontLeftPhoto() != null || car.getFrontLeftPhotoTag() != null || ESTApp.instance.getImageLoader().hasImage(ImageType.CarFrontLeft, car)) {
					availableSeats.add(ImageType.CarFrontLeft);
				}
				if(car.getBackRightPhoto() != null || car.getBackRightPhotoTag() != null || ESTApp.instance.getImageLoader().hasImage(ImageType.CarBackRight, car)) {
					availableSeats.add(ImageType.CarBackRight);
				}
				if(car.getBackSeatPhoto() != null || car.getBackSeatPhotoTag() != null || ESTApp.instance.getImageLoader().hasImage(ImageType.CarBackSeat, car)) {
					availableSeats.add(ImageType.CarBackSeat);
				}
				if(car.getFrontSeatPhoto() != null || car.getFrontSeatPhotoTag() != null || ESTApp.instance.getImageLoader().hasImage(ImageType.CarFrontSeat, car)) {
					availableSeats.add(ImageType.CarFrontSeat);
				}
			}
			notifyDataSetChanged();
		}
	}
	/**
	 * One default image per pager page, in CarImageAdapter's position order; the grid adapter
	 * receives the same array.
	 */
	int [] carImages = {
			R.drawable.drivercard_car_image_1,
			R.drawable.drivercard_car_image_2,
			R.drawable.drivercard_car_image_3,
			R.drawable.drivercard_car_image_4,
	};

	/**
	 * An empty list, an index past the end (or -1) or a null entry only shows the empty plate; the
	 * selection and sCount stay as they were. Otherwise the car's brand, model, model line, regnum
	 * mask, colour, manufacture year and regnum are copied into the AuthSession user, company,
	 * branch, role, profile, retry-count and access-token fields, and passed to auth.saveSession.
	 * Its CarInfoCallback delivers the CarInfo.
	 */
	private void showCar(final int index) {
		if(cars.size() == 0 || cars.size() <= index || cars.get(index) == null) {
			showRegNumber((CarRegnumMask) null, (String)null);
			return;
		}
		final DriverCar car = cars.get(index);
		AuthSession auth = new AuthSession();
		auth.setUserId(car.getBrandId());
		auth.setCompanyId(car.getModelId());
		auth.setBranchId(car.getModelLineId());
		auth.setRoleId(car.getRegnumMask());
		auth.setProfileId(car.getColorId());
		auth.setRetryCount((int) car.getManufactureYear());
		auth.setAccessToken(car.getRegnum());
		// sCount and selectedCarIndex change only when CarInfo arrives, so a request that never
		// answers leaves the previous car selected. All view changes are wrapped in runOnUi.
		ESTApp.instance.auth.saveSession(auth, new CarInfoCallback() {
			@Override
			public void onCarInfoLoaded(CarInfo carInfo) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        DriverCardPagerFragment.sCount = index;
                        selectedCarIndex=index;
                        // The indicator is reattached and moved to page 0 before the new car is
                        // set on the pager.
                        pageIndicator.notifyDataSetChanged();
                        pageIndicator.setViewPager(viewPager);
                        pageIndicator.setCurrentItem(0);
                        imageAdapter.setCar(car);
                        viewPager.setAdapter(imageAdapter);
                        carsAdapter.setSelectedPosition(index);

                        randomizeFeatures();

                        // A missing brand, model line or colour becomes an empty string. For
                        // example, with no brand and model line "M" the title reads " M". The year
                        // is printed as stored, between the colour and " г.".
                        String carBrand = "";
                        if(carInfo.getBrand()!=null)
                            carBrand= carInfo.getBrand().getEnglishName();
                        String carModel = "";
                        if(carInfo.getModelLine()!=null)
                            carModel= carInfo.getModelLine().getName();
                        String carColor = "";
                        if(carInfo.getColor()!=null)
                            carColor= carInfo.getColor().getName();
                        carModelText.setText(carBrand + " " + carModel);
                        carInfoText.setText(carColor + " " + car.getManufactureYear() + " г.");
                        // Without a mask or a number, the empty plate is shown.
                        if(carInfo.getRegnumMask()==null || carInfo.getRegnum()==null)
                            showRegNumber((CarRegnumMask) null, (String)null);
                        else
                            showRegNumber(carInfo.getRegnumMask(), carInfo.getRegnum());
                    }
                });

			}
		});
	}

	/**
	 * A null mask shows the empty-plate image and hides both number frames. A mask whose id is in
	 * getNumberRegionIds, with '[' past the first character, fills the plate layout with main
	 * part, region and country. Any other mask shows the formatted number as plain text. The view
	 * null checks cover a call before onCreateView.
	 */
	private void showRegNumber(final CarRegnumMask regnumMask, final String regNumber) {

		if(regnumMask == null) {

			if(carNumberEmptyRusIcon != null)
				carNumberEmptyRusIcon.setVisibility(View.VISIBLE);
			if(customNumberRusFrame != null)
				customNumberRusFrame.setVisibility(View.INVISIBLE);
			if(customNumberFrame!=null)
				customNumberFrame.setVisibility(View.INVISIBLE);
			return;
		}
		HashSet<Long> res = getNumberRegionIds();

		// Example: mask "L000LL [000]" and number "A123BC777" give "A123BC [777]", so didx is 7.
		String fRegNum = formatMask(regNumber, regnumMask.getMask());

		// the region code of the number is written in square brackets
		int didx = fRegNum.indexOf('[');

		// Both conditions are needed: the mask id must be listed, and '[' must have something
		// before it, or the main part would be empty.
		if(res.contains(Long.valueOf(regnumMask.getRegnumMaskId().longValue())) && didx > 0) {
			int j = didx-1;
			// Drops a single space before '[': "A123BC [777]" gives "A123BC" and region "777". The
			// region is everything after '[', without the closing ']' when the string ends with
			// one.
			String mainPart = fRegNum.substring(0, j > 0 && fRegNum.charAt(j) == ' ' ? j : didx);

			// When the number is shorter than the mask, formatMask leaves out the closing ']', so
			// the end check keeps the whole tail. For example, "A123BC77" gives "A123BC [77" and
			// region "77".
			String regionCode = fRegNum.substring(didx+1, fRegNum.endsWith("]") ? fRegNum.length()-1 : fRegNum.length());

			carNumberMainPartText.setText(mainPart);
			regionCodeText.setText(regionCode);
			// Country id 398 selects the "KAZ" label and flag_kaz; any other id selects "RUS" and
			// flag_russ.
			if(regnumMask.getCountryId().longValue() == 398L) {
				languageCodeText.setText("KAZ");
				numberFlagIcon.setBackgroundResource(R.drawable.flag_kaz);
			} else {
				languageCodeText.setText("RUS");
				numberFlagIcon.setBackgroundResource(R.drawable.flag_russ);
			}

			if(carNumberEmptyRusIcon != null)
				carNumberEmptyRusIcon.setVisibility(View.INVISIBLE);
			if(customNumberRusFrame != null)
				customNumberRusFrame.setVisibility(View.VISIBLE);
			if(customNumberFrame!=null)
				customNumberFrame.setVisibility(View.INVISIBLE);
		} else {

			// This branch normalizes the number before formatting, while the plate branch formats
			// it as given.
			String maskedNumber = formatMask(MathUtils.normalize(regNumber), regnumMask.getMask());
			maskedNumberText.setText(maskedNumber);

			if(carNumberEmptyRusIcon != null)
				carNumberEmptyRusIcon.setVisibility(View.INVISIBLE);
			if(customNumberRusFrame != null)
				customNumberRusFrame.setVisibility(View.INVISIBLE);
			if(customNumberFrame!=null)
				customNumberFrame.setVisibility(View.VISIBLE);
		}
	}

	// regnum mask ids shown on the plate-style number view
	private HashSet<Long> getNumberRegionIds() {
        // A new set on each call. The lookup boxes the mask id to Long, so membership compares by
        // value.
        HashSet<Long> res = new HashSet<>();
        res.add(1L);
        res.add(2L);
        res.add(3L);
        res.add(4L);
        res.add(10L);
        res.add(228067855L);
        res.add(228067774L);

		return res;
	}

	// fills the '0' and 'L' placeholders of the pattern with the characters of the number
	private String formatMask(String regNumber, String  pattern) {
		// Walks the pattern once, with k indexing the number. While characters remain, each '0' or
		// 'L' takes the next one, whatever its kind, and other pattern characters are copied.
		// After the number runs out, the rest of the pattern goes to ending, with '0' as "0", 'L'
		// as "X" and literals as they are.
		StringBuilder formatted = new StringBuilder();
		StringBuilder ending = new StringBuilder();
		boolean full = true;
		int k = 0;
		// A number longer than the placeholders loses its extra characters: "A123BC7777" with
		// "L000LL [000]" still gives "A123BC [777]".
		for(int i=0; i<pattern.length() && k < pattern.length(); i++) {
			char pc = pattern.charAt(i);
			if(k < regNumber.length()) {
				if(pc == '0' || pc == 'L') {
					formatted.append(regNumber.charAt(k));
					k++;
				} else {
					formatted.append(pc);
				}
			} else {
				if (pc == '0' || pc == 'L') {
					full = false;
					if(pc == '0') {
						ending.append("0");
					} else if( pc == 'L') {
						ending.append("X");
					}
				} else {
					ending.append(pc);
				}
			}
		}
		// ending is kept only when no placeholder was left unfilled, so only trailing literals
		// survive. "A123BC777" ends with ending "]" and keeps it; "A123BC77" leaves one '0'
		// unfilled, so ending "0]" is dropped.
		if(full) {
			formatted.append(ending);
		}

		return formatted.toString();
	}



	/**
	 * Opens the editor for the car at selectedCarIndex, the one whose CarInfo last arrived. With
	 * no cars it shows a toast.
	 */
	public void editSelectedCar() {
		if(cars != null && cars.size() > 0) {
			getHostActivity().showCarEdit(cars.get(selectedCarIndex), TransitionType.Standard);
		}
		else
			Toast.makeText(getContext(), "Have no auto", Toast.LENGTH_SHORT).show();
    }

	/**
	 * Each of the nine icons gets its own coin flip from a new Random on every call. Since showCar
	 * calls this for every loaded car, the icons can differ between two showings of the same car.
	 */
	public void randomizeFeatures() {
		Random r = new Random();
		setWifiVisible(r.nextBoolean());
		setBaggageVisible(r.nextBoolean());
		setTableMeetVisible(r.nextBoolean());
		setAirConditionerVisible(r.nextBoolean());
		setAutoChairVisible(r.nextBoolean());
		setAnimalVisible(r.nextBoolean());
		setSmokingVisible(r.nextBoolean());
		setSilentDriverVisible(r.nextBoolean());
		setNoBrandingVisible(r.nextBoolean());
	}

	/**
	 * Hidden icons use GONE rather than INVISIBLE, so they give up their space in the row; the
	 * setters below follow the same rule.
	 */
	void setWifiVisible(boolean visible) {
		if(visible)
			wifiIcon.setVisibility(View.VISIBLE);
		else
			wifiIcon.setVisibility(View.GONE);
	}

	void setBaggageVisible(boolean visible) {
		if(visible)
			baggageIcon.setVisibility(View.VISIBLE);
		else
			baggageIcon.setVisibility(View.GONE);
	}

	void setTableMeetVisible(boolean visible) {
		if(visible)
			tableMeetIcon.setVisibility(View.VISIBLE);
		else
			tableMeetIcon.setVisibility(View.GONE);
	}

	void setAirConditionerVisible(boolean visible) {
		if(visible)
			airConditionerIcon.setVisibility(View.VISIBLE);
		else
			airConditionerIcon.setVisibility(View.GONE);
	}

	void setAutoChairVisible(boolean visible) {
		if(visible)
			autoChairIcon.setVisibility(View.VISIBLE);
		else
			autoChairIcon.setVisibility(View.GONE);
	}

	void setAnimalVisible(boolean visible) {
		if(visible)
			animalIcon.setVisibility(View.VISIBLE);
		else
			animalIcon.setVisibility(View.GONE);
	}

	void setSmokingVisible(boolean visible) {
		if(visible)
			smokingIcon.setVisibility(View.VISIBLE);
		else
			smokingIcon.setVisibility(View.GONE);
	}

	void setSilentDriverVisible(boolean visible) {
		if(visible)
			silentDriverIcon.setVisibility(View.VISIBLE);
		else
			silentDriverIcon.setVisibility(View.GONE);
	}

	void setNoBrandingVisible(boolean visible) {
		if(visible)
			noBrandingIcon.setVisibility(View.VISIBLE);
		else
			noBrandingIcon.setVisibility(View.GONE);
	}
}
