/*
 * Adapts AuthSession's operations to the AuthClient interface. Many methods hand the request to
 * one session operation through a small adapter callback that forwards success and error, and some
 * split errors by HTTP code (0, 404, 429) into separate methods. Chains such as sign-in, phone
 * confirmation and profile switching end in loadContext, and ContextListener lets each caller map
 * its five outcomes onto the screen's own callback. Beyond the session's state, this class keeps
 * cached countries and car lists that later lookups read, the driver record loaded last that the
 * save methods edit, kept images, and the login and locale; clearData and reset drop the caches.
 */
package est.auth.Inner.requests;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import est.auth.AuthClient;
import est.auth.Environment2;
import est.auth.ImageType;
import est.auth.Inner.api.callbacks.AddressCallback;
import est.auth.Inner.api.callbacks.AddressLookupCallback;
import est.auth.Inner.api.callbacks.CardRemovalCallback;
import est.auth.Inner.api.callbacks.CardsCallback;
import est.auth.Inner.api.callbacks.CodeCallback;
import est.auth.Inner.api.callbacks.ConfirmCallback;
import est.auth.Inner.api.callbacks.DefaultsCallback;
import est.auth.Inner.api.callbacks.DetailsCallback;
import est.auth.Inner.api.callbacks.DeviceCallback;
import est.auth.Inner.api.callbacks.DriverInfoCallback;
import est.auth.Inner.api.callbacks.DriverListCallback;
import est.auth.Inner.api.callbacks.EventCallback;
import est.auth.Inner.api.callbacks.FeedbackCallback;
import est.auth.Inner.api.callbacks.FormCallback;
import est.auth.Inner.api.callbacks.ItemCallback;
import est.auth.Inner.api.callbacks.LocationCallback;
import est.auth.Inner.api.callbacks.OrderCallback;
import est.auth.Inner.api.callbacks.PasswordCallback;
import est.auth.Inner.api.callbacks.ProfileCallback;
import est.auth.Inner.api.callbacks.PromotionsCallback;
import est.auth.Inner.api.callbacks.RatingCallback;
import est.auth.Inner.api.callbacks.ReceiptCallback;
import est.auth.Inner.api.callbacks.RegisterCallback;
import est.auth.Inner.api.callbacks.RideDetailsCallback;
import est.auth.Inner.api.callbacks.RideEstimateCallback;
import est.auth.Inner.api.callbacks.RideHistoryCallback;
import est.auth.Inner.api.callbacks.RideStatusCallback;
import est.auth.Inner.api.callbacks.SearchCallback;
import est.auth.Inner.api.callbacks.SessionCallback;
import est.auth.Inner.api.callbacks.SettingsCallback;
import est.auth.Inner.api.callbacks.SignInCallback;
import est.auth.Inner.api.callbacks.SurveyCallback;
import est.auth.Inner.api.callbacks.TermsCallback;
import est.auth.Inner.api.callbacks.UpdateCallback;
import est.auth.Inner.api.callbacks.UploadCallback;
import est.auth.Inner.api.callbacks.UserCallback;
import est.auth.Inner.model.EmailInfo;
import est.auth.Inner.model.APIError;
import est.auth.Inner.model.DriverInfo;
import est.auth.Inner.model.PhoneCountryInfo;
import est.auth.Inner.model.PhoneInfo;
import est.auth.Inner.referenceCallbacks.TimeoutCallback;
import est.auth.Media.listeners.IdsLoadListener;
import est.auth.Media.model.Rating;
import est.auth.Responses.CarBrand;
import est.auth.Responses.CarColor;
import est.auth.Responses.CarInfo;
import est.auth.Responses.CarModel;
import est.auth.Responses.CarModelLine;
import est.auth.Responses.CarRegnumMask;
import est.auth.Responses.Check.CheckDetails;
import est.auth.Responses.Country;
import est.auth.Responses.DriverInvite;
import est.auth.Responses.PersonFind;
import est.auth.payload.RefreshTokenRequest;
import est.auth.Inner.model.UserProfile;
import est.auth.Media.listeners.PostsLoadListener;
import est.auth.Media.listeners.SurveyLoadListener;
import est.auth.Media.listeners.ToggleListener;
import est.auth.Media.listeners.ReplyCallback;
import est.auth.Media.listeners.ExpandListener;
import est.auth.Media.listeners.SelectionListener;
import est.auth.Media.listeners.FeedLoadListener;
import est.auth.Media.listeners.CategoryLoadListener;
import est.auth.Media.listeners.CommentLoadListener;
import est.auth.Media.listeners.ItemsLoadListener;
import est.auth.Media.listeners.CommentCallback;
import est.auth.Media.listeners.OpenCloseListener;
import est.auth.Media.model.Identity;
import est.auth.Responses.City;
import est.auth.Responses.CreditCard;
import est.auth.Responses.DriverLicense;
import est.auth.Responses.Organization;
import est.auth.Responses.Passport;
import est.auth.Responses.Showcase;
import est.auth.Responses.PersonInfoUpdate;
import est.auth.callbacks.TwoStringResultCallback;
import est.auth.callbacks.PassportCallback;
import est.auth.callbacks.CountrySelectionCallback;
import est.auth.callbacks.LifecycleCallback;
import est.auth.callbacks.ErrorOrSuccessCallback;
import est.auth.callbacks.PersonFindCallback;
import est.auth.callbacks.SimpleResultCallback;
import est.auth.callbacks.VoidResultCallback;
import est.auth.callbacks.ActionResultCallback;
import est.auth.callbacks.StringErrorCallback;
import est.auth.callbacks.ActionWithFinishCallback;
import est.auth.callbacks.BasicResultCallback;
import est.auth.callbacks.DualErrorCallback;
import est.auth.callbacks.ResultCallback;
import est.auth.callbacks.DualErrorActionCallback;
import est.auth.callbacks.ErrorActionCallback;
import est.auth.callbacks.ActionFinishCallback;
import est.auth.callbacks.StatusCallback;
import est.auth.callbacks.ProgressCallback;
import est.auth.callbacks.StringActionCallback;
import est.auth.callbacks.StringActionFinishCallback;
import est.auth.callbacks.DoubleErrorActionCallback;
import est.auth.callbacks.ErrorCallback;
import est.auth.callbacks.ErrorFinishCallback;
import est.auth.callbacks.CarColorsCallback;
import est.auth.callbacks.CarInfoCallback;
import est.auth.callbacks.CarModelLinesCallback;
import est.auth.callbacks.CarModelsCallback;
import est.auth.callbacks.CarRegnumMasksCallback;
import est.auth.callbacks.CitiesCallback;
import est.auth.callbacks.CountriesCallback;
import est.auth.callbacks.CountriesListCallback;
import est.auth.callbacks.CountryStringCallback;
import est.auth.callbacks.DriverLicenseCallback;
import est.auth.callbacks.BooleanCallback;
import est.auth.callbacks.CheckDetailsCallback;
import est.auth.callbacks.DriverInviteCallback;
import est.auth.callbacks.CarBrandCallback;
import est.auth.callbacks.StringResultCallback;
import est.auth.callbacks.CreditCardCallback;
import est.auth.callbacks.CarBrandsCallback;
import est.auth.callbacks.MultiCallback;
import est.auth.callbacks.ActionErrorCallback;
import est.auth.callbacks.ResultErrorCallback;
import est.auth.payload.LoginRequest;
import est.auth.payload.CountryPhoneRequest;
import est.auth.payload.RegisterRequest;
import est.auth.payload.LocalizedPhoneRequest;
import est.auth.payload.PhoneCodeRequest;
import est.auth.payload.PasswordResetRequest;
import est.auth.payload.AccountSignupRequest;
import est.auth.payload.PhoneLanguageRequest;
import est.auth.callbacks.CountryOrganizationsCallback;
import est.auth.callbacks.CountriesOrganizationsCallback;
import est.auth.callbacks.IntCallback;
import est.auth.callbacks.OrganizationsCallback;
import est.auth.callbacks.OrganizationsListCallback;
import est.auth.callbacks.VoidCallback;

