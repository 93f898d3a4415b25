/*
 * Wraps each AuthAPI call in one pattern: build the Retrofit call, then hand it to enqueue with a
 * Done that unpacks the payload into the caller's callback and a Failed that forwards the APIError
 * or drops it. The constructor builds a single AuthAPI whose OkHttp client carries AuthInterceptor
 * and whose callbacks are posted to the main looper. AuthInterceptor and renew share the tokens
 * held by tokenAccessor, and renew is synchronized so that concurrent 401s do not each spend the
 * refresh token. Reference and media calls pass absolute URLs built from refUrl and mediaUrl.
 * Media calls also carry sessionToken, which is null until setSessionToken is called and becomes
 * null again after clearSessionToken.
 */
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
import est.auth.Inner.dto.CallConfirmationResponse;
import est.auth.Inner.dto.CarBrandsResponse;
import est.auth.Inner.dto.CarColorsResponse;
import est.auth.Inner.dto.CarModelLinesResponse;
import est.auth.Inner.dto.CarModelsResponse;
import est.auth.Inner.dto.CarRegnumMasksResponse;
import est.auth.Inner.dto.ChecksResponse;
import est.auth.Inner.dto.CitiesResponse;
import est.auth.Inner.dto.CountriesResponse;
import est.auth.Inner.dto.CreditCardsResponse;
import est.auth.Inner.dto.DriverInfoResponse;
import est.auth.Inner.dto.DriverInviteResponse;
import est.auth.Inner.dto.MessageResponse;
import est.auth.Inner.dto.NearestCityResponse;
import est.auth.Inner.dto.OrganizationsResponse;
import est.auth.Inner.dto.PersonFindResponse;
import est.auth.Inner.dto.PersonIdResponse;
import est.auth.Inner.dto.PersonInfoResponse;
import est.auth.Inner.dto.PhoneCountryInfoResponse;
import est.auth.Inner.dto.RedirectResponse;
import est.auth.Inner.dto.TokensWrapperResponse;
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
import est.auth.Media.response.CategoryResponse;
import est.auth.Media.response.CommentResponse;
import est.auth.Media.response.CommentsResponse;
import est.auth.Media.response.ContentResponse;
import est.auth.Media.response.PgResponse;
import est.auth.Media.response.PostResponse;
import est.auth.Media.response.PostsResponse;
import est.auth.Media.response.PreviewsResponse;
import est.auth.Media.response.ReasonsResponse;
import est.auth.Media.response.SurveyResponse;
import est.auth.Media.response.UserResponse;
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
    /**
     * Passed as the second argument of every media call, next to mediaUrl.
     */
    private static final String MEDIA_COMMAND = "media";

    /**
     * Read only by getPhoneByDeviceId: when true, an empty payload goes out instead of the device
     * identifiers.
     */
    private final boolean isPassenger;
    private final Environment2 environment;
    /**
     * The one place tokens live for this class: AuthInterceptor reads them for each marked
     * request, and renew stores renewed tokens or reports a refused refresh token here.
     */
    private final TokenAccessor tokenAccessor;
    private final String refUrl;
    /**
     * Absolute prefix for media calls; unlike refUrl it has no separate setting and always follows
     * the base address.
     */
    private final String mediaUrl;
    private final AuthAPI api;
    /**
     * Shared by the Retrofit converter and by errorOf, so success bodies and error bodies are
     * parsed the same way.
     */
    private final Gson gson = new GsonBuilder().create();
    /**
     * Sent with every media call; there is no check for null, so media calls made before
     * setSessionToken go out with a null token.
     */
    private String sessionToken;

    /** The server's address by the setting: "auth_base_url", else est.auth.url, else http://127.0.0.1:8080/. */
    public static String baseUrl(Context context) {
        // Mode 0 is Context.MODE_PRIVATE. The value is used verbatim, so a saved address must end
        // with "/": Retrofit's baseUrl rejects one that does not, and the "ref/" and "media/"
        // suffixes are appended with no separator.
        return context.getSharedPreferences("ESTAuthSavedData", 0)
                .getString("auth_base_url", System.getProperty("est.auth.url", "http://127.0.0.1:8080/"));
    }

    public RetrofitAuthRequester(Context context, boolean isPassenger, Environment2 environment, boolean isProduction, TokenAccessor tokenAccessor) {
        this.isPassenger = isPassenger;
        this.environment = environment;
        this.tokenAccessor = tokenAccessor;
        // Read once, so a later change to the saved address only takes effect in a new requester.
        String baseUrl = baseUrl(context);
        this.refUrl = context.getSharedPreferences("ESTAuthSavedData", 0)
                .getString("ref_base_url", System.getProperty("est.ref.url", baseUrl + "ref/"));
        this.mediaUrl = baseUrl + "media/";
        // Created here so that the executor below posts every Retrofit callback to the UI thread.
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
            // The "@" header is the marker set on authenticated endpoints; requests without it go
            // straight through, unchanged.
            Request request = chain.request();
            if (request.header("@") == null) {
                return chain.proceed(request);
            }
            // Kept as the exact object used, so renew can tell whether another request has already
            // replaced it.
            Tokens used = tokenAccessor.getTokens();
            // The marker header is stripped even when there is no access token, so the server
            // never sees "@".
            Response response = chain.proceed(authorized(request, used));
            // Renewal happens only for a 401 that comes with a non-empty refresh token; any other
            // status, including 403, is returned as it is and handled by enqueue.
            if (response.code() != 401 || used == null || used.getRefreshToken() == null || used.getRefreshToken().isEmpty()) {
                return response;
            }
            Tokens renewed;
            // A network failure during renewal closes the 401 response and fails the whole call,
            // which reaches onFailure as an APIError with HTTP code 0.
            try {
                renewed = renew(used);
            } catch (IOException e) {
                response.close();
                throw e;
            }
            // With no new tokens, the original 401 is returned, and enqueue turns it into an
            // APIError through errorOf.
            if (renewed == null) {
                return response;
            }
            // The first response is closed before the request is repeated, so its connection is
            // freed; the repeat is sent only once, and a second 401 is returned as it is.
            response.close();
            return chain.proceed(authorized(request, renewed));
        }

        /**
         * Builds a copy of the request, so the original request in the chain keeps its marker for
         * the repeat.
         */
        private Request authorized(Request request, Tokens tokens) {
            Request.Builder builder = request.newBuilder().removeHeader("@");
            // A null or empty access token leaves the request without an Authorization header
            // rather than sending "Bearer ".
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
        // Inside the lock, a holder whose access token differs from the one that failed means
        // another thread renewed while this one waited, so its tokens are reused without spending
        // the refresh token again.
        Tokens current = tokenAccessor.getTokens();
        if (current != null && current != used && current.getAccessToken() != null
                && !current.getAccessToken().equals(used.getAccessToken())) {
            return current;
        }
        // Runs synchronously on the thread of the intercepted call, which stays blocked, as do
        // other renewals waiting on the lock, until the server answers.
        retrofit2.Response<TokensResponse> answer = api.updateToken(used.getRefreshToken()).execute();
        TokensResponse body = answer.body();
        // Success needs both a 2xx answer and status 0 with a payload; the new tokens are stored
        // before they are returned, so later requests and waiting threads see them.
        if (answer.isSuccessful() && body != null && body.getStatus() == 0 && body.getPayload() != null) {
            tokenAccessor.setTokens(body.getPayload());
            return body.getPayload();
        }
        // Only a 4xx answer marks the tokens invalid; a 5xx or a 2xx with a non-zero status
        // returns null and keeps the old tokens, so a later 401 can try renewing again.
        if (answer.code() >= 400 && answer.code() < 500) {
            tokenAccessor.onTokensInvalid();
        }
        return null;
    }

    /**
     * Receives the parsed body of an answer that enqueue judged successful.
     */
    private interface Done<T> {
        void onDone(T body);
    }

    /**
     * Receives every failure of a call, whether from HTTP, a non-zero status or no answer.
     */
    private interface Failed {
        void onFailed(APIError error);
    }

    /**
     * Sorts each answer into exactly one of done or failed; both run on the main thread through
     * the callback executor.
     */
    private <T> void enqueue(Call<T> call, final Done<T> done, final Failed failed) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, retrofit2.Response<T> response) {
                T body = response.body();
                // Any non-2xx code, including a 401 that AuthInterceptor could not renew, becomes
                // an APIError built from the error body.
                if (!response.isSuccessful()) {
                    failed.onFailed(errorOf(response));
                } else if (body instanceof BaseResponse && ((BaseResponse) body).getStatus() != 0) {
                    BaseResponse base = (BaseResponse) body;
                    failed.onFailed(new APIError(base.getMessage(), base.getStatus(), response.code()));
                } else {
                    // A successful answer with an empty body passes null to done.
                    done.onDone(body);
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // Single-argument APIError for calls that got no answer; String.valueOf turns a
                // missing message into the text "null" instead of passing null.
                failed.onFailed(new APIError(String.valueOf(t.getMessage())));
            }
        });
    }

    /**
     * Package-private, so other classes in this package can build errors the same way from a
     * failed response.
     */
    APIError errorOf(retrofit2.Response<?> response) {
        BaseResponse base = null;
        try {
            if (response.errorBody() != null) {
                // The error body can be read only once; a body that is not JSON of the
                // BaseResponse shape throws, and the catch below turns that into null.
                base = gson.fromJson(response.errorBody().string(), BaseResponse.class);
            }
        } catch (Exception e) {
            base = null;
        }
        // The server's message wins when one was parsed; otherwise the HTTP reason phrase is used
        // with status 0, e.g. a 502 with an HTML body gives APIError(response.message(), 0, 502).
        if (base != null && base.getMessage() != null) {
            return new APIError(base.getMessage(), base.getStatus(), response.code());
        }
        return new APIError(response.message(), 0, response.code());
    }

    /**
     * Strips only a leading "Car", inserts "_" only between a lower-case and an upper-case letter,
     * then lowers everything, so a run of capitals such as "ABTest" becomes "abtest" with no
     * split.
     */
    private static String imageType(ImageType type) {
        // CarFrontLeft -> front_left
        return type.name().replaceFirst("^Car", "").replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase();
    }

    /**
     * Passes the invite payload itself to DetailsCallback; failures pass the APIError through
     * unchanged, as in most of the account methods below.
     */
    void inviteDriver(OrganizationAppRequest request, final DetailsCallback callback) {
        enqueue(api.inviteDriver(request), new Done<DriverInviteResponse>() {
            @Override
            public void onDone(DriverInviteResponse body) {
                callback.onSuccess(body.getPayload());
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Only the outcome matters: on success the BaseResponse body is dropped and onSuccess takes no
     * arguments.
     */
    void inviteDriverDefault(String acronym, final DefaultsCallback callback) {
        enqueue(api.inviteDriverDefault(acronym), new Done<BaseResponse>() {
            @Override
            public void onDone(BaseResponse body) {
                callback.onSuccess();
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Success carries no data; onError receives HTTP, status and no-answer errors alike.
     */
    void registerDriver(DriverInviteRequest request, final RequestCallback callback) {
        enqueue(api.registerDriver(request), new Done<BaseResponse>() {
            @Override
            public void onDone(BaseResponse body) {
                callback.onSuccess();
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * The driver is chosen by id and the payload is handed to UserCallback without being read.
     */
    void getDriverInfo(long driverId, final UserCallback callback) {
        enqueue(api.getDriverInfo(driverId), new Done<DriverInfoResponse>() {
            @Override
            public void onDone(DriverInfoResponse body) {
                callback.onSuccess(body.getPayload());
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Sends the whole DriverInfo object as the body; success reports no data.
     */
    void updateDriverInfo(long driverId, DriverInfo info, final DriverInfoCallback callback) {
        enqueue(api.updateDriverInfo(driverId, info), new Done<BaseResponse>() {
            @Override
            public void onDone(BaseResponse body) {
                callback.onSuccess();
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * All three filters are passed through as given; onSuccess receives the organizations payload.
     */
    void getOrganizations(String phone, long cityId, String acronym, final OrganizationsCallback callback) {
        enqueue(api.getOrganizations(phone, cityId, acronym), new Done<OrganizationsResponse>() {
            @Override
            public void onDone(OrganizationsResponse body) {
                callback.onSuccess(body.getPayload());
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Hands the TokensResponse payload to the callback without storing it; saving the tokens into
     * tokenAccessor is left to the caller.
     */
    void login(RegisterRequest request, final TokenCallback callback) {
        enqueue(api.login(request), new Done<TokensResponse>() {
            @Override
            public void onDone(TokensResponse body) {
                callback.onSuccess(body.getPayload());
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                callback.onError(error);
            }
        });
    }

    void logout(boolean all, RefreshTokenRequest request, final ProfileCallback callback) {
        // The same refresh-token body goes to one of two endpoints: all true picks logoutAll,
        // false picks logout.
        enqueue(all ? api.logoutAll(request) : api.logout(request), new Done<BaseResponse>() {
            @Override
            public void onDone(BaseResponse body) {
                callback.onSuccess();
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Success means only that the server accepted the request, with status 0; no data comes back.
     */
    void sendPasswordRecoveryMail(String email, final CodeCallback callback) {
        enqueue(api.sendPasswordRecoveryMail(email), new Done<BaseResponse>() {
            @Override
            public void onDone(BaseResponse body) {
                callback.onSuccess();
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Same handling as the mail variant, but keyed by phone.
     */
    void sendPasswordRecoverySMS(String phone, final CodeCallback callback) {
        enqueue(api.sendPasswordRecoverySMS(phone), new Done<BaseResponse>() {
            @Override
            public void onDone(BaseResponse body) {
                callback.onSuccess();
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * The reset payload is sent as it is; success carries no data.
     */
    void recoverPasswordBySMS(PasswordResetRequest request, final DeviceCallback callback) {
        enqueue(api.recoverPasswordBySMS(request), new Done<BaseResponse>() {
            @Override
            public void onDone(BaseResponse body) {
                callback.onSuccess();
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Phone and code go out as separate arguments; a wrong code arrives as onError with the
     * server's status.
     */
    void recoverPasswordCheckCode(String phone, String code, final AddressCallback callback) {
        enqueue(api.recoverPasswordCheckCode(phone, code), new Done<BaseResponse>() {
            @Override
            public void onDone(BaseResponse body) {
                callback.onSuccess();
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Success reports nothing back; the login is passed through as given.
     */
    void sendConfirmationMail(String login, final PasswordCallback callback) {
        enqueue(api.sendConfirmationMail(login), new Done<BaseResponse>() {
            @Override
            public void onDone(BaseResponse body) {
                callback.onSuccess();
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Unlike login, the tokens are nested one level deeper in the payload, so getTokens() is read
     * from it.
     */
    void registerUser(AccountSignupRequest request, final TokenCallback callback) {
        enqueue(api.registerUser(request), new Done<TokensWrapperResponse>() {
            @Override
            public void onDone(TokensWrapperResponse body) {
                callback.onSuccess(body.getPayload().getTokens());
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * afterLogin is not sent: the code goes out with the tokens the session holds, if any.
     */
    void useRefcode(RoleRefcodeRequest request, boolean afterLogin, final VoidCallback callback) {
        // Whether the session holds tokens decides, through the "@" marker, whether the request is
        // authorized; afterLogin itself changes nothing here.
        enqueue(api.useRefcode(request), new Done<BaseResponse>() {
            @Override
            public void onDone(BaseResponse body) {
                callback.onSuccess();
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * The localized phone request is sent as it is; success carries no data.
     */
    void addPhone(LocalizedPhoneRequest request, final SettingsCallback callback) {
        enqueue(api.addPhone(request), new Done<BaseResponse>() {
            @Override
            public void onDone(BaseResponse body) {
                callback.onSuccess();
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Sends only the address; success carries no data.
     */
    void addEmail(String email, final FeedbackCallback callback) {
        enqueue(api.addEmail(email), new Done<BaseResponse>() {
            @Override
            public void onDone(BaseResponse body) {
                callback.onSuccess();
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Same shape as addEmail, reported through ActionErrorCallback.
     */
    void deleteEmail(String email, final ActionErrorCallback callback) {
        enqueue(api.deleteEmail(email), new Done<BaseResponse>() {
            @Override
            public void onDone(BaseResponse body) {
                callback.onSuccess();
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Asks for a confirmation code by SMS; success carries no data.
     */
    void requestSMS(PhoneLanguageRequest request, final ItemCallback callback) {
        enqueue(api.requestSMS(request), new Done<BaseResponse>() {
            @Override
            public void onDone(BaseResponse body) {
                callback.onSuccess();
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Sends the phone and code together; a rejected code comes back through onError.
     */
    void confirmPhone(PhoneCodeRequest request, final LocationCallback callback) {
        enqueue(api.confirmPhone(request), new Done<BaseResponse>() {
            @Override
            public void onDone(BaseResponse body) {
                callback.onSuccess();
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Only the phone number inside the payload reaches the callback; other payload fields are
     * dropped.
     */
    void requestCallConfirmation(CountryPhoneRequest request, final OrderCallback callback) {
        enqueue(api.requestCallConfirmation(request), new Done<CallConfirmationResponse>() {
            @Override
            public void onDone(CallConfirmationResponse body) {
                callback.onSuccess(body.getPayload().getPhoneNumber());
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * The PushTokenRegistration body is sent as it is; success carries no data.
     */
    void registerPushToken(PushTokenRegistration registration, final RideCallback callback) {
        enqueue(api.registerPushToken(registration), new Done<BaseResponse>() {
            @Override
            public void onDone(BaseResponse body) {
                callback.onSuccess();
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * byEmail true looks the login up as an e-mail, false as a phone.
     */
    void findPerson(String login, boolean byEmail, final ConfirmCallback callback) {
        enqueue(api.findPerson(byEmail ? login : null, byEmail ? null : login), new Done<PersonFindResponse>() {
            @Override
            public void onDone(PersonFindResponse body) {
                callback.onSuccess(body.getPayload());
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Sends the update object as the body; success carries no data.
     */
    void putPersonInfo(PersonInfoUpdate info, final ReceiptCallback callback) {
        enqueue(api.putPersonInfo(info), new Done<BaseResponse>() {
            @Override
            public void onDone(BaseResponse body) {
                callback.onSuccess();
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Reference calls pass an absolute URL, so the request goes to refUrl rather than the base
     * address; a null id is passed on as is.
     */
    void getCarBrandList(Long id, final RideDetailsCallback callback) {
        enqueue(api.getCarBrandList(refUrl + "car-brands", id), new Done<CarBrandsResponse>() {
            @Override
            public void onDone(CarBrandsResponse body) {
                callback.onSuccess(body.getCarBrands());
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Same pattern as the brands call, on the "car-models" path, handing over getCarModels().
     */
    void getCarModelList(Long id, final RideHistoryCallback callback) {
        enqueue(api.getCarModelList(refUrl + "car-models", id), new Done<CarModelsResponse>() {
            @Override
            public void onDone(CarModelsResponse body) {
                callback.onSuccess(body.getCarModels());
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Same pattern on "car-model-lines", handing over getCarModelLines().
     */
    void getCarModelLineList(Long id, final RideStatusCallback callback) {
        enqueue(api.getCarModelLineList(refUrl + "car-model-lines", id), new Done<CarModelLinesResponse>() {
            @Override
            public void onDone(CarModelLinesResponse body) {
                callback.onSuccess(body.getCarModelLines());
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Same pattern on "car-regnum-masks", handing over getCarRegnumMasks().
     */
    void getCarRegnumMaskList(Long id, final RideEstimateCallback callback) {
        enqueue(api.getCarRegnumMaskList(refUrl + "car-regnum-masks", id), new Done<CarRegnumMasksResponse>() {
            @Override
            public void onDone(CarRegnumMasksResponse body) {
                callback.onSuccess(body.getCarRegnumMasks());
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Same pattern on "car-colors", handing over getCarColors().
     */
    void getCarColorList(Long id, final DriverListCallback callback) {
        enqueue(api.getCarColorList(refUrl + "car-colors", id), new Done<CarColorsResponse>() {
            @Override
            public void onDone(CarColorsResponse body) {
                callback.onSuccess(body.getCarColors());
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * The only reference call with no filter argument; the country list is read directly from the
     * response object rather than from a payload.
     */
    void getCountryList(final EventCallback callback) {
        enqueue(api.getCountryList(refUrl + "countries"), new Done<CountriesResponse>() {
            @Override
            public void onDone(CountriesResponse body) {
                callback.onSuccess(body.getCountries());
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * countryId is a primitive long, so unlike the car lists this filter is always sent.
     */
    void getCityList(long countryId, final RatingCallback callback) {
        enqueue(api.getCityList(refUrl + "cities", countryId), new Done<CitiesResponse>() {
            @Override
            public void onDone(CitiesResponse body) {
                callback.onSuccess(body.getCities());
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Only the form URL from the payload reaches the callback.
     */
    void bindCard(final UpdateCallback callback) {
        enqueue(api.bindCard(), new Done<RedirectResponse>() {
            @Override
            public void onDone(RedirectResponse body) {
                callback.onSuccess(body.getPayload().getFormUrl());
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Marks the card by id; success carries no data.
     */
    void setDefaultCard(long cardId, final PromotionsCallback callback) {
        enqueue(api.setDefaultCard(cardId), new Done<BaseResponse>() {
            @Override
            public void onDone(BaseResponse body) {
                callback.onSuccess();
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Removes the card by id; success carries no data.
     */
    void deleteCard(long cardId, final CardRemovalCallback callback) {
        enqueue(api.deleteCard(cardId), new Done<BaseResponse>() {
            @Override
            public void onDone(BaseResponse body) {
                callback.onSuccess();
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Turns a success with a null or empty payload into an error: APIError("no receipt", 0, 200),
     * whose HTTP code 200 distinguishes it from a call that got no answer (code 0).
     */
    void getCheckDetails(long paymentId, final AddressLookupCallback callback) {
        enqueue(api.getCheckDetails(paymentId), new Done<ChecksResponse>() {
            @Override
            public void onDone(ChecksResponse body) {
                if (body.getPayload() == null || body.getPayload().isEmpty()) {
                    callback.onError(new APIError("no receipt", 0, 200));
                } else {
                    callback.onSuccess(body.getPayload());
                }
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Hands the card list payload to the callback as it is.
     */
    void getCreditCards(final CardsCallback callback) {
        enqueue(api.getCreditCards(), new Done<CreditCardsResponse>() {
            @Override
            public void onDone(CreditCardsResponse body) {
                callback.onSuccess(body.getPayload());
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Passes the resolution string through unchanged; the URL text in the payload reaches the
     * callback.
     */
    void getPersonAvatarUrl(long personId, String resolution, final AvatarCallback callback) {
        enqueue(api.getPersonAvatarUrl(personId, resolution), new Done<MessageResponse>() {
            @Override
            public void onDone(MessageResponse body) {
                callback.onSuccess(body.getPayload());
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Needs no arguments; the URL text in the payload reaches the callback.
     */
    void getPersonAvatarUploadUrl(final SurveyCallback callback) {
        enqueue(api.getPersonAvatarUploadUrl(), new Done<MessageResponse>() {
            @Override
            public void onDone(MessageResponse body) {
                callback.onSuccess(body.getPayload());
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * The image type is converted by imageType before it is sent, e.g. CarFrontLeft goes out as
     * front_left.
     */
    void getPersonCarImageUploadUrl(ImageType type, long carId, long driverId, final SurveyCallback callback) {
        enqueue(api.getPersonCarImageUploadUrl(carId, imageType(type), driverId), new Done<MessageResponse>() {
            @Override
            public void onDone(MessageResponse body) {
                callback.onSuccess(body.getPayload());
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                callback.onError(error);
            }
        });
    }

    void getCarImageUrl(ImageType type, long carId, String resolution, final AvatarCallback callback) {
        // A null resolution selects the overload without that argument, so the parameter is left
        // out of the request entirely rather than sent empty.
        enqueue(resolution == null ? api.getCarImageUrl(carId, imageType(type)) : api.getCarImageUrl(carId, imageType(type), resolution), new Done<MessageResponse>() {
            @Override
            public void onDone(MessageResponse body) {
                callback.onSuccess(body.getPayload());
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * onError: the server refused the refresh token; onFailure: no answer came.
     */
    void updateToken(String refreshToken, final RefreshTokenCallback callback) {
        enqueue(api.updateToken(refreshToken), new Done<TokensResponse>() {
            @Override
            public void onDone(TokensResponse body) {
                callback.onSuccess(body.getPayload());
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                // HTTP code 0 marks a call that got no answer; any other code, including a 2xx
                // whose status is non-zero, goes to onError.
                if (error.getHttpCode() == 0) {
                    callback.onFailure(error);
                } else {
                    callback.onError(error);
                }
            }
        });
    }

    void uploadBinaryContent(String url, File file, final UploadCallback callback) {
        // The file is sent as raw bytes labelled image/jpeg to the given absolute URL; the body
        // type is Void, so any 2xx counts as success with no status check.
        enqueue(api.uploadBinaryContent(url, RequestBody.create(MediaType.parse("image/jpeg"), file)), new Done<Void>() {
            @Override
            public void onDone(Void body) {
                callback.onSuccess();
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Sends the order id; success carries no data.
     */
    void finishCardBinding(String orderId, final SearchCallback callback) {
        enqueue(api.finishCardBinding(orderId), new Done<BaseResponse>() {
            @Override
            public void onDone(BaseResponse body) {
                callback.onSuccess();
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                callback.onError(error);
            }
        });
    }

    void getPhoneByDeviceId(String deviceId, String imei, final FormCallback callback) {
        Call<PhoneCountryInfoResponse> call;
        // Passengers send an empty payload and their deviceId and imei are ignored; drivers send
        // both identifiers in a DeviceInfo.
        if (isPassenger) {
            call = api.getPhoneByDeviceId(new BlankPayload());
        } else {
            DeviceInfo info = new DeviceInfo();
            info.setDeviceId(deviceId);
            info.setImei(imei);
            call = api.getPhoneByDeviceId(info);
        }
        enqueue(call, new Done<PhoneCountryInfoResponse>() {
            @Override
            public void onDone(PhoneCountryInfoResponse body) {
                callback.onSuccess(body.getPayload());
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Success is reported through onTimeout, carrying the person id from the payload.
     */
    void setPasswordByDeviceIdAndImei(LoginRequest request, final TimeoutCallback callback) {
        enqueue(api.setPasswordByDeviceIdAndImei(request), new Done<PersonIdResponse>() {
            @Override
            public void onDone(PersonIdResponse body) {
                callback.onTimeout(body.getPayload().getPersonId());
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Hands the person payload to the callback as it is.
     */
    void getPerson(final PersonCallback callback) {
        enqueue(api.getPerson(), new Done<PersonInfoResponse>() {
            @Override
            public void onDone(PersonInfoResponse body) {
                callback.onSuccess(body.getPayload());
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Uses the reference address like the other lists; lat and lon are boxed, so null values are
     * passed on as they are.
     */
    void getNearestCity(Double lat, Double lon, final CityCallback callback) {
        enqueue(api.getNearestCity(refUrl + "nearest-city", lat, lon), new Done<NearestCityResponse>() {
            @Override
            public void onDone(NearestCityResponse body) {
                callback.onSuccess(body.getNearestCity());
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                // Any failure, even one with a server message, reaches the callback as a bare
                // onFailure with no APIError.
                callback.onFailure();
            }
        });
    }

    /**
     * Stores the token read by every later media call; nothing here checks it against the server.
     */
    void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    /**
     * After this, media calls go out with a null token until a new one is set.
     */
    void clearSessionToken() {
        this.sessionToken = null;
    }

    void getMediaSessionToken(String refreshToken, final StringResultListener listener) {
        // The body pairs the action "session" with the refresh token; the returned token only goes
        // to the listener and is not stored in sessionToken.
        enqueue(api.getMediaSessionToken(mediaUrl, MEDIA_COMMAND, new TokenRefresh("session", refreshToken)), new Done<ContentResponse>() {
            @Override
            public void onDone(ContentResponse body) {
                listener.onLoaded(body.getData().getToken());
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                // Media failures drop the APIError; listeners learn only that the call failed.
                listener.onFailure();
            }
        });
    }

    void getMediaUser(final PublicationLoadListener listener) {
        // Reads the current media user with whatever sessionToken holds at the time of the call.
        enqueue(api.getMediaUser(mediaUrl, MEDIA_COMMAND, sessionToken), new Done<UserResponse>() {
            @Override
            public void onDone(UserResponse body) {
                listener.onLoaded(body.getData().getUser());
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                listener.onFailure();
            }
        });
    }

    void getMediaPost(final long postId, final CommentLoadListener listener) {
        // First fetches the post in its "full" form; its comments are requested only after this
        // succeeds.
        enqueue(api.getMediaPost(mediaUrl, MEDIA_COMMAND, "post", postId, "full", sessionToken), new Done<PostResponse>() {
            @Override
            public void onDone(final PostResponse post) {
                // The second request starts from inside the first callback on the main thread, so
                // the two calls always run one after the other.
                enqueue(api.getPostComments(mediaUrl, MEDIA_COMMAND, "comments", postId, sessionToken), new Done<CommentsResponse>() {
                    @Override
                    public void onDone(CommentsResponse comments) {
                        // The comments are attached to the post before the listener sees it, so
                        // onLoaded always receives a post with its replies; a failure of either
                        // call gives a single onFailure.
                        post.getData().getPost().setReplies(comments.getData().getComments());
                        listener.onLoaded(post.getData().getPost());
                    }
                }, new Failed() {
                    @Override
                    public void onFailed(APIError error) {
                        listener.onFailure();
                    }
                });
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                listener.onFailure();
            }
        });
    }

    void getMediaPostGroup(long id, final FeedLoadListener listener) {
        // Fetches the "pg" entity by id in its "full" form and hands getPg() to the listener.
        enqueue(api.getMediaPostGroup(mediaUrl, MEDIA_COMMAND, "pg", id, "full", sessionToken), new Done<PgResponse>() {
            @Override
            public void onDone(PgResponse body) {
                listener.onLoaded(body.getData().getPg());
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                listener.onFailure();
            }
        });
    }

    void setPostAsViewed(Long postId, final ToggleListener listener) {
        // Success and failure map to onOpen and onClose; the returned PostResponse body is
        // ignored.
        enqueue(api.setPostAsViewed(mediaUrl, MEDIA_COMMAND, new PostViewedBody("viewed", postId), sessionToken), new Done<PostResponse>() {
            @Override
            public void onDone(PostResponse body) {
                listener.onOpen();
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                listener.onClose();
            }
        });
    }

    void setJournalSubscription(Long pgId, boolean subscribe, final ToggleListener listener) {
        // Subscribing posts a Subscription body, while unsubscribing calls the delete endpoint
        // with the action and id as separate arguments; both report through onOpen or onClose.
        Call<PostResponse> call = subscribe
                ? api.addJournalSubscription(mediaUrl, MEDIA_COMMAND, new Subscription(pgId, "subscribe"), sessionToken)
                : api.deleteJournalSubscription(mediaUrl, MEDIA_COMMAND, "unsubscribe", pgId, sessionToken);
        enqueue(call, new Done<PostResponse>() {
            @Override
            public void onDone(PostResponse body) {
                listener.onOpen();
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                listener.onClose();
            }
        });
    }

    void addMediaComment(String text, long postId, Long replyTo, final CommentCallback callback) {
        // replyTo may be null, which is carried in the CommentReply body as is; the comment the
        // server returns goes to the callback.
        enqueue(api.addMediaComment(mediaUrl, MEDIA_COMMAND, new CommentReply("add", postId, replyTo, text), sessionToken), new Done<CommentResponse>() {
            @Override
            public void onDone(CommentResponse body) {
                callback.onLoaded(body.getData().getComment());
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                callback.onFailure();
            }
        });
    }

    void deleteMediaComment(long commentId, final ToggleListener listener) {
        // The body type is Object, so any 2xx answer counts as deleted unless Gson produced a
        // BaseResponse, which it does not for Object.
        enqueue(api.deleteMediaComment(mediaUrl, MEDIA_COMMAND, "delete", commentId, sessionToken), new Done<Object>() {
            @Override
            public void onDone(Object body) {
                listener.onOpen();
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                listener.onClose();
            }
        });
    }

    void updateMediaComment(String text, long commentId, long postId, final ReplyCallback callback) {
        // Sends both comment and post id with the new text; the updated comment from the answer
        // goes to the callback.
        enqueue(api.updateMediaComment(mediaUrl, MEDIA_COMMAND, new CommentUpdate("update", commentId, postId, text), sessionToken), new Done<CommentResponse>() {
            @Override
            public void onDone(CommentResponse body) {
                callback.onLoaded(body.getData().getComment());
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                callback.onFailure();
            }
        });
    }

    void voteInMediaSurvey(long surveyId, long optionId, final SelectionListener listener) {
        // Records the vote for one option; the result body is not read.
        enqueue(api.voteInMediaSurvey(mediaUrl, MEDIA_COMMAND, new PollVote(surveyId, optionId), sessionToken), new Done<ContentResponse>() {
            @Override
            public void onDone(ContentResponse body) {
                listener.onOpen();
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                listener.onClose();
            }
        });
    }

    void getMediaCategory(long categoryId, final CategoryLoadListener listener) {
        // Fetches the category by id in its "full" form and hands getCategory() to the listener.
        enqueue(api.getMediaCategory(mediaUrl, MEDIA_COMMAND, "category", categoryId, "full", sessionToken), new Done<CategoryResponse>() {
            @Override
            public void onDone(CategoryResponse body) {
                listener.onLoaded(body.getData().getCategory());
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                listener.onFailure();
            }
        });
    }

    void getMediaSurvey(long id, final SurveyLoadListener listener) {
        // Hands the survey from the response data to the listener.
        enqueue(api.getMediaSurvey(mediaUrl, MEDIA_COMMAND, id, sessionToken), new Done<SurveyResponse>() {
            @Override
            public void onDone(SurveyResponse body) {
                listener.onLoaded(body.getData().getSurvey());
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                listener.onFailure();
            }
        });
    }

    void getMediaIds(long postId, final IdsLoadListener listener) {
        // Asks for posts related to postId with the count argument "5", and hands over only
        // getPopularIds() from the answer.
        enqueue(api.getRelativeMediaPosts(mediaUrl, MEDIA_COMMAND, "relative", postId, "5", sessionToken), new Done<PostsResponse>() {
            @Override
            public void onDone(PostsResponse body) {
                listener.onLoaded(body.getData().getPosts().getPopularIds());
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                listener.onFailure();
            }
        });
    }

    void getMediaPostsById(ArrayList<Long> ids, final PostsLoadListener listener) {
        // Joins the ids with commas and no spaces, e.g. [3, 7, 9] becomes "3,7,9"; an empty list
        // sends "", and a null list throws before any request is made.
        StringBuilder list = new StringBuilder();
        for (Long id : ids) {
            list.append(list.length() > 0 ? "," : "").append(id);
        }
        // Previews are requested in their "short" form.
        enqueue(api.getMediaPostsById(mediaUrl, MEDIA_COMMAND, "previews", list.toString(), "short", sessionToken), new Done<PreviewsResponse>() {
            @Override
            public void onDone(PreviewsResponse body) {
                listener.onLoaded(body.getData().getPreviews());
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                listener.onFailure();
            }
        });
    }

    void setPostRating(long postId, final Rating rating, final ExpandListener listener) {
        // The rating travels as the enum constant's name in lower case; the SurveyResponse body is
        // not read.
        enqueue(api.setPostRating(mediaUrl, MEDIA_COMMAND, new PostRating(postId, rating.name().toLowerCase()), sessionToken), new Done<SurveyResponse>() {
            @Override
            public void onDone(SurveyResponse body) {
                listener.onOpen();
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                listener.onClose();
            }
        });
    }

    void setCommentRating(long postId, long commentId, Rating rating, final ExpandListener listener) {
        // Same lowering of the rating name as setPostRating, wrapped with the "rate" action and
        // both post and comment ids; with an Object body, any 2xx answer counts as success.
        enqueue(api.setCommentRating(mediaUrl, MEDIA_COMMAND, new CommentRating("rate", postId, commentId, rating.name().toLowerCase()), sessionToken), new Done<Object>() {
            @Override
            public void onDone(Object body) {
                listener.onOpen();
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                listener.onClose();
            }
        });
    }

    void getMediaItems(final ItemsLoadListener listener) {
        // Loads the list of complaint reasons; a reason id from it is what addCommentComplaint
        // sends.
        enqueue(api.getMediaCommentComplaints(mediaUrl, MEDIA_COMMAND, "complaint_reasons", sessionToken), new Done<ReasonsResponse>() {
            @Override
            public void onDone(ReasonsResponse body) {
                listener.onLoaded(body.getData().getReasons());
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                listener.onFailure();
            }
        });
    }

    void addCommentComplaint(String text, long commentId, long reasonId, final OpenCloseListener listener) {
        // Sends the "complain" action with the comment, the chosen reason id and free text; only
        // success or failure reaches the listener.
        enqueue(api.addCommentComplaint(mediaUrl, MEDIA_COMMAND, new ComplaintRequest("complain", commentId, reasonId, text), sessionToken), new Done<CommentResponse>() {
            @Override
            public void onDone(CommentResponse body) {
                listener.onOpen();
            }
        }, new Failed() {
            @Override
            public void onFailed(APIError error) {
                listener.onClose();
            }
        });
    }
}
