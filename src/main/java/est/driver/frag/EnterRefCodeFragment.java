/*
 * Drives a six-box promo code entry screen. Each box holds one upper-cased character, and the
 * counter currentBoxNum tracks the active box, so typing moves forward and backspace moves back.
 * When the sixth box is filled, the joined code goes to the auth object's runDoubleAction. Its
 * callbacks load organizations, select the first one, and open the main screen or the organization
 * list. A connect button offers a path that needs no code, the city row opens a country picker,
 * and the arguments flag read in onCreateView steers where each of these paths, and the back
 * button, leads.
 */
package est.driver.frag;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.driver.frag.BaseFragment2;

import est.auth.Inner.model.APIError;
import est.auth.Media.utils.TypefaceProvider;
import est.auth.Responses.City;
import est.auth.Responses.Country;
import est.auth.Responses.Organization;
import est.auth.callbacks.CountriesListCallback;
import est.auth.callbacks.DoubleErrorActionCallback;
import est.auth.callbacks.ErrorFinishCallback;
import est.auth.callbacks.OrganizationsCallback;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.ApiService;
import est.driver.common.RequestCallback;
import est.driver.common.TransitionType;
import est.driver.json.ApiResponse;
import est.driver.json.ServiceRequest;

import java.util.ArrayList;

/**
 * Works as a BaseFragment2 screen: the overrides near the end report it as always busy, with no
 * side menu, and createInstance builds a fresh copy without arguments.
 */
public class EnterRefCodeFragment extends BaseFragment2 {

    /**
     * Read from the "wentFromOrganizationList" argument. When true, the success and connect paths
     * open the organization list instead of loading organizations, goBack reloads that list, and
     * the country picker gets 4 instead of 3 as its first number.
     */
    private boolean fromOrganizationList = false;

    TextView promoTitleText;
    TextView orText;
    TextView connectText;
    TextView cityText;
    LinearLayout citySelector;
    FrameLayout connectButton;

    /**
     * Box backgrounds that updateBox switches between the orange and gray drawables; taps on a
     * frame or its cover go through the shared boxClick listener.
     */
    FrameLayout promoCodeFrame1;
    FrameLayout promoCodeFrame2;
    FrameLayout promoCodeFrame3;
    FrameLayout promoCodeFrame4;
    FrameLayout promoCodeFrame5;
    FrameLayout promoCodeFrame6;

    /**
     * Shown only while a box is inactive and empty, hidden whenever updateBox draws the box
     * orange.
     */
    ImageView ovalImage1;
    ImageView ovalImage2;
    ImageView ovalImage3;
    ImageView ovalImage4;
    ImageView ovalImage5;
    ImageView ovalImage6;

    EditText codeInput1;
    EditText codeInput2;
    EditText codeInput3;
    EditText codeInput4;
    EditText codeInput5;
    EditText codeInput6;

    /**
     * In the shown code these covers only receive the shared boxClick listener, so tapping them
     * behaves exactly like tapping the frame.
     */
    View coverView1;
    View coverView2;
    View coverView3;
    View coverView4;
    View coverView5;
    View coverView6;

    /**
     * setBoxState stores the negation of the isActive it was last called with.
     */
    private boolean boxCleared = false;
    /**
     * 0 before any box is active, then 1 to 6 for the active box. Only changeCurrentBox and
     * resetBoxes write it; it never goes above 6 and, once past 0, drops below 1 only through
     * resetBoxes.
     */
    private int currentBoxNum = 0;

