// Stand-in for the app's backend, which can't be had here: in-memory state and the rules that the
// app's calls rely on. JSON keys follow the app's model classes (api/model, @SerializedName).
package com.zalnezo.albayan.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** Users, cards, tokens, OTPs and orders, with one synchronized method per endpoint. */
final class Store {

    /** An error reply: HTTP status plus the app's error code. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int http;
        final int code;

        ApiError(int http, int code, String message) {
            super(message);
            this.http = http;
            this.code = code;
        }
    }

    static final int BAD_REQUEST = 4001, INVALID_CREDENTIALS = 4009, BAD_TOKEN = 4010, NO_DATA = 4012,
            DUPLICATE_RECHARGE = 4020;

    static final DateTimeFormatter MDY = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US);
    private static final DateTimeFormatter MDY_TIME = DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm:ss a", Locale.US);
    private static final DateTimeFormatter POSTING = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss", Locale.US);
    private static final DateTimeFormatter ISO_SPACE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US);

    private static final class User {
        String email, password = "", token;
        int loginType;
        String name = "", name2 = "", mobile = "", newMobile = "", communicationEmail = "";
        boolean mobileValidated;
        String address = "", address2 = "", locality = "", city = "", country = "AE", language = "en";
        String latitude = "", longitude = "", regId = "";
        JsonObject translation = new JsonObject();
        String memberId = "", corporateCard = "", cardNo = "", customerNumber = "";
        int cardType, bottleCount;
        LocalDate pauseStart, pauseEnd;
        final List<JsonObject> notifications = new ArrayList<>(); // newest first
        final List<JsonObject> transactions = new ArrayList<>();  // newest first
        final List<String> additionalDeliveries = new ArrayList<>(); // GMT request times, newest first
        final List<JsonObject> requests = new ArrayList<>();
        int unread;
    }

    private static final class Card {
        String number, ownerEmail, seedEmail = "", name = "", name2 = "", mobile = "", customerNumber = "";
        double balance;
    }

    private static final class Order {
        String orderNo, cardNo;
        User payer;
        boolean initiated, credited;
        String gatewayStatus = "FAILURE";
        int amount;
    }

    private final JsonObject data;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();          // by lower-case email
    private final Map<String, Card> cards = new HashMap<>();          // by upper-case number
    private final Map<String, String> tokens = new HashMap<>();       // session token -> email
    private final Map<String, String> resetTokens = new HashMap<>();  // forgot-password token -> email
    private final Set<String> resetVerified = new HashSet<>();
    private final Map<String, String> otps = new HashMap<>();         // pending code per mobile/email
    private final Map<String, String> lastOtps = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Set<Integer> topUpNumbers = new HashSet<>();
    private int sequence = 100;
    private int versionStatus = 1;
    private String versionMessage = "";

    Store(JsonObject data) {
        this.data = data;
        for (JsonElement e : data.getAsJsonArray("Cards")) {
            JsonObject o = e.getAsJsonObject();
            Card c = new Card();
            c.number = str(o, "ItrawicardNo").toUpperCase(Locale.ROOT);
            c.balance = o.get("Balance").getAsDouble();
            c.name = str(o, "Name");
            c.name2 = str(o, "Name2");
            c.mobile = str(o, "MobileNo");
            c.seedEmail = str(o, "Email").toLowerCase(Locale.ROOT);
            c.customerNumber = str(o, "CustomerNumber");
            cards.put(c.number, c);
        }
    }

    // ---- test hooks ----

    synchronized String lastOtp(String key) {
        return lastOtps.get(normalizeKey(key));
    }

    synchronized String regId(String email) {
        User u = users.get(email.toLowerCase(Locale.ROOT));
        return u == null ? null : u.regId;
    }

    /** The gateway's status for the order; a confirmed payment with an amount credits the order's card once. */
    synchronized void markOrder(String orderNo, String gatewayStatus, int amount) {
        Order order = orders.get(orderNo);
        if (order == null) throw new IllegalArgumentException("unknown order " + orderNo);
        order.gatewayStatus = gatewayStatus;
        order.amount = amount;
        if ("SUCCESS".equals(gatewayStatus) && amount > 0 && !order.credited) {
            order.credited = true;
            credit(order.payer, cards.get(order.cardNo), amount);
        }
    }

    synchronized double cardBalance(String cardNo) {
        return cards.get(cardNo.toUpperCase(Locale.ROOT)).balance;
    }

    synchronized void addOlderTransactions(String email, int type, int count) {
        User u = users.get(email.toLowerCase(Locale.ROOT));
        for (int i = 0; i < count; i++) {
            addTransaction(u, type, 0, 0);
            u.transactions.add(u.transactions.remove(0));
        }
    }

    synchronized void clearLocalities(int cityId) {
        findById(data.getAsJsonArray("Cities"), "ID", cityId).add("Localities", new JsonArray());
    }

    synchronized void clearCities() {
        data.add("Cities", new JsonArray());
    }

    synchronized void expireTokens() {
        tokens.clear();
        resetTokens.clear();
        resetVerified.clear();
    }

    synchronized void setVersionStatus(int status, String message) {
        versionStatus = status;
        versionMessage = message == null ? "" : message;
    }

    synchronized void clearCommunicationEmail(String email) {
        users.get(email.toLowerCase(Locale.ROOT)).communicationEmail = null;
    }

