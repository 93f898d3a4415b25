/*
 * Keeps one user's sign-in state on Android and forwards each operation to a
 * RetrofitAuthRequester, with callbacks updating fields for tokens, the loaded person, the default
 * phone and email, organizations, cards and the city. Tokens, the last profile id and the default
 * city go to the ESTAuthSavedData preferences, while each person's JSON and organization lists go
 * to a per-person preferences file named by person id, which is read back when a network load
 * fails. connect() loads the person and cards, derives the status code and starts a 30-second
 * refresh loop; logout(), also run when the requester reports invalid tokens, resets in-memory
 * state and publishes status 0. Subclasses supply initServices(), run once during construction
 * before the token refresher exists, and onProfileChanged(), run after a token refresh and on
 * every status path of a person load.
 */
package est.auth.Inner.requests;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import est.auth.Environment2;
import est.auth.ImageType;
import est.auth.Inner.api.callbacks.AddressCallback;
import est.auth.Inner.api.callbacks.AddressLookupCallback;
import est.auth.Inner.api.callbacks.AvatarCallback;
import est.auth.Inner.api.callbacks.CardRemovalCallback;
import est.auth.Inner.api.callbacks.CardsCallback;
import est.auth.Inner.api.callbacks.CityCallback;
import est.auth.Inner.api.callbacks.CodeCallback;
import est.auth.Inner.api.callbacks.ConfirmCallback;
import est.auth.Inner.api.callbacks.DefaultsCallback;
import est.auth.callbacks.ActionErrorCallback;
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
import est.auth.Inner.api.callbacks.OrganizationsCallback;
import est.auth.Inner.api.callbacks.PasswordCallback;
import est.auth.Inner.api.callbacks.PersonCallback;
import est.auth.Inner.api.callbacks.ProfileCallback;
import est.auth.Inner.api.callbacks.PromotionsCallback;
import est.auth.Inner.api.callbacks.RatingCallback;
import est.auth.Inner.api.callbacks.ReadyCallback;
import est.auth.Inner.api.callbacks.ReceiptCallback;
import est.auth.callbacks.StringErrorCallback;
import est.auth.Inner.api.callbacks.RefreshTokenCallback;
import est.auth.Inner.api.callbacks.RegisterCallback;
import est.auth.Inner.api.callbacks.RequestCallback;
import est.auth.Inner.api.callbacks.RideCallback;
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
import est.auth.Inner.api.callbacks.TokenCallback;
import est.auth.Inner.api.callbacks.UpdateCallback;
import est.auth.Inner.api.callbacks.UploadCallback;
import est.auth.Inner.api.callbacks.UserCallback;
import est.auth.callbacks.VoidCallback;
import est.auth.Inner.referenceCallbacks.TimeoutCallback;
import est.auth.Inner.location.LocationDetector;
import est.auth.Inner.location.LocationResult;
import est.auth.Inner.model.APIError;
import est.auth.Inner.model.DriverInfo;
import est.auth.Inner.model.EmailInfo;
import est.auth.Inner.model.PersonInfo;
import est.auth.Inner.model.PhoneInfo;
import est.auth.Inner.model.Tokens;
import est.auth.Inner.model.UserProfile;
import est.auth.Inner.model.UserProfileStorage;
import est.auth.Media.listeners.CategoryLoadListener;
import est.auth.Media.listeners.CommentCallback;
import est.auth.Media.listeners.CommentLoadListener;
import est.auth.Media.listeners.ExpandListener;
import est.auth.Media.listeners.FeedLoadListener;
import est.auth.Media.listeners.IdsLoadListener;
import est.auth.Media.listeners.ItemsLoadListener;
import est.auth.Media.listeners.OpenCloseListener;
import est.auth.Media.listeners.PostsLoadListener;
import est.auth.Media.listeners.PublicationLoadListener;
import est.auth.Media.listeners.ReplyCallback;
import est.auth.Media.listeners.SelectionListener;
import est.auth.Media.listeners.StringResultListener;
import est.auth.Media.listeners.SurveyLoadListener;
import est.auth.Media.listeners.ToggleListener;
import est.auth.Media.model.Identity;
import est.auth.Media.model.Rating;
import est.auth.Responses.City;
import est.auth.Responses.CreditCard;
import est.auth.Responses.Organization;
import est.auth.Responses.PersonInfoUpdate;
import est.auth.callbacks.EmptyCallback;
import est.auth.callbacks.IntCallback;
import est.auth.callbacks.LifecycleCallback;
import est.auth.payload.AccountSignupRequest;
import est.auth.payload.CountryPhoneRequest;
import est.auth.payload.DriverInviteRequest;
import est.auth.payload.LocalizedPhoneRequest;
import est.auth.payload.LoginRequest;
import est.auth.payload.OrganizationAppRequest;
import est.auth.payload.PasswordResetRequest;
import est.auth.payload.PhoneCodeRequest;
import est.auth.payload.PhoneLanguageRequest;
import est.auth.payload.RefreshTokenRequest;
import est.auth.payload.RegisterRequest;
import est.auth.payload.RoleRefcodeRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

