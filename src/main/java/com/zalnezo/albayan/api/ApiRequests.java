/*
 * Builds the app's HTTP calls as GsonRequest objects, with one static factory per server endpoint
 * and no state kept between calls. Each factory wraps its arguments in an anonymous
 * GsonRequest.Request that reports method, URL, headers, body and body type when asked. It then
 * passes that description, a response class, the caller's two listeners and a tag to a
 * GsonRequest. Endpoints whose reply is parsed as a bare JSON array instead pass a null class and
 * subclass GsonRequest inline, so that a local parseJson fills a list wrapper element by element
 * with Gson. Nothing here sends a request; each factory only returns the object it built.
 */
package com.zalnezo.albayan.api;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zalnezo.albayan.AppConstants;
import com.zalnezo.albayan.api.model.AccountRequests;
import com.zalnezo.albayan.api.model.AddressPairs;
import com.zalnezo.albayan.api.model.AdditionalDeliveryApi;
import com.zalnezo.albayan.api.model.AnnouncementModels;
import com.zalnezo.albayan.api.model.AuthModels;
import com.zalnezo.albayan.api.model.BottleModels;
import com.zalnezo.albayan.api.model.CardApi;
import com.zalnezo.albayan.api.model.CardLinkApi;
import com.zalnezo.albayan.api.model.CardStatusContainer;
import com.zalnezo.albayan.api.model.CityModels;
import com.zalnezo.albayan.api.model.CorporateSupportApi;
import com.zalnezo.albayan.api.model.DefaultPricing;
import com.zalnezo.albayan.api.model.DeliveryPauseModels;
import com.zalnezo.albayan.api.model.DeliveryPlan;
import com.zalnezo.albayan.api.model.DeliveryResumeModels;
import com.zalnezo.albayan.api.model.DeviceRegistrationModels;
import com.zalnezo.albayan.api.model.GeocodeModels;
import com.zalnezo.albayan.api.model.IdentityCardInfo;
import com.zalnezo.albayan.api.model.LastUpdateResponse;
import com.zalnezo.albayan.api.model.LocalityModels;
import com.zalnezo.albayan.api.model.MobileRequests;
import com.zalnezo.albayan.api.model.NotificationModels;
import com.zalnezo.albayan.api.model.OrderModels;
import com.zalnezo.albayan.api.model.OtpApi;
import com.zalnezo.albayan.api.model.OtpRequests;
import com.zalnezo.albayan.api.model.PasswordRequests;
import com.zalnezo.albayan.api.model.PaymentGatewayModels;
import com.zalnezo.albayan.api.model.PaymentModels;
import com.zalnezo.albayan.api.model.ProfileModels;
import com.zalnezo.albayan.api.model.ProfileRequests;
import com.zalnezo.albayan.api.model.ProfileResponses;
import com.zalnezo.albayan.api.model.PushRegistrationModels;
import com.zalnezo.albayan.api.model.RegistrationRequests;
import com.zalnezo.albayan.api.model.ReplyStatusContainer;
import com.zalnezo.albayan.api.model.SimpleStatusContainer;
import com.zalnezo.albayan.api.model.SocialLoginApi;
import com.zalnezo.albayan.api.model.StatusContainer;
import com.zalnezo.albayan.api.model.SupportModels;
import com.zalnezo.albayan.api.model.SupportRequests;
import com.zalnezo.albayan.api.model.SupportSubTypes;
import com.zalnezo.albayan.api.model.TopUpModels;
import com.zalnezo.albayan.api.model.TransactionModels;
import com.zalnezo.albayan.api.model.VersionApi;
import com.zalnezo.albayan.b.DeviceInfo;
import com.zalnezo.albayan.b.SdkTokenResponse;
import com.zalnezo.albayan.ui.products.ArabicProductDetail;
import com.zalnezo.albayan.ui.products.ArabicProductList;
import com.zalnezo.albayan.ui.products.ProductDetail;
import com.zalnezo.albayan.ui.products.ProductList;
import com.zalnezo.albayan.ui.products.PurchaseRequest;
import com.zalnezo.albayan.ui.products.PurchaseResponse;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static-only holder. Every public method builds a new Request and a new GsonRequest on each call,
 * so two requests share a header map only when the caller passes the same map to both. Every
 * factory reports GsonRequest.BodyType.JSON, including GET requests whose body is the empty
 * string.
 */
public class ApiRequests {



    /**
     * Returns a new mutable HashMap on every call rather than one shared constant, so anything
     * added to the headers of one request cannot show up in another. The factories that take no
     * header parameter use it, which means those requests supply no headers of their own from this
     * class. The map is created when getHeaders runs, not when the factory runs.
     */
    private static Map<String, String> emptyHeaders() {
        return new HashMap<>();
    }
    /**
     * Builds a GET to /v1/userstatus that sends the caller's header map unchanged and has
     * GsonRequest decode the reply by class into StatusContainer.StatusResponse. No other per-call
     * data goes into the URL or the body, so anything the server needs to identify the user can
     * travel only in that header map.
     */
    public static GsonRequest<StatusContainer.StatusResponse> getUserStatus(GsonRequest.ResponseListener<StatusContainer.StatusResponse> successResponseListener,
                                                                             GsonRequest.ErrorListener
                                                                                             errorResponseListener, final Map<String, String> header,
                                                                             String requestTag) {

        // The anonymous Request captures header as a final local. Every getter computes its value
        // when it is invoked, so nothing is fixed at construction except the captured references.
        GsonRequest.Request request = new GsonRequest.Request() {
            @Override
            public GsonRequest.Method getMethod() {
                return GsonRequest.Method.GET;
            }

            @Override
            public String getUrl() {
                // ApiUrls.getBaseUrl() is called each time getUrl runs, not once when
                // getUserStatus runs. A base URL changed after the request is built but before
                // getUrl is read is therefore the one used.
                return ApiUrls.getBaseUrl() + "/v1/userstatus";
            }

            @Override
            public Map<String, String> getHeaders() {
                // The caller's map object itself is returned, not a copy. Entries the caller adds
                // or removes after this factory returns still take effect if they happen before
                // GsonRequest reads the headers, and a null map is passed on as null.
                return header;
            }

            @Override
            public String getBody() {
                // GET factories in this class report an empty-string body. The JSON body type is
                // still declared, as in every other factory here.
                return "";
            }

            @Override
            public GsonRequest.BodyType getBodyType() {
                return GsonRequest.BodyType.JSON;
            }
        };
        // Passing StatusResponse.class leaves the decoding of the reply to GsonRequest. The three
        // trailing arguments are handed over in the same order in every factory: success listener,
        // error listener, tag.
        return new GsonRequest<>(request,
                StatusContainer
                        .StatusResponse.class,
                successResponseListener, errorResponseListener, requestTag);
    }


    public static GsonRequest<SocialLoginApi.SocialLoginResponse> verifyEmail(@NonNull final SocialLoginApi
                                                                                      .SocialLoginRequest
                                                                                      verifyEmailRequest, GsonRequest.ResponseListener<SocialLoginApi.SocialLoginResponse> successResponseListener, GsonRequest.ErrorListener errorResponseListener, String requestTag) {

        // This Request differs from the GET ones only in the method, the path, and a body taken
        // from the captured request model.
        GsonRequest.Request request = new GsonRequest.Request() {
            @Override
            public GsonRequest.Method getMethod() {
                return GsonRequest.Method.POST;
            }

            @Override
            public String getUrl() {
                return ApiUrls.getBaseUrl() + "/v1/verifyEmail";
            }

            @Override
            public Map<String, String> getHeaders() {
                return emptyHeaders();
            }

            @Override
            public String getBody() {
                // toJson runs every time getBody is called, so the body reflects the request
                // object's fields at that moment, not at the time verifyEmail was called. Changing
                // verifyEmailRequest in between changes what is sent.
                return verifyEmailRequest.toJson();
            }

            @Override
            public GsonRequest.BodyType getBodyType() {
                return GsonRequest.BodyType.JSON;
            }
        };
        return new GsonRequest<>(request,
                SocialLoginApi.SocialLoginResponse.class,
                successResponseListener, errorResponseListener, requestTag);
    }


    /**
     * POSTs a ProfileModels.ProfileRequest to /v1/otp with an empty header map and decodes
     * ProfileModels.ProfileStatusResponse. The request and response types come from the profile
     * models, not from OtpApi, which validateOtp uses.
     */
    public static GsonRequest<ProfileModels.ProfileStatusResponse> sendOtp(@NonNull final ProfileModels
                                                                                   .ProfileRequest
                                                                                   sendOtpRequest, GsonRequest.ResponseListener<ProfileModels.ProfileStatusResponse> successResponseListener, GsonRequest.ErrorListener errorResponseListener, String requestTag) {

        GsonRequest.Request request = new GsonRequest.Request() {
            @Override
            public GsonRequest.Method getMethod() {
                return GsonRequest.Method.POST;
            }

            @Override
            public String getUrl() {
                return ApiUrls.getBaseUrl() + "/v1/otp";
            }

            @Override
            public Map<String, String> getHeaders() {
                return emptyHeaders();
            }

            @Override
            public String getBody() {
                return sendOtpRequest.toJson();
            }

            @Override
            public GsonRequest.BodyType getBodyType() {
                return GsonRequest.BodyType.JSON;
            }
        };
        return new GsonRequest<>(request,
                ProfileModels
                        .ProfileStatusResponse.class,
                successResponseListener, errorResponseListener, requestTag);
    }


    /**
     * POSTs an AuthModels.EmailOtpRequest to /v1/forgotCredentials and decodes
     * AuthModels.AccessTokenResponse. That class is distinct from
     * AccountRequests.AccessTokenResponse, which signIn returns, so a listener typed for one
     * cannot be passed to the other.
     */
    public static GsonRequest<AuthModels.AccessTokenResponse> forgotCredentials(@NonNull final AuthModels.EmailOtpRequest sendOtpRequest,
                                                                                GsonRequest.ResponseListener<AuthModels.AccessTokenResponse>
                                                                                        successResponseListener,
                                                                                GsonRequest.ErrorListener errorResponseListener, String requestTag) {

        GsonRequest.Request request = new GsonRequest.Request() {
            @Override
            public GsonRequest.Method getMethod() {
                return GsonRequest.Method.POST;
            }

            @Override
            public String getUrl() {
                return ApiUrls.getBaseUrl() + "/v1/forgotCredentials";
            }

            @Override
            public Map<String, String> getHeaders() {
                return emptyHeaders();
            }

            @Override
            public String getBody() {
                return sendOtpRequest.toJson();
            }

            @Override
            public GsonRequest.BodyType getBodyType() {
                return GsonRequest.BodyType.JSON;
            }
        };
        return new GsonRequest<>(request,
                AuthModels
                        .AccessTokenResponse.class,
                successResponseListener, errorResponseListener, requestTag);
    }


