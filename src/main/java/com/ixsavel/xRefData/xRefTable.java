/*
 * Keeps reference tables sent by the server as JSON files under the app cache's xRef folder and
 * turns them into option lists for screens. Each table file holds one object keyed by the current
 * language code, which carries a Version string copied from the version table and an array stored
 * under the table's type name. Static update methods write a table, the is...Updated methods
 * compare its stamped Version with the version table's entry for the same type, and the get
 * methods parse the array into OptionType, Category or Country objects. The version table must
 * therefore be written before the tables are stamped. An instance fetches one table on a worker
 * thread and hands the parsed reply to a listener through a Handler.
 */
package com.ixsavel.xRefData;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.Category;
import com.ixsavel.classes.Country;
import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.EventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Combines static file-cache helpers, which need only a Context, with an instance side that holds
 * a Context, two Handlers and a listener for network fetches.
 */
public class xRefTable {

    // table names
    public static String csXRefFolder = "/xRef";
    /**
     * The version table is the reference for freshness: each other table's stamped Version is
     * compared against the VersionCode stored here for its type name, and getLogoURL also reads
     * it.
     */
    public static String csVersionTable = "version.txt";

    /**
     * These are plain file names joined to the xRef folder by getXRefFilePath or the language text
     * path helper. They are non-final statics, so reassigning one at run time changes where every
     * later read, write and existence check for that table goes.
     */
    public static String csLanguageTextTable = "language_text.txt";
    public static String csDeliveryOptionsTextTable = "delivery_option_text.txt";
    public static String csDeliveryTypeTextTable = "delivery_type_text.txt";
    public static String csEventTypesTable = "event_types.txt";
    public static String csProfileVisibilityTable = "profile_visibility.txt";
    public static String csIndustryClassificationTable = "industry_classification.txt";
    public static String csCommunityTypeTable = "community_type.txt";
    public static String csMachineCategoryTable = "machine_category.txt";
    public static String csMachineSubCategoryTable = "machine_sub_category.txt";
    public static String csCountryTable = "country.text";
    public static String csSkillsTable = "skills_text.txt";
    public static String csEmptyVideosTable = "empty_videos_text.txt";
    public static String csTaskCategoryTable = "task_category_text.txt";
    public static String csTaskBudgetRateTypeTable = "task_budget_rate_type_text.txt";
    public static String csUpdateReasonTypeTable = "updateReasonType_text.txt";

    public static String csBusinessTypeTable = "businessType.txt";
    public static String csPaymentGatewayTable = "paymentGateway.txt";
    public static String csAutoTypeTable = "autoType.txt";
    public static String csAutoSalePriceTypeTable = "autoSalePriceType.txt";
    public static String csPropertyTypeTable = "propertyType.txt";
    public static String csPropertyInspectionTypeTable = "propertyInspectionType.txt";
    public static String csPropertySaleTypeTable = "propertySaleType.txt";
    public static String csLandSizeTable = "landSizeType.txt";
    public static String csPaymentIntervalTable = "paymentInterval.txt";
    public static String csAutoFuelTypeTable = "autoFuelType.txt";
    public static String csAutoBodyTypeTable = "autoBodyType.txt";
    public static String csAutoMakeTable = "autoMakeType.txt";
    public static String csAutoColorTable = "autoColorType.txt";


    // type names
    public static String TYPE_VERSION = "Version";

    /**
     * Each type name plays three roles: the key of the array inside a table file, the
     * VersionEntity looked up in the version table when stamping and checking, and the key under
     * which the update methods expect the array in the server reply. A table is found and judged
     * current only when all three agree.
     */
    public static String TYPE_EVENT_TYPES = "EventTypeXRef";
    public static String TYPE_PROFILE_VISIBILITY = "ProfileVisibilityTypeXRef";

    public static String TYPE_INDUSTRY_CLASS = "IndustryClassXRef";
    public static String TYPE_COMMUNITY_TYPES = "CommunityTypeXRef";

    public static String TYPE_DELIVERY_OPTIONS = "DeliveryChargeOptionXRef";
    public static String TYPE_DELIVERY_TYPE = "DeliveryChargeTypeXRef";

    public static String TYPE_MACHINERY_CATEGORY = "MachineryCategoryXRef";
    public static String TYPE_MACHINERY_SUB_CATEGORY = "MachinerySubCategoryXRef";

    public static String TYPE_COUNTRY = "CountryXRef";

    public static String TYPE_LANGUAGE = "LanguageTextXRef";

    public static String TYPE_SKILLS = "SkillXRef";

    /**
     * Entries under this type carry viewname and url fields rather than an id and a description;
     * see getEmptyVideoList.
     */
    public static String TYPE_EMPTY_VIDEO = "blankviews_videos";

    public static String TYPE_TASK_CATEGORY = "TaskCategoryXRef";
    public static String TYPE_TASK_BUDGET_RATE_TYPE = "TaskBudgetRateTypeXRef";
    public static String TYPE_UPDATE_REASON_TYPE = "UpdateReasonTypeXRef";

    public static String TYPE_BUSINESS_TYPE = "BusinessTypeXRef";
    public static String TYPE_PAYMENT_GATEWAY = "PaymentGateway";
    public static String TYPE_AUTO_TYPE = "AutoTypeXRef";
    public static String TYPE_AUTO_SALE_PRICE_TYPE = "AutoSalePriceTypeXRef";
    public static String TYPE_PROPERTY_TYPE = "PropertyTypeXRef";
    public static String TYPE_PROPERTY_INSPECTION_OPTIONS = "PropertySaleOptionXRef";
    public static String TYPE_PROPERTY_SALE_TYPE = "PropertySaleTypeXRef";
    public static String TYPE_LAND_SIZE_TYPE = "LandsizeUnitTypeXRef";
    public static String TYPE_PAYMENT_INTERVAL_TYPE = "PaymentIntervalTypeXRef";

    public static String TYPE_SEARCH = "SearchTypeXRef";

    public static String TYPE_AUTO_FUEL_TYPE = "AutoFuelTypeXRef";
    public static String TYPE_AUTO_BODY_TYPE = "AutoBodyTypeXRef";
    /**
     * The make and colour tables hold arrays of plain strings rather than objects, so their
     * readers take each element directly.
     */
    public static String TYPE_AUTO_MAKE_TYPE = "AutoMake";
    public static String TYPE_AUTO_COLOUR_TYPE = "AutoColour";

    public static String TYPE_VIDEO = "VideoTypeXRef";
    /**
     * Starts null and is set through setListener; the handlers read it when a reply message is
     * processed, not when the request starts.
     */
    xRefTableListener xRefTableListenerObject = null;
    /**
     * Callback for both fetch methods. It runs on the thread whose Looper the handlers were bound
     * to and receives either the parsed server reply or, after a failure in getXRefData, an empty
     * JSONObject.
     */
    public interface xRefTableListener extends EventListener {
        public void onGetXRefData(JSONObject responseObject);
    }
    /**
     * Builds the cache dir path plus /xRef and creates that folder when it is absent. mkdir
     * creates only the last level, which is enough because the platform supplies the cache dir
     * itself. The absolute path is returned whether or not creation succeeded, so a failed mkdir
     * only shows up later as missing files. Example: a cache dir of /c yields /c/xRef.
     */
    public static String getXRefFolderPath(Context context) {
        File file = new File(context.getCacheDir() + csXRefFolder + "/");
        if (!file.exists()) {
            file.mkdir();
        }
        return file.getAbsolutePath();
    }

    /**
     * The Context is kept for requests, message boxes and string lookups. Construct this on a
     * thread with a Looper, usually the main thread: both Handler fields are created with the
     * no-argument constructor while the object is built and bind to the current thread's Looper,
     * and without one Handler creation throws.
     */
    public xRefTable(Context ct) {
        myContext = ct;
    }

    Context myContext;

    /**
     * Receives results of getXRefDataForService. what 1 carries the parsed JSONObject and goes
     * straight to the listener, so setListener must be called before such a request completes.
     * what 0 carries the exception message and is only logged, with no callback.
     */
    Handler getVersionObjectListForServiceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // successfull
                JSONObject responseObject = (JSONObject) msg.obj;
                xRefTableListenerObject.onGetXRefData(responseObject);
            } else if (msg.what == 0) {
                // request failed
                String message = (String) msg.obj;
                Log.e(AppConstants.TAG, "Error Message =  " + message);
            }
        }

    };
    /**
     * Receives results of getXRefData. what 1 passes the reply on when a listener is set. what 0
     * carries a localized failure text and what -1 comes from a non-200 status with no object;
     * both show a message box on myContext and then give the listener an empty JSONObject, so a
     * set listener hears back once per request.
     */
    Handler getVersionObjectListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // successfull
                JSONObject responseObject = (JSONObject) msg.obj;
                if (xRefTableListenerObject != null) {
                    xRefTableListenerObject.onGetXRefData(responseObject);
                }
            } else if (msg.what == 0 || msg.what == -1) {
                // server error
                CommonMethods.showMessageBox("", (String) msg.obj, myContext);
                // An empty object lets the listener run its normal path; any table key it looks up
                // on this object is simply absent.
                JSONObject responseObject = new JSONObject();
                if (xRefTableListenerObject != null) {
                    xRefTableListenerObject.onGetXRefData(responseObject);
                }
            }
        }

    };

    /**
     * Stores the server's version table as received. The update methods later copy codes from it
     * into the files they write, so call this before them. The content must hold a Version array
     * of objects with VersionEntity and VersionCode, as the readers below expect.
     */
    public static void updateVersionTable(Context myContext, JSONObject jsonObjectVersionTable) {
        String versionFilePath = getVersionTableFilePath(myContext);
        CommonMethods.writeContentIntoFile(myContext, jsonObjectVersionTable.toString(), versionFilePath, false);
    }