    synchronized void setCardBalance(String cardNo, double balance) {
        cards.get(cardNo.toUpperCase(Locale.ROOT)).balance = balance;
    }

    synchronized void setDepositAmount(double amount) {
        data.getAsJsonObject("Pricing").addProperty("DepositAmount", amount);
    }

    // ---- sign-up, sign-in, OTP ----

    synchronized JsonElement userStatus(Request r) {
        String email = required(r.header("EmailId"), "EmailId").toLowerCase(Locale.ROOT);
        return status(statusOf(email));
    }

    private String statusOf(String email) {
        User u = users.get(email);
        boolean knownCustomer = false;
        for (Card c : cards.values()) {
            if (c.ownerEmail == null && !c.seedEmail.isEmpty() && c.seedEmail.equals(email)) knownCustomer = true;
        }
        if (u == null) return knownCustomer ? "EXISTING USER UNREGISTERED" : "NEW USER";
        if (u.cardNo.isEmpty() && knownCustomer) return "EXISTING USER UNREGISTERED";
        if (u.mobileValidated && !u.cardNo.isEmpty()) return "EXISTING USER REGISTERED";
        if (u.mobileValidated) return "REGUSER INCOMPLETE PROFILE";
        return "REGUSER OTP NOT VALIDATED";
    }

    synchronized JsonElement verifyEmail(Request r) {
        String email = required(str(r.body, "Email"), "Email").toLowerCase(Locale.ROOT);
        int loginType = integer(r.body, "LoginType", 0);
        String password = str(r.body, "Password");
        User u = users.get(email);
        if (u == null) {
            if (loginType == 0 && password.isEmpty()) throw bad("Password is required");
            u = new User();
            u.email = email;
            u.loginType = loginType;
            u.password = loginType == 0 ? password : "";
            u.communicationEmail = email;
            if (!str(r.body, "Locale").isEmpty()) u.language = str(r.body, "Locale");
            users.put(email, u);
        } else {
            if (statusOf(email).equals("EXISTING USER REGISTERED")) throw bad("Email already registered; sign in");
            if (u.loginType != loginType) throw bad("Email registered with another login type");
            if (loginType == 0 && !u.password.equals(password)) {
                throw new ApiError(400, INVALID_CREDENTIALS, "Invalid credentials");
            }
        }
        return token(issueToken(u));
    }

    synchronized JsonElement signIn(Request r) {
        User u = users.get(str(r.body, "EmailID").toLowerCase(Locale.ROOT));
        if (u == null || u.loginType != 0 || !u.password.equals(str(r.body, "Password"))) {
            throw new ApiError(400, INVALID_CREDENTIALS, "Invalid credentials");
        }
        if (!str(r.body, "RegId").isEmpty()) u.regId = str(r.body, "RegId");
        return token(issueToken(u));
    }

    synchronized JsonElement validateLoginType(Request r) {
        User u = users.get(str(r.headers, "EmailId").toLowerCase(Locale.ROOT));
        int loginType = parseInt(r.header("LoginType"), -1);
        return status(u != null && u.loginType == loginType ? "SUCCESS" : "FAILURE");
    }

    /** POST /v1/otp: OTPKind 1 resends the forgot-password code; otherwise a code to the mobile. */
    synchronized JsonElement sendOtp(Request r) {
        String token = str(r.body, "AccessToken");
        if (integer(r.body, "OTPKind", 0) == 1) {
            String email = resetTokens.containsKey(token) ? resetTokens.get(token) : tokens.get(token);
            if (email == null) throw badToken();
            sendCode(email);
            return status("SUCCESS");
        }
        User u = auth(token);
        String mobile = mobile(str(r.body, "MobileNumber"));
        if (!str(r.body, "Name").isEmpty()) u.name = str(r.body, "Name");
        if (!str(r.body, "Name2").isEmpty()) u.name2 = str(r.body, "Name2");
        if (!mobile.isEmpty() && !mobile.equals(u.mobile)) {
            if (mobileTaken(mobile, u) || (u.mobileValidated && !u.cardNo.isEmpty())) return status("FAILURE");
            u.mobile = mobile;
            u.mobileValidated = false;
        }
        if (u.mobile.isEmpty()) return status("FAILURE");
        sendCode(u.mobile);
        return status("SUCCESS");
    }

    synchronized JsonElement validateOtp(Request r) {
        String token = str(r.body, "AccessToken");
        String code = str(r.body, "OTP");
        if (integer(r.body, "OTPKind", 0) == 1) {
            String email = resetTokens.containsKey(token) ? resetTokens.get(token) : tokens.get(token);
            if (email == null) throw badToken();
            if (!checkCode(email, code)) return status("FAILURE");
            resetVerified.add(token);
            return status("SUCCESS");
        }
        User u = auth(token);
        String mobile = mobile(str(r.body, "MobileNumber"));
        if (u.mobile.isEmpty() || (!mobile.isEmpty() && !mobile.equals(u.mobile))) return status("FAILURE");
        if (!checkCode(u.mobile, code)) return status("FAILURE");
        u.mobileValidated = true;
        return status("SUCCESS");
    }

    synchronized JsonElement forgotCredentials(Request r) {
        User u = users.get(str(r.body, "EmailId").toLowerCase(Locale.ROOT));
        if (u == null) throw new ApiError(400, INVALID_CREDENTIALS, "Unknown email");
        if (u.loginType != 0) throw bad("This account signs in with a social login");
        String t = newToken();
        resetTokens.put(t, u.email);
        sendCode(u.email);
        return token(t);
    }

