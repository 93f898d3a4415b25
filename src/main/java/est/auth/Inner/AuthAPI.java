/*
 * Declares the Retrofit HTTP endpoints a client uses for sign-in and tokens, phones, email,
 * payment cards, driver and car data, images and a set of media content calls. Each method only
 * describes a request and returns a Call that sends nothing until the caller executes or enqueues
 * it; a Call runs once and must be cloned to retry. Methods with a fixed path resolve against the
 * Retrofit base URL, while methods taking @Url get their whole target from the caller on every
 * call. The media calls share one shape: a caller-supplied URL, a "c" query value, usually an
 * "action" value, and a "session_token" query value.
 */
package est.auth.Inner;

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
import est.auth.Inner.dto.PhoneCountryInfoResponse;
import est.auth.Inner.dto.DriverInfoResponse;
import est.auth.Inner.dto.DriverInviteResponse;
import est.auth.Inner.dto.MessageResponse;
import est.auth.Inner.dto.NearestCityResponse;
import est.auth.Inner.dto.OrganizationsResponse;
import est.auth.Inner.dto.PersonFindResponse;
import est.auth.Inner.dto.PersonInfoResponse;
import est.auth.Inner.dto.PersonIdResponse;
import est.auth.Inner.dto.RedirectResponse;
import est.auth.Inner.dto.TokensWrapperResponse;
import est.auth.Inner.dto.TaxisResponse;
import est.auth.Inner.dto.TokensResponse;
import est.auth.Inner.model.DriverInfo;
import est.auth.Inner.requests.PushTokenRegistration;
import est.auth.Media.request.CommentReply;
import est.auth.Media.request.CommentRating;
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
import est.auth.payload.AccountSignupRequest;
import est.auth.payload.BlankPayload;
import est.auth.payload.CountryPhoneRequest;
import est.auth.payload.DeviceInfo;
import est.auth.payload.DriverInviteRequest;
import est.auth.payload.EmptyPayload;
import est.auth.payload.LocalizedPhoneRequest;
import est.auth.payload.LoginRequest;
import est.auth.payload.OrganizationAppRequest;
import est.auth.payload.PasswordResetRequest;
import est.auth.payload.PhoneCodeRequest;
import est.auth.payload.PhoneLanguageRequest;
import est.auth.payload.RefreshTokenRequest;
import est.auth.payload.RegisterRequest;
import est.auth.payload.RoleRefcodeRequest;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Retrofit generates the implementation from the annotations, so the HTTP verb, path, query names
 * and header text here are the whole contract and must match the server exactly.
 */
public interface AuthAPI {

    /**
     * The Subscription body is serialized by the configured converter, while c and session_token
     * travel in the query string; a null session token is dropped from the URL by Retrofit.
     */
    @POST
    Call<PostResponse> addJournalSubscription(@Url String url,
                                              @Query("c") String c,
                                              @Body Subscription subscription,
                                              @Query("session_token") String sessionToken);

    /**
     * Like the other media writes, this posts a JSON body but authenticates through the
     * session_token query value, not through the "@: NeedAuth" header.
     */
    @POST
    Call<CommentResponse> addMediaComment(@Url String url,
                                          @Query("c") String c,
                                          @Body CommentReply comment,
                                          @Query("session_token") String sessionToken);

    /**
     * Retrofit adds a header named "@" with the value "NeedAuth" to each method marked this way;
     * methods without the annotation carry no such marker.
     */
    @PUT("auth/persons/phones")
    @Headers({"@: NeedAuth"})
    Call<BaseResponse> addPhone(@Body LocalizedPhoneRequest request);

    @POST("auth/persons/cards/add")
    @Headers({"@: NeedAuth"})
    Call<RedirectResponse> bindCard();

    @POST("auth/persons/phones/confirm/sms")
    @Headers({"@: NeedAuth"})
    Call<BaseResponse> confirmPhone(@Body PhoneCodeRequest request);

    /**
     * The card id is substituted into the path, so a wrong id targets a different URL rather than
     * failing locally.
     */
    @DELETE("auth/persons/cards/{cardId}")
    @Headers({"@: NeedAuth"})
    Call<BaseResponse> deleteCard(@Path("cardId") long cardId);

    /**
     * A Retrofit DELETE takes no body here, so every argument, including the post group id and the
     * action, goes into the query string.
     */
    @DELETE
    Call<PostResponse> deleteJournalSubscription(@Url String url,
                                                 @Query("c") String c,
                                                 @Query("action") String action,
                                                 @Query("pg_id") long pgId,
                                                 @Query("session_token") String sessionToken);

