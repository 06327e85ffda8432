/*
 * Wraps the app's server calls behind a single shared instance. Each request method builds a
 * request model or a header map, pairs a typed response listener with an error listener, and
 * queues the request through VolleyManager. The request carries the owner's screen name, which is
 * the same string cancelRequest cancels by. Responses come back through private listener
 * factories. These check status strings, may copy the profile into SessionManager and
 * DatabaseManager, and then call the caller's one-method listener interface. getInstance must run
 * before any request method, because it stores the application context that every queueing call
 * reads. Two local caches, the default bottle price and the notification count, live here and are
 * reset by clearSession.
 */
package com.zalnezo.albayan.api;

import android.content.Context;
import android.location.Address;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zalnezo.albayan.AlBayanApplication;
import com.zalnezo.albayan.AppConstants;
import com.zalnezo.albayan.AppLogger;
import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.PreferenceStore;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.api.model.AdditionalDeliveryApi.AdditionalDeliveryRequest;
import com.zalnezo.albayan.api.model.AdditionalDeliveryApi.AdditionalDeliveryStatus;
import com.zalnezo.albayan.api.model.LastUpdateResponse.LastUpdateItem;
import com.zalnezo.albayan.api.model.LastUpdateResponse.LastUpdateList;
import com.zalnezo.albayan.api.model.DeliveryPlan.DeliverySummary;
import com.zalnezo.albayan.api.model.CardLinkApi.CardLinkEmptyResponse;
import com.zalnezo.albayan.api.model.CardLinkApi.CardLinkRequest;
import com.zalnezo.albayan.api.model.CityModels.City;
import com.zalnezo.albayan.api.model.CityModels.CityList;
import com.zalnezo.albayan.api.model.CardStatusContainer.CardStatusResponse;
import com.zalnezo.albayan.api.model.CorporateSupportApi.CorporateSupportRequest;
import com.zalnezo.albayan.api.model.CorporateSupportApi.CorporateSupportStatus;
import com.zalnezo.albayan.api.model.DefaultPricing.DefaultPriceInfo;
import com.zalnezo.albayan.api.model.MobileRequests.MobileNumberRequest;
import com.zalnezo.albayan.api.model.MobileRequests.MobileStatus;
import com.zalnezo.albayan.api.model.AnnouncementModels.Announcement;
import com.zalnezo.albayan.api.model.AnnouncementModels.AnnouncementList;
import com.zalnezo.albayan.api.model.AuthModels.EmailOtpRequest;
import com.zalnezo.albayan.api.model.AuthModels;
import com.zalnezo.albayan.api.model.GeocodeModels.AddressRequest;
import com.zalnezo.albayan.api.model.GeocodeModels.GeocodeResponse;
import com.zalnezo.albayan.api.model.TransactionModels.Transaction;
import com.zalnezo.albayan.api.model.TransactionModels.TransactionHistory;
import com.zalnezo.albayan.api.model.IdentityCardInfo.IdentityCardList;
import com.zalnezo.albayan.api.model.SupportModels;
import com.zalnezo.albayan.api.model.BottleModels.BottleCountRequest;
import com.zalnezo.albayan.api.model.BottleModels.BottleStatusResponse;
import com.zalnezo.albayan.api.model.LocalityModels.Locality;
import com.zalnezo.albayan.api.model.LocalityModels.LocalityList;
import com.zalnezo.albayan.api.model.SimpleStatusContainer.SimpleStatusResponse;
import com.zalnezo.albayan.api.model.DeviceRegistrationModels.DeviceRegistrationRequest;
import com.zalnezo.albayan.api.model.DeviceRegistrationModels.DeviceRegistrationResponse;
import com.zalnezo.albayan.api.model.ReplyStatusContainer.ReplyStatusResponse;
import com.zalnezo.albayan.api.model.NotificationModels.LocalizedNotification;
import com.zalnezo.albayan.api.model.NotificationModels.NotificationList;
import com.zalnezo.albayan.api.model.PushRegistrationModels;
import com.zalnezo.albayan.api.model.PaymentGatewayModels.PaymentGatewayResponse;
import com.zalnezo.albayan.api.model.PaymentGatewayModels.PaymentRequest;
import com.zalnezo.albayan.api.model.DeliveryPauseModels.DeliveryPauseRequest;
import com.zalnezo.albayan.api.model.DeliveryPauseModels.DeliveryPauseStatusResponse;
import com.zalnezo.albayan.api.model.OrderModels.OrderStatusResponse;
import com.zalnezo.albayan.api.model.OrderModels.ItrawicardOrderRequest;
import com.zalnezo.albayan.api.model.ProfileResponses.ProfileResponse;
import com.zalnezo.albayan.api.model.RegistrationRequests.RegistrationRequest;
import com.zalnezo.albayan.api.model.RegistrationRequests.RegistrationStatus;
import com.zalnezo.albayan.api.model.DeliveryResumeModels.DeliveryResumeRequest;
import com.zalnezo.albayan.api.model.DeliveryResumeModels.DeliveryResumeStatusResponse;
import com.zalnezo.albayan.api.model.ProfileModels.ProfileStatusResponse;
import com.zalnezo.albayan.api.model.ProfileModels;
import com.zalnezo.albayan.api.model.AccountRequests.AccessTokenResponse;
import com.zalnezo.albayan.api.model.AccountRequests.LoginRequest;
import com.zalnezo.albayan.api.model.ProfileRequests.UpdateProfileRequest;
import com.zalnezo.albayan.api.model.ProfileRequests.ItrawicardNoResponse;
import com.zalnezo.albayan.api.model.SupportRequests.SupportRequest;
import com.zalnezo.albayan.api.model.SupportRequests.SupportStatusResponse;
import com.zalnezo.albayan.api.model.SupportSubTypes.SupportSubType;
import com.zalnezo.albayan.api.model.SupportSubTypes.SupportSubTypeList;
import com.zalnezo.albayan.api.model.TopUpModels.TopUpRequest;
import com.zalnezo.albayan.api.model.TopUpModels.TopUpStatusResponse;
import com.zalnezo.albayan.api.model.PaymentModels;
import com.zalnezo.albayan.api.model.PaymentModels.PaymentStatusResponse;
import com.zalnezo.albayan.api.model.AddressPairs.AddressDetails;
import com.zalnezo.albayan.api.model.AddressPairs.AddressSummary;
import com.zalnezo.albayan.api.model.OtpRequests.OtpVerifyRequest;
import com.zalnezo.albayan.api.model.OtpRequests.OtpStatus;
import com.zalnezo.albayan.api.model.PasswordRequests.PasswordChangeRequest;
import com.zalnezo.albayan.api.model.PasswordRequests.PasswordStatus;
import com.zalnezo.albayan.api.model.CardApi.CardRequest;
import com.zalnezo.albayan.api.model.CardApi.EmptyCardResponse;
import com.zalnezo.albayan.api.model.StatusContainer.StatusResponse;
import com.zalnezo.albayan.api.model.OtpApi.OtpRequest;
import com.zalnezo.albayan.api.model.OtpApi.OtpResponse;
import com.zalnezo.albayan.api.model.SocialLoginApi.SocialLoginRequest;
import com.zalnezo.albayan.api.model.SocialLoginApi.SocialLoginResponse;
import com.zalnezo.albayan.api.model.VersionApi.VersionCheckRequest;
import com.zalnezo.albayan.api.model.VersionApi.VersionCheckResponse;
import com.zalnezo.albayan.common.ErrorHandler;
import com.zalnezo.albayan.database.DatabaseManager;
import com.zalnezo.albayan.b.DeviceInfo;
import com.zalnezo.albayan.b.SdkTokenResponse;
import com.zalnezo.albayan.c.SessionManager;
import com.zalnezo.albayan.c.UserProfile;
import com.zalnezo.albayan.ui.products.ArabicProductDetail;
import com.zalnezo.albayan.ui.products.ArabicProductList;
import com.zalnezo.albayan.ui.products.ProductDetail;
import com.zalnezo.albayan.ui.products.ProductList;
import com.zalnezo.albayan.ui.products.PurchaseRequest;
import com.zalnezo.albayan.ui.products.PurchaseResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements RequestTagChecker so that each queued request, once given this manager through
 * setRequestTagChecker, can ask whether its screen name is still registered in requestTags.
 */
public class ApiManager implements GsonRequest.RequestTagChecker {
    /**
     * Application context shared by every request method and listener. It is static because
     * InstanceHolder builds the instance with no arguments, so getInstance passes the context in
     * afterwards. It stays null until getInstance runs for the first time, and each later call
     * replaces it.
     */
    private static Context appContext;
    private List<LastUpdateItem> additionalDeliveries;
    private DeliverySummary bottlePrice;
    /**
     * Cache for the default price. The first non-null response of fetchDefaultBottlePrice fills
     * it, later calls return it without a request, and clearSession sets it back to null so the
     * next call fetches again.
     */
    private DefaultPriceInfo defaultBottlePrice;
    /**
     * Last known badge count. setNotificationCount and the count listener write it, a successful
     * reset sets it to 0, and clearSession zeroes it.
     */
    private int notificationCount = 0;
    /**
     * Observers that setNotificationCount calls on each change. The initial capacity of 1 only
     * sizes the backing array. Duplicates are allowed, so an observer added twice is called twice,
     * and remove drops only one of its entries.
     */
    private List<NotificationCountObserver> notificationCountObservers;
    /**
     * Screen names registered through addRequestTag. It is a plain list, so adding the same name
     * twice keeps two entries while cancelRequest removes only one. isRequestPending therefore
     * stays true for a name until every add has a matching cancel.
     */
    private List<String> requestTags;

    private SessionManager session;
    private DatabaseManager database;

    /**
     * Private, so the only instance is the one InstanceHolder creates. The session and database
     * singletons are looked up once here, and every listener built later shares them.
     */
    private ApiManager() {
        notificationCountObservers = new ArrayList<NotificationCountObserver>(1);
        requestTags = new ArrayList<String>();
        session = SessionManager.getInstance();
        database = DatabaseManager.getInstance();
    }

    /**
     * Stores the application context rather than the one passed in, so the static field never
     * holds an Activity. Java's class-initialisation rules make the InstanceHolder field load
     * lazily and exactly once, on the first call to this method.
     */
    public static ApiManager getInstance(Context myContext) {
        appContext = myContext.getApplicationContext();
        return InstanceHolder.instance;
    }

    /**
     * Returns the cached count without a request; it reads 0 until a count response arrives or
     * after clearSession.
     */
    public int getNotificationCount() {
        return notificationCount;
    }

    public void addNotificationCountObserver(NotificationCountObserver notificationUpdateNotifier) {
        notificationCountObservers.add(notificationUpdateNotifier);
    }

    public void removeNotificationCountObserver(NotificationCountObserver notificationUpdateNotifier) {
        notificationCountObservers.remove(notificationUpdateNotifier);
    }

    /**
     * Stores the count, then calls each observer in list order on the calling thread before
     * returning. Observers receive the same value that getNotificationCount returns afterwards.
     */
    public void setNotificationCount(int count) {
        this.notificationCount = count;
        for (NotificationCountObserver notificationUpdateNotifier : notificationCountObservers) {
            notificationUpdateNotifier.onNotificationCountChanged(count);
        }
    }

    /**
     * The AccessToken header is read from PreferenceStore, not from SessionManager, so the value
     * saved under "access_token" is what the server sees. Errors go to noOpErrorListener and are
     * swallowed, so on failure neither the caller's listener nor errorHandler hears anything.
     */
    public void fetchNotificationCount(final NotificationCountListener notificationCountResultNotifier, ErrorHandler errorHandler,RequestOwner requestOwner) {
        GsonRequest.ResponseListener<PushRegistrationModels.PushRegistrationResponse> successResponseListener = notificationCountListener(notificationCountResultNotifier);

        Map<String, String> header = new HashMap<>();
        header.put("AccessToken", PreferenceStore.getString(appContext, "access_token"));

        GsonRequest<PushRegistrationModels.PushRegistrationResponse> notificationCountRequest = ApiRequests.getBadgeCount(successResponseListener, noOpErrorListener(errorHandler), header,requestOwner.getScreenName());
        notificationCountRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(notificationCountRequest);
    }

    /**
     * Acts only on a non-null response. The count goes through setNotificationCount first, so
     * observers are updated before the one-shot caller listener receives the same value.
     */
    private GsonRequest.ResponseListener<PushRegistrationModels.PushRegistrationResponse> notificationCountListener(final NotificationCountListener notificationCountResultNotifier) {
        return new GsonRequest.ResponseListener<PushRegistrationModels.PushRegistrationResponse>() {
            @Override
            public void onResponse(PushRegistrationModels.PushRegistrationResponse response, Map<String, String> responseHeaders) {
                if (response != null) {
                    notificationCount = response.getCount();
                    // The assignment above stages the value, and setNotificationCount assigns it
                    // again and notifies the observers; removing this call would leave the
                    // observers stale.
                    setNotificationCount(notificationCount);
                    AppLogger.info("", "notification count get=" + notificationCount);
                    notificationCountResultNotifier.onNotificationCountFetched(notificationCount);
                }
            }
        };
    }

    /**
     * Sends the stored access token, the stored push registration id and OS type ANDROID to the
     * badge reset call. Errors are swallowed as in fetchNotificationCount, so the caller hears
     * back only when a response arrives.
     */
    public void updateNotificationCount(final NotificationCountUpdateListener notificationCountResultNotifier, ErrorHandler errorHandler,RequestOwner requestOwner) {
        GsonRequest.ResponseListener<PushRegistrationModels.PushRegistrationResponse> successResponseListener = notificationCountUpdateListener(notificationCountResultNotifier, errorHandler);

        String accessToken = PreferenceStore.getString(appContext, "access_token");
        String devRegId = PreferenceStore.getString(appContext, "gcm_token");

        PushRegistrationModels.PushRegistrationRequest notificationCountUpdateRequest = new PushRegistrationModels.PushRegistrationRequest();
        notificationCountUpdateRequest.setAccessToken(accessToken);
        notificationCountUpdateRequest.setOsType("ANDROID");
        notificationCountUpdateRequest.setRegId(devRegId);

        GsonRequest<PushRegistrationModels.PushRegistrationResponse> notificationCountRequest = ApiRequests.resetBadgeCount(notificationCountUpdateRequest, successResponseListener, noOpErrorListener(errorHandler),requestOwner.getScreenName());
        VolleyManager.getInstance(appContext).addToRequestQueue(notificationCountRequest);
    }

    /**
     * A null response calls nothing. On status SUCCESS the local count becomes 0 and the caller
     * gets true; any other status, a null one included, gets false. This path sets the field
     * directly, so the observers are not told of the reset.
     */
    private GsonRequest.ResponseListener<PushRegistrationModels.PushRegistrationResponse> notificationCountUpdateListener(final NotificationCountUpdateListener notificationCountResultNotifier, final ErrorHandler errorHandler) {
        return new GsonRequest.ResponseListener<PushRegistrationModels.PushRegistrationResponse>() {
            @Override

            public void onResponse(PushRegistrationModels.PushRegistrationResponse response, Map<String, String> responseHeaders) {
                AppLogger.info("", "response=" + response);
                if (response != null) {
                    AppLogger.info("", "response.getStatus()=" + response.getStatus());
                    // The null check comes before equals, so a response without a status counts as
                    // a failure instead of throwing.
                    if (response.getStatus() != null && response.getStatus().equals("SUCCESS")) {
                        notificationCount = 0;
                        AppLogger.info("", "notification count put=" + notificationCount);
                        notificationCountResultNotifier.onNotificationCountUpdated(true);
                    } else {
                        notificationCountResultNotifier.onNotificationCountUpdated(false);
                    }
                }
            }
        };
    }