// This class manages the whole of auth session.
public abstract class AuthSession {
    /**
     * Media identity set only by the nested getMediaUser call in refreshMediaSession; null until
     * then, and neither logout nor clearMediaSession resets it.
     */
    public Identity mediaUser;
    Context context;
    /**
     * Carries every network call; it reads and writes tokens through the TokenAccessor built in
     * the constructor, so tokens it replaces land in this.tokens and in preferences.
     */
    private RetrofitAuthRequester apiClient;
    /**
     * Person from the last getPerson call, or read back from its per-person preferences when that
     * call fails; logout sets it to null, and the success path of refreshPerson reads it without a
     * null check.
     */
    PersonInfo person;
    /**
     * The phone flagged default in the person's phone list; null when no phone is flagged, which
     * leads to status 4.
     */
    PhoneInfo selectedAccount;
    /**
     * The default email, or the first email when none is flagged default; null leads to status 5.
     */
    EmailInfo selectedEmail;
    /**
     * City from the nearest-city lookup or the saved copy; a non-zero getSupported() on it means
     * onSupported, zero means onUnsupported.
     */
    City defaultCity;
    City lastCity;
    /**
     * When set, its user id picks the cached person used as the offline fallback in refreshPerson
     * and the stored profile that logout resets; when null, logout matches on lastProfileId.
     */
    UserProfile savedProfile;
    /**
     * Created in initialize after the saved tokens are loaded, and started with the refresh token
     * each time a person load completes.
     */
    TokenRefresher tokenRefresher;
    UserProfileStorage profileStore;
    boolean enabled;
    /**
     * Picks the role sent to the server (role type 0 or 1, role string passenger or driver) and
     * decides how logout and saveTokens treat stored tokens and profiles.
     */
    boolean isPassenger;
    /**
     * When true, every resolved city is written to preferences and a saved city is used when no
     * location is found; the constructor always leaves it true.
     */
    boolean cityAutoSelect;
    /**
     * Receives onStart and onFinish once per transition; the listening flag stops repeated start
     * or stop calls from firing twice in a row.
     */
    LifecycleCallback lifecycleListener;
    /**
     * Told the new value on every setStatus call, even when the status has not changed.
     */
    IntCallback statusListener;
    EmptyCallback tracker;
    /**
     * Optional application acronym; every caller here treats an empty string the same as null and
     * sends null instead.
     */
    String sessionId;
    ArrayList<Organization> organizations;
    /**
     * Cached cards; null until loadCreditCards succeeds and again after logout, and together with
     * cardsLoaded it decides whether loadPersonAndCards fetches cards again.
     */
    ArrayList<CreditCard> creditCards;
    // status 0: logged out, 3: no phone, 4: no default phone, 5: no email
    // status 6: email not verified, 7: email verified
    int status;
    /**
     * When set, resolveCity looks up the city from these coordinates at once instead of running
     * location detection.
     */
    Location lastLocation;
    PhoneInfo pendingAccount;
    protected String pendingToken;
    /**
     * Current access and refresh tokens; loadSavedTokens and logout both assign a new Tokens
     * object, which may hold empty strings rather than real tokens.
     */
    private Tokens tokens;
    /**
     * Set before the card request is sent, so it stays true after a failed load; cards are fetched
     * again only while creditCards is null or this is false.
     */
    private boolean cardsLoaded;
    /**
     * A pool of two threads, newly created on each startRefreshTimer call.
     */
    private ScheduledExecutorService refreshExecutor;
    /**
     * Handle of the periodic person refresh, which cancelRefresh cancels.
     */
    ScheduledFuture<?> refreshTask;
    private boolean keepAlive;
    /**
     * False only during the single success pass that replays cached organizations, so that cached
     * list is not saved back; that pass sets it to true again.
     */
    private boolean notifyOrganizations;
    /**
     * False only while refreshPerson replays a cached person, so that copy is not written back;
     * the replay sets it to true again.
     */
    private boolean notifyPerson;
    /**
     * Makes connect start the refresh timer only on its first call.
     */
    private boolean initialized;
    private boolean listening;
    /**
     * Person id of the last loaded profile, read from preferences at start and saved whenever it
     * is non-zero; 0 means no profile is known.
     */
    private long lastProfileId;
    /**
     * Media session token fetched with the refresh token; while null, refreshMediaSession fetches
     * it again.
     */
    private String mediaSessionToken;

    /**
     * Sets defaults first, then takes enabled and isPassenger from the arguments and leaves
     * cityAutoSelect true. Next it builds the requester with a TokenAccessor bound to this session
     * and runs initialize() last. Since initialize calls the abstract initServices from this
     * constructor, subclass field initializers have not run yet at that point.
     */
    AuthSession(Context context, Environment2 environment, boolean isPassenger, boolean isProduction, boolean enabled) {
        this.sessionId = null;
        this.enabled = true;
        this.isPassenger = true;
        this.cityAutoSelect = false;
        this.listening = false;
        this.lastProfileId = 0L;
        this.mediaSessionToken = null;
        this.mediaUser = null;
        this.lifecycleListener = null;
        this.statusListener = null;
        this.tracker = null;
        this.status = 0;
        this.lastLocation = null;
        this.organizations = new ArrayList<Organization>();
        this.creditCards = null;
        this.pendingToken = null;
        this.cardsLoaded = false;
        this.refreshExecutor = null;
        this.refreshTask = null;
        this.initialized = false;
        this.keepAlive = true;
        this.notifyOrganizations = true;
        this.notifyPerson = true;
        this.context = context;
        this.enabled = enabled;
        this.isPassenger = isPassenger;
        this.cityAutoSelect = true;
        this.profileStore = new UserProfileStorage(context);
        // The accessor sends token reads and writes from the requester back into this session,
        // saving each new pair, and an invalid-token signal runs the full logout.
        this.apiClient = new RetrofitAuthRequester(context, isPassenger, environment, isProduction, new TokenAccessor() {
            @Override
            public Tokens getTokens() {
                return AuthSession.this.tokens;
            }

            @Override
            public void onTokensInvalid() {
                AuthSession.this.logout();
            }

            @Override
            public void setTokens(final Tokens tokens) {
                AuthSession.this.tokens = tokens;
                AuthSession.this.saveTokens();
            }
        });
        this.initialize();
    }

    /**
     * Order matters: saved tokens must be in place before initServices and the TokenRefresher are
     * set up, and the city lookup runs last.
     */
    private void initialize() {
        this.loadSavedTokens();
        this.initServices();
        this.tokenRefresher = new TokenRefresher(this, this.context);
        this.loadInitialState();
    }

    /**
     * Passes true so any stored defaultCity is not reused and a fresh lookup runs; all three
     * outcomes are ignored, so the effect is only that defaultCity is set and, with auto-select
     * on, saved.
     */
    protected void loadInitialState() {
        this.resolveCity(new SessionCallback() {
            @Override
            public void onSupported() {
            }

            @Override
            public void onUnsupported() {
            }

            @Override
            public void onFailure() {
            }
        }, true);
    }

    protected Tokens getTokens() {
        return this.tokens;
    }

    protected void setTokens(final Tokens tokens) {
        this.tokens = tokens;
        this.saveTokens();
    }

    void startListening() {
        if (this.lifecycleListener != null && !this.listening) {
            this.listening = true;
            this.lifecycleListener.onStart();
        }
    }

    void stopListening() {
        if (this.lifecycleListener != null && this.listening) {
            this.listening = false;
            this.lifecycleListener.onFinish();
        }
    }

    /**
     * Stores the value first so a listener that reads status sees the new one.
     */
    void setStatus(final int status) {
        this.status = status;
        if (this.statusListener != null) {
            this.statusListener.onResult(status);
        }
    }