import java.io.File;
import java.util.ArrayList;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The sign-in client the app uses (made by AuthClientFactory): each AuthClient call runs the
 * matching AuthSession operation and tells the screen's callback the outcome.
 * <p>
 * After tokens are obtained (sign-in, registration, confirmed phone, saved profile) the "context"
 * is loaded: the person and cards, then the city of the device, then that city's organisations.
 * The outcome reaches the screen as: organisations of a served city; the countries list (the city
 * is not known, so the driver picks it); the city is not served; the account still lacks a
 * confirmed phone (status 3 or 4); or an error.
 * <p>
 * It lives in AuthSession's package because AuthSession's constructor and operations are
 * package-private.
 */
public class AuthClientImpl extends AuthSession implements AuthClient {

    /**
     * The outcomes of loading the context.
     */
    interface ContextListener {
        /**
         * Reached only after connect reports a complete person and resolveCity a served city. The
         * list is what fetchOrganizations returned for defaultCity and the selected phone.
         */
        void onOrganizations(ArrayList<Organization> organizations);
        /**
         * Reached when resolveCity fails. The list has already been stored in the countries field,
         * so findCountry and loadCountriesSimple can use it from within this call.
         */
        void onCountries(ArrayList<Country> countries);
        /**
         * The city resolveCity found is not served, so no organisations are requested.
         */
        void onUnsupported();
        /**
         * Comes from connect's onIncomplete: the person has no confirmed phone yet, so no city is
         * looked up at all.
         */
        void onIncomplete();
        /**
         * Receives any error from connect, fetchOrganizations or the countries request. A failure
         * of resolveCity itself does not come here; it leads to the countries list instead.
         */
        void onFailed(APIError error);
    }

    /**
     * Set by findPerson before its look-up and by setLogin. onProfileChanged stores it as the
     * profile's login and uses the phone instead when it is null.
     */
    private String login;
    /**
     * Overrides the device language in getLocale unless forceRefresh is passed; it stays null
     * until setLocale is called.
     */
    private String locale;
    /**
     * Filled by every countries request in this class, even when the list is empty. findCountry,
     * loadCountriesSimple and isValidCode read it, and clearData sets it back to null.
     */
    private ArrayList<Country> countries;
    /**
     * Car reference lists, each filled by its own load method and read by saveSession to turn the
     * form's ids into objects. Null means not loaded yet, and clearData resets all five.
     */
    private ArrayList<CarBrand> carBrands;
    private ArrayList<CarModel> carModels;
    private ArrayList<CarModelLine> carModelLines;
    private ArrayList<CarRegnumMask> carRegnumMasks;
    private ArrayList<CarColor> carColors;
    /**
     * The driver whose record driverInfo holds. Both fields change together only when fetchProfile
     * succeeds, and savePassport and saveDriverLicense send their edits for this id.
     */
    private long driverId;
    private DriverInfo driverInfo;
    /**
     * Images kept for this session under keys built by showcaseKey, e.g. "Avatar_12". clearData
     * empties the map but keeps the object.
     */
    private HashMap<String, Showcase> showcases = new HashMap<>();
    /**
     * The image returned by the last loadShowcase or stored by setShowcaseTitle. It is null after
     * a lookup that found nothing, and after clearData.
     */
    private Showcase showcase;

    /**
     * Java runs the showcases initialiser only after super returns, so any override the superclass
     * constructor calls, initServices among them, still sees showcases and every other field of
     * this class unset.
     */
    public AuthClientImpl(Context context, Environment2 environment, boolean isPassenger, boolean isProduction, boolean enabled) {
        super(context, environment, isPassenger, isProduction, enabled);
    }

    /**
     * Called from AuthSession's constructor, when the fields of this class are not set yet.
     * Nothing to start: the session's defaults (city chosen automatically, no application
     * acronym, no known location) are the ones the driver app uses.
     */
    @Override
    protected void initServices() {
    }

    /**
     * Keeps the signed-in person as a saved profile (with its tokens and the PIN it already had),
     * so the PIN pager can offer it.
     */
    @Override
    protected void onProfileChanged() {
        // With no person loaded there is no user id to store or match, so nothing is saved and
        // savedProfile keeps its old value.
        if (this.person == null) {
            return;
        }
        UserProfile profile = new UserProfile();
        profile.setUserId(this.person.getPersonId());
        profile.setFirstName(this.person.getFirstName());
        profile.setLastName(this.person.getLastName());
        profile.setMiddleName(this.person.getMiddleName());
        // Null when no account is selected. The login below falls back to this phone, so a profile
        // can end up with both login and phone null.
        profile.setPhone(this.selectedAccount != null ? this.selectedAccount.getPhoneNumber() : null);
        profile.setLogin(this.login != null ? this.login : profile.getPhone());
        // The session's current pair, so a profile saved after a token renewal carries the new
        // refresh token, which is also its key.
        profile.setTokens(this.getTokens());
        // A saved copy with the same user id passes on its PIN and code request times. The loop
        // does not stop at a match, so when there are several copies the last one in the store
        // wins.
        for (UserProfile saved : this.profileStore.getProfiles()) {
            if (saved.getUserId() == profile.getUserId()) {
                profile.setConfirmationCode(saved.getConfirmationCode());
                profile.setRequestTimestamps(saved.getRequestTimestamps());
            }
        }
        this.profileStore.saveProfile(profile);
        // savedProfile now points at the object just built, which getProfile returns from here on.
        this.savedProfile = profile;
    }

    /**
     * Phone of the selected account, or null when none is selected; it goes with every
     * organisation request and is what getPhone returns.
     */
    private String selectedPhone() {
        return this.selectedAccount != null ? this.selectedAccount.getPhoneNumber() : null;
    }

    /**
     * Entry point of the context load. connect refreshes the person, and only a complete person
     * goes on to the city step; an incomplete person or an error ends the load here.
     */
    void loadContext(final ContextListener listener) {
        this.connect(new RegisterCallback() {
            @Override
            public void onComplete() {
                resolveContextCity(listener);
            }

            @Override
            public void onIncomplete() {
                listener.onIncomplete();
            }

            @Override
            public void onError(APIError error) {
                listener.onFailed(error);
            }
        });
    }

    /**
     * Turns resolveCity's three outcomes into listener calls: a served city has its organisations
     * fetched, an unserved one ends in onUnsupported, and a failure loads the countries list so
     * the driver can pick a city by hand.
     */
    private void resolveContextCity(final ContextListener listener) {
        this.resolveCity(new SessionCallback() {
            @Override
            public void onSupported() {
                // defaultCity is read when onSupported runs, not when resolveContextCity is
                // called. The selected phone goes along and is null when no account is selected.
                fetchOrganizations(selectedPhone(), defaultCity.getCityId(), new est.auth.Inner.api.callbacks.OrganizationsCallback() {
                    @Override
                    public void onSuccess(ArrayList<Organization> result) {
                        listener.onOrganizations(result);
                    }

                    @Override
                    public void onError(APIError error) {
                        listener.onFailed(error);
                    }
                });
            }

            @Override
            public void onUnsupported() {
                listener.onUnsupported();
            }

            @Override
            public void onFailure() {
                submitEvent(new EventCallback() {
                    @Override
                    public void onSuccess(ArrayList<Country> result) {
                        // Stored before the listener runs, so code inside onCountries can already
                        // resolve country ids with findCountry.
                        countries = result;
                        listener.onCountries(result);
                    }

                    @Override
                    public void onError(APIError error) {
                        listener.onFailed(error);
                    }
                });
            }
        }, false);
    }