    // Errors of the notification count requests are ignored.
    private GsonRequest.ErrorListener noOpErrorListener(ErrorHandler errorHandler) {
        return new GsonRequest.ErrorListener() {
            @Override
            public void onErrorCode(int errorCode) {
            }

            @Override
            public void onErrorStringResource(int errorStringResourceId) {
            }
        };

    }

    /**
     * Adds the owner's screen name to the pending list. From then on isRequestPending answers true
     * for requests created with that name, until cancelRequest removes it.
     */
    public void addRequestTag(RequestOwner requestHandler) {

        requestTags.add(requestHandler.getScreenName());
    }

    /**
     * Asks VolleyManager to cancel all queued requests tagged with the screen name, then drops one
     * occurrence of that name. The cancel comes first, so no request of this owner runs against a
     * removed tag before it is cancelled.
     */
    public void cancelRequest(RequestOwner requestHandler) {

        VolleyManager.getInstance(appContext).cancelAll(requestHandler.getScreenName());

        requestTags.remove(requestHandler.getScreenName());
    }

    @Override
    public boolean isRequestPending(String requestTag) {
        return requestTags.contains(requestTag);
    }

    /**
     * A null errorHandler is allowed and both callbacks are then ignored. Numeric error codes go
     * to onServerError, and string resource ids go to onError.
     */
    private GsonRequest.ErrorListener errorListener(final ErrorHandler errorHandler) {
        return new GsonRequest.ErrorListener() {
            @Override
            public void onErrorCode(int errorCode) {
                if (errorHandler != null) {
                    errorHandler.onServerError(errorCode);
                }
            }

            @Override
            public void onErrorStringResource(int commonErrorCode) {
                if (errorHandler != null)
                    errorHandler.onError(commonErrorCode);
            }
        };
    }

    /**
     * Looks the user up by the EmailId header. The result reaches the caller only through one of
     * the five status callbacks; an unrecognised status or a null response calls nothing, and no
     * state is stored.
     */
    public void userStatus( @NonNull String email, final UserStatusListener userStatusNotifier, ErrorHandler errorHandler,RequestOwner requestOwner) {
        GsonRequest.ResponseListener<StatusResponse> successResponseListener = userStatusListener(userStatusNotifier);

        Map<String, String> header = new HashMap<>();
        header.put("EmailId", email);

        GsonRequest<StatusResponse> getUserStatusRequest = ApiRequests.getUserStatus(successResponseListener, errorListener(errorHandler), header,requestOwner.getScreenName());
        getUserStatusRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(getUserStatusRequest);
    }

    private GsonRequest.ResponseListener<StatusResponse> userStatusListener(final UserStatusListener userStatusNotifier) {
        return new GsonRequest.ResponseListener<StatusResponse>() {
            @Override
            public void onResponse(StatusResponse response, Map<String, String> responseHeaders) {
                if (response != null) {
                    // A switch on a String dereferences it, so a non-null response with a null
                    // status throws here instead of reaching the default branch.
                    switch (response.getStatus()) {
                        case "NEW USER":
                            userStatusNotifier.onNewUser();
                            break;
                        case "EXISTING USER REGISTERED":
                            userStatusNotifier.onUserRegistered();
                            break;
                        case "EXISTING USER UNREGISTERED":
                            userStatusNotifier.onUserUnregistered();
                            break;
                        case "REGUSER INCOMPLETE PROFILE":
                            userStatusNotifier.onProfileIncomplete();
                            break;
                        case "REGUSER OTP NOT VALIDATED":
                            userStatusNotifier.onOtpPending();
                            break;
                        default:
                            break;
                    }

                }
            }
        };
    }

    /**
     * Builds a request with login type 0 that carries the email, the password, OS type ANDROID and
     * the locale the caller passes in. verifyEmailWithSocialLogin uses the same endpoint and the
     * same listener.
     */
    public void verifyEmail(@NonNull String email,String password,String locale,final VerifyEmailListener verifyEmailResultNotifier,final ErrorHandler errorHandler,RequestOwner requestOwner) {
        GsonRequest.ResponseListener<SocialLoginResponse> successResponseListener = verifyEmailListener(verifyEmailResultNotifier);

        SocialLoginRequest verifyEmailRequest = new SocialLoginRequest(0);
        verifyEmailRequest.setEmail(email);
        verifyEmailRequest.setPassword(password);
        verifyEmailRequest.setOsType("ANDROID");
        verifyEmailRequest.setLocale(locale);

        GsonRequest<SocialLoginResponse> verifyEmailGsonRequest = ApiRequests.verifyEmail(verifyEmailRequest, successResponseListener, errorListener(errorHandler),requestOwner.getScreenName());
        verifyEmailGsonRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(verifyEmailGsonRequest);
    }

    /**
     * Puts the caller's login type, the social access token and the social user id in place of a
     * password. Unlike verifyEmail, it sets no OS type and no locale.
     */
    public void verifyEmailWithSocialLogin(@NonNull String email, int loginType, String socialAccessToken, String socialuserId, final VerifyEmailListener verifyEmailResultNotifier, final ErrorHandler errorHandler, RequestOwner requestOwner) {
        GsonRequest.ResponseListener<SocialLoginResponse> successResponseListener = verifyEmailListener(verifyEmailResultNotifier);
        SocialLoginRequest verifyEmailRequest = new SocialLoginRequest(loginType);
        verifyEmailRequest.setEmail(email);
        verifyEmailRequest.setSocialAccessToken(socialAccessToken);
        verifyEmailRequest.setSocialUserId(socialuserId);

        GsonRequest<SocialLoginResponse> verifyEmailGsonRequest = ApiRequests.verifyEmail(verifyEmailRequest, successResponseListener, errorListener(errorHandler), requestOwner.getScreenName());
        verifyEmailGsonRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(verifyEmailGsonRequest);
    }

    /**
     * Passes only the access token to the caller and checks no status. The token is not stored
     * here, and a null response calls nothing.
     */
    private GsonRequest.ResponseListener<SocialLoginResponse> verifyEmailListener(final VerifyEmailListener verifyEmailResultNotifier) {
        return new GsonRequest.ResponseListener<SocialLoginResponse>() {
            @Override
            public void onResponse(SocialLoginResponse response, Map<String, String> responseHeaders) {
                if (response != null) {
                    verifyEmailResultNotifier.onEmailVerified(response.getAccessToken());
                }
            }
        };
    }

    /**
     * Builds the OTP request from the token, the two flags and the mobile number. The number gains
     * the +971 prefix only when it lacks one: for example, "5012" is sent as "+9715012" and
     * "+9715012" is sent unchanged. mobileNo must be non-null, because contains is called on it.
     */
    public void sendOtp(@NonNull String accessToken,@NonNull String mobileNo, String name, String name2, boolean isForgotPassword, boolean hasIrtawi, final OtpSendListener otpSendResultNotifier,final ErrorHandler errorHandler,RequestOwner requestOwner) {
        GsonRequest.ResponseListener<ProfileStatusResponse> successResponseListener = otpSendListener(otpSendResultNotifier, errorHandler);
        ProfileModels.ProfileRequest sendOtpRequest = new ProfileModels.ProfileRequest(isForgotPassword);
        sendOtpRequest.setAccessToken(accessToken);
        sendOtpRequest.setHasIrtwai(hasIrtawi);
        // contains is used rather than startsWith, so a number holding +971 anywhere in it is sent
        // exactly as given.
        if(mobileNo.contains("+971")){
            sendOtpRequest.setMobileNumber(mobileNo);

        }else{
            sendOtpRequest.setMobileNumber("+971"+mobileNo);
        }

        // When both names are null, the request keeps the name fields the model was created with.
        if ((name!=null) || (name2 != null)) {
            sendOtpRequest.setName(name);
            sendOtpRequest.setName2(name2);
        }

        // SessionManager.getTranslatedName must not return null, because equals is called on it.
        // Its value goes into the translation name field.
        if (!SessionManager.getInstance().getTranslatedName().equals("")) {
            sendOtpRequest.getTranslation().setName(SessionManager.getInstance().getTranslatedName());
        } else
            sendOtpRequest.getTranslation().setName("");


        GsonRequest<ProfileStatusResponse> getOtpSendRequest = ApiRequests.sendOtp(sendOtpRequest, successResponseListener, errorListener(errorHandler),requestOwner.getScreenName());
        getOtpSendRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(getOtpSendRequest);
    }

    /**
     * A null response or any status other than SUCCESS reports failure_to_send_otp, so
     * errorHandler must be non-null. A non-null response must carry a non-null status, because
     * equals is called on it.
     */
    private GsonRequest.ResponseListener<ProfileStatusResponse> otpSendListener(final OtpSendListener otpSendResultNotifier, final ErrorHandler errorHandler) {
        return new GsonRequest.ResponseListener<ProfileStatusResponse>() {
            @Override
            public void onResponse(ProfileStatusResponse response, Map<String, String> responseHeaders) {
                if (response != null && response.getStatus().equals("SUCCESS"))
                    otpSendResultNotifier.onOtpSent();
                else
                    errorHandler.onError(R.string.failure_to_send_otp);
            }
        };
    }

    /**
     * Uses the same sendOtp endpoint as the method above, but the request holds only the token and
     * the two flags: no mobile number, no names and no translation are set.
     */
    public void sendOtpForAccessToken(@NonNull String accessToken, boolean isForgotPassword, boolean hasIrtawi, final OtpSendListener otpSendResultNotifier, final ErrorHandler errorHandler,RequestOwner requestOwner) {
        GsonRequest.ResponseListener<ProfileStatusResponse> successResponseListener = otpSendForAccessTokenListener(otpSendResultNotifier, errorHandler);
        ProfileModels.ProfileRequest sendOtpRequest = new ProfileModels.ProfileRequest(isForgotPassword);
        sendOtpRequest.setAccessToken(accessToken);
        sendOtpRequest.setHasIrtwai(hasIrtawi);
        GsonRequest<ProfileStatusResponse> getOtpSendRequest = ApiRequests.sendOtp(sendOtpRequest, successResponseListener, errorListener(errorHandler),requestOwner.getScreenName());
        getOtpSendRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(getOtpSendRequest);
    }

    /**
     * Same outcomes as otpSendListener: onOtpSent on SUCCESS, otherwise failure_to_send_otp
     * through errorHandler.
     */
    private GsonRequest.ResponseListener<ProfileStatusResponse> otpSendForAccessTokenListener(final OtpSendListener otpSendResultNotifier, final ErrorHandler errorHandler) {
        return new GsonRequest.ResponseListener<ProfileStatusResponse>() {
            @Override
            public void onResponse(ProfileStatusResponse response, Map<String, String> responseHeaders) {
                if (response != null && response.getStatus().equals("SUCCESS"))
                    otpSendResultNotifier.onOtpSent();
                else
                    errorHandler.onError(R.string.failure_to_send_otp);
            }
        };
    }

    /**
     * mobileNo may be null, and then no number is sent. Otherwise it gains the +971 prefix when
     * missing, as in sendOtp, and the OTP string is set last.
     */
    public void validateOtp(@NonNull String accessToken,@NonNull String Otp,String mobileNo, boolean isForgotPassword, final OtpValidateListener otpValidateResultNotifier, final ErrorHandler errorHandler,RequestOwner requestOwner) {
        GsonRequest.ResponseListener<OtpResponse> successResponseListener = otpValidateListener(otpValidateResultNotifier, errorHandler);

        OtpRequest validateOtpRequest = new OtpRequest(isForgotPassword);
        validateOtpRequest.setAccessToken(accessToken);


        if (mobileNo!=null) {
            if (!mobileNo.contains("+971")) {
                mobileNo = "+971" + mobileNo;
            }
            validateOtpRequest.setMobileNumber(mobileNo);

        }

        if(!isForgotPassword && mobileNo!=null){
            validateOtpRequest.setMobileNumber(!mobileNo.contains("+971") ? "+971" + mobileNo : mobileNo);
        }

        validateOtpRequest.setOtp(Otp);

        GsonRequest<OtpResponse> getValidateOtpRequest = ApiRequests.validateOtp(validateOtpRequest, successResponseListener, errorListener(errorHandler),requestOwner.getScreenName());
        getValidateOtpRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(getValidateOtpRequest);
    }

    /**
     * The response must be non-null here, because getStatus is called on it directly. SUCCESS
     * calls onOtpValidated; any other status reports wrong_otp_code through errorHandler, which
     * must be non-null.
     */
    private GsonRequest.ResponseListener<OtpResponse> otpValidateListener(final OtpValidateListener otpValidateResultNotifier, final ErrorHandler errorHandler) {
        return new GsonRequest.ResponseListener<OtpResponse>() {
            @Override
            public void onResponse(OtpResponse response, Map<String, String> responseHeaders) {
                if (response.getStatus().equals("SUCCESS"))
                    otpValidateResultNotifier.onOtpValidated();
                else
                    errorHandler.onError(R.string.wrong_otp_code);
            }
        };
    }

    /**
     * The caller passes the status it got from userStatus, and the listener branches on that
     * string, not on any status in this response. The same getUser call keyed by EmailId also
     * serves fetchUserDetailByEmailId and fetchCustomerNumber.
     */
    public void fetchUserDetail(@NonNull String email,@NonNull String userStatus, final UserDetailListener userDetailResultNotifier, final ErrorHandler errorHandler,RequestOwner requestOwner) {
        GsonRequest.ResponseListener<ProfileResponse> successResponseListener = userDetailListener(userDetailResultNotifier,userStatus);

        Map<String, String> header = new HashMap<>();
        header.put("EmailId", email);

        GsonRequest<ProfileResponse> getUserDetailRequest = ApiRequests.getUser(successResponseListener, errorListener(errorHandler), header,requestOwner.getScreenName());
        getUserDetailRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(getUserDetailRequest);
    }