    synchronized JsonElement updatePassword(Request r) {
        String token = str(r.body, "AccessToken");
        String password = str(r.body, "Password");
        User u;
        if (resetTokens.containsKey(token)) {
            if (!resetVerified.contains(token)) return status("FAILURE");
            u = users.get(resetTokens.remove(token));
            resetVerified.remove(token);
        } else {
            u = auth(token);
        }
        if (password.isEmpty() || u.loginType != 0) return status("FAILURE");
        u.password = password;
        return status("SUCCESS");
    }

    synchronized JsonElement logout(Request r) {
        User u = auth(str(r.body, "AccessToken"));
        tokens.remove(str(r.body, "AccessToken"));
        u.regId = "";
        return status("SUCCESS");
    }

    // ---- profile, mobile, cards ----

    synchronized JsonElement getUser(Request r) {
        if (!r.header("EmailId").isEmpty()) {
            User u = users.get(r.header("EmailId").toLowerCase(Locale.ROOT));
            if (u == null) throw noData("No user with this email");
            return profile(u, true);
        }
        if (!r.header("MobileNo").isEmpty()) {
            String mobile = mobile(r.header("MobileNo"));
            for (User u : users.values()) if (u.mobile.equals(mobile)) return profile(u, false);
            throw noData("No user with this mobile number");
        }
        if (!r.header("irtCardNo").isEmpty()) {
            Card c = cards.get(r.header("irtCardNo").trim().toUpperCase(Locale.ROOT));
            if (c == null) throw noData("Unknown card");
            if (c.ownerEmail != null) return profile(users.get(c.ownerEmail), false);
            JsonObject o = new JsonObject();
            o.addProperty("AccessToken", "");
            o.addProperty("Email", "");
            o.addProperty("CommunicationEmail", "");
            o.addProperty("Name", c.name);
            o.addProperty("Name2", c.name2);
            o.addProperty("MobileNo", c.mobile);
            o.addProperty("ItrawicardNo", c.number);
            o.addProperty("CustomerNumber", c.customerNumber);
            o.addProperty("Language", "en");
            o.addProperty("IsOtpValidated", false);
            return o;
        }
        throw bad("EmailId, MobileNo or irtCardNo header is required");
    }

    private JsonObject profile(User u, boolean withToken) {
        JsonObject o = new JsonObject();
        o.addProperty("AccessToken", withToken ? currentToken(u) : "");
        o.addProperty("Email", u.email);
        o.addProperty("CommunicationEmail", u.communicationEmail);
        o.addProperty("Name", u.name);
        o.addProperty("Name2", u.name2);
        o.addProperty("MobileNo", u.mobile);
        o.addProperty("IsOtpValidated", u.mobileValidated);
        o.addProperty("LoginType", u.loginType);
        o.addProperty("Address", u.address);
        o.addProperty("Address2", u.address2);
        o.addProperty("Locality", u.locality);
        o.addProperty("City", u.city);
        o.addProperty("Country", u.country);
        JsonObject city = findCity(u.city);
        o.addProperty("CityId", city == null ? 0 : city.get("ID").getAsInt());
        o.addProperty("Language", u.language);
        o.addProperty("CustomerNumber", u.customerNumber);
        o.addProperty("ItrawicardNo", u.cardNo);
        o.addProperty("MemberId", u.memberId);
        o.addProperty("CorporateCard", u.corporateCard);
        o.addProperty("CardType", u.cardType);
        JsonObject cardType = findById(data.getAsJsonArray("CardTypes"), "CardId", u.cardType);
        o.addProperty("CardName", cardType == null ? "" : str(cardType, "IdentityCard"));
        o.addProperty("CardName_Ar", cardType == null ? "" : str(cardType, "IdentityCard_Ar"));
        o.addProperty("Latitude", u.latitude);
        o.addProperty("Longitude", u.longitude);
        o.add("Translation", u.translation.deepCopy());
        JsonObject details = new JsonObject();
        details.addProperty("CityName", u.city);
        details.addProperty("LocalityName", u.locality);
        details.addProperty("CountryName", "United Arab Emirates");
        details.addProperty("AddressLine", u.address);
        details.addProperty("AddressLine2", u.address2);
        o.add("AddressDetails", details);
        return o;
    }

    /** POST /v1/signup: completes the profile of a user with a verified mobile, returns the card. */
    synchronized JsonElement signUp(Request r) {
        User u = auth(str(r.body, "AccessToken"));
        if (!r.header("EmailId").isEmpty() && !r.header("EmailId").equalsIgnoreCase(u.email)) {
            throw bad("EmailId does not match the access token");
        }
        if (!u.mobileValidated) throw bad("Mobile number not verified");
        String mobile = mobile(str(r.body, "MobileNo"));
        if (!mobile.isEmpty() && !mobile.equals(u.mobile)) throw bad("Mobile number not verified");
        applyProfile(u, r.body);
        if (!str(r.body, "RegId").isEmpty()) u.regId = str(r.body, "RegId");
        boolean first = u.cardNo.isEmpty();
        if (first) {
            Card c = new Card();
            c.number = String.format("AB%08d", 10000000 + next());
            c.ownerEmail = u.email;
            c.name = u.name;
            c.mobile = u.mobile;
            cards.put(c.number, c);
            u.cardNo = c.number;
        }
        if (u.customerNumber.isEmpty()) u.customerNumber = "C" + (500000 + next());
        if (first) notify(u, "WELCOME_TO_AGTHIA", u.name);
        JsonObject o = new JsonObject();
        o.addProperty("ItrawicardNo", u.cardNo);
        return o;
    }