    /**
     * Puts the organization id in the request and adds sessionId as the application acronym only
     * when it is non-empty, then forwards to the requester's inviteDriver.
     */
    void requestProfileDetails(final long long1, final DetailsCallback detailsCallback) {
        final OrganizationAppRequest organizationAppRequest = new OrganizationAppRequest();
        organizationAppRequest.setOrganizationId(long1);
        if (this.sessionId != null && !this.sessionId.equals("")) {
            organizationAppRequest.setApplicationAcronym(this.sessionId);
        }
        this.apiClient.inviteDriver(organizationAppRequest, detailsCallback);
    }

    /**
     * Sends null in place of a missing or empty sessionId.
     */
    void requestSessionData(final DefaultsCallback defaultsCallback) {
        String sessionId = null;
        if (this.sessionId != null && !this.sessionId.equals("")) {
            sessionId = this.sessionId;
        }
        this.apiClient.inviteDriverDefault(sessionId, defaultsCallback);
    }

    void submitRequest(final DriverInviteRequest driverInviteRequest, final RequestCallback requestCallback) {
        this.apiClient.registerDriver(driverInviteRequest, requestCallback);
    }

    void fetchProfile(final long long1, final UserCallback userCallback) {
        this.apiClient.getDriverInfo(long1, userCallback);
    }

    void updateDriverInfo(final long long1, final DriverInfo driverInfo, final DriverInfoCallback driverInfoCallback) {
        this.apiClient.updateDriverInfo(long1, driverInfo, driverInfoCallback);
    }

    /**
     * A null sessionId stays null and an empty one becomes null. On success the list is copied
     * into organizations and, for a live response, cached in the person's preferences under a key
     * ending in long2. On error, if a person is loaded and a cached list exists for long2, that
     * list goes through the same success handler; otherwise the error reaches the caller.
     */
    void fetchOrganizations(final String s, final long long2, final OrganizationsCallback organizationsCallback) {
        String sessionId;
        if (this.sessionId != null && this.sessionId.equals("")) {
            sessionId = null;
        } else {
            sessionId = this.sessionId;
        }
        this.apiClient.getOrganizations(s, long2, sessionId, new OrganizationsCallback() {
            @Override
            public void onSuccess(final ArrayList<Organization> list) {
                AuthSession.this.organizations = new ArrayList<Organization>(list);
                if (AuthSession.this.notifyOrganizations) {
                    AuthSession.this.saveOrganizations(list, long2);
                } else {
                    AuthSession.this.notifyOrganizations = true;
                }
                organizationsCallback.onSuccess(list);
            }

            @Override
            public void onError(final APIError apiError) {
                if (AuthSession.this.person != null) {
                    final ArrayList<Organization> loadOrganizations = AuthSession.this.loadOrganizations(long2);
                    if (loadOrganizations != null) {
                        // Cleared before the replay so onSuccess skips saving the cached list and
                        // sets the flag back itself.
                        AuthSession.this.notifyOrganizations = false;
                        this.onSuccess(loadOrganizations);
                        return;
                    }
                    organizationsCallback.onError(apiError);
                } else {
                    organizationsCallback.onError(apiError);
                }
            }
        });
    }

    /**
     * Takes extraInfo off the request before login so it is not sent with it, then after the
     * tokens are stored uses it as a refcode through createProfile. If createProfile fails, the
     * saved tokens in preferences are replaced with empty strings while this.tokens keeps the new
     * pair, and the caller gets the error.
     */
    void signIn(final RegisterRequest registerRequest, final SignInCallback signInCallback) {
        final String extraInfo = registerRequest.getExtraInfo();
        registerRequest.setExtraInfo(null);
        this.apiClient.login(registerRequest, new TokenCallback() {
            @Override
            public void onSuccess(final Tokens tokens) {
                AuthSession.this.tokens = tokens;
                // Drops the media session of any previous user before the new tokens are saved.
                AuthSession.this.clearMediaSession();
                AuthSession.this.saveTokens();
                if (extraInfo != null) {
                    AuthSession.this.createProfile(extraInfo, false, new VoidCallback() {
                        @Override
                        public void onSuccess() {
                            signInCallback.onSuccess();
                        }

                        @Override
                        public void onError(final APIError apiError) {
                            AuthSession.this.clearTokens();
                            signInCallback.onError(apiError);
                        }
                    });
                } else {
                    signInCallback.onSuccess();
                }
            }

            @Override
            public void onError(final APIError apiError) {
                signInCallback.onError(apiError);
            }
        });
    }

    /**
     * Calls the requester's logout; on success the stored profile keyed by the refresh token is
     * also deleted, and on either outcome the local logout runs before the caller is told.
     */
    void selectProfile(final boolean b, final RefreshTokenRequest refreshTokenRequest, final ProfileCallback profileCallback) {
        this.apiClient.logout(b, refreshTokenRequest, new ProfileCallback() {
            @Override
            public void onSuccess() {
                AuthSession.this.profileStore.deleteProfileByKey(refreshTokenRequest.getRefreshToken());
                AuthSession.this.logout();
                profileCallback.onSuccess();
            }

            @Override
            public void onError(final APIError apiError) {
                AuthSession.this.logout();
                profileCallback.onError(apiError);
            }
        });
    }

    void requestCode(final String s, final CodeCallback codeCallback) {
        this.apiClient.sendPasswordRecoveryMail(s, codeCallback);
    }

    void confirmCode(final String s, final CodeCallback codeCallback) {
        this.apiClient.sendPasswordRecoverySMS(s, codeCallback);
    }

    void registerDevice(final PasswordResetRequest passwordResetRequest, final DeviceCallback deviceCallback) {
        this.apiClient.recoverPasswordBySMS(passwordResetRequest, deviceCallback);
    }

    void updateAddress(final String s, final String s2, final AddressCallback addressCallback) {
        this.apiClient.recoverPasswordCheckCode(s, s2, addressCallback);
    }

    void requestPasswordChange(final String s, final PasswordCallback passwordCallback) {
        this.apiClient.sendConfirmationMail(s, passwordCallback);
    }