    private GsonRequest.ResponseListener<ProfileResponse> userDetailListener(final UserDetailListener userDetailResultNotifier,final String userStatus) {
        return new GsonRequest.ResponseListener<ProfileResponse>() {
            @Override
            public void onResponse(ProfileResponse response, Map<String, String> responseHeaders) {
                // The token is saved to PreferenceStore before the switch, so every branch,
                // including an unmatched status, leaves the returned token as the stored
                // "access_token".
                if (response != null) {
                    PreferenceStore.putString(AlBayanApplication.getAppContext(), "access_token", response.getAccessToken());
                    // The case labels are the same strings userStatus switches on, so a status
                    // that userStatus maps to onNewUser has no case here and stores only the
                    // token.
                    switch (userStatus){
                        // A registered user gets the whole profile saved, the token included,
                        // before onUserFound fires.
                        case "EXISTING USER REGISTERED":
                            saveUserProfile(response,true);
                            userDetailResultNotifier.onUserFound();
                            break;
                        // Incomplete profile. The communication email falls back to the login
                        // email when the server returns "" or none. Each value is written to
                        // SessionManager and to the database under the key shown. If OTP
                        // validation is already done, the full profile is saved and
                        // onProfileUpdated fires. Otherwise the caller must finish the profile.
                        case "REGUSER INCOMPLETE PROFILE":
                            if (TextUtils.isEmpty(response.getCommunicationEmail())) {
                                session.setCommunicationEmail(response.getEmail());
                                database.setUserProperty("communicationEmail",response.getEmail());
                            } else {
                                session.setCommunicationEmail(response.getCommunicationEmail());
                                database.setUserProperty("communicationEmail",response.getCommunicationEmail());
                            }
                            session.setEmail(response.getEmail());
                            database.setUserProperty("email",response.getEmail());
                            session.setFirstName(response.getName());
                            database.setUserProperty("firstName",response.getName());
                            session.setLastName(response.getName2());
                            database.setUserProperty("lastName",response.getName2());
                            session.setMobileNumber(response.getMobileNo());
                            database.setUserProperty("mobileNumber",response.getMobileNo());
                            PreferenceStore.putString(AlBayanApplication.getAppContext(), "access_token", response.getAccessToken());
                            session.setAccessToken(response.getAccessToken());
                            database.setUserProperty("accessToken",response.getAccessToken());
                            if(response.isOtpValidated()){
                                saveUserProfile(response,true);
                                userDetailResultNotifier.onProfileUpdated();
                            }else{
                                userDetailResultNotifier.onProfileIncomplete();
                            }


                            break;
                        // An existing unregistered user changes nothing beyond the token already
                        // saved in PreferenceStore before the callback.
                        case "EXISTING USER UNREGISTERED":
                            userDetailResultNotifier.onUserExisting();
                            break;
                        // The token is written to PreferenceStore, SessionManager and the database
                        // before anything else. If the response nonetheless reports the OTP as
                        // validated, the full profile is saved. Otherwise only the email fields
                        // are stored, and whether a mobile number is on file decides the callback.
                        case "REGUSER OTP NOT VALIDATED":
                            PreferenceStore.putString(AlBayanApplication.getAppContext(), "access_token", response.getAccessToken());
                            session.setAccessToken(response.getAccessToken());
                            database.setUserProperty("accessToken",response.getAccessToken());
                            if(response.isOtpValidated()){
                                saveUserProfile(response,true);
                                userDetailResultNotifier.onOtpNotValidated();
                            }else{

                                if (TextUtils.isEmpty(response.getCommunicationEmail())) {
                                    session.setCommunicationEmail(response.getEmail());
                                    database.setUserProperty("communicationEmail",response.getEmail());
                                } else {
                                    session.setCommunicationEmail(response.getCommunicationEmail());
                                    database.setUserProperty("communicationEmail",response.getCommunicationEmail());
                                }
                                session.setEmail(response.getEmail());
                                database.setUserProperty("email",response.getEmail());
                                // getMobileNo must be non-null. An empty number sends
                                // onUserUnregistered without storing the names; a present number
                                // stores names and number and then passes them, with the token, to
                                // onUserRegistered.
                                if(response.getMobileNo().equals("")){
                                    userDetailResultNotifier.onUserUnregistered();
                                }else{
                                    session.setFirstName(response.getName());
                                    database.setUserProperty("firstName",response.getName());
                                    session.setLastName(response.getName2());
                                    database.setUserProperty("lastName",response.getName2());
                                    session.setMobileNumber(response.getMobileNo());
                                    database.setUserProperty("mobileNumber",response.getMobileNo());
                                    userDetailResultNotifier.onUserRegistered(response.getMobileNo(),response.getAccessToken(),response.getName(),response.getName2(),response.isOtpValidated());
                                }
                            }

                            break;
                        default:
                            break;
                    }

                }
            }
        };
    }

    /**
     * Copies the server profile into SessionManager first and writes it to the database last. Pass
     * setAccessToken false to keep the token already in SessionManager, as the lookup by mobile
     * number does. getLanguage must be non-null, because it is dereferenced.
     */
    private void saveUserProfile(ProfileResponse response,boolean setAccessToken){
        session.setMemberId(response.getMemberId());
        session.setCardType(response.getCardType());
        session.setEmail(response.getEmail());
        if (TextUtils.isEmpty(response.getCommunicationEmail())) {
            session.setCommunicationEmail(response.getEmail());
        } else {
            session.setCommunicationEmail(response.getCommunicationEmail());
        }
        session.setFirstName(response.getName());
        session.setLastName(response.getName2());
        if(setAccessToken){
            session.setAccessToken(response.getAccessToken());
        }
        session.setMobileNumber(response.getMobileNo());
        session.setStreet1(response.getAddress());
        session.setStreet2(response.getAddress2());
        session.setLocality(response.getLocality());
        session.setTranslation(response.getTranslation());
        session.setCity(response.getCity());
        session.setCountry(response.getCountry());
        session.setCityId(response.getCityId());
        session.setLanguage(response.getLanguage().toUpperCase());
        session.setReferenceCustomerNumber(response.getCustomerNumber());
        // A missing card number is stored as an empty string, so SessionManager never receives
        // null for it; a present one is upper-cased.
        session.setIrtawiCardNumber(response.getItrawicardNo() != null ? response.getItrawicardNo().toUpperCase() : "");
        // The locale only labels the Address object; the session receives just the two coordinates
        // set on it below.
        Address userAddress = new Address(Locale.ENGLISH);

        // Both coordinates must be present. They arrive as strings and are parsed as doubles. If
        // either fails to parse, for example an empty string, the error is logged and the stored
        // user address is left unchanged. setLocation is only reached after both parses
        // succeed.
        if (response.getLatitude() != null && response.getLongitude() != null) {
            try {
                userAddress.setLongitude(Double.parseDouble(response.getLongitude()));
                userAddress.setLatitude(Double.parseDouble(response.getLatitude()));

                session.setLocation(userAddress);


            } catch (NumberFormatException e1) {
                AppLogger.error("Location error", "Empty location");
            }
        }
        // Each display field falls back to an empty string, so this block never passes null to
        // SessionManager. When the response has no address details, the previous values in the
        // session stay as they were.
        if (response.getAddressDetails() != null) {
            session.setCityName(response.getAddressDetails().getCityName() != null ? response.getAddressDetails().getCityName() : "");
            session.setLocalityName(response.getAddressDetails().getLocalityName() != null ? response.getAddressDetails().getLocalityName() : "");
            session.setCountryName(response.getAddressDetails().getCountryName() != null ? response.getAddressDetails().getCountryName() : "");
            session.setAddressLine(response.getAddressDetails().getAddressLine() != null ? response.getAddressDetails().getAddressLine() : "");
            session.setAddressLine2(response.getAddressDetails().getAddressLine2() != null ? response.getAddressDetails().getAddressLine2() : "");

        }

        // The database receives the raw response, so DatabaseManager decides which fields it
        // persists; a failure there happens after the session is already updated.
        database.updateUserFromResponse(response);

    }

    /**
     * Looks the profile up by the MobileNo header, which gains the +971 prefix when it is missing,
     * through the same getUser call the email lookups use.
     */
    public void fetchUserDetailByMobile(@NonNull String mobileNo, final UserDetailForExistingListener userDetailForExistingResultNotifier, final ErrorHandler errorHandler,RequestOwner requestOwner) {
        GsonRequest.ResponseListener<ProfileResponse> successResponseListener = userDetailForExistingListener(userDetailForExistingResultNotifier);

        Map<String, String> header = new HashMap<>();
        header.put("MobileNo", !mobileNo.contains("+971") ? "+971".concat(mobileNo) : mobileNo);

        GsonRequest<ProfileResponse> getUserDetailRequest = ApiRequests.getUser(successResponseListener, errorListener(errorHandler), header,requestOwner.getScreenName());
        getUserDetailRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(getUserDetailRequest);
    }

    /**
     * A null response calls nothing. Otherwise the profile is saved with setAccessToken false,
     * keeping the session token of the signed-in user, and the caller is told only after the save.
     */
    private GsonRequest.ResponseListener<ProfileResponse> userDetailForExistingListener(final UserDetailForExistingListener userDetailForExistingResultNotifier) {
        return new GsonRequest.ResponseListener<ProfileResponse>() {
            @Override
            public void onResponse(ProfileResponse response, Map<String, String> responseHeaders) {
                if (response != null) {
                    saveUserProfile(response,false);

                    userDetailForExistingResultNotifier.onUserDetailForExistingFetched();
                }
            }
        };
    }

    /**
     * The same lookup keyed by EmailId. Its listener saves with setAccessToken true, so unlike the
     * mobile lookup it also replaces the session token.
     */
    public void fetchUserDetailByEmailId(@NonNull String emailId, final UserDetailForExistingListener userDetailForExistingResultNotifier, final ErrorHandler errorHandler,RequestOwner requestOwner) {
        GsonRequest.ResponseListener<ProfileResponse> successResponseListener = existingUserDetailListener(userDetailForExistingResultNotifier);

        Map<String, String> header = new HashMap<>();
        header.put("EmailId", emailId);

        GsonRequest<ProfileResponse> getUserDetailRequest = ApiRequests.getUser(successResponseListener, errorListener(errorHandler), header,requestOwner.getScreenName());
        getUserDetailRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(getUserDetailRequest);
    }

    /**
     * A null response calls nothing; otherwise the full profile and token are saved before
     * onUserDetailForExistingFetched.
     */
    private GsonRequest.ResponseListener<ProfileResponse> existingUserDetailListener(final UserDetailForExistingListener userDetailForExistingResultNotifier) {
        return new GsonRequest.ResponseListener<ProfileResponse>() {
            @Override
            public void onResponse(ProfileResponse response, Map<String, String> responseHeaders) {
                if (response != null) {
                    saveUserProfile(response,true);

                    userDetailForExistingResultNotifier.onUserDetailForExistingFetched();
                }
            }
        };
    }

    /**
     * Runs the user lookup by email only to read the customer number; the rest of the profile in
     * the response is dropped.
     */
    public void fetchCustomerNumber(@NonNull String email, final CustomerNumberListener userDetailForCustomerNumberResultNotifier, final ErrorHandler errorHandler,RequestOwner requestOwner) {
        GsonRequest.ResponseListener<ProfileResponse> successResponseListener = userDetailForCustomerNumberListener(userDetailForCustomerNumberResultNotifier, errorHandler);

        Map<String, String> header = new HashMap<>();
        header.put("EmailId", email);

        GsonRequest<ProfileResponse> getUserDetailRequest = ApiRequests.getUser(successResponseListener, errorListener(errorHandler), header,requestOwner.getScreenName());
        getUserDetailRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(getUserDetailRequest);
    }

    private GsonRequest.ResponseListener<ProfileResponse> userDetailForCustomerNumberListener(final CustomerNumberListener userDetailForCustomerNumberResultNotifier, final ErrorHandler errorHandler) {
        return new GsonRequest.ResponseListener<ProfileResponse>() {
            @Override
            public void onResponse(ProfileResponse response, Map<String, String> responseHeaders) {
                if (response != null) {
                    // getCustomerNumber must be non-null on a non-null response. A non-empty
                    // number goes to SessionManager and to the database under the key
                    // DB_USER_REFERENCE_CUSTOMER_NUMBER, which is a different key style from the
                    // camel-case keys userDetailListener writes.
                    if (!response.getCustomerNumber().equals("")) {
                        SessionManager.getInstance().setReferenceCustomerNumber(response.getCustomerNumber());
                        database.setUserProperty("DB_USER_REFERENCE_CUSTOMER_NUMBER",response.getCustomerNumber());
                        userDetailForCustomerNumberResultNotifier.onCustomerNumberFetched();
                    } else {
                        // An empty customer number goes through onServerError with code 4015, the
                        // same path server error codes take. errorHandler must be non-null.
                        errorHandler.onServerError(4015);
                    }
                }
            }
        };
    }

    /**
     * Builds the profile request from the entity, with country AE, OS type ANDROID and the app
     * locale. The mobile number gains the +971 prefix when missing, so getMobileNo must be
     * non-null. The email travels as the EmailId header, not in the body.
     */
    public void signUp( @NonNull UserProfile userEntity, @NonNull String email, final SignUpListener signUpResultNotifier, final ErrorHandler errorHandler,RequestOwner requestOwner) {
        GsonRequest.ResponseListener<ItrawicardNoResponse> successResponseListener = signUpListener(signUpResultNotifier);

        Map<String, String> header = new HashMap<>();
        header.put("EmailId", email);

        UpdateProfileRequest signUpRequest = new UpdateProfileRequest();
        signUpRequest.setCommunicationEmail(userEntity.getCommunicationEmail());
        signUpRequest.setName(userEntity.getName());
        signUpRequest.setName2(userEntity.getName2());
        signUpRequest.setAccessToken(userEntity.getAccessToken());
        signUpRequest.setAddress(userEntity.getAddress());
        signUpRequest.setAddress2(userEntity.getAddress2());
        signUpRequest.setCity(userEntity.getCity());
        signUpRequest.setCountry("AE");
        signUpRequest.setLocality(userEntity.getLocality());

        if(userEntity.getMobileNo().contains("+971")){
            signUpRequest.setMobileNo(userEntity.getMobileNo());
        }else{
            signUpRequest.setMobileNo("+971"+userEntity.getMobileNo());
        }

        signUpRequest.setOsType("ANDROID");
        signUpRequest.setLocale(AppUtils.getLocale());
        // Coordinates are sent as String.valueOf of the entity values, so whatever the entity
        // returns is written in Java's default decimal form.
        signUpRequest.setLatitude(String.valueOf(userEntity.getLatitude()));
        signUpRequest.setLongitude(String.valueOf(userEntity.getLongitude()));
        String gcmToken = PreferenceStore.getString(AlBayanApplication.getAppContext(), "gcm_token");
        // The push token is sent only when one is stored; otherwise the model keeps the regId it
        // was created with.
        if (gcmToken != null) {
            signUpRequest.setRegId(gcmToken);
        }

        // The five translated fields are copied one by one, and only when the entity has a
        // translation; otherwise the request's translation object stays as created.
        if (userEntity.getTranslation() != null) {
            signUpRequest.getTranslation().setCity(userEntity.getTranslation().getCity());
            signUpRequest.getTranslation().setName(userEntity.getTranslation().getName());
            signUpRequest.getTranslation().setAddress1(userEntity.getTranslation().getAddress1());
            signUpRequest.getTranslation().setAddress2(userEntity.getTranslation().getAddress2());
            signUpRequest.getTranslation().setLocality(userEntity.getTranslation().getLocality());
        }
        // Logs the whole request JSON at verbose level, including every field set above.
        AppLogger.verbose("Sign up", signUpRequest.toJson());
        GsonRequest<ItrawicardNoResponse> getSignUpRequest = ApiRequests.signUp(signUpRequest, successResponseListener, errorListener(errorHandler), header,requestOwner.getScreenName());

        getSignUpRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(getSignUpRequest);

    }

    /**
     * The response must be non-null. Only its card number reaches onSignedUp; nothing from sign-up
     * is stored here.
     */
    private GsonRequest.ResponseListener<ItrawicardNoResponse> signUpListener(final SignUpListener signUpResultNotifier) {
        return new GsonRequest.ResponseListener<ItrawicardNoResponse>() {
            @Override
            public void onResponse(ItrawicardNoResponse response, Map<String, String> responseHeaders) {
                signUpResultNotifier.onSignedUp(response.getItrawicardNo());
            }
        };
    }