    /**
     * POSTs an OtpApi.OtpRequest to /v1/Validateotp and decodes OtpApi.OtpResponse. The path is
     * sent with exactly the letter case written here, which differs from the camel-cased paths of
     * neighbouring endpoints.
     */
    public static GsonRequest<OtpApi.OtpResponse> validateOtp(@NonNull final OtpApi
                                                                      .OtpRequest
                                                                      validateOtpRequest, GsonRequest.ResponseListener<OtpApi.OtpResponse>
                                                                      successResponseListener, GsonRequest.ErrorListener errorResponseListener, String requestTag) {

        GsonRequest.Request request = new GsonRequest.Request() {
            @Override
            public GsonRequest.Method getMethod() {
                return GsonRequest.Method.POST;
            }

            @Override
            public String getUrl() {
                return ApiUrls.getBaseUrl() + "/v1/Validateotp";
            }

            @Override
            public Map<String, String> getHeaders() {
                return emptyHeaders();
            }

            @Override
            public String getBody() {
                return validateOtpRequest.toJson();
            }

            @Override
            public GsonRequest.BodyType getBodyType() {
                return GsonRequest.BodyType.JSON;
            }
        };
        return new GsonRequest<>(request,
                OtpApi.OtpResponse.class,
                successResponseListener, errorResponseListener, requestTag);
    }

    /**
     * GETs /v1/user with the caller's headers into ProfileResponses.ProfileResponse. The same path
     * is used with PUT by updateExistingUser, while updateUser PUTs to /v2/user. The HTTP method
     * and version segment are therefore what separate these three calls.
     */
    public static GsonRequest<ProfileResponses.ProfileResponse> getUser(GsonRequest.ResponseListener<ProfileResponses.ProfileResponse> successResponseListener, GsonRequest.ErrorListener errorResponseListener, final Map<String, String> header, String requestTag) {

        GsonRequest.Request request = new GsonRequest.Request() {
            @Override
            public GsonRequest.Method getMethod() {
                return GsonRequest.Method.GET;
            }

            @Override
            public String getUrl() {
                return ApiUrls.getBaseUrl() + "/v1/user";
            }

            @Override
            public Map<String, String> getHeaders() {
                return header;
            }

            @Override
            public String getBody() {
                return "";
            }

            @Override
            public GsonRequest.BodyType getBodyType() {
                return GsonRequest.BodyType.JSON;
            }
        };
        return new GsonRequest<>(request,
                ProfileResponses.ProfileResponse.class, successResponseListener, errorResponseListener, requestTag);
    }


       /**
        * POSTs a ProfileRequests.UpdateProfileRequest to /v1/signup and decodes
        * ProfileRequests.ItrawicardNoResponse. It is one of only two POST factories here, with
        * validateVersion, that forward a caller-supplied header map; every other POST and every
        * PUT sends an empty map.
        */
       public static GsonRequest<ProfileRequests.ItrawicardNoResponse> signUp(@NonNull final ProfileRequests.UpdateProfileRequest signUpRequest,
                                                                              GsonRequest.ResponseListener<ProfileRequests.ItrawicardNoResponse>
                                                                                   successResponseListener,
     GsonRequest.ErrorListener errorResponseListener, final Map<String, String> header, String requestTag) {

        // The header map is the final parameter captured alongside signUpRequest. Both are read
        // lazily, at the time GsonRequest asks for headers and body.
        GsonRequest.Request request = new GsonRequest.Request() {
            @Override
            public GsonRequest.Method getMethod() {
                return GsonRequest.Method.POST;
            }

            @Override
            public String getUrl() {
                return ApiUrls.getBaseUrl() + "/v1/signup";
            }

            @Override
            public Map<String, String> getHeaders() {
                return header;
            }

            @Override
            public String getBody() {
                return signUpRequest.toJson();
            }

            @Override
            public GsonRequest.BodyType getBodyType() {
                return GsonRequest.BodyType.JSON;
            }
        };
        return new GsonRequest<>(request,
                ProfileRequests.ItrawicardNoResponse.class,
                successResponseListener, errorResponseListener, requestTag);
    }

    /**
     * PUTs a CardApi.CardRequest to /v2/user with no caller headers. The reply is decoded by class
     * into CardApi.EmptyCardResponse, like any other response type.
     */
    public static GsonRequest<CardApi.EmptyCardResponse> updateUser(@NonNull final CardApi.CardRequest userUpdateRequest,
                                                                    GsonRequest.ResponseListener<CardApi.EmptyCardResponse> successResponseListener,
                                                                    GsonRequest.ErrorListener errorResponseListener, String requestTag) {

        GsonRequest.Request request = new GsonRequest.Request() {
            @Override
            public GsonRequest.Method getMethod() {
                return GsonRequest.Method.PUT;
            }

            @Override
            public String getUrl() {
                return ApiUrls.getBaseUrl() + "/v2/user";
            }

            @Override
            public Map<String, String> getHeaders() {
                return emptyHeaders();
            }

            @Override
            public String getBody() {
                return userUpdateRequest.toJson();
            }

            @Override
            public GsonRequest.BodyType getBodyType() {
                return GsonRequest.BodyType.JSON;
            }
        };
        return new GsonRequest<>(request,
                CardApi.EmptyCardResponse.class,
                successResponseListener, errorResponseListener, requestTag);
    }

    /**
     * Has the same shape as updateUser, but PUTs a CardLinkApi.CardLinkRequest to /v1/user and
     * decodes CardLinkApi.CardLinkEmptyResponse. Which of the two a caller uses is decided by
     * which request model it holds, since the parameter types differ.
     */
    public static GsonRequest<CardLinkApi.CardLinkEmptyResponse> updateExistingUser(@NonNull final CardLinkApi.CardLinkRequest userUpdateRequest,
                                                                    GsonRequest.ResponseListener<CardLinkApi.CardLinkEmptyResponse> successResponseListener,
                                                                    GsonRequest.ErrorListener errorResponseListener, String requestTag) {

        GsonRequest.Request request = new GsonRequest.Request() {
            @Override
            public GsonRequest.Method getMethod() {
                return GsonRequest.Method.PUT;
            }

            @Override
            public String getUrl() {
                return ApiUrls.getBaseUrl() + "/v1/user";
            }

            @Override
            public Map<String, String> getHeaders() {
                return emptyHeaders();
            }

            @Override
            public String getBody() {
                return userUpdateRequest.toJson();
            }

            @Override
            public GsonRequest.BodyType getBodyType() {
                return GsonRequest.BodyType.JSON;
            }
        };
        return new GsonRequest<>(request,
                CardLinkApi.CardLinkEmptyResponse.class,
                successResponseListener, errorResponseListener, requestTag);
    }

    /**
     * GETs /v1/DefaultBottlePrice with caller headers into DefaultPricing.DefaultPriceInfo.
     * getBottlePrice targets the separate path /v1/bottlePrice and decodes a different class,
     * DeliveryPlan.DeliverySummary.
     */
    public static GsonRequest<DefaultPricing.DefaultPriceInfo> getDefaultBottlePrice(GsonRequest.ResponseListener<DefaultPricing.DefaultPriceInfo> successResponseListener, GsonRequest.ErrorListener errorResponseListener, final Map<String, String> header, String requestTag) {

        GsonRequest.Request request = new GsonRequest.Request() {
            @Override
            public GsonRequest.Method getMethod() {
                return GsonRequest.Method.GET;
            }

            @Override
            public String getUrl() {
                return ApiUrls.getBaseUrl() + "/v1/DefaultBottlePrice";
            }

            @Override
            public Map<String, String> getHeaders() {
                return header;
            }

            @Override
            public String getBody() {
                return "";
            }

            @Override
            public GsonRequest.BodyType getBodyType() {
                return GsonRequest.BodyType.JSON;
            }
        };
        return new GsonRequest<>(request,
                DefaultPricing.DefaultPriceInfo.class, successResponseListener, errorResponseListener, requestTag);
    }


    /**
     * GETs /v1/getproductlist with caller headers and decodes it as ProductList. getProductCatalog
     * sends a request identical in method, URL and body handling and differs only in the class
     * handed to GsonRequest.
     */
    public static GsonRequest<ProductList> getProductList(GsonRequest.ResponseListener<ProductList>
                                                                  successResponseListener,
                                                          GsonRequest.ErrorListener errorResponseListener, final Map<String, String> header, String requestTag) {

        GsonRequest.Request request = new GsonRequest.Request() {
            @Override
            public GsonRequest.Method getMethod() {
                return GsonRequest.Method.GET;
            }

            @Override
            public String getUrl() {
                return ApiUrls.getBaseUrl() + "/v1/getproductlist";
            }

            @Override
            public Map<String, String> getHeaders() {
                return header;
            }

            @Override
            public String getBody() {
                return "";
            }

            @Override
            public GsonRequest.BodyType getBodyType() {
                return GsonRequest.BodyType.JSON;
            }
        };
        return new GsonRequest<>(request,
                ProductList.class, successResponseListener, errorResponseListener, requestTag);
    }


    /**
     * Same request as getProductList. The reply is mapped onto ArabicProductList instead, so the
     * two callers receive the same endpoint's body in different models. Any difference in what the
     * server returns can come only from the headers the caller passes.
     */
    public static GsonRequest<ArabicProductList> getProductCatalog(GsonRequest.ResponseListener<ArabicProductList>
                                                                           successResponseListener,
                                                                   GsonRequest.ErrorListener errorResponseListener, final Map<String, String> header, String requestTag) {

        GsonRequest.Request request = new GsonRequest.Request() {
            @Override
            public GsonRequest.Method getMethod() {
                return GsonRequest.Method.GET;
            }

            @Override
            public String getUrl() {
                return ApiUrls.getBaseUrl() + "/v1/getproductlist";
            }

            @Override
            public Map<String, String> getHeaders() {
                return header;
            }

            @Override
            public String getBody() {
                return "";
            }

            @Override
            public GsonRequest.BodyType getBodyType() {
                return GsonRequest.BodyType.JSON;
            }
        };
        return new GsonRequest<>(request,
                ArabicProductList.class, successResponseListener, errorResponseListener, requestTag);
    }