    /**
     * Registration returns tokens that are stored and saved as after a login; the media session is
     * left as it was.
     */
    void switchAccount(final AccountSignupRequest accountSignupRequest, final TermsCallback termsCallback) {
        this.apiClient.registerUser(accountSignupRequest, new TokenCallback() {
            @Override
            public void onSuccess(final Tokens tokens) {
                AuthSession.this.tokens = tokens;
                AuthSession.this.saveTokens();
                termsCallback.onSuccess();
            }

            @Override
            public void onError(final APIError apiError) {
                termsCallback.onError(apiError);
            }
        });
    }

    /**
     * Role type is 0 for passenger sessions and 1 otherwise; b is passed unchanged to useRefcode.
     */
    void createProfile(final String refcode, final boolean b, final VoidCallback voidCallback) {
        final RoleRefcodeRequest roleRefcodeRequest = new RoleRefcodeRequest();
        roleRefcodeRequest.setRefcode(refcode);
        long n;
        if (this.isPassenger) {
            n = 0L;
        } else {
            n = 1L;
        }
        roleRefcodeRequest.setRoleType(n);
        this.apiClient.useRefcode(roleRefcodeRequest, b, voidCallback);
    }

    void updateSettings(final LocalizedPhoneRequest localizedPhoneRequest, final SettingsCallback settingsCallback) {
        this.apiClient.addPhone(localizedPhoneRequest, settingsCallback);
    }

    void sendReport(final String s, final FeedbackCallback feedbackCallback) {
        this.apiClient.addEmail(s, feedbackCallback);
    }

    /**
     * On success local state is updated before the caller is told; errors are passed on unchanged.
     */
    void deletePlan(final String s, final ActionErrorCallback deleteCallback) {
        this.apiClient.deleteEmail(s, new ActionErrorCallback() {
            @Override
            public void onSuccess() {
                // selectedEmail is dropped only when its address matches the deleted one. The
                // status is recomputed on the next person refresh.
                if (AuthSession.this.selectedEmail != null && AuthSession.this.selectedEmail.getAddress() != null && AuthSession.this.selectedEmail.getAddress().equals(s)) {
                    AuthSession.this.selectedEmail = null;
                }
                deleteCallback.onSuccess();
            }

            @Override
            public void onError(final APIError apiError) {
                deleteCallback.onError(apiError);
            }
        });
    }

    void updateItem(final PhoneLanguageRequest phoneLanguageRequest, final ItemCallback itemCallback) {
        this.apiClient.requestSMS(phoneLanguageRequest, itemCallback);
    }

    void submitLocation(final PhoneCodeRequest phoneCodeRequest, final LocationCallback locationCallback) {
        this.apiClient.confirmPhone(phoneCodeRequest, locationCallback);
    }

    void submitOrder(final CountryPhoneRequest countryPhoneRequest, final OrderCallback orderCallback) {
        this.apiClient.requestCallConfirmation(countryPhoneRequest, orderCallback);
    }

    /**
     * Replaces any role already on the registration with passenger or driver based on isPassenger
     * before sending it.
     */
    void requestRide(final PushTokenRegistration pushTokenRegistration, final RideCallback rideCallback) {
        String b;
        if (this.isPassenger) {
            b = "passenger";
        } else {
            b = "driver";
        }
        pushTokenRegistration.setRole(b);
        this.apiClient.registerPushToken(pushTokenRegistration, rideCallback);
    }

    void checkOrder(final String s, final boolean b, final ConfirmCallback confirmCallback) {
        this.apiClient.findPerson(s, b, confirmCallback);
    }

    void fetchReceipt(final PersonInfoUpdate personInfoUpdate, final ReceiptCallback receiptCallback) {
        this.apiClient.putPersonInfo(personInfoUpdate, receiptCallback);
    }

    void fetchDetails(final Long n, final RideDetailsCallback rideDetailsCallback) {
        this.apiClient.getCarBrandList(n, rideDetailsCallback);
    }

    void fetchHistory(final Long n, final RideHistoryCallback rideHistoryCallback) {
        this.apiClient.getCarModelList(n, rideHistoryCallback);
    }

    void fetchStatus(final Long n, final RideStatusCallback rideStatusCallback) {
        this.apiClient.getCarModelLineList(n, rideStatusCallback);
    }

    void fetchEstimate(final Long n, final RideEstimateCallback rideEstimateCallback) {
        this.apiClient.getCarRegnumMaskList(n, rideEstimateCallback);
    }

    void fetchDriver(final Long n, final DriverListCallback driverListCallback) {
        this.apiClient.getCarColorList(n, driverListCallback);
    }

    void submitEvent(final EventCallback eventCallback) {
        this.apiClient.getCountryList(eventCallback);
    }

    void submitRating(final long n, final RatingCallback ratingCallback) {
        this.apiClient.getCityList(n, ratingCallback);
    }

    void checkUpdate(final UpdateCallback updateCallback) {
        this.apiClient.bindCard(updateCallback);
    }

    void fetchPromotions(final long n, final PromotionsCallback promotionsCallback) {
        this.apiClient.setDefaultCard(n, promotionsCallback);
    }

    /**
     * After the server deletes the card, the cached card with that id is removed; if several share
     * the id, only the last one found goes. creditCards must be non-null when this succeeds, since
     * the loop reads it directly.
     */
    void removeCreditCard(final long cardId, final CardRemovalCallback cardRemovalCallback) {
        this.apiClient.deleteCard(cardId, new CardRemovalCallback() {
            @Override
            public void onSuccess() {
                CreditCard card = null;
                for (final CreditCard card2 : AuthSession.this.creditCards) {
                    if (card2.getId() == cardId) {
                        card = card2;
                    }
                }
                if (card != null) {
                    AuthSession.this.creditCards.remove(card);
                }
                cardRemovalCallback.onSuccess();
            }

            @Override
            public void onError(final APIError apiError) {
                cardRemovalCallback.onError(apiError);
            }
        });
    }

    void fetchAddress(final long n, final AddressLookupCallback addressLookupCallback) {
        this.apiClient.getCheckDetails(n, addressLookupCallback);
    }

    /**
     * Marks cards as loaded before the request; only a success replaces creditCards, with a copy
     * of the list.
     */
    void loadCreditCards(final CardsCallback cardsCallback) {
        this.cardsLoaded = true;
        this.apiClient.getCreditCards(new CardsCallback() {
            @Override
            public void onSuccess(final ArrayList<CreditCard> list) {
                AuthSession.this.creditCards = new ArrayList<CreditCard>(list);
                cardsCallback.onSuccess(list);
            }

            @Override
            public void onError(final APIError apiError) {
                cardsCallback.onError(apiError);
            }
        });
    }