    /**
     * Returns Call<Object>, so the response is not mapped to a typed DTO and the caller must
     * inspect whatever the converter produces.
     */
    @DELETE
    Call<Object> deleteMediaComment(@Url String url,
                                    @Query("c") String c,
                                    @Query("action") String action,
                                    @Query("comment_id") long commentId,
                                    @Query("session_token") String sessionToken);

    /**
     * Both values are optional in practice: passing null for email or phone leaves that parameter
     * out of the URL entirely.
     */
    @GET("auth/users/find")
    Call<PersonFindResponse> findPerson(@Query("email") String email, @Query("phone") String phone);

    /**
     * The orderId is sent as a query value on a GET, so it appears in the request URL.
     */
    @GET("auth/persons/cards/finish-binding")
    @Headers({"@: NeedAuth"})
    Call<BaseResponse> finishCardBinding(@Query("orderId") String orderId);

    /**
     * The id is a boxed Long, so null omits id_car_brand from the query; a primitive long here
     * would always send a value, even 0.
     */
    @GET
    @Headers({"@: NeedAuth"})
    Call<CarBrandsResponse> getCarBrandList(@Url String url,
                                            @Query("id_car_brand") Long carBrandId);

    /**
     * Same pattern as the brand list: the caller supplies the URL and a nullable id that filters
     * only when present.
     */
    @GET
    @Headers({"@: NeedAuth"})
    Call<CarColorsResponse> getCarColorList(@Url String url,
                                            @Query("id_car_color") Long carColorId);

    /**
     * Two-segment form of the overload; the call with a resolution argument below appends a third
     * path segment, so the argument count picks the URL shape.
     */
    @GET("image/cars/{carId}/{imageType}")
    @Headers({"@: NeedAuth"})
    Call<MessageResponse> getCarImageUrl(@Path("carId") long carId,
                                         @Path("imageType") String imageType);

    /**
     * Example: carId 42, imageType "front", resolution "small" becomes image/cars/42/front/small,
     * with each segment URL-encoded by Retrofit.
     */
    @GET("image/cars/{carId}/{imageType}/{resolution}")
    @Headers({"@: NeedAuth"})
    Call<MessageResponse> getCarImageUrl(@Path("carId") long carId,
                                         @Path("imageType") String imageType,
                                         @Path("resolution") String resolution);

    /**
     * A nullable Long again: null drops the model line filter from the request.
     */
    @GET
    @Headers({"@: NeedAuth"})
    Call<CarModelLinesResponse> getCarModelLineList(@Url String url,
                                                    @Query("id_car_model_line") Long carModelLineId);

    /**
     * The model id is boxed so it can be left out; the URL still comes from the caller.
     */
    @GET
    @Headers({"@: NeedAuth"})
    Call<CarModelsResponse> getCarModelList(@Url String url,
                                            @Query("id_car_model") Long carModelId);

    /**
     * Follows the same nullable-filter pattern as the other car reference lists.
     */
    @GET
    @Headers({"@: NeedAuth"})
    Call<CarRegnumMasksResponse> getCarRegnumMaskList(@Url String url,
                                                      @Query("id_car_regnum_mask") Long regnumMaskId);

    /**
     * The payment id is a primitive long, so it is always sent, and 0 is sent as 0 rather than
     * omitted.
     */
    @GET("carder/fiscalization/receipt")
    @Headers({"@: NeedAuth"})
    Call<ChecksResponse> getCheckDetails(@Query("est_payment_id") long paymentId);

    /**
     * countryId is a primitive long and is therefore always present in the query.
     */
    @GET
    Call<CitiesResponse> getCityList(@Url String url,
                                     @Query("country_id") long countryId);

    @GET
    Call<CountriesResponse> getCountryList(@Url String url);

    @GET("auth/persons/cards/all")
    @Headers({"@: NeedAuth"})
    Call<CreditCardsResponse> getCreditCards();

    @GET("auth/persons/drivers/{driverId}")
    @Headers({"@: NeedAuth"})
    Call<DriverInfoResponse> getDriverInfo(@Path("driverId") long driverId);

