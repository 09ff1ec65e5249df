package com.ixsavel.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Saved settings of the app: the login session restored by SplashActivity, the remember-me
 * credentials read by the login screens, and UI flags (What's Fresh scope, expanded contact
 * sections, accepted terms version, Dropbox credential).
 * The preferences are opened on each call, not in the constructor, so an instance made in a
 * field initialiser (FilesListActivity) does not need a context until it is used.
 */
public class MyPreferences {

    private static final String PREFERENCES_NAME = "WorkAppPreferences";

    // Account and session
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_FIRST_NAME = "first_name";
    private static final String KEY_LAST_NAME = "last_name";
    private static final String KEY_DIAL_CODE = "dial_code";
    private static final String KEY_MOBILE_NUMBER = "mobile_number";
    private static final String KEY_FACEBOOK_ID = "facebook_id";
    private static final String KEY_GOOGLE_ID = "google_id";
    private static final String KEY_PUBLIC_KEY = "public_key";
    private static final String KEY_PRIVATE_KEY = "private_key";
    private static final String KEY_JABBER_ID = "jabber_id";
    private static final String KEY_JABBER_PASSWORD = "jabber_password";
    private static final String KEY_PROFILE_PICTURE_URL = "profile_picture_url";
    private static final String KEY_USER_DESCRIPTION = "user_description";
    private static final String KEY_IS_DETAIL_ADDED = "is_detail_added";
    private static final String KEY_IS_LOGGED_IN = "is_logged_in";
    private static final String KEY_IS_REMEMBER = "is_remember";

    // UI flags
    private static final String KEY_IS_GLOBAL = "is_global";
    private static final String KEY_IS_COUNTRY = "is_country";
    private static final String KEY_CONTACT_GROUP_EXPAND = "contact_group_expand";
    private static final String KEY_CONTACT_INDIVIDUAL_EXPAND = "contact_individual_expand";
    private static final String KEY_CONTACT_REQUEST_EXPAND = "contact_request_expand";
    private static final String KEY_NEW_MSG_GROUP_EXPAND = "new_msg_group_expand";
    private static final String KEY_NEW_MSG_CONTACT_EXPAND = "new_msg_contact_expand";
    private static final String KEY_ACCEPTED_TAC_VERSION = "accepted_tac_version";
    private static final String KEY_DROPBOX_CREDENTIALS = "dropbox_credentials";

    /**
     * Keys of the signed-in account. logoutAccount keeps the remember-me ones when remember is on.
     */
    private static final String[] SESSION_KEYS = {KEY_USER_ID, KEY_FIRST_NAME, KEY_LAST_NAME,
            KEY_DIAL_CODE, KEY_MOBILE_NUMBER, KEY_FACEBOOK_ID, KEY_GOOGLE_ID, KEY_PUBLIC_KEY,
            KEY_PRIVATE_KEY, KEY_JABBER_ID, KEY_JABBER_PASSWORD, KEY_PROFILE_PICTURE_URL,
            KEY_USER_DESCRIPTION, KEY_IS_DETAIL_ADDED, KEY_IS_LOGGED_IN};

    private Context myContext;

    public MyPreferences(Context context) {
        myContext = context;
    }

