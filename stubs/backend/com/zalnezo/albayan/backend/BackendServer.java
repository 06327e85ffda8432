// Stand-in for the app's backend, which can't be had here: a small HTTP server on loopback with
// every endpoint that api/ApiRequests calls, plus the geocoder and translator URLs of ApiUrls.
// Test code only; it never ships with the app.
package com.zalnezo.albayan.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

/**
 * Start with {@link #start(int)} (0 = a free port) and point the app's base URL setting
 * ({@code albayan.baseUrl}) at {@link #getBaseUrl()}. Errors are HTTP 400 (401 for token errors)
 * with {@code {"ErrorCode":<int>,"Message":"..."}}.
 */
public final class BackendServer {

    private static final String DATA = "localities.json";
    private static final String DATA_FILE = "stubs/backend/com/zalnezo/albayan/backend/" + DATA;

    private final HttpServer http;
    private final Store store;
    private final Map<String, Function<Store.Request, JsonElement>> routes = new HashMap<>();
    private volatile boolean logRequests;

    private BackendServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
        Store s = store;
        route("GET /v1/userstatus", s::userStatus);
        route("POST /v1/verifyEmail", s::verifyEmail);
        route("POST /v1/otp", s::sendOtp);
        route("POST /v1/forgotCredentials", s::forgotCredentials);
        route("POST /v1/Validateotp", s::validateOtp);
        route("GET /v1/user", s::getUser);
        route("POST /v1/signup", s::signUp);
        route("PUT /v2/user", s::updateUser);
        route("PUT /v1/user", s::linkCard);
        route("GET /v1/DefaultBottlePrice", s::defaultBottlePrice);
        route("GET /v1/getproductlist", s::products);
        route("GET /v1/GetProduct", s::product);
        route("GET /v1/bottlePrice", s::bottlePrice);
        route("POST /v3/orderID", s::createOrder);
        route("POST /v1/InitiatePayment", s::initiatePayment);
        route("POST /v1/NotifyTransaction", s::notifyTransaction);
        route("GET /v2/faqs", s::faqs);
        route("POST /v1/signin", s::signIn);
        route("POST /v1/OrderProduct", s::orderProduct);
        route("POST /v1/SdkToken", s::sdkToken);
        route("POST /v1/logout", s::logout);
        route("POST /v1/SupportRequest", s::supportRequest);
        route("GET /v1/Transaction", s::transactions);
        route("GET /v1/GetNotifications", s::notifications);
        route("POST /v1/Delivery", s::delivery);
        route("GET /v2/servicedcities", r -> s.cities());
        route("GET /v2/servicedlocality", s::localities);
        route("GET /v2/ValidateCorporateCard", s::validateCorporateCard);
        route("GET /v1/ValidateMobileNumber", s::validateMobile);
        route("POST /v1/EditOTPRequest", s::editOtp);
        route("POST /v1/UpdateMobile", s::updateMobile);
        route("PUT /v1/updatepassword", s::updatePassword);
        route("GET /v1/GetAdditionalDelivery", s::additionalDeliveries);
        route("POST /v1/recharge", s::recharge);
        route("GET /v1/GetBadgeCount", s::badgeCount);
        route("PUT /v1/ResetBadge", s::resetBadge);
        route("GET /v3/Support", s::supportSubTypes);
        route("GET /v1/validatelogintype", s::validateLoginType);
        route("GET /v1/GetCardDetails", r -> s.cardTypes());
        route("POST /v1/ValidateVersion", s::validateVersion);
        // turnOnNotifications: a GET of the bare base URL (Volley drops its body).
        route("GET /", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("Status", "SUCCESS");
            return o;
        });
        // ApiUrls.getMapUrl() = base + "/geocode", ApiUrls.getTranslateUrl() = base + "/translate".
        route("GET /geocode", r -> s.geocode(r.query("address")));
        route("GET /translate/v2", BackendServer::translate);
    }

    private void route(String key, Function<Store.Request, JsonElement> handler) {
        routes.put(key, handler);
    }

    /** Starts on 127.0.0.1; port 0 picks a free port. */
    public static BackendServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            BackendServer server = new BackendServer(http, new Store(loadData()));
            http.createContext("/", server::handle);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT", no trailing slash. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last OTP "sent" to a mobile number ("+971..." as the app sends it) or an email; null if none. */
    public String lastOtp(String key) {
        return store.lastOtp(key);
    }

    /** The push registration id last sent for this user ("" after a logout); null if no such user. */
    public String regId(String email) {
        return store.regId(email);
    }

    /** The balance of the water card, in AED. */
    public double cardBalance(String cardNo) {
        return store.cardBalance(cardNo);
    }

    /** The payment gateway confirms the order; NotifyTransaction then answers SUCCESS with amount 0. */
    public void markOrderPaid(String orderNo) {
        store.markOrder(orderNo, "SUCCESS", 0);
    }

    /**
     * The payment gateway confirms the order for this amount (AED), which NotifyTransaction reports;
     * it credits the order's card, unless the app's recharge already did.
     */
    public void markOrderPaid(String orderNo, int amount) {
        store.markOrder(orderNo, "SUCCESS", amount);
    }

    /** The payment gateway has the order for this amount (AED) but has not confirmed it yet. */
    public void markOrderPending(String orderNo, int amount) {
        store.markOrder(orderNo, "PENDING", amount);
    }

    /** The user's history gets this many transactions of this type, older than all others. */
    public void addOlderTransactions(String email, int type, int count) {
        store.addOlderTransactions(email, type, count);
    }

    /** The city (by id) has no serviced localities any more. */
    public void clearLocalities(int cityId) {
        store.clearLocalities(cityId);
    }

    /** No city is serviced any more. */
    public void clearCities() {
        store.clearCities();
    }

    /** Every token issued so far becomes invalid (error 4010). */
    public void expireTokens() {
        store.expireTokens();
    }

    /** ValidateVersion's answer: 1 up to date (default), 2 optional update, 3 forced update. */
    public void setVersionStatus(int status, String message) {
        store.setVersionStatus(status, message);
    }

    /** The user has no communication email: the profile leaves CommunicationEmail out. */
    public void clearCommunicationEmail(String email) {
        store.clearCommunicationEmail(email);
    }

    /** The card's balance becomes this (AED), as when deliveries spend it. */
    public void setCardBalance(String cardNo, double balance) {
        store.setCardBalance(cardNo, balance);
    }

    /** The deposit of a new bottle (AED) that the prices answer; 15.0 from the seed data otherwise. */
    public void setDepositAmount(double amount) {
        store.setDepositAmount(amount);
    }

    public static void main(String[] args) {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.logRequests = true;
        System.out.println("[stand-in backend] listening on " + server.getBaseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath().trim();
        if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        int code = 200;
        JsonElement reply;
        try {
            Function<Store.Request, JsonElement> handler = routes.get(method + " " + path);
            if (handler == null) throw new Store.ApiError(404, Store.BAD_REQUEST, "No endpoint " + method + " " + path);
            reply = handler.apply(new Store.Request(headers(ex), body(ex), query(ex.getRequestURI().getRawQuery())));
        } catch (Store.ApiError e) {
            code = e.http;
            reply = error(e.code, e.getMessage());
        } catch (RuntimeException e) {
            code = 400;
            reply = error(Store.BAD_REQUEST, String.valueOf(e));
        }
        byte[] bytes = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        if (logRequests) System.out.println("[stand-in backend] " + method + " " + path + " -> " + code);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("ErrorCode", code);
        o.addProperty("Message", message);
        return o;
    }

    private static Map<String, String> headers(HttpExchange ex) {
        Map<String, String> h = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
            if (!e.getValue().isEmpty()) h.put(e.getKey(), e.getValue().get(0));
        }
        return h;
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return new JsonObject();
        JsonElement e = JsonParser.parseString(text);
        if (!e.isJsonObject()) throw Store.bad("Body must be a JSON object");
        return e.getAsJsonObject();
    }

    /** Query parameters, URL-decoded, keeping repeated keys (the translator's q=..&q=..). */
    private static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String key = decode(eq < 0 ? part : part.substring(0, eq));
            q.computeIfAbsent(key, k -> new ArrayList<>()).add(decode(eq < 0 ? "" : part.substring(eq + 1)));
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** Google-Translate-v2-style reply that gives back every q text unchanged. */
    private static JsonElement translate(Store.Request r) {
        // The target, source and key parameters are ignored, and no detectedSourceLanguage is
        // returned. Google's Translate v2 translates into target and, when no source is given,
        // reports the language it detected.
        JsonArray translations = new JsonArray();
        for (String text : r.queryAll("q")) {
            JsonObject t = new JsonObject();
            t.addProperty("translatedText", text);
            translations.add(t);
        }
        JsonObject data = new JsonObject(), o = new JsonObject();
        data.add("translations", translations);
        o.add("data", data);
        return o;
    }

    private static JsonObject loadData() throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream(DATA);
        if (in == null) in = Files.newInputStream(Paths.get(DATA_FILE));
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }
}
