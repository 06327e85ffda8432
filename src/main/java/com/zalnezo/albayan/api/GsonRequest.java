/*
 * Adapts an app-level request description to Volley and routes each outcome to exactly one
 * listener call. Volley pulls the method, URL, headers and body from the wrapped Request, then
 * runs parseNetworkResponse off the main thread. That method parses the body and stores the reply
 * headers in responseHeaders before deliverResponse hands both to the listener. Failures go
 * through deliverError, which reads the server's ErrorCode when it can and otherwise picks a local
 * message id. Both delivery paths consult the optional checker at delivery time, so it must be set
 * before a reply can arrive.
 */
package com.zalnezo.albayan.api;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalnezo.albayan.R;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Map;

/**
 * Volley request built from a {@link Request} description. The reply body is parsed with Gson into
 * T (an empty body gives null) and handed with the reply headers to the success listener. A reply
 * with a status outside 2xx whose body carries an "ErrorCode" goes to onErrorCode; a failure
 * without such a reply goes to onErrorStringResource. The tag is the request's Volley tag, so the
 * queue can cancel by it, and a RequestTagChecker can hold back replies for tags no longer pending.
 */
public class GsonRequest<T> extends com.android.volley.Request<T> {

    private static final String ERROR_CODE_KEY = "ErrorCode";

    /**
     * One Gson instance serves both the success body and the error body.
     */
    private final Gson gson = new Gson();
    private final Request request;
    private final Class<T> responseClass;
    private final ResponseListener<T> successListener;
    private final ErrorListener errorListener;
    private RequestTagChecker requestTagChecker;
    /**
     * Written by parseNetworkResponse just before success is returned and read by deliverResponse,
     * so the listener gets this reply's headers, or an empty map when there were none.
     */
    private Map<String, String> responseHeaders = Collections.emptyMap();

    public GsonRequest(Request request, Class<T> responseClass, ResponseListener<T> successListener, ErrorListener errorListener, String requestTag) {
        // No Volley error listener is passed, because deliverError is overridden and reports to
        // errorListener instead.
        super(toVolleyMethod(request.getMethod()), request.getUrl(), null);
        this.request = request;
        this.responseClass = responseClass;
        this.successListener = successListener;
        this.errorListener = errorListener;
        setTag(requestTag);
    }

    private static int toVolleyMethod(Method method) {
        switch (method) {
            case POST:
                return com.android.volley.Request.Method.POST;
            case PUT:
                return com.android.volley.Request.Method.PUT;
            default:
                // Method has only GET, POST and PUT, so this default is reached only for GET.
                return com.android.volley.Request.Method.GET;
        }
    }

    /**
     * Without a checker every reply is delivered.
     */
    public void setRequestTagChecker(RequestTagChecker requestTagChecker) {
        this.requestTagChecker = requestTagChecker;
    }

    @Override
    public Map<String, String> getHeaders() {
        return request.getHeaders();
    }

    @Override
    public String getBodyContentType() {
        // Fixed to JSON whatever getBodyType says; BodyType has no other value.
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // An empty body string becomes an empty array; the text is always encoded as UTF-8,
        // matching the declared charset.
        return request.getBody().getBytes(Charset.forName("UTF-8"));
    }

    /**
     * Turns the reply body into T. Subclasses override this for replies that are not a single
     * object of responseClass.
     */
    protected T parseResponse(String body) {
        // Gson returns null for an empty or whitespace-only body, which reaches the success
        // listener as a null response.
        return gson.fromJson(body, responseClass);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, and is UTF-8 when the header names
            // none.
            String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            T parsed = parseResponse(body);
            // Set only once parsing has succeeded; a null header map is replaced by an empty one.
            responseHeaders = response.headers != null ? response.headers : Collections.<String, String>emptyMap();
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Any exception, from Gson or from an overriding parseResponse, becomes a ParseError
            // without a networkResponse, which deliverError reports as unknown_error.
            return Response.error(new ParseError(e));
        }
    }

    private boolean isDeliverable() {
        // With a checker set, a reply whose tag is no longer pending is dropped without any
        // listener call.
        return requestTagChecker == null || requestTagChecker.isRequestPending((String) getTag());
    }

    @Override
    protected void deliverResponse(T response) {
        if (isDeliverable() && successListener != null) {
            successListener.onResponse(response, responseHeaders);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        if (!isDeliverable() || errorListener == null) {
            return;
        }
        // Example: a reply body {"ErrorCode":4009} gives onErrorCode(4009). An HTML error page has
        // a response but no code, so it gives unknown_error. A timeout has no response at all and
        // gives no_connection_error.
        Integer errorCode = parseErrorCode(error.networkResponse);
        if (errorCode != null) {
            errorListener.onErrorCode(errorCode);
        } else if (error instanceof ParseError || error.networkResponse != null) {
            errorListener.onErrorStringResource(R.string.unknown_error);
        } else {
            // No reply at all: no connection, timeout or a broken connection.
            errorListener.onErrorStringResource(R.string.no_connection_error);
        }
    }

    /**
     * The server's code from a reply body such as {"ErrorCode":4010,"Message":"..."}, or null when
     * there is no reply or it carries no code.
     */
    private Integer parseErrorCode(NetworkResponse response) {
        // A missing or empty body has no code to read.
        if (response == null || response.data == null || response.data.length == 0) {
            return null;
        }
        try {
            String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            JsonObject json = gson.fromJson(body, JsonObject.class);
            // getAsInt also accepts a numeric string, so "4010" gives 4010; a non-numeric value
            // throws and is caught below.
            if (json != null && json.has(ERROR_CODE_KEY) && !json.get(ERROR_CODE_KEY).isJsonNull()) {
                return json.get(ERROR_CODE_KEY).getAsInt();
            }
        } catch (RuntimeException | UnsupportedEncodingException e) {
            return null;
        }
        return null;
    }

    /**
     * What to send: method, full URL, headers (never null), body ("" when there is none) and its
     * type.
     */
    public interface Request {
        Method getMethod();

        String getUrl();

        Map<String, String> getHeaders();

        String getBody();

        BodyType getBodyType();
    }

    public enum Method {
        GET, POST, PUT
    }

    public enum BodyType {
        JSON
    }

    public interface ResponseListener<T> {
        void onResponse(T response, Map<String, String> responseHeaders);
    }

    /**
     * errorCode is the server's error code; errorStringResourceId is an R.string id for a failure
     * on this side (no connection, timeout, unreadable reply).
     */
    public interface ErrorListener {
        /**
         * deliverError calls exactly one of these two methods per delivered error.
         */
        void onErrorCode(int errorCode);

        void onErrorStringResource(int errorStringResourceId);
    }

    /**
     * Answers whether replies for a tag are still wanted.
     */
    public interface RequestTagChecker {
        boolean isRequestPending(String requestTag);
    }
}