    /**
     * A null s means no request is made and the callback, if any, gets an error at once; a null
     * callback then means nothing happens.
     */
    void getPersonAvatarUrl(final long n, final String s, final AvatarCallback avatarCallback) {
        if (s != null) {
            this.apiClient.getPersonAvatarUrl(n, s, avatarCallback);
        } else if (avatarCallback != null) {
            avatarCallback.onError(new APIError("getPersonAvatarUrlBase newSignature == null"));
        }
    }

    void submitSurvey(final SurveyCallback surveyCallback) {
        this.apiClient.getPersonAvatarUploadUrl(surveyCallback);
    }

    void updateTripRating(final long carId, final long n, final ImageType imageType, final SurveyCallback surveyCallback) {
        this.apiClient.getPersonCarImageUploadUrl(imageType, carId, n, surveyCallback);
    }

    void loadAvatar(final long n, final ImageType imageType, final String s, final AvatarCallback avatarCallback) {
        this.apiClient.getCarImageUrl(imageType, n, s, avatarCallback);
    }

    /**
     * Trades the current refresh token for a new pair, stores it, runs onProfileChanged, saves,
     * and returns the new access token; the requester's two failure kinds map to onError and
     * onSecondaryError.
     */
    void refreshSession(final StringErrorCallback refreshCallback) {
        this.apiClient.updateToken(this.tokens.getRefreshToken(), new RefreshTokenCallback() {
            @Override
            public void onSuccess(final Tokens tokens) {
                AuthSession.this.tokens = tokens;
                AuthSession.this.onProfileChanged();
                AuthSession.this.saveTokens();
                refreshCallback.onSuccess(tokens.getAccessToken());
            }

            @Override
            public void onError(final APIError apiError) {
                refreshCallback.onError(apiError);
            }

            @Override
            public void onFailure(final APIError apiError) {
                refreshCallback.onSecondaryError(apiError);
            }
        });
    }

    void uploadFile(final String s, final File file, final UploadCallback uploadCallback) {
        this.apiClient.uploadBinaryContent(s, file, uploadCallback);
    }

    void fetchArea(final String s, final SearchCallback searchCallback) {
        this.apiClient.finishCardBinding(s, searchCallback);
    }

    void submitForm(final String s, final String s2, final FormCallback formCallback) {
        this.apiClient.getPhoneByDeviceId(s, s2, formCallback);
    }

    void submitMedia(final LoginRequest loginRequest, final TimeoutCallback timeoutCallback) {
        this.apiClient.setPasswordByDeviceIdAndImei(loginRequest, timeoutCallback);
    }

    /**
     * Picks one of three paths. With a known location the city is looked up at once. Without one,
     * a cached defaultCity answers at once unless b forces a refresh. Otherwise a LocationCityTask
     * detects the location in the background. Example: lastLocation null, defaultCity with
     * getSupported() of 1 and b false gives onSupported at once with no request.
     */
    void resolveCity(final SessionCallback sessionCallback, boolean b) {
        if (this.lastLocation != null) {
            this.requestCity(this.lastLocation.getLatitude(), this.lastLocation.getLongitude(), new CityCallback() {
                @Override
                public void onSuccess(final City city) {
                    if (city != null) {
                        AuthSession.this.defaultCity = city;
                        if (AuthSession.this.cityAutoSelect) {
                            AuthSession.this.saveDefaultCity(AuthSession.this.defaultCity);
                        }
                        // Any non-zero supported value counts as supported.
                        if (city.getSupported() != 0) {
                            sessionCallback.onSupported();
                        } else {
                            sessionCallback.onUnsupported();
                        }
                    } else {
                        sessionCallback.onFailure();
                    }
                }

                @Override
                public void onFailure() {
                    sessionCallback.onFailure();
                }
            });
        } else if (this.defaultCity != null && !b) {
            if (this.defaultCity.getSupported() != 0) {
                sessionCallback.onSupported();
            } else {
                sessionCallback.onUnsupported();
            }
        } else {
            new LocationCityTask(sessionCallback).execute(new Void[0]);
        }
    }

    /**
     * Loads the person every time; only the first call starts the periodic refresh, so later calls
     * do not stack timers.
     */
    void connect(final RegisterCallback registerCallback) {
        this.refreshPerson(true, registerCallback);
        if (!this.initialized) {
            this.initialized = true;
            this.startRefreshTimer();
        }
    }

    /**
     * Writes nothing while tokens is null; otherwise the city is stored as Gson JSON under
     * defaultCity, replacing any earlier one.
     */
    void saveDefaultCity(final City city) {
        if (this.tokens != null) {
            this.context.getSharedPreferences("ESTAuthSavedData", 0).edit().putString("defaultCity", new GsonBuilder().create().toJson(city)).commit();
        }
    }

    /**
     * A missing key reads as an empty string and returns null, and malformed JSON also returns
     * null after printing a message.
     */
    City loadDefaultCity() {
        final String string = this.context.getSharedPreferences("ESTAuthSavedData", 0).getString("defaultCity", "");
        if (!string.equals("")) {
            try {
                return new GsonBuilder().create().fromJson(string, City.class);
            } catch (JsonSyntaxException ex) {
                System.out.println("loadDefaultCity() JsonSyntaxException");
            }
        }
        return null;
    }

    /**
     * Cancels with interruption allowed; the executor itself stays alive.
     */
    void cancelRefresh() {
        if (this.refreshTask != null) {
            this.refreshTask.cancel(true);
        }
    }

    /**
     * Each call cancels the previous task and creates a new pool. The first refresh fires 30
     * seconds after start and then every 30 seconds, but only while status is above 1, so a
     * logged-out session at status 0 makes no request. Outcomes are ignored; what matters are the
     * fields and preferences that refreshPerson updates.
     */
    private void startRefreshTimer() {
        this.cancelRefresh();
        this.refreshExecutor = Executors.newScheduledThreadPool(2);
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (AuthSession.this.status > 1) {
                    AuthSession.this.refreshPerson(false, new RegisterCallback() {
                        @Override
                        public void onIncomplete() {
                        }

                        @Override
                        public void onError(final APIError apiError) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
                }
            }
        };
        this.refreshTask = this.refreshExecutor.scheduleAtFixedRate(runnable, 30L, 30L, TimeUnit.SECONDS);
    }