    /**
     * Builds the update from the entity in the same way as signUp, and adds the corporate card,
     * member id and card type. Unlike signUp, it sends no push token, no OS type and no EmailId
     * header. The +971 rule applies to the mobile number.
     */
    public void updateUser( @NonNull UserProfile userEntity, final UserUpdateListener userUpdateResultNotifier, ErrorHandler errorHandler,RequestOwner requestOwner) {
        GsonRequest.ResponseListener<EmptyCardResponse> successResponseListener = userUpdateListener(userUpdateResultNotifier);

        CardRequest userRequest = new CardRequest();
        if(userEntity.getMobileNo().contains("+971")){
            userRequest.setMobileNo(userEntity.getMobileNo());
        }else{
            userRequest.setMobileNo("+971".concat(userEntity.getMobileNo()));
        }

        userRequest.setAccessToken(userEntity.getAccessToken());
        userRequest.setCommunicationEmail(userEntity.getCommunicationEmail());
        userRequest.setName(userEntity.getName());
        userRequest.setName2(userEntity.getName2());
        userRequest.setCity(userEntity.getCity());
        userRequest.setCorporateCard(userEntity.getCorporateCard());
        userRequest.setMemberId(userEntity.getMemberId());
        userRequest.setCardType(userEntity.getCardType());
        userRequest.setCountry("AE");
        userRequest.setAddress(userEntity.getAddress());
        userRequest.setAddress2(userEntity.getAddress2());
        userRequest.setLocale(AppUtils.getLocale());
        userRequest.setLocality(userEntity.getLocality());
        userRequest.setLatitude(String.valueOf(userEntity.getLatitude()));
        userRequest.setLongitude(String.valueOf(userEntity.getLongitude()));

        if (userEntity.getTranslation() != null) {
            userRequest.getTranslation().setCity(userEntity.getTranslation().getCity());
            userRequest.getTranslation().setName(userEntity.getTranslation().getName());
            userRequest.getTranslation().setAddress1(userEntity.getTranslation().getAddress1());
            userRequest.getTranslation().setAddress2(userEntity.getTranslation().getAddress2());
            userRequest.getTranslation().setLocality(userEntity.getTranslation().getLocality());
        }
        AppLogger.verbose("Update Request", userRequest.toJson());
        GsonRequest<EmptyCardResponse> getUpdateUserRequest = ApiRequests.updateUser(userRequest, successResponseListener, errorListener(errorHandler),requestOwner.getScreenName());

        getUpdateUserRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(getUpdateUserRequest);
    }

    /**
     * Any response counts as success, because the body is never read; failures arrive only through
     * errorListener.
     */
    private GsonRequest.ResponseListener<EmptyCardResponse> userUpdateListener(final UserUpdateListener userUpdateResultNotifier) {
        return new GsonRequest.ResponseListener<EmptyCardResponse>() {
            @Override
            public void onResponse(EmptyCardResponse response, Map<String, String> responseHeaders) {
                userUpdateResultNotifier.onUserUpdated();
            }
        };

    }


    /**
     * Sends the token and card number through ApiRequests.updateExistingUser. No prefix or format
     * rule is applied to the card number.
     */
    public void validateCardLink(@NonNull String accessToken, @NonNull String cardNumber,final ExistingUserUpdateListener iExistingUserUpdateResultNotifier, ErrorHandler errorHandler,RequestOwner requestOwner) {
        GsonRequest.ResponseListener<CardLinkEmptyResponse> successResponseListener = existingUserUpdateListener(iExistingUserUpdateResultNotifier);

        CardLinkRequest userRequest = new CardLinkRequest();

        userRequest.setAccessToken(accessToken);
        userRequest.setItrawicardNo(cardNumber);
        GsonRequest<CardLinkEmptyResponse> getUpdateUserRequest = ApiRequests.updateExistingUser(userRequest, successResponseListener, errorListener(errorHandler),requestOwner.getScreenName());

        getUpdateUserRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(getUpdateUserRequest);
    }

    /**
     * Success is signalled for any response, since the empty body is not read.
     */
    private GsonRequest.ResponseListener<CardLinkEmptyResponse> existingUserUpdateListener(final ExistingUserUpdateListener userUpdateResultNotifier) {
        return new GsonRequest.ResponseListener<CardLinkEmptyResponse>() {
            @Override
            public void onResponse(CardLinkEmptyResponse response, Map<String, String> responseHeaders) {
                userUpdateResultNotifier.onExistingUserUpdated();
            }
        };

    }



    /**
     * Not cached, unlike fetchDefaultBottlePrice, so every call makes a request using the caller's
     * token as the header.
     */
    public void fetchBottlePrice( @NonNull String accessToken, final BottlePriceListener bottlePriceResultNotifier, final ErrorHandler errorHandler,RequestOwner requestOwner) {
        GsonRequest.ResponseListener<DeliverySummary> successResponseListener = bottlePriceListener(bottlePriceResultNotifier);

        Map<String, String> header = new HashMap<>();
        header.put("AccessToken", accessToken);

        GsonRequest<DeliverySummary> getBottlePriceRequest = ApiRequests.getBottlePrice(successResponseListener, errorListener(errorHandler), header,requestOwner.getScreenName());

        getBottlePriceRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(getBottlePriceRequest);
    }

    /**
     * Passes the response through as it is, null included, and stores nothing.
     */
    private GsonRequest.ResponseListener<DeliverySummary> bottlePriceListener(final BottlePriceListener bottlePriceResultNotifier) {
        return new GsonRequest.ResponseListener<DeliverySummary>() {
            @Override
            public void onResponse(DeliverySummary response, Map<String, String> responseHeaders) {
                bottlePriceResultNotifier.onBottlePriceFetched(response);
            }
        };

    }

    /**
     * Sends the token, OS type ANDROID and the registration id passed in. Errors go through
     * logoutErrorListener, which has no null check, so errorHandler must be non-null.
     */
    public void logout( @NonNull String accessToken, @NonNull String regId, final LogoutListener logoutResultNotifier, final ErrorHandler errorHandler,RequestOwner requestOwner) {
        GsonRequest.ResponseListener<DeviceRegistrationResponse> successResponseListener = logoutListener(logoutResultNotifier, errorHandler);

        DeviceRegistrationRequest logoutRequest = new DeviceRegistrationRequest();
        logoutRequest.setAccessToken(accessToken);
        logoutRequest.setOsType("ANDROID");
        logoutRequest.setRegId(regId);

        GsonRequest<DeviceRegistrationResponse> getLogoutRequest = ApiRequests.logout(logoutRequest, successResponseListener, logoutErrorListener(errorHandler),requestOwner.getScreenName());
        getLogoutRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(getLogoutRequest);
    }

    /**
     * Forwards error codes and message ids just as errorListener does, but calls errorHandler
     * unconditionally.
     */
    private GsonRequest.ErrorListener logoutErrorListener(final ErrorHandler errorHandler) {
        return new GsonRequest.ErrorListener() {
            @Override
            public void onErrorCode(int errorCode) {
                errorHandler.onServerError(errorCode);
            }

            @Override
            public void onErrorStringResource(int commonErrorCode) {
                errorHandler.onError(commonErrorCode);
            }
        };
    }

    /**
     * Both the response and its status must be non-null. SUCCESS calls onLogoutSuccess and any
     * other status calls onLogoutFailure; local session data is left alone, and clearSession is a
     * separate call.
     */
    private GsonRequest.ResponseListener<DeviceRegistrationResponse> logoutListener(final LogoutListener logoutResultNotifier, final ErrorHandler errorHandler) {
        return new GsonRequest.ResponseListener<DeviceRegistrationResponse>() {
            @Override
            public void onResponse(DeviceRegistrationResponse response, Map<String, String> responseHeaders) {

                    if (response.getStatus().equals("SUCCESS"))
                        logoutResultNotifier.onLogoutSuccess();
                    else
                        logoutResultNotifier.onLogoutFailure();
                }

        };
    }

    /**
     * Builds a login request with type 0, OS type ANDROID, the app locale and the push token read
     * from PreferenceStore, which may be null if none is stored.
     */
    public void signIn(String emailId, String password, final SignInListener iSignInResultNotifier,
                       final ErrorHandler errorHandler,RequestOwner requestOwner) {
        GsonRequest.ResponseListener<AccessTokenResponse> successResponseListener = signInListener(iSignInResultNotifier);
        LoginRequest signInRequest = new LoginRequest();
        signInRequest.setEmail(emailId);
        signInRequest.setPassword(password);
        signInRequest.setLocale(AppUtils.getLocale());

        signInRequest.setLoginType(0);
        signInRequest.setOsType("ANDROID");
        signInRequest.setLocale(AppUtils.getLocale());
        signInRequest.setRegId(PreferenceStore.getString(AlBayanApplication.getAppContext(), "gcm_token"));
        GsonRequest<AccessTokenResponse> signInGsonRequest = ApiRequests.signIn(signInRequest, successResponseListener, errorListener(errorHandler),requestOwner.getScreenName());
        signInGsonRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(signInGsonRequest);
    }

    /**
     * The caller receives the token before SessionManager stores it, so code inside onSignedIn
     * that reads the session token still sees the previous value. PreferenceStore is not updated
     * on this path.
     */
    private GsonRequest.ResponseListener<AccessTokenResponse> signInListener(final SignInListener ISignInResultNotifier) {

        return new GsonRequest.ResponseListener<AccessTokenResponse>() {
            @Override
            public void onResponse(AccessTokenResponse response, Map<String, String> responseHeaders) {

                    if (response != null) {
                        ISignInResultNotifier.onSignedIn(response.getAccessToken());
                        session.setAccessToken(response.getAccessToken());
                    }
                }

        };
    }

    /**
     * Sends the caller's locale as a header, unlike the product calls, which read
     * AppUtils.getLocale themselves.
     */
    public void fetchFaq(String accessToken,String locale, final FaqListener ifaqResultNotifier, ErrorHandler errorHandler,RequestOwner requestOwner) {
        GsonRequest.ResponseListener<AnnouncementList> successResponseListener = faqListener(ifaqResultNotifier);

        Map<String, String> header = new HashMap<>();
        header.put("AccessToken", accessToken);
        header.put("Locale",locale);

        GsonRequest<AnnouncementList> faqGsonRequest = ApiRequests.getFaqs(successResponseListener, errorListener(errorHandler), header,requestOwner.getScreenName());

        faqGsonRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(faqGsonRequest);
    }

    /**
     * Passes only the announcement list; a null response calls nothing.
     */
    private GsonRequest.ResponseListener<AnnouncementList> faqListener(final FaqListener ifaqResultNotifier) {

        return new GsonRequest.ResponseListener<AnnouncementList>() {
            @Override

            public void onResponse(AnnouncementList response, Map<String, String> responseHeaders) {
                if (response != null) {
                    ifaqResultNotifier.onFaqLoaded(response.getAnnouncements());
                }
            }
        };
    }

    /**
     * Same header pair as fetchFaq: the token plus the locale the caller passes in.
     */
    public void fetchSupportQueries(String accessToken,String locale, final SupportQueriesListener iSupportQueriesRequest, ErrorHandler errorHandler,RequestOwner requestOwner) {

        GsonRequest.ResponseListener<SupportSubTypeList> successResponseListener = supportQueriesListener(iSupportQueriesRequest);

        Map<String, String> header = new HashMap<>();
        header.put("AccessToken", accessToken);
        header.put("Locale",locale);

        GsonRequest<SupportSubTypeList> supportQueriesRequest = ApiRequests.getSupportQueries(successResponseListener, errorListener(errorHandler), header,requestOwner.getScreenName());

        supportQueriesRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(supportQueriesRequest);
    }

    /**
     * Passes only the sub-type list; a null response calls nothing.
     */
    private GsonRequest.ResponseListener<SupportSubTypeList> supportQueriesListener(final SupportQueriesListener iSupportQueriesRequest) {

        return new GsonRequest.ResponseListener<SupportSubTypeList>() {
            @Override

            public void onResponse(SupportSubTypeList response, Map<String, String> responseHeaders) {
                if (response != null) {
                    iSupportQueriesRequest.onSupportQueriesLoaded(response.getSubTypes());
                }
            }
        };
    }

    /**
     * The support type and comment go into the support body. The three top-level setters write
     * back the model's own values, so subject, type and text keep whatever SupportRequest already
     * holds.
     */
    public void submitSupportCrm(String accessToken, int shouldsendMail, String supportType, String userComment, final SupportCrmListener iSupportCrmNotifier, ErrorHandler errorHandler,RequestOwner requestOwner) {

        GsonRequest.ResponseListener<SupportStatusResponse> successResponseListener = supportCrmListener(iSupportCrmNotifier);

        SupportRequest crmSupport = new SupportRequest();

        crmSupport.setAccessToken(accessToken);
        crmSupport.setShouldSendEmail(shouldsendMail);
        crmSupport.getSupportBody().setSupportType(supportType);
        crmSupport.getSupportBody().setUserComment(userComment);
        crmSupport.setSupportSubject(crmSupport.getSupportSubject());
        crmSupport.setSupportType(crmSupport.getSupportType());
        crmSupport.setSupportText(crmSupport.getSupportText());
        GsonRequest<SupportStatusResponse> supportCrmRequest = ApiRequests.submitSupportRequest(crmSupport, successResponseListener, errorListener(errorHandler),requestOwner.getScreenName());

        supportCrmRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(supportCrmRequest);


    }

    /**
     * The response must be non-null. Its status string is passed on unchecked, so the caller must
     * interpret failure statuses itself.
     */
    private GsonRequest.ResponseListener<SupportStatusResponse> supportCrmListener(final SupportCrmListener iSupportCrmNotifier) {

        return new GsonRequest.ResponseListener<SupportStatusResponse>() {
            @Override

            public void onResponse(SupportStatusResponse response, Map<String, String> responseHeaders) {

                    iSupportCrmNotifier.onSupportCrmSubmitted(response.getStatus());
                }

        };
    }

    public void fetchDefaultBottlePrice(String accessToken, final DefaultBottlePriceListener iDefaultBottlePriceNotifier, final ErrorHandler errorHandler,RequestOwner requestOwner) {

        // The default price is cached after the first successful fetch.
        if (defaultBottlePrice != null)
            iDefaultBottlePriceNotifier.onDefaultBottlePriceFetched(defaultBottlePrice);
        else {
            GsonRequest.ResponseListener<DefaultPriceInfo> successResponseListener = defaultBottlePriceListener(iDefaultBottlePriceNotifier);


            Map<String, String> header = new HashMap<>();
            header.put("AccessToken", accessToken);

            GsonRequest<DefaultPriceInfo> defaultBottlePriceRequest = ApiRequests.getDefaultBottlePrice(successResponseListener, errorListener(errorHandler), header,requestOwner.getScreenName());

            defaultBottlePriceRequest.setRequestTagChecker(this);
            VolleyManager.getInstance(appContext).addToRequestQueue(defaultBottlePriceRequest);
        }

    }

    /**
     * Stores whatever arrives as the cache. A null response leaves the cache null, so the next
     * call makes a request again, while the caller still receives that null.
     */
    private GsonRequest.ResponseListener<DefaultPriceInfo> defaultBottlePriceListener(final DefaultBottlePriceListener iDefaultBottlePriceNotifier) {


        return new GsonRequest.ResponseListener<DefaultPriceInfo>() {

            @Override
            public void onResponse(DefaultPriceInfo response, Map<String, String> responseHeaders) {
                defaultBottlePrice = response;
                iDefaultBottlePriceNotifier.onDefaultBottlePriceFetched(response);
                   }


        };


    }

