package com.ixsavel.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.style.UnderlineSpan;
import android.util.Patterns;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.flurry.android.FlurryAgent;
import com.ixsavel.classes.AddressInfo;
import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.BillBoard;
import com.ixsavel.classes.ContactInfo;
import com.ixsavel.classes.Country;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.classes.OptionType;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.home.classes.MyListing;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.listing.auto.AutoInformation;
import com.ixsavel.workapp_v2.listing.listing;
import com.ixsavel.workapp_v2.search.WASearchResult;
import com.ixsavel.workapp_v2.settings.TermsConditionsApi;
import com.ixsavel.workapp_v2.settings.TermsOfUseDialog;
import com.ixsavel.workapp_v3.activity.LoginActivity_V3;
import com.ixsavel.workapp_v3.activity.SignupWithActivity_V3;
import com.ixsavel.workapp_v3.activity.WhatsFreshActivity;
import com.ixsavel.xRefData.xRefTable;
import com.ixsavel.xmpp.MyXMPP;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EventListener;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

/**
 * Static helpers shared by almost every screen: message boxes, session and navigation, analytics,
 * device checks, validation, view and image helpers, files, dates, prices, addresses, option lists
 * and chat contacts. Every timestamp parameter is in Unix seconds unless its name says otherwise.
 */
public class CommonMethods {

    /**
     * Thread id of the chat on screen, "" when no chat is open. The push handlers skip the popup
     * for this thread.
     */
    public static String csCurrentChatId = "";

    /**
     * Document source chosen before workapp/FilesListActivity starts; that activity reads it.
     */
    public static FileOptions eFileOption = FileOptions.eMemory;

    /**
     * Authority of the FileProvider declared for the app (see res/xml/file_paths.xml).
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.ixsavel.workapp.provider";

    // ------------------------------------------------------------------------------------------
    // Nested types
    // ------------------------------------------------------------------------------------------

    /**
     * Listing state as the numeric status of listing rows and as sent on create/update. Codes 0, 1,
     * 2 and 5 match AppConstants.LISTING_*. The draft code is not readable from any caller or
     * constant in the tree; 3 is chosen because no other status uses it.
     */
    public enum ListingStatus {
        eDeActive(0),
        eActivate(1),
        eExpire(2),
        eDraft(3),
        eUnderReview(5);

        private final int value;

        ListingStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unknown codes fall back to eActivate, the default status of a listing row.
         */
        public static ListingStatus fromInteger(int x) {
            switch (x) {
                case 0:
                    return eDeActive;
                case 1:
                    return eActivate;
                case 2:
                    return eExpire;
                case 3:
                    return eDraft;
                case 5:
                    return eUnderReview;
            }
            return eActivate;
        }
    }

    /**
     * Where a document is picked from.
     */
    public enum FileOptions {
        eDropBox,
        eGoogleDrive,
        eOneDrive,
        eMemory
    }

    /**
     * Callbacks of the four-argument showMessageBox. OK calls onPositiveButtonClick, cancelling the
     * box (back key) calls onCancelClick.
     */
    public interface MesssageBoxListner extends EventListener {
        void onCancelClick();

        void onPositiveButtonClick();

        void onNeutralButtonClick();
    }

    // ------------------------------------------------------------------------------------------
    // A. Dialogs, toasts, keyboard
    // ------------------------------------------------------------------------------------------