    /**
     * categoryId is always sent; scope and session_token are dropped when null.
     */
    @GET
    Call<CategoryResponse> getMediaCategory(@Url String url,
                                            @Query("c") String c,
                                            @Query("action") String action,
                                            @Query("cid") long categoryId,
                                            @Query("scope") String scope,
                                            @Query("session_token") String sessionToken);

    /**
     * The only media read here whose query carries no item id, just c, action and the session
     * token.
     */
    @GET
    Call<ReasonsResponse> getMediaCommentComplaints(@Url String url,
                                                    @Query("c") String c,
                                                    @Query("action") String action,
                                                    @Query("session_token") String sessionToken);

    /**
     * Query parameters are appended in parameter order, so post_id precedes scope and
     * session_token in the URL.
     */
    @GET
    Call<PostResponse> getMediaPost(@Url String url,
                                    @Query("c") String c,
                                    @Query("action") String action,
                                    @Query("post_id") long postId,
                                    @Query("scope") String scope,
                                    @Query("session_token") String sessionToken);

    @GET
    Call<PgResponse> getMediaPostGroup(@Url String url,
                                       @Query("c") String c,
                                       @Query("action") String action,
                                       @Query("id") long id,
                                       @Query("scope") String scope,
                                       @Query("session_token") String sessionToken);

    /**
     * ids is a single String, so the whole list travels as one query value and any joining must
     * happen before the call.
     */
    @GET
    Call<PreviewsResponse> getMediaPostsById(@Url String url,
                                             @Query("c") String c,
                                             @Query("action") String action,
                                             @Query("ids") String ids,
                                             @Query("scope") String scope,
                                             @Query("session_token") String sessionToken);

    /**
     * Unlike every other method that takes c, this one has no session_token parameter; it sends
     * the TokenRefresh body and returns a ContentResponse.
     */
    @POST
    Call<ContentResponse> getMediaSessionToken(@Url String url,
                                               @Query("c") String c,
                                               @Body TokenRefresh tokenRefresh);

    /**
     * The survey id is always sent because it is a primitive long.
     */
    @GET
    Call<SurveyResponse> getMediaSurvey(@Url String url,
                                        @Query("c") String c,
                                        @Query("id") long id,
                                        @Query("session_token") String sessionToken);

    @GET
    Call<UserResponse> getMediaUser(@Url String url,
                                    @Query("c") String c,
                                    @Query("session_token") String sessionToken);

    /**
     * lat and lon are boxed Doubles, so a null coordinate is omitted rather than sent as 0.
     */
    @GET
    Call<NearestCityResponse> getNearestCity(@Url String url,
                                             @Query("lat") Double lat,
                                             @Query("lon") Double lon);

    /**
     * All three values go in the query; cityId cannot be omitted since it is a primitive.
     */
    @GET("auth/persons/drivers/organizations")
    @Headers({"@: NeedAuth"})
    Call<OrganizationsResponse> getOrganizations(@Query("phone") String phone,
                                                 @Query("city_id") long cityId,
                                                 @Query("application_acronym") String applicationAcronym);

    /**
     * The trailing slash is part of the path; putPersonInfo targets the same path with PUT.
     */
    @GET("auth/persons/")
    @Headers({"@: NeedAuth"})
    Call<PersonInfoResponse> getPerson();

    /**
     * A PUT with no body and no "@: NeedAuth" marker; Retrofit sends an empty body.
     */
    @PUT("image/persons/photo")
    Call<MessageResponse> getPersonAvatarUploadUrl();

    @GET("image/persons/{personId}/photo/{resolution}")
    Call<MessageResponse> getPersonAvatarUrl(@Path("personId") long personId,
                                             @Path("resolution") String resolution);

    /**
     * driver_id goes in the query while carId and imageType form the path, matching the GET image
     * paths above but with PUT.
     */
    @PUT("image/cars/{carId}/{imageType}")
    @Headers({"@: NeedAuth"})
    Call<MessageResponse> getPersonCarImageUploadUrl(@Path("carId") long carId,
                                                     @Path("imageType") String imageType,
                                                     @Query("driver_id") long driverId);

    /**
     * Overloaded with the method below; Java picks the endpoint from the static argument type, so
     * a DeviceInfo hits the driver path.
     */
    @POST("auth/persons/profile/driver/phone")
    Call<PhoneCountryInfoResponse> getPhoneByDeviceId(@Body DeviceInfo deviceInfo);