    /**
     * The bottle count goes in the support body. The body's type is filled from its own type
     * value.
     */
    public void submitInitialBottleRequest(String accessToken, int shouldsendMail, int bottleCount, final InitialBottleListener iInitialBottleRequestNotifier, ErrorHandler errorHandler,RequestOwner requestOwner) {

        GsonRequest.ResponseListener<SupportModels.StatusResponse> successResponseListener = initialBottleListener(iInitialBottleRequestNotifier);

        SupportModels.SupportRequest initialCRM = new SupportModels.SupportRequest();

        initialCRM.setAccessToken(accessToken);
        initialCRM.setShouldSendEmail(shouldsendMail);
        // Subject, type and text are read from the model and set back on it, so the request keeps
        // the values it was created with.
        initialCRM.setSupportType(initialCRM.getSupportType());
        initialCRM.setSupportSubject(initialCRM.getSupportSubject());
        initialCRM.setSupportText(initialCRM.getSupportText());
        initialCRM.getSupportBody().setType(initialCRM.getSupportBody().getType());
        initialCRM.getSupportBody().setBottleCount(bottleCount);
        GsonRequest<SupportModels.StatusResponse> supportCrmRequest = ApiRequests.submitSupportQuery(initialCRM, successResponseListener, errorListener(errorHandler),requestOwner.getScreenName());

        supportCrmRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(supportCrmRequest);


    }

    /**
     * The response must be non-null. Its status is passed on unchecked.
     */
    private GsonRequest.ResponseListener<SupportModels.StatusResponse> initialBottleListener(final InitialBottleListener iInitialBottleRequestNotifier) {

        return new GsonRequest.ResponseListener<SupportModels.StatusResponse>() {
            @Override

            public void onResponse(SupportModels.StatusResponse response, Map<String, String> responseHeaders) {

                    iInitialBottleRequestNotifier.onInitialBottleSubmitted(response.getStatus());
                }

        };
    }

    /**
     * Paging travels in the Index and Count headers as decimal strings; for example, index 20 and
     * count 10 send "20" and "10".
     */
    public void fetchHistory(String accessToken, int index, int count, final HistoryListener iHistoryResultNotifier, ErrorHandler errorHandler,RequestOwner requestOwner) {

        GsonRequest.ResponseListener<TransactionHistory> successResponseListener = historyListener(iHistoryResultNotifier);

        Map<String, String> header = new HashMap<>();
        header.put("AccessToken", accessToken);
        header.put("Index", String.valueOf(index));
        header.put("Count", String.valueOf(count));

        GsonRequest<TransactionHistory> historyGsonRequest = ApiRequests.getTransactions(successResponseListener, errorListener(errorHandler), header,requestOwner.getScreenName());

        historyGsonRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(historyGsonRequest);
    }
    /**
     * The locale comes from AppUtils.getLocale at call time, not from a parameter, so it follows
     * the app language of that moment.
     */
    public void fetchProductList(String accessToken, final ProductListListener productListNotifier, ErrorHandler errorHandler,RequestOwner requestOwner) {

        GsonRequest.ResponseListener<ProductList> successResponseListener = productListListener(productListNotifier);

        Map<String, String> header = new HashMap<>();
        header.put("AccessToken", accessToken);
        header.put("Locale", AppUtils.getLocale());

        GsonRequest<ProductList> productListGsonRequest = ApiRequests.getProductList(successResponseListener, errorListener(errorHandler), header,requestOwner.getScreenName());

        productListGsonRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(productListGsonRequest);
    }
    /**
     * Same headers as fetchProductList, but it calls getProductCatalog and parses the reply as an
     * ArabicProductList.
     */
    public void fetchProductSummaryList(String accessToken, final ProductSummaryListListener productListNotifier, ErrorHandler errorHandler, RequestOwner requestOwner) {

        GsonRequest.ResponseListener<ArabicProductList> successResponseListener = productSummaryListListener(productListNotifier);

        Map<String, String> header = new HashMap<>();
        header.put("AccessToken", accessToken);
        header.put("Locale", AppUtils.getLocale());

        GsonRequest<ArabicProductList> productSummaryListGsonRequest = ApiRequests.getProductCatalog(successResponseListener, errorListener(errorHandler), header,requestOwner.getScreenName());

        productSummaryListGsonRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(productSummaryListGsonRequest);
    }
    /**
     * productId is handed to ApiRequests separately from the headers; the token and locale headers
     * match the list calls.
     */
    public void fetchProductDetail(String accessToken, final ProductDetailListener productDetailNotifier, ErrorHandler errorHandler,RequestOwner requestOwner, String productId) {

        GsonRequest.ResponseListener<ProductDetail> successResponseListener = productDetailListener(productDetailNotifier);

        Map<String, String> header = new HashMap<>();
        header.put("AccessToken", accessToken);
        header.put("Locale", AppUtils.getLocale());

        GsonRequest<ProductDetail> productDetailGsonRequest = ApiRequests.getProductDetail(successResponseListener, errorListener(errorHandler), header,requestOwner.getScreenName(), productId);

        productDetailGsonRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(productDetailGsonRequest);
    }
    /**
     * Same inputs as fetchProductDetail, but it calls getProductInfo and parses the reply as an
     * ArabicProductDetail.
     */
    public void fetchProductDetailAlt(String accessToken, final ProductDetailAltListener productDetailNotifier, ErrorHandler errorHandler, RequestOwner requestOwner, String productId) {

        GsonRequest.ResponseListener<ArabicProductDetail> successResponseListener = productDetailAltListener(productDetailNotifier);

        Map<String, String> header = new HashMap<>();
        header.put("AccessToken", accessToken);
        header.put("Locale", AppUtils.getLocale());

        GsonRequest<ArabicProductDetail> productDetailAltGsonRequest = ApiRequests.getProductInfo(successResponseListener, errorListener(errorHandler), header,requestOwner.getScreenName(), productId);

        productDetailAltGsonRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(productDetailAltGsonRequest);
    }

    /**
     * The purchase model arrives ready-built from the caller, and its JSON is logged at verbose
     * level before queuing.
     */
    public void buyProduct(PurchaseRequest model, final BuyProductListener notifier, ErrorHandler errorHandler, RequestOwner requestOwner) {

        GsonRequest.ResponseListener<PurchaseResponse> successResponseListener = buyProductListener(notifier);
        AppLogger.verbose("Buy product request ", model.toJson());
        GsonRequest<PurchaseResponse> buyProductGsonRequest = ApiRequests.buyProduct(model, successResponseListener, errorListener(errorHandler),requestOwner.getScreenName());
        buyProductGsonRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(buyProductGsonRequest);
    }

    /**
     * Sends the caller's DeviceInfo model as is; no token header is added here.
     */
    public void requestSdkToken(DeviceInfo model, final SdkTokenListener notifier, ErrorHandler errorHandler, RequestOwner requestOwner) {

        GsonRequest.ResponseListener<SdkTokenResponse> successResponseListener = sdkTokenListener(notifier);
        GsonRequest<SdkTokenResponse> sdkTokenGsonRequest = ApiRequests.requestSdkToken(model, successResponseListener, errorListener(errorHandler),requestOwner.getScreenName());
        sdkTokenGsonRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(sdkTokenGsonRequest);
    }

    /**
     * Passes the whole response; a null response calls nothing.
     */
    private GsonRequest.ResponseListener<SdkTokenResponse> sdkTokenListener(final SdkTokenListener notifier) {

        return new GsonRequest.ResponseListener<SdkTokenResponse>() {
            @Override
            public void onResponse(SdkTokenResponse response, Map<String, String> responseHeaders) {
                if (response != null) {
                    notifier.onSdkTokenReceived(response);
                }
            }
        };
    }

    /**
     * Reads the status field directly rather than through a getter.
     */
    private GsonRequest.ResponseListener<PurchaseResponse> buyProductListener(final BuyProductListener notifier) {

        return new GsonRequest.ResponseListener<PurchaseResponse>() {
            @Override
            public void onResponse(PurchaseResponse response, Map<String, String> responseHeaders) {
                if (response != null) {
                    // Only the status field reaches the caller. A null response is ignored.
                    notifier.onProductBought(response.status);
                }
            }
        };
    }

    /**
     * Passes the whole detail object; a null response calls nothing.
     */
    private GsonRequest.ResponseListener<ProductDetail> productDetailListener(final ProductDetailListener productDetailNotifier) {

        return new GsonRequest.ResponseListener<ProductDetail>() {
            @Override

            public void onResponse(ProductDetail response, Map<String, String> responseHeaders) {
                if (response != null) {
                    productDetailNotifier.onProductDetailLoaded(response);
                }
            }
        };
    }
    /**
     * Same as productDetailListener, for the ArabicProductDetail type.
     */
    private GsonRequest.ResponseListener<ArabicProductDetail> productDetailAltListener(final ProductDetailAltListener productDetailNotifier) {

        return new GsonRequest.ResponseListener<ArabicProductDetail>() {
            @Override

            public void onResponse(ArabicProductDetail response, Map<String, String> responseHeaders) {
                if (response != null) {
                    productDetailNotifier.onProductDetailAltLoaded(response);
                }
            }
        };
    }


    /**
     * Copies the products into a new ArrayList, so the caller can change its list without touching
     * the response. response.products must be non-null, because addAll throws on null.
     */
    private GsonRequest.ResponseListener<ProductList> productListListener(final ProductListListener productListNotifier) {

        return new GsonRequest.ResponseListener<ProductList>() {
            @Override

            public void onResponse(ProductList response, Map<String, String> responseHeaders) {
                if (response != null) {
                    List<ProductList.ProductItem> products = new ArrayList<>();
                    products.addAll(response.products);
                    productListNotifier.onProductsLoaded(products);
                }
            }
        };
    }
    /**
     * Same copy as productListListener, for the summary item type.
     */
    private GsonRequest.ResponseListener<ArabicProductList> productSummaryListListener(final ProductSummaryListListener productListNotifier) {

        return new GsonRequest.ResponseListener<ArabicProductList>() {
            @Override

            public void onResponse(ArabicProductList response, Map<String, String> responseHeaders) {
                if (response != null) {
                    List<ArabicProductList.ArabicProductItem> products = new ArrayList<>();
                    products.addAll(response.products);
                    productListNotifier.onProductSummariesLoaded(products);
                }
            }
        };
    }

    /**
     * Copies the transactions into a new list before the callback. getTransactions must be
     * non-null on a non-null response.
     */
    private GsonRequest.ResponseListener<TransactionHistory> historyListener(final HistoryListener iHistoryResultNotifier) {

        return new GsonRequest.ResponseListener<TransactionHistory>() {
            @Override

            public void onResponse(TransactionHistory response, Map<String, String> responseHeaders) {
                if (response != null) {
                    List<Transaction> transaction = new ArrayList<>();
                    transaction.addAll(response.getTransactions());
                    iHistoryResultNotifier.onHistoryLoaded(transaction);
                }
            }
        };
    }

    /**
     * Same Index and Count paging headers as fetchHistory, with the token.
     */
    public void fetchNotifications(String accessToken, int index, int count, final NotificationsListener iNotificationResultNotifier, ErrorHandler errorHandler,RequestOwner requestOwner) {

        GsonRequest.ResponseListener<NotificationList> successResponseListener = notificationsListener(iNotificationResultNotifier);

        Map<String, String> header = new HashMap<>();
        header.put("AccessToken", accessToken);
        header.put("Index", String.valueOf(index));
        header.put("Count", String.valueOf(count));

        GsonRequest<NotificationList> notificationRequest = ApiRequests.getNotifications(successResponseListener, errorListener(errorHandler), header,requestOwner.getScreenName());

        notificationRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(notificationRequest);
    }

    /**
     * Copies the notifications into a new list. getNotifications must be non-null on a non-null
     * response.
     */
    private GsonRequest.ResponseListener<NotificationList> notificationsListener(final NotificationsListener iNotificationResultNotifier) {

        return new GsonRequest.ResponseListener<NotificationList>() {
            @Override

            public void onResponse(NotificationList response, Map<String, String> responseHeaders) {
                if (response != null) {

                    List<LocalizedNotification> notificationList = new ArrayList<>();
                    notificationList.addAll(response.getNotifications());
                    iNotificationResultNotifier.onNotificationsLoaded(notificationList);
                }
            }
        };
    }

    /**
     * The delivery data goes in the support body: the bottle count, the date and the request
     * kind, each in its own field.
     */
    public void submitAdditionalBottles(String accessToken,int shouldsendMail,int additionalBottles, String requestDate,String requestKind,final AdditionalBottlesListener iAdditionalResultNotifier, ErrorHandler errorHandler, RequestOwner requestOwner) {

        GsonRequest.ResponseListener<AdditionalDeliveryStatus> successResponseListener = additionalBottlesListener(iAdditionalResultNotifier, errorHandler);

        AdditionalDeliveryRequest additionalRequest = new AdditionalDeliveryRequest();

        additionalRequest.setAccessToken(accessToken);
        additionalRequest.setShouldSendEmail(shouldsendMail);
        // Type, subject, text and the body type are written back from the model itself, so they
        // keep their initial values; only the three caller values are new.
        additionalRequest.setSupportType(additionalRequest.getSupportType());
        additionalRequest.setSupportSubject(additionalRequest.getSupportSubject());
        additionalRequest.setSupportText(additionalRequest.getSupportText());
        additionalRequest.getSupportBody().setType(additionalRequest.getSupportBody().getType());
        additionalRequest.getSupportBody().setAdditionalBottles(additionalBottles);
        additionalRequest.getSupportBody().setRequestDate(requestDate);
        additionalRequest.getSupportBody().setRequestKind(requestKind);
        GsonRequest<AdditionalDeliveryStatus> additionalBottlesGsonRequest = ApiRequests.submitAdditionalDelivery(additionalRequest, successResponseListener, errorListener(errorHandler), requestOwner.getScreenName());

        additionalBottlesGsonRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(additionalBottlesGsonRequest);
    }

    /**
     * A null response reports unknown_error, so errorHandler must be non-null. A non-null response
     * passes its status unchecked, so failure statuses arrive through onAdditionalBottlesResult
     * too.
     */
    private GsonRequest.ResponseListener<AdditionalDeliveryStatus> additionalBottlesListener(final AdditionalBottlesListener iAdditionalResultNotifier, final ErrorHandler errorHandler) {

        return new GsonRequest.ResponseListener<AdditionalDeliveryStatus>() {
            @Override

            public void onResponse(AdditionalDeliveryStatus response, Map<String, String> responseHeaders) {
                if (response != null)
                    iAdditionalResultNotifier.onAdditionalBottlesResult(response.getStatus());
                else
                    errorHandler.onError(R.string.unknown_error);


            }
        };
    }