    /**
     * Once person and cards are ready, stores the profile id, caches the person unless it came
     * from the cache, starts the token refresher and refreshes the media session. It then sets the
     * status: no phones gives 3, phones with none flagged default give 4, a default phone with no
     * emails gives 5, and a chosen email gives 6 when unverified or 7 when verified. Only statuses
     * 5 to 7 report onComplete; 3 and 4 report onIncomplete.
     */
    private void refreshPerson(final boolean b, final RegisterCallback registerCallback) {
        this.loadPersonAndCards(new ReadyCallback() {
            @Override
            public void onReady() {
                AuthSession.this.lastProfileId = AuthSession.this.person.getPersonId();
                AuthSession.this.saveLastProfileId();
                if (AuthSession.this.notifyPerson) {
                    AuthSession.this.savePerson(AuthSession.this.person);
                } else {
                    AuthSession.this.notifyPerson = true;
                }
                if (AuthSession.this.tokens != null && AuthSession.this.tokens.getRefreshToken() != null) {
                    AuthSession.this.tokenRefresher.start(AuthSession.this.tokens.getRefreshToken());
                }
                AuthSession.this.refreshMediaSession();
                final List<PhoneInfo> phones = AuthSession.this.person.getPhones();
                AuthSession.this.selectedAccount = null;
                if (phones != null && phones.size() > 0) {
                    AuthSession.this.selectedAccount = null;
                    for (final PhoneInfo selectedAccount : phones) {
                        if (selectedAccount.isDefault()) {
                            AuthSession.this.selectedAccount = selectedAccount;
                            break;
                        }
                    }
                    if (AuthSession.this.selectedAccount != null) {
                        // onProfileChanged runs before the status is set on every path.
                        AuthSession.this.onProfileChanged();
                        final List<EmailInfo> emails = AuthSession.this.person.getEmails();
                        AuthSession.this.selectedEmail = null;
                        if (emails != null && emails.size() > 0) {
                            AuthSession.this.selectedEmail = null;
                            for (final EmailInfo selectedEmail : emails) {
                                if (selectedEmail.isDefault()) {
                                    AuthSession.this.selectedEmail = selectedEmail;
                                    break;
                                }
                            }
                            // Example: emails [a, b] with neither flagged default selects a.
                            if (AuthSession.this.selectedEmail == null) {
                                AuthSession.this.selectedEmail = emails.get(0);
                            }
                        }
                        if (AuthSession.this.selectedEmail != null) {
                            if (AuthSession.this.selectedEmail.isVerified()) {
                                AuthSession.this.setStatus(7);
                            } else {
                                AuthSession.this.setStatus(6);
                            }
                        } else {
                            AuthSession.this.setStatus(5);
                        }
                        registerCallback.onComplete();
                    } else {
                        AuthSession.this.onProfileChanged();
                        AuthSession.this.setStatus(4);
                        registerCallback.onIncomplete();
                    }
                } else {
                    AuthSession.this.onProfileChanged();
                    AuthSession.this.setStatus(3);
                    registerCallback.onIncomplete();
                }
            }

            @Override
            public void onError(final APIError apiError) {
                // On failure, a person cached under savedProfile's user id is reused and the
                // success path replayed with notifyPerson cleared so the cached copy is not
                // written back; with no savedProfile or no cached person, the caller gets the
                // error.
                if (AuthSession.this.savedProfile != null) {
                    final PersonInfo loadSavedPerson = AuthSession.this.loadSavedPerson(AuthSession.this.savedProfile.getUserId());
                    if (loadSavedPerson != null) {
                        AuthSession.this.person = loadSavedPerson;
                        AuthSession.this.notifyPerson = false;
                        this.onReady();
                    } else {
                        registerCallback.onError(apiError);
                    }
                } else {
                    registerCallback.onError(apiError);
                }
            }
        });
    }

    /**
     * Cards are fetched only when not already loaded, and a card failure still counts as ready, so
     * only a failed person load reaches onError.
     */
    private void loadPersonAndCards(final ReadyCallback readyCallback) {
        this.apiClient.getPerson(new PersonCallback() {
            @Override
            public void onSuccess(final PersonInfo person) {
                AuthSession.this.person = person;
                if (AuthSession.this.creditCards != null && AuthSession.this.cardsLoaded) {
                    readyCallback.onReady();
                } else {
                    AuthSession.this.loadCreditCards(new CardsCallback() {
                        @Override
                        public void onSuccess(final ArrayList<CreditCard> list) {
                            readyCallback.onReady();
                        }

                        @Override
                        public void onError(final APIError apiError) {
                            readyCallback.onReady();
                        }
                    });
                }
            }

            @Override
            public void onError(final APIError apiError) {
                readyCallback.onError(apiError);
            }
        });
    }

    /**
     * Protected, so a subclass can replace the lookup used both by resolveCity and by
     * LocationCityTask.
     */
    protected void requestCity(final Double n, final Double n2, final CityCallback cityCallback) {
        this.apiClient.getNearestCity(n, n2, cityCallback);
    }

    /**
     * Replaces tokens with an empty Tokens object and saves it, then finds the stored profile
     * whose user id matches savedProfile, or lastProfileId when savedProfile is null. For
     * passengers all stored profiles and saved tokens are erased and lastProfileId reset to 0; for
     * other roles the empty tokens go into that stored profile, which is kept. In both cases that
     * user's per-person preferences are cleared; then person, selections, city, organization and
     * card state are reset and status 0 is published.
     */
    private void logout() {
        this.tokens = new Tokens();
        this.clearMediaSession();
        this.saveTokens();
        UserProfile savedProfile = null;
        for (final UserProfile stored : this.profileStore.getProfiles()) {
            long userId;
            if (this.savedProfile != null) {
                userId = this.savedProfile.getUserId();
            } else {
                userId = this.lastProfileId;
            }
            // If several stored profiles match, the last one wins.
            if (stored.getUserId() == userId) {
                savedProfile = stored;
            }
        }
        if (savedProfile != null) {
            if (this.isPassenger) {
                this.lastProfileId = 0L;
                this.profileStore.clearProfiles();
                this.clearTokens();
            } else {
                savedProfile.setTokens(this.tokens);
                this.profileStore.persistProfiles();
            }
            this.clearPersonData(savedProfile.getUserId());
        }
        this.person = null;
        this.selectedAccount = null;
        this.selectedEmail = null;
        this.defaultCity = null;
        this.lastCity = null;
        this.pendingAccount = null;
        this.organizations = new ArrayList<Organization>();
        this.creditCards = null;
        this.cardsLoaded = false;
        this.setStatus(0);
    }