    /** PUT /v2/user: profile update, including the corporate code, member id and card type. */
    synchronized JsonElement updateUser(Request r) {
        User u = auth(str(r.body, "AccessToken"));
        String mobile = mobile(str(r.body, "MobileNo"));
        if (!mobile.isEmpty() && !mobile.equals(u.mobile)) throw bad("Change the mobile number by OTP first");
        applyProfile(u, r.body);
        if (r.body.has("MemberId")) u.memberId = str(r.body, "MemberId");
        if (r.body.has("CorporateCard")) u.corporateCard = str(r.body, "CorporateCard");
        if (r.body.has("CardType")) u.cardType = integer(r.body, "CardType", 0);
        return status("SUCCESS");
    }

    private static void applyProfile(User u, JsonObject b) {
        if (b.has("Name")) u.name = str(b, "Name");
        if (b.has("Name2")) u.name2 = str(b, "Name2");
        if (b.has("Address")) u.address = str(b, "Address");
        if (b.has("Address2")) u.address2 = str(b, "Address2");
        if (b.has("Locality")) u.locality = str(b, "Locality");
        if (b.has("City")) u.city = str(b, "City");
        if (b.has("Country")) u.country = str(b, "Country");
        if (b.has("Locale") && !str(b, "Locale").isEmpty()) u.language = str(b, "Locale");
        if (b.has("CommunicationEmail") && !str(b, "CommunicationEmail").isEmpty()) {
            u.communicationEmail = str(b, "CommunicationEmail");
        }
        if (b.has("Latitude")) u.latitude = str(b, "Latitude");
        if (b.has("Longitude")) u.longitude = str(b, "Longitude");
        if (b.has("Translation") && b.get("Translation").isJsonObject()) {
            u.translation = b.getAsJsonObject("Translation").deepCopy();
        }
    }

    /** PUT /v1/user: links an existing card that no other user holds. */
    synchronized JsonElement linkCard(Request r) {
        User u = auth(str(r.body, "AccessToken"));
        Card c = cards.get(str(r.body, "ItrawicardNo").trim().toUpperCase(Locale.ROOT));
        if (c == null) throw noData("Unknown card");
        if (c.ownerEmail != null && !c.ownerEmail.equals(u.email)) throw bad("Card belongs to another user");
        if (!u.cardNo.isEmpty() && !u.cardNo.equals(c.number)) throw bad("User already has a card");
        c.ownerEmail = u.email;
        u.cardNo = c.number;
        if (u.name.isEmpty()) u.name = c.name;
        if (u.name2.isEmpty()) u.name2 = c.name2;
        if (u.mobile.isEmpty() && !c.mobile.isEmpty() && !mobileTaken(c.mobile, u)) u.mobile = c.mobile;
        if (u.customerNumber.isEmpty()) u.customerNumber = c.customerNumber;
        return status("SUCCESS");
    }

    synchronized JsonElement validateMobile(Request r) {
        User u = auth(r.header("AccessToken"));
        String mobile = mobile(r.header("MobileNumber"));
        return status(!mobile.isEmpty() && !mobileTaken(mobile, u) ? "SUCCESS" : "FAILURE");
    }

    synchronized JsonElement editOtp(Request r) {
        User u = auth(str(r.body, "AccessToken"));
        String mobile = mobile(str(r.body, "MobileNumber"));
        if (mobile.isEmpty() || mobileTaken(mobile, u)) return status("FAILURE");
        u.newMobile = mobile;
        sendCode(mobile);
        return status("SUCCESS");
    }

    synchronized JsonElement updateMobile(Request r) {
        User u = auth(str(r.body, "AccessToken"));
        String mobile = mobile(str(r.body, "MobileNumber"));
        if (mobile.isEmpty() || !mobile.equals(u.newMobile) || mobileTaken(mobile, u)) return status("FAILURE");
        if (!checkCode(mobile, str(r.body, "OTP"))) return status("FAILURE");
        u.mobile = mobile;
        u.newMobile = "";
        u.mobileValidated = true;
        Card c = cards.get(u.cardNo);
        if (c != null) c.mobile = mobile;
        return status("SUCCESS");
    }

