package est.auth.Inner.requests;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import est.auth.Environment2;
import est.auth.ImageType;
import est.auth.Inner.AuthAPI;
import est.auth.Inner.api.ApiBridge;
import est.auth.Inner.api.callbacks.AddressCallback;
import est.auth.Inner.api.callbacks.AddressLookupCallback;
import est.auth.Inner.api.callbacks.AvatarCallback;
import est.auth.Inner.api.callbacks.CardRemovalCallback;
import est.auth.Inner.api.callbacks.CardsCallback;
import est.auth.Inner.api.callbacks.CityCallback;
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
import est.auth.Inner.api.callbacks.OrganizationsCallback;
import est.auth.Inner.api.callbacks.PasswordCallback;
import est.auth.Inner.api.callbacks.PersonCallback;
import est.auth.Inner.api.callbacks.ProfileCallback;
import est.auth.Inner.api.callbacks.PromotionsCallback;
import est.auth.Inner.api.callbacks.RatingCallback;
import est.auth.Inner.api.callbacks.ReceiptCallback;
import est.auth.Inner.api.callbacks.RefreshTokenCallback;
import est.auth.Inner.api.callbacks.RequestCallback;
import est.auth.Inner.api.callbacks.RideCallback;
import est.auth.Inner.api.callbacks.RideDetailsCallback;
import est.auth.Inner.api.callbacks.RideEstimateCallback;
import est.auth.Inner.api.callbacks.RideHistoryCallback;
import est.auth.Inner.api.callbacks.RideStatusCallback;
import est.auth.Inner.api.callbacks.SearchCallback;
import est.auth.Inner.api.callbacks.SettingsCallback;
import est.auth.Inner.api.callbacks.SurveyCallback;
import est.auth.Inner.api.callbacks.TokenCallback;
import est.auth.Inner.api.callbacks.UpdateCallback;
import est.auth.Inner.api.callbacks.UploadCallback;
import est.auth.Inner.api.callbacks.UserCallback;
import est.auth.Inner.dto.BaseResponse;
import est.auth.Inner.dto.TokensResponse;
import est.auth.Inner.model.APIError;
import est.auth.Inner.model.DriverInfo;
import est.auth.Inner.model.Tokens;
import est.auth.Inner.referenceCallbacks.TimeoutCallback;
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
import est.auth.Media.model.Rating;
import est.auth.Media.request.CommentRating;
import est.auth.Media.request.CommentReply;
import est.auth.Media.request.CommentUpdate;
import est.auth.Media.request.ComplaintRequest;
import est.auth.Media.request.PollVote;
import est.auth.Media.request.PostRating;
import est.auth.Media.request.PostViewedBody;
import est.auth.Media.request.Subscription;
import est.auth.Media.request.TokenRefresh;
import est.auth.Responses.PersonInfoUpdate;
import est.auth.callbacks.ActionErrorCallback;
import est.auth.callbacks.VoidCallback;
import est.auth.payload.AccountSignupRequest;
import est.auth.payload.BlankPayload;
import est.auth.payload.CountryPhoneRequest;
import est.auth.payload.DeviceInfo;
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Makes the AuthAPI calls for AuthSession and turns their answers into callbacks on the main
 * thread.
 * <p>
 * The server is found by a setting: "auth_base_url" in the ESTAuthSavedData preferences, else the
 * system property est.auth.url, else http://127.0.0.1:8080/ (the hosts of the environments are not
 * known to the app). The countries, cities, car lists and nearest city come from the reference
 * address ("ref_base_url" / est.ref.url, default base + "ref/"); the media calls from base +
 * "media/".
 * <p>
 * Requests marked "@: NeedAuth" carry "Authorization: Bearer &lt;access token&gt;". On a 401 the
 * tokens are renewed once with the refresh token and the request repeated; when the server
 * refuses the refresh token the session is told its tokens are invalid.
 * <p>
 * Errors: an HTTP error, or a 2xx answer whose "status" is not 0, gives an APIError with the
 * server's status and message and the HTTP code; a request that got no answer gives one with
 * HTTP code 0.
 */
public class RetrofitAuthRequester {
    private static final String MEDIA_COMMAND = "media";

