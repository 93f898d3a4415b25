/*
 * Declares the contract the app uses for sign-in, registration, profile and document data, car
 * catalogs, image and file uploads, and content feeds; AuthClientFactory supplies the
 * implementation. Nearly every operation returns void and reports its outcome later through one of
 * the callback or listener types imported here. A smaller group of getters, such as getProfile,
 * getAccessToken, getCity and isLoggedIn, return a value directly and take no callback. Requests
 * that carry several fields travel as payload objects from est.auth.payload rather than as loose
 * arguments.
 */
package est.auth;

import android.content.Context;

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
import est.auth.Media.model.Rating;
import est.auth.Responses.City;
import est.auth.Responses.CreditCard;
import est.auth.Responses.DriverLicense;
import est.auth.Responses.Organization;
import est.auth.Responses.Passport;
import est.auth.Responses.Showcase;
import est.auth.Responses.PersonInfoUpdate;
import est.auth.callbacks.TwoStringResultCallback;
import est.auth.callbacks.OrganizationsCallback;
import est.auth.callbacks.PassportCallback;
import est.auth.callbacks.CountrySelectionCallback;
import est.auth.callbacks.LifecycleCallback;
import est.auth.callbacks.CountryOrganizationsCallback;
import est.auth.callbacks.ErrorOrSuccessCallback;
import est.auth.callbacks.OrganizationsListCallback;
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
import est.auth.callbacks.CountriesOrganizationsCallback;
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
import est.auth.callbacks.IntCallback;
import est.auth.callbacks.CarBrandsCallback;
import est.auth.callbacks.MultiCallback;
import est.auth.callbacks.ActionErrorCallback;
import est.auth.callbacks.VoidCallback;
import est.auth.callbacks.ResultErrorCallback;
import est.auth.payload.LoginRequest;
import est.auth.payload.AuthSession;
import est.auth.payload.CountryPhoneRequest;
import est.auth.payload.RegisterRequest;
import est.auth.payload.LocalizedPhoneRequest;
import est.auth.payload.PhoneCodeRequest;
import est.auth.payload.PasswordResetRequest;
import est.auth.payload.AccountSignupRequest;
import est.auth.payload.PhoneLanguageRequest;

import java.io.File;
import java.util.ArrayList;