    private SharedPreferences getPreferences() {
        return myContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    //--------------------------------------------------------------------------------------------
    // Account and session
    //--------------------------------------------------------------------------------------------

    public void updateUserId(String csUserId) {
        putString(KEY_USER_ID, csUserId);
    }

    public String getUserId() {
        return getPreferences().getString(KEY_USER_ID, "");
    }

    /**
     * The user name is the e-mail address the user signs in with.
     */
    public void updateUserName(String csUserName) {
        putString(KEY_USER_NAME, csUserName);
    }

    public String getUserName() {
        return getPreferences().getString(KEY_USER_NAME, "");
    }

    public void updatePassword(String csPassword) {
        putString(KEY_PASSWORD, csPassword);
    }

    public String getPassword() {
        return getPreferences().getString(KEY_PASSWORD, "");
    }

    public void updateFirstName(String csFirstName) {
        putString(KEY_FIRST_NAME, csFirstName);
    }

    public String getFirstName() {
        return getPreferences().getString(KEY_FIRST_NAME, "");
    }

    public void updateLastName(String csLastName) {
        putString(KEY_LAST_NAME, csLastName);
    }

    public String getLastName() {
        return getPreferences().getString(KEY_LAST_NAME, "");
    }

    public void updateDialCode(String csDialCode) {
        putString(KEY_DIAL_CODE, csDialCode);
    }

    public String getDialCode() {
        return getPreferences().getString(KEY_DIAL_CODE, "");
    }

    public void updateMobileNumber(String csMobileNumber) {
        putString(KEY_MOBILE_NUMBER, csMobileNumber);
    }

    public String getMobileNumber() {
        return getPreferences().getString(KEY_MOBILE_NUMBER, "");
    }

    public void updateFaceBookId(String csFaceBookId) {
        putString(KEY_FACEBOOK_ID, csFaceBookId);
    }

    public String getFaceBookId() {
        return getPreferences().getString(KEY_FACEBOOK_ID, "");
    }

    public void updateGooglePlusId(String csGoogleId) {
        putString(KEY_GOOGLE_ID, csGoogleId);
    }

    public String getGoogleId() {
        return getPreferences().getString(KEY_GOOGLE_ID, "");
    }

    /**
     * The key pair signs every request (Basic auth in HttpAppRequest).
     */
    public void updatePublicKey(String csPublicKey) {
        putString(KEY_PUBLIC_KEY, csPublicKey);
    }

    public String getPublicKey() {
        return getPreferences().getString(KEY_PUBLIC_KEY, "");
    }

    public void updatePrivateKey(String csPrivateKey) {
        putString(KEY_PRIVATE_KEY, csPrivateKey);
    }

    public String getPrivateKey() {
        return getPreferences().getString(KEY_PRIVATE_KEY, "");
    }

    public void updateJabberID(String csJabberId) {
        putString(KEY_JABBER_ID, csJabberId);
    }

    public String getJabberID() {
        return getPreferences().getString(KEY_JABBER_ID, "");
    }

    public void updateJabberPassword(String csJabberPassword) {
        putString(KEY_JABBER_PASSWORD, csJabberPassword);
    }

    public String getJabberPassword() {
        return getPreferences().getString(KEY_JABBER_PASSWORD, "");
    }

    public void updateProfilePictureURL(String csProfilePictureURL) {
        putString(KEY_PROFILE_PICTURE_URL, csProfilePictureURL);
    }

    public void updateUserDescription(String csDescription) {
        putString(KEY_USER_DESCRIPTION, csDescription);
    }

    /**
     * True once the profile has a first and a last name.
     */
    public void updateIsDetailAdded(boolean isDetailAdded) {
        putBoolean(KEY_IS_DETAIL_ADDED, isDetailAdded);
    }

    public boolean getIsDetailAdded() {
        return getPreferences().getBoolean(KEY_IS_DETAIL_ADDED, false);
    }

    public void updateIsLoggedIn(boolean isLoggedIn) {
        putBoolean(KEY_IS_LOGGED_IN, isLoggedIn);
    }

    public boolean getIsLoggedIn() {
        return getPreferences().getBoolean(KEY_IS_LOGGED_IN, false);
    }

    /**
     * "Remember me": SplashActivity restores the session and the login screens fill in the saved
     * user name and password only while this is true.
     */
    public void updateIsRemember(boolean isRemember) {
        putBoolean(KEY_IS_REMEMBER, isRemember);
    }

    public boolean getIsRemember() {
        return getPreferences().getBoolean(KEY_IS_REMEMBER, false);
    }

    /**
     * Ends the stored session. With remember-me on, the user name and password stay for the login
     * screen; otherwise they go too.
     */
    public void logoutAccount() {
        SharedPreferences.Editor editor = getPreferences().edit();
        for (String key : SESSION_KEYS) {
            editor.remove(key);
        }
        if (!getIsRemember()) {
            editor.remove(KEY_USER_NAME);
            editor.remove(KEY_PASSWORD);
        }
        editor.apply();
    }

    /**
     * Drops the whole stored account, remember-me credentials included (the password is no longer
     * valid after a reset). UI flags stay.
     */
    public void removeAllAccountPreferences() {
        SharedPreferences.Editor editor = getPreferences().edit();
        for (String key : SESSION_KEYS) {
            editor.remove(key);
        }
        editor.remove(KEY_USER_NAME);
        editor.remove(KEY_PASSWORD);
        editor.remove(KEY_IS_REMEMBER);
        editor.apply();
    }

    //--------------------------------------------------------------------------------------------
    // UI flags
    //--------------------------------------------------------------------------------------------

    /**
     * What's Fresh scope: global, country-wide, or near me when both are false. Until the user picks
     * one it is country-wide, as AppConstants.isWhatsFreshGlobal / isWhatsFreshCountry start.
     */
    public void updateIsGlobal(boolean isGlobal) {
        putBoolean(KEY_IS_GLOBAL, isGlobal);
    }

    public boolean getIsGlobal() {
        return getPreferences().getBoolean(KEY_IS_GLOBAL, false);
    }

    public void updateIsCountry(boolean isCountry) {
        putBoolean(KEY_IS_COUNTRY, isCountry);
    }

    public boolean getIsCountry() {
        return getPreferences().getBoolean(KEY_IS_COUNTRY, true);
    }

    /**
     * Expanded state of the sections of the contacts list; sections start expanded.
     */
    public void updateContactGroupExpendList(boolean isExpanded) {
        putBoolean(KEY_CONTACT_GROUP_EXPAND, isExpanded);
    }

    public boolean getContactGroupExpendList() {
        return getPreferences().getBoolean(KEY_CONTACT_GROUP_EXPAND, true);
    }

    public void updateContactIndividualExpendList(boolean isExpanded) {
        putBoolean(KEY_CONTACT_INDIVIDUAL_EXPAND, isExpanded);
    }

    public boolean getContactIndividualExpendList() {
        return getPreferences().getBoolean(KEY_CONTACT_INDIVIDUAL_EXPAND, true);
    }

    public void updateContactRequestExpendList(boolean isExpanded) {
        putBoolean(KEY_CONTACT_REQUEST_EXPAND, isExpanded);
    }

    public boolean getContactRequestExpendList() {
        return getPreferences().getBoolean(KEY_CONTACT_REQUEST_EXPAND, true);
    }

    /**
     * Expanded state of the sections of the new-message list.
     */
    public void updateNewMsgGroupExpendList(boolean isExpanded) {
        putBoolean(KEY_NEW_MSG_GROUP_EXPAND, isExpanded);
    }

    public boolean getNewMsgGroupExpendList() {
        return getPreferences().getBoolean(KEY_NEW_MSG_GROUP_EXPAND, true);
    }

    public void updateNewMsgContactExpendList(boolean isExpanded) {
        putBoolean(KEY_NEW_MSG_CONTACT_EXPAND, isExpanded);
    }

    public boolean getNewMsgContactExpendList() {
        return getPreferences().getBoolean(KEY_NEW_MSG_CONTACT_EXPAND, true);
    }

    /**
     * Version of the terms and conditions the user last accepted.
     */
    public void updateAcceptedTACVersionCode(int nVersionCode) {
        getPreferences().edit().putInt(KEY_ACCEPTED_TAC_VERSION, nVersionCode).apply();
    }

    /**
     * The Dropbox credential as JSON (DbxCredential.toString), "" when there is none.
     */
    public void setDropBoxCredentials(String csCredentials) {
        putString(KEY_DROPBOX_CREDENTIALS, csCredentials);
    }

    public String getDropBoxCredentials() {
        return getPreferences().getString(KEY_DROPBOX_CREDENTIALS, "");
    }
}