    /**
     * The start and end dates go in the pause body.
     */
    public void pauseDelivery(String accessToken,int shouldsendMail,String pauseStartDate,String pauseEndDate,final PauseDeliveryListener iPauseDeliveryResultNotifier, ErrorHandler errorHandler,RequestOwner requestOwner) {

        GsonRequest.ResponseListener<DeliveryPauseStatusResponse> successResponseListener = pauseDeliveryListener(iPauseDeliveryResultNotifier);

        DeliveryPauseRequest pauseDelivery = new DeliveryPauseRequest();

        pauseDelivery.setAccessToken(accessToken);
        pauseDelivery.setShouldSendEmail(shouldsendMail);
        // Self-assignments, as in submitAdditionalBottles, which leave the model's initial type,
        // subject, text and body type unchanged.
        pauseDelivery.setSupportType(pauseDelivery.getSupportType());
        pauseDelivery.setSupportSubject(pauseDelivery.getSupportSubject());
        pauseDelivery.setSupportText(pauseDelivery.getSupportText());
        pauseDelivery.getPauseBody().setType(pauseDelivery.getPauseBody().getType());
        pauseDelivery.getPauseBody().setPauseStartDate(pauseStartDate);
        pauseDelivery.getPauseBody().setPauseEndDate(pauseEndDate);
        GsonRequest<DeliveryPauseStatusResponse> pauseDeliveryGsonRequest = ApiRequests.pauseDelivery(pauseDelivery, successResponseListener, errorListener(errorHandler),requestOwner.getScreenName());

        pauseDeliveryGsonRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(pauseDeliveryGsonRequest);
    }

    /**
     * The response must be non-null, because getStatus is called on it directly; the status is
     * passed on unchecked.
     */
    private GsonRequest.ResponseListener<DeliveryPauseStatusResponse> pauseDeliveryListener(final PauseDeliveryListener iPauseDeliveryResultNotifier) {

        return new GsonRequest.ResponseListener<DeliveryPauseStatusResponse>() {
            @Override

            public void onResponse(DeliveryPauseStatusResponse response, Map<String, String> responseHeaders) {
                iPauseDeliveryResultNotifier.onPauseDeliveryResult(response.getStatus());
            }
        };
    }

    /**
     * The resume date goes in the resume body.
     */
    public void resumeDelivery(String accessToken,int shouldsendMail,String resumeDate,final ResumeDeliveryListener iResumeDeliveryResultNotifier, ErrorHandler errorHandler,RequestOwner requestOwner) {

        GsonRequest.ResponseListener<DeliveryResumeStatusResponse> successResponseListener = resumeDeliveryListener(iResumeDeliveryResultNotifier);

        DeliveryResumeRequest resumeDelivery = new DeliveryResumeRequest();

        resumeDelivery.setAccessToken(accessToken);
        resumeDelivery.setShouldSendEmail(shouldsendMail);
        // Self-assignments that keep the model's initial type, subject, text and body type.
        resumeDelivery.setSupportType(resumeDelivery.getSupportType());
        resumeDelivery.setSupportSubject(resumeDelivery.getSupportSubject());
        resumeDelivery.setSupportText(resumeDelivery.getSupportText());
        resumeDelivery.getResumeBody().setType(resumeDelivery.getResumeBody().getType());
        resumeDelivery.getResumeBody().setResumeDate(resumeDate);

        GsonRequest<DeliveryResumeStatusResponse> resumeDeliveryGsonRequest = ApiRequests.resumeDelivery(resumeDelivery, successResponseListener, errorListener(errorHandler),requestOwner.getScreenName());

        resumeDeliveryGsonRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(resumeDeliveryGsonRequest);
    }

    /**
     * A null response is ignored without any error report, so the caller may hear nothing at all.
     */
    private GsonRequest.ResponseListener<DeliveryResumeStatusResponse> resumeDeliveryListener(final ResumeDeliveryListener iResumeDeliveryResultNotifier) {

        return new GsonRequest.ResponseListener<DeliveryResumeStatusResponse>() {
            @Override

            public void onResponse(DeliveryResumeStatusResponse response, Map<String, String> responseHeaders) {
                if (response != null)
                    iResumeDeliveryResultNotifier.onResumeDeliveryResult(response.getStatus());
            }
        };
    }

    /**
     * Uses a dedicated bottle-count request carrying only the token and the count, not the support
     * body that submitInitialBottleRequest fills.
     */
    public void submitInitialDelivery(String accessToken,int bottleCount, final InitialDeliveryListener iInitialBottleDeliveryRequest, ErrorHandler errorHandler,RequestOwner requestOwner) {
        GsonRequest.ResponseListener<BottleStatusResponse> successResponseListener = initialDeliveryListener(iInitialBottleDeliveryRequest);
        BottleCountRequest initialDeliveryRequest = new BottleCountRequest();

        initialDeliveryRequest.setAccessToken(accessToken);
        initialDeliveryRequest.setBottleCount(bottleCount);
        GsonRequest<BottleStatusResponse> initialDeliveryGsonRequest = ApiRequests.initialDelivery(initialDeliveryRequest, successResponseListener, errorListener(errorHandler),requestOwner.getScreenName());

        initialDeliveryGsonRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(initialDeliveryGsonRequest);
    }

    /**
     * A null response calls nothing; otherwise the status is passed on unchecked.
     */
    private GsonRequest.ResponseListener<BottleStatusResponse> initialDeliveryListener(final InitialDeliveryListener iInitialBottleDeliveryRequest) {

        return new GsonRequest.ResponseListener<BottleStatusResponse>() {
            @Override

            public void onResponse(BottleStatusResponse response, Map<String, String> responseHeaders) {
                if (response != null)
                    iInitialBottleDeliveryRequest.onInitialDeliverySubmitted(response.getStatus());
            }
        };
    }

    /**
     * Sends no token or header; the request carries only the owner's screen name.
     */
    public void fetchServicedCities(final ServicedCitiesListener iServicedCitiesResultNotifier, ErrorHandler errorHandler,RequestOwner requestOwner) {

        GsonRequest.ResponseListener<CityList> successResponseListener = servicedCitiesListener(iServicedCitiesResultNotifier);

        GsonRequest<CityList> servicedCitiesRequest = ApiRequests.getServicedCities(successResponseListener, errorListener(errorHandler),requestOwner.getScreenName());

        servicedCitiesRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(servicedCitiesRequest);
    }

    /**
     * For each city taken from the response, the getCity and getCityAr values are appended to two
     * name lists in response order, and all three lists go to the caller. getCities must be
     * non-null on a non-null response.
     */
    private GsonRequest.ResponseListener<CityList> servicedCitiesListener(final ServicedCitiesListener iServicedCitiesResultNotifier) {

        return new GsonRequest.ResponseListener<CityList>() {
            @Override

            public void onResponse(CityList response, Map<String, String> responseHeaders) {
                if (response != null) {
                    List<City> citiesObjectList = new ArrayList<>();
                    List<String> citiesList = new ArrayList<>();
                    List<String> citiesListArabic = new ArrayList<>();
                    citiesObjectList.addAll(response.getCities());
                    for (City city : citiesObjectList) {
                        citiesList.add(city.getCity());
                        citiesListArabic.add(city.getCityAr());
                    }
                    citiesObjectList.addAll(response.getCities());
                    iServicedCitiesResultNotifier.onCitiesLoaded(citiesObjectList,citiesList,citiesListArabic);
                }
            }
        };
    }

    /**
     * The city id travels as a decimal string in the CityId header; no token is sent.
     */
    public void fetchServicedLocalities(int cityId, final ServicedLocalitiesListener iServicedLocalitiesResultNotifier, ErrorHandler errorHandler,RequestOwner requestOwner) {

        GsonRequest.ResponseListener<LocalityList> successResponseListener = servicedLocalitiesListener(iServicedLocalitiesResultNotifier);

        Map<String, String> header = new HashMap<>();
        header.put("CityId", String.valueOf(cityId));

        GsonRequest<LocalityList> servicedLocalitiesRequest = ApiRequests.getServicedLocalities(successResponseListener, errorListener(errorHandler), header,requestOwner.getScreenName());

        servicedLocalitiesRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(servicedLocalitiesRequest);
    }

    /**
     * Mirrors servicedCitiesListener: the locality objects plus getLocality and getLocalityAr
     * names, appended in response order.
     */
    private GsonRequest.ResponseListener<LocalityList> servicedLocalitiesListener(final ServicedLocalitiesListener iServicedLocalitiesResultNotifier) {

        return new GsonRequest.ResponseListener<LocalityList>() {
            @Override

            public void onResponse(LocalityList response, Map<String, String> responseHeaders) {
                if (response != null) {
                    List<Locality> localitiesObjectList = new ArrayList<>();
                    List<String> citiesList = new ArrayList<>();
                    List<String> citiesListArabic = new ArrayList<>();
                    localitiesObjectList.addAll(response.getLocalities());
                    for (Locality city : localitiesObjectList) {
                        citiesList.add(city.getLocality());
                        citiesListArabic.add(city.getLocalityAr());
                    }
                    localitiesObjectList.addAll(response.getLocalities());
                    iServicedLocalitiesResultNotifier.onLocalitiesLoaded(localitiesObjectList,citiesList,citiesListArabic);
                }
            }
        };
    }

    /**
     * All three values go as headers, with the card type written as its decimal string, for
     * example 2 becomes "2".
     */
    public void validateCorporateCard( @NonNull String accessToken,  @NonNull String corporateCard, int cardType, final ValidateCorporateCardListener iValidateCorporateCardResultNotifier,final ErrorHandler errorHandler,RequestOwner requestOwner) {
        GsonRequest.ResponseListener<CardStatusResponse> successResponseListener = validateCorporateCardListener(iValidateCorporateCardResultNotifier, errorHandler);
        Map<String, String> header = new HashMap<>();
        header.put("AccessToken", accessToken);
        header.put("CardNumber", corporateCard);
        header.put("CardType", String.valueOf(cardType));
        GsonRequest<CardStatusResponse> validateCorporateCardRequest = ApiRequests.validateCorporateCard(successResponseListener, errorListener(errorHandler), header,requestOwner.getScreenName());

        validateCorporateCardRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(validateCorporateCardRequest);


    }

    private GsonRequest.ResponseListener<CardStatusResponse> validateCorporateCardListener(final ValidateCorporateCardListener iValidateCorporateCardResultNotifier, final ErrorHandler errorHandler) {

        return new GsonRequest.ResponseListener<CardStatusResponse>() {
            @Override

            public void onResponse(CardStatusResponse response, Map<String, String> responseHeaders) {
                // A null response, or any status other than "SUCCESS", shows
                // no_corporate_card_found. getStatus must be non-null when the response is
                // non-null.
                if (response != null && response.getStatus().equals("SUCCESS"))
                    iValidateCorporateCardResultNotifier.onCorporateCardValidated(response);
                else
                    errorHandler.onError(R.string.no_corporate_card_found);


            }
        };
    }

    /**
     * The mobile number header gains the +971 prefix when missing, as in the other mobile calls.
     */
    public void validateMobileNumber( @NonNull String accessToken,  @NonNull String mobileNumber, final ValidateMobileNumberListener iValidateMobileNumberResultNotifier, final ErrorHandler errorHandler,RequestOwner requestOwner) {
        GsonRequest.ResponseListener<ReplyStatusResponse> successResponseListener = validateMobileNumberListener(iValidateMobileNumberResultNotifier, errorHandler);
        Map<String, String> header = new HashMap<>();
        header.put("AccessToken", accessToken);
        if(mobileNumber.contains("+971")){
            header.put("MobileNumber", mobileNumber);
        }else{
            header.put("MobileNumber", "+971".concat(mobileNumber));
        }

        GsonRequest<ReplyStatusResponse> validateMobileNumberRequest = ApiRequests.validateMobileNumber(successResponseListener, errorListener(errorHandler), header,requestOwner.getScreenName());

        validateMobileNumberRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(validateMobileNumberRequest);


    }

    /**
     * Any status other than SUCCESS, and a null response, report mobile_no_duplicate_error, so
     * errorHandler must be non-null.
     */
    private GsonRequest.ResponseListener<ReplyStatusResponse> validateMobileNumberListener(final ValidateMobileNumberListener iValidateMobileNumberResultNotifier, final ErrorHandler errorHandler) {

        return new GsonRequest.ResponseListener<ReplyStatusResponse>() {
            @Override

            public void onResponse(ReplyStatusResponse response, Map<String, String> responseHeaders) {
                if (response != null && response.getStatus().equals("SUCCESS"))
                    iValidateMobileNumberResultNotifier.onMobileValidated();
                else
                    errorHandler.onError(R.string.mobile_no_duplicate_error);
            }
        };
    }

    /**
     * Sends the token and the mobile number, prefixed with +971 when missing, through
     * ApiRequests.editOtp.
     */
    public void validateEditOtp( @NonNull String accessToken,  @NonNull String mobileNumber, final EditOtpListener iEditOtpResultNotifier, final ErrorHandler errorHandler,RequestOwner requestOwner) {
        GsonRequest.ResponseListener<MobileStatus> successResponseListener = editOtpListener(iEditOtpResultNotifier);
        MobileNumberRequest request = new MobileNumberRequest();
        request.setAccessToken(accessToken);

        if(mobileNumber.contains("+971")){
            request.setMobileNumber(mobileNumber);
        }else{
            request.setMobileNumber("+971".concat(mobileNumber));
        }

        GsonRequest<MobileStatus> validateEditOtpRequest = ApiRequests.editOtp(request, successResponseListener, errorListener(errorHandler),requestOwner.getScreenName());

        validateEditOtpRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(validateEditOtpRequest);


    }

    /**
     * Only SUCCESS calls back. Any other status, or a null response, calls nothing, and no error
     * is reported.
     */
    private GsonRequest.ResponseListener<MobileStatus> editOtpListener(final EditOtpListener iEditOtpResultNotifier) {

        return new GsonRequest.ResponseListener<MobileStatus>() {
            @Override

            public void onResponse(MobileStatus response, Map<String, String> responseHeaders) {
                if (response != null && response.getStatus().equals("SUCCESS"))
                    iEditOtpResultNotifier.onEditOtpValidated();
            }
        };
    }

    /**
     * Sends the token, the mobile number given the +971 prefix when missing, and the OTP in one
     * request.
     */
    public void updateMobile( @NonNull String accessToken,  @NonNull String mobileNumber,  @NonNull String otp, final UpdateMobileListener iUpdateMobileResultNotifier, final ErrorHandler errorHandler,RequestOwner requestOwner) {
        GsonRequest.ResponseListener<OtpStatus> successResponseListener = updateMobileListener(iUpdateMobileResultNotifier, errorHandler);
        OtpVerifyRequest request = new OtpVerifyRequest();
        request.setAccessToken(accessToken);

        if(mobileNumber.contains("+971")){
            request.setMobileNumber(mobileNumber);
        }else{
            request.setMobileNumber("+971".concat(mobileNumber));
        }
        request.setOtp(otp);
        GsonRequest<OtpStatus> updateMobileRequest = ApiRequests.updateMobile(request, successResponseListener, errorListener(errorHandler),requestOwner.getScreenName());

        updateMobileRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(updateMobileRequest);


    }