    /**
     * GETs a single product by appending id after ?id= with plain string concatenation. For id 42
     * the URL is the base URL plus /v1/GetProduct?id=42, and a null id becomes ?id=null. No
     * encoding is done here, so the id must already be safe to place in a query string. The id
     * parameter comes after requestTag.
     */
    public static GsonRequest<ProductDetail> getProductDetail(GsonRequest.ResponseListener<ProductDetail> successResponseListener, GsonRequest.ErrorListener errorResponseListener, final Map<String, String> header, String requestTag, final String id) {

        GsonRequest.Request request = new GsonRequest.Request() {
            @Override
            public GsonRequest.Method getMethod() {
                return GsonRequest.Method.GET;
            }

            @Override
            public String getUrl() {
                // id is captured as a final parameter and concatenated each time getUrl is called.
                return ApiUrls.getBaseUrl() + "/v1/GetProduct?id="+id;
            }

            @Override
            public Map<String, String> getHeaders() {
                return header;
            }

            @Override
            public String getBody() {
                return "";
            }

            @Override
            public GsonRequest.BodyType getBodyType() {
                return GsonRequest.BodyType.JSON;
            }
        };
        return new GsonRequest<>(request,
                ProductDetail.class, successResponseListener, errorResponseListener, requestTag);
    }


    /**
     * Builds exactly the same URL as getProductDetail, from the same trailing id parameter, but
     * decodes the reply into ArabicProductDetail. The two factories differ in nothing else.
     */
    public static GsonRequest<ArabicProductDetail> getProductInfo(GsonRequest.ResponseListener<ArabicProductDetail> successResponseListener, GsonRequest.ErrorListener errorResponseListener, final Map<String, String> header, String requestTag, final String id) {

        GsonRequest.Request request = new GsonRequest.Request() {
            @Override
            public GsonRequest.Method getMethod() {
                return GsonRequest.Method.GET;
            }

            @Override
            public String getUrl() {
                return ApiUrls.getBaseUrl() + "/v1/GetProduct?id="+id;
            }

            @Override
            public Map<String, String> getHeaders() {
                return header;
            }

            @Override
            public String getBody() {
                return "";
            }

            @Override
            public GsonRequest.BodyType getBodyType() {
                return GsonRequest.BodyType.JSON;
            }
        };
        return new GsonRequest<>(request,
                ArabicProductDetail.class, successResponseListener, errorResponseListener, requestTag);
    }



    /**
     * GETs /v1/bottlePrice with caller headers and decodes DeliveryPlan.DeliverySummary. The
     * summary type is the only difference from getDefaultBottlePrice besides the path.
     */
    public static GsonRequest<DeliveryPlan.DeliverySummary> getBottlePrice(GsonRequest
                                                                                   .ResponseListener<DeliveryPlan.DeliverySummary>
                                                                                   successResponseListener, GsonRequest
                                                                                   .ErrorListener errorResponseListener, final Map<String, String> header, String requestTag) {

        GsonRequest.Request request = new GsonRequest.Request() {
            @Override
            public GsonRequest.Method getMethod() {
                return GsonRequest.Method.GET;
            }

            @Override
            public String getUrl() {
                return ApiUrls.getBaseUrl() + "/v1/bottlePrice";
            }

            @Override
            public Map<String, String> getHeaders() {
                return header;
            }

            @Override
            public String getBody() {
                return "";
            }

            @Override
            public GsonRequest.BodyType getBodyType() {
                return GsonRequest.BodyType.JSON;
            }
        };
        return new GsonRequest<>(request,
                DeliveryPlan.DeliverySummary.class, successResponseListener, errorResponseListener, requestTag);
    }


    public static GsonRequest<PaymentGatewayModels.PaymentGatewayResponse> createOrderId(final PaymentGatewayModels.PaymentRequest apiRequest, GsonRequest.ResponseListener<PaymentGatewayModels.PaymentGatewayResponse> successResponseListener, GsonRequest.ErrorListener errorResponseListener, String requestTag) {

        GsonRequest.Request request = new GsonRequest.Request() {
            @Override
            public GsonRequest.Method getMethod() {
                return GsonRequest.Method.POST;
            }

            @Override
            public String getUrl() {
                return ApiUrls.getBaseUrl() + "/v3/orderID";
            }

            @Override
            public Map<String, String> getHeaders() {
                return emptyHeaders();
            }

            @Override
            public String getBody() {
                return apiRequest.toJson();
            }

            @Override
            public GsonRequest.BodyType getBodyType() {
                return GsonRequest.BodyType.JSON;
            }
        };
        return new GsonRequest<>(request,
                PaymentGatewayModels.PaymentGatewayResponse.class,
                successResponseListener, errorResponseListener, requestTag);
    }

    /**
     * POSTs an OrderModels.ItrawicardOrderRequest to /v1/InitiatePayment with an empty header map
     * and decodes OrderModels.OrderStatusResponse.
     */
    public static GsonRequest<OrderModels.OrderStatusResponse> initiatePayment(final OrderModels
                                                                                       .ItrawicardOrderRequest
                                                                                       apiRequest, GsonRequest
                                                                                       .ResponseListener<OrderModels.OrderStatusResponse>
                                                                                       successResponseListener, GsonRequest.ErrorListener errorResponseListener,
                                                                               String requestTag) {

        GsonRequest.Request request = new GsonRequest.Request() {
            @Override
            public GsonRequest.Method getMethod() {
                return GsonRequest.Method.POST;
            }

            @Override
            public String getUrl() {
                return ApiUrls.getBaseUrl() + "/v1/InitiatePayment";
            }

            @Override
            public Map<String, String> getHeaders() {
                return emptyHeaders();
            }

            @Override
            public String getBody() {
                return apiRequest.toJson();
            }

            @Override
            public GsonRequest.BodyType getBodyType() {
                return GsonRequest.BodyType.JSON;
            }
        };
        return new GsonRequest<>(request,
                OrderModels.OrderStatusResponse.class,
                successResponseListener, errorResponseListener, requestTag);
    }


    /**
     * POSTs a PaymentModels.OrderIdRequest to /v1/NotifyTransaction and decodes
     * PaymentModels.PaymentStatusResponse. Like the other payment calls, it relies only on the
     * body for its data, since no caller headers are accepted.
     */
    public static GsonRequest<PaymentModels.PaymentStatusResponse> notifyTransaction(final PaymentModels
                                                                                             .OrderIdRequest
                                                                                             apiRequest, GsonRequest
                                                                                             .ResponseListener<PaymentModels.PaymentStatusResponse>
                                                                                             successResponseListener, GsonRequest.ErrorListener errorResponseListener,
                                                                                     String requestTag) {

        GsonRequest.Request request = new GsonRequest.Request() {
            @Override
            public GsonRequest.Method getMethod() {
                return GsonRequest.Method.POST;
            }

            @Override
            public String getUrl() {
                return ApiUrls.getBaseUrl() + "/v1/NotifyTransaction";
            }

            @Override
            public Map<String, String> getHeaders() {
                return emptyHeaders();
            }

            @Override
            public String getBody() {
                return apiRequest.toJson();
            }

            @Override
            public GsonRequest.BodyType getBodyType() {
                return GsonRequest.BodyType.JSON;
            }
        };
        return new GsonRequest<>(request,
                PaymentModels.PaymentStatusResponse.class,
                successResponseListener, errorResponseListener, requestTag);
    }