    /**
     * A BlankPayload argument selects the client path; passing a bare null literal would be
     * ambiguous between the two overloads and fail to compile.
     */
    @POST("auth/persons/profile/client/phone")
    Call<PhoneCountryInfoResponse> getPhoneByDeviceId(@Body BlankPayload payload);

    @GET
    Call<CommentsResponse> getPostComments(@Url String url,
                                           @Query("c") String c,
                                           @Query("action") String action,
                                           @Query("post_id") long postId,
                                           @Query("session_token") String sessionToken);

    /**
     * The absolute URL makes Retrofit ignore the base URL for this call; the result is untyped
     * Object.
     */
    @GET("http://siteapi.maps-service.example/maps/geocoder/")
    Call<Object> getRegion(@Query("geocode") String geocode);

    /**
     * fragments_size is a String, so it is sent as given and can be left out with null.
     */
    @GET
    Call<PostsResponse> getRelativeMediaPosts(@Url String url,
                                              @Query("c") String c,
                                              @Query("action") String action,
                                              @Query("post_id") long postId,
                                              @Query("fragments_size") String fragmentsSize,
                                              @Query("session_token") String sessionToken);

    /**
     * These query keys are uppercase, unlike the lowercase keys used by getOrganizations, and must
     * be spelled exactly this way.
     */
    @GET
    @Headers({"@: NeedAuth"})
    Call<TaxisResponse> getTaxiServicesList(@Url String url,
                                            @Query("PHONE") String phone,
                                            @Query("CITY_ID") long cityId,
                                            @Query("SETTLEMENT_ID") long settlementId,
                                            @Query("SETTLEMENT_NAME") String settlementName,
                                            @Query("APPLICATION_ACRONYM") String applicationAcronym);

    @POST("auth/persons/drivers/invite")
    @Headers({"@: NeedAuth"})
    Call<DriverInviteResponse> inviteDriver(@Body OrganizationAppRequest request);

    /**
     * Sends only the application acronym as a query value; the POST body is empty.
     */
    @POST("auth/persons/drivers/invite/default")
    @Headers({"@: NeedAuth"})
    Call<BaseResponse> inviteDriverDefault(@Query("application_acronym") String applicationAcronym);

    /**
     * Takes a RegisterRequest body and returns a TokensResponse, with no "@: NeedAuth" marker.
     */
    @POST("auth/users/login")
    Call<TokensResponse> login(@Body RegisterRequest request);

    /**
     * The refresh token travels in the body; logoutAll below uses the same body shape on a
     * different path.
     */
    @POST("auth/users/logout")
    @Headers({"@: NeedAuth"})
    Call<BaseResponse> logout(@Body RefreshTokenRequest request);

    @POST("auth/users/logout/all")
    @Headers({"@: NeedAuth"})
    Call<BaseResponse> logoutAll(@Body RefreshTokenRequest request);

    /**
     * Call<Void> discards the response body, so only the HTTP status is available to the caller.
     */
    @GET
    @Headers({"@: NeedAuth"})
    Call<Void> performGetRequest(@Url String url);

    @PUT("auth/persons/")
    @Headers({"@: NeedAuth"})
    Call<BaseResponse> putPersonInfo(@Body PersonInfoUpdate request);

    @POST("auth/users/password/recovery/sms")
    Call<BaseResponse> recoverPasswordBySMS(@Body PasswordResetRequest request);

    /**
     * Both phone and recovery_key are query values on a GET, so they appear in the request URL.
     */
    @GET("auth/users/password/recovery/sms/check")
    Call<BaseResponse> recoverPasswordCheckCode(@Query("phone") String phone,
                                                @Query("recovery_key") String recoveryKey);

    @POST("auth/persons/drivers/register")
    @Headers({"@: NeedAuth"})
    Call<BaseResponse> registerDriver(@Body DriverInviteRequest request);

    @POST("pusher/apps/register")
    @Headers({"@: NeedAuth"})
    Call<BaseResponse> registerPushToken(@Body PushTokenRegistration registration);

    /**
     * Returns a TokensWrapperResponse rather than the TokensResponse that login returns.
     */
    @POST("auth/users/registration")
    Call<TokensWrapperResponse> registerUser(@Body AccountSignupRequest request);

    /**
     * Returns a CallConfirmationResponse, while the SMS request below returns a plain
     * BaseResponse.
     */
    @POST("auth/persons/phones/confirm/call/request")
    @Headers({"@: NeedAuth"})
    Call<CallConfirmationResponse> requestCallConfirmation(@Body CountryPhoneRequest request);

