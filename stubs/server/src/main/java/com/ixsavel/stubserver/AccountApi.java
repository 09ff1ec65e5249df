/*
 * register maps each endpoint name to a handler on the Router; each handler reads the call's data,
 * finds or checks the user row through the Store, request.requireUser or caller, changes that
 * row's JSONObject in place with no separate save call, and returns a JSON answer, while failures
 * are thrown as ApiError, some carrying the failure body the client reads. Log-in, social log-in
 * and logout each replace the key pair through newKeys, and loggedIn also moves the calling device
 * to the end of the row's devices list. A new login e-mail waits in pending_email until
 * verifyEmail gets the matching code, from the app or from the mailed link.
 */
package com.ixsavel.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.regex.Pattern;

/**
 * The backend stand-in's accounts: sign-up, log-in with e-mail and password or with the id a sign-in SDK gives,
 * terms of use, e-mail verification, password reset, account settings, linking social ids and logout. Users are
 * rows of the "users" table (login e-mail in "email"); passwords are kept as given; each log-in
 * hands out a new random Basic-auth key pair; each account gets its chat login (ejabberd_id, ejabberd_password)
 * when it is made. Mail and SMS go to the outbox (Store.sendMessage).
 */
final class AccountApi {

    static final String XMPP_DOMAIN = "xmpp.live.example";
    private static final String[] SOCIAL_IDS = {"fbid", "googleid", "appleid"};
    private static final int MIN_PASSWORD = 6;
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final String TEMP_PASSWORD_CHARS = "abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountApi() {
    }

    static void register(Router router) {
        router.api("checkemail", request -> {
            checkNewEmail(request.store, request.data().optString("email").trim());
            return success();
        });
        router.api("regwizard", AccountApi::createAccount);
        router.api("lgn", AccountApi::logIn);
        router.api("google", request -> socialLogIn(request, "googleid"));
        router.api("fbV2", request -> socialLogIn(request, "fbid"));
        router.api("apple", request -> socialLogIn(request, "appleid"));
        router.api("fbconnect", request -> connect(request, "fbid", "Facebook"));
        router.api("googleconnect", request -> connect(request, "googleid", "Google"));
        router.api("lgo", AccountApi::logOut);
        router.api("tac", AccountApi::terms);
        router.api("rtc", AccountApi::acceptTerms);
        router.api("resendemail", AccountApi::resendEmail);
        router.api("inactiveaccountemail", AccountApi::inactiveAccountEmail);
        router.api("resetpassword", AccountApi::resetPassword);
        router.api("rp1", request -> sendTemporaryPassword(request, false));
        router.api("sendsms", request -> sendTemporaryPassword(request, true));
        router.api("rp3", AccountApi::setNewPassword);
        router.api("acc", AccountApi::account);
        router.api("myinfo", AccountApi::myInfo);
        router.api("updateacc", AccountApi::updateAccount);
        router.api("changeemail", AccountApi::changeEmail);
        router.api("updateemail", request -> {
            verifyEmail(request.store, request.requireUser(), request.data().optString("verification_code").trim());
            return success();
        });
        router.apiRaw("verifyemail", AccountApi::verifyEmailLink);
        router.api("deleteworkappuser", AccountApi::deleteAccount);
        router.api("updateuserimage", AccountApi::updateUserImage);
        router.api("nos", AccountApi::notificationSettings);
        router.api("gfb", AccountApi::feedback);
    }

    private static JSONObject success() {
        return new JSONObject().put("result", new JSONObject().put("status", "success"));
    }

    // ---------------------------------------------------------------------------------------------------------
    // Passwords, keys, codes
    // ---------------------------------------------------------------------------------------------------------

    /** Whether the password is the one kept; an empty one (no password set) matches none. */
    static boolean checkPassword(String kept, String password) {
        return !kept.isEmpty() && kept.equals(password);
    }

    private static String randomHex(int bytes) {
        byte[] random = new byte[bytes];
        RANDOM.nextBytes(random);
        StringBuilder hex = new StringBuilder();
        for (byte b : random) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** A new Basic-auth key pair; the pair handed out before stops working. */
    private static void newKeys(JSONObject user) {
        user.put("public_key", randomHex(16)).put("private_key", randomHex(32));
    }

    private static void checkNewPassword(String password, String verify) {
        if (password.length() < MIN_PASSWORD) {
            throw new ApiError("password_too_short", "The password must have at least " + MIN_PASSWORD + " characters.");
        }
        if (!password.equals(verify)) {
            throw new ApiError("password_mismatch", "The passwords do not match.");
        }
    }

    /** The new password a settings call asks for (checked against the current one), or null for none. */
    private static String newPassword(JSONObject user, JSONObject data) throws Exception {
        String password = data.optString("password");
        if (password.isEmpty()) {
            return null;
        }
        if (!user.optString("password").isEmpty() && !checkPassword(user.getString("password"), data.optString("pwcurrent"))) {
            throw new ApiError("invalid_password", "The current password is not correct.");
        }
        checkNewPassword(password, data.optString("pwverify"));
        return password;
    }

    private static void checkNewEmail(Store store, String email) {
        if (!EMAIL.matcher(email).matches()) {
            throw new ApiError("invalid_email", "Please enter a valid e-mail address.");
        }
        if (store.userByEmail(email) != null || store.userWhere("pending_email", email.toLowerCase()) != null) {
            throw new ApiError("email_exists", "This e-mail address is already registered.");
        }
    }

    /** Mails a verification code for the address (the account's own, or the one it is changing to). */
    private static void sendVerification(Store store, JSONObject user, String email) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        user.put("verification_code", code);
        store.sendMessage("email", email, "Verify your WorkApp e-mail address", "Hello " + user.optString("firstname")
                + ",\n\nyour verification code is " + code + ". Enter it in the app, or open this link:\n"
                + "https://live.example" + Router.BASE_PATH + "/verifyemail/id/" + user.getString("id") + "/code/" + code);
    }

    /** Marks the address verified; when the account is changing its e-mail, the new address becomes its login. */
    private static void verifyEmail(Store store, JSONObject user, String code) {
        if (code.isEmpty() || !code.equals(user.optString("verification_code"))) {
            throw new ApiError("invalid_code", "The verification code is not correct.");
        }
        String pending = user.optString("pending_email");
        if (!pending.isEmpty()) {
            if (store.userByEmail(pending) != null) {
                throw new ApiError("email_exists", "This e-mail address is already registered.");
            }
            if (user.optString("contact_email").equalsIgnoreCase(user.getString("email"))) {
                user.put("contact_email", pending);
            }
            user.put("email", pending).put("pending_email", "");
        }
        user.put("user_status", "1").put("verification_code", "");
    }

    private static RawEndpoint.Reply verifyEmailLink(Request request) {
        JSONObject user = request.store.table("users").get(request.params.getOrDefault("id", ""));
        String text;
        int status = 200;
        try {
            if (user == null) {
                throw new ApiError("invalid_code", "This link is not valid.");
            }
            verifyEmail(request.store, user, request.params.getOrDefault("code", ""));
            text = "Your e-mail address " + user.getString("email") + " is verified. You can now log in to WorkApp.";
        } catch (ApiError e) {
            status = 400;
            text = e.getMessage();
        }
        return new RawEndpoint.Reply(status, "text/html; charset=utf-8",
                ("<html><body><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** Copies fields from a request into a user row: "key", or "requestKey>rowKey" where the names differ. */
    private static void copy(JSONObject from, JSONObject to, String... keys) {
        for (String key : keys) {
            String[] names = key.split(">");
            if (from.has(names[0])) {
                to.put(names[names.length - 1], from.optString(names[0]));
            }
        }
    }

    private static String today() {
        return LocalDate.now(ZoneOffset.UTC).toString();
    }

    // ---------------------------------------------------------------------------------------------------------
    // Sign-up and log-in
    // ---------------------------------------------------------------------------------------------------------

    private static JSONObject createAccount(Request request) throws Exception {
        Store store = request.store;
        JSONObject data = request.data();
        String email = data.optString("username").trim();
        checkNewEmail(store, email);
        if (data.optString("firstname").trim().isEmpty() || data.optString("lastname").trim().isEmpty()) {
            throw new ApiError("name_required", "Please enter your first and last name.");
        }
        boolean social = false;
        for (String field : SOCIAL_IDS) {
            String id = data.optString(field);
            if (store.userWhere(field, id) != null) {
                throw new ApiError("social_id_exists", "This sign-in account is already linked to another WorkApp account.");
            }
            social |= !id.isEmpty();
        }
        String password = data.optString("password");
        if (!social || !password.isEmpty()) {
            checkNewPassword(password, data.optString("pwverify"));
        }
        JSONObject user = new JSONObject();
        copy(data, user, "firstname", "lastname", "dialing_code", "mobilenumber", "latitude", "longitude", "address",
                "country", "city", "state", "area", "postal_code", "fbid", "googleid", "appleid", "from_app");
        String visibility = data.optString("profile_visibility");
        user.put("email", email)
                .put("contact_email", email)
                .put("password", password)
                .put("temp_password", "")
                .put("UserProfileVisibilityInd", visibility.isEmpty() ? "1" : visibility)
                .put("langpref", request.lang())
                // The sign-up wizard opens with the terms of use, so a new account has accepted the current ones.
                .put("tc_version", RefDataApi.termsVersion(store))
                .put("tcadate", today())
                .put("msgnotify", "1")
                .put("prfnotify", "1")
                .put("paypalenable", "0")
                .put("devices", new JSONArray())
                .put("created", Instant.now().getEpochSecond());
        store.insert("users", user);
        user.put("ejabberd_id", user.getString("id") + "@" + XMPP_DOMAIN).put("ejabberd_password", randomHex(12));
        ChatServer.register(user);
        // An address that came from a sign-in SDK is verified by that provider; one typed in gets a code to confirm.
        if (social) {
            user.put("user_status", "1").put("verification_code", "");
        } else {
            user.put("user_status", "0");
            sendVerification(store, user, email);
        }
        newKeys(user);
        return new JSONObject().put("result", new JSONObject().put("status", "success").put("userdata", new JSONObject()
                .put("id", user.getString("id"))
                .put("public_key", user.getString("public_key"))
                .put("private_key", user.getString("private_key"))
                .put("ejabberd_id", user.getString("ejabberd_id"))
                .put("ejabberd_password", user.getString("ejabberd_password"))));
    }

    private static ApiError loginFailure(String code, String reason, boolean emailInvalid, boolean passwordInvalid) {
        return new ApiError(code, reason, new JSONObject().put("result", new JSONObject()
                .put("status", "failed").put("code", code).put("reason", reason)
                .put("isEmailInvalid", emailInvalid).put("isPasswordInvalid", passwordInvalid).put("UserStatus", "1")));
    }

    private static JSONObject logIn(Request request) throws Exception {
        JSONObject data = request.data();
        JSONObject user = request.store.userByEmail(data.optString("username").trim());
        if (user == null) {
            throw loginFailure("invalid_email", "There is no account with this e-mail address.", true, false);
        }
        String password = data.optString("password");
        boolean temporary = false;
        if (!checkPassword(user.optString("password"), password)) {
            temporary = checkPassword(user.optString("temp_password"), password);
            if (!temporary) {
                throw loginFailure("invalid_password", "The password is not correct.", false, true);
            }
        }
        return loggedIn(request, user, temporary);
    }

    /**
     * Log-in with the id a sign-in SDK handed the app. An id linked to an account logs it in; otherwise the client
     * is told whether the e-mail already has an account (then the user logs in and links the id) or not (then it
     * opens sign-up, and /regwizard links the id to the new account).
     */
    private static JSONObject socialLogIn(Request request, String field) throws Exception {
        JSONObject data = request.data();
        String id = data.optString(field);
        if (id.isEmpty()) {
            throw loginFailure("missing_id", "The sign-in did not give an account id.", false, false);
        }
        JSONObject user = request.store.userWhere(field, id);
        if (user == null) {
            String email = data.optString("email").trim();
            return new JSONObject().put("result", new JSONObject().put("status", "success")
                    .put("isAlreadyRegistred", false)
                    .put("isEmailAlreadyRegistred", !email.isEmpty() && request.store.userByEmail(email) != null));
        }
        JSONObject answer = loggedIn(request, user, false);
        answer.getJSONObject("result").put("isAlreadyRegistred", true);
        return answer;
    }

    private static JSONObject loggedIn(Request request, JSONObject user, boolean temporaryPassword) throws Exception {
        JSONObject data = request.data();
        newKeys(user);
        String deviceId = data.optString("device_id");
        if (!deviceId.isEmpty()) {
            removeDevice(user, deviceId);
            user.getJSONArray("devices").put(new JSONObject()
                    .put("operating_system", data.optString("operating_system")).put("device_id", deviceId));
        }
        return new JSONObject().put("result", new JSONObject().put("status", "success")
                .put("userdata", userdata(request.store, user, temporaryPassword)));
    }

    private static void removeDevice(JSONObject user, String deviceId) {
        JSONArray devices = user.getJSONArray("devices");
        for (int i = devices.length() - 1; i >= 0; i--) {
            if (devices.getJSONObject(i).optString("device_id").equals(deviceId)) {
                devices.remove(i);
            }
        }
    }

    /** The login family's userdata. */
    private static JSONObject userdata(Store store, JSONObject user, boolean temporaryPassword) throws Exception {
        JSONObject userdata = new JSONObject()
                .put("id", user.getString("id"))
                .put("firstname", user.optString("firstname"))
                .put("lastname", user.optString("lastname"))
                .put("dialing_code", user.optString("dialing_code"))
                .put("mobilenumber", user.optString("mobilenumber"))
                .put("temp_password", temporaryPassword ? "1" : "0")
                .put("user_status", user.getString("user_status"))
                .put("tc_agree", termsAccepted(store, user) ? "1" : "0")
                .put("public_key", user.getString("public_key"))
                .put("private_key", user.getString("private_key"))
                .put("fbid", user.optString("fbid"))
                .put("googleid", user.optString("googleid"))
                .put("gender", user.optString("gender"))
                .put("latitude", user.optString("latitude"))
                .put("longitude", user.optString("longitude"))
                .put("country", user.optString("country"))
                .put("city", user.optString("city"))
                .put("state", user.optString("state"))
                .put("area", user.optString("area"))
                .put("postal_code", user.optString("postal_code"))
                .put("ejabberd_id", user.getString("ejabberd_id"))
                .put("ejabberd_password", user.getString("ejabberd_password"));
        String dob = user.optString("dob");
        if (dob.matches("\\d{4}")) {
            userdata.put("age", LocalDate.now(ZoneOffset.UTC).getYear() - Integer.parseInt(dob));
        } else if (dob.matches("\\d{5,}")) {
            userdata.put("age", LocalDate.now(ZoneOffset.UTC).getYear()
                    - Instant.ofEpochSecond(Long.parseLong(dob)).atZone(ZoneOffset.UTC).getYear());
        }
        return userdata;
    }

    private static boolean termsAccepted(Store store, JSONObject user) throws Exception {
        return user.getInt("tc_version") >= RefDataApi.termsVersion(store);
    }

    private static JSONObject connect(Request request, String field, String provider) {
        JSONObject user = request.requireUser();
        String id = request.data().optString(field);
        JSONObject owner = request.store.userWhere(field, id);
        if (id.isEmpty() || (owner != null && owner != user)) {
            String message = id.isEmpty() ? "The sign-in did not give an account id."
                    : "This " + provider + " account is already linked to another WorkApp account.";
            String code = id.isEmpty() ? "missing_id" : "social_id_exists";
            throw new ApiError(code, message, new JSONObject().put("result", new JSONObject().put("status", "failed")
                    .put("code", code).put("reason", message).put("message", message)));
        }
        user.put(field, id);
        return new JSONObject().put("result", new JSONObject().put("status", "success")
                .put("message", "Your WorkApp account is now connected with " + provider + "."));
    }

    private static JSONObject logOut(Request request) {
        JSONObject user = request.requireUser();
        removeDevice(user, request.data().optString("device_id"));
        newKeys(user);
        return success();
    }

    /**
     * The user a call speaks for: the e-mail and password in its "auth" object when that has a password (the terms
     * and reset screens send them), else the Basic-auth user.
     */
    private static JSONObject caller(Request request, boolean required) throws Exception {
        JSONObject auth = request.json().optJSONObject("auth");
        String password = auth == null ? "" : auth.optString("password");
        if (!password.isEmpty()) {
            JSONObject user = request.store.userByEmail(auth.optString("username").trim());
            if (user == null || !(checkPassword(user.optString("password"), password)
                    || checkPassword(user.optString("temp_password"), password))) {
                throw new ApiError("invalid_login", "The e-mail address or password is not correct.");
            }
            return user;
        }
        return required ? request.requireUser() : request.user;
    }

    // ---------------------------------------------------------------------------------------------------------
    // Terms of use, verification mail, support
    // ---------------------------------------------------------------------------------------------------------

    /** The terms' last update and the version (and date) the caller accepted; or mails the terms to the caller. */
    private static JSONObject terms(Request request) throws Exception {
        JSONObject text = RefDataApi.languageText(request.store, request.lang());
        if (request.data().optString("sendemail").equals("1")) {
            JSONObject user = caller(request, true);
            request.store.sendMessage("email", user.getString("email"), "WorkApp terms of use", text.getString("Tac"));
            return new JSONObject().put("result", new JSONObject().put("status", "success")
                    .put("message", "The terms of use have been sent to " + user.getString("email") + "."));
        }
        JSONObject user = caller(request, false);
        JSONObject data = new JSONObject().put("updatetime", text.getString("RecModDate"));
        if (user != null) {
            data.put("tcadate", user.optString("tcadate")).put("version", user.getInt("tc_version"));
        } else {
            data.put("version", RefDataApi.termsVersion(request.store));
        }
        return new JSONObject().put("data", data);
    }

    private static JSONObject acceptTerms(Request request) throws Exception {
        JSONObject user = caller(request, true);
        if (!request.data().optString("tcagree").equals("1")) {
            throw new ApiError("terms_not_accepted", "Please accept the terms of use to go on.");
        }
        user.put("tc_version", RefDataApi.termsVersion(request.store)).put("tcadate", today());
        return success();
    }

    private static JSONObject resendEmail(Request request) throws Exception {
        JSONObject user = caller(request, true);
        String pending = user.optString("pending_email");
        if (user.getString("user_status").equals("1") && pending.isEmpty()) {
            throw new ApiError("already_verified", "Your e-mail address is already verified.");
        }
        sendVerification(request.store, user, pending.isEmpty() ? user.getString("email") : pending);
        return success();
    }

    private static JSONObject inactiveAccountEmail(Request request) throws Exception {
        JSONObject data = request.data();
        String email = data.optString("email").trim();
        if (!EMAIL.matcher(email).matches()) {
            String message = "Please enter a valid e-mail address.";
            throw new ApiError("invalid_email", message, new JSONObject().put("code", "invalid_email").put("message", message));
        }
        request.store.sendMessage("email", RefDataApi.settings(request.store).getString("support_email"),
                "Inactive account enquiry", "From " + email + (request.store.userByEmail(email) == null ? " (no account)" : "")
                        + ":\n\n" + data.optString("comments"));
        return new JSONObject().put("data", new JSONObject().put("status", "success"))
                .put("message", "Your message has been sent to our support team. We will contact you soon.");
    }

    // ---------------------------------------------------------------------------------------------------------
    // Password reset
    // ---------------------------------------------------------------------------------------------------------

    private static JSONObject userByEmailOrFail(Store store, String email) {
        JSONObject user = store.userByEmail(email.trim());
        if (user == null) {
            throw new ApiError("email_not_found", "There is no account with this e-mail address.");
        }
        return user;
    }

    private static JSONObject resetPassword(Request request) {
        JSONObject user = userByEmailOrFail(request.store, request.data().optString("email"));
        return new JSONObject().put("result", new JSONObject().put("status", "success").put("user", new JSONObject()
                .put("email", user.getString("email")).put("mobilenumber", user.optString("mobilenumber"))));
    }

    /** Sends a temporary password by e-mail (/rp1) or SMS (/sendsms); it logs in once to set a new password. */
    private static JSONObject sendTemporaryPassword(Request request, boolean sms) throws Exception {
        JSONObject data = request.data();
        JSONObject user = userByEmailOrFail(request.store, data.optString("email"));
        if (sms && (user.optString("mobilenumber").isEmpty() || !data.optString("mobilenumber").equals(user.optString("mobilenumber")))) {
            throw new ApiError("invalid_mobile", "This mobile number is not the one of the account.");
        }
        StringBuilder temporary = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            temporary.append(TEMP_PASSWORD_CHARS.charAt(RANDOM.nextInt(TEMP_PASSWORD_CHARS.length())));
        }
        user.put("temp_password", temporary.toString());
        String body = "Your temporary WorkApp password is " + temporary + ". Log in with it to choose a new password.";
        if (sms) {
            // the app stores the number with its dialing code
            request.store.sendMessage("sms", "+" + user.getString("mobilenumber"),
                    "WorkApp password reset", body);
        } else {
            request.store.sendMessage("email", user.getString("email"), "Reset your WorkApp password", body);
        }
        return success();
    }

    private static JSONObject setNewPassword(Request request) throws Exception {
        // the "auth" password is the temporary one, which the check below answers for itself
        JSONObject auth = request.json().optJSONObject("auth");
        JSONObject user = auth == null ? request.requireUser() : userByEmailOrFail(request.store, auth.optString("username"));
        JSONObject data = request.data();
        if (!checkPassword(user.optString("temp_password"), data.optString("temppass"))) {
            throw new ApiError("invalid_temporary_password", "The temporary password is not correct.");
        }
        checkNewPassword(data.optString("password"), data.optString("pwverify"));
        user.put("password", data.getString("password")).put("temp_password", "");
        return success();
    }

    // ---------------------------------------------------------------------------------------------------------
    // Account settings
    // ---------------------------------------------------------------------------------------------------------

    /** With only a language: the account's settings (flat, no "result"); with data: saves them (v1 screen). */
    private static JSONObject account(Request request) throws Exception {
        JSONObject user = request.requireUser();
        JSONObject data = request.data();
        if (data.length() > 0) {
            String password = newPassword(user, data);
            copy(data, user, "firstname", "lastname", "email>contact_email", "dialing_code", "mobilenumber", "langpref",
                    "dob", "street_address", "address", "latitude", "longitude", "paypalemail", "paypalenable",
                    "PaypalCurrencyCountryId", "gender");
            setAvatar(user, data);
            if (password != null) {
                user.put("password", password);
            }
            return success();
        }
        String currencyCountry = user.optString("PaypalCurrencyCountryId");
        if (currencyCountry.isEmpty()) {
            currencyCountry = RefDataApi.countryOf(request.store, user).getString("CountryId");
        }
        JSONObject avatar = user.optJSONObject("avatar");
        return new JSONObject()
                .put("firstname", user.optString("firstname"))
                .put("lastname", user.optString("lastname"))
                .put("username", user.getString("email"))
                .put("email", user.optString("contact_email", user.getString("email")))
                .put("address", user.optString("address"))
                .put("street_address", user.optString("street_address"))
                .put("mobilenumber", user.optString("mobilenumber"))
                .put("dialing_code", user.optString("dialing_code"))
                .put("langpref", user.optString("langpref"))
                .put("city", user.optString("city"))
                .put("state", user.optString("state"))
                .put("area", user.optString("area"))
                .put("country", user.optString("country"))
                .put("postcode", user.optString("postal_code"))
                .put("UserDescription", user.optString("description"))
                .put("avatar", avatar != null ? avatar : new JSONObject())
                .put("gender", user.optString("gender"))
                .put("dob", user.optString("dob"))
                .put("tcagree", termsAccepted(request.store, user) ? "1" : "0")
                .put("UserTimeZone", user.optString("UserTimeZone"))
                .put("PublicKey", user.getString("public_key"))
                .put("PrivateKey", user.getString("private_key"))
                .put("paypal_enabled", user.optString("paypalenable"))
                .put("paypalenable", user.optString("paypalenable"))
                .put("paypalemail", user.optString("paypalemail"))
                .put("latitude", user.optString("latitude"))
                .put("longitude", user.optString("longitude"))
                .put("msgnotify", user.optString("msgnotify"))
                .put("prfnotify", user.optString("prfnotify"))
                .put("PaypalCurrencyCountryId", currencyCountry)
                .put("UserProfileVisibilityInd", user.optString("UserProfileVisibilityInd"));
    }

    /** The account's phone, address and position, which the v1 add and view screens take as defaults. */
    private static JSONObject myInfo(Request request) throws Exception {
        JSONObject user = request.requireUser();
        return new JSONObject().put("CountryId", RefDataApi.countryOf(request.store, user).getString("CountryId"))
                .put("UserPhoneNo", user.optString("mobilenumber")).put("UserStreetAddress", user.optString("street_address"))
                .put("UserAddress", user.optString("address")).put("Userlatitude", user.optString("latitude"))
                .put("Userlongitude", user.optString("longitude"));
    }

    /** Sets the avatar from data.image (the URL of an uploaded image); an empty image removes it. */
    private static void setAvatar(JSONObject user, JSONObject data) {
        if (data.has("image")) {
            String image = data.optString("image");
            if (image.isEmpty()) {
                user.remove("avatar");
            } else {
                user.put("avatar", MediaApi.imageSet(image));
            }
        }
    }

    /** Saves one section (top-level step personal, detail or privacy); success is read as result.message "Yes". */
    private static JSONObject updateAccount(Request request) throws Exception {
        JSONObject user = request.requireUser();
        JSONObject data = request.data();
        String step = request.json().optString("step");
        switch (step) {
            case "personal":
                copy(data, user, "firstname", "lastname", "description", "dob", "gender");
                setAvatar(user, data);
                break;
            case "detail":
                copy(data, user, "address", "street_address", "latitude", "longitude", "area", "country", "city", "state",
                        "postal_code", "DefaultCurrencyCountryId>PaypalCurrencyCountryId", "dialing_code", "mobilenumber",
                        "email>contact_email", "notify>prfnotify");
                break;
            case "privacy":
                String password = newPassword(user, data);
                copy(data, user, "UserProfileVisibilityInd");
                if (password != null) {
                    user.put("password", password);
                }
                break;
            default:
                throw new ApiError("invalid_step", "There is no account section named " + step + ".");
        }
        return new JSONObject().put("result", new JSONObject().put("status", "success").put("message", "Yes"));
    }

    /** Starts a change of the login e-mail: the new address becomes the login once its code is verified. */
    private static JSONObject changeEmail(Request request) throws Exception {
        JSONObject user = request.requireUser();
        JSONObject data = request.data();
        if (!data.optString("current_email").trim().equalsIgnoreCase(user.getString("email"))) {
            throw new ApiError("invalid_current_email", "The current e-mail address is not the one of your account.");
        }
        if (!checkPassword(user.optString("password"), data.optString("password"))) {
            throw new ApiError("invalid_password", "The password is not correct.");
        }
        String email = data.optString("new_email").trim();
        checkNewEmail(request.store, email);
        user.put("pending_email", email.toLowerCase());
        sendVerification(request.store, user, email);
        return success();
    }

    private static JSONObject deleteAccount(Request request) throws Exception {
        JSONObject user = request.requireUser();
        JSONObject data = request.data();
        if (!data.optString("email").trim().equalsIgnoreCase(user.getString("email"))
                || !checkPassword(user.optString("password"), data.optString("password"))) {
            throw new ApiError("invalid_login", "The e-mail address or password is not correct.");
        }
        request.store.table("users").remove(user.getString("id"));
        return success();
    }

    private static JSONObject updateUserImage(Request request) {
        JSONObject user = request.requireUser();
        JSONObject data = request.data();
        // An empty image (the sign-up wizard's Skip) leaves the user without a picture.
        setAvatar(user, data);
        copy(data, user, "description");
        return success();
    }

    private static JSONObject notificationSettings(Request request) {
        JSONObject user = request.requireUser();
        copy(request.data(), user, "prfnotify", "msgnotify");
        return new JSONObject().put("data", new JSONObject()
                .put("prfnotify", user.optString("prfnotify")).put("msgnotify", user.optString("msgnotify")));
    }

    private static JSONObject feedback(Request request) throws Exception {
        JSONObject data = request.data();
        String rating = data.optString("rating");
        String comment = data.optString("comment").trim();
        if (rating.isEmpty() && comment.isEmpty()) {
            throw new ApiError("feedback_empty", "Please give a rating or a comment.");
        }
        String from = request.user != null ? request.user.getString("email") : "a guest";
        request.store.insert("feedback", new JSONObject().put("userid", request.user != null ? request.user.getString("id") : "")
                .put("rating", rating).put("comment", comment).put("date", Instant.now().getEpochSecond()));
        request.store.sendMessage("email", RefDataApi.settings(request.store).getString("support_email"),
                "App feedback (rating " + rating + ")", "From " + from + ":\n\n" + comment);
        return new JSONObject().put("result", new JSONObject().put("status", "success")
                .put("message", "Thank you for your feedback."));
    }
}