    /**
     * GETs /v2/faqs with caller headers. The reply is parsed as a top-level JSON array, not a
     * single object, so no response class is used. Instead, an inline GsonRequest subclass turns
     * the array into an AnnouncementList.
     */
    public static GsonRequest<AnnouncementModels.AnnouncementList> getFaqs(GsonRequest.ResponseListener<AnnouncementModels.AnnouncementList> successResponseListener, GsonRequest.ErrorListener
            errorResponseListener, final Map<String, String> header, String requestTag) {

        GsonRequest.Request request = new GsonRequest.Request() {
            @Override
            public GsonRequest.Method getMethod() {
                return GsonRequest.Method.GET;
            }

            @Override
            public String getUrl() {
                return ApiUrls.getBaseUrl() + "/v2/faqs";
            }

            @Override
            public Map<String, String> getHeaders() {
                return header;
            }

            @Override
            public String getBody() {
                return "";
            }

            @Override
            public GsonRequest.BodyType getBodyType() {
                return GsonRequest.BodyType.JSON;
            }
        };
        // null takes the place of the response class that other factories pass. The parseResponse
        // override below is what produces the AnnouncementList for this request.
        GsonRequest<AnnouncementModels.AnnouncementList> faqGsonRequest = new GsonRequest<AnnouncementModels.AnnouncementList>(request, null, successResponseListener, errorResponseListener, requestTag) {
            @Override
            protected AnnouncementModels.AnnouncementList parseResponse(String body) {
                // Forwards the raw reply text unchanged. All of the interpretation happens in
                // parseJson.
                return parseJson(body);
            }

            // Starts from an empty AnnouncementList and returns it in every JSON failure case.
            // Traced: null or an empty string skips parsing entirely; [] yields an empty list;
            // [{...},{...}] adds two announcements in array order. A body that is a JSON object
            // such as {"a":1} makes the JSONArray constructor throw, which the catch absorbs, so
            // the list comes back empty.
            protected AnnouncementModels.AnnouncementList parseJson(String json) {
                AnnouncementModels.AnnouncementList response = new AnnouncementModels.AnnouncementList();
                // TextUtils.isEmpty is true for both null and a zero-length string, so both return
                // the empty wrapper without touching the JSON parser.
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONArray jsonArray = new JSONArray(json);
                        if (jsonArray != null && jsonArray.length() > 0) {
                            // One Gson instance is created per parse and reused for every element
                            // of the array.
                            Gson gson = new Gson();
                            for (int index = 0; index < jsonArray.length(); index++) {
                                // getJSONObject throws JSONException for an element that is not an
                                // object. For [{...}, 5], the first announcement is kept, the loop
                                // stops at index 1, and the partly filled list is returned.
                                JSONObject object = jsonArray.getJSONObject(index);
                                // Each element is turned back into text with toString and decoded
                                // by Gson on its own, so Gson maps one Announcement at a time
                                // rather than the whole array.
                                AnnouncementModels.Announcement faq = gson.fromJson(object.toString(), AnnouncementModels.Announcement.class);
                                // Adds to the list that getAnnouncements returns, so this depends
                                // on that getter handing back the list held by the response object
                                // and not a copy.
                                response.getAnnouncements().add(faq);
                            }
                        }
                    } catch (JSONException e) {
                        // The exception is printed and not rethrown, so parseResponse returns
                        // normally with whatever elements were collected before the failure.
                        e.printStackTrace();
                    }
                }
                return response;
            }
        };
        return faqGsonRequest;
    }




    /**
     * POSTs an AccountRequests.LoginRequest to /v1/signin with an empty header map and decodes
     * AccountRequests.AccessTokenResponse. Because no caller headers are accepted, the login data
     * travels only in the JSON body.
     */
    public static GsonRequest<AccountRequests.AccessTokenResponse> signIn(@NonNull final AccountRequests.LoginRequest signInRequest,
                                                                          GsonRequest.ResponseListener<AccountRequests.AccessTokenResponse>
                                                            successResponseListener,
                                                                          GsonRequest.ErrorListener errorResponseListener, String requestTag) {

        GsonRequest.Request request = new GsonRequest.Request() {
            @Override
            public GsonRequest.Method getMethod() {
                return GsonRequest.Method.POST;
            }

            @Override
            public String getUrl() {
                return ApiUrls.getBaseUrl() + "/v1/signin";
            }

            @Override
            public Map<String, String> getHeaders() {
                return emptyHeaders();
            }

            @Override
            public String getBody() {
                return signInRequest.toJson();
            }

            @Override
            public GsonRequest.BodyType getBodyType() {
                return GsonRequest.BodyType.JSON;
            }
        };
        return new GsonRequest<>(request,
                AccountRequests
                        .AccessTokenResponse.class,
                successResponseListener, errorResponseListener, requestTag);
    }
    /**
     * POSTs a PurchaseRequest to /v1/OrderProduct and decodes PurchaseResponse. The parameter
     * named productModel is the purchase request, and its toJson becomes the body.
     */
    public static GsonRequest<PurchaseResponse> buyProduct(@NonNull final PurchaseRequest productModel, GsonRequest
            .ResponseListener<PurchaseResponse> successResponseListener, GsonRequest.ErrorListener errorResponseListener, String requestTag) {

        GsonRequest.Request request = new GsonRequest.Request() {
            @Override
            public GsonRequest.Method getMethod() {
                return GsonRequest.Method.POST;
            }

            @Override
            public String getUrl() {
                return ApiUrls.getBaseUrl() + "/v1/OrderProduct";
            }

            @Override
            public Map<String, String> getHeaders() {
                return emptyHeaders();
            }

            @Override
            public String getBody() {
                return productModel.toJson();
            }

            @Override
            public GsonRequest.BodyType getBodyType() {
                return GsonRequest.BodyType.JSON;
            }
        };
        return new GsonRequest<>(request,
                PurchaseResponse.class, successResponseListener, errorResponseListener, requestTag);
    }

    /**
     * POSTs a DeviceInfo as JSON to /v1/SdkToken and decodes SdkTokenResponse. Both types come
     * from the b package, and the body is whatever DeviceInfo.toJson produces when getBody runs.
     */
    public static GsonRequest<SdkTokenResponse> requestSdkToken(@NonNull final DeviceInfo productModel, GsonRequest
            .ResponseListener<SdkTokenResponse> successResponseListener, GsonRequest.ErrorListener errorResponseListener, String requestTag) {

        GsonRequest.Request request = new GsonRequest.Request() {
            @Override
            public GsonRequest.Method getMethod() {
                return GsonRequest.Method.POST;
            }

            @Override
            public String getUrl() {
                return ApiUrls.getBaseUrl() + "/v1/SdkToken";
            }

            @Override
            public Map<String, String> getHeaders() {
                return emptyHeaders();
            }

            @Override
            public String getBody() {
                return productModel.toJson();
            }

            @Override
            public GsonRequest.BodyType getBodyType() {
                return GsonRequest.BodyType.JSON;
            }
        };
        return new GsonRequest<>(request,
                SdkTokenResponse.class, successResponseListener, errorResponseListener, requestTag);
    }

    /**
     * POSTs a DeviceRegistrationModels.DeviceRegistrationRequest to /v1/logout and decodes
     * DeviceRegistrationResponse. No caller headers are sent, so the registration model in the
     * body is the only per-call data.
     */
    public static GsonRequest<DeviceRegistrationModels.DeviceRegistrationResponse> logout(@NonNull final DeviceRegistrationModels.DeviceRegistrationRequest logoutRequest,
                                                                                          GsonRequest
                                                                                       .ResponseListener<DeviceRegistrationModels.DeviceRegistrationResponse>
                                                                                       successResponseListener,
                                                                                          GsonRequest.ErrorListener errorResponseListener, String requestTag) {

        GsonRequest.Request request = new GsonRequest.Request() {
            @Override
            public GsonRequest.Method getMethod() {
                return GsonRequest.Method.POST;
            }

            @Override
            public String getUrl() {
                return ApiUrls.getBaseUrl() + "/v1/logout";
            }

            @Override
            public Map<String, String> getHeaders() {
                return emptyHeaders();
            }

            @Override
            public String getBody() {
                return logoutRequest.toJson();
            }

            @Override
            public GsonRequest.BodyType getBodyType() {
                return GsonRequest.BodyType.JSON;
            }
        };
        return new GsonRequest<>(request,
                DeviceRegistrationModels.DeviceRegistrationResponse.class,
                successResponseListener, errorResponseListener, requestTag);
    }






        /**
         * First of six factories, with submitSupportQuery, submitAdditionalDelivery,
         * pauseDelivery, resumeDelivery and corporateCardCrm, that POST to /v1/SupportRequest with
         * an empty header map. On the wire they differ only in the JSON body each model produces.
         * In code they differ only in the class the reply is decoded into.
         */
        public static GsonRequest<SupportRequests.SupportStatusResponse> submitSupportRequest(@NonNull final
                                                                                              SupportRequests
                                                                                              .SupportRequest
                                                                                              crmSupport,
                                                                                  GsonRequest
                                                                                           .ResponseListener<SupportRequests.SupportStatusResponse>
                                                                                           successResponseListener,
                                                                                  GsonRequest.ErrorListener
                                                                                          errorResponseListener,
                                                                                  String requestTag) {

            GsonRequest.Request request = new GsonRequest.Request() {
                @Override
                public GsonRequest.Method getMethod() {
                    return GsonRequest.Method.POST;
                }

                @Override
                public String getUrl() {
                    return ApiUrls.getBaseUrl() + "/v1/SupportRequest";
                }

                @Override
                public Map<String, String> getHeaders() {
                    return emptyHeaders();
                }

                @Override
                public String getBody() {
                    // The CRM model's toJson output is the whole request payload, so it alone
                    // tells this call apart from the other SupportRequest posts.
                    return crmSupport.toJson();
                }

                @Override
                public GsonRequest.BodyType getBodyType() {
                    return GsonRequest.BodyType.JSON;
                }
            };
            return new GsonRequest<>(request,
                    SupportRequests.SupportStatusResponse.class,
                    successResponseListener, errorResponseListener, requestTag);
        }


    public static GsonRequest<SupportModels.StatusResponse> submitSupportQuery(final
                                                                                              SupportModels
                                                                                              .SupportRequest
                                                                                              initialCRM,
                                                                                              GsonRequest
                                                                                          .ResponseListener<SupportModels.StatusResponse>
                                                                                          successResponseListener,
                                                                                  GsonRequest.ErrorListener
                                                                                          errorResponseListener,
                                                                                  String requestTag) {

        GsonRequest.Request request = new GsonRequest.Request() {
            @Override
            public GsonRequest.Method getMethod() {
                return GsonRequest.Method.POST;
            }

            @Override
            public String getUrl() {
                return ApiUrls.getBaseUrl() + "/v1/SupportRequest";
            }

            @Override
            public Map<String, String> getHeaders() {
                return emptyHeaders();
            }

            @Override
            public String getBody() {
                return initialCRM.toJson();
            }

            @Override
            public GsonRequest.BodyType getBodyType() {
                return GsonRequest.BodyType.JSON;
            }
        };
        return new GsonRequest<>(request,
                SupportModels.StatusResponse.class,
                successResponseListener, errorResponseListener, requestTag);
    }


    /**
     * GETs /v1/Transaction with caller headers. Like getFaqs, it parses a bare JSON array through
     * an inline GsonRequest subclass instead of a response class.
     */
    public static GsonRequest<TransactionModels.TransactionHistory> getTransactions(GsonRequest.ResponseListener<TransactionModels.TransactionHistory> successResponseListener, GsonRequest.ErrorListener
            errorResponseListener, final Map<String, String> header, String requestTag) {

        GsonRequest.Request request = new GsonRequest.Request() {
            @Override
            public GsonRequest.Method getMethod() {
                return GsonRequest.Method.GET;
            }

            @Override
            public String getUrl() {
                return ApiUrls.getBaseUrl() + "/v1/Transaction";
            }

            @Override
            public Map<String, String> getHeaders() {
                return header;
            }

            @Override
            public String getBody() {
                return "";
            }

            @Override
            public GsonRequest.BodyType getBodyType() {
                return GsonRequest.BodyType.JSON;
            }
        };
        // The null class slot is filled by the parseResponse override, which builds a
        // TransactionHistory.
        GsonRequest<TransactionModels.TransactionHistory> historyGsonRequest = new GsonRequest<TransactionModels.TransactionHistory>(request, null, successResponseListener, errorResponseListener, requestTag) {
            @Override
            protected TransactionModels.TransactionHistory parseResponse(String body) {
                return parseJson(body);
            }

            // Returns a TransactionHistory holding one Transaction per array element, in server
            // order. An empty or null body, [], or a non-array body all give an empty history. A
            // body like [{...},{...},"x"] keeps the first two transactions and stops at the
            // string.
            protected TransactionModels.TransactionHistory parseJson(String json) {
                TransactionModels.TransactionHistory response = new TransactionModels.TransactionHistory();
                if (!TextUtils.isEmpty(json)) {
                    try {
                        // The constructor throws JSONException unless the text is a JSON array.
                        // That case goes to the catch below, and the history stays empty.
                        JSONArray jsonArray = new JSONArray(json);
                        if (jsonArray != null && jsonArray.length() > 0) {
                            Gson gson = new Gson();
                            for (int index = 0; index < jsonArray.length(); index++) {
                                JSONObject object = jsonArray.getJSONObject(index);
                                // Gson decodes each transaction separately from its own serialized
                                // object, so a field mismatch affects only how that element is
                                // mapped.
                                TransactionModels.Transaction transaction = gson.fromJson(object.toString(), TransactionModels.Transaction.class);
                                response.getTransactions().add(transaction);
                            }
                        }
                    } catch (JSONException e) {
                        // Swallowed after printing, so parseResponse still returns the history
                        // built so far rather than propagating the error.
                        e.printStackTrace();
                    }
                }
                return response;
            }
        };
        return historyGsonRequest;
    }


    /**
     * GETs /v1/GetNotifications with caller headers and parses the array reply into a
     * NotificationList of LocalizedNotification entries, using the same element-by-element pattern
     * as getFaqs.
     */
    public static GsonRequest<NotificationModels.NotificationList> getNotifications(GsonRequest.ResponseListener<NotificationModels.NotificationList> successResponseListener, GsonRequest.ErrorListener
                                                                   errorResponseListener, final Map<String, String>
                                                                           header, String requestTag) {

        GsonRequest.Request request = new GsonRequest.Request() {
            @Override
            public GsonRequest.Method getMethod() {
                return GsonRequest.Method.GET;
            }

            @Override
            public String getUrl() {
                return ApiUrls.getBaseUrl() + "/v1/GetNotifications";
            }

            @Override
            public Map<String, String> getHeaders() {
                return header;
            }

            @Override
            public String getBody() {
                return "";
            }

            @Override
            public GsonRequest.BodyType getBodyType() {
                return GsonRequest.BodyType.JSON;
            }
        };
        GsonRequest<NotificationModels.NotificationList> notificationGsonRequest = new GsonRequest<NotificationModels.NotificationList>(request, null, successResponseListener, errorResponseListener, requestTag){
            @Override
            protected NotificationModels.NotificationList parseResponse(String body) {
                return parseJson(body);
            }

            // Behaves like the other array parsers here: a fresh list, filled in order, returned
            // empty for a null, empty or non-array body, and returned partly filled if a later
            // element is not a JSON object.
            protected NotificationModels.NotificationList parseJson(String json) {
                NotificationModels.NotificationList response = new NotificationModels
                        .NotificationList();
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONArray jsonArray = new JSONArray(json);
                        if (jsonArray != null && jsonArray.length() > 0) {
                            Gson gson = new Gson();
                            for (int index = 0; index < jsonArray.length(); index++) {
                                JSONObject object = jsonArray.getJSONObject(index);
                                // Each notification object is re-encoded to text and mapped by
                                // Gson into LocalizedNotification before being appended to the
                                // live list from getNotifications.
                                NotificationModels.LocalizedNotification notification = gson.fromJson(object.toString(), NotificationModels.LocalizedNotification.class);
                                response.getNotifications().add(notification);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return response;
            }
        };
        return notificationGsonRequest;
    }

    /**
     * POSTs an AdditionalDeliveryApi.AdditionalDeliveryRequest to the shared /v1/SupportRequest
     * path and decodes AdditionalDeliveryStatus. This is distinct from getAdditionalDeliveries,
     * which reads from /v1/GetAdditionalDelivery.
     */
    public static GsonRequest<AdditionalDeliveryApi.AdditionalDeliveryStatus> submitAdditionalDelivery(final
                                                                                                 AdditionalDeliveryApi.AdditionalDeliveryRequest
                                                                                                 additionalRequest,
                                                                                         GsonRequest
                                                                                          .ResponseListener<AdditionalDeliveryApi.AdditionalDeliveryStatus>
                                                                                         successResponseListener,
                                                                                          GsonRequest.ErrorListener
                                                                                         errorResponseListener,
                                                                                 String requestTag) {

           GsonRequest.Request request = new GsonRequest.Request() {
                @Override
                public GsonRequest.Method getMethod() {
                    return GsonRequest.Method.POST;
                }

                @Override
                public String getUrl() {
                    return ApiUrls.getBaseUrl() + "/v1/SupportRequest";
                }

                @Override
                public Map<String, String> getHeaders() {
                    return emptyHeaders();
                }

                @Override
                public String getBody() {
                    return additionalRequest.toJson();
                }

                @Override
                public GsonRequest.BodyType getBodyType() {
                    return GsonRequest.BodyType.JSON;
                }
            };
            return new GsonRequest<>(request,
                    AdditionalDeliveryApi.AdditionalDeliveryStatus.class,
                    successResponseListener, errorResponseListener, requestTag);
        }

        /**
         * POSTs a DeliveryPauseModels.DeliveryPauseRequest to /v1/SupportRequest and decodes
         * DeliveryPauseStatusResponse. The URL, method and empty headers match resumeDelivery
         * exactly, so only the serialized model separates a pause from a resume.
         */
        public static GsonRequest<DeliveryPauseModels.DeliveryPauseStatusResponse> pauseDelivery(final
                                                                                                 DeliveryPauseModels
                                                                                                 .DeliveryPauseRequest
                                                                                                 pauseDelivery,
                                                                                         GsonRequest
                                                                                             .ResponseListener<DeliveryPauseModels.DeliveryPauseStatusResponse>
                                                                                         successResponseListener,
                                                                                         GsonRequest.ErrorListener
                                                                                         errorResponseListener,
                                                                                 String requestTag) {

            GsonRequest.Request request = new GsonRequest.Request() {
                @Override
                public GsonRequest.Method getMethod() {
                    return GsonRequest.Method.POST;
                }

                @Override
                public String getUrl() {
                    return ApiUrls.getBaseUrl() + "/v1/SupportRequest";
                }

                @Override
                public Map<String, String> getHeaders() {
                    return emptyHeaders();
                }

                @Override
                public String getBody() {
                    return pauseDelivery.toJson();
                }

                @Override
                public GsonRequest.BodyType getBodyType() {
                    return GsonRequest.BodyType.JSON;
                }
            };
            return new GsonRequest<>(request,
                    DeliveryPauseModels.DeliveryPauseStatusResponse.class,
                    successResponseListener, errorResponseListener, requestTag);
        }


        /**
         * Mirror of pauseDelivery using DeliveryResumeModels types. The endpoint and empty header
         * map are identical, and the body from resumeDelivery.toJson carries the difference.
         */
        public static GsonRequest<DeliveryResumeModels.DeliveryResumeStatusResponse> resumeDelivery(final
                                                                                                 DeliveryResumeModels
                                                                                                 .DeliveryResumeRequest
                                                                                                 resumeDelivery,
                                                                                         GsonRequest
                                                                                             .ResponseListener<DeliveryResumeModels.DeliveryResumeStatusResponse>
                                                                                         successResponseListener,
                                                                                         GsonRequest.ErrorListener
                                                                                         errorResponseListener,
                                                                                 String requestTag) {

            GsonRequest.Request request = new GsonRequest.Request() {
                @Override
                public GsonRequest.Method getMethod() {
                    return GsonRequest.Method.POST;
                }

                @Override
                public String getUrl() {
                    return ApiUrls.getBaseUrl() + "/v1/SupportRequest";
                }

                @Override
                public Map<String, String> getHeaders() {
                    return emptyHeaders();
                }

                @Override
                public String getBody() {
                    return resumeDelivery.toJson();
                }

                @Override
                public GsonRequest.BodyType getBodyType() {
                    return GsonRequest.BodyType.JSON;
                }
            };
            return new GsonRequest<>(request,
                    DeliveryResumeModels.DeliveryResumeStatusResponse.class,
                    successResponseListener, errorResponseListener, requestTag);
        }


    /**
     * POSTs a BottleModels.BottleCountRequest to /v1/Delivery and decodes
     * BottleModels.BottleStatusResponse. Unlike the pause and resume calls, this delivery request
     * has its own path rather than the shared SupportRequest one.
     */
    public static GsonRequest<BottleModels.BottleStatusResponse> initialDelivery(final
                                                                                     BottleModels
                                                                                             .BottleCountRequest
                                                                                             initialDeliveryRequest,
                                                                             GsonRequest
                                                                                     .ResponseListener<BottleModels.BottleStatusResponse>
                                                                                     successResponseListener,
                                                                             GsonRequest.ErrorListener
                                                                                     errorResponseListener,
                                                                             String requestTag) {

        GsonRequest.Request request = new GsonRequest.Request() {
            @Override
            public GsonRequest.Method getMethod() {
                return GsonRequest.Method.POST;
            }

            @Override
            public String getUrl() {
                return ApiUrls.getBaseUrl() + "/v1/Delivery";
            }

            @Override
            public Map<String, String> getHeaders() {
                return emptyHeaders();
            }

            @Override
            public String getBody() {
                return initialDeliveryRequest.toJson();
            }

            @Override
            public GsonRequest.BodyType getBodyType() {
                return GsonRequest.BodyType.JSON;
            }
        };
        return new GsonRequest<>(request,
                BottleModels.BottleStatusResponse.class,
                successResponseListener, errorResponseListener, requestTag);
    }

    /**
     * GETs /v2/servicedcities. It takes no header map and sends an empty one, whereas
     * getServicedLocalities forwards the caller's headers. Both parse a bare JSON array into a
     * list wrapper.
     */
    public static GsonRequest<CityModels.CityList> getServicedCities(GsonRequest.ResponseListener<CityModels.CityList> successResponseListener, GsonRequest.ErrorListener
            errorResponseListener, String requestTag) {

        GsonRequest.Request request = new GsonRequest.Request() {
            @Override
            public GsonRequest.Method getMethod() {
                return GsonRequest.Method.GET;
            }

            @Override
            public String getUrl() {
                return ApiUrls.getBaseUrl() + "/v2/servicedcities";
            }

            @Override
            public Map<String, String> getHeaders() {
                return emptyHeaders();
            }

            @Override
            public String getBody() {
                return "";
            }

            @Override
            public GsonRequest.BodyType getBodyType() {
                return GsonRequest.BodyType.JSON;
            }
        };
        GsonRequest<CityModels.CityList> servicedCitiesGsonRequest = new GsonRequest<CityModels.CityList>(request, null, successResponseListener, errorResponseListener, requestTag) {
            @Override
            protected CityModels.CityList parseResponse(String body) {
                return parseJson(body);
            }

            // Returns a CityList holding one City per array element. For [{...}] it holds one
            // city; for an empty body, [], or a non-array body it holds none.
            protected CityModels.CityList parseJson(String json) {
                CityModels.CityList response = new CityModels.CityList();
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONArray jsonArray = new JSONArray(json);
                        if (jsonArray != null && jsonArray.length() > 0) {
                            Gson gson = new Gson();
                            for (int index = 0; index < jsonArray.length(); index++) {
                                JSONObject object = jsonArray.getJSONObject(index);
                                // Each element is decoded independently by the shared Gson
                                // instance and appended to getCities in order.
                                CityModels.City cities = gson.fromJson(object.toString(), CityModels.City.class);
                                response.getCities().add(cities);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return response;
            }
        };
        return servicedCitiesGsonRequest;
    }


    /**
     * GETs /v2/servicedlocality with caller headers. The parser below yields a LocalityList built
     * from the reply array the same way getServicedCities builds its CityList.
     */
    public static GsonRequest<LocalityModels.LocalityList> getServicedLocalities(GsonRequest.ResponseListener<LocalityModels.LocalityList> successResponseListener, GsonRequest.ErrorListener
            errorResponseListener, final Map<String, String> header, String requestTag) {

        GsonRequest.Request request = new GsonRequest.Request() {
            @Override
            public GsonRequest.Method getMethod() {
                return GsonRequest.Method.GET;
            }

            @Override
            public String getUrl() {
                return ApiUrls.getBaseUrl() + "/v2/servicedlocality";
            }

            @Override
            public Map<String, String> getHeaders() {
                return header;
            }

            @Override
            public String getBody() {
                return "";
            }

            @Override
            public GsonRequest.BodyType getBodyType() {
                return GsonRequest.BodyType.JSON;
            }
        };
        GsonRequest<LocalityModels.LocalityList> servicedLocalitiesGsonRequest = new GsonRequest<LocalityModels.LocalityList>(request, null, successResponseListener, errorResponseListener, requestTag) {
            @Override
            protected LocalityModels.LocalityList parseResponse(String body) {
                return parseJson(body);
            }

            // An empty wrapper is created first, so every path through the method, including a
            // JSON failure at any index, ends by returning a non-null LocalityList.
            protected LocalityModels.LocalityList parseJson(String json) {
                LocalityModels.LocalityList response = new LocalityModels.LocalityList();
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONArray jsonArray = new JSONArray(json);
                        if (jsonArray != null && jsonArray.length() > 0) {
                            Gson gson = new Gson();
                            for (int index = 0; index < jsonArray.length(); index++) {
                                JSONObject object = jsonArray.getJSONObject(index);
                                // One Locality is created per JSON object and appended to
                                // getLocalities. A non-object element raises JSONException before
                                // this line and ends the loop early.
                                LocalityModels.Locality localities = gson.fromJson(object.toString(), LocalityModels.Locality.class);
                                response.getLocalities().add(localities);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return response;
            }
        };
        return servicedLocalitiesGsonRequest;
    }

    /**
     * GETs /v2/ValidateCorporateCard with an empty body and no query string, so whatever the
     * server needs to validate can arrive only through the caller's header map. The reply is
     * decoded by class into CardStatusContainer.CardStatusResponse.
     */
    public static GsonRequest<CardStatusContainer.CardStatusResponse> validateCorporateCard(GsonRequest.ResponseListener<CardStatusContainer.CardStatusResponse> successResponseListener, GsonRequest.ErrorListener errorResponseListener, final Map<String, String> header, String requestTag) {

        GsonRequest.Request request = new GsonRequest.Request() {
            @Override
            public GsonRequest.Method getMethod() {
                return GsonRequest.Method.GET;
            }

            @Override
            public String getUrl() {
                return ApiUrls.getBaseUrl() + "/v2/ValidateCorporateCard";
            }

            @Override
            public Map<String, String> getHeaders() {
                return header;
            }

            @Override
            public String getBody() {
                return "";
            }

            @Override
            public GsonRequest.BodyType getBodyType() {
                return GsonRequest.BodyType.JSON;
            }
        };
        return new GsonRequest<>(request,
                CardStatusContainer.CardStatusResponse.class,
                successResponseListener, errorResponseListener, requestTag);
    }

    /**
     * GETs /v1/ValidateMobileNumber with the same arrangement as validateCorporateCard: no body
     * and no query parameters, so the caller's headers carry all per-call data. The reply is
     * decoded into ReplyStatusContainer.ReplyStatusResponse.
     */
    public static GsonRequest<ReplyStatusContainer.ReplyStatusResponse> validateMobileNumber(GsonRequest.ResponseListener<ReplyStatusContainer.ReplyStatusResponse> successResponseListener, GsonRequest.ErrorListener errorResponseListener, final Map<String, String> header, String requestTag) {

        GsonRequest.Request request = new GsonRequest.Request() {
            @Override
            public GsonRequest.Method getMethod() {
                return GsonRequest.Method.GET;
            }

            @Override
            public String getUrl() {
                return ApiUrls.getBaseUrl() + "/v1/ValidateMobileNumber";
            }

            @Override
            public Map<String, String> getHeaders() {
                return header;
            }

            @Override
            public String getBody() {
                return "";
            }

            @Override
            public GsonRequest.BodyType getBodyType() {
                return GsonRequest.BodyType.JSON;
            }
        };
        return new GsonRequest<>(request,
                ReplyStatusContainer.ReplyStatusResponse.class,
                successResponseListener, errorResponseListener, requestTag);
    }

        /**
         * POSTs a MobileRequests.MobileNumberRequest to /v1/EditOTPRequest and decodes
         * MobileRequests.MobileStatus. updateMobile then posts to a different path with an
         * OtpRequests model.
         */
        public static GsonRequest<MobileRequests.MobileStatus> editOtp(final
                                                                                          MobileRequests
                                                                                             .MobileNumberRequest
                                                                                          editOtpRequest,
                                                                                  GsonRequest
                                                                                           .ResponseListener<MobileRequests.MobileStatus>
                                                                                           successResponseListener,
                                                                                  GsonRequest.ErrorListener
                                                                                          errorResponseListener,
                                                                                  String requestTag) {

            GsonRequest.Request request = new GsonRequest.Request() {
                @Override
                public GsonRequest.Method getMethod() {
                    return GsonRequest.Method.POST;
                }

                @Override
                public String getUrl() {
                    return ApiUrls.getBaseUrl() + "/v1/EditOTPRequest";
                }

                @Override
                public Map<String, String> getHeaders() {
                    return emptyHeaders();
                }

                @Override
                public String getBody() {
                    return editOtpRequest.toJson();
                }

                @Override
                public GsonRequest.BodyType getBodyType() {
                    return GsonRequest.BodyType.JSON;
                }
            };
            return new GsonRequest<>(request,
                    MobileRequests.MobileStatus.class,
                    successResponseListener, errorResponseListener, requestTag);

        }

    /**
     * Sixth factory on /v1/SupportRequest. It POSTs a CorporateSupportApi.CorporateSupportRequest
     * and decodes CorporateSupportStatus, sending no caller headers.
     */
    public static GsonRequest<CorporateSupportApi.CorporateSupportStatus> corporateCardCrm(final
                                                                                           CorporateSupportApi.CorporateSupportRequest
                                                                                                   corporateCardCRM,
                                                                                           GsonRequest
                                                                                           .ResponseListener<CorporateSupportApi.CorporateSupportStatus>
                                                                                           successResponseListener,
                                                                                           GsonRequest.ErrorListener
                                                                                           errorResponseListener,
                                                                                           String requestTag) {

        GsonRequest.Request request = new GsonRequest.Request() {
            @Override
            public GsonRequest.Method getMethod() {
                return GsonRequest.Method.POST;
            }

            @Override
            public String getUrl() {
                return ApiUrls.getBaseUrl() + "/v1/SupportRequest";
            }

            @Override
            public Map<String, String> getHeaders() {
                return emptyHeaders();
            }

            @Override
            public String getBody() {
                return corporateCardCRM.toJson();
            }

            @Override
            public GsonRequest.BodyType getBodyType() {
                return GsonRequest.BodyType.JSON;
            }
        };
        return new GsonRequest<>(request,
                CorporateSupportApi.CorporateSupportStatus.class,
                successResponseListener, errorResponseListener, requestTag);
    }


    /**
     * POSTs an OtpRequests.OtpVerifyRequest to /v1/UpdateMobile and decodes OtpRequests.OtpStatus.
     * The parameter name updateMobileRequest matches its use here; recharge reuses the same name
     * for a TopUpRequest.
     */
    public static GsonRequest<OtpRequests.OtpStatus> updateMobile(final
                                                                                          OtpRequests
                                                                                             .OtpVerifyRequest
                                                                                          updateMobileRequest,
                                                                                  GsonRequest
                                                                                           .ResponseListener<OtpRequests.OtpStatus>
                                                                                           successResponseListener,
                                                                                  GsonRequest.ErrorListener
                                                                                          errorResponseListener,
                                                                                  String requestTag) {

        GsonRequest.Request request = new GsonRequest.Request() {
            @Override
            public GsonRequest.Method getMethod() {
                return GsonRequest.Method.POST;
            }

            @Override
            public String getUrl() {
                return ApiUrls.getBaseUrl() + "/v1/UpdateMobile";
            }

            @Override
            public Map<String, String> getHeaders() {
                return emptyHeaders();
            }

            @Override
            public String getBody() {
                return updateMobileRequest.toJson();
            }

            @Override
            public GsonRequest.BodyType getBodyType() {
                return GsonRequest.BodyType.JSON;
            }
        };
        return new GsonRequest<>(request,
                OtpRequests.OtpStatus.class,
                successResponseListener, errorResponseListener, requestTag);
    }


    /**
     * PUTs a PasswordRequests.PasswordChangeRequest to /v1/updatepassword with an empty header map
     * and decodes PasswordStatus. It is one of four PUT factories here, with updateUser,
     * updateExistingUser and resetBadgeCount, and none of them forwards caller headers.
     */
    public static GsonRequest<PasswordRequests.PasswordStatus> updatePassword(final
                                                                              PasswordRequests
                                                                                      .PasswordChangeRequest
                                             updatePasswordRequest,
                                     GsonRequest
                                             .ResponseListener<PasswordRequests.PasswordStatus>
                                             successResponseListener,
                                     GsonRequest.ErrorListener
                                             errorResponseListener,
                                     String requestTag) {

        GsonRequest.Request request = new GsonRequest.Request() {
            @Override
            public GsonRequest.Method getMethod() {
                return GsonRequest.Method.PUT;
            }

            @Override
            public String getUrl() {
                return ApiUrls.getBaseUrl() + "/v1/updatepassword";
            }

            @Override
            public Map<String, String> getHeaders() {
                return emptyHeaders();
            }

            @Override
            public String getBody() {
                return updatePasswordRequest.toJson();
            }

            @Override
            public GsonRequest.BodyType getBodyType() {
                return GsonRequest.BodyType.JSON;
            }
        };
        return new GsonRequest<>(request,
                PasswordRequests.PasswordStatus.class,
                successResponseListener, errorResponseListener, requestTag);
    }


    /**
     * GETs /v1/GetAdditionalDelivery with caller headers and parses the array reply into a
     * LastUpdateResponse.LastUpdateList. This list-reading call is separate from
     * submitAdditionalDelivery, which posts to the support path.
     */
    public static GsonRequest<LastUpdateResponse.LastUpdateList> getAdditionalDeliveries(GsonRequest.ResponseListener<LastUpdateResponse.LastUpdateList> successResponseListener, GsonRequest.ErrorListener
            errorResponseListener, final Map<String, String> header, String requestTag) {

        GsonRequest.Request request = new GsonRequest.Request() {
            @Override
            public GsonRequest.Method getMethod() {
                return GsonRequest.Method.GET;
            }

            @Override
            public String getUrl() {
                return ApiUrls.getBaseUrl() + "/v1/GetAdditionalDelivery";
            }

            @Override
            public Map<String, String> getHeaders() {
                return header;
            }

            @Override
            public String getBody() {
                return "";
            }

            @Override
            public GsonRequest.BodyType getBodyType() {
                return GsonRequest.BodyType.JSON;
            }
        };
        GsonRequest<LastUpdateResponse.LastUpdateList> additionalDelivery = new GsonRequest<LastUpdateResponse.LastUpdateList>(request, null, successResponseListener, errorResponseListener, requestTag) {
            @Override
            protected LastUpdateResponse.LastUpdateList parseResponse(String body) {
                return parseJson(body);
            }

            // Builds the LastUpdateList element by element. A body of three objects yields three
            // LastUpdateItem entries in array order, while an empty, null or non-array body yields
            // an empty list.
            protected LastUpdateResponse.LastUpdateList parseJson(String json) {
                LastUpdateResponse.LastUpdateList response = new LastUpdateResponse
                        .LastUpdateList();
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONArray jsonArray = new JSONArray(json);
                        if (jsonArray != null && jsonArray.length() > 0) {
                            Gson gson = new Gson();
                            for (int index = 0; index < jsonArray.length(); index++) {
                                JSONObject object = jsonArray.getJSONObject(index);
                                // Each object is mapped to a LastUpdateItem and added to
                                // getLastUpdates. A JSONException at a later index keeps the items
                                // already added.
                                LastUpdateResponse.LastUpdateItem addDelivery = gson.fromJson(object.toString(), LastUpdateResponse.LastUpdateItem.class);
                                response.getLastUpdates().add(addDelivery);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return response;
            }
        };
        return additionalDelivery;
    }


    /**
     * POSTs a TopUpModels.TopUpRequest to /v1/recharge and decodes TopUpStatusResponse. The
     * parameter is named updateMobileRequest, but it is the top-up model serialized as the body.
     */
    public static GsonRequest<TopUpModels.TopUpStatusResponse> recharge(final
                                                                                          TopUpModels
                                                             .TopUpRequest
                                                             updateMobileRequest,
                                                 GsonRequest
                                                         .ResponseListener<TopUpModels.TopUpStatusResponse>
                                                         successResponseListener,
                                                 GsonRequest.ErrorListener
                                                         errorResponseListener,
                                                 String requestTag) {

        GsonRequest.Request request = new GsonRequest.Request() {
            @Override
            public GsonRequest.Method getMethod() {
                return GsonRequest.Method.POST;
            }

            @Override
            public String getUrl() {
                return ApiUrls.getBaseUrl() + "/v1/recharge";
            }

            @Override
            public Map<String, String> getHeaders() {
                return emptyHeaders();
            }

            @Override
            public String getBody() {
                return updateMobileRequest.toJson();
            }

            @Override
            public GsonRequest.BodyType getBodyType() {
                return GsonRequest.BodyType.JSON;
            }
        };
        return new GsonRequest<>(request,
                TopUpModels.TopUpStatusResponse.class,
                successResponseListener, errorResponseListener, requestTag);
    }

    /**
     * GETs /v1/GetBadgeCount with caller headers and decodes
     * PushRegistrationModels.PushRegistrationResponse, the same reply class that resetBadgeCount
     * uses. One listener type therefore serves both calls.
     */
    public static GsonRequest<PushRegistrationModels.PushRegistrationResponse> getBadgeCount(GsonRequest.ResponseListener<PushRegistrationModels.PushRegistrationResponse> successResponseListener, GsonRequest.ErrorListener
            errorResponseListener, final Map<String, String> header, String requestTag) {

        GsonRequest.Request request = new GsonRequest.Request() {
            @Override
            public GsonRequest.Method getMethod() {
                return GsonRequest.Method.GET;
            }

            @Override
            public String getUrl() {
                return ApiUrls.getBaseUrl() + "/v1/GetBadgeCount";
            }

            @Override
            public Map<String, String> getHeaders() {
                return header;
            }

            @Override
            public String getBody() {
                return "";
            }

            @Override
            public GsonRequest.BodyType getBodyType() {
                return GsonRequest.BodyType.JSON;
            }
        };
        return new GsonRequest<>(request,
                PushRegistrationModels.PushRegistrationResponse.class,
                successResponseListener, errorResponseListener, requestTag);
    }


    /**
     * Uses ApiUrls.getMapUrl() as the root instead of the base URL, and appends the address after
     * ?address= exactly as getAddress returns it. For an address value X the URL is the map root
     * followed by ?address=X. No header map or body is sent, and mapRequest is read only when
     * getUrl runs.
     */
    public static GsonRequest<GeocodeModels.GeocodeResponse> getGeocode(final GeocodeModels.AddressRequest mapRequest,
                                                                        GsonRequest
                                                                                .ResponseListener<GeocodeModels.GeocodeResponse>
                                                                                successResponseListener, GsonRequest.ErrorListener
                                                                                errorResponseListener,
                                                                        String requestTag) {

        GsonRequest.Request request = new GsonRequest.Request() {
            @Override
            public GsonRequest.Method getMethod() {
                return GsonRequest.Method.GET;
            }

            @Override
            public String getUrl() {
                return ApiUrls.getMapUrl() + "?address=" + mapRequest.getAddress();
            }

            @Override
            public Map<String, String> getHeaders() {
                return emptyHeaders();
            }

            @Override
            public String getBody() {
                return "";
            }

            @Override
            public GsonRequest.BodyType getBodyType() {
                return GsonRequest.BodyType.JSON;
            }
        };
        return new GsonRequest<>(request,
                GeocodeModels.GeocodeResponse.class,
                successResponseListener, errorResponseListener, requestTag);
    }


    /**
     * Targets ApiUrls.getBaseUrl() itself, with no path appended, and uses GET. getBody still
     * returns the serialized RegistrationRequest, so how that text is used for a GET is decided by
     * GsonRequest. The reply is decoded into RegistrationRequests.RegistrationStatus.
     */
    public static GsonRequest<RegistrationRequests.RegistrationStatus> getRegistrationStatus(final RegistrationRequests
                                                                                                     .RegistrationRequest notificationRequest,
                                                                                             GsonRequest
                                                                                                     .ResponseListener<RegistrationRequests.RegistrationStatus>
                                                                                                     successResponseListener, GsonRequest.ErrorListener
                                                                                                     errorResponseListener,
                                                                                             String requestTag) {

        GsonRequest.Request request = new GsonRequest.Request() {
            @Override
            public GsonRequest.Method getMethod() {
                return GsonRequest.Method.GET;
            }

            @Override
            public String getUrl() {
                return ApiUrls.getBaseUrl();
            }

            @Override
            public Map<String, String> getHeaders() {
                return emptyHeaders();
            }

            @Override
            public String getBody() {
                return notificationRequest.toJson();
            }

            @Override
            public GsonRequest.BodyType getBodyType() {
                return GsonRequest.BodyType.JSON;
            }
        };
        return new GsonRequest<>(request,
                RegistrationRequests.RegistrationStatus.class,
                successResponseListener, errorResponseListener, requestTag);
    }

    /**
     * GETs /v3/Support with caller headers and parses the array reply into a
     * SupportSubTypes.SupportSubTypeList, using the same inline-subclass pattern as getFaqs.
     */
    public static GsonRequest<SupportSubTypes.SupportSubTypeList> getSupportQueries(GsonRequest.ResponseListener<SupportSubTypes.SupportSubTypeList> successResponseListener, GsonRequest.ErrorListener
            errorResponseListener, final Map<String, String> header, String requestTag) {

        GsonRequest.Request request = new GsonRequest.Request() {
            @Override
            public GsonRequest.Method getMethod() {
                return GsonRequest.Method.GET;
            }

            @Override
            public String getUrl() {
                return ApiUrls.getBaseUrl() + "/v3/Support";
            }

            @Override
            public Map<String, String> getHeaders() {
                return header;
            }

            @Override
            public String getBody() {
                return "";
            }

            @Override
            public GsonRequest.BodyType getBodyType() {
                return GsonRequest.BodyType.JSON;
            }
        };
        GsonRequest<SupportSubTypes.SupportSubTypeList> faqGsonRequest = new GsonRequest<SupportSubTypes.SupportSubTypeList>(request, null, successResponseListener, errorResponseListener, requestTag) {
            @Override
            protected SupportSubTypes.SupportSubTypeList parseResponse(String body) {
                return parseJson(body);
            }

            // Returns a SupportSubTypeList filled in array order. A non-array body or an empty
            // body returns it empty, and a non-object element stops filling at that index.
            protected SupportSubTypes.SupportSubTypeList parseJson(String json) {
                SupportSubTypes.SupportSubTypeList response = new SupportSubTypes.SupportSubTypeList();
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONArray jsonArray = new JSONArray(json);
                        if (jsonArray != null && jsonArray.length() > 0) {
                            Gson gson = new Gson();
                            for (int index = 0; index < jsonArray.length(); index++) {
                                JSONObject object = jsonArray.getJSONObject(index);
                                // Each element becomes one SupportSubType through Gson and is
                                // appended to getSubTypes.
                                SupportSubTypes.SupportSubType supportQueries = gson.fromJson(object.toString(), SupportSubTypes.SupportSubType.class);
                                response.getSubTypes().add(supportQueries);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return response;
            }
        };
        return faqGsonRequest;
    }


    /**
     * PUTs a PushRegistrationModels.PushRegistrationRequest to /v1/ResetBadge with an empty header
     * map. Unlike getBadgeCount, it carries its data in the body rather than in caller headers.
     */
    public static GsonRequest<PushRegistrationModels.PushRegistrationResponse> resetBadgeCount(@NonNull final
                                                                                               PushRegistrationModels
                                                                                                       .PushRegistrationRequest
                                                                                                       badgeCountRequest,
                                                 GsonRequest
                                                         .ResponseListener<PushRegistrationModels.PushRegistrationResponse>
                                                         successResponseListener,
                                                 GsonRequest.ErrorListener
                                                         errorResponseListener, String requestTag) {

        GsonRequest.Request request = new GsonRequest.Request() {
            @Override
            public GsonRequest.Method getMethod() {
                return GsonRequest.Method.PUT;
            }

            @Override
            public String getUrl() {
                return ApiUrls.getBaseUrl() + "/v1/ResetBadge";
            }

            @Override
            public Map<String, String> getHeaders() {
                return emptyHeaders();
            }

            @Override
            public String getBody() {
                return badgeCountRequest.toJson();
            }

            @Override
            public GsonRequest.BodyType getBodyType() {
                return GsonRequest.BodyType.JSON;
            }
        };
        return new GsonRequest<>(request,
                PushRegistrationModels.PushRegistrationResponse.class,
                successResponseListener, errorResponseListener, requestTag);
    }


    /**
     * Builds a GET to the translation root's /v2 path that sends the three address fields as
     * repeated q parameters, from AppConstants.localeArabic to AppConstants.localeEnglish. The
     * reply is read back by position, so the order of the q values in getUrl and the indices in
     * parseJson must stay in step.
     */
    public static GsonRequest<AddressPairs.AddressDetails> translate(final AddressPairs
                                                                                 .AddressSummary content,
                                                                             GsonRequest
                                                                                     .ResponseListener<AddressPairs.AddressDetails>
                                                                                     successResponseListener,
                                                                             GsonRequest.ErrorListener
                                                                                     errorResponseListener, String requestTag) {

        GsonRequest.Request request = new GsonRequest.Request() {
            @Override
            public GsonRequest.Method getMethod() {
                return GsonRequest.Method.GET;
            }

            @Override
            public String getUrl() {
                // Order is name, address, address2. For name n, address a and address2 b, the
                // query ends &q=n&q=a&q=b, and translations 0, 1 and 2 are mapped back to those
                // fields in that order. The values are concatenated without encoding.
                return ApiUrls.getTranslateUrl() + "/v2?key=YOUR_TRANSLATE_API_KEY&source=" + AppConstants.localeArabic + "&target=" + AppConstants.localeEnglish + "&q=" + content.getName() + "&q=" + content.getAddress() + "&q=" + content.getAddress2();
            }

            @Override
            public Map<String, String> getHeaders() {
                return emptyHeaders();
            }

            @Override
            public String getBody() {
                return "";
            }

            @Override
            public GsonRequest.BodyType getBodyType() {
                return GsonRequest.BodyType.JSON;
            }
        };
        // Like the list endpoints, this passes a null class and decodes in parseJson, here reading
        // a nested object rather than a bare array.
        GsonRequest<AddressPairs.AddressDetails> translationGsonRequest = new GsonRequest<AddressPairs.AddressDetails>(request, null, successResponseListener, errorResponseListener, requestTag) {
            @Override
            protected AddressPairs.AddressDetails parseResponse(String body) {
                return parseJson(body);
            }

            // Starts from an empty AddressDetails and fills name, address and address2 from the
            // translatedText of translations 0, 1 and 2. An empty or null body returns it
            // untouched.
            protected AddressPairs.AddressDetails parseJson(String json) {
                AddressPairs.AddressDetails current = new AddressPairs.AddressDetails();
                if (!TextUtils.isEmpty(json)) {
                    try {
                        // Reads data.translations from the top-level object. A body without a data
                        // object makes getJSONObject throw JSONException, which is caught, so
                        // every field stays unset.
                        JSONArray jsonArray = new JSONObject(json).getJSONObject("data").optJSONArray("translations");
                        // Setters run one at a time. If only two translations come back, name and
                        // address are set, then index 2 throws JSONException, and address2 keeps
                        // its default.
                        current.setName(jsonArray.getJSONObject(0).getString("translatedText"));
                        current.setAddress(jsonArray.getJSONObject(1).getString("translatedText"));
                        current.setAddress2(jsonArray.getJSONObject(2).getString("translatedText"));
                    } catch (JSONException e) {
                        // The error is printed and dropped, so the partly filled AddressDetails is
                        // still returned to parseResponse.
                        e.printStackTrace();
                    }
                }
                return current;
            }
        };
        return translationGsonRequest;
    }


    /**
     * GETs /v1/validatelogintype with the caller's headers into
     * SimpleStatusContainer.SimpleStatusResponse. The header map is the first parameter here,
     * whereas most header-taking factories place it after errorResponseListener and
     * validateVersion places it second. Callers must follow each signature's own order.
     */
    public static GsonRequest<SimpleStatusContainer.SimpleStatusResponse> validateLoginType(final Map<String, String> header, GsonRequest
            .ResponseListener<SimpleStatusContainer.SimpleStatusResponse>
                                                                                                    successResponseListener,
                                                                                            GsonRequest.ErrorListener errorResponseListener, String requestTag) {

        GsonRequest.Request request = new GsonRequest.Request() {
            @Override
            public GsonRequest.Method getMethod() {
                return GsonRequest.Method.GET;
            }

            @Override
            public String getUrl() {
                return ApiUrls.getBaseUrl() + "/v1/validatelogintype";
            }

            @Override
            public Map<String, String> getHeaders() {
                return header;
            }

            @Override
            public String getBody() {
                return "";
            }

            @Override
            public GsonRequest.BodyType getBodyType() {
                return GsonRequest.BodyType.JSON;
            }
        };
        return new GsonRequest<>(request,
                SimpleStatusContainer.SimpleStatusResponse.class,
                successResponseListener, errorResponseListener, requestTag);
    }

    /**
     * GETs /v1/GetCardDetails with no caller headers. Its array reply is parsed into an
     * IdentityCardInfo.IdentityCardList of IdentityCardDetails.
     */
    public static GsonRequest<IdentityCardInfo.IdentityCardList> getCardDetails(GsonRequest.ResponseListener<IdentityCardInfo.IdentityCardList> successResponseListener, GsonRequest.ErrorListener
            errorResponseListener, String requestTag) {

        GsonRequest.Request request = new GsonRequest.Request() {
            @Override
            public GsonRequest.Method getMethod() {
                return GsonRequest.Method.GET;
            }

            @Override
            public String getUrl() {
                return ApiUrls.getBaseUrl() + "/v1/GetCardDetails";
            }

            @Override
            public Map<String, String> getHeaders() {
                return emptyHeaders();
            }

            @Override
            public String getBody() {
                return "";
            }

            @Override
            public GsonRequest.BodyType getBodyType() {
                return GsonRequest.BodyType.JSON;
            }
        };


        GsonRequest<IdentityCardInfo.IdentityCardList> cardDetailsGsonRequest = new GsonRequest<IdentityCardInfo.IdentityCardList>(request, null, successResponseListener, errorResponseListener, requestTag) {
            @Override
            protected IdentityCardInfo.IdentityCardList parseResponse(String body) {
                return parseJson(body);
            }

            // Returns an IdentityCardList with one IdentityCardDetails per JSON object, in order.
            // It is returned empty for a null, empty or non-array body, and partly filled if a
            // later element is not an object.
            protected IdentityCardInfo.IdentityCardList parseJson(String json) {
                IdentityCardInfo.IdentityCardList response = new IdentityCardInfo.IdentityCardList();
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONArray jsonArray = new JSONArray(json);
                        if (jsonArray != null && jsonArray.length() > 0) {
                            Gson gson = new Gson();
                            for (int index = 0; index < jsonArray.length(); index++) {
                                JSONObject object = jsonArray.getJSONObject(index);
                                // Each card object is re-serialized and decoded on its own before
                                // being appended to getIdentityCards.
                                IdentityCardInfo.IdentityCardDetails card = gson.fromJson(object.toString(), IdentityCardInfo.IdentityCardDetails.class);
                                response.getIdentityCards().add(card);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return response;
            }
        };
        return cardDetailsGsonRequest;
    }

    /**
     * POSTs a VersionApi.VersionCheckRequest to /v1/ValidateVersion, sending both the caller's
     * header map and the serialized request, and decodes VersionCheckResponse. Its parameters are
     * not declared final, but the anonymous Request can capture them because they are never
     * reassigned, which Java requires for such captures.
     */
    public static GsonRequest<VersionApi
            .VersionCheckResponse>
    validateVersion(VersionApi.VersionCheckRequest
                                                           validateVersionRequest,
                    Map<String, String> header,
                    GsonRequest.ResponseListener<VersionApi
                            .VersionCheckResponse>
                            successResponseListener,
                    GsonRequest.ErrorListener errorResponseListener,
                    String requestTag) {

        GsonRequest.Request request = new GsonRequest.Request() {
            @Override
            public GsonRequest.Method getMethod() {
                return GsonRequest.Method.POST;
            }

            @Override
            public String getUrl() {
                return ApiUrls.getBaseUrl() + "/v1/ValidateVersion";
            }

            @Override
            public Map<String, String> getHeaders() {
                // header is the caller's map, returned as is. A null map passed to validateVersion
                // reaches GsonRequest as null.
                return header;
            }

            @Override
            public String getBody() {
                // validateVersionRequest is serialized when getBody is called, so later changes to
                // it before that point are included in the body.
                return validateVersionRequest.toJson();
            }

            @Override
            public GsonRequest.BodyType getBodyType() {
                return GsonRequest.BodyType.JSON;
            }
        };
        return new GsonRequest<>(request,
                        VersionApi.VersionCheckResponse.class,
                        successResponseListener, errorResponseListener, requestTag);
    }


    }