    private final boolean isPassenger;
    private final Environment2 environment;
    private final TokenAccessor tokenAccessor;
    private final String refUrl;
    private final String mediaUrl;
    private final AuthAPI api;
    private final Gson gson = new GsonBuilder().create();
    private String sessionToken;

    public RetrofitAuthRequester(Context context, boolean isPassenger, Environment2 environment, boolean isProduction, TokenAccessor tokenAccessor) {
        this.isPassenger = isPassenger;
        this.environment = environment;
        this.tokenAccessor = tokenAccessor;
        String baseUrl = context.getSharedPreferences("ESTAuthSavedData", 0)
                .getString("auth_base_url", System.getProperty("est.auth.url", "http://127.0.0.1:8080/"));
        this.refUrl = context.getSharedPreferences("ESTAuthSavedData", 0)
                .getString("ref_base_url", System.getProperty("est.ref.url", baseUrl + "ref/"));
        this.mediaUrl = baseUrl + "media/";
        final Handler main = new Handler(Looper.getMainLooper());
        this.api = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(ApiBridge.getClient().newBuilder().addInterceptor(new AuthInterceptor()).build())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        main.post(command);
                    }
                })
                .build()
                .create(AuthAPI.class);
    }

    /**
     * Swaps the NeedAuth marker for the access token and renews the tokens once on a 401.
     */
    private class AuthInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            if (request.header("@") == null) {
                return chain.proceed(request);
            }
            Tokens used = tokenAccessor.getTokens();
            Response response = chain.proceed(authorized(request, used));
            if (response.code() != 401 || used == null || used.getRefreshToken() == null || used.getRefreshToken().isEmpty()) {
                return response;
            }
            Tokens renewed = renew(used);
            if (renewed == null) {
                return response;
            }
            response.close();
            return chain.proceed(authorized(request, renewed));
        }

        private Request authorized(Request request, Tokens tokens) {
            Request.Builder builder = request.newBuilder().removeHeader("@");
            if (tokens != null && tokens.getAccessToken() != null && !tokens.getAccessToken().isEmpty()) {
                builder.header("Authorization", "Bearer " + tokens.getAccessToken());
            }
            return builder.build();
        }
    }

    /**
     * One renewal at a time: a request that failed with tokens another request has already
     * renewed just takes the new ones.
     */
    private synchronized Tokens renew(Tokens used) throws IOException {
        Tokens current = tokenAccessor.getTokens();
        if (current != null && current != used && current.getAccessToken() != null
                && !current.getAccessToken().equals(used.getAccessToken())) {
            return current;
        }
        retrofit2.Response<TokensResponse> answer = api.updateToken(used.getRefreshToken()).execute();
        TokensResponse body = answer.body();
        if (answer.isSuccessful() && body != null && body.getStatus() == 0 && body.getPayload() != null) {
            tokenAccessor.setTokens(body.getPayload());
            return body.getPayload();
        }
        if (answer.code() >= 400 && answer.code() < 500) {
            tokenAccessor.onTokensInvalid();
        }
        return null;
    }

    private interface Done<T> {
        void onDone(T body);
    }

    private interface Failed {
        void onFailed(APIError error);
    }

    private <T> void enqueue(Call<T> call, final Done<T> done, final Failed failed) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, retrofit2.Response<T> response) {
                T body = response.body();
                if (!response.isSuccessful()) {
                    failed.onFailed(errorOf(response));
                } else if (body instanceof BaseResponse && ((BaseResponse) body).getStatus() != 0) {
                    BaseResponse base = (BaseResponse) body;
                    failed.onFailed(new APIError(base.getMessage(), base.getStatus(), response.code()));
                } else {
                    done.onDone(body);
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                failed.onFailed(new APIError(String.valueOf(t.getMessage())));
            }
        });
    }

    APIError errorOf(retrofit2.Response<?> response) {
        BaseResponse base = null;
        try {
            if (response.errorBody() != null) {
                base = gson.fromJson(response.errorBody().string(), BaseResponse.class);
            }
        } catch (Exception e) {
            base = null;
        }
        if (base != null && base.getMessage() != null) {
            return new APIError(base.getMessage(), base.getStatus(), response.code());
        }
        return new APIError(response.message(), 0, response.code());
    }

    private static String imageType(ImageType type) {
        // CarFrontLeft -> front_left
        return type.name().replaceFirst("^Car", "").replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase();
    }

    void inviteDriver(OrganizationAppRequest request, final DetailsCallback callback) {
        enqueue(api.inviteDriver(request), body -> callback.onSuccess(body.getPayload()), callback::onError);
    }

    void inviteDriverDefault(String acronym, final DefaultsCallback callback) {
        enqueue(api.inviteDriverDefault(acronym), body -> callback.onSuccess(), callback::onError);
    }

    void registerDriver(DriverInviteRequest request, final RequestCallback callback) {
        enqueue(api.registerDriver(request), body -> callback.onSuccess(), callback::onError);
    }

    void getDriverInfo(long driverId, final UserCallback callback) {
        enqueue(api.getDriverInfo(driverId), body -> callback.onSuccess(body.getPayload()), callback::onError);
    }

    void updateDriverInfo(long driverId, DriverInfo info, final DriverInfoCallback callback) {
        enqueue(api.updateDriverInfo(driverId, info), body -> callback.onSuccess(), callback::onError);
    }

    void getOrganizations(String phone, long cityId, String acronym, final OrganizationsCallback callback) {
        enqueue(api.getOrganizations(phone, cityId, acronym), body -> callback.onSuccess(body.getPayload()), callback::onError);
    }

    void login(RegisterRequest request, final TokenCallback callback) {
        enqueue(api.login(request), body -> callback.onSuccess(body.getPayload()), callback::onError);
    }

    void logout(boolean all, RefreshTokenRequest request, final ProfileCallback callback) {
        enqueue(all ? api.logoutAll(request) : api.logout(request), body -> callback.onSuccess(), callback::onError);
    }

    void sendPasswordRecoveryMail(String email, final CodeCallback callback) {
        enqueue(api.sendPasswordRecoveryMail(email), body -> callback.onSuccess(), callback::onError);
    }

    void sendPasswordRecoverySMS(String phone, final CodeCallback callback) {
        enqueue(api.sendPasswordRecoverySMS(phone), body -> callback.onSuccess(), callback::onError);
    }

    void recoverPasswordBySMS(PasswordResetRequest request, final DeviceCallback callback) {
        enqueue(api.recoverPasswordBySMS(request), body -> callback.onSuccess(), callback::onError);
    }

    void recoverPasswordCheckCode(String phone, String code, final AddressCallback callback) {
        enqueue(api.recoverPasswordCheckCode(phone, code), body -> callback.onSuccess(), callback::onError);
    }

    void sendConfirmationMail(String login, final PasswordCallback callback) {
        enqueue(api.sendConfirmationMail(login), body -> callback.onSuccess(), callback::onError);
    }

    void registerUser(AccountSignupRequest request, final TokenCallback callback) {
        enqueue(api.registerUser(request), body -> callback.onSuccess(body.getPayload().getTokens()), callback::onError);
    }

    /**
     * afterLogin is not sent: the code goes out with the tokens the session holds, if any.
     */
    void useRefcode(RoleRefcodeRequest request, boolean afterLogin, final VoidCallback callback) {
        enqueue(api.useRefcode(request), body -> callback.onSuccess(), callback::onError);
    }

    void addPhone(LocalizedPhoneRequest request, final SettingsCallback callback) {
        enqueue(api.addPhone(request), body -> callback.onSuccess(), callback::onError);
    }

    void addEmail(String email, final FeedbackCallback callback) {
        enqueue(api.addEmail(email), body -> callback.onSuccess(), callback::onError);
    }

    void deleteEmail(String email, final ActionErrorCallback callback) {
        enqueue(api.deleteEmail(email), body -> callback.onSuccess(), callback::onError);
    }

    void requestSMS(PhoneLanguageRequest request, final ItemCallback callback) {
        enqueue(api.requestSMS(request), body -> callback.onSuccess(), callback::onError);
    }

    void confirmPhone(PhoneCodeRequest request, final LocationCallback callback) {
        enqueue(api.confirmPhone(request), body -> callback.onSuccess(), callback::onError);
    }

    void requestCallConfirmation(CountryPhoneRequest request, final OrderCallback callback) {
        enqueue(api.requestCallConfirmation(request), body -> callback.onSuccess(body.getPayload().getPhoneNumber()), callback::onError);
    }

    void registerPushToken(PushTokenRegistration registration, final RideCallback callback) {
        enqueue(api.registerPushToken(registration), body -> callback.onSuccess(), callback::onError);
    }

    /**
     * byEmail true looks the login up as an e-mail, false as a phone.
     */
    void findPerson(String login, boolean byEmail, final ConfirmCallback callback) {
        enqueue(api.findPerson(byEmail ? login : null, byEmail ? null : login), body -> callback.onSuccess(body.getPayload()), callback::onError);
    }

    void putPersonInfo(PersonInfoUpdate info, final ReceiptCallback callback) {
        enqueue(api.putPersonInfo(info), body -> callback.onSuccess(), callback::onError);
    }

    void getCarBrandList(Long id, final RideDetailsCallback callback) {
        enqueue(api.getCarBrandList(refUrl + "car-brands", id), body -> callback.onSuccess(body.getCarBrands()), callback::onError);
    }

    void getCarModelList(Long id, final RideHistoryCallback callback) {
        enqueue(api.getCarModelList(refUrl + "car-models", id), body -> callback.onSuccess(body.getCarModels()), callback::onError);
    }

    void getCarModelLineList(Long id, final RideStatusCallback callback) {
        enqueue(api.getCarModelLineList(refUrl + "car-model-lines", id), body -> callback.onSuccess(body.getCarModelLines()), callback::onError);
    }

    void getCarRegnumMaskList(Long id, final RideEstimateCallback callback) {
        enqueue(api.getCarRegnumMaskList(refUrl + "car-regnum-masks", id), body -> callback.onSuccess(body.getCarRegnumMasks()), callback::onError);
    }

    void getCarColorList(Long id, final DriverListCallback callback) {
        enqueue(api.getCarColorList(refUrl + "car-colors", id), body -> callback.onSuccess(body.getCarColors()), callback::onError);
    }

    void getCountryList(final EventCallback callback) {
        enqueue(api.getCountryList(refUrl + "countries"), body -> callback.onSuccess(body.getCountries()), callback::onError);
    }

    void getCityList(long countryId, final RatingCallback callback) {
        enqueue(api.getCityList(refUrl + "cities", countryId), body -> callback.onSuccess(body.getCities()), callback::onError);
    }

    void bindCard(final UpdateCallback callback) {
        enqueue(api.bindCard(), body -> callback.onSuccess(body.getPayload().getFormUrl()), callback::onError);
    }

    void setDefaultCard(long cardId, final PromotionsCallback callback) {
        enqueue(api.setDefaultCard(cardId), body -> callback.onSuccess(), callback::onError);
    }

    void deleteCard(long cardId, final CardRemovalCallback callback) {
        enqueue(api.deleteCard(cardId), body -> callback.onSuccess(), callback::onError);
    }

    void getCheckDetails(long paymentId, final AddressLookupCallback callback) {
        enqueue(api.getCheckDetails(paymentId), body -> {
            if (body.getPayload() == null || body.getPayload().isEmpty()) {
                callback.onError(new APIError("no receipt", 0, 200));
            } else {
                callback.onSuccess(body.getPayload());
            }
        }, callback::onError);
    }

    void getCreditCards(final CardsCallback callback) {
        enqueue(api.getCreditCards(), body -> callback.onSuccess(body.getPayload()), callback::onError);
    }

    void getPersonAvatarUrl(long personId, String resolution, final AvatarCallback callback) {
        enqueue(api.getPersonAvatarUrl(personId, resolution), body -> callback.onSuccess(body.getPayload()), callback::onError);
    }

    void getPersonAvatarUploadUrl(final SurveyCallback callback) {
        enqueue(api.getPersonAvatarUploadUrl(), body -> callback.onSuccess(body.getPayload()), callback::onError);
    }

    void getPersonCarImageUploadUrl(ImageType type, long carId, long driverId, final SurveyCallback callback) {
        enqueue(api.getPersonCarImageUploadUrl(carId, imageType(type), driverId), body -> callback.onSuccess(body.getPayload()), callback::onError);
    }

    void getCarImageUrl(ImageType type, long carId, String resolution, final AvatarCallback callback) {
        enqueue(resolution == null ? api.getCarImageUrl(carId, imageType(type)) : api.getCarImageUrl(carId, imageType(type), resolution),
                body -> callback.onSuccess(body.getPayload()), callback::onError);
    }

    /**
     * onError: the server refused the refresh token; onFailure: no answer came.
     */
    void updateToken(String refreshToken, final RefreshTokenCallback callback) {
        enqueue(api.updateToken(refreshToken), body -> callback.onSuccess(body.getPayload()),
                error -> {
                    if (error.getHttpCode() == 0) {
                        callback.onFailure(error);
                    } else {
                        callback.onError(error);
                    }
                });
    }

    void uploadBinaryContent(String url, File file, final UploadCallback callback) {
        enqueue(api.uploadBinaryContent(url, RequestBody.create(MediaType.parse("image/jpeg"), file)), body -> callback.onSuccess(), callback::onError);
    }

    void finishCardBinding(String orderId, final SearchCallback callback) {
        enqueue(api.finishCardBinding(orderId), body -> callback.onSuccess(), callback::onError);
    }

    void getPhoneByDeviceId(String deviceId, String imei, final FormCallback callback) {
        Call<est.auth.Inner.dto.PhoneCountryInfoResponse> call;
        if (isPassenger) {
            call = api.getPhoneByDeviceId(new BlankPayload());
        } else {
            DeviceInfo info = new DeviceInfo();
            info.setDeviceId(deviceId);
            info.setImei(imei);
            call = api.getPhoneByDeviceId(info);
        }
        enqueue(call, body -> callback.onSuccess(body.getPayload()), callback::onError);
    }

    void setPasswordByDeviceIdAndImei(LoginRequest request, final TimeoutCallback callback) {
        enqueue(api.setPasswordByDeviceIdAndImei(request), body -> callback.onTimeout(body.getPayload().getPersonId()), callback::onError);
    }

    void getPerson(final PersonCallback callback) {
        enqueue(api.getPerson(), body -> callback.onSuccess(body.getPayload()), callback::onError);
    }

    void getNearestCity(Double lat, Double lon, final CityCallback callback) {
        enqueue(api.getNearestCity(refUrl + "nearest-city", lat, lon), body -> callback.onSuccess(body.getNearestCity()), error -> callback.onFailure());
    }

    void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    void clearSessionToken() {
        this.sessionToken = null;
    }

    void getMediaSessionToken(String refreshToken, final StringResultListener listener) {
        enqueue(api.getMediaSessionToken(mediaUrl, MEDIA_COMMAND, new TokenRefresh("session", refreshToken)),
                body -> listener.onLoaded(body.getData().getToken()), error -> listener.onFailure());
    }

    void getMediaUser(final PublicationLoadListener listener) {
        enqueue(api.getMediaUser(mediaUrl, MEDIA_COMMAND, sessionToken), body -> listener.onLoaded(body.getData().getUser()), error -> listener.onFailure());
    }

    void getMediaPost(final long postId, final CommentLoadListener listener) {
        enqueue(api.getMediaPost(mediaUrl, MEDIA_COMMAND, "post", postId, "full", sessionToken), post ->
                enqueue(api.getPostComments(mediaUrl, MEDIA_COMMAND, "comments", postId, sessionToken), comments -> {
                    post.getData().getPost().setReplies(comments.getData().getComments());
                    listener.onLoaded(post.getData().getPost());
                }, error -> listener.onFailure()), error -> listener.onFailure());
    }

    void getMediaPostGroup(long id, final FeedLoadListener listener) {
        enqueue(api.getMediaPostGroup(mediaUrl, MEDIA_COMMAND, "pg", id, "full", sessionToken), body -> listener.onLoaded(body.getData().getPg()), error -> listener.onFailure());
    }

    void setPostAsViewed(Long postId, final ToggleListener listener) {
        enqueue(api.setPostAsViewed(mediaUrl, MEDIA_COMMAND, new PostViewedBody("viewed", postId), sessionToken), body -> listener.onOpen(), error -> listener.onClose());
    }

    void setJournalSubscription(Long pgId, boolean subscribe, final ToggleListener listener) {
        Call<est.auth.Media.response.PostResponse> call = subscribe
                ? api.addJournalSubscription(mediaUrl, MEDIA_COMMAND, new Subscription(pgId, "subscribe"), sessionToken)
                : api.deleteJournalSubscription(mediaUrl, MEDIA_COMMAND, "unsubscribe", pgId, sessionToken);
        enqueue(call, body -> listener.onOpen(), error -> listener.onClose());
    }

    void addMediaComment(String text, long postId, Long replyTo, final CommentCallback callback) {
        enqueue(api.addMediaComment(mediaUrl, MEDIA_COMMAND, new CommentReply("add", postId, replyTo, text), sessionToken), body -> callback.onLoaded(body.getData().getComment()), error -> callback.onFailure());
    }

    void deleteMediaComment(long commentId, final ToggleListener listener) {
        enqueue(api.deleteMediaComment(mediaUrl, MEDIA_COMMAND, "delete", commentId, sessionToken), body -> listener.onOpen(), error -> listener.onClose());
    }

    void updateMediaComment(String text, long commentId, long postId, final ReplyCallback callback) {
        enqueue(api.updateMediaComment(mediaUrl, MEDIA_COMMAND, new CommentUpdate("update", commentId, postId, text), sessionToken), body -> callback.onLoaded(body.getData().getComment()), error -> callback.onFailure());
    }

    void voteInMediaSurvey(long surveyId, long optionId, final SelectionListener listener) {
        enqueue(api.voteInMediaSurvey(mediaUrl, MEDIA_COMMAND, new PollVote(surveyId, optionId), sessionToken), body -> listener.onOpen(), error -> listener.onClose());
    }

    void getMediaCategory(long categoryId, final CategoryLoadListener listener) {
        enqueue(api.getMediaCategory(mediaUrl, MEDIA_COMMAND, "category", categoryId, "full", sessionToken), body -> listener.onLoaded(body.getData().getCategory()), error -> listener.onFailure());
    }

    void getMediaSurvey(long id, final SurveyLoadListener listener) {
        enqueue(api.getMediaSurvey(mediaUrl, MEDIA_COMMAND, id, sessionToken), body -> listener.onLoaded(body.getData().getSurvey()), error -> listener.onFailure());
    }

    void getMediaIds(long postId, final IdsLoadListener listener) {
        enqueue(api.getRelativeMediaPosts(mediaUrl, MEDIA_COMMAND, "relative", postId, "5", sessionToken), body -> listener.onLoaded(body.getData().getPosts().getPopularIds()), error -> listener.onFailure());
    }

    void getMediaPostsById(ArrayList<Long> ids, final PostsLoadListener listener) {
        StringBuilder list = new StringBuilder();
        for (Long id : ids) {
            list.append(list.length() > 0 ? "," : "").append(id);
        }
        enqueue(api.getMediaPostsById(mediaUrl, MEDIA_COMMAND, "previews", list.toString(), "short", sessionToken), body -> listener.onLoaded(body.getData().getPreviews()), error -> listener.onFailure());
    }

    void setPostRating(long postId, final Rating rating, final ExpandListener listener) {
        enqueue(api.setPostRating(mediaUrl, MEDIA_COMMAND, new PostRating(postId, rating.name().toLowerCase()), sessionToken), body -> listener.onOpen(), error -> listener.onClose());
    }

    void setCommentRating(long postId, long commentId, Rating rating, final ExpandListener listener) {
        enqueue(api.setCommentRating(mediaUrl, MEDIA_COMMAND, new CommentRating("rate", postId, commentId, rating.name().toLowerCase()), sessionToken), body -> listener.onOpen(), error -> listener.onClose());
    }

    void getMediaItems(final ItemsLoadListener listener) {
        enqueue(api.getMediaCommentComplaints(mediaUrl, MEDIA_COMMAND, "complaint_reasons", sessionToken), body -> listener.onLoaded(body.getData().getReasons()), error -> listener.onFailure());
    }

    void addCommentComplaint(String text, long commentId, long reasonId, final OpenCloseListener listener) {
        enqueue(api.addCommentComplaint(mediaUrl, MEDIA_COMMAND, new ComplaintRequest("complain", commentId, reasonId, text), sessionToken), body -> listener.onOpen(), error -> listener.onClose());
    }
}