    /**
     * Binds every view, sets fonts, reads the arguments flag and installs all listeners. The box
     * chain itself starts later, from onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(est.driver.R.layout.f_enter_refcode, container, false);

        promoTitleText = view.findViewById(R.id.tvEnterPromocode);
        orText = view.findViewById(R.id.tvOr);
        connectText = view.findViewById(R.id.tvConnectEST);
        cityText = view.findViewById(R.id.tvCityText);
        citySelector = view.findViewById(R.id.flSelectCity);
        connectButton = view.findViewById(R.id.connectESTButton);

        promoCodeFrame1 = view.findViewById(R.id.flPromoCode1);
        promoCodeFrame2 = view.findViewById(R.id.flPromoCode2);
        promoCodeFrame3 = view.findViewById(R.id.flPromoCode3);
        promoCodeFrame4 = view.findViewById(R.id.flPromoCode4);
        promoCodeFrame5 = view.findViewById(R.id.flPromoCode5);
        promoCodeFrame6 = view.findViewById(R.id.flPromoCode6);

        ovalImage1 = view.findViewById(R.id.ivPromoCodeOval1);
        ovalImage2 = view.findViewById(R.id.ivPromoCodeOval2);
        ovalImage3 = view.findViewById(R.id.ivPromoCodeOval3);
        ovalImage4 = view.findViewById(R.id.ivPromoCodeOval4);
        ovalImage5 = view.findViewById(R.id.ivPromoCodeOval5);
        ovalImage6 = view.findViewById(R.id.ivPromoCodeOval6);

        codeInput1 = view.findViewById(R.id.etPromoCodeText1);
        codeInput2 = view.findViewById(R.id.etPromoCodeText2);
        codeInput3 = view.findViewById(R.id.etPromoCodeText3);
        codeInput4 = view.findViewById(R.id.etPromoCodeText4);
        codeInput5 = view.findViewById(R.id.etPromoCodeText5);
        codeInput6 = view.findViewById(R.id.etPromoCodeText6);

        coverView1 = view.findViewById(R.id.vPromoCodeCover1);
        coverView2 = view.findViewById(R.id.vPromoCodeCover2);
        coverView3 = view.findViewById(R.id.vPromoCodeCover3);
        coverView4 = view.findViewById(R.id.vPromoCodeCover4);
        coverView5 = view.findViewById(R.id.vPromoCodeCover5);
        coverView6 = view.findViewById(R.id.vPromoCodeCover6);


        TextView mTitle = view.findViewById(R.id.actionBarTitle);

        FrameLayout backButton = view.findViewById(R.id.ivBackButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProRegular);
        Typeface light = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);
        Typeface thin = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProThin);
        getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProItalic);
        getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.Wingdings2);

        promoTitleText.setTypeface(light);
        orText.setTypeface(light);
        connectText.setTypeface(thin);
        codeInput1.setTypeface(light);
        codeInput2.setTypeface(light);
        codeInput3.setTypeface(light);
        codeInput4.setTypeface(light);
        codeInput5.setTypeface(light);
        codeInput6.setTypeface(light);
        cityText.setTypeface(light);

        // Arguments may be absent, in which case the flag stays false and the screen acts as if
        // opened outside the organization list.
        Bundle b = getArguments();
        if (b != null) {
            fromOrganizationList = b.getBoolean("wentFromOrganizationList", false);
        }

        // The connect button and its "or" label appear only when auth holds no organizations;
        // INVISIBLE rather than GONE keeps their layout space.
        setButtonsVisible(ESTApp.instance.auth.getOrganizations().isEmpty());

        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // requestErrorFinish has three outcomes. onSuccess navigates as described below,
                // onError shows the error and still opens the organization list, and onFinishError
                // only shows the error and leaves the user on this screen.
                ESTApp.instance.auth.requestErrorFinish(new ErrorFinishCallback() {
                    @Override
                    public void onSuccess() {
                        hideKeyboard();
                        if (!fromOrganizationList) {
                            // The first organization in the list, if any, goes to
                            // selectOrganization2, and the main screen opens at once without
                            // waiting for the request that selectOrganization2 may send. The
                            // loaded and updated callbacks act identically; onStart and onError
                            // only show a message.
                            getApp().auth.loadOrganizations(new OrganizationsCallback() {
                                @Override
                                public void onOrganizationsLoaded(ArrayList<Organization> list) {
                                    if (list.size() > 0) {
                                        selectOrganization2(list.get(0));
                                    }
                                    getHostActivity().showMainScreen(TransitionType.Next);
                                }

                                @Override
                                public void onOrganizationsUpdated(ArrayList<Organization> list) {
                                    if (list.size() > 0) {
                                        selectOrganization2(list.get(0));
                                    }
                                    getHostActivity().showMainScreen(TransitionType.Next);
                                }

                                @Override
                                public void onStart() {
                                    showInfo("Текущий город не поддерживается");
                                }

                                @Override
                                public void onError(APIError error) {
                                    showInfo("Не удалось получить список организаций");
                                }
                            });
                        } else {
                            getHostActivity().showOrganizationList(true, TransitionType.Next);
                        }

                    }

                    @Override
                    public void onError(APIError error) {
                        hideKeyboard();
                        showApiError(error);
                        getHostActivity().showOrganizationList(true, TransitionType.Next);
                    }

                    @Override
                    public void onFinishError(APIError error) {
                        showApiError(error);
                    }


                });
            }
        });
        citySelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                // On success the picker receives the loaded countries, with 4 or 3 as its first
                // number depending on the flag; onEmpty shows a short toast and does not navigate.
                ESTApp.instance.auth.loadCountriesList(new CountriesListCallback() {
                    @Override
                    public void onCountriesLoaded(ArrayList<Country> result) {
                        hideKeyboard();
                        getHostActivity().showCountryPicker(result, fromOrganizationList ? 4 : 3, 2, TransitionType.Standard);
                    }

                    @Override
                    public void onEmpty() {
                        Toast.makeText(getHostActivity(), "Ошибка получения стран", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        // Appends AllCaps to codeInput1's existing filters. The same array object is then set on
        // all six boxes, so boxes 2 to 6 get box 1's filter set in place of their own.
        InputFilter[] filters = codeInput1.getFilters();
        InputFilter[] newFilters = new InputFilter[filters.length + 1];
        System.arraycopy(filters, 0, newFilters, 0, filters.length);
        newFilters[filters.length] = new InputFilter.AllCaps();
        codeInput1.setFilters(newFilters);
        codeInput2.setFilters(newFilters);
        codeInput3.setFilters(newFilters);
        codeInput4.setFilters(newFilters);
        codeInput5.setFilters(newFilters);
        codeInput6.setFilters(newFilters);

        // Backspace moves the input back to the previous box
        View.OnKeyListener keyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Only DEL is handled. Non-down events such as key up are consumed by returning
                // true, so one press moves back only once. The down event returns false, so the
                // EditText still receives the key, and every other key passes through untouched.
                if (i == KeyEvent.KEYCODE_DEL) {
                    if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                        return true;
                    } else {
                        changeCurrentBox(false);
                        return false;
                    }
                } else {
                    return false;
                }
            }
        };

        codeInput1.setOnKeyListener(keyListener);
        codeInput2.setOnKeyListener(keyListener);
        codeInput3.setOnKeyListener(keyListener);
        codeInput4.setOnKeyListener(keyListener);
        codeInput5.setOnKeyListener(keyListener);
        codeInput6.setOnKeyListener(keyListener);

        // Each watcher keeps its box at one character. On exactly one, it focuses the next box and
        // calls changeCurrentBox(true), which clears that next box through setBoxState and
        // advances currentBoxNum.
        codeInput1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText re-runs this same watcher. A pasted "AB" is cut to "A", and the nested
                // call, seeing length 1, does the advance.
                if (s.length() > 1)
                    codeInput1.setText(s.subSequence(0, 1));

                if (s.length() == 1) {
                    codeInput2.requestFocus();
                    changeCurrentBox(true);
                }
            }
        });
        codeInput2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 1)
                    codeInput2.setText(s.subSequence(0, 1));
                if (s.length() == 1) {
                    codeInput3.requestFocus();
                    changeCurrentBox(true);
                }
            }
        });
        codeInput3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 1)
                    codeInput3.setText(s.subSequence(0, 1));
                if (s.length() == 1) {
                    codeInput4.requestFocus();
                    changeCurrentBox(true);
                }
            }
        });
        codeInput4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 1)
                    codeInput4.setText(s.subSequence(0, 1));
                if (s.length() == 1) {
                    codeInput5.requestFocus();
                    changeCurrentBox(true);
                }
            }
        });
        codeInput5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 1)
                    codeInput5.setText(s.subSequence(0, 1));

                if (s.length() == 1) {
                    codeInput6.requestFocus();
                    changeCurrentBox(true);
                }
            }
        });
        // Box 6 has no next box. Its single character makes changeCurrentBox(true) take the case 6
        // branch, which submits the joined code.
        codeInput6.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 1)
                    codeInput6.setText(s.subSequence(0, 1));
                if (s.length() == 1)
                    changeCurrentBox(true);
            }
        });

        // Whichever box is tapped, focus goes to the box numbered currentBoxNum, so a tap never
        // jumps to another box; at 0 nothing happens.
        View.OnClickListener boxClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (currentBoxNum) {
                    case 1:
                        focusAndSelect(codeInput1);
                        break;
                    case 2:
                        focusAndSelect(codeInput2);
                        break;
                    case 3:
                        focusAndSelect(codeInput3);
                        break;
                    case 4:
                        focusAndSelect(codeInput4);
                        break;
                    case 5:
                        focusAndSelect(codeInput5);
                        break;
                    case 6:
                        focusAndSelect(codeInput6);
                        break;
                    default:
                        break;
                }
            }
        };

        promoCodeFrame1.setOnClickListener(boxClick);
        coverView1.setOnClickListener(boxClick);
        promoCodeFrame2.setOnClickListener(boxClick);
        coverView2.setOnClickListener(boxClick);
        promoCodeFrame3.setOnClickListener(boxClick);
        coverView3.setOnClickListener(boxClick);
        promoCodeFrame4.setOnClickListener(boxClick);
        coverView4.setOnClickListener(boxClick);
        promoCodeFrame5.setOnClickListener(boxClick);
        coverView5.setOnClickListener(boxClick);
        promoCodeFrame6.setOnClickListener(boxClick);
        coverView6.setOnClickListener(boxClick);

        // Both the app instance and auth are null-checked here; with no city the label keeps
        // whatever text the layout gives it.
        City city = null;

        if ((ESTApp.instance != null) && ESTApp.instance.auth != null)
            city = ESTApp.instance.auth.getCity();

        if (city != null) {
            // The city name is upper-cased before display, e.g. a name "Kazan" appears as "KAZAN".
            cityText.setText(city.getName().toUpperCase());
        }

        return view;
    }

    /**
     * Toggles the connect button and the "or" label together, so they always share one visibility.
     */
    private void setButtonsVisible(boolean visible) {
        if (visible) {
            connectButton.setVisibility(View.VISIBLE);
            orText.setVisibility(View.VISIBLE);
        } else {
            connectButton.setVisibility(View.INVISIBLE);
            orText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A null organization is ignored. One with a driver callsign goes through a service request
     * before being selected; one without goes straight to the inherited selectOrganization.
     */
    private void selectOrganization2(final Organization organization) {
        if (organization == null)
            return;

        if (organization.getDriverCallsign() != null) {

            final ApiService service = ESTApp.instance != null ? ESTApp.instance.api : null;

            // With a callsign but no api service, neither branch runs and nothing is selected.
            if (service != null) {
                // Error and success both end in selectAndFinish, so the request's outcome does not
                // change which organization is chosen.
                service.send(new ServiceRequest(0), new RequestCallback() {
                    @Override
                    public void onError() {
                        selectAndFinish();
                    }

                    @Override
                    public void onSuccess(ApiResponse response) {
                        selectAndFinish();
                    }

                    // Stops the service, resets settings, stores the organization, then tells the
                    // app. The assignment comes after reset(), so whatever reset() does to
                    // settings, currentOrganization ends up as this organization before
                    // selectOrganization runs.
                    private void selectAndFinish() {
                        service.stop();
                        ESTApp.instance.settings.reset();
                        ESTApp.instance.settings.currentOrganization = organization;

                        ESTApp.instance.selectOrganization(organization);
                    }
                });
            }
        } else {
            selectOrganization(organization);
        }
    }

    /**
     * Joins the six boxes in order. Empty boxes add nothing, so the result can be shorter than six
     * characters, e.g. "A", "B" and four empty boxes give "AB".
     */
    public String getEnteredCode() {
        return new StringBuilder().append(codeInput1.getText()).
                append(codeInput2.getText()).
                append(codeInput3.getText()).
                append(codeInput4.getText()).
                append(codeInput5.getText()).
                append(codeInput6.getText()).
                toString();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the chain only while no box is active, so returning to a screen already in
        // progress keeps its current box. The no-argument Handler uses the calling thread's
        // looper, here the main thread. After 200 ms, 0 becomes box 1 active and currentBoxNum 1.
        if (currentBoxNum == 0) {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    changeCurrentBox(true);
                }
            }, 200);
        }
    }

    /**
     * On increment from n (0 to 5), box n+1 is activated with its text cleared and the counter
     * becomes n+1. At 6 the code is submitted instead and the counter stays 6, so any later single
     * character in box 6 submits again. On decrement from n (2 to 6), box n is deactivated and
     * cleared, box n-1 is activated and cleared, and the counter becomes n-1. At 1 or 0 nothing
     * changes. Example: with counter 3, backspace makes box 3 gray, box 2 orange and empty, and
     * the counter 2.
     */
    private void changeCurrentBox(boolean increment) {
        System.out.println("changeCurrentBoxNum");
        // Увеличить
        if (increment) {
            switch (currentBoxNum) {
                case 0:
                    setBoxState(1, "", true);
                    break;
                case 1:
                    setBoxState(2, "", true);
                    break;
                case 2:
                    setBoxState(3, "", true);
                    break;
                case 3:
                    setBoxState(4, "", true);
                    break;
                case 4:
                    setBoxState(5, "", true);
                    break;
                case 5:
                    setBoxState(6, "", true);
                    break;
                case 6:
                    applyPromoCode(getEnteredCode());
                    break;
                default:
                    break;
            }
            if (currentBoxNum < 6) {
                currentBoxNum++;
            }
            // Уменьшить
        } else {
            switch (currentBoxNum) {
                case 6:
                    setBoxState(6, "", false);
                    setBoxState(5, "", true);
                    break;
                case 5:
                    setBoxState(5, "", false);
                    setBoxState(4, "", true);
                    break;
                case 4:
                    setBoxState(4, "", false);
                    setBoxState(3, "", true);
                    break;
                case 3:
                    setBoxState(3, "", false);
                    setBoxState(2, "", true);
                    break;
                case 2:
                    setBoxState(2, "", false);
                    setBoxState(1, "", true);
                    break;
                default:
                    break;
            }
            if (currentBoxNum > 1) {
                currentBoxNum--;
            }

        }
        System.out.println("currentBoxNum= " + currentBoxNum);
    }

    /**
     * runDoubleAction reports through four callbacks. onStart and onFinish both show a toast and
     * run the same organization navigation as the connect button. onError shows an info message
     * and opens the splash screen. onFinishError shows the API error and restarts entry from box
     * 1.
     */
    private void applyPromoCode(String textCode) {
        hideKeyboard();
        ESTApp.instance.auth.runDoubleAction(textCode, new DoubleErrorActionCallback() {
            @Override
            public void onStart() {
                hideKeyboard();
                Toast.makeText(getContext(), "Промокод успешно применен", Toast.LENGTH_LONG).show();
                if (!fromOrganizationList) {
                    // Same flow as the connect button: select the first organization if there is
                    // one, then open the main screen without waiting; onStart and onError only
                    // show a message.
                    getApp().auth.loadOrganizations(new OrganizationsCallback() {
                        @Override
                        public void onOrganizationsLoaded(ArrayList<Organization> list) {
                            if (list.size() > 0) {
                                selectOrganization2(list.get(0));
                            }
                            getHostActivity().showMainScreen(TransitionType.Next);
                        }

                        @Override
                        public void onOrganizationsUpdated(ArrayList<Organization> list) {
                            if (list.size() > 0) {
                                selectOrganization2(list.get(0));
                            }
                            getHostActivity().showMainScreen(TransitionType.Next);
                        }

                        @Override
                        public void onStart() {
                            showInfo("Текущий город не поддерживается");
                        }

                        @Override
                        public void onError(APIError error) {
                            showInfo("Не удалось получить список организаций");
                        }
                    });
                } else {
                    getHostActivity().showOrganizationList(true, TransitionType.Next);
                }
            }

            @Override
            public void onFinish() {
                hideKeyboard();
                Toast.makeText(getContext(), "Промокод успешно применен", Toast.LENGTH_LONG).show();
                if (!fromOrganizationList) {
                    // Identical to the onStart branch above, so both callbacks leave the screen
                    // the same way.
                    getApp().auth.loadOrganizations(new OrganizationsCallback() {
                        @Override
                        public void onOrganizationsLoaded(ArrayList<Organization> list) {
                            if (list.size() > 0) {
                                selectOrganization2(list.get(0));
                            }
                            getHostActivity().showMainScreen(TransitionType.Next);
                        }

                        @Override
                        public void onOrganizationsUpdated(ArrayList<Organization> list) {
                            if (list.size() > 0) {
                                selectOrganization2(list.get(0));
                            }
                            getHostActivity().showMainScreen(TransitionType.Next);
                        }

                        @Override
                        public void onStart() {
                            showInfo("Текущий город не поддерживается");
                        }

                        @Override
                        public void onError(APIError error) {
                            showInfo("Не удалось получить список организаций");
                        }
                    });
                } else {
                    getHostActivity().showOrganizationList(true, TransitionType.Next);
                }
            }

            @Override
            public void onError(APIError coreError) {
                hideKeyboard();
                showInfo("Промокод успешно применен");
                getHostActivity().showSplash(TransitionType.Next, false);
            }

            @Override
            public void onFinishError(APIError error) {
                showApiError(error);
                resetBoxes();

                // resetBoxes left the counter at 0; this call activates box 1 and sets the counter
                // to 1, the same state onResume produces.
                changeCurrentBox(true);
            }

        });
    }


    /**
     * Clears all six boxes. Box 1 is drawn orange and focused, the rest gray with their ovals
     * shown, and the counter returns to 0 so that the next changeCurrentBox(true) re-activates box
     * 1.
     */
    private void resetBoxes() {
        currentBoxNum = 0;
        updateBox(promoCodeFrame1, ovalImage1, codeInput1, "", true);
        updateBox(promoCodeFrame2, ovalImage2, codeInput2, "", false);
        updateBox(promoCodeFrame3, ovalImage3, codeInput3, "", false);
        updateBox(promoCodeFrame4, ovalImage4, codeInput4, "", false);
        updateBox(promoCodeFrame5, ovalImage5, codeInput5, "", false);
        updateBox(promoCodeFrame6, ovalImage6, codeInput6, "", false);
    }

    /**
     * Maps a number from 1 to 6 to that box's frame, oval and input. Any other number only updates
     * boxCleared.
     */
    private void setBoxState(int boxNumber, String boxSymbol, boolean isActive) {
        boxCleared = !isActive;
        switch (boxNumber) {
            case 1:
                updateBox(promoCodeFrame1, ovalImage1, codeInput1, boxSymbol, isActive);
                break;
            case 2:
                updateBox(promoCodeFrame2, ovalImage2, codeInput2, boxSymbol, isActive);
                break;
            case 3:
                updateBox(promoCodeFrame3, ovalImage3, codeInput3, boxSymbol, isActive);
                break;
            case 4:
                updateBox(promoCodeFrame4, ovalImage4, codeInput4, boxSymbol, isActive);
                break;
            case 5:
                updateBox(promoCodeFrame5, ovalImage5, codeInput5, boxSymbol, isActive);
                break;
            case 6:
                updateBox(promoCodeFrame6, ovalImage6, codeInput6, boxSymbol, isActive);
                break;
            default:
                break;
        }
    }

    /**
     * A box is orange with its oval hidden when active or holding text, otherwise gray with its
     * oval shown. Every shown call passes "", so isActive alone decides: true gives orange and
     * focused, false gives gray with the oval. Setting the text fires the box's TextWatcher, which
     * does nothing for an empty string.
     */
    private void updateBox(FrameLayout frame, ImageView oval, EditText textBox, String text, boolean isActive) {
        if (isActive || (text.length() > 0)) {
            frame.setBackgroundResource(R.drawable.enter_refcode_orange);
            oval.setVisibility(View.INVISIBLE);
        } else {
            frame.setBackgroundResource(R.drawable.enter_refcode_gray);
            oval.setVisibility(View.VISIBLE);
        }
        textBox.setText(text);
        // Only an active box takes focus: requestFocus first, then the inherited focusAndSelect.
        if (isActive) {
            textBox.requestFocus();
            focusAndSelect(textBox);
        }
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public boolean isSideMenuAvailable() {
        return false;
    }

    /**
     * The new copy has no arguments, so its flag stays false unless the caller sets arguments.
     */
    @Override
    public BaseFragment2 createInstance() {
        return new EnterRefCodeFragment();
    }

    /**
     * Hides the keyboard first. When opened from the organization list, organizations are reloaded
     * and shown again with a back transition. If the load's onStart or onError callback fires
     * instead, the main screen opens through runOnUiThread. Opened any other way, the main screen
     * opens directly.
     */
    @Override
    public void goBack() {
        hideKeyboard();

        if (fromOrganizationList) {
            ESTApp.instance.auth.loadOrganizations(new OrganizationsCallback() {

                @Override
                public void onOrganizationsLoaded(final ArrayList<Organization> list) {
                    getHostActivity().showOrganizations(list, true, false, TransitionType.Back);
                }

                @Override
                public void onOrganizationsUpdated(ArrayList<Organization> list) {
                    getHostActivity().showOrganizations(list, true, false, TransitionType.Back);
                }

                @Override
                public void onStart() {
                    getHostActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getHostActivity().showMainScreen(TransitionType.Back);
                        }
                    });

                }

                @Override
                public void onError(APIError error) {
                    getHostActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getHostActivity().showMainScreen(TransitionType.Back);
                        }
                    });
                }
            });
        } else {
            getHostActivity().showMainScreen(TransitionType.Back);
        }
    }
}