    synchronized JsonElement validateCorporateCard(Request r) {
        auth(r.header("AccessToken"));
        int type = parseInt(r.header("CardType"), -1);
        String number = r.header("CardNumber").trim();
        JsonObject o = new JsonObject();
        for (JsonElement e : data.getAsJsonArray("CorporateCards")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("CardType").getAsInt() == type && str(c, "CardNumber").equalsIgnoreCase(number)) {
                o.addProperty("Status", "SUCCESS");
                o.addProperty("CardStatus", c.get("Active").getAsBoolean() ? "1" : "0");
                return o;
            }
        }
        o.addProperty("Status", "FAILURE");
        o.addProperty("CardStatus", "");
        return o;
    }

    JsonElement cardTypes() {
        return data.getAsJsonArray("CardTypes").deepCopy();
    }

    // ---- places ----

    JsonElement cities() {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("Cities")) {
            JsonObject c = e.getAsJsonObject(), o = new JsonObject();
            o.addProperty("City", str(c, "City"));
            o.addProperty("City_Ar", str(c, "City_Ar"));
            o.addProperty("ID", c.get("ID").getAsInt());
            out.add(o);
        }
        return out;
    }

    JsonElement localities(Request r) {
        JsonObject city = findById(data.getAsJsonArray("Cities"), "ID", parseInt(r.header("CityId"), -1));
        if (city == null) throw noData("Unknown city");
        JsonArray out = new JsonArray();
        for (JsonElement e : city.getAsJsonArray("Localities")) {
            JsonObject l = e.getAsJsonObject(), o = new JsonObject();
            o.addProperty("Locality", str(l, "Locality"));
            o.addProperty("Locality_Ar", str(l, "Locality_Ar"));
            out.add(o);
        }
        return out;
    }

    /** Google-geocoding-style reply from the serviced localities (first) or cities named in the address. */
    JsonElement geocode(String address) {
        String text = address == null ? "" : address.toLowerCase(Locale.ROOT);
        JsonArray results = new JsonArray();
        JsonObject match = null;
        String formatted = null;
        // Names are matched as substrings of the lower-cased address, localities before cities,
        // and the first hit wins. Google's geocoder resolves any address, but here an address that
        // names no serviced locality or city gets ZERO_RESULTS.
        for (JsonElement e : data.getAsJsonArray("Cities")) {
            JsonObject c = e.getAsJsonObject();
            for (JsonElement le : c.getAsJsonArray("Localities")) {
                JsonObject l = le.getAsJsonObject();
                if (match == null && (contains(text, str(l, "Locality")) || contains(text, str(l, "Locality_Ar")))) {
                    match = l;
                    formatted = str(l, "Locality") + ", " + str(c, "City");
                }
            }
        }
        for (JsonElement e : data.getAsJsonArray("Cities")) {
            JsonObject c = e.getAsJsonObject();
            if (match == null && (contains(text, str(c, "City")) || contains(text, str(c, "City_Ar")))) {
                match = c;
                formatted = str(c, "City");
            }
        }
        if (match != null) {
            JsonObject location = new JsonObject();
            location.addProperty("lat", match.get("Lat").getAsDouble());
            location.addProperty("lng", match.get("Lng").getAsDouble());
            JsonObject geometry = new JsonObject();
            geometry.add("location", location);
            // The result carries only formatted_address and geometry.location, and at most one
            // result is returned. Google's replies also carry address_components, place_id, types
            // and other fields.
            JsonObject result = new JsonObject();
            result.addProperty("formatted_address", formatted + ", United Arab Emirates");
            result.add("geometry", geometry);
            results.add(result);
        }
        JsonObject o = new JsonObject();
        o.add("results", results);
        // Only OK and ZERO_RESULTS are ever produced here. Google also answers other statuses,
        // such as REQUEST_DENIED when the key is missing or invalid.
        o.addProperty("status", match == null ? "ZERO_RESULTS" : "OK");
        return o;
    }

    private static boolean contains(String text, String name) {
        return !name.isEmpty() && text.contains(name.toLowerCase(Locale.ROOT));
    }

    // ---- deliveries ----

    synchronized JsonElement defaultBottlePrice(Request r) {
        auth(r.header("AccessToken"));
        JsonObject p = data.getAsJsonObject("Pricing"), o = new JsonObject();
        o.addProperty("DefaultBottlePrice", p.get("BottlePrice").getAsDouble());
        o.addProperty("DefaultDepositAmount", p.get("DepositAmount").getAsDouble());
        return o;
    }

    /** GET /v1/bottlePrice: the user's plan, card balance and delivery days with any active pause. */
    synchronized JsonElement bottlePrice(Request r) {
        User u = auth(r.header("AccessToken"));
        JsonObject p = data.getAsJsonObject("Pricing"), o = new JsonObject();
        o.addProperty("BottleCount", u.bottleCount);
        o.addProperty("RedeemBottleCount", u.bottleCount);
        o.addProperty("BottlePrice", p.get("BottlePrice").getAsDouble());
        o.addProperty("DepositAmount", p.get("DepositAmount").getAsDouble());
        o.addProperty("IRTAWICardBal", balance(u));
        JsonArray dates = new JsonArray();
        boolean paused = u.pauseEnd != null && !u.pauseEnd.isBefore(LocalDate.now());
        if (u.bottleCount > 0) {
            for (int day : deliveryDays(u)) {
                JsonObject d = new JsonObject();
                d.addProperty("DeliveryPauseStartDate", paused ? u.pauseStart.atStartOfDay().format(MDY_TIME) : "");
                d.addProperty("DeliveryPauseEndDate", paused ? u.pauseEnd.atTime(23, 59, 59).format(MDY_TIME) : "");
                d.addProperty("DeliveryResumeDate", paused ? u.pauseEnd.plusDays(1).atStartOfDay().format(MDY_TIME) : "");
                d.addProperty("Day", day);
                d.addProperty("DayText", DayOfWeek.of(day + 1).getDisplayName(TextStyle.FULL, Locale.US));
                dates.add(d);
            }
        }
        o.add("DatesOfDelivery", dates);
        return o;
    }

    /** Day numbers as the app reads them: Monday 0 ... Sunday 6 ((Day+2)%7 = Calendar.DAY_OF_WEEK). */
    private List<Integer> deliveryDays(User u) {
        List<Integer> days = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("Cities")) {
            for (JsonElement le : e.getAsJsonObject().getAsJsonArray("Localities")) {
                JsonObject l = le.getAsJsonObject();
                if (str(l, "Locality").equalsIgnoreCase(u.locality) || str(l, "Locality_Ar").equals(u.locality)) {
                    for (JsonElement d : l.getAsJsonArray("DeliveryDays")) days.add(d.getAsInt());
                    return days;
                }
            }
        }
        days.add(0);
        days.add(3);
        return days;
    }

    synchronized JsonElement delivery(Request r) {
        User u = auth(str(r.body, "AccessToken"));
        int count = integer(r.body, "BottleCount", 0);
        if (count < 1) throw bad("BottleCount must be at least 1");
        u.bottleCount = count;
        double deposit = data.getAsJsonObject("Pricing").get("DepositAmount").getAsDouble();
        addTransaction(u, 3, count * deposit, count);
        notify(u, "DELIVERY_UPDATE", String.valueOf(count), "0", String.format(Locale.US, "%.2f", balance(u)));
        return status("SUCCESS");
    }

    synchronized JsonElement additionalDeliveries(Request r) {
        User u = auth(r.header("AccessToken"));
        if (u.additionalDeliveries.isEmpty()) throw noData("No additional deliveries");
        JsonArray out = new JsonArray();
        for (String time : u.additionalDeliveries) {
            JsonObject o = new JsonObject();
            o.addProperty("LastUpdate", time);
            out.add(o);
        }
        return out;
    }

    /** POST /v1/SupportRequest: five request kinds, told apart by SupportType and SuprtBody.Type. */
    synchronized JsonElement supportRequest(Request r) {
        User u = auth(str(r.body, "AccessToken"));
        JsonObject body = r.body.has("SuprtBody") && r.body.get("SuprtBody").isJsonObject()
                ? r.body.getAsJsonObject("SuprtBody") : new JsonObject();
        int type = integer(r.body, "SupportType", 0);
        switch (type) {
            case 2: // corporate code for review
                if (str(body, "CorporateCode").isEmpty()) throw bad("CorporateCode is required");
                notify(u, "CORPORATE_CODE_REGISTRATION", str(body, "CorporateCode"));
                break;
            case 3:
                if (integer(body, "Type", 0) == 1) pause(u, body);
                else if (integer(body, "Type", 0) == 2) resume(u, body);
                else throw bad("SuprtBody.Type must be 1 (pause) or 2 (resume)");
                break;
            case 4: { // additional delivery
                int bottles = integer(body, "AdditionalBottles", 0);
                if (bottles < 1) throw bad("AdditionalBottles must be at least 1");
                date(str(body, "RequestDate"));
                u.additionalDeliveries.add(0, LocalDateTime.now(ZoneOffset.UTC).format(ISO_SPACE));
                notify(u, "ADDITIONAL_BOTTLE_DELIVERY", String.valueOf(bottles), str(body, "RequestKind"));
                break;
            }
            case 5: { // initial bottle request
                int bottles = integer(body, "BottleCount", 0);
                if (bottles < 1) throw bad("BottleCount must be at least 1");
                u.bottleCount = bottles;
                break;
            }
            case 6: // support query
                notify(u, "SUPPORT_REQUEST", str(body, "SupportType"));
                break;
            default:
                throw bad("Unknown SupportType " + type);
        }
        u.requests.add(r.body.deepCopy());
        return status("SUCCESS");
    }

    private void pause(User u, JsonObject body) {
        if (u.bottleCount < 1) throw bad("No delivery to pause");
        LocalDate start = date(str(body, "PauseStartDate")), end = date(str(body, "PauseEndDate"));
        if (end.isBefore(start)) throw bad("PauseEndDate is before PauseStartDate");
        u.pauseStart = start;
        u.pauseEnd = end;
        notify(u, "PAUSE_DELIVERY", start.format(MDY), end.format(MDY));
    }

    private void resume(User u, JsonObject body) {
        LocalDate date = date(str(body, "ResumeDate"));
        if (u.pauseEnd == null || u.pauseEnd.isBefore(LocalDate.now())) throw bad("No pause to resume");
        if (!date.isAfter(u.pauseStart)) {
            u.pauseStart = null;
            u.pauseEnd = null;
        } else if (date.isBefore(u.pauseEnd.plusDays(1))) {
            u.pauseEnd = date.minusDays(1);
        }
        notify(u, "RESUME_DELIVERY", date.format(MDY));
    }

    synchronized JsonElement supportSubTypes(Request r) {
        auth(r.header("AccessToken"));
        return data.getAsJsonArray("SupportSubTypes").deepCopy();
    }

    synchronized JsonElement faqs(Request r) {
        auth(r.header("AccessToken"));
        boolean arabic = r.header("Locale").toLowerCase(Locale.ROOT).startsWith("ar");
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("Faqs")) {
            JsonObject f = e.getAsJsonObject(), o = new JsonObject();
            o.addProperty("Title", str(f, arabic ? "Title_Ar" : "Title"));
            o.addProperty("Description", str(f, arabic ? "Description_Ar" : "Description"));
            out.add(o);
        }
        return out;
    }

    // ---- notifications and history ----

    private void notify(User u, String locKey, String... args) {
        JsonObject n = new JsonObject();
        n.addProperty("ID", next());
        n.addProperty("loc-key", locKey);
        JsonArray a = new JsonArray();
        for (String arg : args) a.add(arg == null ? "" : arg);
        n.add("loc-args", a);
        n.addProperty("LastUpdate", LocalDateTime.now().format(ISO_SPACE));
        u.notifications.add(0, n);
        u.unread++;
    }

    private void addTransaction(User u, int type, double amount, int quantity) {
        JsonObject t = new JsonObject(), d = new JsonObject();
        t.addProperty("TransactionType", type);
        t.addProperty("ID", String.valueOf(next()));
        d.addProperty("Amount", amount);
        d.addProperty("PostingDate", LocalDateTime.now().format(POSTING));
        d.addProperty("Quantity", quantity);
        t.add("TransactionDetails", d);
        u.transactions.add(0, t);
    }

    synchronized JsonElement notifications(Request r) {
        return page(auth(r.header("AccessToken")).notifications, r);
    }

    synchronized JsonElement transactions(Request r) {
        return page(auth(r.header("AccessToken")).transactions, r);
    }

    /** Index = rows already loaded, Count = page size; newest first; nothing left is 4012. */
    private static JsonElement page(List<JsonObject> rows, Request r) {
        int index = Math.max(0, parseInt(r.header("Index"), 0));
        int count = parseInt(r.header("Count"), 20);
        if (index >= rows.size() || count < 1) throw noData("No data");
        JsonArray out = new JsonArray();
        for (int i = index; i < Math.min(rows.size(), index + count); i++) {
            JsonObject row = rows.get(i).deepCopy();
            row.addProperty("TotalCount", rows.size());
            out.add(row);
        }
        return out;
    }

    synchronized JsonElement badgeCount(Request r) {
        JsonObject o = status("SUCCESS");
        o.addProperty("Count", auth(r.header("AccessToken")).unread);
        return o;
    }

    synchronized JsonElement resetBadge(Request r) {
        User u = auth(str(r.body, "AccessToken"));
        u.unread = 0;
        if (!str(r.body, "RegId").isEmpty()) u.regId = str(r.body, "RegId");
        JsonObject o = status("SUCCESS");
        o.addProperty("Count", 0);
        return o;
    }

    // ---- products ----

    synchronized JsonElement products(Request r) {
        auth(r.header("AccessToken"));
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("Products")) {
            JsonObject p = e.getAsJsonObject(), o = new JsonObject();
            for (String key : new String[]{"Id", "Name", "Name_Ar", "Price", "ImageUrl"}) o.add(key, p.get(key));
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("Products", list);
        return o;
    }

    synchronized JsonElement product(Request r) {
        auth(r.header("AccessToken"));
        JsonObject p = findById(data.getAsJsonArray("Products"), "Id", parseInt(r.query("id"), -1));
        if (p == null) throw noData("Unknown product");
        JsonObject o = p.deepCopy();
        o.remove("Id");
        return o;
    }

    synchronized JsonElement orderProduct(Request r) {
        auth(str(r.body, "AccessToken"));
        JsonObject p = findById(data.getAsJsonArray("Products"), "Id", integer(r.body, "ProductId", -1));
        int quantity = parseInt(str(r.body, "Quantity"), 0);
        return status(p == null || quantity < 1 ? "FAILURE" : "SUCCESS");
    }

    // ---- payments ----

    synchronized JsonElement createOrder(Request r) {
        User payer = auth(str(r.body, "AccessToken"));
        Card c = cards.get(str(r.body, "itrawicardNo").trim().toUpperCase(Locale.ROOT));
        if (c == null) throw noData("Unknown card");
        Order order = new Order();
        order.payer = payer;
        order.orderNo = String.valueOf(100000 + next());
        order.cardNo = c.number;
        orders.put(order.orderNo, order);
        JsonObject o = new JsonObject();
        o.addProperty("OrderNo", order.orderNo);
        o.addProperty("PayAccessCode", hex(10));
        o.addProperty("PayMID", "STANDIN");
        o.addProperty("PaySHAReq", hex(16));
        return o;
    }

    synchronized JsonElement initiatePayment(Request r) {
        Order order = orders.get(str(r.body, "orderID"));
        if (order == null || !order.cardNo.equalsIgnoreCase(str(r.body, "itrawicardNo").trim())) {
            return status("FAILURE");
        }
        order.initiated = true;
        return status("SUCCESS");
    }

    synchronized JsonElement sdkToken(Request r) {
        JsonObject o = new JsonObject();
        o.addProperty("SdkToken", hex(16));
        o.addProperty("Status", "22");
        return o;
    }

    /** POST /v1/NotifyTransaction: the gateway confirmed nothing unless a test marked the order paid. */
    synchronized JsonElement notifyTransaction(Request r) {
        Order order = orders.get(str(r.body, "orderID"));
        if (order == null) throw noData("Unknown order");
        JsonObject o = new JsonObject();
        o.addProperty("amount", order.amount);
        o.addProperty("transactionStatus", order.gatewayStatus);
        return o;
    }

    synchronized JsonElement recharge(Request r) {
        User payer = auth(str(r.body, "AccessToken"));
        int amount = integer(r.body, "Amount", 0);
        int topUpNo = integer(r.body, "MWTopUpNo", 0);
        Card c = cards.get(str(r.body, "ItrawicardNo").trim().toUpperCase(Locale.ROOT));
        if (amount < 1) throw bad("Amount must be positive");
        if (c == null) throw noData("Unknown card");
        // The top-up number is the order number: an order is credited once, by this or by the gateway.
        Order order = orders.get(String.valueOf(topUpNo));
        if (!topUpNumbers.add(topUpNo) || order != null && order.credited) {
            throw new ApiError(400, DUPLICATE_RECHARGE, "Duplicate recharge");
        }
        if (order != null) order.credited = true;
        credit(payer, c, amount);
        return status("SUCCESS");
    }

    /** Adds the amount to the card, with the owner's history row and the payer's and owner's notifications. */
    private void credit(User payer, Card c, int amount) {
        c.balance += amount;
        User owner = c.ownerEmail == null ? null : users.get(c.ownerEmail);
        String balance = String.format(Locale.US, "%.2f", c.balance);
        if (owner != null) addTransaction(owner, 2, amount, 0);
        if (owner == payer) {
            notify(payer, "WALLET_RECHARGE_SUCCESS", String.valueOf(amount), balance);
        } else {
            String friend = owner != null ? owner.name : c.name;
            notify(payer, "RechargeForFriend", String.valueOf(amount), friend);
            if (owner != null) notify(owner, "CARD_RECHARGED_BY_FRIEND", payer.name, String.valueOf(amount));
        }
    }

    // ---- misc ----

    synchronized JsonElement validateVersion(Request r) {
        auth(r.header("AccessToken"));
        JsonObject control = new JsonObject(), o = new JsonObject();
        control.addProperty("Status", versionStatus);
        control.addProperty("Message", versionMessage);
        o.add("VersionControl", control);
        return o;
    }

    // ---- helpers ----

    private User auth(String token) {
        String email = token == null ? null : tokens.get(token.trim());
        if (email == null) throw badToken();
        return users.get(email);
    }

    private String issueToken(User u) {
        u.token = newToken();
        tokens.put(u.token, u.email);
        return u.token;
    }

    private String currentToken(User u) {
        return u.token != null && tokens.containsKey(u.token) ? u.token : issueToken(u);
    }

    private String newToken() {
        return hex(16);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private void sendCode(String key) {
        String code = String.format("%04d", random.nextInt(10000));
        otps.put(key, code);
        lastOtps.put(key, code);
        System.out.println("[stand-in backend] OTP for " + key + ": " + code);
    }

    private boolean checkCode(String key, String code) {
        if (code == null || !code.trim().equals(otps.get(key))) return false;
        otps.remove(key);
        return true;
    }

    private boolean mobileTaken(String mobile, User self) {
        for (User u : users.values()) if (u != self && u.mobile.equals(mobile)) return true;
        for (Card c : cards.values()) {
            if (c.ownerEmail != null && !c.ownerEmail.equals(self.email) && c.mobile.equals(mobile)) return true;
        }
        return false;
    }

    private double balance(User u) {
        Card c = cards.get(u.cardNo);
        return c == null ? 0.0 : c.balance;
    }

    private JsonObject findCity(String name) {
        for (JsonElement e : data.getAsJsonArray("Cities")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "City").equalsIgnoreCase(name) || str(c, "City_Ar").equals(name)) return c;
        }
        return null;
    }

    private static JsonObject findById(JsonArray list, String key, int id) {
        for (JsonElement e : list) if (e.getAsJsonObject().get(key).getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    private int next() {
        return ++sequence;
    }

    private static String normalizeKey(String key) {
        String k = key == null ? "" : key.trim();
        return k.contains("@") ? k.toLowerCase(Locale.ROOT) : mobile(k);
    }

    /** The app sends "+971..." numbers; spaces are dropped, nothing else is changed. */
    private static String mobile(String m) {
        return m == null ? "" : m.replace(" ", "").trim();
    }

    private static LocalDate date(String text) {
        try {
            return LocalDate.parse(text.trim(), MDY);
        } catch (DateTimeParseException e) {
            throw bad("Date must be MM/dd/yyyy: " + text);
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String str(Map<String, String> headers, String key) {
        String v = headers.get(key);
        return v == null ? "" : v;
    }

    private static int integer(JsonObject o, String key, int fallback) {
        return parseInt(str(o, key), fallback);
    }

    private static int parseInt(String s, int fallback) {
        try {
            return s == null ? fallback : (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String required(String value, String name) {
        if (value == null || value.trim().isEmpty()) throw bad(name + " is required");
        return value.trim();
    }

    private static JsonObject status(String status) {
        JsonObject o = new JsonObject();
        o.addProperty("Status", status);
        return o;
    }

    private static JsonObject token(String token) {
        JsonObject o = new JsonObject();
        o.addProperty("AccessToken", token);
        return o;
    }

    static ApiError bad(String message) {
        return new ApiError(400, BAD_REQUEST, message);
    }

    private static ApiError noData(String message) {
        return new ApiError(400, NO_DATA, message);
    }

    private static ApiError badToken() {
        return new ApiError(401, BAD_TOKEN, "Unknown or expired access token");
    }

    /** One HTTP request as the rules see it: headers (case-insensitive), JSON body, query. */
    static final class Request {
        final Map<String, String> headers;
        final JsonObject body;
        final Map<String, List<String>> query;

        Request(Map<String, String> headers, JsonObject body, Map<String, List<String>> query) {
            this.headers = headers;
            this.body = body;
            this.query = query;
        }

        String header(String name) {
            return str(headers, name);
        }

        String query(String name) {
            List<String> values = query.get(name);
            return values == null ? null : values.get(0);
        }

        List<String> queryAll(String name) {
            return query.getOrDefault(name, new ArrayList<>());
        }
    }
}