    /**
     * A failed or missing response reports wrong_otp_code; SessionManager is not updated with the
     * new number here.
     */
    private GsonRequest.ResponseListener<OtpStatus> updateMobileListener(final UpdateMobileListener iUpdateMobileResultNotifier, final ErrorHandler errorHandler) {

        return new GsonRequest.ResponseListener<OtpStatus>() {
            @Override

            public void onResponse(OtpStatus response, Map<String, String> responseHeaders) {
                if (response != null && response.getStatus().equals("SUCCESS"))
                    iUpdateMobileResultNotifier.onMobileUpdated();
                else
                    errorHandler.onError(R.string.wrong_otp_code);
            }
        };
    }
    /**
     * Sends the token and the new password; nothing is stored locally.
     */
    public void updatePassword( @NonNull String accessToken,  @NonNull String password, final UpdatePasswordListener iUpdatePasswordResultNotifier, final ErrorHandler errorHandler,RequestOwner requestOwner) {
        GsonRequest.ResponseListener<PasswordStatus> successResponseListener = updatePasswordListener(iUpdatePasswordResultNotifier, errorHandler);
        PasswordChangeRequest request = new PasswordChangeRequest();
        request.setAccessToken(accessToken);
        request.setPassword(password);
        GsonRequest<PasswordStatus> updatePasswordGsonRequest = ApiRequests.updatePassword(request, successResponseListener, errorListener(errorHandler),requestOwner.getScreenName());

        updatePasswordGsonRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(updatePasswordGsonRequest);


    }

    /**
     * A status other than SUCCESS, or a null response, reports unknown_error, so errorHandler must
     * be non-null.
     */
    private GsonRequest.ResponseListener<PasswordStatus> updatePasswordListener(final UpdatePasswordListener iUpdatePasswordResultNotifier, final ErrorHandler errorHandler) {

        return new GsonRequest.ResponseListener<PasswordStatus>() {
            @Override

            public void onResponse(PasswordStatus response, Map<String, String> responseHeaders) {
                if (response != null && response.getStatus().equals("SUCCESS"))
                    iUpdatePasswordResultNotifier.onPasswordUpdated();
                else
                    errorHandler.onError(R.string.unknown_error);
            }
        };
    }
    /**
     * The boolean becomes 1 or 0. The subject text and both type numbers are fixed. The document
     * and the corporate code go in the support body.
     */
    public void submitCorporateCardCrm( @NonNull String accessToken,  @NonNull String attachedDocument, @NonNull String corporateCode,  boolean shouldSendMail, final CorporateCardCrmListener iCorporateCardCrmResultNotifier, final ErrorHandler errorHandler,RequestOwner requestOwner) {
        GsonRequest.ResponseListener<CorporateSupportStatus> successResponseListener = corporateCardCrmListener(iCorporateCardCrmResultNotifier);
        CorporateSupportRequest request = new CorporateSupportRequest();
        request.setAccessToken(accessToken);
        request.setShouldSendEmail(shouldSendMail ? 1 : 0);
        request.setSupportSubject("Update Customer");
        request.setSupportType(2);
        request.getSupportBody().setAttachedDocument(attachedDocument);
        request.getSupportBody().setCorporateCode(corporateCode);
        request.getSupportBody().setType(1);
        GsonRequest<CorporateSupportStatus> corporateCardCrmGsonRequest = ApiRequests.corporateCardCrm(request, successResponseListener, errorListener(errorHandler),requestOwner.getScreenName());

        corporateCardCrmGsonRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(corporateCardCrmGsonRequest);


    }

    /**
     * The body is never read, so any response, null included, calls onCorporateCardCrmSubmitted.
     */
    private GsonRequest.ResponseListener<CorporateSupportStatus> corporateCardCrmListener(final CorporateCardCrmListener iCorporateCardCrmResultNotifier) {

        return new GsonRequest.ResponseListener<CorporateSupportStatus>() {
            @Override

            public void onResponse(CorporateSupportStatus response, Map<String, String> responseHeaders) {
                iCorporateCardCrmResultNotifier.onCorporateCardCrmSubmitted();
            }
        };
    }
    /**
     * Builds an email OTP request with OTP kind fixed at 1; the email is the only value from the
     * caller.
     */
    public void sendForgotPasswordOtp(@NonNull String emailId, final ForgotPasswordOtpListener forgotPasswordOtpSendResultNotifier, final ErrorHandler errorHandler,RequestOwner requestOwner) {
        GsonRequest.ResponseListener<AuthModels.AccessTokenResponse> successResponseListener = forgotPasswordOtpListener(forgotPasswordOtpSendResultNotifier, errorHandler);

        EmailOtpRequest sendOtpRequest = new EmailOtpRequest();
        sendOtpRequest.setEmailId(emailId);
        sendOtpRequest.setOtpKind(1);

        GsonRequest<AuthModels.AccessTokenResponse> forgotPasswordOtpGsonRequest = ApiRequests.forgotCredentials(sendOtpRequest, successResponseListener, errorListener(errorHandler),requestOwner.getScreenName());

        forgotPasswordOtpGsonRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(forgotPasswordOtpGsonRequest);
    }

    /**
     * The returned token is passed to the caller but not stored. A null response reports
     * no_connection_error, so errorHandler must be non-null.
     */
    private GsonRequest.ResponseListener<AuthModels.AccessTokenResponse> forgotPasswordOtpListener(final ForgotPasswordOtpListener forgotPasswordOtpSendResultNotifier, final ErrorHandler errorHandler) {
        return new GsonRequest.ResponseListener<AuthModels.AccessTokenResponse>() {
            @Override
            public void onResponse(AuthModels.AccessTokenResponse response, Map<String, String> responseHeaders) {

                if (response != null)
                    forgotPasswordOtpSendResultNotifier.onForgotPasswordOtpSent(response.getAccessToken());
                else
                    errorHandler.onError(R.string.no_connection_error);

            }
        };
    }

    /**
     * Queries with the token header only. The additionalDeliveries field is not written by this
     * call; the list goes straight to the caller.
     */
    public void fetchAdditionalDeliveries(String accessToken,final AdditionalDeliveryListener resultNotifier, ErrorHandler errorHandler,RequestOwner requestOwner) {
        GsonRequest.ResponseListener<LastUpdateList> additionalBottleRequest = additionalDeliveryListener(resultNotifier, errorHandler);

        Map<String, String> header = new HashMap<>();
        header.put("AccessToken", accessToken);

        GsonRequest<LastUpdateList> additionalDeliveryRequest = ApiRequests.getAdditionalDeliveries(additionalBottleRequest, errorListener(errorHandler), header,requestOwner.getScreenName());

        additionalDeliveryRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(additionalDeliveryRequest);
    }

    /**
     * Passes the list of last updates unchanged. A null response reports no_connection_error, so
     * errorHandler must be non-null.
     */
    private GsonRequest.ResponseListener<LastUpdateList> additionalDeliveryListener(final AdditionalDeliveryListener additionalDeliveryResultNotifier, final ErrorHandler errorHandler) {

        return new GsonRequest.ResponseListener<LastUpdateList>() {
            @Override
            public void onResponse(LastUpdateList response, Map<String, String> responseHeaders) {
                if (response != null)
                    additionalDeliveryResultNotifier.onAdditionalDeliveriesLoaded(response.getLastUpdates());
                else
                    errorHandler.onError(R.string.no_connection_error);

            }
        };
    }

    /**
     * Uses the same getUser call as the other lookups, keyed by the irtCardNo header; the card
     * number is sent exactly as given.
     */
    public void fetchUserDetailByIrtawi(String irtawiNo,final UserDetailRequestListener iUserDetailRequestNotifier, ErrorHandler errorHandler,RequestOwner requestOwner) {
        GsonRequest.ResponseListener<ProfileResponse> userDetailResponse = userDetailByIrtawiListener(iUserDetailRequestNotifier);

        Map<String, String> header = new HashMap<>();
        header.put("irtCardNo", irtawiNo);

        GsonRequest<ProfileResponse> userDetailGsonRequest = ApiRequests.getUser(userDetailResponse, errorListener(errorHandler), header,requestOwner.getScreenName());

        userDetailGsonRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(userDetailGsonRequest);
    }

    /**
     * Passes the response, null included, straight to the caller without saving any profile data.
     */
    private GsonRequest.ResponseListener<ProfileResponse> userDetailByIrtawiListener(final UserDetailRequestListener iUserDetailRequestNotifier) {

        return new GsonRequest.ResponseListener<ProfileResponse>() {
            @Override
            public void onResponse(ProfileResponse response, Map<String, String> responseHeaders) {
                iUserDetailRequestNotifier.onUserDetailByIrtawiFetched(response);
            }
        };
    }

    /**
     * The amount and top-up number are copied unchanged as ints, alongside the card number and the
     * payment method text.
     */
    public void recharge( @NonNull String accessToken,  int amount, @NonNull String irtawiCardNumber,  int mwTopUpNumber, @NonNull String paymentMethod, final RechargeListener iRechargeResultNotifier, ErrorHandler errorHandler,RequestOwner requestOwner) {
        GsonRequest.ResponseListener<TopUpStatusResponse> successResponseListener = rechargeListener(iRechargeResultNotifier, errorHandler);
        TopUpRequest request = new TopUpRequest();
        request.setAccessToken(accessToken);
        request.setAmount(amount);
        request.setItrawicardNo(irtawiCardNumber);
        request.setMwTopUpNo(mwTopUpNumber);
        request.setPaymentMethodDesc(paymentMethod);
        GsonRequest<TopUpStatusResponse> rechargeGsonRequest = ApiRequests.recharge(request, successResponseListener, errorListener(errorHandler),requestOwner.getScreenName());

        rechargeGsonRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(rechargeGsonRequest);


    }

    /**
     * A status other than SUCCESS, or a null response, reports unknown_error, so errorHandler must
     * be non-null.
     */
    private GsonRequest.ResponseListener<TopUpStatusResponse> rechargeListener(final RechargeListener iRechargeResultNotifier, final ErrorHandler errorHandler) {

        return new GsonRequest.ResponseListener<TopUpStatusResponse>() {
            @Override

            public void onResponse(TopUpStatusResponse response, Map<String, String> responseHeaders) {
                if (response != null && response.getStatus().equals("SUCCESS"))
                    iRechargeResultNotifier.onRechargeSuccess();
                else
                    errorHandler.onError(R.string.unknown_error);


            }
        };
    }

    /**
     * Sends OS type ANDROID with the literal version string 1.0 rather than one read at runtime,
     * plus the token as a header.
     */
    public void validateVersion( @NonNull String accessToken, final ValidateVersionListener iValidateVersionResultNotifier, final ErrorHandler errorHandler,RequestOwner requestOwner) {
        GsonRequest.ResponseListener<VersionCheckResponse> successResponseListener = versionListener(iValidateVersionResultNotifier, errorHandler);
        VersionCheckRequest request = new VersionCheckRequest();
        request.setOsType("ANDROID");
        request.setAppVersion("1.0");

        Map<String, String> header = new HashMap<>();
        header.put("AccessToken", accessToken);

        GsonRequest<VersionCheckResponse> validateVersionGsonRequest = ApiRequests.validateVersion(request, header, successResponseListener, errorListener(errorHandler),requestOwner.getScreenName());

        validateVersionGsonRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(validateVersionGsonRequest);


    }

    /**
     * getVersionControl must be non-null on a non-null response; its status and message go to the
     * caller unchanged. A null response calls nothing.
     */
    private GsonRequest.ResponseListener<VersionCheckResponse> versionListener(final ValidateVersionListener iValidateVersionResultNotifier, final ErrorHandler errorHandler) {

        return new GsonRequest.ResponseListener<VersionCheckResponse>() {
            @Override

            public void onResponse(VersionCheckResponse response, Map<String, String> responseHeaders) {
                if (response != null)
                    iValidateVersionResultNotifier.onVersionValidated(response.getVersionControl().getStatus(),response.getVersionControl().getMessage());


            }
        };
    }

    /**
     * Sends the address text in a request body and logs its JSON at verbose level.
     */
    public void fetchMapCoordinates( @NonNull String address, final MapCoordinateListener iMapCoordinateResultNotifier, final ErrorHandler errorHandler,RequestOwner requestOwner) {
        GsonRequest.ResponseListener<GeocodeResponse> successResponseListener = mapCoordinateListener(iMapCoordinateResultNotifier, errorHandler);
        AddressRequest request = new AddressRequest();

        request.setAddress(address);
        AppLogger.verbose("Map request", request.toJson());
        GsonRequest<GeocodeResponse> mapCoordinateGsonRequest = ApiRequests.getGeocode(request, successResponseListener, errorListener(errorHandler),requestOwner.getScreenName());

        mapCoordinateGsonRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(mapCoordinateGsonRequest);


    }

    /**
     * Starts from AppUtils.getDefaultLocation and looks only at the first result. For example, a
     * first result formatted as "X, United Arab Emirates" yields that result's latitude and
     * longitude, while any other first result still calls onCoordinatesFound, but with the default
     * point. A null or empty result list reports unknown_error.
     */
    private GsonRequest.ResponseListener<GeocodeResponse> mapCoordinateListener(final MapCoordinateListener iMapCoordinateResultNotifier, final ErrorHandler errorHandler) {

        return new GsonRequest.ResponseListener<GeocodeResponse>() {
            @Override

            public void onResponse(GeocodeResponse response, Map<String, String> responseHeaders) {
                if (response != null && response.getResults().size()!=0){
                    double latitude = AppUtils.getDefaultLocation().getLatitude();
                    double longitude = AppUtils.getDefaultLocation().getLongitude();
                    // Only results inside the country replace the default location.
                    if(response.getResults().get(0).getFormattedAddress().contains("United Arab Emirates")){
                        longitude = response.getResults().get(0).getGeometry().getLocation().getLng();
                        latitude = response.getResults().get(0).getGeometry().getLocation().getLat();
                    }
                    iMapCoordinateResultNotifier.onCoordinatesFound(latitude,longitude);
                }else{
                    errorHandler.onError(R.string.unknown_error);
                }

            }
        };
    }
    /**
     * Sends the token, OS type ANDROID and, when one is stored, the push token.
     */
    public void turnOnNotifications( @NonNull String accessToken, final TurnOnNotificationListener iTurnOnNotificationResultNotifier, final ErrorHandler errorHandler,RequestOwner requestOwner) {
        GsonRequest.ResponseListener<RegistrationStatus> successResponseListener = turnOnNotificationListener(iTurnOnNotificationResultNotifier);
        RegistrationRequest request = new RegistrationRequest();

        request.setAccessToken(accessToken);
        request.setOsType("ANDROID");
        String gcmToken = PreferenceStore.getString(AlBayanApplication.getAppContext(), "gcm_token");
        if (gcmToken != null) {
            request.setRegId(gcmToken);
        }
        GsonRequest<RegistrationStatus> turnOnNotificationGsonRequest = ApiRequests.getRegistrationStatus(request, successResponseListener, errorListener(errorHandler),requestOwner.getScreenName());

        turnOnNotificationGsonRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(turnOnNotificationGsonRequest);


    }

    /**
     * On SUCCESS the caller is told first and the enabled flag is stored as true afterwards. Any
     * other status stores false without a callback, and a null response changes nothing.
     */
    private GsonRequest.ResponseListener<RegistrationStatus> turnOnNotificationListener(final TurnOnNotificationListener iTurnOnNotificationResultNotifier) {

        return new GsonRequest.ResponseListener<RegistrationStatus>() {
            @Override

            public void onResponse(RegistrationStatus response, Map<String, String> responseHeaders) {
                if (response != null){
                    if(response.getStatus().equals("SUCCESS")){
                        iTurnOnNotificationResultNotifier.onNotificationEnabled();
                        PreferenceStore.putBoolean(AlBayanApplication.getAppContext(), AppConstants.notificationEnabledKey,true);
                    }else{
                        PreferenceStore.putBoolean(AlBayanApplication.getAppContext(), AppConstants.notificationEnabledKey,false);
                    }
                }
            }
        };
    }
    /**
     * Sends the three texts in one request; the listener passes the returned AddressDetails
     * through without storing them.
     */
    public void translate(@NonNull String name, @NonNull String address, @NonNull String address2, final TranslationListener iTranslationResultNotifier, final ErrorHandler errorHandler,RequestOwner requestOwner) {
        GsonRequest.ResponseListener<AddressDetails> successResponseListener = translationListener(iTranslationResultNotifier);
        AddressSummary request = new AddressSummary();

        request.setName(name);
        request.setAddress(address);
        request.setAddress2(address2);

        GsonRequest<AddressDetails> TranslateRequest = ApiRequests.translate(request, successResponseListener, errorListener(errorHandler),requestOwner.getScreenName());

        TranslateRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(TranslateRequest);


    }