// start version methods

    public static boolean isVersionTableExist(Context myContext) {
        // Checks presence only; an empty or unparsable file still counts as existing, and
        // getVersionFromTable then returns an empty string.
        String filePath = getVersionTableFilePath(myContext);
        File file = new File(filePath);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    public static String getVersionTableFilePath(Context myContext) {
        return getXRefFolderPath(myContext) + "/" + csVersionTable;
    }

    /**
     * The logo URL is kept in the version table as the entry whose VersionEntity is "logo" (any
     * case). Returns its URI, or "" when there is no such entry or the table cannot be parsed.
     * Entries without a URI are passed over.
     */
    public static String getLogoURL(Context myContext) {
        String logoURL = "";
        try {
            File file = new File(getVersionTableFilePath(myContext));
            String contentOfVersionTable = CommonMethods.getContentOfFile(file);
            JSONObject object = new JSONObject(contentOfVersionTable);
            JSONArray jsonArrayVersion = object.getJSONArray(TYPE_VERSION);
            for (int i = 0; i < jsonArrayVersion.length(); i++) {
                JSONObject jsonObjectVersion = jsonArrayVersion.getJSONObject(i);
                // getString throws when an entry ahead of the logo entry lacks VersionEntity; the
                // catch below then ends the scan and the empty default is returned.
                String entityName = jsonObjectVersion.getString("VersionEntity");
                String uri = jsonObjectVersion.optString("URI");
                if (entityName.equalsIgnoreCase("logo")) {
                    return uri;
                }

            }
        } catch (JSONException jsonException) {
        }
        return logoURL;
    }

    /**
     * Scans the Version array for the first entry whose VersionEntity equals versionName ignoring
     * case and returns its VersionCode. Example: entries
     * [{VersionEntity:"CountryXRef",VersionCode:"7"}] with versionName "countryxref" give "7".
     * Returns "" when nothing matches or parsing fails; an entry missing either field before the
     * match also throws and so yields "".
     */
    public static String getVersionFromTable(Context myContext, String versionName) {
        String version = "";
        try {
            File file = new File(getVersionTableFilePath(myContext));
            String contentOfVersionTable = CommonMethods.getContentOfFile(file);
            JSONObject object = new JSONObject(contentOfVersionTable);
            JSONArray jsonArrayVersion = object.getJSONArray(TYPE_VERSION);
            for (int i = 0; i < jsonArrayVersion.length(); i++) {
                JSONObject jsonObjectVersion = jsonArrayVersion.getJSONObject(i);
                String entityName = jsonObjectVersion.getString("VersionEntity");
                String entityVersion = jsonObjectVersion.getString("VersionCode");
                if (entityName.equalsIgnoreCase(versionName)) {
                    return entityVersion;
                }

            }
        } catch (JSONException jsonException) {
        }
        return version;
    }
//end version methods

    // start languageTextTable methods

    public static String getTermsAndConditionsText(Context context) {
        // Reads the Tac field of the first object in the language text array stored under the
        // current language code. Returns "" when the language key, the array or the field is
        // missing or the file cannot be parsed; the exception is printed and swallowed.
        String isoLanguage = CommonMethods.getLangCode();
        String terms_ConditionsText = "";
        try {
            File file = new File(getLanguageTextFilePath(context));
            String contentOfLanguageTextTable = CommonMethods.getContentOfFile(file);
            JSONObject object = new JSONObject(contentOfLanguageTextTable);
            if (object.has(isoLanguage)) {
                JSONObject childObject = object.getJSONObject(isoLanguage);
                if (childObject.has(TYPE_LANGUAGE)) {
                    JSONArray type_languageTextXRef = childObject.getJSONArray(TYPE_LANGUAGE);
                    // Only index 0 is consulted; an empty array throws JSONException, which the
                    // catch turns into the empty default.
                    JSONObject type_langauageTextXRefObject = type_languageTextXRef.getJSONObject(0);
                    terms_ConditionsText = type_langauageTextXRefObject.getString("Tac");
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

        return terms_ConditionsText;
    }

    /**
     * Follows the same lookup as the terms text but returns the RecModDate field of the first
     * language text entry.
     */
    public static String getTermsUpdateDate(Context context) {
        String isoLanguage = CommonMethods.getLangCode();
        String terms_ConditionsText = "";
        try {
            File file = new File(getLanguageTextFilePath(context));
            String contentOfLanguageTextTable = CommonMethods.getContentOfFile(file);
            JSONObject object = new JSONObject(contentOfLanguageTextTable);
            if (object.has(isoLanguage)) {
                JSONObject childObject = object.getJSONObject(isoLanguage);
                if (childObject.has(TYPE_LANGUAGE)) {
                    JSONArray type_languageTextXRef = childObject.getJSONArray(TYPE_LANGUAGE);
                    JSONObject type_langauageTextXRefObject = type_languageTextXRef.getJSONObject(0);
                    terms_ConditionsText = type_langauageTextXRefObject.getString("RecModDate");
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

        return terms_ConditionsText;
    }

    /**
     * Returns the Version stamped by updateLanguageText for the current language, or -1 when the
     * language key is absent or the value cannot be read as an int. The stamp is written as a
     * string copied from the version table; getInt converts numeric strings, so "12" gives 12
     * while "" throws and gives -1.
     */
    public static int getTermsVersionCode(Context context) {
        String isoLanguage = CommonMethods.getLangCode();
        int terms_version_code = -1;
        try {
            File file = new File(getLanguageTextFilePath(context));
            String contentOfLanguageTextTable = CommonMethods.getContentOfFile(file);
            JSONObject object = new JSONObject(contentOfLanguageTextTable);
            if (object.has(isoLanguage)) {
                JSONObject childObject = object.getJSONObject(isoLanguage);
                // The Version key is read without a has() check, so an object without it throws
                // and the -1 default is returned.
                terms_version_code = childObject.getInt("Version");
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

        return terms_version_code;
    }

    // start language text methods

    public static String getPrivacyPolicyText(Context context) {
        // Follows the same lookup as the terms text but returns the PrivacyPolicy field, with ""
        // as the fallback for every missing or unreadable step.
        String isoLanguage = CommonMethods.getLangCode();
        String PrivacyPolicyText = "";
        try {
            File file = new File(getLanguageTextFilePath(context));
            String contentOfLanguageTextTable = CommonMethods.getContentOfFile(file);
            JSONObject object = new JSONObject(contentOfLanguageTextTable);
            if (object.has(isoLanguage)) {
                JSONObject childObject = object.getJSONObject(isoLanguage);
                if (childObject.has(TYPE_LANGUAGE)) {
                    JSONArray type_languageTextXRef = childObject.getJSONArray(TYPE_LANGUAGE);
                    JSONObject type_langauageTextXRefObject = type_languageTextXRef.getJSONObject(0);
                    PrivacyPolicyText = type_langauageTextXRefObject.getString("PrivacyPolicy");
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

        return PrivacyPolicyText;
    }

    /**
     * Follows the same lookup as the terms text but returns the Abt field; the local variable name
     * is shared with the terms method but holds the Abt value here.
     */
    public static String getAboutUsText(Context context) {
        String isoLanguage = CommonMethods.getLangCode();
        String terms_ConditionsText = "";
        try {
            File file = new File(getLanguageTextFilePath(context));
            String contentOfLanguageTextTable = CommonMethods.getContentOfFile(file);
            JSONObject object = new JSONObject(contentOfLanguageTextTable);
            if (object.has(isoLanguage)) {
                JSONObject childObject = object.getJSONObject(isoLanguage);
                if (childObject.has(TYPE_LANGUAGE)) {
                    JSONArray type_languageTextXRef = childObject.getJSONArray(TYPE_LANGUAGE);
                    JSONObject type_langauageTextXRefObject = type_languageTextXRef.getJSONObject(0);
                    terms_ConditionsText = type_langauageTextXRefObject.getString("Abt");
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

        return terms_ConditionsText;
    }

    /**
     * Writes {langCode: {Version: code, LanguageTextXRef: array}} to the language text path, where
     * the array comes from the reply and the code from the version table. If the reply lacks the
     * LanguageTextXRef array, JSONException is thrown before anything is written and the stored
     * content stays as it was.
     */
    public static void updateLanguageText(Context context, JSONObject jsonObjectLanguageTextTable) {
        try {
            JSONObject parentObject = new JSONObject();

            JSONObject childObject = new JSONObject();
            // The stamp comes from the stored version table, not from the reply, so the version
            // table must already hold the new code; otherwise the old code is written and
            // isLanguageTextUpdated reports false once the version table changes.
            childObject.put("Version",getVersionFromTable(context,xRefTable.TYPE_LANGUAGE));

            JSONArray jsonArrayLanguageTextXRef = jsonObjectLanguageTextTable.getJSONArray(TYPE_LANGUAGE);
            childObject.put(TYPE_LANGUAGE, jsonArrayLanguageTextXRef);

            // Only the current language code goes into the written content, so text for another
            // language is not part of what is written here.
            parentObject.put(CommonMethods.getLangCode(), childObject);
            String languageTextFilePath = getLanguageTextFilePath(context);
            CommonMethods.writeContentIntoFile(context, parentObject.toString(), languageTextFilePath, false);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

    }

    /**
     * True only when the file exists, has an object for the current language with a Version, and
     * that Version equals the version table's LanguageTextXRef code ignoring case. A change of app
     * language makes this false, because the stored language key no longer matches.
     */
    public static boolean isLanguageTextUpdated(Context context) {
        if (isLanguageTextExist(context) == false) {
            return false;
        }
        try {
            File file = new File(getLanguageTextFilePath(context));
            String contentOfLanguageTextTable = CommonMethods.getContentOfFile(file);
            JSONObject object = new JSONObject(contentOfLanguageTextTable);
            if (object.has(CommonMethods.getLangCode())) {
                JSONObject childObject = object.getJSONObject(CommonMethods.getLangCode());
                if (childObject.has("Version")) {
                    String version = childObject.getString("Version");
                    String xRefVersion = getVersionFromTable(context, TYPE_LANGUAGE);
                    if (version.equalsIgnoreCase(xRefVersion)) {
                        return true;
                    } else {
                        return false;
                    }

                }
            }
        } catch (JSONException jsonException) {
        }
        return false;
    }

    public static boolean isLanguageTextExist(Context context) {
        // Presence check only; content is not parsed, so an empty file still counts as existing.
        String filePath = getLanguageTextFilePath(context);
        File file = new File(filePath);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    public static String getLanguageTextFilePath(Context context) {
        return getXRefFolderPath(context) + "/" + csLanguageTextTable;
    }
//end language text methods

    // start delivery option text methods
    public static ArrayList<OptionType> getDeliveryOptionList(Context context) {
        // Maps each DeliveryChargeOptionXRef entry to an OptionType of id and description, in file
        // order. A null array, which getXRefList returns when the file is empty or lacks the
        // language or type key, yields an empty list. A missing field in any entry throws, ending
        // the loop while keeping the entries already added.
        ArrayList<OptionType> optionTypeArrayList = new ArrayList<>();
        try {
            JSONArray jsonArrayDeliveryOptionXRef = getXRefList(context, csDeliveryOptionsTextTable, xRefTable.TYPE_DELIVERY_OPTIONS);
            if (jsonArrayDeliveryOptionXRef != null) {
                for (int index = 0; index < jsonArrayDeliveryOptionXRef.length(); index++) {
                    JSONObject jsonObjectDeliveryOption = jsonArrayDeliveryOptionXRef.getJSONObject(index);
                    String deliveryChargeOptionId = jsonObjectDeliveryOption.getString("DeliveryChargeOptionId");
                    String deliveryChargeOptionDesc = jsonObjectDeliveryOption.getString("DeliveryChargeOptionDesc");
                    OptionType optionType = new OptionType(deliveryChargeOptionId, deliveryChargeOptionDesc);
                    optionTypeArrayList.add(optionType);
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return optionTypeArrayList;
    }

    /**
     * Delegates to updateXRefList, which stamps the file with the version table's
     * DeliveryChargeOptionXRef code at write time.
     */
    public static void updateDeliveryOption(Context context, JSONObject jsonObjectDeliveryOptionTextTable) {
        updateXRefList(context, jsonObjectDeliveryOptionTextTable, csDeliveryOptionsTextTable, xRefTable.TYPE_DELIVERY_OPTIONS);
    }

    public static boolean isDeliveryOptionUpdated(Context context) {
        // False when the file is missing, unparsable, written for another language, or stamped
        // with a code different from the version table's current one.
        return isxRefListUpdated(csDeliveryOptionsTextTable, xRefTable.TYPE_DELIVERY_OPTIONS, context);
    }
// end delivery option

    // start delivery type text methods
    public static ArrayList<OptionType> getDeliveryTypeList(Context context) {
        // Same mapping as the delivery option list, read from DeliveryChargeTypeId and
        // DeliveryChargeTypeDesc; the local names are reused from that method but hold type
        // values.
        ArrayList<OptionType> optionTypeArrayList = new ArrayList<>();
        try {
            JSONArray jsonArrayDeliveryTypeXRef = getXRefList(context, csDeliveryTypeTextTable, xRefTable.TYPE_DELIVERY_TYPE);

            if (jsonArrayDeliveryTypeXRef != null) {
                for (int index = 0; index < jsonArrayDeliveryTypeXRef.length(); index++) {
                    JSONObject jsonObjectDeliveryType = jsonArrayDeliveryTypeXRef.getJSONObject(index);
                    String deliveryChargeOptionId = jsonObjectDeliveryType.getString("DeliveryChargeTypeId");
                    String deliveryChargeOptionDesc = jsonObjectDeliveryType.getString("DeliveryChargeTypeDesc");
                    OptionType optionType = new OptionType(deliveryChargeOptionId, deliveryChargeOptionDesc);
                    optionTypeArrayList.add(optionType);
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return optionTypeArrayList;
    }

    public static void updateDeliveryType(Context context, JSONObject jsonObjectDeliveryTypeTextTable) {
        // Stamps and writes the delivery type table through updateXRefList; a reply without the
        // DeliveryChargeTypeXRef array leaves the stored file untouched.
        updateXRefList(context, jsonObjectDeliveryTypeTextTable, csDeliveryTypeTextTable, xRefTable.TYPE_DELIVERY_TYPE);
    }

    public static boolean isDeliveryTypeUpdated(Context context) {
        return isxRefListUpdated(csDeliveryTypeTextTable, xRefTable.TYPE_DELIVERY_TYPE, context);
    }
// end delivery type

    // start event type methods
    public static ArrayList<OptionType> getEventTypeList(Context context) {
        // Event type entries are keyed by SourceItemOptionId and SourceItemOptionDesc, whose names
        // differ from the table's type name, so the reader must use these field names.
        ArrayList<OptionType> optionTypeArrayList = new ArrayList<>();
        try {
            JSONArray jsonArrayEventTypeXRef = getXRefList(context, csEventTypesTable, xRefTable.TYPE_EVENT_TYPES);

            if (jsonArrayEventTypeXRef != null) {
                for (int index = 0; index < jsonArrayEventTypeXRef.length(); index++) {
                    JSONObject jsonObjectEventType = jsonArrayEventTypeXRef.getJSONObject(index);
                    String eventId = jsonObjectEventType.getString("SourceItemOptionId");
                    String eventDesc = jsonObjectEventType.getString("SourceItemOptionDesc");
                    OptionType optionType = new OptionType(eventId, eventDesc);
                    optionTypeArrayList.add(optionType);
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return optionTypeArrayList;
    }

    public static void updateEventType(Context context, JSONObject jsonObjectEventTypeTable) {
        // Writes the event types table under the current language, stamped with the version
        // table's EventTypeXRef code.
        updateXRefList(context, jsonObjectEventTypeTable, csEventTypesTable, xRefTable.TYPE_EVENT_TYPES);
    }

    public static boolean isEventTypeUpdated(Context context) {
        return isxRefListUpdated(csEventTypesTable, xRefTable.TYPE_EVENT_TYPES, context);
    }
// end event type

    // start profile visibility methods
    public static ArrayList<OptionType> getProfileVisibilityList(Context context) {
        // Maps each ProfileVisibilityTypeXRef entry to an OptionType from its id and description;
        // any missing field ends the loop with the entries read so far.
        ArrayList<OptionType> optionTypeArrayList = new ArrayList<>();
        try {
            JSONArray jsonArrayProfileVisibilityTypeXRef = getXRefList(context, csProfileVisibilityTable, xRefTable.TYPE_PROFILE_VISIBILITY);

            if (jsonArrayProfileVisibilityTypeXRef != null) {
                for (int index = 0; index < jsonArrayProfileVisibilityTypeXRef.length(); index++) {
                    JSONObject jsonObjectProfileVisibility = jsonArrayProfileVisibilityTypeXRef.getJSONObject(index);
                    String profileVisibilityTypeId = jsonObjectProfileVisibility.getString("ProfileVisibilityTypeId");
                    String profileVisibilityTypeDesc = jsonObjectProfileVisibility.getString("ProfileVisibilityTypeDesc");
                    OptionType optionType = new OptionType(profileVisibilityTypeId, profileVisibilityTypeDesc);
                    optionTypeArrayList.add(optionType);
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return optionTypeArrayList;
    }

    public static void updateProfileVisibility(Context context, JSONObject jsonObjectProfileVisibilityTextTable) {
        // Writes the profile visibility table, stamped with the version table's
        // ProfileVisibilityTypeXRef code.
        updateXRefList(context, jsonObjectProfileVisibilityTextTable, csProfileVisibilityTable, xRefTable.TYPE_PROFILE_VISIBILITY);
    }

    public static boolean isProfileVisibilityUpdated(Context context) {
        return isxRefListUpdated(csProfileVisibilityTable, xRefTable.TYPE_PROFILE_VISIBILITY, context);
    }
//end profile methods

    // start industry classification methods
    public static ArrayList<OptionType> getIndustryClassificationList(Context context) {
        // Industry classes use IndustryClassName as the display text rather than a Desc field.
        ArrayList<OptionType> optionTypeArrayList = new ArrayList<>();
        try {
            JSONArray jsonArrayIndustryClassTypeXRef = getXRefList(context, csIndustryClassificationTable, xRefTable.TYPE_INDUSTRY_CLASS);

            if (jsonArrayIndustryClassTypeXRef != null) {
                for (int index = 0; index < jsonArrayIndustryClassTypeXRef.length(); index++) {
                    JSONObject jsonObjectIndustryClass = jsonArrayIndustryClassTypeXRef.getJSONObject(index);
                    String industryClassId = jsonObjectIndustryClass.getString("IndustryClassId");
                    String industryClassName = jsonObjectIndustryClass.getString("IndustryClassName");
                    OptionType optionType = new OptionType(industryClassId, industryClassName);
                    optionTypeArrayList.add(optionType);
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return optionTypeArrayList;
    }

    public static void updateIndustryClassification(Context context, JSONObject jsonObjectIndustryClassTextTable) {
        // Writes the industry classification table, stamped with the version table's
        // IndustryClassXRef code.
        updateXRefList(context, jsonObjectIndustryClassTextTable, csIndustryClassificationTable, xRefTable.TYPE_INDUSTRY_CLASS);
    }

    public static boolean isIndustryClassificationUpdated(Context context) {
        return isxRefListUpdated(csIndustryClassificationTable, xRefTable.TYPE_INDUSTRY_CLASS, context);
    }
// end industry classification

    // start community type methods
    public static ArrayList<OptionType> getCommunityTypeList(Context context) {
        // Maps each CommunityTypeXRef entry to an OptionType of CommunityTypeId and
        // CommunityTypeDesc, in stored order.
        ArrayList<OptionType> optionTypeArrayList = new ArrayList<>();
        try {
            JSONArray jsonArrayCommunityTypeXRef = getXRefList(context, csCommunityTypeTable, xRefTable.TYPE_COMMUNITY_TYPES);

            if (jsonArrayCommunityTypeXRef != null) {
                for (int index = 0; index < jsonArrayCommunityTypeXRef.length(); index++) {
                    JSONObject jsonObjectCommunityType = jsonArrayCommunityTypeXRef.getJSONObject(index);
                    String communityTypeId = jsonObjectCommunityType.getString("CommunityTypeId");
                    String communityTypeDesc = jsonObjectCommunityType.getString("CommunityTypeDesc");
                    OptionType optionType = new OptionType(communityTypeId, communityTypeDesc);
                    optionTypeArrayList.add(optionType);
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return optionTypeArrayList;
    }

    public static void updateCommunityType(Context context, JSONObject jsonObjectCommunityTypeTable) {
        updateXRefList(context, jsonObjectCommunityTypeTable, csCommunityTypeTable, xRefTable.TYPE_COMMUNITY_TYPES);
    }

    public static boolean isCommunityTypeUpdated(Context context) {
        return isxRefListUpdated(csCommunityTypeTable, xRefTable.TYPE_COMMUNITY_TYPES, context);
    }
//end community type methods

    // start machinery category methods
    public static ArrayList<Category> getMachineCategoryList(Context context) {
        // Builds Category objects, not OptionType, from MachineryCategoryId and
        // MachineryCategoryDesc; these ids are what getMachineSubCategoryList filters on.
        ArrayList<Category> optionTypeArrayList = new ArrayList<>();
        try {
            JSONArray jsonArrayMachineCategoryXRef = getXRefList(context, csMachineCategoryTable, xRefTable.TYPE_MACHINERY_CATEGORY);

            if (jsonArrayMachineCategoryXRef != null) {
                for (int index = 0; index < jsonArrayMachineCategoryXRef.length(); index++) {
                    JSONObject jsonObjectMachineCategory = jsonArrayMachineCategoryXRef.getJSONObject(index);
                    String machineCategoryId = jsonObjectMachineCategory.getString("MachineryCategoryId");
                    String machineCategoryDesc = jsonObjectMachineCategory.getString("MachineryCategoryDesc");
                    Category optionType = new Category(machineCategoryId, machineCategoryDesc);
                    optionTypeArrayList.add(optionType);
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return optionTypeArrayList;
    }

    public static void updateMachineCategory(Context context, JSONObject jsonObjectMachineCategoryTable) {
        updateXRefList(context, jsonObjectMachineCategoryTable, csMachineCategoryTable, xRefTable.TYPE_MACHINERY_CATEGORY);
    }

    public static boolean isMachineCategoryUpdated(Context context) {
        return isxRefListUpdated(csMachineCategoryTable, xRefTable.TYPE_MACHINERY_CATEGORY, context);
    }
//end machinery category methods

    // start machinery sub category methods
    public static ArrayList<Category> getMachineSubCategoryList(Context context, String machineCategoryId) {
        // Returns only the sub categories whose MachineryCategoryId equals machineCategoryId
        // ignoring case, in stored order. A null machineCategoryId matches nothing, since
        // equalsIgnoreCase returns false for null, and an empty list comes back.
        ArrayList<Category> optionTypeArrayList = new ArrayList<>();
        try {
            JSONArray jsonArrayCommunityTypeXRef = getXRefList(context, csMachineSubCategoryTable, xRefTable.TYPE_MACHINERY_SUB_CATEGORY);

            if (jsonArrayCommunityTypeXRef != null) {
                for (int index = 0; index < jsonArrayCommunityTypeXRef.length(); index++) {
                    JSONObject jsonObjectMachineSubCategory = jsonArrayCommunityTypeXRef.getJSONObject(index);
                    String machineSubCategoryId = jsonObjectMachineSubCategory.getString("MachinerySubCategoryId");
                    String machineSubCategoryDesc = jsonObjectMachineSubCategory.getString("MachinerySubCategoryDesc");
                    String machineCategoryIdForSubCategory = jsonObjectMachineSubCategory.getString("MachineryCategoryId");


                    // Example: entries with parents "3", "3" and "5" and a machineCategoryId of
                    // "3" yield two Category objects; every entry is still read in full first, so
                    // a missing field in a non-matching entry also ends the loop.
                    if (machineCategoryIdForSubCategory.equalsIgnoreCase(machineCategoryId)) {
                        Category optionType = new Category(machineSubCategoryId, machineSubCategoryDesc);
                        optionTypeArrayList.add(optionType);
                    }

                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return optionTypeArrayList;
    }

    public static void updateMachineSubCategory(Context context, JSONObject jsonObjectMachineSubCategoryTable) {
        updateXRefList(context, jsonObjectMachineSubCategoryTable, csMachineSubCategoryTable, xRefTable.TYPE_MACHINERY_SUB_CATEGORY);
    }

    public static boolean isMachineSubCategoryUpdated(Context context) {
        return isxRefListUpdated(csMachineSubCategoryTable, xRefTable.TYPE_MACHINERY_SUB_CATEGORY, context);
    }
//end machinery sub category methods

    // start country methods
    public static Country getCountryIso3Code(Context context, String iso1Code) {
        // Loads the whole country list and returns the first Country whose ISO1 code equals
        // iso1Code ignoring case. Returns null when nothing matches or the table is unavailable,
        // so callers must check for null; the table is parsed again on each call.
        ArrayList<Country> countryArrayList = new ArrayList<>();
        countryArrayList = getCountryList(context, false);
        for (int index = 0; index < countryArrayList.size(); index++) {
            if (countryArrayList.get(index).csCountryISO1Code.equalsIgnoreCase(iso1Code))
                return countryArrayList.get(index);
        }
        return null;
    }

    /**
     * Reads eight string fields per country; if any entry lacks one, the loop stops and the
     * countries collected before it are returned.
     */
    public static ArrayList<Country> getCountryList(Context context, boolean isReturnOnlyPaypal) {
        ArrayList<Country> countryArrayList = new ArrayList<>();
        try {
            JSONArray jsonArrayCountryXRef = getXRefList(context, csCountryTable, xRefTable.TYPE_COUNTRY);

            if (jsonArrayCountryXRef != null) {
                for (int index = 0; index < jsonArrayCountryXRef.length(); index++) {
                    JSONObject jsonObjectCountry = jsonArrayCountryXRef.getJSONObject(index);
                    String countryId = jsonObjectCountry.getString("CountryId");
                    String countryCallingCode = jsonObjectCountry.getString("CountryCallingCode");
                    String countryISO1Code = jsonObjectCountry.getString("CountryIso1Code");
                    String countryISO3Code = jsonObjectCountry.getString("CountryIso3Code");
                    String countryName = jsonObjectCountry.getString("CountryName");
                    String currencyCode = jsonObjectCountry.getString("CurrencyCode");
                    String currencySymbol = jsonObjectCountry.getString("CurrencySymbol");
                    String isPaypalSupported = jsonObjectCountry.getString("PaypalSupportedInd");

                    // With isReturnOnlyPaypal true only entries whose PaypalSupportedInd is "1"
                    // are kept; with false every entry is kept. Example: indicators "1", "0", "1"
                    // give two countries when filtering and three otherwise.
                    if (isPaypalSupported.equalsIgnoreCase("1") && isReturnOnlyPaypal) {
                        Country country = new Country(countryId, countryISO3Code, countryISO1Code, countryName, countryCallingCode, currencyCode, currencySymbol, isPaypalSupported);
                        countryArrayList.add(country);
                    } else if (isReturnOnlyPaypal == false) {
                        Country country = new Country(countryId, countryISO3Code, countryISO1Code, countryName, countryCallingCode, currencyCode, currencySymbol, isPaypalSupported);
                        countryArrayList.add(country);
                    }
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return countryArrayList;
    }

    public static void updateCountryList(Context context, JSONObject jsonObjectCountryTable) {
        // Writes the country table, stamped with the version table's CountryXRef code;
        // getCountryList and getCountryIso3Code read it back.
        updateXRefList(context, jsonObjectCountryTable, csCountryTable, xRefTable.TYPE_COUNTRY);
    }

    public static boolean isCountryListUpdated(Context context) {
        return isxRefListUpdated(csCountryTable, xRefTable.TYPE_COUNTRY, context);
    }
//end country methods

    // start skills methods
    public static ArrayList<OptionType> getSkillsList(Context context) {
        // Maps each SkillXRef entry to an OptionType whose two values are both the entry's
        // SkillName.
        ArrayList<OptionType> optionTypeArrayList = new ArrayList<>();
        try {
            JSONArray jsonArraySkillsXRef = getXRefList(context, csSkillsTable, xRefTable.TYPE_SKILLS);

            if (jsonArraySkillsXRef != null) {
                for (int index = 0; index < jsonArraySkillsXRef.length(); index++) {
                    JSONObject jsonObjectSkillType = jsonArraySkillsXRef.getJSONObject(index);
                    String skillName = jsonObjectSkillType.getString("SkillName");
                    String skill = jsonObjectSkillType.getString("SkillName");

                    OptionType optionType = new OptionType(skillName, skill);
                    optionTypeArrayList.add(optionType);

                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return optionTypeArrayList;
    }

    public static void updateSkillsList(Context context, JSONObject jsonObjectSkillsTable) {
        // Writes the skills table, stamped with the version table's SkillXRef code.
        updateXRefList(context, jsonObjectSkillsTable, csSkillsTable, xRefTable.TYPE_SKILLS);
    }

    public static boolean isSkillsListUpdated(Context context) {
        return isxRefListUpdated(csSkillsTable, xRefTable.TYPE_SKILLS, context);
    }
//end skills methods

    public static ArrayList<OptionType> getEmptyVideoList(Context context) {
        // Entries pair a viewname with a url, stored as the first and second OptionType values
        // respectively, in stored order.
        ArrayList<OptionType> arrayList = new ArrayList<>();
        try {
            JSONArray jsonArray = getXRefList(context, csEmptyVideosTable, xRefTable.TYPE_EMPTY_VIDEO);

            if (jsonArray != null) {
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(index);
                    String emptyViewName = jsonObject.getString("viewname");
                    String emptyViewUrl = jsonObject.getString("url");
                    OptionType optionType = new OptionType(emptyViewName, emptyViewUrl);
                    arrayList.add(optionType);
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return arrayList;
    }

    public static void updateEmptyVideoList(Context context, JSONObject jsonObjectEmptyVideos) {
        // Writes the empty videos table, stamped with the version table's code for its type name.
        updateXRefList(context, jsonObjectEmptyVideos, csEmptyVideosTable, xRefTable.TYPE_EMPTY_VIDEO);
    }

    public static boolean isEmptyVideoListUpdated(Context context) {
        return isxRefListUpdated(csEmptyVideosTable, xRefTable.TYPE_EMPTY_VIDEO, context);
    }

    public static String getEmptyVideosFilePath(Context context) {
        // Resolves the empty videos table's path inside the xRef folder, creating the folder when
        // absent.
        return getXRefFilePath(csEmptyVideosTable, context);
    }

    public static boolean isEmptyVideosExist(Context context) {
        // Presence check only; an empty file still counts until getXRefList deletes it on its next
        // read.
        return isxRefListExist(csEmptyVideosTable, context);
    }

// end empty videos methods

    // start task category methods
    public static ArrayList<OptionType> getTaskCategoryList(Context context) {
        // Maps each TaskCategoryXRef entry to an OptionType of TaskCategoryId and
        // TaskCategoryDesc; an unreadable table yields an empty list.
        ArrayList<OptionType> arrayList = new ArrayList<>();
        try {
            JSONArray jsonArray = getXRefList(context, csTaskCategoryTable, xRefTable.TYPE_TASK_CATEGORY);

            if (jsonArray != null) {
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(index);
                    String taskCategoryId = jsonObject.getString("TaskCategoryId");
                    String taskCategoryDesc = jsonObject.getString("TaskCategoryDesc");
                    OptionType optionType = new OptionType(taskCategoryId, taskCategoryDesc);
                    arrayList.add(optionType);
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return arrayList;
    }

    public static void updateTaskCategoryList(Context context, JSONObject jsonObjectTaskCategoryList) {
        // Writes the task category table, stamped with the version table's TaskCategoryXRef code.
        updateXRefList(context, jsonObjectTaskCategoryList, csTaskCategoryTable, xRefTable.TYPE_TASK_CATEGORY);
    }

    public static boolean isTaskCategoryListUpdated(Context context) {
        return isxRefListUpdated(csTaskCategoryTable, xRefTable.TYPE_TASK_CATEGORY, context);
    }

// end task category methods

    // start task budget rate type methods
    public static ArrayList<OptionType> getTaskBudgetRateTypeList(Context context) {
        // Maps each TaskBudgetRateTypeXRef entry to an OptionType of its id and description, in
        // stored order.
        ArrayList<OptionType> arrayList = new ArrayList<>();
        try {
            JSONArray jsonArray = getXRefList(context, csTaskBudgetRateTypeTable, xRefTable.TYPE_TASK_BUDGET_RATE_TYPE);
            if (jsonArray != null) {
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(index);
                    String taskBudgetRateId = jsonObject.getString("TaskBudgetRateTypeId");
                    String taskBudgetRateDesc = jsonObject.getString("TaskBudgetRateTypeDesc");
                    OptionType optionType = new OptionType(taskBudgetRateId, taskBudgetRateDesc);
                    arrayList.add(optionType);
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return arrayList;
    }

    public static void updateTaskBudgetRateTypeList(Context context, JSONObject jsonObjectTaskBudgetRateTypeList) {
        // Writes the task budget rate type table, stamped with the version table's
        // TaskBudgetRateTypeXRef code.
        updateXRefList(context, jsonObjectTaskBudgetRateTypeList, csTaskBudgetRateTypeTable, xRefTable.TYPE_TASK_BUDGET_RATE_TYPE);
    }

    public static boolean isTaskBudgetRateTypeListUpdated(Context context) {
        return isxRefListUpdated(csTaskBudgetRateTypeTable, xRefTable.TYPE_TASK_BUDGET_RATE_TYPE, context);
    }
// end task budget rate type methods

    // start update reason type methods
    public static ArrayList<OptionType> getUpdateReasonList(Context context) {
        ArrayList<OptionType> arrayList = new ArrayList<>();
        try {
            JSONArray jsonArray = getXRefList(context, csUpdateReasonTypeTable, xRefTable.TYPE_UPDATE_REASON_TYPE);
            if (jsonArray != null) {
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(index);
                    String updateReasonTypeId = jsonObject.getString("SkillName");
                    String updateReasonTypeDesc = jsonObject.getString("SkillName");
                    OptionType optionType = new OptionType(updateReasonTypeId, updateReasonTypeDesc);
                    arrayList.add(optionType);
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return arrayList;
    }

    public static void updateUpdateReasonList(Context context, JSONObject jsonObjectUpdateReasonList) {
        // Writes the update reason table, stamped with the version table's UpdateReasonTypeXRef
        // code.
        updateXRefList(context, jsonObjectUpdateReasonList, csUpdateReasonTypeTable, xRefTable.TYPE_UPDATE_REASON_TYPE);
    }

    public static boolean isUpdateReasonListUpdated(Context context) {
        return isxRefListUpdated(csUpdateReasonTypeTable, xRefTable.TYPE_UPDATE_REASON_TYPE, context);
    }
// end update reason type methods

    // start business type methods
    public static ArrayList<OptionType> getBusinessTypeList(Context context) {
        // Maps each BusinessTypeXRef entry to an OptionType of BusinessTypeId and
        // BusinessTypeDesc.
        ArrayList<OptionType> arrayList = new ArrayList<>();
        try {
            JSONArray jsonArray = getXRefList(context, csBusinessTypeTable, xRefTable.TYPE_BUSINESS_TYPE);
            if (jsonArray != null) {
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(index);
                    String businessTypeId = jsonObject.getString("BusinessTypeId");
                    String businnessDesc = jsonObject.getString("BusinessTypeDesc");
                    OptionType optionType = new OptionType(businessTypeId, businnessDesc);
                    arrayList.add(optionType);
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return arrayList;
    }

    public static void updateBusinessTypeList(Context context, JSONObject jsonObjectBusinessTypeList) {
        // Writes the business type table, stamped with the version table's BusinessTypeXRef code.
        updateXRefList(context, jsonObjectBusinessTypeList, csBusinessTypeTable, xRefTable.TYPE_BUSINESS_TYPE);
    }

    public static boolean isBusinessTypeListUpdated(Context context) {
        return isxRefListUpdated(csBusinessTypeTable, xRefTable.TYPE_BUSINESS_TYPE, context);
    }
// end business type methods

    // start Payment Gateway methods
    public static ArrayList<OptionType> getPaymentGateway(Context context) {
        // Payment gateways use PaymentGatewayName as the display text next to PaymentGatewayId.
        ArrayList<OptionType> arrayList = new ArrayList<>();
        try {
            JSONArray jsonArray = getXRefList(context, csPaymentGatewayTable, xRefTable.TYPE_PAYMENT_GATEWAY);
            if (jsonArray != null) {
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(index);
                    String paymentId = jsonObject.getString("PaymentGatewayId");
                    String paymentDesc = jsonObject.getString("PaymentGatewayName");
                    OptionType optionType = new OptionType(paymentId, paymentDesc);
                    arrayList.add(optionType);
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return arrayList;
    }

    public static void updatePaymentGatewayList(Context context, JSONObject jsonObjectPaymentGatewayList) {
        // Writes the payment gateway table, stamped with the version table's PaymentGateway code.
        updateXRefList(context, jsonObjectPaymentGatewayList, csPaymentGatewayTable, xRefTable.TYPE_PAYMENT_GATEWAY);
    }

    public static boolean isPaymentGatewayListUpdated(Context context) {
        return isxRefListUpdated(csPaymentGatewayTable, xRefTable.TYPE_PAYMENT_GATEWAY, context);
    }

    //end payment gateway methods

    // start auto type methods
    // fromLoadFile selects listing group "1", otherwise listing group "2"
    public static ArrayList<OptionType> getAutoType(Context context, boolean fromLoadFile) {
        ArrayList<OptionType> arrayList = new ArrayList<>();
        try {
            JSONArray jsonArray = getXRefList(context, csAutoTypeTable, xRefTable.TYPE_AUTO_TYPE);
            if (jsonArray != null) {
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(index);
                    String autoTypeId = jsonObject.getString("AutoTypeId");
                    String autoTypeName = jsonObject.getString("AutoTypeCode");
                    // AutoListingGroupInd decides membership; an entry whose indicator matches
                    // neither tested value, such as "3", is left out of both lists. Example:
                    // indicators "1", "2", "1" give two entries when fromLoadFile is true and one
                    // when it is false.
                    String sellInd = jsonObject.getString("AutoListingGroupInd");
                    if (fromLoadFile && sellInd.equalsIgnoreCase("1")) {
                        OptionType optionType = new OptionType(autoTypeId, autoTypeName);
                        arrayList.add(optionType);
                    } else if (fromLoadFile == false && sellInd.equalsIgnoreCase("2")) {
                        OptionType optionType = new OptionType(autoTypeId, autoTypeName);
                        arrayList.add(optionType);
                    }
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return arrayList;
    }

    public static void updateAutoTypeList(Context context, JSONObject jsonObjectAutoTypeList) {
        // Writes the auto type table, stamped with the version table's AutoTypeXRef code.
        updateXRefList(context, jsonObjectAutoTypeList, csAutoTypeTable, xRefTable.TYPE_AUTO_TYPE);
    }

    public static boolean isAutoTypeListUpdated(Context context) {
        return isxRefListUpdated(csAutoTypeTable, xRefTable.TYPE_AUTO_TYPE, context);
    }
    //end auto type methods


    // start auto sale price type methods
    public static ArrayList<OptionType> getAutoSalePriceType(Context context) {
        // Maps each AutoSalePriceTypeXRef entry to an OptionType of its id and description.
        ArrayList<OptionType> arrayList = new ArrayList<>();
        try {
            JSONArray jsonArray = getXRefList(context, csAutoSalePriceTypeTable, xRefTable.TYPE_AUTO_SALE_PRICE_TYPE);
            if (jsonArray != null) {
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(index);
                    String autoSalePriceId = jsonObject.getString("AutoSalePriceTypeId");
                    String autoSalePriceName = jsonObject.getString("AutoSalePriceTypeDesc");
                    OptionType optionType = new OptionType(autoSalePriceId, autoSalePriceName);
                    arrayList.add(optionType);
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return arrayList;
    }

    public static void updateAutoSalePriceTypeList(Context context, JSONObject jsonObjectAutoSalePriceTypeList) {
        updateXRefList(context, jsonObjectAutoSalePriceTypeList, csAutoSalePriceTypeTable, xRefTable.TYPE_AUTO_SALE_PRICE_TYPE);
    }

    public static boolean isAutoSalePriceTypeListUpdated(Context context) {
        return isxRefListUpdated(csAutoSalePriceTypeTable, xRefTable.TYPE_AUTO_SALE_PRICE_TYPE, context);
    }
    //end auto sale price type methods

    // start property type methods
    public static ArrayList<OptionType> getPropertyType(Context context) {
        // Property types use PropertyTypeCode, not a description, as the display text.
        ArrayList<OptionType> arrayList = new ArrayList<>();
        try {
            JSONArray jsonArray = getXRefList(context, csPropertyTypeTable, xRefTable.TYPE_PROPERTY_TYPE);
            if (jsonArray != null) {
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(index);
                    String propertyTypeId = jsonObject.getString("PropertyTypeId");
                    String propertyTypeName = jsonObject.getString("PropertyTypeCode");
                    OptionType optionType = new OptionType(propertyTypeId, propertyTypeName);
                    arrayList.add(optionType);
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return arrayList;
    }


    public static boolean isInspectionTypeListUpdated(Context context) {
        // Checks the inspection options table against the version table's PropertySaleOptionXRef
        // code, the type name this table is stored under.
        return isxRefListUpdated(csPropertyInspectionTypeTable, xRefTable.TYPE_PROPERTY_INSPECTION_OPTIONS, context);
    }

    public static void updatePropertyInspectionMethodsList(Context context, JSONObject jsonObjectAutoSalePriceTypeList) {
        updateXRefList(context, jsonObjectAutoSalePriceTypeList, csPropertyInspectionTypeTable, xRefTable.TYPE_PROPERTY_INSPECTION_OPTIONS);
    }

    /**
     * With flag true, returns every inspection option whose PropertySaleTypeId equals
     * propertySaleOption.csOptionID, that is the options belonging to one sale type. With flag
     * false, returns the entries whose own PropertySaleOptionId equals that id. Example: for a
     * sale type id of "2", flag true collects all options listed under sale type "2".
     */
    public static ArrayList<OptionType> getInspectionOptions(Context context, OptionType propertySaleOption, boolean flag) {
        ArrayList<OptionType> arrayList = new ArrayList<>();
        try {
            JSONArray jsonArray = getXRefList(context, csPropertyInspectionTypeTable, xRefTable.TYPE_PROPERTY_INSPECTION_OPTIONS);
            // propertySaleOption must not be null on this branch when the array has entries,
            // because only JSONException is caught here; the other branch wraps its loop in a
            // catch for any Exception, logging it and keeping the options collected so far.
            if (flag == true) {
                if (jsonArray != null) {
                    for (int index = 0; index < jsonArray.length(); index++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(index);
                        String propertySaleTypeId = jsonObject.getString("PropertySaleTypeId");
                        if (propertySaleTypeId.equalsIgnoreCase(propertySaleOption.csOptionID)) {
                            String propertySaleOptionID = jsonObject.getString("PropertySaleOptionId");
                            String propertySaleOptionCode = jsonObject.getString("PropertySaleOptionCode");
                            OptionType optionType = new OptionType(propertySaleOptionID, propertySaleOptionCode);
                            arrayList.add(optionType);
                        }
                    }
                }
            } else {
                if (jsonArray != null) {
                    try {
                        for (int index = 0; index < jsonArray.length(); index++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(index);
                            String propertySaleOptionId = jsonObject.getString("PropertySaleOptionId");
                            if (propertySaleOptionId.equalsIgnoreCase(propertySaleOption.csOptionID)) {
                                String propertySaleOptionID = jsonObject.getString("PropertySaleOptionId");
                                String propertySaleOptionCode = jsonObject.getString("PropertySaleOptionCode");
                                OptionType optionType = new OptionType(propertySaleOptionID, propertySaleOptionCode);
                                arrayList.add(optionType);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return arrayList;
    }

    public static void updatePropertyTypeList(Context context, JSONObject jsonObjectPropertyTypeList) {
        // Writes the property type table, stamped with the version table's PropertyTypeXRef code.
        updateXRefList(context, jsonObjectPropertyTypeList, csPropertyTypeTable, xRefTable.TYPE_PROPERTY_TYPE);
    }

    public static boolean isPropertyTypeListUpdated(Context context) {
        return isxRefListUpdated(csPropertyTypeTable, xRefTable.TYPE_PROPERTY_TYPE, context);
    }
    //end property type methods

    // start property sale type methods
    public static ArrayList<OptionType> getPropertySaleType(Context context) {
        // Property sale types use PropertySaleTypeCode as the display text; their ids are what
        // getInspectionOptions matches with flag true.
        ArrayList<OptionType> arrayList = new ArrayList<>();
        try {
            JSONArray jsonArray = getXRefList(context, csPropertySaleTypeTable, xRefTable.TYPE_PROPERTY_SALE_TYPE);
            if (jsonArray != null) {
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(index);
                    String propertySaleTypeId = jsonObject.getString("PropertySaleTypeId");
                    String propertySaleTypeName = jsonObject.getString("PropertySaleTypeCode");
                    OptionType optionType = new OptionType(propertySaleTypeId, propertySaleTypeName);
                    arrayList.add(optionType);
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return arrayList;
    }

    public static void updatePropertySaleTypeList(Context context, JSONObject jsonObjectPropertySaleTypeList) {
        // Writes the property sale type table, stamped with the version table's
        // PropertySaleTypeXRef code.
        updateXRefList(context, jsonObjectPropertySaleTypeList, csPropertySaleTypeTable, xRefTable.TYPE_PROPERTY_SALE_TYPE);
    }

    public static boolean isPropertySaleTypeListUpdated(Context context) {
        return isxRefListUpdated(csPropertySaleTypeTable, xRefTable.TYPE_PROPERTY_SALE_TYPE, context);
    }
    //end property sale type methods

    // start land size type methods
    public static ArrayList<OptionType> getLandSizeType(Context context) {
        // Land size units use LandsizeUnitTypeCode as the display text next to LandsizeUnitTypeId.
        ArrayList<OptionType> arrayList = new ArrayList<>();
        try {
            JSONArray jsonArray = getXRefList(context, csLandSizeTable, xRefTable.TYPE_LAND_SIZE_TYPE);
            if (jsonArray != null) {
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(index);
                    String landsizeUnitTypeId = jsonObject.getString("LandsizeUnitTypeId");
                    String landsizeUnitTypeName = jsonObject.getString("LandsizeUnitTypeCode");
                    OptionType optionType = new OptionType(landsizeUnitTypeId, landsizeUnitTypeName);
                    arrayList.add(optionType);
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return arrayList;
    }

    public static void updateLandSizeTypeList(Context context, JSONObject jsonObjectLandSizeTypeList) {
        // Writes the land size unit table, stamped with the version table's LandsizeUnitTypeXRef
        // code.
        updateXRefList(context, jsonObjectLandSizeTypeList, csLandSizeTable, xRefTable.TYPE_LAND_SIZE_TYPE);
    }

    public static boolean isLandSizeTypeListUpdated(Context context) {
        return isxRefListUpdated(csLandSizeTable, xRefTable.TYPE_LAND_SIZE_TYPE, context);
    }
    //end land size type methods

    // start payment interval type code methods
    public static ArrayList<OptionType> getPaymentIntervalTypeCode(Context context) {
        // Labels each payment interval with PaymentIntervalTypeCode; getPaymentIntervalTypeName
        // reads the same file but labels with PaymentIntervalTypeDesc, so both lists share ids and
        // order.
        ArrayList<OptionType> arrayList = new ArrayList<>();
        try {
            JSONArray jsonArray = getXRefList(context, csPaymentIntervalTable, xRefTable.TYPE_PAYMENT_INTERVAL_TYPE);
            if (jsonArray != null) {
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(index);
                    String paymentIntervalTypeId = jsonObject.getString("PaymentIntervalTypeId");
                    String paymentIntervalTypeName = jsonObject.getString("PaymentIntervalTypeCode");
                    OptionType optionType = new OptionType(paymentIntervalTypeId, paymentIntervalTypeName);
                    arrayList.add(optionType);
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Same ids and order as the code variant, labelled with PaymentIntervalTypeDesc instead.
     */
    public static ArrayList<OptionType> getPaymentIntervalTypeName(Context context) {
        ArrayList<OptionType> arrayList = new ArrayList<>();
        try {
            JSONArray jsonArray = getXRefList(context, csPaymentIntervalTable, xRefTable.TYPE_PAYMENT_INTERVAL_TYPE);
            if (jsonArray != null) {
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(index);
                    String paymentIntervalTypeId = jsonObject.getString("PaymentIntervalTypeId");
                    String paymentIntervalTypeName = jsonObject.getString("PaymentIntervalTypeDesc");
                    OptionType optionType = new OptionType(paymentIntervalTypeId, paymentIntervalTypeName);
                    arrayList.add(optionType);
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return arrayList;
    }

    public static void updatePaymentIntervalTypeList(Context context, JSONObject jsonObjectPaymentIntervalTypeList) {
        // Writes the payment interval table, stamped with the version table's
        // PaymentIntervalTypeXRef code.
        updateXRefList(context, jsonObjectPaymentIntervalTypeList, csPaymentIntervalTable, xRefTable.TYPE_PAYMENT_INTERVAL_TYPE);
    }

    public static boolean isPaymentIntervalUpdated(Context context) {
        return isxRefListUpdated(csPaymentIntervalTable, xRefTable.TYPE_PAYMENT_INTERVAL_TYPE, context);
    }
    //end payment interval type code methods

    public static JSONArray getXRefList(Context context, String tableName, String nameType) {
        // Shared reader for every list table. Returns the array stored under nameType inside the
        // current language's object, or null when the file has no content, lacks the language or
        // type key, or fails to parse, which is logged through Logger. Example: content
        // {"en":{"Version":"4","CountryXRef":[...]}} with a language code of en and nameType
        // CountryXRef returns that array; with code fr it returns null.
        JSONArray arrayList = null;
        try {
            File file = new File(getXRefFilePath(tableName, context));
            String contentOfXRefTable = CommonMethods.getContentOfFile(file);
            if(contentOfXRefTable!=null && contentOfXRefTable.length()>0) {
                JSONObject object = new JSONObject(contentOfXRefTable);
                // A table written under another language code is treated like an absent table
                // rather than shown in the wrong language.
                if (object.has(CommonMethods.getLangCode())) {
                    JSONObject childObject = object.getJSONObject(CommonMethods.getLangCode());
                    if (childObject.has(nameType)) {
                        arrayList = childObject.getJSONArray(nameType);
                    }
                }
            }else{
                // empty table file is removed so that it gets downloaded again
                CommonMethods.deleteDir(new File(getXRefFilePath(tableName, context)));
                // Returning null keeps callers on their empty-list path, and after the delete
                // isxRefListExist and isxRefListUpdated report false for this table.
                return null;
            }
        } catch (JSONException jsonException) {
            Logger.errorLog("Exception in xRef "+nameType+" REASON = " + jsonException.getMessage());
        }
        return arrayList;
    }

    /**
     * Writes {langCode: {Version: code, typeName: array}} to the table's file, where the array is
     * taken from jsonObjectXRef under typeName and the code is the version table's entry for
     * typeName, or "" when it has none. If the reply lacks that array, JSONException is thrown
     * before writing and the stored file stays as it was.
     */
    public static void updateXRefList(Context context, JSONObject jsonObjectXRef, String tableName, String typeName) {
        try {
            JSONObject parentObject = new JSONObject();

            JSONObject childObject = new JSONObject();
            // The version table is read here at write time, so updateVersionTable must already
            // hold the new codes; otherwise the table is stamped with the old code and
            // isxRefListUpdated reports false once the version table moves on.
            childObject.put("Version",getVersionFromTable(context,typeName));

            JSONArray jsonArrayXRef = jsonObjectXRef.getJSONArray(typeName);
            childObject.put(typeName, jsonArrayXRef);

            // Only the current language code is written, which is why a later language change
            // makes this table look absent to getXRefList.
            parentObject.put(CommonMethods.getLangCode(), childObject);
            String languageTextFilePath = getXRefFilePath(tableName, context);
            CommonMethods.writeContentIntoFile(context, parentObject.toString(), languageTextFilePath, false);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

    }

    /**
     * True only when the file exists and its current-language object has a Version equal, ignoring
     * case, to the version table's code for typeName. Example: stored "4" against table "5" gives
     * false, "4" against "4" gives true. When the version table has no entry for the type, an
     * update stamps "" and the lookup also returns "", so the check passes.
     */
    public static boolean isxRefListUpdated(String tableName, String typeName, Context context) {
        if (isxRefListExist(tableName, context) == false) {
            return false;
        }
        try {
            File file = new File(getXRefFilePath(tableName, context));
            String contentOfLanguageTextTable = CommonMethods.getContentOfFile(file);
            JSONObject object = new JSONObject(contentOfLanguageTextTable);
            if (object.has(CommonMethods.getLangCode())) {
                JSONObject childObject = object.getJSONObject(CommonMethods.getLangCode());
                if (childObject.has("Version")) {
                    String version = childObject.getString("Version");
                    String xRefVersion = getVersionFromTable(context, typeName);
                    if (version.equalsIgnoreCase(xRefVersion)) {
                        return true;
                    } else {
                        return false;
                    }

                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return false;
    }

    public static boolean isxRefListExist(String tableName, Context context) {
        // Presence check only; content is not parsed, so an empty or stale file still counts as
        // existing.
        String filePath = getXRefFilePath(tableName, context);
        File file = new File(filePath);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    public static String getXRefFilePath(String fileName, Context context) {
        // Every table path goes through here, so the xRef folder is created on first use by any
        // reader or writer.
        return getXRefFolderPath(context) + "/" + fileName;
    }
// end universal methods for xRef list methods

    // auto fuel type
    // method : getAutoFuelType
    public static ArrayList<OptionType> getAutoFuelType(Context context) {
        // Maps each AutoFuelTypeXRef entry to an OptionType of AutoFuelTypeId and
        // AutoFuelTypeCode.
        ArrayList<OptionType> arrayList = new ArrayList<>();
        try {
            JSONArray jsonArray = getXRefList(context, csAutoFuelTypeTable, xRefTable.TYPE_AUTO_FUEL_TYPE);
            if (jsonArray != null) {
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject object = jsonArray.getJSONObject(index);
                    String fuelTypeId = object.getString("AutoFuelTypeId");
                    String fuelTypeCode = object.getString("AutoFuelTypeCode");
                    OptionType type = new OptionType(fuelTypeId, fuelTypeCode);
                    arrayList.add(type);
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return arrayList;
    }

    // method :  updateAutoFuelTypeList
    public static void updateAutoFuelTypeList(Context context, JSONObject autoFuleType) {
        // Writes the fuel type table, stamped with the version table's AutoFuelTypeXRef code.
        updateXRefList(context, autoFuleType, csAutoFuelTypeTable, xRefTable.TYPE_AUTO_FUEL_TYPE);
    }

    // method : isAutoFuelTypeListUpdated
    public static boolean isAutoFuelTypeListUpdated(Context context) {
        return isxRefListUpdated(csAutoFuelTypeTable, xRefTable.TYPE_AUTO_FUEL_TYPE, context);
    }

    //end


    // auto body type
    // method : getAutoBodyType
    public static ArrayList<OptionType> getAutoBodyType(Context context) {
        // Maps each AutoBodyTypeXRef entry to an OptionType of AutoBodyTypeId and
        // AutoBodyTypeCode.
        ArrayList<OptionType> arrayList = new ArrayList<>();
        try {
            JSONArray jsonArray = getXRefList(context, csAutoBodyTypeTable, xRefTable.TYPE_AUTO_BODY_TYPE);
            if (jsonArray != null) {
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject object = jsonArray.getJSONObject(index);
                    String autoBodyTypeId = object.getString("AutoBodyTypeId");
                    String autoBodyCode = object.getString("AutoBodyTypeCode");
                    OptionType type = new OptionType(autoBodyTypeId, autoBodyCode);
                    arrayList.add(type);
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return arrayList;
    }

    // method :  updateAutoBodyTypeList
    public static void updateAutoBodyTypeList(Context context, JSONObject autoFuleType) {
        // Writes the body type table, stamped with the version table's AutoBodyTypeXRef code.
        updateXRefList(context, autoFuleType, csAutoBodyTypeTable, xRefTable.TYPE_AUTO_BODY_TYPE);
    }

    // method : isAutoBodyTypeListUpdated
    public static boolean isAutoBodyTypeListUpdated(Context context) {
        return isxRefListUpdated(csAutoBodyTypeTable, xRefTable.TYPE_AUTO_BODY_TYPE, context);
    }

    //end

    // auto make type
    // method : getAutoMakeType
    public static ArrayList<OptionType> getAutoMakeType(Context context) {
        // Make entries are plain strings, each used as both id and text; getString converts
        // non-string elements to text and throws on a null element, ending the loop with the makes
        // read so far.
        ArrayList<OptionType> arrayList = new ArrayList<>();
        try {
            JSONArray jsonArray = getXRefList(context, csAutoMakeTable, xRefTable.TYPE_AUTO_MAKE_TYPE);
            if (jsonArray != null) {
                for (int index = 0; index < jsonArray.length(); index++) {
                    String makeCode = jsonArray.getString(index);
                    OptionType type = new OptionType(makeCode, makeCode);
                    arrayList.add(type);
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return arrayList;
    }

    // method :  updateAutoMakeTypeList
    public static void updateAutoMakeTypeList(Context context, JSONObject autoFuleType) {
        // Writes the make table, stamped with the version table's AutoMake code, and expects the
        // reply's AutoMake value to be an array.
        updateXRefList(context, autoFuleType, csAutoMakeTable, xRefTable.TYPE_AUTO_MAKE_TYPE);
    }

    // method : isAutoMakeTypeListUpdated
    public static boolean isAutoMakeTypeListUpdated(Context context) {
        return isxRefListUpdated(csAutoMakeTable, xRefTable.TYPE_AUTO_MAKE_TYPE, context);
    }

    //end

    // auto colours
    // method : getAutoColors
    public static ArrayList<OptionType> getAutoColors(Context context) {
        // Colour entries are plain strings too, each used as both id and text, read the same way
        // as makes.
        ArrayList<OptionType> arrayList = new ArrayList<>();
        try {
            JSONArray jsonArray = getXRefList(context, csAutoColorTable, xRefTable.TYPE_AUTO_COLOUR_TYPE);
            if (jsonArray != null) {
                for (int index = 0; index < jsonArray.length(); index++) {
                    String makeCode = jsonArray.getString(index);
                    OptionType type = new OptionType(makeCode, makeCode);
                    arrayList.add(type);
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return arrayList;
    }

    // method :  updateAutoColorList
    public static void updateAutoColorList(Context context, JSONObject autoFuleType) {
        // Writes the colour table, stamped with the version table's AutoColour code.
        updateXRefList(context, autoFuleType, csAutoColorTable, xRefTable.TYPE_AUTO_COLOUR_TYPE);
    }

    // method : isAutoColorListUpdated
    public static boolean isAutoColorListUpdated(Context context) {
        return isxRefListUpdated(csAutoColorTable, xRefTable.TYPE_AUTO_COLOUR_TYPE, context);
    }

    //end


    public void getXRefDataForService(String csObjectTableName) {

        // Each call starts its own thread, so several requests run at once and their replies may
        // reach the handler in any order; results are posted to
        // getVersionObjectListForServiceHandler, which runs them on its Looper thread.
        Thread myRequest = new Thread(new Runnable() {

            @Override
            public void run() {
                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject mainObject = new JSONObject();
                    JSONObject childObject = new JSONObject();
                    // Request body shape: {"lang": language code, "data": {"type":
                    // csObjectTableName}}; the type is whatever the caller passes, typically one
                    // of the type names above.
                    childObject.put("type", csObjectTableName);
                    mainObject.put("lang", CommonMethods.getLangCode());
                    mainObject.put("data", childObject);

                    AppResponse appResponse = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/xref", mainObject.toString(), false);
                    Log.d("mLogs", "run: xRef api is called");
                    // Only status 200 counts as success; any other status posts what -1 with no
                    // object. A body that is not a JSON object throws and is reported as what 0 by
                    // the catch below.
                    if (appResponse.getStatusCode() == 200) {
                        // success
                        String response = appResponse.getContentData();
                        Log.e(AppConstants.TAG, response);
                        JSONObject responseObject = new JSONObject(response);

                        getVersionObjectListForServiceHandler.obtainMessage(1, responseObject).sendToTarget();

                    } else {
                        // no success
                        getVersionObjectListForServiceHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception exception) {
                    // Network and parse failures post what 0 with the exception's message as the
                    // object.
                    exception.printStackTrace();
                    // exception occured
                    getVersionObjectListForServiceHandler.obtainMessage(0, exception.getMessage()).sendToTarget();
                }
            }
        });
        myRequest.start();
    }

    /// method : getXRefData
    public void getXRefData(String csObjectTableName) {
        // Sends the same request as getXRefDataForService but reports through
        // getVersionObjectListHandler, which shows failures to the user and answers a set listener
        // in every case.
        Thread myRequest = new Thread(new Runnable() {

            @Override
            public void run() {
                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject mainObject = new JSONObject();
                    JSONObject childObject = new JSONObject();
                    childObject.put("type", csObjectTableName);
                    mainObject.put("lang", CommonMethods.getLangCode());
                    mainObject.put("data", childObject);

                    AppResponse appResponse = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/xref", mainObject.toString(), false);
                    Log.d("mLogs", "run: xRef api is called");
                    if (appResponse.getStatusCode() == 200) {
                        // success
                        String response = appResponse.getContentData();
                        Log.e("FROM CHECKOUT", response);
                        JSONObject responseObject = new JSONObject(response);

                        getVersionObjectListHandler.obtainMessage(1, responseObject).sendToTarget();

                    } else {
                        // no success
                        getVersionObjectListHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    // exception occured
                    String message = myContext.getResources().getString(R.string.id_network_response_failure);
                    getVersionObjectListHandler.obtainMessage(0, message).sendToTarget();
                }
            }
        });
        myRequest.start();
    }

    /**
     * Replaces any earlier listener; since the handlers read the field when a message is handled,
     * the latest listener also receives replies to requests already in flight.
     */
    public void setListener(xRefTableListener xRefTablesListenerObject) {
        xRefTableListenerObject = xRefTablesListenerObject;
    }

}