    /**
     * Mapping shared by register and updateProfile. Organisations and countries pass straight
     * through, an unserved city gives onFinish, an incomplete person gives onStart, and context
     * errors give onFinishError. onError is left for the step that runs before the load.
     */
    private ContextListener contextOf(final CountryOrganizationsCallback callback) {
        return new ContextListener() {
            @Override
            public void onOrganizations(ArrayList<Organization> organizations) {
                callback.onOrganizationsLoaded(organizations);
            }

            @Override
            public void onCountries(ArrayList<Country> countries) {
                callback.onCountriesLoaded(countries);
            }

            @Override
            public void onUnsupported() {
                callback.onFinish();
            }

            @Override
            public void onIncomplete() {
                callback.onStart();
            }

            @Override
            public void onFailed(APIError error) {
                callback.onFinishError(error);
            }
        };
    }

    @Override
    public void init(Context context) {
        // Replaces the Context that hasPermission and getDeviceId use; nothing else is reset or
        // reloaded.
        this.context = context;
    }

    @Override
    public void register(RegisterRequest request, final CountryOrganizationsCallback callback) {
        // Signs in with the registration request, and a success loads the context. A failed
        // sign-in goes to onError, while context errors reach onFinishError through contextOf, so
        // the screen can tell the two stages apart.
        this.signIn(request, new SignInCallback() {
            @Override
            public void onSuccess() {
                loadContext(contextOf(callback));
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public void login(final LoginRequest request, final CountriesOrganizationsCallback callback) {
        // Works in two steps: submitMedia takes the login request, and its onTimeout starts a
        // sign-in with the same phone and password. A refusal by submitMedia ends the call in
        // onError.
        this.submitMedia(request, new TimeoutCallback() {
            @Override
            public void onTimeout(long personId) {
                // Only the phone number and the password are copied into the RegisterRequest; no
                // other field of the login request reaches signIn.
                RegisterRequest signIn = new RegisterRequest();
                signIn.setPhoneNumber(request.getPhoneNumber());
                signIn.setPassword(request.getPassword());
                signIn(signIn, new SignInCallback() {
                    @Override
                    public void onSuccess() {
                        loadContext(new ContextListener() {
                            @Override
                            public void onOrganizations(ArrayList<Organization> organizations) {
                                callback.onOrganizationsLoaded(organizations);
                            }

                            @Override
                            public void onCountries(ArrayList<Country> countries) {
                                callback.onCountriesLoaded(countries);
                            }

                            @Override
                            public void onUnsupported() {
                                callback.onFinish();
                            }

                            @Override
                            public void onIncomplete() {
                                callback.onStart();
                            }

                            @Override
                            public void onFailed(APIError error) {
                                // Errors are kept apart: context errors reach onCancelError,
                                // sign-in errors reach onFinishError, and submitMedia errors reach
                                // onError.
                                callback.onCancelError(error);
                            }
                        });
                    }

                    @Override
                    public void onError(APIError error) {
                        callback.onFinishError(error);
                    }
                });
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public void signup(AccountSignupRequest request, final ActionFinishCallback callback) {
        // switchAccount registers the account, then connect reloads the person. A complete person
        // gives onSuccess, an unconfirmed phone gives onFinish, a failed reload gives
        // onFinishError, and a failed registration gives onError.
        this.switchAccount(request, new TermsCallback() {
            @Override
            public void onSuccess() {
                connect(new RegisterCallback() {
                    @Override
                    public void onComplete() {
                        callback.onSuccess();
                    }

                    @Override
                    public void onIncomplete() {
                        callback.onFinish();
                    }

                    @Override
                    public void onError(APIError error) {
                        callback.onFinishError(error);
                    }
                });
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public void updateProfile(final UserProfile profile, boolean fullUpdate, final CountryOrganizationsCallback callback) {
        // Becomes getProfile's answer at once, before any request, so it stays set even when the
        // renewal below fails.
        this.savedProfile = profile;
        // a profile switched to: the person left behind keeps his own tokens (the renewed ones go
        // to the profile of the person loaded next)
        if (this.person != null && this.person.getPersonId() != profile.getUserId())
            this.person = null;
        // The profile's tokens become the session's. Without fullUpdate they are used as they are;
        // with it, refreshSession renews them before the context is loaded.
        this.setTokens(profile.getTokens());
        if (!fullUpdate) {
            loadContext(contextOf(callback));
            return;
        }
        // Both failure methods of the renewal go to onError, so the screen cannot tell a refusal
        // from a missing answer.
        this.refreshSession(new StringErrorCallback() {
            @Override
            public void onSuccess(String accessToken) {
                loadContext(contextOf(callback));
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }

            @Override
            public void onSecondaryError(APIError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public void verifyPhoneCode(PhoneCodeRequest request, final MultiCallback callback) {
        // Once submitLocation accepts the code, the context is loaded. MultiCallback gets
        // onRefresh for an unserved city and onConfirmed when the person is still incomplete,
        // instead of the onFinish and onStart that contextOf would use.
        this.submitLocation(request, new LocationCallback() {
            @Override
            public void onSuccess() {
                loadContext(new ContextListener() {
                    @Override
                    public void onOrganizations(ArrayList<Organization> organizations) {
                        callback.onOrganizationsLoaded(organizations);
                    }

                    @Override
                    public void onCountries(ArrayList<Country> countries) {
                        callback.onCountriesLoaded(countries);
                    }

                    @Override
                    public void onUnsupported() {
                        callback.onRefresh();
                    }

                    @Override
                    public void onIncomplete() {
                        callback.onConfirmed();
                    }

                    @Override
                    public void onFailed(APIError error) {
                        callback.onFinishError(error);
                    }
                });
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public void loadCountries(final CountriesCallback callback) {
        // onStart comes at once, before any request. An unserved city and an incomplete person
        // both end in onFinish, so this screen cannot tell them apart.
        callback.onStart();
        loadContext(new ContextListener() {
            @Override
            public void onOrganizations(ArrayList<Organization> organizations) {
                callback.onOrganizationsLoaded(organizations);
            }

            @Override
            public void onCountries(ArrayList<Country> countries) {
                callback.onCountriesLoaded(countries);
            }

            @Override
            public void onUnsupported() {
                callback.onFinish();
            }

            @Override
            public void onIncomplete() {
                callback.onFinish();
            }

            @Override
            public void onFailed(APIError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public void findPerson(String login, boolean byEmail, final PersonFindCallback callback) {
        // Kept before the look-up and whatever its outcome, so a later onProfileChanged stores
        // this login even after a failed search.
        this.login = login;
        this.checkOrder(login, byEmail, new ConfirmCallback() {
            @Override
            public void onSuccess(PersonFind result) {
                callback.onPersonFound(result);
            }

            /**
             * 404 means nobody has this login; anything else is a failed look-up.
             */
            @Override
            public void onError(APIError error) {
                if (error.getHttpCode() == 404) {
                    callback.onError(error);
                } else {
                    callback.onFindError(error);
                }
            }
        });
    }

    @Override
    public void selectCountry(String deviceId, String imei, final CountrySelectionCallback callback) {
        // Makes two requests in order: first the phone and country id known for this device id and
        // IMEI, then the countries list that turns that id into a Country.
        this.submitForm(deviceId, imei, new FormCallback() {
            @Override
            public void onSuccess(final PhoneCountryInfo info) {
                submitEvent(new EventCallback() {
                    @Override
                    public void onSuccess(ArrayList<Country> result) {
                        // Cached first, because findCountry on the next line searches the field,
                        // not the local result.
                        countries = result;
                        // findCountry gives null for an id that is not in the list, and the
                        // callback then receives the phone with a null country.
                        callback.onCountrySelected(info.getPhoneNumber(), findCountry(info.getCountryId()));
                    }

                    @Override
                    public void onError(APIError error) {
                        callback.onLoadError(error);
                    }
                });
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Linear search of the cached list in which the first match wins. It gives null when the cache
     * is null or no entry has this id, so a countries request has to have filled the cache first.
     */
    private Country findCountry(long countryId) {
        if (countries != null) {
            for (Country country : countries) {
                if (country.getCountryId() == countryId) {
                    return country;
                }
            }
        }
        return null;
    }

    @Override
    public void refreshSession(boolean all, final ErrorOrSuccessCallback callback) {
        RefreshTokenRequest request = new RefreshTokenRequest();
        // With no tokens held, the request carries a null refresh token and is still sent.
        request.setRefreshToken(this.getTokens() != null ? this.getTokens().getRefreshToken() : null);
        this.selectProfile(all, request, new ProfileCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public void requestStringWithError(StringErrorCallback callback) {
        // Goes to the refreshSession overload that takes a StringErrorCallback, the same one
        // updateProfile uses, not to the overload above.
        this.refreshSession(callback);
    }

    @Override
    public void runAction(final ActionWithFinishCallback callback) {
        // Only reloads the person: a complete person gives onSuccess, an unconfirmed phone gives
        // onFinish, and a failed reload gives onError.
        this.connect(new RegisterCallback() {
            @Override
            public void onComplete() {
                callback.onSuccess();
            }

            @Override
            public void onIncomplete() {
                callback.onFinish();
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public void requestLocalizedCode(LocalizedPhoneRequest request, final SimpleResultCallback callback) {
        this.updateSettings(request, new SettingsCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * onError: the attempt limit is reached (HTTP 429); onSecondaryError: any other failure.
     */
    @Override
    public void setPhoneLanguage(PhoneLanguageRequest request, final DualErrorCallback callback) {
        this.updateItem(request, new ItemCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(APIError error) {
                if (error.getHttpCode() == 429) {
                    callback.onError(error);
                } else {
                    callback.onSecondaryError(error);
                }
            }
        });
    }

    @Override
    public void sendCountryPhone(CountryPhoneRequest request, final StringResultCallback callback) {
        // Relays the number the driver has to call, exactly as submitOrder gave it.
        this.submitOrder(request, new OrderCallback() {
            @Override
            public void onSuccess(String phone) {
                callback.onSuccess(phone);
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Shared by both recovery requests. HTTP 429, the attempt limit, goes to onError, and any
     * other failure, including no answer with code 0, goes to onSecondaryError.
     */
    private CodeCallback limitedCode(final DualErrorActionCallback callback) {
        return new CodeCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(APIError error) {
                if (error.getHttpCode() == 429) {
                    callback.onError(error);
                } else {
                    callback.onSecondaryError(error);
                }
            }
        };
    }

    /**
     * Sends the password recovery code by SMS to the phone.
     */
    @Override
    public void runDualAction(String phone, DualErrorActionCallback callback) {
        this.confirmCode(phone, limitedCode(callback));
    }

    /**
     * Sends the password recovery letter to the e-mail.
     */
    @Override
    public void runDualActionWith(String email, DualErrorActionCallback callback) {
        this.requestCode(email, limitedCode(callback));
    }

    @Override
    public void runActionResult(String phone, String code, final ActionResultCallback callback) {
        // Relays updateAddress's outcome for this phone and code unchanged.
        this.updateAddress(phone, code, new AddressCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public void resetPassword(PasswordResetRequest request, final VoidResultCallback callback) {
        this.registerDevice(request, new DeviceCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public void runVoid(String email, final VoidCallback callback) {
        this.sendReport(email, new FeedbackCallback() {
            @Override
            public void onSuccess() {
                // The person is reloaded first, so the address added is its e-mail when
                // requestResult sends the confirmation letter.
                connect(new RegisterCallback() {
                    @Override
                    public void onComplete() {
                        callback.onSuccess();
                    }

                    @Override
                    public void onIncomplete() {
                        // The e-mail has already been added, so an incomplete person after the
                        // reload still counts as success.
                        callback.onSuccess();
                    }

                    @Override
                    public void onError(APIError error) {
                        // Only a failed reload reaches onError here, through the same method as a
                        // refusal of the address itself.
                        callback.onError(error);
                    }
                });
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public void runActionError(String email, final ActionErrorCallback callback) {
        this.deletePlan(email, new ActionErrorCallback() {
            @Override
            public void onSuccess() {
                // The person is reloaded first, so getEmail no longer gives the address unbound.
                connect(new RegisterCallback() {
                    @Override
                    public void onComplete() {
                        callback.onSuccess();
                    }

                    @Override
                    public void onIncomplete() {
                        // As in runVoid, an incomplete person after the reload does not turn the
                        // removal into a failure.
                        callback.onSuccess();
                    }

                    @Override
                    public void onError(APIError error) {
                        callback.onError(error);
                    }
                });
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public void requestResult(final ResultCallback callback) {
        // Uses the selected e-mail's address and sends null when none is selected; the request is
        // made in either case.
        this.requestPasswordChange(this.selectedEmail != null ? this.selectedEmail.getAddress() : null, new PasswordCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * onFinish: done and the person reloaded; onError: done but the reload failed;
     * onFinishError: refused.
     */
    private void thenRefresh(final DoubleErrorActionCallback callback) {
        this.connect(new RegisterCallback() {
            @Override
            public void onComplete() {
                callback.onFinish();
            }

            @Override
            public void onIncomplete() {
                // Both reload outcomes end in onFinish, because the action itself has already
                // succeeded.
                callback.onFinish();
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public void runDoubleAction(String refcode, final DoubleErrorActionCallback callback) {
        // Calls createProfile with refcode and true. A refusal goes to onFinishError, and a
        // success reloads the person through thenRefresh.
        this.createProfile(refcode, true, new VoidCallback() {
            @Override
            public void onSuccess() {
                thenRefresh(callback);
            }

            @Override
            public void onError(APIError error) {
                callback.onFinishError(error);
            }
        });
    }

    @Override
    public void updatePersonInfo(PersonInfoUpdate info, final DoubleErrorActionCallback callback) {
        this.fetchReceipt(info, new ReceiptCallback() {
            @Override
            public void onSuccess() {
                // The wrapper forwards each method unchanged, so the outcome mapping is the same
                // one runDoubleAction gets.
                thenRefresh(new DoubleErrorActionCallback() {
                    @Override
                    public void onStart() {
                        callback.onStart();
                    }

                    @Override
                    public void onError(APIError error) {
                        callback.onError(error);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }

                    @Override
                    public void onFinishError(APIError error) {
                        callback.onFinishError(error);
                    }
                });
            }

            @Override
            public void onError(APIError error) {
                callback.onFinishError(error);
            }
        });
    }

    @Override
    public void requestErrorFinish(final ErrorFinishCallback callback) {
        // requestSessionData joins the default organisation, then connect reloads the person. A
        // failed join reaches onError, a failed reload reaches onFinishError, and either reload
        // outcome gives onSuccess.
        this.requestSessionData(new DefaultsCallback() {
            @Override
            public void onSuccess() {
                connect(new RegisterCallback() {
                    @Override
                    public void onComplete() {
                        callback.onSuccess();
                    }

                    @Override
                    public void onIncomplete() {
                        callback.onSuccess();
                    }

                    @Override
                    public void onError(APIError error) {
                        callback.onFinishError(error);
                    }
                });
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public void loadCountriesList(final CountriesListCallback callback) {
        // Asks the server on every call and caches the answer. A failed request and an empty list
        // both reach onEmpty, and the error is not passed on.
        this.submitEvent(new EventCallback() {
            @Override
            public void onSuccess(ArrayList<Country> result) {
                // Stored even when empty or null, so loadCountriesSimple keeps asking the server
                // until a non-empty list arrives.
                countries = result;
                if (result != null && result.size() > 0) {
                    callback.onCountriesLoaded(result);
                } else {
                    callback.onEmpty();
                }
            }

            @Override
            public void onError(APIError error) {
                callback.onEmpty();
            }
        });
    }

    /**
     * Answers from the list already loaded, when there is one.
     */
    @Override
    public void loadCountriesSimple(CountriesListCallback callback) {
        if (countries != null && countries.size() > 0) {
            callback.onCountriesLoaded(countries);
        } else {
            loadCountriesList(callback);
        }
    }

    /**
     * The country of the person's phone (the default one, else the first) and the number without
     * the country's dialling code.
     */
    @Override
    public void loadCountryString(final CountryStringCallback callback) {
        // Needs a loaded person with at least one phone; otherwise onEmpty comes at once, without
        // a request.
        List<PhoneInfo> phones = this.person != null ? this.person.getPhones() : null;
        if (phones == null || phones.isEmpty()) {
            callback.onEmpty();
            return;
        }
        // A default phone wins. If several are marked default, the last one is taken because the
        // loop does not stop; with none, the first phone is used.
        PhoneInfo chosen = phones.get(0);
        for (PhoneInfo phone : phones) {
            if (phone.isDefault()) {
                chosen = phone;
            }
        }
        final PhoneInfo phone = chosen;
        loadCountriesSimple(new CountriesListCallback() {
            @Override
            public void onCountriesLoaded(ArrayList<Country> list) {
                // Searches the cached field, which holds the same list as the argument in both
                // paths of loadCountriesSimple, since loadCountriesList caches before it answers.
                Country country = findCountry(phone.getCountryId());
                if (country == null) {
                    callback.onEmpty();
                    return;
                }
                String number = phone.getPhoneNumber();
                String code = country.getCountryPhoneCode();
                // Strips the dialling code only when the number starts with it exactly as written.
                // For example, the number "79991234567" with the code "7" gives "9991234567";
                // otherwise the number stays whole.
                if (number != null && code != null && number.startsWith(code)) {
                    number = number.substring(code.length());
                }
                callback.onCountryResult(country, number);
            }

            @Override
            public void onEmpty() {
                callback.onEmpty();
            }
        });
    }

    @Override
    public void loadCities(long countryId, final CitiesCallback callback) {
        // A failed request and an empty or null list both reach onEmpty. The error is dropped, and
        // the cities are not cached.
        this.submitRating(countryId, new RatingCallback() {
            @Override
            public void onSuccess(ArrayList<City> result) {
                if (result != null && result.size() > 0) {
                    callback.onCitiesLoaded(result);
                } else {
                    callback.onEmpty();
                }
            }

            @Override
            public void onError(APIError error) {
                callback.onEmpty();
            }
        });
    }

    @Override
    public City getCity() {
        return this.defaultCity;
    }

    /**
     * The driver chose this city: it becomes the default, and its organisations are loaded unless
     * it is not served (onStart).
     */
    @Override
    public void updateCity(City city, final OrganizationsListCallback callback) {
        // The choice is stored and saved before the served check, so even an unserved city becomes
        // the default that getCity and loadOrganizations see afterwards.
        this.lastCity = city;
        this.defaultCity = city;
        this.saveDefaultCity(city);
        // getSupported 0 is the unserved case: the city stays chosen, but no organisations are
        // requested.
        if (city.getSupported() == 0) {
            callback.onStart();
            return;
        }
        this.fetchOrganizations(selectedPhone(), city.getCityId(), new est.auth.Inner.api.callbacks.OrganizationsCallback() {
            @Override
            public void onSuccess(ArrayList<Organization> result) {
                callback.onOrganizationsLoaded(result);
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * The organisations already known come first through onOrganizationsUpdated, then the list
     * loaded for the default city through onOrganizationsLoaded. onStart: no city, or it is not
     * served.
     */
    @Override
    public void loadOrganizations(final OrganizationsCallback callback) {
        // No request is made without a default city, or for an unserved one.
        if (this.defaultCity == null || this.defaultCity.getSupported() == 0) {
            callback.onStart();
            return;
        }
        if (this.organizations != null && this.organizations.size() > 0) {
            // A copy of the session's list is handed over, so the screen's list and the session's
            // list are separate objects.
            callback.onOrganizationsUpdated(new ArrayList<>(this.organizations));
        }
        this.fetchOrganizations(selectedPhone(), this.defaultCity.getCityId(), new est.auth.Inner.api.callbacks.OrganizationsCallback() {
            @Override
            public void onSuccess(ArrayList<Organization> result) {
                callback.onOrganizationsLoaded(result);
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public ArrayList<Organization> getOrganizations() {
        // Returns the session's own list, not a copy; after reset it is empty rather than null.
        return this.organizations;
    }

    @Override
    public ArrayList<UserProfile> getProfiles() {
        // Read from profileStore on each call.
        return this.profileStore.getProfiles();
    }

    @Override
    public UserProfile getProfile() {
        return this.savedProfile;
    }

    @Override
    public void saveProfile(UserProfile profile) {
        this.profileStore.saveProfile(profile);
    }

    @Override
    public void deleteItem(String key) {
        // Removes the stored profile whose key matches; per Tokens.getToken, that key is the
        // refresh token.
        this.profileStore.deleteProfileByKey(key);
    }

    @Override
    public int getUserStatus() {
        // The session's status; isRegistered treats 5 and above as complete.
        return this.status;
    }

    @Override
    public int getMode() {
        // Gives 0 when the session was made with isPassenger set, and 1 otherwise.
        return this.isPassenger ? 0 : 1;
    }

    /**
     * Whether the phone is among the person's phones and confirmed.
     */
    @Override
    public boolean isValidCode(String phone) {
        // Answers false when there is no person, no phone list or no number given.
        if (this.person == null || this.person.getPhones() == null || phone == null) {
            return false;
        }
        // Keeps digits only, so "+7 (999) 123-45-67" becomes "79991234567"; a number with no digit
        // at all is rejected before the loop.
        String digits = phone.replaceAll("\\D", "");
        if (digits.isEmpty()) {
            return false;
        }
        for (PhoneInfo info : this.person.getPhones()) {
            // Unconfirmed phones never match, however equal their digits are.
            if (info.isVerified() && info.getPhoneNumber() != null) {
                String own = info.getPhoneNumber().replaceAll("\\D", "");
                // The code comes from the countries cache. When the cache is not loaded, code is
                // "" and only a full number including its dialling code matches.
                Country country = findCountry(info.getCountryId());
                String code = country != null && country.getCountryPhoneCode() != null
                        ? country.getCountryPhoneCode().replaceAll("\\D", "") : "";
                // Matches either the stored digits as they are, or the country code placed before
                // the given digits; for example, code "7" with "9991234567" matches the stored
                // "79991234567".
                if (own.equals(digits) || own.equals(code + digits)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean hasPermission(String permission) {
        return this.context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean isLoggedIn() {
        // Only a non-empty access token counts; whether it has expired is not checked here.
        return this.getTokens() != null && this.getTokens().getAccessToken() != null && this.getTokens().getAccessToken().length() > 0;
    }

    /**
     * Registration is complete once a confirmed default phone is there (status 5 and above).
     */
    @Override
    public boolean isRegistered() {
        return this.status >= 5;
    }

    @Override
    public String getAccessToken() {
        // Null when the session holds no tokens.
        return this.getTokens() != null ? this.getTokens().getAccessToken() : null;
    }

    /**
     * The token the session holds; forceRefresh does not wait for a renewal (see
     * requestStringWithError).
     */
    @Override
    public String getAccessToken(boolean forceRefresh) {
        return getAccessToken();
    }

    @Override
    public String getPhone() {
        return selectedPhone();
    }

    @Override
    public long getUserId() {
        // 0 when no person is loaded; getRemoId and uploadImage build on this value.
        return this.person != null ? this.person.getPersonId() : 0L;
    }

    @Override
    public int getRemoId() {
        // The narrowing cast keeps the low 32 bits, so a person id of 2147483648 comes out as
        // -2147483648.
        return (int) getUserId();
    }

    @Override
    public String getDeviceId() {
        // Read from the system's secure settings on each call; nothing is cached.
        return Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public void setLogin(String login) {
        this.login = login;
    }

    @Override
    public String getLogin() {
        return this.login;
    }

    @Override
    public void setLocale(String locale) {
        this.locale = locale;
    }

    @Override
    public String getLocale(boolean forceRefresh) {
        // forceRefresh ignores the stored locale and gives the device's current language code,
        // e.g. "ru"; a null locale gives the same.
        return this.locale != null && !forceRefresh ? this.locale : Locale.getDefault().getLanguage();
    }

    @Override
    public PersonInfoUpdate getPersonInfo() {
        // Builds a new object on each call. With no person loaded every field keeps its default,
        // and phones and e-mails are never copied.
        PersonInfoUpdate info = new PersonInfoUpdate();
        if (this.person != null) {
            info.setFirstName(this.person.getFirstName());
            info.setMiddleName(this.person.getMiddleName());
            info.setLastName(this.person.getLastName());
            info.setGender(this.person.getGender());
            info.setBirthDate(this.person.getBirthDate());
            info.setLanguageId(this.person.getLanguageId());
            info.setProfilePictureTag(this.person.getProfilePictureTag());
        }
        return info;
    }

    /**
     * The person's default e-mail (else the first one), or null.
     */
    @Override
    public String getEmail() {
        if (this.person == null || this.person.getEmails() == null || this.person.getEmails().isEmpty()) {
            return null;
        }
        // The first default e-mail wins here, whereas loadCountryString takes the last default
        // phone.
        for (EmailInfo email : this.person.getEmails()) {
            if (email.isDefault()) {
                return email.getAddress();
            }
        }
        return this.person.getEmails().get(0).getAddress();
    }

    /**
     * First and last name joined by a space; "" when neither is known.
     */
    @Override
    public String getDriverName() {
        if (this.person == null) {
            return "";
        }
        String first = this.person.getFirstName() != null ? this.person.getFirstName() : "";
        String last = this.person.getLastName() != null ? this.person.getLastName() : "";
        // trim drops the space when one part is empty; for example, a null first name and the last
        // name "Ivanov" give "Ivanov".
        return (first + " " + last).trim();
    }

    /**
     * The personal data the driver card asks for are all filled: first and last name, gender
     * and birth date.
     */
    @Override
    public boolean isProfileComplete() {
        // The middle name and the language are not required, and an empty string counts as not
        // filled.
        return this.person != null && !isEmpty(this.person.getFirstName()) && !isEmpty(this.person.getLastName())
                && !isEmpty(this.person.getGender()) && !isEmpty(this.person.getBirthDate());
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    @Override
    public void subscribe(LifecycleCallback callback) {
        // Only one listener is held, so a new call replaces the previous one.
        this.lifecycleListener = callback;
    }

    @Override
    public void requestInt(IntCallback callback) {
        // Follows the same single-slot rule as subscribe, here for the status listener.
        this.statusListener = callback;
    }

    /**
     * Forgets the lists loaded from the server and the images kept.
     */
    @Override
    public void clearData() {
        // Clears only the caches of this class and the image map; the person, login, tokens and
        // driver record are kept.
        countries = null;
        carBrands = null;
        carModels = null;
        carModelLines = null;
        carRegnumMasks = null;
        carColors = null;
        showcases.clear();
        showcase = null;
    }

    /**
     * Stops the periodic person refresh and forgets the chosen profile and organisations.
     */
    @Override
    public void reset() {
        // After the refresh is stopped and the profile dropped, organisations become an empty list
        // rather than null. driverInfo and driverId are not touched here.
        this.cancelRefresh();
        this.savedProfile = null;
        this.organizations = new ArrayList<>();
        clearData();
    }

    @Override
    public void loadCreditCards(final CreditCardCallback callback) {
        // Calls the session's loader that takes a CardsCallback and adapts its answer to the
        // screen's CreditCardCallback.
        super.loadCreditCards(new CardsCallback() {
            @Override
            public void onSuccess(ArrayList<CreditCard> result) {
                callback.onCreditCardsLoaded(result);
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public ArrayList<CreditCard> getCreditCards() {
        // Returns the session's list, not a copy.
        return this.creditCards;
    }

    @Override
    public void requestString(final StringResultCallback callback) {
        // Relays the address of the card binding form from checkUpdate.
        this.checkUpdate(new UpdateCallback() {
            @Override
            public void onSuccess(String url) {
                callback.onSuccess(url);
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public void runResultError(String orderId, final ResultErrorCallback callback) {
        // Relays fetchArea's outcome for this order id: card binding finished, or an error.
        this.fetchArea(orderId, new SearchCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public void fetchError(long cardId, final ErrorCallback callback) {
        this.removeCreditCard(cardId, new CardRemovalCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public void fetchErrorAction(long cardId, final ErrorActionCallback callback) {
        // Relays fetchPromotions for this card id, where success means the card became the
        // default.
        this.fetchPromotions(cardId, new PromotionsCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public void checkDetails(long paymentId, final CheckDetailsCallback callback) {
        this.fetchAddress(paymentId, new AddressLookupCallback() {
            @Override
            public void onSuccess(List<CheckDetails> result) {
                // Copied into an ArrayList because the screen's callback takes one, while the
                // session delivers a List.
                callback.onCheckDetailsLoaded(new ArrayList<>(result));
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * The record and its id are cached only on success. After a failed load both keep the previous
     * driver's values, and later saves go to that driver.
     */
    private void loadDriverInfo(final long driverId, final UserCallback callback) {
        this.fetchProfile(driverId, new UserCallback() {
            @Override
            public void onSuccess(DriverInfo result) {
                AuthClientImpl.this.driverId = driverId;
                AuthClientImpl.this.driverInfo = result;
                callback.onSuccess(result);
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Goes through loadDriverInfo, so it also replaces the cached record that the save methods
     * edit.
     */
    @Override
    public void loadPassport(long driverId, final PassportCallback callback) {
        loadDriverInfo(driverId, new UserCallback() {
            @Override
            public void onSuccess(DriverInfo result) {
                callback.onPassportLoaded(result.getPassport());
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public void loadDriverLicense(long driverId, final DriverLicenseCallback callback) {
        loadDriverInfo(driverId, new UserCallback() {
            @Override
            public void onSuccess(DriverInfo result) {
                callback.onLicenseLoaded(result.getDriverLicense());
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Reports whether the driver's record holds a passport and a driver licence: onSuccess when
     * both are there, else onFlagsChanged with the two flags.
     */
    @Override
    public void fetchFlag(long driverId, final BooleanCallback callback) {
        loadDriverInfo(driverId, new UserCallback() {
            @Override
            public void onSuccess(DriverInfo result) {
                if (result.getPassport() != null && result.getDriverLicense() != null)
                    callback.onSuccess();
                else
                    callback.onFlagsChanged(result.getPassport() != null, result.getDriverLicense() != null);
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public void fetchBasic(long driverId, final BasicResultCallback callback) {
        loadDriverInfo(driverId, new UserCallback() {
            @Override
            public void onSuccess(DriverInfo result) {
                // Only loads and caches the record, so that savePassport and saveDriverLicense
                // have it to edit.
                callback.onSuccess();
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Adapter for savePassport; saveDriverLicense builds the same mapping inline for its
     * StatusCallback.
     */
    private DriverInfoCallback saved(final ProgressCallback callback) {
        return new DriverInfoCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }
        };
    }

    /**
     * Saves the passport into the driver's record loaded last.
     */
    @Override
    public void savePassport(Passport passport, ProgressCallback callback) {
        // With no record loaded, a new one is made and driverId keeps its default 0, so one of the
        // load calls should come first for the right driver.
        if (this.driverInfo == null) {
            this.driverInfo = new DriverInfo();
        }
        // The cached record is changed in place before the request, so it keeps the new passport
        // even if the save fails. The licence already in the record is sent again along with it.
        this.driverInfo.setPassport(passport);
        this.updateDriverInfo(this.driverId, this.driverInfo, saved(callback));
    }

    /**
     * Saves the licence into the driver's record loaded last.
     */
    @Override
    public void saveDriverLicense(DriverLicense license, final StatusCallback callback) {
        if (this.driverInfo == null) {
            this.driverInfo = new DriverInfo();
        }
        this.driverInfo.setDriverLicense(license);
        // Sends the whole cached record for driverId, including its passport.
        this.updateDriverInfo(this.driverId, this.driverInfo, new DriverInfoCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * A request that got no answer goes to onError, a refusal by the server to
     * onInviteError.
     */
    @Override
    public void loadDriverInvite(long organizationId, final DriverInviteCallback callback) {
        this.requestProfileDetails(organizationId, new DetailsCallback() {
            @Override
            public void onSuccess(DriverInvite result) {
                callback.onInviteLoaded(result);
            }

            @Override
            public void onError(APIError error) {
                if (error.getHttpCode() == 0) {
                    callback.onError(error);
                } else {
                    callback.onInviteError(error);
                }
            }
        });
    }

    @Override
    public void loadCarBrands(final CarBrandsCallback callback, boolean forceRefresh) {
        // The cache answers without a request unless forceRefresh is set. An empty list cached
        // earlier still goes to onCarBrandsLoaded, since only null counts as not loaded.
        if (carBrands != null && !forceRefresh) {
            callback.onCarBrandsLoaded(carBrands);
            return;
        }
        this.fetchDetails(null, new RideDetailsCallback() {
            @Override
            public void onSuccess(ArrayList<CarBrand> result) {
                // Stored before the emptiness check, so an empty answer is cached too; a null one
                // leaves the next call asking the server again.
                carBrands = result;
                if (result != null && result.size() > 0) callback.onCarBrandsLoaded(result);
                else callback.onEmpty();
            }

            @Override
            public void onError(APIError error) {
                // Errors reach onEmpty with no detail, and the cache is left as it was.
                callback.onEmpty();
            }
        });
    }

    @Override
    public void loadCarBrand(long brandId, final CarBrandCallback callback) {
        // Passes the brand id and uses only the first entry of the answer; nothing is cached.
        this.fetchDetails(brandId, new RideDetailsCallback() {
            @Override
            public void onSuccess(ArrayList<CarBrand> result) {
                if (result != null && result.size() > 0) callback.onCarBrandLoaded(result.get(0));
                else callback.onEmpty();
            }

            @Override
            public void onError(APIError error) {
                callback.onEmpty();
            }
        });
    }

    @Override
    public void loadCarModels(final CarModelsCallback callback, boolean forceRefresh) {
        // Same cache rule as loadCarBrands: the stored list, even an empty one, is returned unless
        // forceRefresh is set.
        if (carModels != null && !forceRefresh) {
            callback.onCarModelsLoaded(carModels);
            return;
        }
        this.fetchHistory(null, new RideHistoryCallback() {
            @Override
            public void onSuccess(ArrayList<CarModel> result) {
                carModels = result;
                if (result != null && result.size() > 0) callback.onCarModelsLoaded(result);
                else callback.onEmpty();
            }

            @Override
            public void onError(APIError error) {
                callback.onEmpty();
            }
        });
    }

    @Override
    public void loadCarModelLines(final CarModelLinesCallback callback, boolean forceRefresh) {
        // Same cache rule as loadCarBrands; an empty stored list still goes to
        // onCarModelLinesLoaded.
        if (carModelLines != null && !forceRefresh) {
            callback.onCarModelLinesLoaded(carModelLines);
            return;
        }
        this.fetchStatus(null, new RideStatusCallback() {
            @Override
            public void onSuccess(ArrayList<CarModelLine> result) {
                carModelLines = result;
                if (result != null && result.size() > 0) callback.onCarModelLinesLoaded(result);
                else callback.onEmpty();
            }

            @Override
            public void onError(APIError error) {
                callback.onEmpty();
            }
        });
    }

    @Override
    public void loadCarRegnumMasks(final CarRegnumMasksCallback callback, boolean forceRefresh) {
        // Same cache rule as loadCarBrands, applied to plate masks.
        if (carRegnumMasks != null && !forceRefresh) {
            callback.onCarRegnumMasksLoaded(carRegnumMasks);
            return;
        }
        this.fetchEstimate(null, new RideEstimateCallback() {
            @Override
            public void onSuccess(ArrayList<CarRegnumMask> result) {
                carRegnumMasks = result;
                if (result != null && result.size() > 0) callback.onCarRegnumMasksLoaded(result);
                else callback.onEmpty();
            }

            @Override
            public void onError(APIError error) {
                callback.onEmpty();
            }
        });
    }

    @Override
    public void loadCarColors(final CarColorsCallback callback, boolean forceRefresh) {
        // Same cache rule as loadCarBrands, applied to colours.
        if (carColors != null && !forceRefresh) {
            callback.onCarColorsLoaded(carColors);
            return;
        }
        this.fetchDriver(null, new DriverListCallback() {
            @Override
            public void onSuccess(ArrayList<CarColor> result) {
                carColors = result;
                if (result != null && result.size() > 0) callback.onCarColorsLoaded(result);
                else callback.onEmpty();
            }

            @Override
            public void onError(APIError error) {
                callback.onEmpty();
            }
        });
    }

    /**
     * Builds the car's description from the lists loaded before, by the ids the car form chose.
     */
    @Override
    public void saveSession(est.auth.payload.AuthSession car, CarInfoCallback callback) {
        CarInfo info = new CarInfo();
        // Each cached list is searched for one of the payload's ids: brand by getUserId, model by
        // getCompanyId, line by getBranchId, mask by getRoleId and colour by getProfileId. A list
        // that was not loaded, or an id that was not found, leaves that part unset, and with
        // duplicate ids the last match wins.
        if (carBrands != null) for (CarBrand it : carBrands) if (it.getId() != null && it.getId() == car.getUserId()) info.setBrand(it);
        if (carModels != null) for (CarModel it : carModels) if (it.getModelId() != null && it.getModelId() == car.getCompanyId()) info.setModel(it);
        if (carModelLines != null) for (CarModelLine it : carModelLines) if (it.getModelLineId() != null && it.getModelLineId() == car.getBranchId()) info.setModelLine(it);
        if (carRegnumMasks != null) for (CarRegnumMask it : carRegnumMasks) if (it.getRegnumMaskId() != null && it.getRegnumMaskId() == car.getRoleId()) info.setRegnumMask(it);
        if (carColors != null) for (CarColor it : carColors) if (it.getId() != null && it.getId() == car.getProfileId()) info.setColor(it);
        // The year and the plate number are copied straight from the payload's getRetryCount and
        // getAccessToken, without checks.
        info.setYear(car.getRetryCount());
        info.setRegnum(car.getAccessToken());
        // Answers synchronously, before saveSession returns.
        callback.onCarInfoLoaded(info);
    }

    private static String showcaseKey(ImageType type, long id) {
        // Joins the enum name, an underscore and the id, so Avatar with 12 gives "Avatar_12"; the
        // same key serves both lookup and storage.
        return type.name() + "_" + id;
    }

    /**
     * The image of this kind and id kept so far, or null.
     */
    @Override
    public Showcase loadShowcase(ImageType imageType, long id) {
        // The lookup result also becomes getShowcase's answer, so a miss resets it to null.
        showcase = showcases.get(showcaseKey(imageType, id));
        return showcase;
    }

    @Override
    public Showcase getShowcase() {
        return showcase;
    }

    /**
     * Keeps the image under the file it was saved to.
     */
    @Override
    public void setShowcaseTitle(Showcase found, String fullPath) {
        // The given object is changed and kept as it is, replacing any earlier image under the
        // same type and id.
        found.setPath(fullPath);
        showcases.put(showcaseKey(found.getType(), found.getId()), found);
        showcase = found;
    }

    private void upload(final String url, final File file, final UploadCallback callback) {
        // Calls the session's uploadFile that takes an address, a File and an UploadCallback, not
        // this class's uploadFile that takes an organisation id.
        this.uploadFile(url, file, callback);
    }

    /**
     * Asks for an upload address, then sends the file there. A success reports that address with
     * the file's path, and a failure at either step goes to onError.
     */
    private void uploadTo(ImageType type, Long carId, long driverId, final File file, final TwoStringResultCallback callback) {
        SurveyCallback target = new SurveyCallback() {
            @Override
            public void onSuccess(final String url) {
                upload(url, file, new UploadCallback() {
                    @Override
                    public void onSuccess() {
                        callback.onSuccess(url, file.getPath());
                    }

                    @Override
                    public void onError(APIError error) {
                        callback.onError(error);
                    }
                });
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }
        };
        // Avatars, and any image without a car id, get their address from submitSurvey; other
        // types go through updateTripRating with the car and driver ids.
        if (type == ImageType.Avatar || carId == null) {
            this.submitSurvey(target);
        } else {
            this.updateTripRating(carId, driverId, type, target);
        }
    }

    @Override
    public void uploadImage(ImageType imageType, long imageId, String filePath, TwoStringResultCallback callback) {
        // imageId is boxed into uploadTo's car id, so it is never null here, and only
        // ImageType.Avatar takes the submitSurvey path.
        uploadTo(imageType, imageId, getUserId(), new File(filePath), callback);
    }

    /**
     * onResult gives the address the image went to, or null when it failed; onSuccess follows
     * a successful upload.
     */
    @Override
    public void uploadImageFile(ImageType imageType, Long imageId, long userId, File file, final StringActionCallback callback) {
        uploadTo(imageType, imageId, userId, file, new TwoStringResultCallback() {
            @Override
            public void onSuccess(String url, String path) {
                // onResult comes before onSuccess, so the address is already known when success is
                // reported.
                callback.onResult(url);
                callback.onSuccess();
            }

            @Override
            public void onError(APIError error) {
                // A failure gives onResult(null) and no onSuccess; the error itself is dropped.
                callback.onResult(null);
            }
        });
    }

    /**
     * Uploads the person's photo; onFinish comes in either case.
     */
    @Override
    public void uploadFile(Long organizationId, File file, final StringActionFinishCallback callback) {
        // Always sent as ImageType.Avatar with no car id for getUserId's person, so the address
        // comes from submitSurvey.
        uploadTo(ImageType.Avatar, null, getUserId(), file, new TwoStringResultCallback() {
            @Override
            public void onSuccess(String url, String path) {
                callback.onResult(url);
                callback.onSuccess();
                callback.onFinish();
            }

            @Override
            public void onError(APIError error) {
                // A failed upload reaches only onFinish; the error is not passed on.
                callback.onFinish();
            }
        });
    }

    @Override
    public void loadFeed(long feedId, FeedLoadListener listener) {
        this.getMediaPostGroup(feedId, listener);
    }

    @Override
    public void loadComments(long postId, CommentLoadListener listener) {
        this.getMediaPost(postId, listener);
    }

    @Override
    public void loadCategory(long categoryId, CategoryLoadListener listener) {
        this.getMediaCategory(categoryId, listener);
    }

    @Override
    public void loadSurvey(long surveyId, SurveyLoadListener listener) {
        this.getMediaSurvey(surveyId, listener);
    }

    @Override
    public void loadItems(ItemsLoadListener listener) {
        this.getMediaItems(listener);
    }

    /**
     * The posts related to a post: their ids first, then their previews.
     */
    @Override
    public void loadPosts(long postId, final PostsLoadListener listener) {
        this.getMediaIds(postId, new IdsLoadListener() {
            @Override
            public void onLoaded(ArrayList<Long> ids) {
                // The ids go on unchanged to getMediaPostsById, which answers the same listener; a
                // failed id request ends in onFailure, with no detail.
                getMediaPostsById(ids, listener);
            }

            @Override
            public void onFailure() {
                listener.onFailure();
            }
        });
    }

    @Override
    public Identity getIdentity() {
        // Returns the session's mediaUser as it is.
        return this.mediaUser;
    }

    @Override
    public void setToggle(Long postId, ToggleListener listener) {
        // Marks a post as viewed; the overload below, which takes a flag, handles journal
        // subscription.
        this.setPostAsViewed(postId, listener);
    }

    @Override
    public void setToggle(Long pgId, boolean subscribe, ToggleListener listener) {
        this.setJournalSubscription(pgId, subscribe, listener);
    }

    @Override
    public void toggleItem(long commentId, ToggleListener listener) {
        // Deletes the comment with this id through deleteMediaComment.
        this.deleteMediaComment(commentId, listener);
    }

    @Override
    public void postComment(long postId, String comment, Long replyToId, CommentCallback callback) {
        // addMediaComment takes the text before the post id, and replyToId is passed on as given,
        // null included.
        this.addMediaComment(comment, postId, replyToId, callback);
    }

    @Override
    public void replyToItem(long commentId, long postId, String message, ReplyCallback callback) {
        // updateMediaComment receives the text first, then the comment id and the post id.
        this.updateMediaComment(message, commentId, postId, callback);
    }

    @Override
    public void rateItem(long postId, long commentId, Rating rating, ExpandListener listener) {
        // Rates one comment of the post; rateAndExpand below rates the post itself.
        this.setCommentRating(postId, commentId, rating, listener);
    }

    @Override
    public void rateAndExpand(long postId, Rating rating, ExpandListener listener) {
        this.setPostRating(postId, rating, listener);
    }

    @Override
    public void updateItem(long surveyId, long optionId, SelectionListener listener) {
        // Votes for one option of a survey through voteInMediaSurvey.
        this.voteInMediaSurvey(surveyId, optionId, listener);
    }

    @Override
    public void openClose(String text, long commentId, long reasonId, OpenCloseListener listener) {
        // Files a complaint about a comment with a reason id; the session call takes the text
        // first.
        this.addCommentComplaint(text, commentId, reasonId, listener);
    }
}