public interface AuthClient {
    void init(Context context);
    void requestString(StringResultCallback callback);
    void loadCountries(CountriesCallback callback);
    /**
     * Returns its answer at once as a boolean, while verifyPhoneCode reports through a
     * MultiCallback instead.
     */
    boolean isValidCode(String code);
    int getUserStatus();
    /** The role the client signs in as: 0 passenger, 1 driver (the refcode role_type). */
    int getMode();
    /** The person signed in last on this device (kept after the session ends), 0 when none. */
    long getLastProfileId();
    void resetPassword(PasswordResetRequest request, VoidResultCallback callback);
    void signup(AccountSignupRequest request, ActionFinishCallback callback);
    void setLocale(String locale);
    /**
     * ImageType picks which of the five image slots the file at filePath belongs to. imageId is a
     * primitive long here, while uploadImageFile takes a boxed Long that callers can pass as null,
     * plus a File instead of a path.
     */
    void uploadImage(ImageType imageType, long imageId, String filePath, TwoStringResultCallback callback);
    void setPhoneLanguage(PhoneLanguageRequest request, DualErrorCallback callback);
    /**
     * The car catalog loaders for regnum masks, models, model lines, colors and brands all end
     * with a forceRefresh flag; loadCarBrand, which fetches a single brand by id, has no such
     * flag.
     */
    void loadCarRegnumMasks(CarRegnumMasksCallback callback, boolean forceRefresh);
    void saveSession(AuthSession session, CarInfoCallback callback);
    void loadCarModels(CarModelsCallback callback, boolean forceRefresh);
    void loadCountryString(CountryStringCallback callback);
    void loadCarModelLines(CarModelLinesCallback callback, boolean forceRefresh);
    void loadOrganizations(OrganizationsCallback callback);
    void requestStringWithError(StringErrorCallback callback);
    /**
     * Paired with getCreditCards, which returns a list directly with no callback.
     */
    void loadCreditCards(CreditCardCallback callback);
    void loadCarColors(CarColorsCallback callback, boolean forceRefresh);
    /**
     * Takes a cityId and a CitiesCallback, while getCity returns one City directly and updateCity
     * reports through an OrganizationsListCallback.
     */
    void loadCities(long cityId, CitiesCallback callback);
    ArrayList<CreditCard> getCreditCards();
    /**
     * Driver license and passport loads are keyed by an organization id, and their saves take the
     * whole document object.
     */
    void loadDriverLicense(long orgId, DriverLicenseCallback callback);
    void saveDriverLicense(DriverLicense licenseInfo, StatusCallback callback);
    void savePassport(Passport passport, ProgressCallback callback);
    void loadCarBrands(CarBrandsCallback callback, boolean forceRefresh);
    void sendCountryPhone(CountryPhoneRequest request, StringResultCallback callback);
    String getDeviceId();
    void setLogin(String login);
    City getCity();
    /**
     * The run* family takes an actionType string and differs only in the callback type that
     * receives the result. runActionResult also takes a data string, and runAction takes no
     * actionType at all.
     */
    void runDualActionWith(String actionType, DualErrorActionCallback callback);
    void subscribe(LifecycleCallback callback);
    /**
     * Despite its load prefix, this returns a Showcase directly rather than through a callback. It
     * is keyed by image type and organization id, like the upload methods.
     */
    Showcase loadShowcase(ImageType imageType, long organizationId);
    ArrayList<UserProfile> getProfiles();
    void register(RegisterRequest request, CountryOrganizationsCallback callback);
    void login(LoginRequest request, CountriesOrganizationsCallback callback);
    /**
     * Takes a Showcase already in hand, for example one returned by loadShowcase or getShowcase,
     * together with a full path string.
     */
    void setShowcaseTitle(Showcase foundShowcase, String fullPath);
    /**
     * Reports only error or success through its callback, with no returned value; forceRefresh is
     * passed through as given.
     */
    void refreshSession(boolean forceRefresh, ErrorOrSuccessCallback callback);
    void loadFeed(long feedId, FeedLoadListener feedLoadListener);
    String getPhone();
    void loadPassport(long orgId, PassportCallback callback);
    long getUserId();
    /** The signed-in person's id on the server, as an int (0 when none). */
    int getRemoId();
    PersonInfoUpdate getPersonInfo();
    void uploadImageFile(ImageType imageType, Long imageId, long userId, File file, StringActionCallback callback);
    void runActionError(String actionType, ActionErrorCallback callback);
    void fetchFlag(long userId, BooleanCallback callback);
    String getLogin();
    /**
     * Both setToggle overloads take a boxed itemId, so null is accepted by the type. Only the
     * second overload carries an explicit boolean state.
     */
    void setToggle(Long itemId, ToggleListener listener);
    void fetchError(long userId, ErrorCallback callback);
    void checkDetails(long userId, CheckDetailsCallback callback);
    /**
     * Returns the locale synchronously; setLocale is the matching setter.
     */
    String getLocale(boolean forceRefresh);
    void fetchBasic(long userId, BasicResultCallback callback);
    boolean hasPermission(String permission);
    void updateItem(long userId, long orgId, SelectionListener callback);
    /**
     * fullUpdate chooses between kinds of update. The result arrives on the same
     * CountryOrganizationsCallback type that register uses, while saveProfile takes the profile
     * with no callback.
     */
    void updateProfile(UserProfile profile, boolean fullUpdate, CountryOrganizationsCallback organizationsCallback);
    Identity getIdentity();
    void loadItems(ItemsLoadListener listener);
    void uploadFile(Long organizationId, File file, StringActionFinishCallback callback);
    void requestErrorFinish(ErrorFinishCallback callback);
    void setToggle(Long itemId, boolean state, ToggleListener listener);
    void loadPosts(long organizationId, PostsLoadListener postsLoadListener);
    void loadCountriesSimple(CountriesListCallback callback);
    void saveProfile(UserProfile profile);
    void updatePersonInfo(PersonInfoUpdate info, DoubleErrorActionCallback callback);
    void loadDriverInvite(long userId, DriverInviteCallback callback);
    ArrayList<Organization> getOrganizations();
    UserProfile getProfile();
    /**
     * Returns the token as a String on the calling thread. The no-argument overload takes no
     * forceRefresh flag.
     */
    String getAccessToken(boolean forceRefresh);
    void loadCategory(long categoryId, CategoryLoadListener categoryLoadListener);
    void verifyPhoneCode(PhoneCodeRequest request, MultiCallback callback);
    void loadCarBrand(long brandId, CarBrandCallback callback);
    /**
     * Takes both a code and a country string, and reports the result through a
     * CountrySelectionCallback.
     */
    void selectCountry(String code, String country, CountrySelectionCallback callback);
    /**
     * clearData and reset both take no arguments and return nothing, so callers get no completion
     * signal from either.
     */
    void clearData();
    Showcase getShowcase();
    void deleteItem(String itemId);
    void runAction(ActionWithFinishCallback callback);
    /**
     * The boolean flag is passed through with the search criteria, and matches arrive through the
     * PersonFindCallback.
     */
    void findPerson(String criteria, boolean flag, PersonFindCallback callback);
    void updateCity(City city, OrganizationsListCallback callback);
    void loadCountriesList(CountriesListCallback callback);
    void runDoubleAction(String actionType, DoubleErrorActionCallback callback);
    void runVoid(String actionType, VoidCallback callback);
    void runDualAction(String actionType, DualErrorActionCallback callback);
    /**
     * The action string comes with a profile id and an item id, and the result is delivered to an
     * OpenCloseListener.
     */
    void openClose(String action, long profileId, long itemId, OpenCloseListener listener);
    void runResultError(String actionType, ResultErrorCallback callback);
    /**
     * replyToId is boxed, so a caller can pass null.
     */
    void postComment(long postId, String comment, Long replyToId, CommentCallback callback);
    void replyToItem(long orgId, long itemId, String message, ReplyCallback callback);
    /**
     * Both rating calls report through an ExpandListener. This one is keyed by user and
     * organization ids, while rateAndExpand takes a single item id.
     */
    void rateItem(long userId, long orgId, Rating rating, ExpandListener listener);
    void toggleItem(long organizationId, ToggleListener toggleListener);
    String getAccessToken();
    void requestInt(IntCallback callback);
    void fetchErrorAction(long userId, ErrorActionCallback callback);
    void rateAndExpand(long itemId, Rating rating, ExpandListener listener);
    void runActionResult(String actionType, String data, ActionResultCallback callback);
    void loadComments(long orgId, CommentLoadListener listener);
    void loadSurvey(long orgId, SurveyLoadListener surveyLoadListener);
    void requestResult(ResultCallback callback);
    void requestLocalizedCode(LocalizedPhoneRequest request, SimpleResultCallback callback);
    void reset();
    /**
     * These status and profile getters return at once with no callback, so they reflect whatever
     * the client holds at call time.
     */
    boolean isLoggedIn();
    boolean isRegistered();
    String getEmail();
    String getDriverName();
    boolean isProfileComplete();
}