    private GsonRequest.ResponseListener<AddressDetails> translationListener(final TranslationListener iTranslationResultNotifier) {

        return new GsonRequest.ResponseListener<AddressDetails>() {
            @Override

            public void onResponse(AddressDetails response, Map<String, String> responseHeaders) {
                if (response != null){
                    iTranslationResultNotifier.onTranslated(response);
                }
            }
        };
    }

    /**
     * The login type goes as a decimal string in the LoginType header, next to the EmailId header.
     */
    public void validateLoginType(@NonNull String email,  @NonNull int loginType,final ValidateLoginTypeListener itValidateLoginTypeResultNotifier, final ErrorHandler errorHandler,RequestOwner requestOwner) {
        GsonRequest.ResponseListener<SimpleStatusResponse> successResponseListener = validateLoginTypeListener(itValidateLoginTypeResultNotifier, errorHandler);
        Map<String, String> header = new HashMap<>();
        header.put("EmailId", email);
        header.put("LoginType",String.valueOf(loginType));


        GsonRequest<SimpleStatusResponse> validateLoginTypeGsonRequest = ApiRequests.validateLoginType(header, successResponseListener, errorListener(errorHandler),requestOwner.getScreenName());

        validateLoginTypeGsonRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(validateLoginTypeGsonRequest);


    }

    private GsonRequest.ResponseListener<SimpleStatusResponse> validateLoginTypeListener(final ValidateLoginTypeListener itValidateLoginTypeResultNotifier, final ErrorHandler errorHandler) {

        return new GsonRequest.ResponseListener<SimpleStatusResponse>() {
            @Override

            public void onResponse(SimpleStatusResponse response, Map<String, String> responseHeaders) {
                if (response != null){
                    if(response.getStatus().equals("SUCCESS")){
                        itValidateLoginTypeResultNotifier.onLoginTypeValidated();
                    }else{
                        // A status other than "SUCCESS" goes through onServerError with code 4019.
                        // A null response calls nothing.
                        errorHandler.onServerError(4019);
                    }
                }
            }
        };
    }
    /**
     * Sends no token or header; the list is passed on unchanged when non-null.
     */
    public void fetchCardDetails(final CardDetailsListener cardDetailsResultNotifier, final ErrorHandler errorHandler,RequestOwner requestOwner) {
        GsonRequest.ResponseListener<IdentityCardList> successResponseListener = cardDetailsListener(cardDetailsResultNotifier);
        GsonRequest<IdentityCardList> cardDetailsGsonRequest = ApiRequests.getCardDetails(successResponseListener, errorListener(errorHandler),requestOwner.getScreenName());

        cardDetailsGsonRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(cardDetailsGsonRequest);


    }
    private GsonRequest.ResponseListener<IdentityCardList> cardDetailsListener(final CardDetailsListener cardDetailsResultNotifier) {

        return new GsonRequest.ResponseListener<IdentityCardList>() {
            @Override

            public void onResponse(IdentityCardList response, Map<String, String> responseHeaders) {
                if (response != null){

                        cardDetailsResultNotifier.onCardDetailsFetched(response);

                }
            }
        };
    }

    /**
     * Resets only the fields of this manager. It does not notify the count observers, cancel
     * requests, clear requestTags, or touch SessionManager, the database or PreferenceStore.
     */
    public void clearSession() {
        additionalDeliveries = null;
        bottlePrice = null;
        defaultBottlePrice = null;
        notificationCount = 0;

    }


    /**
     * Sends the token and card number to createOrderId; the order comes back through
     * orderListener.
     */
    public void fetchOrder( @NonNull String accessToken, @NonNull String irtawiCardNumber, final OrderListener orderResultNotifier, final ErrorHandler errorHandler,RequestOwner requestOwner) {
        GsonRequest.ResponseListener<PaymentGatewayResponse> successResponseListener = orderListener(orderResultNotifier, errorHandler);
        PaymentRequest request = new PaymentRequest();
        request.setAccessToken(accessToken);
        request.setItrawicardNo(irtawiCardNumber);
        GsonRequest<PaymentGatewayResponse> getOrderRequest = ApiRequests.createOrderId(request, successResponseListener, errorListener(errorHandler),requestOwner.getScreenName());
        getOrderRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(getOrderRequest);
    }

    /**
     * A response without an order number counts as failure and reports unknown_error, so
     * errorHandler must be non-null.
     */
    private GsonRequest.ResponseListener<PaymentGatewayResponse> orderListener(final OrderListener orderResultNotifier, final ErrorHandler errorHandler) {
        return new GsonRequest.ResponseListener<PaymentGatewayResponse>() {
            @Override
            public void onResponse(PaymentGatewayResponse response, Map<String, String> responseHeaders) {
                if (response != null && response.getOrderNo()!= null) {
                    orderResultNotifier.onOrderFetched(response);
                }else{
                    errorHandler.onError(R.string.unknown_error);
                }

            }
        };
    }

    /**
     * Sends the order id with the card number; no token is included in this request.
     */
    public void initiatePayment(@NonNull String orderID, @NonNull String irtawiCardNumber, final InitiatePaymentListener iInitiatePaymentResultNotifier, final ErrorHandler errorHandler,RequestOwner requestOwner) {
        GsonRequest.ResponseListener<OrderStatusResponse> successResponseListener = initiatePaymentListener(iInitiatePaymentResultNotifier, errorHandler);
        ItrawicardOrderRequest request = new ItrawicardOrderRequest();
        request.setOrderId(orderID);
        request.setItrawicardNo(irtawiCardNumber);
        GsonRequest<OrderStatusResponse> initiatePaymentGsonRequest = ApiRequests.initiatePayment(request, successResponseListener, errorListener(errorHandler),requestOwner.getScreenName());
        initiatePaymentGsonRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(initiatePaymentGsonRequest);
    }

    /**
     * Only status SUCCESS calls onPaymentInitiated; anything else, including a null response,
     * reports unknown_error.
     */
    private GsonRequest.ResponseListener<OrderStatusResponse> initiatePaymentListener(final InitiatePaymentListener iInitiatePaymentResultNotifier, final ErrorHandler errorHandler) {
        return new GsonRequest.ResponseListener<OrderStatusResponse>() {
            @Override
            public void onResponse(OrderStatusResponse response, Map<String, String> responseHeaders) {
                if (response != null && response.getStatus().equals("SUCCESS")) {
                    iInitiatePaymentResultNotifier.onPaymentInitiated();
                }else{
                    errorHandler.onError(R.string.unknown_error);
                }

            }
        };
    }

    /**
     * Sends only the order id to notifyTransaction.
     */
    public void notifyTransaction(@NonNull String orderID, final TransactionNotifyListener iNotifyTransactionResultNotifier, final ErrorHandler errorHandler,RequestOwner requestOwner) {
        GsonRequest.ResponseListener<PaymentStatusResponse> successResponseListener = transactionNotifyListener(iNotifyTransactionResultNotifier, errorHandler);
        PaymentModels.OrderIdRequest request = new PaymentModels.OrderIdRequest();
        request.setOrderId(orderID);
        GsonRequest<PaymentStatusResponse> notifyTransactionGsonRequest = ApiRequests.notifyTransaction(request, successResponseListener, errorListener(errorHandler),requestOwner.getScreenName());
        notifyTransactionGsonRequest.setRequestTagChecker(this);
        VolleyManager.getInstance(appContext).addToRequestQueue(notifyTransactionGsonRequest);
    }

    /**
     * Any non-null response is passed on whatever its status, so the caller must read the outcome
     * from it; a null response reports unknown_error.
     */
    private GsonRequest.ResponseListener<PaymentStatusResponse> transactionNotifyListener(final TransactionNotifyListener iInitiatePaymentResultNotifier, final ErrorHandler errorHandler) {
        return new GsonRequest.ResponseListener<PaymentStatusResponse>() {
            @Override
            public void onResponse(PaymentStatusResponse response, Map<String, String> responseHeaders) {
                if (response != null) {
                    iInitiatePaymentResultNotifier.onTransactionNotified(response);
                }else{
                    errorHandler.onError(R.string.unknown_error);
                }

            }
        };
    }


    public interface CardDetailsListener {
        void onCardDetailsFetched(IdentityCardList cardDetails);
    }

    public interface TranslationListener{
        void onTranslated(AddressDetails addressDetails);
    }
    public interface CorporateCardCrmListener{
        void onCorporateCardCrmSubmitted();
    }

    public interface TurnOnNotificationListener{
        void onNotificationEnabled();
    }
    public interface MapCoordinateListener{
        void onCoordinatesFound(double latitude,double longitude);
    }
    public interface ValidateVersionListener {
        void onVersionValidated(int status,String message);
    }

    public interface RechargeListener {
        void onRechargeSuccess();
    }
    public interface UpdatePasswordListener {
        void onPasswordUpdated();
    }
    public interface UpdateMobileListener {
        void onMobileUpdated();
    }
    public interface EditOtpListener {
        void onEditOtpValidated();
    }
    public interface ValidateMobileNumberListener {
        void onMobileValidated();
    }

    public interface ValidateCorporateCardListener {
        void onCorporateCardValidated(CardStatusResponse cardStatusResponse);
    }

    public interface ServicedLocalitiesListener {
        void onLocalitiesLoaded(List<Locality> localitiesList,List<String> citiesList,List<String> citiesListArabic);
    }
    public interface ServicedCitiesListener {
        void onCitiesLoaded(List<City> citiesObjectList,List<String> citiesList,List<String> citiesListArabic);
    }

    /**
     * Callbacks for logoutListener: success for status SUCCESS, failure for any other status.
     */
    public interface LogoutListener {
        void onLogoutSuccess();
        void onLogoutFailure();
    }

    public interface OrderListener {
        void onOrderFetched(PaymentGatewayResponse orderResponse);
    }

    public interface BottlePriceListener {
        void onBottlePriceFetched(DeliverySummary bottlePrice);
    }

    public interface ExistingUserUpdateListener {
        void onExistingUserUpdated();
    }

    public interface UserUpdateListener {
        void onUserUpdated();
    }

    /**
     * Receives the card number that signUpListener reads from the sign-up response.
     */
    public interface SignUpListener {
        void onSignedUp(String accessToken);
    }

    public interface CustomerNumberListener {
        void onCustomerNumberFetched();
    }

    public interface UserDetailForExistingListener {
        void onUserDetailForExistingFetched();
    }

    /**
     * Callbacks for userDetailListener. Which one fires depends on the status string passed to
     * fetchUserDetail and, for two statuses, on the OTP flag and the mobile number in the
     * response.
     */
    public interface UserDetailListener {
        void onUserFound();

        void onUserRegistered(String mobileNumber,String accessToken,String name,String name2,Boolean isOtpValidated);

        void onUserUnregistered();

        void onProfileIncomplete();


        void onOtpNotValidated();

        void onUserExisting();

        void onProfileUpdated();
    }

    public interface OtpValidateListener {
        void onOtpValidated();
    }

    public interface OtpSendListener {
        void onOtpSent();
    }

    public interface VerifyEmailListener {
        void onEmailVerified(String accessToken);
    }

    /**
     * Callbacks for userStatusListener, one per status string it recognises.
     */
    public interface UserStatusListener {
        void onNewUser();

        void onUserUnregistered();

        void onUserRegistered();

        void onOtpPending();

        void onProfileIncomplete();
    }

    public interface SdkTokenListener{
        void onSdkTokenReceived(SdkTokenResponse response);
    }
    /**
     * Receives the status field of the purchase response.
     */
    public interface BuyProductListener{
        void onProductBought(String receipt);
    }

    public interface SignInListener {
        void onSignedIn(String accessToken);
    }

    public interface ValidateLoginTypeListener
    {
        void onLoginTypeValidated();
    }

    public interface DefaultBottlePriceListener {
        void onDefaultBottlePriceFetched(DefaultPriceInfo defaultPriceInfo);
    }

    public interface FaqListener {
        void onFaqLoaded(List<Announcement> announcementList);
    }

    public interface ForgotPasswordOtpListener {
        void onForgotPasswordOtpSent(String accessToken);
    }

    public interface HistoryListener {
        void onHistoryLoaded(List<Transaction> transactionList);
    }

    public interface InitialBottleListener {
        void onInitialBottleSubmitted(String status);
    }

    public interface InitialDeliveryListener {
        void onInitialDeliverySubmitted(String status);
    }

    /**
     * One-shot result of fetchNotificationCount, separate from the long-lived
     * NotificationCountObserver list.
     */
    public interface NotificationCountListener {
        void onNotificationCountFetched(int notificationCount);
    }

    public interface NotificationCountUpdateListener {
        void onNotificationCountUpdated(boolean isSuccess);
    }

    public interface NotificationsListener {
        void onNotificationsLoaded(List<LocalizedNotification> notificationList);
    }

    /**
     * Long-lived subscriber that setNotificationCount calls on every change, until
     * removeNotificationCountObserver.
     */
    public interface NotificationCountObserver {
        void onNotificationCountChanged(int notificationCount);
    }

    public interface AdditionalBottlesListener {
        void onAdditionalBottlesResult(String status);
    }

    public interface PauseDeliveryListener {
        void onPauseDeliveryResult(String status);
    }

    public interface ProductDetailListener {
        void onProductDetailLoaded(ProductDetail productDetail);
    }
    public interface ProductDetailAltListener {
        void onProductDetailAltLoaded(ArabicProductDetail productDetail);
    }


    public interface ProductListListener {
        void onProductsLoaded(List<ProductList.ProductItem> productList);
    }
    public interface ProductSummaryListListener {
        void onProductSummariesLoaded(List<ArabicProductList.ArabicProductItem> productList);
    }


    public interface ResumeDeliveryListener {
        void onResumeDeliveryResult( String status);
    }

    public interface SupportCrmListener {
        void onSupportCrmSubmitted(String status);
    }

    public interface SupportQueriesListener {
        void onSupportQueriesLoaded(List<SupportSubType> supportType);
    }

    public interface AdditionalDeliveryListener {
        void onAdditionalDeliveriesLoaded(List<LastUpdateItem> additionalDeliveries);
    }

    public interface UserDetailRequestListener
    {
        void onUserDetailByIrtawiFetched(ProfileResponse profileResponse);
    }

    public interface InitiatePaymentListener
    {
        void onPaymentInitiated();
    }

    public interface TransactionNotifyListener
    {
        void onTransactionNotified(PaymentStatusResponse paymentStatusResponse);
    }

    /**
     * Holder idiom: the JVM initialises this class, and therefore the instance, only when
     * getInstance first reads the field.
     */
    private static class InstanceHolder {
        private static ApiManager instance = new ApiManager();
    }

}