    /**
     * Missing keys become empty strings, so tokens is always a Tokens object here even when nobody
     * has signed in; lastProfileId defaults to 0.
     */
    private void loadSavedTokens() {
        final SharedPreferences sharedPreferences = this.context.getSharedPreferences("ESTAuthSavedData", 0);
        final String string = sharedPreferences.getString("est_auth_access_token", "");
        final String string2 = sharedPreferences.getString("est_auth_refresh_token", "");
        (this.tokens = new Tokens()).setAccessToken(string);
        this.tokens.setRefreshToken(string2);
        this.lastProfileId = sharedPreferences.getLong("est_auth_last_profile_id", 0L);
    }

    /**
     * Non-null token values are always written; a null value is written only for passenger
     * sessions, so other roles keep the value stored before. saveLastProfileId commits its own
     * editor before this one commits.
     */
    private void saveTokens() {
        if (this.tokens != null) {
            final SharedPreferences.Editor edit = this.context.getSharedPreferences("ESTAuthSavedData", 0).edit();
            // Example: a driver session with a null access token and a new refresh token updates
            // only the refresh token key.
            if (this.tokens.getAccessToken() != null || (this.tokens.getAccessToken() == null && this.isPassenger)) {
                edit.putString("est_auth_access_token", this.tokens.getAccessToken());
            }
            if (this.tokens.getRefreshToken() != null || (this.tokens.getRefreshToken() == null && this.isPassenger)) {
                edit.putString("est_auth_refresh_token", this.tokens.getRefreshToken());
            }
            this.saveLastProfileId();
            edit.commit();
        }
    }

    /**
     * Writes empty strings instead of removing the token keys, which loadSavedTokens reads the
     * same as missing keys, and removes the last profile id.
     */
    private void clearTokens() {
        final SharedPreferences.Editor edit = this.context.getSharedPreferences("ESTAuthSavedData", 0).edit();
        edit.putString("est_auth_access_token", "");
        edit.putString("est_auth_refresh_token", "");
        edit.remove("est_auth_last_profile_id");
        edit.commit();
    }

    /**
     * Each person gets a preferences file whose name ends with the person id, holding the person's
     * JSON; saveOrganizations writes to the same file, so clearPersonData wipes both.
     */
    private void savePerson(final PersonInfo personInfo) {
        if (personInfo != null) {
            final SharedPreferences.Editor edit = this.context.getSharedPreferences("ESTAuthPersonData_" + personInfo.getPersonId(), 0).edit();
            edit.putString("est_auth_saved_person", new GsonBuilder().create().toJson(personInfo));
            edit.commit();
        }
    }

    /**
     * Returns null when nothing is stored for that id or the JSON cannot be parsed.
     */
    private PersonInfo loadSavedPerson(final long n) {
        final String string = this.context.getSharedPreferences("ESTAuthPersonData_" + n, 0).getString("est_auth_saved_person", (String)null);
        PersonInfo fromJson = null;
        if (string != null) {
            try {
                fromJson = new GsonBuilder().create().fromJson(string, PersonInfo.class);
            } catch (JsonSyntaxException ex) {
                System.out.println("JsonSyntaxException");
                fromJson = null;
            }
        }
        return fromJson;
    }

    private void saveOrganizations(final ArrayList<Organization> list, final long n) {
        if (this.person != null) {
            final SharedPreferences.Editor edit = this.context.getSharedPreferences("ESTAuthPersonData_" + this.person.getPersonId(), 0).edit();
            edit.putString("est_auth_saved_organizations_" + n, new GsonBuilder().create().toJson((Object)list));
            edit.commit();
        }
    }

    /**
     * Uses a TypeToken so Gson builds a list of Organization objects rather than generic maps;
     * returns null without a loaded person, without a stored value, or on bad JSON.
     */
    private ArrayList<Organization> loadOrganizations(final long n) {
        ArrayList<Organization> list = null;
        if (this.person != null) {
            final String string = this.context.getSharedPreferences("ESTAuthPersonData_" + this.person.getPersonId(), 0).getString("est_auth_saved_organizations_" + n, (String)null);
            if (string != null) {
                try {
                    list = new GsonBuilder().create().fromJson(string, new TypeToken<ArrayList<Organization>>() {}.getType());
                } catch (JsonSyntaxException ex) {
                    System.out.println("JsonSyntaxException");
                    list = null;
                }
            }
        }
        return list;
    }

    /**
     * Clears every key in that person's file, including cached organizations for all organization
     * keys.
     */
    protected void clearPersonData(final long n) {
        final SharedPreferences.Editor edit = this.context.getSharedPreferences("ESTAuthPersonData_" + n, 0).edit();
        edit.clear();
        edit.commit();
    }

    public long getLastProfileId() {
        return this.lastProfileId;
    }

    /**
     * Zero is never written, so once clearTokens removes the key it stays gone until a person with
     * a real id loads.
     */
    private void saveLastProfileId() {
        if (this.lastProfileId != 0L) {
            SharedPreferences.Editor edit = this.context.getSharedPreferences("ESTAuthSavedData", 0).edit();
            edit.putLong("est_auth_last_profile_id", this.lastProfileId);
            edit.commit();
        }
    }

    /**
     * This method and the public media methods below pass their arguments and listener straight to
     * the requester without touching session fields.
     */
    public void getMediaPost(final long n, final CommentLoadListener commentLoadListener) {
        this.apiClient.getMediaPost(n, commentLoadListener);
    }

    public void getMediaPostGroup(final long n, final FeedLoadListener feedLoadListener) {
        this.apiClient.getMediaPostGroup(n, feedLoadListener);
    }

    public void setPostAsViewed(final Long n, final ToggleListener toggleListener) {
        this.apiClient.setPostAsViewed(n, toggleListener);
    }

    public void setJournalSubscription(final Long n, final boolean subscription, final ToggleListener toggleListener) {
        this.apiClient.setJournalSubscription(n, subscription, toggleListener);
    }

    public void addMediaComment(final String s, final long n, final Long n2, final CommentCallback commentCallback) {
        this.apiClient.addMediaComment(s, n, n2, commentCallback);
    }