    @POST("auth/persons/phones/confirm/sms/request")
    @Headers({"@: NeedAuth"})
    Call<BaseResponse> requestSMS(@Body PhoneLanguageRequest request);

    /**
     * login is passed as a query value; null would omit it.
     */
    @GET("auth/users/registration/verify")
    Call<BaseResponse> sendConfirmationMail(@Query("login") String login);

    @GET("auth/users/password/recovery/email")
    Call<BaseResponse> sendPasswordRecoveryMail(@Query("email") String email);

    @GET("auth/users/password/recovery/sms")
    Call<BaseResponse> sendPasswordRecoverySMS(@Query("phone") String phone);

    /**
     * Like deleteMediaComment, the result is untyped Object.
     */
    @PUT
    Call<Object> setCommentRating(@Url String url,
                                  @Query("c") String c,
                                  @Body CommentRating rating,
                                  @Query("session_token") String sessionToken);

    @PUT("auth/persons/cards/{cardId}/default")
    @Headers({"@: NeedAuth"})
    Call<BaseResponse> setDefaultCard(@Path("cardId") long cardId);

    /**
     * Client variant of the profile PUT; the driver variant below takes a LoginRequest instead of
     * an EmptyPayload.
     */
    @PUT("auth/persons/profile/client")
    Call<PersonIdResponse> setPasswordByDeviceId(@Body EmptyPayload payload);

    @PUT("auth/persons/profile/driver")
    Call<PersonIdResponse> setPasswordByDeviceIdAndImei(@Body LoginRequest request);

    /**
     * Media writes use PUT with a typed body plus c and session_token in the query.
     */
    @PUT
    Call<PostResponse> setPostAsViewed(@Url String url,
                                       @Query("c") String c,
                                       @Body PostViewedBody body,
                                       @Query("session_token") String sessionToken);

    /**
     * Returns a SurveyResponse even though the request rates a post.
     */
    @PUT
    Call<SurveyResponse> setPostRating(@Url String url,
                                       @Query("c") String c,
                                       @Body PostRating rating,
                                       @Query("session_token") String sessionToken);

    /**
     * driverId selects the path while the DriverInfo body carries the changes; the GET with the
     * same path reads them.
     */
    @PUT("auth/persons/drivers/{driverId}")
    @Headers({"@: NeedAuth"})
    Call<BaseResponse> updateDriverInfo(@Path("driverId") long driverId, @Body DriverInfo driverInfo);

    @PUT
    Call<CommentResponse> updateMediaComment(@Url String url,
                                             @Query("c") String c,
                                             @Body CommentUpdate comment,
                                             @Query("session_token") String sessionToken);

    /**
     * The refresh token goes in the query string of a GET, not in a body.
     */
    @GET("auth/users/access_token/update")
    Call<TokensResponse> updateToken(@Query("refresh_token") String refreshToken);

    /**
     * The fixed Content-Type header labels every upload as image/jpeg whatever the RequestBody
     * holds, and the target URL comes entirely from the caller.
     */
    @Headers({"Content-Type: image/jpeg"})
    @PUT
    Call<Void> uploadBinaryContent(@Url String url, @Body RequestBody requestBody);

    /**
     * No "@: NeedAuth" marker here, unlike the other auth/persons calls.
     */
    @POST("auth/refcodes/use")
    Call<BaseResponse> useRefcode(@Body RoleRefcodeRequest request);

    /**
     * Returns a ContentResponse for a vote sent as a PollVote body.
     */
    @PUT
    Call<ContentResponse> voteInMediaSurvey(@Url String url,
                                            @Query("c") String c,
                                            @Body PollVote vote,
                                            @Query("session_token") String sessionToken);

    /**
     * Posts a ComplaintRequest and returns a CommentResponse.
     */
    @POST
    Call<CommentResponse> addCommentComplaint(@Url String url,
                                              @Query("c") String c,
                                              @Body ComplaintRequest complaint,
                                              @Query("session_token") String sessionToken);

    /**
     * The email goes in the query string of a PUT; deleteEmail sends the same parameter with
     * DELETE.
     */
    @PUT("auth/persons/email")
    @Headers({"@: NeedAuth"})
    Call<BaseResponse> addEmail(@Query("email") String email);

    @DELETE("auth/persons/email")
    @Headers({"@: NeedAuth"})
    Call<BaseResponse> deleteEmail(@Query("email") String email);
}