    /**
     * Modal alert with an OK button. An empty title shows no title bar. Failures to show (for
     * example a finishing activity) are only printed. Called off the main thread, it shows there.
     */
    public static void showMessageBox(String title, String message, Context context) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> showMessageBox(title, message, context));
            return;
        }
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context,
                    android.R.style.Theme_DeviceDefault_Light_Dialog));
            if (title != null && title.length() > 0) {
                builder.setTitle(title);
            }
            builder.setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setIcon(android.R.drawable.ic_dialog_alert).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void showMessageBox(String title, String message, Context context, final MesssageBoxListner listener) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context,
                    android.R.style.Theme_DeviceDefault_Light_Dialog));
            if (title != null && title.length() > 0) {
                builder.setTitle(title);
            }
            builder.setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (listener != null) {
                                listener.onPositiveButtonClick();
                            }
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (listener != null) {
                                listener.onCancelClick();
                            }
                        }
                    }).setIcon(android.R.drawable.ic_dialog_alert).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Forced-update box shown for the "gen_update" reply. It cannot be dismissed; its button opens
     * the store page of the app and closes the calling activity.
     */
    public static void showUpdateMessageBox(String title, String message, final Context context) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context,
                    android.R.style.Theme_DeviceDefault_Light_Dialog));
            if (title != null && title.length() > 0) {
                builder.setTitle(title);
            }
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.id_update, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            openStorePage(context);
                            if (context instanceof Activity) {
                                ((Activity) context).finish();
                            }
                        }
                    }).setIcon(android.R.drawable.ic_dialog_alert).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Offered to a guest who tapped a login-only action: sign in or sign up on
     * SignupWithActivity_V3, or cancel.
     */
    public static void showRegisterDialog(final Context context) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context,
                    android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(R.string.id_register_to_continue)
                    .setPositiveButton(R.string.id_sign_in, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(context, SignupWithActivity_V3.class);
                            intent.putExtra("isOpenLoginScreen", true);
                            context.startActivity(intent);
                        }
                    })
                    .setNeutralButton(R.string.id_sign_up, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(context, SignupWithActivity_V3.class);
                            intent.putExtra("isFromNewAccountSignIn", true);
                            context.startActivity(intent);
                        }
                    })
                    .setNegativeButton(R.string.id_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * After a permission was denied for good: explains why it is needed and offers the app's
     * system settings page.
     */
    public static void openAppSettings(String message, final Context context) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context,
                    android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(message)
                    .setPositiveButton(R.string.id_open_settings, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    })
                    .setNegativeButton(R.string.id_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void showToast(String text, Context context) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void addToClipBoard(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("message", text));
        }
    }

    /**
     * Hides the soft keyboard of the view that has the focus. Only an activity has a focused view,
     * so other contexts are left as they are.
     */
    public static void hideSoftKeyboard(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusedView = activity.getCurrentFocus();
        if (focusedView == null) {
            focusedView = activity.getWindow().getDecorView();
        }
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    /**
     * Shows the soft keyboard for the focused view, or toggles it on when no view has the focus.
     */
    public static void showSoftKeyboard(Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }
        View focusedView = (context instanceof Activity) ? ((Activity) context).getCurrentFocus() : null;
        if (focusedView != null) {
            inputMethodManager.showSoftInput(focusedView, InputMethodManager.SHOW_IMPLICIT);
        } else {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    // ------------------------------------------------------------------------------------------
    // B. Login, session, navigation
    // ------------------------------------------------------------------------------------------

    /**
     * Two-letter ISO-639-1 code of the device language, sent as "lang" with every request and used
     * as the key of the cached xRef tables.
     */
    public static String getLangCode() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Language of the current keyboard subtype (for example "en_US"), stored with text the user
     * types. Falls back to the device language when the keyboard reports none.
     */
    public static String getInputLanguage(Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            InputMethodSubtype subtype = inputMethodManager.getCurrentInputMethodSubtype();
            if (subtype != null) {
                String locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? subtype.getLanguageTag() : subtype.getLocale();
                if (locale != null && locale.length() > 0) {
                    return locale;
                }
            }
        }
        return Locale.getDefault().toString();
    }

    /**
     * True when a user is signed in; a guest has neither key.
     */
    public static boolean isUserLogin() {
        return AppConstants.appContact != null
                && AppConstants.appContact.csPublicKey.length() > 0
                && AppConstants.appContact.csPrivateKey.length() > 0;
    }

    /**
     * Opens the login screen; after a login it returns to the caller.
     */
    public static void openLoginActivity(Context context) {
        Intent intent = new Intent(context, LoginActivity_V3.class);
        intent.putExtra("from_new_user", false);
        context.startActivity(intent);
        overrideOpenTransition(context);
    }

    public static void openLoginActivity(ActivityResultLauncher<Intent> activityResultLauncher, Context context) {
        openLoginActivity(activityResultLauncher, context, false);
    }

    /**
     * isNewUser is passed as "from_new_user": when true the login screen itself moves on to the
     * account setup or My Home after a successful login.
     */
    public static void openLoginActivity(ActivityResultLauncher<Intent> activityResultLauncher, Context context, boolean isNewUser) {
        Intent intent = new Intent(context, LoginActivity_V3.class);
        intent.putExtra("from_new_user", isNewUser);
        activityResultLauncher.launch(intent);
        overrideOpenTransition(context);
    }

    private static void overrideOpenTransition(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /**
     * Local logout after the server accepted it (or the account is gone): clears the stored
     * session and the in-memory contact, resets the My Home sections, drops the chat connection and
     * restarts on the What's Fresh landing screen with the task cleared.
     */
    public static void callLogout(Context context) {
        MyPreferences myPreferences = new MyPreferences(context);
        myPreferences.logoutAccount();
        AppConstants.appContact.reset();
        initializeMyHomeSections();
        if (WorkAppApplication.getInstance() != null) {
            WorkAppApplication.getInstance().DisconnectXMPP();
        }
        Intent intent = new Intent(context, WhatsFreshActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Resets the shared section expand flags of My Home to their defaults (see AppConstants).
     */
    public static void initializeMyHomeSections() {
        AppConstants.isWhatsFreshGlobal = false;
        AppConstants.isWhatsFreshCountry = true;
        AppConstants.isCartExpanded = true;
        AppConstants.isProfileExpanded = true;
        AppConstants.isPostExpanded = true;
        AppConstants.isGroupExpanded = true;
        AppConstants.isPurchaseExpanded = true;
        AppConstants.isSaleExpanded = true;
        AppConstants.isSaveSearchExpanded = true;
        AppConstants.isRecentSearchExpanded = true;
        AppConstants.isRecentSharedExpanded = true;
        AppConstants.isRatingExpanded = true;
    }

    /**
     * Class name of the activity on top of the app's task, "" when none is known.
     */
    public static String getCurrentActivity(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
            if (taskInfo != null && taskInfo.size() > 0 && taskInfo.get(0).topActivity != null) {
                return taskInfo.get(0).topActivity.getClassName();
            }
        } catch (Exception e) {
            Logger.errorLog("getCurrentActivity = " + e.getMessage());
        }
        return "";
    }

    /**
     * Opens the store page of this app.
     */
    public static void rateWorkApp(Context context) {
        openStorePage(context);
    }

    private static void openStorePage(Context context) {
        String packageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Asks /tac which terms version the signed-in user accepted and shows the terms dialog when the
     * cached terms (xRef language text) are newer. Guests and offline devices are not asked.
     */
    public static void checkForTACUpdates(final Context context) {
        if (!isUserLogin() || !isNetworkAvailable(context)) {
            return;
        }
        TermsConditionsApi termsConditionsApi = new TermsConditionsApi(context);
        termsConditionsApi.setListner(new TermsConditionsApi.TermsConditionListner() {
            @Override
            public void onSuccessListner(int tacversion, String upeloadTime, String dateTime) {
                int currentVersion = xRefTable.getTermsVersionCode(context);
                if (currentVersion > tacversion) {
                    new TermsOfUseDialog(context, currentVersion).show();
                }
            }

            @Override
            public void agreeTermsAndConditions() {
            }

            @Override
            public void onFailedListner(String message) {
                Logger.errorLog("checkForTACUpdates = " + message);
            }
        });
        termsConditionsApi.getTermsConditions();
    }

    // ------------------------------------------------------------------------------------------
    // Billboards
    // ------------------------------------------------------------------------------------------

    /**
     * Loads the billboard image (the progress bar is hidden when loading ends) and makes it open the
     * billboard target on tap. isCenterCrop fills the view, cropping the image.
     */
    public static void populateBillBoard(ImageView imageView, final BillBoard billBoard, final Context context,
                                         boolean isCenterCrop, final ProgressBar progressBar) {
        if (isEmpty(billBoard.Image) && progressBar != null) {
            // Picasso calls back only for a request that has an image.
            progressBar.setVisibility(View.GONE);
        }
        RequestCreator requestCreator = picassoRequest(context, billBoard.Image);
        if (isCenterCrop) {
            requestCreator.fit().centerCrop();
        }
        requestCreator.into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                if (progressBar != null) progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                if (progressBar != null) progressBar.setVisibility(View.GONE);
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A billboard without a valid URL is not clickable. The click is counted only when
                // online; the listing or URL opens anyway.
                if (!isValidURL(billBoard.Url)) {
                    return;
                }
                if (isNetworkAvailable(context)) {
                    updateBillBoardClick(context, billBoard.csAdImageId);
                }
                if (billBoard.csID != null && billBoard.csID.length() > 0
                        && billBoard.csListingType != null && billBoard.csListingType.length() > 0) {
                    ViewListing(context, billBoard);
                } else {
                    openUrl(context, billBoard.Url);
                }
            }
        });
    }

    /**
     * Reports a billboard click to /billboardclick on a worker thread; the reply is only logged.
     */
    public static void updateBillBoardClick(final Context context, final String csAdImageId) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest httpAppRequest = new HttpAppRequest(context);
                try {
                    JSONObject jsonParam = new JSONObject();
                    JSONObject jsonData = new JSONObject();
                    if (context.getResources().getBoolean(R.bool.isTablet)) {
                        jsonData.put("deviceid", AppConstants.ANDROID_TABLET_CODE);
                    } else {
                        jsonData.put("deviceid", AppConstants.ANDROID_MOBILE_CODE);
                    }
                    jsonData.put("adimage_id", csAdImageId);
                    jsonParam.put("data", jsonData);
                    jsonParam.put("lang", getLangCode());

                    AppResponse response = httpAppRequest.putJSONData(
                            WorkAppApplication.RELEASE_MODE.getBaseURL() + "/billboardclick", jsonParam.toString(), true);
                    if (response.getStatusCode() == 200) {
                        Logger.errorLog("billboardclick = " + response.getContentData());
                    }
                } catch (Exception e) {
                    Logger.errorLog("billboardclick = " + e.getMessage());
                }
            }
        });
        thread.start();
    }

    /**
     * Opens the listing a billboard points to; a type without a view screen opens the billboard URL
     * instead.
     */
    public static void ViewListing(Context context, BillBoard billBoard) {
        Intent intent = ListingOptions.getViewListingIntentForBillboard(billBoard.csID, "", billBoard.csListingType, context);
        if (intent != null) {
            context.startActivity(intent);
        } else {
            openUrl(context, billBoard.Url);
        }
    }

    private static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    // ------------------------------------------------------------------------------------------
    // C. Analytics and logging
    // ------------------------------------------------------------------------------------------

    /**
     * Records an action on a screen, e.g. ("SETTINGS", "Changes_Saved"), in Flurry (event = screen,
     * parameter Action_Performed = action) and Firebase.
     */
    public static void addActionPerformedEventOnFlurry(String csScreen, String csAction) {
        Map<String, String> params = new HashMap<>();
        params.put("Action_Performed", csAction);
        FlurryAgent.logEvent(csScreen, params);
        logFirebaseEvent(csScreen, csAction);
    }

    /**
     * Records an action in a section of a screen, e.g. ("MESSAGE_VIEW", "Message",
     * "Send_Attachments"): Flurry event = screen with parameter section = action.
     */
    public static void addActionPerformedEventSectionOnFlurry(String csScreen, String csSection, String csAction) {
        Map<String, String> params = new HashMap<>();
        params.put(csSection, csAction);
        FlurryAgent.logEvent(csScreen, params);
        logFirebaseEvent(csScreen, csSection + "_" + csAction);
    }

    private static void logFirebaseEvent(String event, String message) {
        try {
            FireBaseLogs.logEvents(event, message);
        } catch (Exception e) {
            // FireBaseLogs needs its instance from WorkAppApplication; without it nothing is sent.
            Logger.errorLog("FireBaseLogs = " + e.getMessage());
        }
    }

    /**
     * Records a non-fatal diagnostic: error log (file) and a Firebase "NON_FATAL" event.
     */
    public static void logCrashlytics(String message) {
        Logger.errorLog(AppConstants.TAG, message);
        logFirebaseEvent("NON_FATAL", message);
    }

    // ------------------------------------------------------------------------------------------
    // D. Platform and device checks
    // ------------------------------------------------------------------------------------------

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isBuildBelowLollipop() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isBuildBelowMashmallow() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    public static boolean isBuildBelowAndroid13() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static boolean isAppInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean appInstalledOrNot(String packageName, Context context) {
        return isAppInstalled(packageName, context);
    }

    /**
     * Whether some app can send an SMS.
     */
    public static boolean isDeviceHasMessagingApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    // ------------------------------------------------------------------------------------------
    // E. Validation and text helpers
    // ------------------------------------------------------------------------------------------

    public static boolean isValidEmail(String email) {
        return email != null && email.trim().length() > 0 && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * Null or blank.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * True for a remote http(s) URL, false for a local path or text.
     */
    public static boolean isValidURL(String url) {
        return url != null && URLUtil.isNetworkUrl(url) && Patterns.WEB_URL.matcher(url).matches();
    }

    public static boolean isValidJSONObject(String text) {
        if (text == null) {
            return false;
        }
        try {
            new JSONObject(text);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Adds "http://" to a web address that has no scheme, so it can be opened.
     */
    public static String formattedUrl(String url) {
        if (url == null) {
            return "";
        }
        String trimmed = url.trim();
        if (trimmed.length() > 0 && !trimmed.toLowerCase(Locale.ROOT).startsWith("http://")
                && !trimmed.toLowerCase(Locale.ROOT).startsWith("https://")) {
            trimmed = "http://" + trimmed;
        }
        return trimmed;
    }

    /**
     * Plain text of an HTML description.
     */
    @SuppressWarnings("deprecation")
    public static String replaceHTMLTags(String html) {
        if (html == null) {
            return "";
        }
        Spanned spanned = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html);
        return spanned.toString().trim();
    }

    /**
     * Groups the digits before the decimal point in threes: "1234567.5" gives "1,234,567.5".
     */
    public static String regexCommafy(String number) {
        if (number == null) {
            return "";
        }
        String integerPart = number;
        String fractionPart = "";
        int dot = number.indexOf('.');
        if (dot >= 0) {
            integerPart = number.substring(0, dot);
            fractionPart = number.substring(dot);
        }
        return integerPart.replaceAll("(\\d)(?=(\\d{3})+$)", "$1,") + fractionPart;
    }

    /**
     * Upper-cases the first letter of every word: "real estate" gives "Real Estate".
     */
    public static String capitalizeFirstLetterSentence(String text) {
        if (text == null || text.length() == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        boolean isWordStart = true;
        for (char c : text.toCharArray()) {
            if (Character.isWhitespace(c)) {
                isWordStart = true;
                builder.append(c);
            } else if (isWordStart) {
                builder.append(Character.toUpperCase(c));
                isWordStart = false;
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * Random opaque colour for an initials avatar.
     */
    public static int getRandomColor() {
        Random random = new Random();
        return Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));
    }

    /**
     * Initials of the first two words: "Sample Company Pty" gives "SC".
     */
    public static String getShortName(String name) {
        if (name == null) {
            return "";
        }
        StringBuilder initials = new StringBuilder();
        for (String word : name.trim().split("\\s+")) {
            if (word.length() > 0) {
                initials.appendCodePoint(Character.toUpperCase(word.codePointAt(0)));
                if (initials.length() >= 2) {
                    break;
                }
            }
        }
        return initials.toString();
    }

    /**
     * Removes escaping backslashes: "O\'Brien" gives "O'Brien", "\\" gives "\".
     */
    public static String stripSlashes(String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll("\\\\(.)", "$1");
    }

    /**
     * True when the text is made of emoji only (with their joiners, variation selectors and
     * skin-tone modifiers).
     */
    public static boolean isEmoji(String text) {
        if (text == null || text.length() == 0) {
            return false;
        }
        int index = 0;
        while (index < text.length()) {
            int codePoint = text.codePointAt(index);
            if (!isEmojiCodePoint(codePoint) && !isEmojiJoiner(codePoint)) {
                return false;
            }
            index += Character.charCount(codePoint);
        }
        return countEmjis(text) > 0;
    }

    /**
     * Number of emoji in the text; joiners, variation selectors, skin-tone modifiers and the code
     * points joined by a zero-width joiner do not count again.
     */
    public static int countEmjis(String text) {
        if (text == null) {
            return 0;
        }
        int count = 0;
        boolean isJoined = false;
        boolean isOpenFlag = false;
        int index = 0;
        while (index < text.length()) {
            int codePoint = text.codePointAt(index);
            if (codePoint == 0x200D) {
                isJoined = true;
            } else if (isEmojiCodePoint(codePoint) && !isEmojiJoiner(codePoint)) {
                boolean isRegionalIndicator = codePoint >= 0x1F1E6 && codePoint <= 0x1F1FF;
                // A flag is a pair of regional indicators and counts once.
                if (!isJoined && !(isRegionalIndicator && isOpenFlag)) {
                    count++;
                }
                isOpenFlag = isRegionalIndicator && !isOpenFlag;
                isJoined = false;
            }
            index += Character.charCount(codePoint);
        }
        return count;
    }

    private static boolean isEmojiJoiner(int codePoint) {
        return codePoint == 0x200D                                   // zero-width joiner
                || (codePoint >= 0xFE00 && codePoint <= 0xFE0F)      // variation selectors
                || (codePoint >= 0x1F3FB && codePoint <= 0x1F3FF)    // skin-tone modifiers
                || codePoint == 0x20E3;                              // keycap
    }

    private static boolean isEmojiCodePoint(int codePoint) {
        if (isEmojiJoiner(codePoint)) {
            return true;
        }
        return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)        // symbols, pictographs, emoticons
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)      // misc symbols, dingbats
                || (codePoint >= 0x2300 && codePoint <= 0x23FF)      // misc technical
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)      // arrows, stars
                || (codePoint >= 0xE0020 && codePoint <= 0xE007F)    // flag tags
                || codePoint == 0x00A9 || codePoint == 0x00AE || codePoint == 0x203C
                || codePoint == 0x2049 || codePoint == 0x2122 || codePoint == 0x2139
                || (codePoint >= 0x2194 && codePoint <= 0x21AA)
                || codePoint == 0x3030 || codePoint == 0x303D || codePoint == 0x3297 || codePoint == 0x3299;
    }

    // ------------------------------------------------------------------------------------------
    // F. Views: colours, drawables, sizes, backgrounds
    // ------------------------------------------------------------------------------------------

    public static Drawable getAppImageDrawable(int drawableResId, Context context) {
        return ContextCompat.getDrawable(context, drawableResId);
    }

    public static int getAppColor(int colorResId, Context context) {
        return ContextCompat.getColor(context, colorResId);
    }

    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void setViewBackground(View view, int drawableResId, Context context) {
        view.setBackground(getAppImageDrawable(drawableResId, context));
    }

    /**
     * Lets a multi-line EditText scroll inside a scrolling parent: while it is touched the parent
     * may not intercept, and scrolling goes back to the parent on ACTION_UP.
     */
    public static EditText getVerticalScrollableEdittext(EditText editText, Context context) {
        editText.setVerticalScrollBarEnabled(true);
        editText.setMovementMethod(new ScrollingMovementMethod());
        editText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
        return editText;
    }

    public static void showShimmerLayout(ShimmerLayout shimmerLayout) {
        shimmerLayout.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmerAnimation();
    }

    public static void hideShimmerLayout(ShimmerLayout shimmerLayout) {
        shimmerLayout.stopShimmerAnimation();
        shimmerLayout.setVisibility(View.GONE);
    }

    // ------------------------------------------------------------------------------------------
    // G. Image loading into views (Picasso)
    // ------------------------------------------------------------------------------------------

    /**
     * Picasso request for a URL or a local path. An empty path gives a request with no image
     * (Picasso rejects ""), a path starting with "/" is read as a file.
     */
    private static RequestCreator picassoRequest(Context context, String path) {
        Picasso picasso = Picasso.with(context);
        if (path == null || path.trim().length() == 0) {
            return picasso.load((String) null);
        }
        if (path.startsWith("/")) {
            return picasso.load(new File(path));
        }
        return picasso.load(path);
    }

    /**
     * Keeps the whole image but no larger than the screen, whatever the view's size (wrap_content
     * views have none before the image is set).
     */
    private static RequestCreator scaleDownToScreen(Context context, RequestCreator requestCreator) {
        int side = Math.max(context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels);
        return requestCreator.resize(side, side).centerInside().onlyScaleDown();
    }

    public static void ShowImage(Context context, ImageView imageView, String url) {
        picassoRequest(context, url).into(imageView);
    }

    /**
     * Same as ShowImage with the shared listing placeholder while loading and on failure.
     */
    public static void showImage(Context context, ImageView imageView, String url) {
        picassoRequest(context, url)
                .placeholder(R.drawable.single_image_placeholder)
                .error(R.drawable.single_image_placeholder)
                .into(imageView);
    }

    public static void ShowImageWithCrop(Context context, ImageView imageView, String url) {
        picassoRequest(context, url).fit().centerCrop().into(imageView);
    }

    public static void ShowImageFromDir(Context context, ImageView imageView, String localPath) {
        if (localPath == null || localPath.length() == 0) {
            picassoRequest(context, null).into(imageView);
            return;
        }
        scaleDownToScreen(context, Picasso.with(context).load(new File(localPath))).into(imageView);
    }

    public static void ShowImageWithPlaceHolder(Context context, ImageView imageView, String url, Drawable placeholder) {
        picassoRequest(context, url).placeholder(placeholder).error(placeholder).into(imageView);
    }

    /**
     * isCache false reads and stores nothing in the memory cache (image just replaced). The
     * placeholder may be null.
     */
    public static void ShowImageCacheStatus(Context context, ImageView imageView, String url, boolean isCache, Drawable placeholder) {
        RequestCreator requestCreator = picassoRequest(context, url);
        if (!isCache) {
            requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
        }
        if (placeholder != null) {
            requestCreator.placeholder(placeholder).error(placeholder);
        }
        requestCreator.into(imageView);
    }

    /**
     * Gallery cell: same options as ShowImageCacheStatus, scaled down to the screen.
     */
    public static void showImageGalleryView(Context context, ImageView imageView, String url, boolean isCache, Drawable placeholder) {
        RequestCreator requestCreator = scaleDownToScreen(context, picassoRequest(context, url));
        if (!isCache) {
            requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
        }
        if (placeholder != null) {
            requestCreator.placeholder(placeholder).error(placeholder);
        }
        requestCreator.into(imageView);
    }

    public static void ShowImageWithoutCache(Context context, ImageView imageView, String url) {
        picassoRequest(context, url)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .into(imageView);
    }

    public static void ShowImageRoundedCorner(Context context, ImageView imageView, String url) {
        picassoRequest(context, url).transform(new RoundedCornersTransformation(dpToPx(8, context))).into(imageView);
    }

    /**
     * Full-size image for the full-screen viewer, scaled down to the screen.
     */
    public static void showNormalFullScreenImage(Context context, ImageView imageView, String url) {
        scaleDownToScreen(context, picassoRequest(context, url)).into(imageView);
    }

    /**
     * Circular avatar; without an image the single or group placeholder is shown.
     */
    public static void showCircularImageFromURL(Context context, ImageView imageView, String url, boolean isSingle) {
        int placeholder = isSingle ? R.drawable.single_image_placeholder : R.drawable.group_image_placeholder;
        picassoRequest(context, url)
                .placeholder(placeholder)
                .error(placeholder)
                .transform(new CircleTransformation())
                .into(imageView);
    }

    /**
     * Drops the cached copy of an image whose file was uploaded again under the same URL.
     */
    public static void resetPicassoCache(Context context, String url) {
        if (url != null && url.length() > 0) {
            Picasso.with(context).invalidate(url);
        }
    }

    private static class CircleTransformation implements Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;
            Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
            if (squared != source) {
                source.recycle();
            }
            Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            float radius = size / 2f;
            canvas.drawCircle(radius, radius, radius, paint);
            squared.recycle();
            return result;
        }

        @Override
        public String key() {
            return "circle";
        }
    }

    private static class RoundedCornersTransformation implements Transformation {
        private final int radius;

        RoundedCornersTransformation(int radius) {
            this.radius = radius;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
            source.recycle();
            return result;
        }

        @Override
        public String key() {
            return "rounded_" + radius;
        }
    }

    // ------------------------------------------------------------------------------------------
    // H. Files, paths, media, bitmaps
    // ------------------------------------------------------------------------------------------

    /**
     * Last segment of a path or URL: ".../large/a.jpg" gives "a.jpg".
     */
    public static String getFileNameFromPath(String path) {
        if (path == null) {
            return "";
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Extension without the dot, "" when there is none: "cv.PDF" gives "PDF".
     */
    public static String getFileExt(String path) {
        String fileName = getFileNameFromPath(path);
        int dot = fileName.lastIndexOf('.');
        return (dot >= 0) ? fileName.substring(dot + 1) : "";
    }

    /**
     * Thumbnail of a video attachment: the same path or URL with the extension replaced by ".jpg".
     */
    public static String getThumbnailPath(String videoPath) {
        if (videoPath == null) {
            return "";
        }
        int dot = videoPath.lastIndexOf('.');
        int slash = videoPath.lastIndexOf('/');
        if (dot > slash) {
            return videoPath.substring(0, dot) + ".jpg";
        }
        return videoPath + ".jpg";
    }

    /**
     * Unique file name of the signed-in user: "<userId>_<millis>.<extension>".
     */
    public static String generateFileName(String extension) {
        return AppConstants.appContact.csUserID + "_" + System.currentTimeMillis() + "." + extension;
    }

    /**
     * Sorts media by their order (nMediaIndex), lowest first.
     */
    public static void sortImageInfoList(List<MediaInfo> mediaInfoList) {
        if (mediaInfoList == null) {
            return;
        }
        Collections.sort(mediaInfoList, new Comparator<MediaInfo>() {
            @Override
            public int compare(MediaInfo first, MediaInfo second) {
                return Integer.compare(first.nMediaIndex, second.nMediaIndex);
            }
        });
    }

    /**
     * App media folder on the app's external storage ("<external files>/WorkApp"), created when
     * missing.
     */
    public static File getExternalWorkAppFolderPath(Context context) {
        File baseDir = context.getExternalFilesDir(null);
        if (baseDir == null) {
            baseDir = context.getFilesDir();
        }
        File folder = new File(baseDir, AppConstants.WORKAPP_DIR);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    /**
     * Same folder for callers without a context, through the application object.
     */
    public static File getExternalWorkAppFolderPath() {
        return getExternalWorkAppFolderPath(WorkAppApplication.getInstance());
    }

    /**
     * Local copy of a chat file: "<WorkApp folder>/<threadId>/<Large|Medium>/<fileName>". The
     * folders are created so the caller can write there.
     */
    public static String getLocalPathOfFile(Context context, String fileName, String threadId, boolean isLarge) {
        File folder = new File(getExternalWorkAppFolderPath(context),
                threadId + File.separator + (isLarge ? AppConstants.LARGE_DIR : AppConstants.MEDIUM_DIR));
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, getFileNameFromPath(fileName)).getAbsolutePath();
    }

    public static String getLocalPathOfFile(String fileName, String threadId, boolean isLarge) {
        return getLocalPathOfFile(WorkAppApplication.getInstance(), fileName, threadId, isLarge);
    }

    /**
     * Local copy of a chat attachment given by its URL.
     */
    public static String getLocalFilePath(Context context, String url, String threadId, boolean isLarge) {
        return getLocalPathOfFile(context, getFileNameFromPath(url), threadId, isLarge);
    }

    public static String getLocalFilePath(String url, String threadId, boolean isLarge) {
        return getLocalFilePath(WorkAppApplication.getInstance(), url, threadId, isLarge);
    }

    public static boolean isLocalFileAvailable(Context context, String url, String threadId, boolean isLarge) {
        return new File(getLocalFilePath(context, url, threadId, isLarge)).exists();
    }

    /**
     * Target file for ACTION_IMAGE_CAPTURE in the app's pictures folder, shared through the
     * FileProvider.
     */
    public static File getPathForCameraImage(Context context) {
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (folder == null) {
            folder = context.getFilesDir();
        }
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return new File(folder, "IMG_" + timeStamp + ".jpg");
    }

    /**
     * Cache folder for large images to crop, created when missing.
     */
    public static String getCacheLargeImageDirectoryPath(Context context) {
        File baseDir = context.getExternalCacheDir();
        if (baseDir == null) {
            baseDir = context.getCacheDir();
        }
        File folder = new File(baseDir, AppConstants.LARGE_DIR);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    /**
     * Empties the external cache folder (images cached by the viewers).
     */
    public static void cleanExternalCacheDir(Context context) {
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            return;
        }
        File[] children = cacheDir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteDir(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteDir(child);
                }
            }
        }
        file.delete();
    }

    /**
     * Copies a file, creating the target folder. Returns false when the copy failed.
     */
    public static boolean copyFile(Context context, String sourcePath, String targetPath) {
        File target = new File(targetPath);
        if (target.getParentFile() != null && !target.getParentFile().exists()) {
            target.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(sourcePath); OutputStream out = new FileOutputStream(target)) {
            copyStream(in, out);
            return true;
        } catch (Exception e) {
            Logger.errorLog(context, "copyFile = " + e.getMessage(), true);
            return false;
        }
    }

    private static void copyStream(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }

    /**
     * Copies the content behind a picked Uri to a local path. Returns false when it failed.
     */
    public static boolean saveFileFromURI(Context context, Uri uri, String path) {
        File target = new File(path);
        if (target.getParentFile() != null && !target.getParentFile().exists()) {
            target.getParentFile().mkdirs();
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                return false;
            }
            copyStream(in, out);
            return true;
        } catch (Exception e) {
            Logger.errorLog(context, "saveFileFromURI = " + e.getMessage(), true);
            return false;
        }
    }

    /**
     * File path of a picked Uri. A file Uri gives its path; a content Uri gives the MediaStore data
     * path, or, when the provider has none, the path of a copy made in the cache folder.
     */
    public static String getRealPathFromURI(Uri uri, Context context) {
        if (uri == null) {
            return "";
        }
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String displayName = null;
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (dataIndex >= 0) {
                    String path = cursor.getString(dataIndex);
                    if (path != null && path.length() > 0 && new File(path).canRead()) {
                        return path;
                    }
                }
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex >= 0) {
                    displayName = cursor.getString(nameIndex);
                }
            }
        } catch (Exception e) {
            Logger.errorLog("getRealPathFromURI = " + e.getMessage());
        }
        if (displayName == null || displayName.length() == 0) {
            String extension = getExtensionFromMimeType(context, uri);
            displayName = "picked_" + System.currentTimeMillis() + (extension.length() > 0 ? "." + extension : "");
        }
        String copyPath = new File(context.getCacheDir(), new File(displayName).getName()).getAbsolutePath();
        return saveFileFromURI(context, uri, copyPath) ? copyPath : "";
    }

    public static Uri getUriFromPath(String path) {
        return Uri.fromFile(new File(path));
    }

    /**
     * MIME type of a content or file Uri; null when unknown.
     */
    public static String getMimeType(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            return context.getContentResolver().getType(uri);
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        if (extension == null || extension.length() == 0) {
            extension = getFileExt(uri.getPath());
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
    }

    /**
     * File extension for the MIME type of the Uri, "" when unknown.
     */
    public static String getExtensionFromMimeType(Context context, Uri uri) {
        String mimeType = getMimeType(context, uri);
        if (mimeType == null) {
            return "";
        }
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        return extension == null ? "" : extension;
    }

    /**
     * MediaStore content Uri of a video file, or a FileProvider Uri when the file is not indexed.
     */
    public static Uri getVideoContentUriFromPath(String path, Context context) {
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=?", new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            }
        } catch (Exception e) {
            Logger.errorLog("getVideoContentUriFromPath = " + e.getMessage());
        }
        return FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, new File(path));
    }

    /**
     * Reads a whole text file; "" when it cannot be read.
     */
    public static String getContentOfFile(File file) {
        StringBuilder content = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            char[] buffer = new char[8192];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                content.append(buffer, 0, read);
            }
        } catch (Exception e) {
            return "";
        }
        return content.toString();
    }

    public static void writeContentIntoFile(Context context, String content, String path, boolean isAppend) {
        File file = new File(path);
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        try (FileWriter writer = new FileWriter(file, isAppend)) {
            writer.write(content);
            writer.flush();
        } catch (Exception e) {
            Logger.errorLog(context, "writeContentIntoFile = " + e.getMessage(), true);
        }
    }

    /**
     * Writes a bitmap as JPEG; returns the file, or null when there is no bitmap or writing failed.
     */
    public static File putBitmapInDisk(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return null;
        }
        File file = new File(path);
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            return file;
        } catch (Exception e) {
            Logger.errorLog("putBitmapInDisk = " + e.getMessage());
            return null;
        }
    }

    public static Bitmap decodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Decodes with the largest power-of-two sampling that keeps both sides at least size pixels.
     */
    public static Bitmap decodeFileWithSize(String path, int size) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sampleSize = 1;
        while (bounds.outWidth / (sampleSize * 2) >= size && bounds.outHeight / (sampleSize * 2) >= size) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap getRotatedBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Saves a chat attachment to folder/fileName through the download manager, which shows the
     * progress and completion notification.
     */
    public static void downloadFile(String url, String folder, String fileName, Context context) {
        File target = new File(folder, fileName);
        if (target.getParentFile() != null && !target.getParentFile().exists()) {
            target.getParentFile().mkdirs();
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationUri(Uri.fromFile(target));
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager != null) {
            downloadManager.enqueue(request);
        }
    }

    /**
     * Downloads a picture to destPath on the calling thread (not the main thread). Returns false
     * when the download failed.
     */
    public static boolean downloadPicture(String url, String destPath) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(true);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(destPath)) {
                copyStream(in, out);
            }
            return true;
        } catch (Exception e) {
            Logger.errorLog("downloadPicture = " + e.getMessage());
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // ------------------------------------------------------------------------------------------
    // I. Date and time formatting (timestamps in Unix seconds)
    // ------------------------------------------------------------------------------------------

    private static String formatSeconds(long seconds, String pattern, TimeZone timeZone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(timeZone);
        return format.format(new Date(seconds * 1000L));
    }

    /**
     * A media duration in seconds as "MM:SS": 7 gives "00:07", 75 gives "01:15".
     */
    public static String getDurationText(long seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * "12 Mar 2024" when isDateOnly, else "12 Mar 2024 04:30 PM", in the device time zone.
     */
    public static String getDateTimeInString(long seconds, boolean isDateOnly) {
        return formatSeconds(seconds, isDateOnly ? "dd MMM yyyy" : "dd MMM yyyy hh:mm a", TimeZone.getDefault());
    }

    /**
     * Same as getDateTimeInString but in GMT, for dates the server stores without an offset.
     */
    public static String getDateTimeWithoutOffSetInString(long seconds, boolean isDateOnly) {
        return formatSeconds(seconds, isDateOnly ? "dd MMM yyyy" : "dd MMM yyyy hh:mm a", TimeZone.getTimeZone("GMT"));
    }

    /**
     * Date (and time) in the device's own locale format and time zone.
     */
    public static String getLocalDateTimeInString(long seconds, boolean isDateOnly) {
        DateFormat format = isDateOnly ? DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())
                : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault());
        format.setTimeZone(TimeZone.getDefault());
        return format.format(new Date(seconds * 1000L));
    }

    /**
     * Month first: "Mar 12, 2024" or "Mar 12, 2024 04:30 PM", device time zone.
     */
    public static String getLocalDateTimeInAmericanFormat(long seconds, boolean isDateOnly) {
        return formatSeconds(seconds, isDateOnly ? "MMM dd, yyyy" : "MMM dd, yyyy hh:mm a", TimeZone.getDefault());
    }

    /**
     * Month first in GMT: event times are picked and stored as GMT wall-clock times.
     */
    public static String getLocalDateTimeInAmericanFormatForEvent(long seconds, boolean isDateOnly) {
        return formatSeconds(seconds, isDateOnly ? "MMM dd, yyyy" : "MMM dd, yyyy hh:mm a", TimeZone.getTimeZone("GMT"));
    }

    public static String getEventDateTimeInString(long seconds) {
        return getEventDateTimeInString(seconds, false);
    }

    /**
     * Event date (and time) in GMT.
     */
    public static String getEventDateTimeInString(long seconds, boolean isDateOnly) {
        return formatSeconds(seconds, isDateOnly ? "EEE, dd MMM yyyy" : "dd MMM yyyy hh:mm a", TimeZone.getTimeZone("GMT"));
    }

    public static String getEventDateInString(long seconds) {
        return formatSeconds(seconds, "dd MMM yyyy", TimeZone.getTimeZone("GMT"));
    }

    public static String getTaskDateTimeInString(long seconds) {
        return formatSeconds(seconds, "EEE, dd MMM yyyy", TimeZone.getDefault());
    }

    public static String getTimeInString(long seconds) {
        return formatSeconds(seconds, "hh:mm a", TimeZone.getDefault());
    }

    public static String getTimeInString24Hour(long seconds) {
        return formatSeconds(seconds, "HH:mm", TimeZone.getDefault());
    }

    public static String getGMTTimeInString(long seconds) {
        return formatSeconds(seconds, "hh:mm a", TimeZone.getTimeZone("GMT"));
    }

    /**
     * "12 Mar 2024", words separated by spaces.
     */
    public static String dateFromStampinSpaceSeparated(long seconds) {
        return formatSeconds(seconds, "dd MMM yyyy", TimeZone.getDefault());
    }

    /**
     * Order date.
     */
    public static String getDateFromTimeStamp(long seconds) {
        return formatSeconds(seconds, "dd MMM yyyy", TimeZone.getDefault());
    }

    public static String getCurrentDate() {
        return formatSeconds(System.currentTimeMillis() / 1000L, "dd MMM yyyy", TimeZone.getDefault());
    }

    public static String getCurrentDateTimeInString() {
        return formatSeconds(System.currentTimeMillis() / 1000L, "dd MMM yyyy hh:mm a", TimeZone.getDefault());
    }

    public static String convertDateToString(Date date) {
        return new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.getDefault()).format(date);
    }

    /**
     * Formats a time in milliseconds with the given pattern.
     */
    public static String unixToStringDateTime(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Formats a time in Unix seconds with the given pattern.
     */
    public static String unixToStringDateTime(long seconds, String pattern) {
        return unixToStringDateTime(pattern, seconds * 1000L);
    }

    /**
     * Conversation list date: the time for today, "Yesterday", else the date.
     */
    public static String getMessageDateTimeInString(long seconds) {
        Date messageDate = new Date(seconds * 1000L);
        Date now = new Date();
        if (isDateEqual(messageDate, now, true)) {
            return getTimeInString(seconds);
        }
        Date yesterday = new Date(now.getTime() - 24L * 60 * 60 * 1000);
        if (isDateEqual(messageDate, yesterday, true)) {
            Context context = WorkAppApplication.getInstance();
            return context != null ? context.getString(R.string.id_yesterday) : getDateTimeInString(seconds, true);
        }
        return formatSeconds(seconds, "dd/MM/yyyy", TimeZone.getDefault());
    }

    /**
     * Chat bubble time: the time for today, else day, month and time.
     */
    public static String getMessageRowDateTimeInString(long seconds) {
        if (isDateEqual(new Date(seconds * 1000L), new Date(), true)) {
            return getTimeInString(seconds);
        }
        return formatSeconds(seconds, "dd MMM, hh:mm a", TimeZone.getDefault());
    }

    /**
     * Job closing date and time.
     */
    public static String getJobCloseTiming(long seconds) {
        return formatSeconds(seconds, "dd MMM yyyy, hh:mm a", TimeZone.getDefault());
    }

    /**
     * Moves a job expiry to 17:00:00 local time of the same day.
     */
    public static long formatJobExpiryToShowFivePM(long seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(seconds * 1000L);
        calendar.set(Calendar.HOUR_OF_DAY, 17);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() / 1000L;
    }

    public static int getHoursFromMinutes(int minutes) {
        return minutes / 60;
    }

    public static int getDaysFromMinutes(int minutes) {
        return minutes / (60 * 24);
    }

    /**
     * "Refreshed x ago" line; past 30 whole days the fixed "over ... days ago" text.
     */
    public static String getLastRefreshedDate(long updateDateSeconds, Context context) {
        long today = System.currentTimeMillis();
        long updateDateMillis = updateDateSeconds * 1000L;
        float difference = (today - updateDateMillis) / (float) (1000 * 60 * 60 * 24);
        long days = Math.round(difference < 1 ? 0 : difference);
        if (days > 30) {
            return context.getResources().getString(R.string.id_refreshed) + " "
                    + context.getResources().getString(R.string.id_over_xx_days_ago);
        }
        TimeDifference timeDifference = new TimeDifference(today, updateDateMillis, false, context);
        return String.format(context.getResources().getString(R.string.id_refreshed_ago),
                timeDifference.getDifferenceString().toLowerCase());
    }

    /**
     * Whether first and second fall on the same day (isDateOnly) or the same instant.
     */
    public static boolean isDateEqual(Date first, Date second, boolean isDateOnly) {
        return compareDates(first, second, isDateOnly) == 0;
    }

    public static boolean isDateGreaterOrEqual(Date first, Date second, boolean isDateOnly) {
        return compareDates(first, second, isDateOnly) >= 0;
    }

    public static boolean isDateLessOrEqual(Date first, Date second, boolean isDateOnly) {
        return compareDates(first, second, isDateOnly) <= 0;
    }

    private static int compareDates(Date first, Date second, boolean isDateOnly) {
        if (!isDateOnly) {
            return first.compareTo(second);
        }
        Calendar calendarFirst = Calendar.getInstance();
        calendarFirst.setTime(first);
        Calendar calendarSecond = Calendar.getInstance();
        calendarSecond.setTime(second);
        int result = Integer.compare(calendarFirst.get(Calendar.YEAR), calendarSecond.get(Calendar.YEAR));
        if (result == 0) {
            result = Integer.compare(calendarFirst.get(Calendar.DAY_OF_YEAR), calendarSecond.get(Calendar.DAY_OF_YEAR));
        }
        return result;
    }

    // ------------------------------------------------------------------------------------------
    // J. Prices, distance, delivery
    // ------------------------------------------------------------------------------------------

    /**
     * True when there is no price: empty, not a number, or zero.
     */
    public static boolean isPriceZero(String amount) {
        if (isEmpty(amount)) {
            return true;
        }
        try {
            return Double.parseDouble(amount.replace(",", "").trim()) == 0;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /**
     * Amount with grouped thousands and at most two decimals: "1500.50" gives "1,500.5",
     * "2000.00" gives "2,000". Text that is not a number is returned as it is.
     */
    public static String getFormattedPriceWithoutCurrency(String amount) {
        if (isEmpty(amount)) {
            return "";
        }
        try {
            double value = Double.parseDouble(amount.replace(",", "").trim());
            return new DecimalFormat("#,##0.##").format(value);
        } catch (NumberFormatException e) {
            return amount;
        }
    }

    /**
     * "1,500 AUD" plus " / <interval>" when the price is not a sale price (rent, lease, pay) and an
     * interval is given. The caller puts the currency symbol in front.
     */
    public static String getFormattedPrice(String amount, String currency, OptionType paymentInterval, boolean isSale) {
        StringBuilder price = new StringBuilder(getFormattedPriceWithoutCurrency(amount));
        if (currency != null && currency.length() > 0) {
            price.append(" ").append(currency);
        }
        if (!isSale && paymentInterval != null && paymentInterval.csOptionName != null && paymentInterval.csOptionName.length() > 0) {
            price.append(" / ").append(paymentInterval.csOptionName);
        }
        return price.toString();
    }

    /**
     * Price of an auto or RV row: the interval is added unless the vehicle is for sale.
     */
    public static String getFormattedPriceForAuto(String amount, String currencyCode, OptionType paymentInterval, String autoFor) {
        return getFormattedPrice(amount, currencyCode, paymentInterval, AutoInformation.SALE.equalsIgnoreCase(autoFor));
    }

    /**
     * Price of a feed or search row. For autos (isAuto) the sale test uses autoFor instead of
     * isSale.
     */
    public static String getFormattedPriceWhatsFresh(String amount, String currencyCode, OptionType paymentInterval,
                                                     boolean isSale, boolean isAuto, String autoFor) {
        boolean isSalePrice = isAuto ? AutoInformation.SALE.equalsIgnoreCase(autoFor) : isSale;
        return getFormattedPrice(amount, currencyCode, paymentInterval, isSalePrice);
    }

    /**
     * Property price range of a feed row: "1,000 - 2,000 AUD" (+ interval when for rent). The
     * symbol is put in front of the maximum; the caller puts it in front of the whole text.
     */
    public static String getFormattedPriceWhatsFreshProperty(String amount, String maxAmount, String currencyCode,
                                                             OptionType paymentInterval, boolean isSale, String currencySymbol) {
        return formattedPriceMaxProperty(amount, maxAmount, currencyCode, paymentInterval, isSale, currencySymbol);
    }

    /**
     * Property price range: "1,000 - $2,000 AUD", with " / <interval>" when not for sale.
     */
    public static String formattedPriceMaxProperty(String amount, String maxAmount, String currencyCode,
                                                   OptionType paymentInterval, boolean isSale, String currencySymbol) {
        String symbol = currencySymbol == null ? "" : currencySymbol;
        return getFormattedPriceWithoutCurrency(amount) + " - " + symbol
                + getFormattedPrice(maxAmount, currencyCode, paymentInterval, isSale);
    }

    /**
     * Writes the price of a search result into its row, or hides the row's price when there is
     * none.
     */
    public static void updatePriceInSearcRow(WASearchResult waSearchResult, TextView textPrice, Context context) {
        if (isPriceZero(waSearchResult.csPrice)) {
            textPrice.setVisibility(View.GONE);
            return;
        }
        String formattedPrice;
        String listingTypeId = waSearchResult.listingType != null ? waSearchResult.listingType.csOptionID : "";
        if (listingTypeId.equalsIgnoreCase(ListingOptions.getPropertyOption(context).csOptionID)
                && !isPriceZero(waSearchResult.csPostPriceMaxAmt)) {
            formattedPrice = getFormattedPriceWhatsFreshProperty(waSearchResult.csPrice, waSearchResult.csPostPriceMaxAmt,
                    waSearchResult.csCurrencyCode, waSearchResult.paymentInterval, waSearchResult.isSale, waSearchResult.csCurrencySymbol);
        } else if (listingTypeId.equalsIgnoreCase(ListingOptions.getAutoOption(context).csOptionID)
                || listingTypeId.equalsIgnoreCase(ListingOptions.getRvAutoOption(context).csOptionID)) {
            formattedPrice = getFormattedPriceWhatsFresh(waSearchResult.csPrice, waSearchResult.csCurrencyCode,
                    waSearchResult.paymentInterval, waSearchResult.isSale, true, waSearchResult.autoFor);
        } else {
            formattedPrice = getFormattedPriceWhatsFresh(waSearchResult.csPrice, waSearchResult.csCurrencyCode,
                    waSearchResult.paymentInterval, waSearchResult.isSale, false, null);
        }
        textPrice.setText(waSearchResult.csCurrencySymbol + " " + formattedPrice);
        textPrice.setVisibility(View.VISIBLE);
    }

    /**
     * Distance in metres between two coordinates.
     */
    public static float findDistance(double latitudeFrom, double longitudeFrom, double latitudeTo, double longitudeTo) {
        float[] results = new float[1];
        Location.distanceBetween(latitudeFrom, longitudeFrom, latitudeTo, longitudeTo, results);
        return results[0];
    }

    public static double roundDouble(double value, int places) {
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Why an item cannot be delivered to this user, "" when it can. deliveryOption is one of the
     * AppConstants delivery codes; distance is in km (0 when unknown).
     */
    public static String checkDeliveryAvailability(Context context, String itemName, boolean isSameCountry,
                                                   String deliveryOption, float distance) {
        if (deliveryOption == null) {
            return "";
        }
        if (deliveryOption.equalsIgnoreCase(AppConstants.NA)) {
            return String.format(context.getString(R.string.id_delivery_not_available), itemName);
        }
        if (deliveryOption.equalsIgnoreCase(AppConstants.COUNTRY_WIDE) && !isSameCountry) {
            return String.format(context.getString(R.string.id_delivery_within_country_only), itemName);
        }
        if (deliveryOption.equalsIgnoreCase(AppConstants.INTERNATIONAL) && isSameCountry) {
            return String.format(context.getString(R.string.id_delivery_international_only), itemName);
        }
        if (deliveryOption.equalsIgnoreCase(AppConstants.PICKUP_ONLY) && !isSameCountry) {
            return String.format(context.getString(R.string.id_delivery_pickup_only_far), itemName, Math.round(distance));
        }
        return "";
    }

    // ------------------------------------------------------------------------------------------
    // K. Address and country
    // ------------------------------------------------------------------------------------------

    /**
     * Country row (currency, dial code, ...) with the given CountryXRef id, or null.
     */
    public static Country getSelectedCountry(String countryId, Context context) {
        if (countryId == null || countryId.length() == 0) {
            return null;
        }
        for (Country country : xRefTable.getCountryList(context, false)) {
            if (country.csCountryID != null && country.csCountryID.equalsIgnoreCase(countryId)) {
                return country;
            }
        }
        return null;
    }

    /**
     * Whether the owner lets the street address be shown (and there is one).
     */
    public static boolean isShowStreetAddress(AddressInfo addressInfo) {
        return addressInfo != null && addressInfo.isShowStreetAddress
                && addressInfo.csStreetAddress != null && addressInfo.csStreetAddress.trim().length() > 0;
    }

    /**
     * One-line address: the street (when it may be shown) followed by the location text, or by
     * area, city, state, postcode and country when there is no location text.
     */
    public static String getFormattedAddress(AddressInfo addressInfo) {
        if (addressInfo == null) {
            return "";
        }
        ArrayList<String> parts = new ArrayList<>();
        if (isShowStreetAddress(addressInfo)) {
            parts.add(addressInfo.csStreetAddress.trim());
        }
        if (!isEmpty(addressInfo.csLocation)) {
            parts.add(addressInfo.csLocation.trim());
        } else {
            for (String part : new String[]{addressInfo.csArea, addressInfo.csCity, addressInfo.csState,
                    addressInfo.csPostalCode, addressInfo.csCountry}) {
                if (!isEmpty(part)) {
                    parts.add(part.trim());
                }
            }
        }
        return android.text.TextUtils.join(", ", parts);
    }

    /**
     * The address text, underlined when it has coordinates (it then opens the map).
     */
    public static SpannableString getUnderlineString(AddressInfo addressInfo, String text) {
        SpannableString spannableString = new SpannableString(text == null ? "" : text);
        if (addressInfo != null && !isEmpty(addressInfo.csLatitude) && !isEmpty(addressInfo.csLongitude)) {
            spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * The phone number without a leading dialling code ("+61 400..." or "61400..." with dial code
     * "+61" give "400..."), for an input next to a separate dial-code label.
     */
    public static String getPhoneNumber(String dialCode, String phoneNumber) {
        if (phoneNumber == null) {
            return "";
        }
        String number = phoneNumber.trim();
        String code = dialCode == null ? "" : dialCode.replace("+", "").trim();
        if (number.startsWith("+")) {
            number = number.substring(1);
        }
        if (code.length() > 0 && number.startsWith(code)) {
            number = number.substring(code.length());
        }
        return number.trim();
    }

    // ------------------------------------------------------------------------------------------
    // L. Option lists, listing status, listing types
    // ------------------------------------------------------------------------------------------

    /**
     * Number of drafts in a My Home list.
     */
    public static int getDraftCount(List<MyListing> listings, Context context) {
        int count = 0;
        if (listings != null) {
            for (MyListing myListing : listings) {
                if (myListing.eStatus == ListingStatus.eDraft) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * "None" entry of payment-gateway lists; its id is empty like a gateway id "0".
     */
    public static OptionType getNoneOptionType(Context context) {
        return new OptionType(AppConstants.SELECT_OPTION_ID, context.getResources().getString(R.string.id_none));
    }

    /**
     * Model years: "Brand new" (read as the current year by the spinners), then the current year
     * and the 49 years before it.
     */
    public static ArrayList<String> get50BackYearsStringList(Context context) {
        ArrayList<String> years = new ArrayList<>();
        years.add(context.getResources().getString(R.string.id_brand_new));
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = 0; i < 50; i++) {
            years.add(String.valueOf(currentYear - i));
        }
        return years;
    }

    /**
     * Gender spinner values in the order the spinner maps them: not specified ("n"), male ("m"),
     * female ("f").
     */
    public static ArrayList<String> getGendersList(Context context) {
        ArrayList<String> genders = new ArrayList<>();
        genders.add(context.getResources().getString(R.string.id_not_specified));
        genders.add(context.getResources().getString(R.string.id_male));
        genders.add(context.getResources().getString(R.string.id_female));
        return genders;
    }

    /**
     * Sale / rent / lease search choices of a category, "All" first; property has no lease,
     * categories without prices have none.
     */
    public static ArrayList<OptionType> getPriceTypeOptionList(Context context, OptionType category) {
        ArrayList<OptionType> options = new ArrayList<>();
        if (category == null) {
            return options;
        }
        boolean isProperty = category.csOptionID.equalsIgnoreCase(ListingOptions.getPropertyOption(context).csOptionID);
        boolean isAuto = category.csOptionID.equalsIgnoreCase(ListingOptions.getAutoOption(context).csOptionID)
                || category.csOptionID.equalsIgnoreCase(ListingOptions.getRvAutoOption(context).csOptionID);
        if (isProperty || isAuto) {
            options.add(new OptionType(AppConstants.PRICE_ALL, context.getResources().getString(R.string.id_all)));
            options.add(new OptionType(AppConstants.PRICE_SALE, context.getResources().getString(R.string.id_sale)));
            options.add(new OptionType(AppConstants.PRICE_RENT, context.getResources().getString(R.string.id_rent)));
            if (isAuto) {
                options.add(new OptionType(AppConstants.PRICE_LEASE, context.getResources().getString(R.string.id_lease)));
            }
        }
        return options;
    }

    /**
     * Sort choices of a search: freshest and closest always, price for categories with prices,
     * ratings for businesses.
     */
    public static ArrayList<OptionType> getSearchOptionList(Context context, OptionType category) {
        ArrayList<OptionType> options = new ArrayList<>();
        options.add(new OptionType(AppConstants.Search_Freshest, context.getResources().getString(R.string.id_freshest)));
        options.add(new OptionType(AppConstants.Search_Closest, context.getResources().getString(R.string.id_closest)));
        if (category != null) {
            String categoryId = category.csOptionID;
            if (categoryId.equalsIgnoreCase(ListingOptions.getClassifiedOption(context).csOptionID)
                    || categoryId.equalsIgnoreCase(ListingOptions.getAutoOption(context).csOptionID)
                    || categoryId.equalsIgnoreCase(ListingOptions.getRvAutoOption(context).csOptionID)
                    || categoryId.equalsIgnoreCase(ListingOptions.getPropertyOption(context).csOptionID)
                    || categoryId.equalsIgnoreCase(ListingOptions.getProductOption(context).csOptionID)) {
                options.add(new OptionType(AppConstants.Search_Price, context.getResources().getString(R.string.id_price)));
            }
            if (categoryId.equalsIgnoreCase(ListingOptions.getBusinessOption(context).csOptionID)) {
                options.add(new OptionType(AppConstants.Search_Ratings, context.getResources().getString(R.string.id_ratings)));
            }
        }
        return options;
    }

    /**
     * Price ordering choices of a search.
     */
    public static ArrayList<OptionType> getPriceRange(Context context) {
        ArrayList<OptionType> options = new ArrayList<>();
        options.add(new OptionType(AppConstants.Price_Low_To_High, context.getResources().getString(R.string.id_price_low_to_high)));
        options.add(new OptionType(AppConstants.Price_High_To_Low, context.getResources().getString(R.string.id_price_high_to_low)));
        return options;
    }

    /**
     * Who may see a profile.
     */
    public static ArrayList<OptionType> getProfileVisibilityList(Context context) {
        ArrayList<OptionType> options = new ArrayList<>();
        options.add(new OptionType(AppConstants.VISIBILITY_EVERYONE, context.getResources().getString(R.string.id_everyone)));
        options.add(new OptionType(AppConstants.VISIBILITY_NO_ONE, context.getResources().getString(R.string.id_no_one)));
        options.add(new OptionType(AppConstants.VISIBILITY_CONTACTS_ONLY, context.getResources().getString(R.string.id_my_contacts_only)));
        return options;
    }

    /**
     * "Send enquiries to": the contact person, the whole team, or the business owner only.
     */
    public static ArrayList<OptionType> getQueryOptionList(Context context) {
        ArrayList<OptionType> options = new ArrayList<>();
        options.add(new OptionType(AppConstants.ENQUIRY_CONTACT, context.getResources().getString(R.string.id_contact_name)));
        options.add(new OptionType(AppConstants.ENQUIRY_GROUP, context.getResources().getString(R.string.id_group)));
        options.add(new OptionType(AppConstants.ENQUIRY_PRINCIPAL_ONLY, context.getResources().getString(R.string.id_business_owner)));
        return options;
    }

    /**
     * The same choices for listings of a team, with the owner first (the default selection).
     */
    public static ArrayList<OptionType> getQueryOptionListForEvent(Context context) {
        ArrayList<OptionType> options = new ArrayList<>();
        options.add(new OptionType(AppConstants.ENQUIRY_PRINCIPAL_ONLY, context.getResources().getString(R.string.id_business_owner)));
        options.add(new OptionType(AppConstants.ENQUIRY_CONTACT, context.getResources().getString(R.string.id_contact_name)));
        options.add(new OptionType(AppConstants.ENQUIRY_GROUP, context.getResources().getString(R.string.id_group)));
        return options;
    }

    /**
     * Filler row inserted before the last search result to complete a two-column grid: a sample
     * business shown with the app logo (same record as the What's Fresh filler).
     */
    public static WASearchResult getManualRecordWASearchResult(Context context) {
        WASearchResult waSearchResult = new WASearchResult();
        waSearchResult.isFakeData = true;
        if (WorkAppApplication.RELEASE_MODE == CommonEnum.ReleaseMode.eBeta)
            waSearchResult.csId = "553";
        else
            waSearchResult.csId = "1650";
        waSearchResult.csName = "Sample Company Pty Ltd.";
        waSearchResult.csDescription = "";
        waSearchResult.csPrice = "";
        waSearchResult.csLocation = context.getResources().getString(R.string.id_brisbane_aus);
        waSearchResult.nUpdateDate = 1564725801;
        waSearchResult.csCurrencyCode = "";
        waSearchResult.csCurrencySymbol = "";
        waSearchResult.csShareURL = "https://listings.example/business/SampleCompany/Sk5YUUFEdmUyc0diaWNoSzR0TTk4UT09";
        waSearchResult.csImage = "";
        waSearchResult.listingType = ListingOptions.getBusinessOption(context);
        return waSearchResult;
    }

    /**
     * Listing enum of a listing type: post types, product, promotion, everything else a profile.
     */
    public static listing.ListingType getEListingType(OptionType listingType, Context context) {
        String typeId = listingType.csOptionID;
        if (typeId.equalsIgnoreCase(ListingOptions.getAutoOption(context).csOptionID)
                || typeId.equalsIgnoreCase(ListingOptions.getRvAutoOption(context).csOptionID)
                || typeId.equalsIgnoreCase(ListingOptions.getPropertyOption(context).csOptionID)
                || typeId.equalsIgnoreCase(ListingOptions.getTaskOption(context).csOptionID)
                || typeId.equalsIgnoreCase(ListingOptions.getClassifiedOption(context).csOptionID)
                || typeId.equalsIgnoreCase(ListingOptions.getJobOption(context).csOptionID)
                || typeId.equalsIgnoreCase(ListingOptions.getEventOption(context).csOptionID)
                || typeId.equalsIgnoreCase(ListingOptions.getWantedPostOption(context).csOptionID)) {
            return listing.ListingType.ePost;
        } else if (typeId.equalsIgnoreCase(ListingOptions.getProductOption(context).csOptionID)) {
            return listing.ListingType.eProduct;
        } else if (typeId.equalsIgnoreCase(AppConstants.PROMOTION)) {
            return listing.ListingType.ePromotion;
        }
        return listing.ListingType.eProfile;
    }

    // ------------------------------------------------------------------------------------------
    // M. Contacts, chat threads, team members
    // ------------------------------------------------------------------------------------------

    /**
     * Display name: the nickname when set, else the first and last name, else the user name.
     */
    public static String getContactName(AppContact appContact) {
        if (appContact == null) {
            return "";
        }
        if (appContact.csNickName != null && appContact.csNickName.trim().length() > 0) {
            return appContact.csNickName;
        }
        return appContact.getContactName();
    }

    /**
     * 1:1 thread id: the two numeric user ids joined by "_", the smaller first, as MyXMPP builds it.
     */
    public static String getThreadID(String otherUserId, String myUserId) {
        try {
            if (Long.parseLong(otherUserId) > Long.parseLong(myUserId)) {
                return myUserId + "_" + otherUserId;
            }
        } catch (NumberFormatException e) {
            if (otherUserId.compareTo(myUserId) > 0) {
                return myUserId + "_" + otherUserId;
            }
        }
        return otherUserId + "_" + myUserId;
    }

    /**
     * The other user's id in a 1:1 thread id; "" when the id has no two parts.
     */
    public static String getOtherUserID(String threadId) {
        if (threadId == null) {
            return "";
        }
        String[] parts = threadId.split("_");
        if (parts.length < 2) {
            return "";
        }
        return parts[0].equalsIgnoreCase(AppConstants.appContact.csUserID) ? parts[1] : parts[0];
    }

    /**
     * The contact with the given user id, or null.
     */
    public static AppContact getContact(List<AppContact> appContactList, String userId) {
        if (appContactList == null || userId == null) {
            return null;
        }
        for (AppContact appContact : appContactList) {
            if (appContact != null && userId.equalsIgnoreCase(appContact.csUserID)) {
                return appContact;
            }
        }
        return null;
    }

    /**
     * Team members of a listing (TeamMemberArray: userid, username, firstname, lastname,
     * mobilenumber, ejabberd_id, is_contact, is_blocked, avatar{medium}).
     */
    public static ArrayList<AppContact> getTeamMemberList(JSONArray teamMemberArray) {
        ArrayList<AppContact> teamMembers = new ArrayList<>();
        if (teamMemberArray == null) {
            return teamMembers;
        }
        for (int index = 0; index < teamMemberArray.length(); index++) {
            JSONObject memberObject = teamMemberArray.optJSONObject(index);
            if (memberObject != null) {
                teamMembers.add(parseContactFromJson(memberObject));
            }
        }
        return teamMembers;
    }

    /**
     * Contact of a user object of a reply (listing owner, team member, order UserData). Missing
     * keys stay at their defaults.
     */
    public static AppContact parseContactFromJson(JSONObject userObject) {
        AppContact appContact = new AppContact();
        appContact.csUserID = firstNonEmpty(userObject, "userid", "UserId", "PostedByUserId", "OwnerUserId");
        appContact.csFirstName = firstNonEmpty(userObject, "firstname", "FirstName");
        appContact.csLastName = firstNonEmpty(userObject, "lastname", "LastName");
        appContact.csNickName = firstNonEmpty(userObject, "nickname");
        // As elsewhere in the app, the login user name is the user's e-mail address.
        appContact.csUserName = firstNonEmpty(userObject, "username", "UserName");
        appContact.csEmail = appContact.csUserName.length() > 0 ? appContact.csUserName : firstNonEmpty(userObject, "email");
        appContact.csThreadID = firstNonEmpty(userObject, "MessageThreadId", "thread_id");
        appContact.isContactAdded = "1".equals(firstNonEmpty(userObject, "is_contact"));
        appContact.isBlocked = "1".equals(firstNonEmpty(userObject, "is_blocked", "blocked"));

        String jabberId = firstNonEmpty(userObject, "ejabberd_id");
        if (jabberId.length() > 0) {
            appContact.csEJabberedId = MyXMPP.createEntityBareJID(jabberId);
        }

        ContactInfo contactInfo = new ContactInfo();
        contactInfo.csContactId = appContact.csUserID;
        contactInfo.csContactName = appContact.getContactName();
        contactInfo.csPhoneNumber = firstNonEmpty(userObject, "mobilenumber", "user_mobilenumber");
        contactInfo.csDialCode = firstNonEmpty(userObject, "dialing_code");
        contactInfo.csEmailAddress = appContact.csEmail;
        appContact.contactInfo = contactInfo;

        JSONObject avatarObject = userObject.optJSONObject("avatar");
        if (avatarObject != null) {
            String medium = firstNonEmpty(avatarObject, "medium", "image_medium");
            if (medium.length() > 0) {
                String small = firstNonEmpty(avatarObject, "small", "image_thumb");
                String large = firstNonEmpty(avatarObject, "large", "image_full");
                appContact.mediaInfo = new MediaInfo(-1, "", small.length() > 0 ? small : medium, medium,
                        large.length() > 0 ? large : medium);
            }
        }
        return appContact;
    }

    /**
     * First of the keys with a non-empty string value ("null" counts as empty), else "".
     */
    private static String firstNonEmpty(JSONObject object, String... keys) {
        for (String key : keys) {
            if (object.has(key) && !object.isNull(key)) {
                String value = object.optString(key, "");
                if (value.length() > 0 && !value.equalsIgnoreCase("null")) {
                    return value;
                }
            }
        }
        return "";
    }
}