    public void deleteMediaComment(final long n, final ToggleListener toggleListener) {
        this.apiClient.deleteMediaComment(n, toggleListener);
    }

    public void updateMediaComment(final String s, final long n, final long n2, final ReplyCallback replyCallback) {
        this.apiClient.updateMediaComment(s, n, n2, replyCallback);
    }

    /**
     * Wraps the listener in a pass-through that forwards both outcomes unchanged.
     */
    public void getMediaUser(final PublicationLoadListener publicationLoadListener) {
        this.apiClient.getMediaUser(new PublicationLoadListener() {
            @Override
            public void onLoaded(final Identity identity) {
                publicationLoadListener.onLoaded(identity);
            }

            @Override
            public void onFailure() {
                publicationLoadListener.onFailure();
            }
        });
    }

    /**
     * Runs only when the media token or user is missing and a refresh token exists. The token is
     * handed to the requester before getMediaUser, so that call is made after it is set. Failures
     * are only printed and leave the fields unset, so the next person refresh tries again.
     */
    private void refreshMediaSession() {
        if ((this.mediaSessionToken == null || this.mediaUser == null) && this.getTokens() != null && this.getTokens().getRefreshToken() != null) {
            this.fetchMediaSession(this.getTokens().getRefreshToken(), new StringResultListener() {
                @Override
                public void onLoaded(final String mediaSessionToken) {
                    AuthSession.this.mediaSessionToken = mediaSessionToken;
                    AuthSession.this.apiClient.setSessionToken(mediaSessionToken);
                    AuthSession.this.getMediaUser(new PublicationLoadListener() {
                        @Override
                        public void onLoaded(final Identity mediaUser) {
                            AuthSession.this.mediaUser = mediaUser;
                        }

                        @Override
                        public void onFailure() {
                            System.out.println("onGetMediaUserFailure");
                        }
                    });
                }

                @Override
                public void onFailure() {
                    System.out.println("onGetMediaSessionTokenFailure");
                }
            });
        }
    }

    /**
     * With the token null, the next refreshMediaSession fetches a new one; mediaUser stays as it
     * was.
     */
    private void clearMediaSession() {
        this.mediaSessionToken = null;
        this.apiClient.clearSessionToken();
    }

    protected void voteInMediaSurvey(final long n, final long n2, final SelectionListener selectionListener) {
        this.apiClient.voteInMediaSurvey(n, n2, selectionListener);
    }

    private void fetchMediaSession(final String s, final StringResultListener stringResultListener) {
        this.apiClient.getMediaSessionToken(s, stringResultListener);
    }

    public void getMediaCategory(final long n, final CategoryLoadListener categoryLoadListener) {
        this.apiClient.getMediaCategory(n, categoryLoadListener);
    }

    public void getMediaSurvey(final long n, final SurveyLoadListener surveyLoadListener) {
        this.apiClient.getMediaSurvey(n, surveyLoadListener);
    }

    public void getMediaIds(final long n, final IdsLoadListener idsLoadListener) {
        this.apiClient.getMediaIds(n, idsLoadListener);
    }

    public void getMediaPostsById(final ArrayList<Long> list, final PostsLoadListener postsLoadListener) {
        this.apiClient.getMediaPostsById(list, postsLoadListener);
    }

    public void setPostRating(final long n, final Rating rating, final ExpandListener expandListener) {
        this.apiClient.setPostRating(n, rating, expandListener);
    }

    public void setCommentRating(final long n, final long n2, final Rating rating, final ExpandListener expandListener) {
        this.apiClient.setCommentRating(n, n2, rating, expandListener);
    }

    public void getMediaItems(final ItemsLoadListener itemsLoadListener) {
        this.apiClient.getMediaItems(itemsLoadListener);
    }

    public void addCommentComplaint(final String s, final long n, final long n2, final OpenCloseListener openCloseListener) {
        this.apiClient.addCommentComplaint(s, n, n2, openCloseListener);
    }

    protected abstract void onProfileChanged();

    protected abstract void initServices();

    /**
     * Detects the device location on a background thread, then on the main thread looks up the
     * city or falls back to the saved city, reporting one of three outcomes to the callback it was
     * built with.
     */
    private class LocationCityTask extends AsyncTask<Void, Void, LocationResult> {
        private SessionCallback callback;

        @Override
        protected LocationResult doInBackground(final Void... params) {
            return this.locate(params);
        }

        @Override
        protected void onPostExecute(final LocationResult locationResult) {
            this.handleLocation(locationResult);
        }

        protected LocationResult locate(final Void... array) {
            // Runs in doInBackground, so waiting for the detector does not block the main thread.
            return new LocationDetector(AuthSession.this.context).detect(15000, 3000);
        }

        protected void handleLocation(final LocationResult locationResult) {
            super.onPostExecute(locationResult);
            // A found location goes through the same nearest-city lookup as in resolveCity, with
            // the same saving rule and the same supported check.
            if (locationResult.hasLocation()) {
                AuthSession.this.requestCity(locationResult.getLatitude(), locationResult.getLongitude(), new CityCallback() {
                    @Override
                    public void onSuccess(final City city) {
                        if (city != null) {
                            AuthSession.this.defaultCity = city;
                            if (AuthSession.this.cityAutoSelect) {
                                AuthSession.this.saveDefaultCity(AuthSession.this.defaultCity);
                            }
                            if (city.getSupported() != 0) {
                                LocationCityTask.this.callback.onSupported();
                            } else {
                                LocationCityTask.this.callback.onUnsupported();
                            }
                        } else {
                            LocationCityTask.this.callback.onFailure();
                        }
                    }

                    @Override
                    public void onFailure() {
                        LocationCityTask.this.callback.onFailure();
                    }
                });
            } else {
                // Without a location the saved city is used only when auto-select is on, and
                // defaultCity is set without saving it again. Example: no location and
                // cityAutoSelect false gives onFailure even when a city is saved.
                final City loadDefaultCity = AuthSession.this.loadDefaultCity();
                if (AuthSession.this.cityAutoSelect && loadDefaultCity != null) {
                    AuthSession.this.defaultCity = loadDefaultCity;
                    if (loadDefaultCity.getSupported() != 0) {
                        this.callback.onSupported();
                    } else {
                        this.callback.onUnsupported();
                    }
                } else {
                    this.callback.onFailure();
                }
            }
        }

        LocationCityTask(final SessionCallback callback) {
            this.callback = callback;
        }
    }
}
