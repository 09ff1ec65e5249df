/*
 * Saves, loads and deletes parts of a worker listing over HTTP. Each public call starts a
 * background thread, which builds a JSON body of the form {"data": {...}, "lang": code} from the
 * shared workerInformation and posts it with HttpAppRequest.putJSONData. The thread hands the
 * outcome to one of the Handler fields as a Message: what 1 carries the parsed reply, what -1
 * means a non-200 status, and in most calls what 0 carries an error string after an exception. The
 * handlers run on the thread that built the instance. Where a dialog was shown they dismiss the
 * shared progressDialog, then parse the reply and report through whichever of the three listener
 * interfaces the caller registered. Listeners must be set before a reply arrives. The Skills,
 * SelectedTaskCategoryList and resumeInfo fields are filled by the two load handlers and handed
 * out inside the WorkerInformation they build.
 */
package com.ixsavel.workapp_v2.listing.worker;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixsavel.classes.AddressInfo;
import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.ContactInfo;
import com.ixsavel.classes.DocumentInfo;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.xRefData.xRefTable;

import java.util.ArrayList;
import java.util.EventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each Handler field is built with the no-argument constructor, which binds it to the Looper of
 * the thread creating the instance. An instance must therefore be created on a thread that has a
 * Looper, normally the main thread, and all replies are then processed there, where showing
 * dialogs and calling listeners that touch views is allowed.
 */
public class AddEditWorkerInfo
{
    /**
     * Used for string and boolean resources, for the progress dialogs and message boxes, and by
     * every HttpAppRequest. Dialogs are shown with it, so it must be a context that can host a
     * window.
     */
    Context myContext;
    /**
     * The listing being sent. The worker threads read it off the UI thread. addUpdateHandler,
     * draftUpdateHandler, getDeleteFileHandler and updateWorkerHandler write reply values back
     * into this same object before passing it to a listener, so callers see those changes in their
     * own reference.
     */
    WorkerInformation workerInformation;

    /**
     * Called by the add, draft, load, view and delete handlers without a null check, so
     * setListener must run before any of those calls produces a reply that reaches a callback.
     */
    AddEditInfoListener addEditInfoListener = null;
    /**
     * Shared by every call that shows a dialog. Each such call replaces the reference, and a
     * handler dismisses whatever it refers to when its reply arrives, so only one dialog-showing
     * call per instance should be in flight at a time.
     */
    ProgressDialog progressDialog;
    /**
     * Filled by getEditListingHandler and viewListingHandler and then handed out as the loaded
     * listing's Skills. Names are only appended and this class never clears the list, so a second
     * load on the same instance adds to the names from the first.
     */
    ArrayList<String> Skills = new ArrayList<>();
    /**
     * Built from the reply's taskcategories by both load handlers and appended to in the same way
     * as Skills, so a repeated load on one instance also keeps earlier entries.
     */
    ArrayList<OptionType> SelectedTaskCategoryList = new ArrayList<>();

    /**
     * Receives the results of updateWorker only. It is called without a null check, so set it
     * before calling updateWorker.
     */
    UpdateWorkerListener updateWorkerListener = null;
    /**
     * Receives the outcome of checkListingName only. It is called without a null check whenever
     * the reply has a status.
     */
    CheckListingNameListener checkListingNameListener = null;
    /**
     * Set by the load handlers only when the reply's resume object has an image_thumb key.
     * Otherwise it keeps its earlier value, null on a fresh instance, and the new listing receives
     * that value.
     */
    DocumentInfo resumeInfo = null;


    /**
     * Stores both references as given. The Handler fields are initialised along with the instance,
     * which is what ties them to the constructing thread.
     */
    public AddEditWorkerInfo(Context context, WorkerInformation workerInformationParam) {
        myContext = context;
        workerInformation = workerInformationParam;
    }

    public void setUpdateWorkerListener(UpdateWorkerListener listener) {
        updateWorkerListener = listener;
    }

    public void setCheckListingNameListener(CheckListingNameListener listener) {
        checkListingNameListener = listener;
    }


    /**
     * Registers the listener used by addEditInfo, callDraftApi, getListingWorkerInfo, DeleteFile
     * and viewWorkerInfo replies.
     */
    public void setListener(AddEditInfoListener infoListener) {
        addEditInfoListener = infoListener;
    }

    /**
     * Saves the whole listing with the status forced to the activated value of
     * CommonMethods.ListingStatus, whatever eStatus holds. Call it on the UI thread, because it
     * shows a modal, non-cancelable dialog. That dialog stays up until addUpdateHandler dismisses
     * it, which it does for every reply code.
     */
    public void addEditInfo() {
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_saving), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // All network and JSON work runs off the UI thread. Only Handler messages cross back, so
        // nothing here may touch views directly.
        final Thread checkUpdate = new Thread() {
            @Override
            public void run() {
                HttpAppRequest appRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject mainObject = new JSONObject();
                    JSONObject params = new JSONObject();

                    // On a success reply addUpdateHandler overwrites csId with the returned id, so
                    // a later save of the same object sends that id.
                    params.put("id", workerInformation.csId);
                    params.put("name", workerInformation.csName);
                    params.put("description", workerInformation.csDescription);

                    // contactInfo and addressInfo must be non-null. A null one throws
                    // NullPointerException here, and the catch below turns it into a what-0
                    // message with the network-failure text.
                    params.put("phone", workerInformation.contactInfo.csPhoneNumber);
                    params.put("email", workerInformation.contactInfo.csEmailAddress);
                    params.put("website", workerInformation.contactInfo.csWebSite);
                    params.put("street_address", workerInformation.addressInfo.csStreetAddress);
                    params.put("address", workerInformation.addressInfo.csLocation);
                    // The flag is sent as the string "1" or "0". That is the form the load
                    // handlers parse back, where any value other than "0" reads as true.
                    params.put("show_street_address", workerInformation.addressInfo.isShowStreetAddress ? "1" : "0");
                    params.put("latitude", workerInformation.addressInfo.csLatitude);
                    params.put("longitude", workerInformation.addressInfo.csLongitude);
                    params.put("area", workerInformation.addressInfo.csArea);
                    params.put("country", workerInformation.addressInfo.csCountry);
                    params.put("city", workerInformation.addressInfo.csCity);
                    params.put("state", workerInformation.addressInfo.csState);
                    params.put("postal_code", workerInformation.addressInfo.csPostalCode);

                    // callDraftApi and updateWorker send eStatus, but a full save always sends the
                    // activated status.
                    params.put("status", CommonMethods.ListingStatus.eActivate.getValue());
                    params.put("MaxTravelDistance", workerInformation.csMaxTravelDistance);
                    // visibilityOption is null when getVisibility found no match during a load. In
                    // that case this line throws and the save ends in the catch below, showing the
                    // network-failure message.
                    params.put("ProfileVisibilityTypeId", workerInformation.visibilityOption.csOptionID);
                    params.put("ProfileLanguage", workerInformation.csListingLanguage);
                    // The full save, the draft and the basic update step all send the string "0"
                    // for this key.
                    params.put("ProfileVisibilityItemId", "0");

                    // Each skill becomes an object with one key. For Skills ["Plumbing", "Tiling"]
                    // the array is [{"skill":"Plumbing"},{"skill":"Tiling"}].
                    JSONArray arrImage = new JSONArray();
                    for (int nSkillIndex = 0; nSkillIndex < workerInformation.Skills.size(); nSkillIndex++) {
                        String csSkillName = workerInformation.Skills.get(nSkillIndex);
                        JSONObject SkillParam = new JSONObject();
                        SkillParam.put("skill", csSkillName);
                        arrImage.put(SkillParam);
                    }

                    // The key is left out entirely when there are no skills, whereas
                    // updateWorker's eSkillTask step sends an empty array.
                    if (arrImage.length() > 0) {
                        params.put("skills", arrImage);
                    }

                    // Only each category's csOptionID is sent, under the key TaskCategoryID. The
                    // description stays local and is rebuilt from the reply on the next load.
                    JSONArray arrCategory = new JSONArray();
                    for (int nOptionIndex = 0; nOptionIndex < workerInformation.TaskCategoryList.size(); nOptionIndex++) {
                        String csOptionID = workerInformation.TaskCategoryList.get(nOptionIndex).csOptionID;

                        JSONObject SkillParam = new JSONObject();
                        SkillParam.put("TaskCategoryID", csOptionID);
                        arrCategory.put(SkillParam);
                    }

                    if (arrCategory.length() > 0) {
                        params.put("TaskCategory", arrCategory);
                    }


                    // Images and videos share one array, workerimage, which is always present even
                    // when empty. An image is included only when csMediumPath is non-empty, yet
                    // the url sent is csMediaFull. A video is included only when csMediaVideoURL
                    // is non-empty. The media fields must be non-null or the length calls throw.
                    JSONArray itemImages = new JSONArray();
                    for (int nMediaIndex = 0; nMediaIndex < workerInformation.mediaInfoList.size(); nMediaIndex++) {
                        MediaInfo mediaInfo = workerInformation.mediaInfoList.get(nMediaIndex);

                        if (mediaInfo.isImage) {
                            if (mediaInfo.csMediumPath.length() > 0) {
                                JSONObject imageParam = new JSONObject();
                                imageParam.put("url", mediaInfo.csMediaFull);
                                imageParam.put("title", mediaInfo.csMediaTitle);
                                imageParam.put("type", "image");
                                // order is the 1-based position in mediaInfoList, and skipped
                                // entries and videos still count. For [image, video, image] the
                                // two images get order 1 and 3. Videos carry no order, only
                                // MediaDuration.
                                imageParam.put("order", nMediaIndex + 1);
                                itemImages.put(imageParam);
                            }
                        } else {
                            if (mediaInfo.csMediaVideoURL.length() > 0) {
                                JSONObject imageParam = new JSONObject();
                                imageParam.put("url", mediaInfo.csMediaVideoURL);
                                imageParam.put("title", mediaInfo.csMediaTitle);
                                imageParam.put("type", "video");
                                imageParam.put("MediaDuration", mediaInfo.csMediaDurarion);
                                itemImages.put(imageParam);
                            }
                        }
                    }
                    params.put("workerimage", itemImages);

                    // The checks short-circuit, so a null resumeInfo or a null name is never
                    // dereferenced. A resume with an empty name is left out of the body
                    // altogether.
                    if (workerInformation.resumeInfo != null && workerInformation.resumeInfo.csDocumentName != null && workerInformation.resumeInfo.csDocumentName.length() > 0) {
                        JSONObject resumePram = new JSONObject();
                        resumePram.put("title", workerInformation.resumeInfo.csDocumentName);
                        resumePram.put("url", workerInformation.resumeInfo.csDocumentURL);
                        resumePram.put("type", "resume");
                        params.put("resume", resumePram);
                    }

                    // RecCreatedFromApp is 6 when the isTablet boolean resource is true and 2
                    // otherwise. callDraftApi and updateWorker make the same choice.
                    boolean isTablet = myContext.getResources().getBoolean(R.bool.isTablet);
                    if (isTablet) {
                        params.put("RecCreatedFromApp", 6);
                    } else {
                        params.put("RecCreatedFromApp", 2);
                    }

                    // Every request in this class uses this envelope. updateWorker adds a step key
                    // beside data and lang.
                    mainObject.put("data", params);
                    mainObject.put("lang", CommonMethods.getLangCode());

                    Log.e(AppConstants.TAG, "Add Worker Param = " + mainObject.toString());
                    // The full save posts to /awo. callDraftApi and getListingWorkerInfo use the
                    // same path and differ only in what data holds.
                    AppResponse httpResponse = appRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/awo", mainObject.toString(), true);
                    // Only status 200 is parsed, and any other status sends what -1 with no
                    // payload. A 200 reply that is not valid JSON throws in the JSONObject
                    // constructor and ends as what 0.
                    if (httpResponse.getStatusCode() == 200) {
                        String responseData = httpResponse.getContentData();
                        Log.e(AppConstants.TAG, responseData);
                        JSONObject resultObj = new JSONObject(responseData);
                        addUpdateHandler.obtainMessage(1, resultObj).sendToTarget();
                    } else {
                        addUpdateHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String csErrorMsg = myContext.getResources().getString(R.string.id_network_response_failure);
                    addUpdateHandler.obtainMessage(0, csErrorMsg).sendToTarget();
                }
            }
        };
        checkUpdate.start();
    }

    /**
     * Sends the same body to the same endpoint as addEditInfo, with two differences: status comes
     * from workerInformation.eStatus, and no progress dialog is shown. Exceptions are only
     * printed, so no message reaches draftUpdateHandler and no listener hears of the failure.
     */
    public void callDraftApi() {
        final Thread checkUpdate = new Thread() {
            @Override
            public void run() {
                HttpAppRequest appRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject mainObject = new JSONObject();
                    JSONObject params = new JSONObject();
                    params.put("id", workerInformation.csId);
                    params.put("name", workerInformation.csName);
                    params.put("description", workerInformation.csDescription);
                    params.put("phone", workerInformation.contactInfo.csPhoneNumber);
                    params.put("email", workerInformation.contactInfo.csEmailAddress);
                    params.put("website", workerInformation.contactInfo.csWebSite);
                    params.put("street_address", workerInformation.addressInfo.csStreetAddress);
                    params.put("address", workerInformation.addressInfo.csLocation);
                    params.put("show_street_address", workerInformation.addressInfo.isShowStreetAddress ? "1" : "0");
                    params.put("latitude", workerInformation.addressInfo.csLatitude);
                    params.put("longitude", workerInformation.addressInfo.csLongitude);
                    // eStatus must be non-null here. The draft keeps the listing's current status
                    // where the full save forces the activated one.
                    params.put("status", workerInformation.eStatus.getValue());

                    params.put("area", workerInformation.addressInfo.csArea);
                    params.put("country", workerInformation.addressInfo.csCountry);
                    params.put("city", workerInformation.addressInfo.csCity);
                    params.put("state", workerInformation.addressInfo.csState);
                    params.put("postal_code", workerInformation.addressInfo.csPostalCode);

                    params.put("MaxTravelDistance", workerInformation.csMaxTravelDistance);
                    params.put("ProfileVisibilityTypeId", workerInformation.visibilityOption.csOptionID);
                    params.put("ProfileLanguage", workerInformation.csListingLanguage);
                    params.put("ProfileVisibilityItemId", "0");

                    JSONArray arrSkills = new JSONArray();
                    for (int nSkillIndex = 0; nSkillIndex < workerInformation.Skills.size(); nSkillIndex++) {
                        String csSkillName = workerInformation.Skills.get(nSkillIndex);
                        JSONObject SkillParam = new JSONObject();
                        SkillParam.put("skill", csSkillName);
                        arrSkills.put(SkillParam);
                    }

                    if (arrSkills.length() > 0) {
                        params.put("skills", arrSkills);
                    }

                    JSONArray arrCategory = new JSONArray();
                    for (int nOptionIndex = 0; nOptionIndex < workerInformation.TaskCategoryList.size(); nOptionIndex++) {
                        String csOptionID = workerInformation.TaskCategoryList.get(nOptionIndex).csOptionID;

                        JSONObject SkillParam = new JSONObject();
                        SkillParam.put("TaskCategoryID", csOptionID);
                        arrCategory.put(SkillParam);
                    }

                    if (arrCategory.length() > 0) {
                        params.put("TaskCategory", arrCategory);
                    }


                    // Media is serialized exactly as in addEditInfo and in updateWorker's ePhotos
                    // step, so a change to the media format has to be made in all three places.
                    JSONArray itemImages = new JSONArray();
                    for (int nMediaIndex = 0; nMediaIndex < workerInformation.mediaInfoList.size(); nMediaIndex++) {
                        MediaInfo mediaInfo = workerInformation.mediaInfoList.get(nMediaIndex);

                        if (mediaInfo.isImage) {
                            if (mediaInfo.csMediumPath.length() > 0) {
                                JSONObject imageParam = new JSONObject();
                                imageParam.put("url", mediaInfo.csMediaFull);
                                imageParam.put("title", mediaInfo.csMediaTitle);
                                imageParam.put("type", "image");
                                imageParam.put("order", nMediaIndex + 1);
                                itemImages.put(imageParam);
                            }
                        } else {
                            if (mediaInfo.csMediaVideoURL.length() > 0) {
                                JSONObject imageParam = new JSONObject();
                                imageParam.put("url", mediaInfo.csMediaVideoURL);
                                imageParam.put("title", mediaInfo.csMediaTitle);
                                imageParam.put("type", "video");
                                imageParam.put("MediaDuration", mediaInfo.csMediaDurarion);
                                itemImages.put(imageParam);
                            }
                        }
                    }
                    params.put("workerimage", itemImages);

                    if (workerInformation.resumeInfo != null && workerInformation.resumeInfo.csDocumentName != null && workerInformation.resumeInfo.csDocumentName.length() > 0) {
                        JSONObject resumePram = new JSONObject();
                        resumePram.put("title", workerInformation.resumeInfo.csDocumentName);
                        resumePram.put("url", workerInformation.resumeInfo.csDocumentURL);
                        resumePram.put("type", "resume");
                        params.put("resume", resumePram);
                    }

                    boolean isTablet = myContext.getResources().getBoolean(R.bool.isTablet);
                    if (isTablet) {
                        params.put("RecCreatedFromApp", 6);
                    } else {
                        params.put("RecCreatedFromApp", 2);
                    }


                    mainObject.put("data", params);
                    mainObject.put("lang", CommonMethods.getLangCode());

                    Log.e(AppConstants.TAG, "Add Worker Param = " + mainObject.toString());
                    // draftUpdateHandler never dismisses a dialog, which fits this method showing
                    // none.
                    AppResponse httpResponse = appRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/awo", mainObject.toString(), true);
                    if (httpResponse.getStatusCode() == 200) {
                        String responseData = httpResponse.getContentData();
                        Log.e(AppConstants.TAG, responseData);
                        JSONObject resultObj = new JSONObject(responseData);
                        draftUpdateHandler.obtainMessage(1, resultObj).sendToTarget();
                    } else {
                        draftUpdateHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        checkUpdate.start();
    }

    /**
     * Loads the listing by posting only its id to /awo, so csId must already be set.
     * getEditListingHandler turns the reply into a new WorkerInformation and passes it to
     * onUpdate.
     */
    public void getListingWorkerInfo() {
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        final Thread checkUpdate = new Thread() {
            @Override
            public void run() {
                HttpAppRequest appRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject mainObject = new JSONObject();
                    JSONObject params = new JSONObject();
                    params.put("id", workerInformation.csId);

                    mainObject.put("data", params);
                    mainObject.put("lang", CommonMethods.getLangCode());

                    // Logger is used here and in the other read calls, while the save calls log
                    // through Log.e with AppConstants.TAG.
                    Logger.errorLog("Get Worker Param = " + mainObject.toString());
                    AppResponse httpResponse = appRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/awo", mainObject.toString(), true);
                    if (httpResponse.getStatusCode() == 200) {
                        String responseData = httpResponse.getContentData();
                        Logger.errorLog(responseData);
                        JSONObject resultObj = new JSONObject(responseData);
                        getEditListingHandler.obtainMessage(1, resultObj).sendToTarget();
                    } else {
                        getEditListingHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String csErrorMsg = myContext.getResources().getString(R.string.id_network_response_failure);
                    getEditListingHandler.obtainMessage(0, csErrorMsg).sendToTarget();
                }
            }
        };
        checkUpdate.start();
    }


    /**
     * Asks /deletefile to remove the file at csFileUrl. On success the reply handler clears
     * workerInformation.resumeInfo regardless of which file was named here, so this path assumes
     * the file is the resume.
     */
    public void DeleteFile(final String csFileUrl) {
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        final Thread checkUpdate = new Thread() {
            @Override
            public void run() {
                HttpAppRequest appRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject mainObject = new JSONObject();
                    JSONObject params = new JSONObject();
                    params.put("file", csFileUrl);

                    mainObject.put("data", params);
                    mainObject.put("lang", CommonMethods.getLangCode());
                    AppResponse httpResponse = appRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/deletefile", mainObject.toString(), true);
                    if (httpResponse.getStatusCode() == 200) {
                        String responseData = httpResponse.getContentData();
                        Logger.errorLog(responseData);
                        JSONObject resultObj = new JSONObject(responseData);
                        getDeleteFileHandler.obtainMessage(1, resultObj).sendToTarget();
                    } else {
                        getDeleteFileHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String csErrorMsg = myContext.getResources().getString(R.string.id_network_response_failure);
                    getDeleteFileHandler.obtainMessage(0, csErrorMsg).sendToTarget();
                }
            }
        };
        checkUpdate.start();
    }

    /**
     * Fetches the profile from /vwp by id. viewListingHandler builds a WorkerInformation that also
     * holds owner, like, bookmark, rating, block, contact and share fields, none of which the edit
     * load reads.
     */
    public void viewWorkerInfo() {
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        final Thread checkUpdate = new Thread() {
            @Override
            public void run() {
                HttpAppRequest appRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject mainObject = new JSONObject();
                    JSONObject params = new JSONObject();

                    params.put("id", workerInformation.csId);
                    mainObject.put("data", params);

                    mainObject.put("lang", CommonMethods.getLangCode());

                    Logger.errorLog("Get Worker Param = " + mainObject.toString());
                    AppResponse httpResponse = appRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/vwp", mainObject.toString(), true);
                    if (httpResponse.getStatusCode() == 200) {
                        String responseData = httpResponse.getContentData();
                        Logger.errorLog(responseData);
                        JSONObject resultObj = new JSONObject(responseData);
                        viewListingHandler.obtainMessage(1, resultObj).sendToTarget();
                    } else {
                        viewListingHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String csErrorMsg = myContext.getResources().getString(R.string.id_network_response_failure);
                    viewListingHandler.obtainMessage(0, csErrorMsg).sendToTarget();
                }
            }
        };
        checkUpdate.start();
    }

    /**
     * Searches the profile-visibility reference list linearly, comparing ids without regard to
     * case, and returns the first match or null. A null csID matches nothing, since
     * equalsIgnoreCase(null) is false. For a list with ids "1", "2" and "3", getVisibility("2")
     * returns the second entry.
     */
    public OptionType getVisibility(String csID) {
        ArrayList<OptionType> visibilityList = xRefTable.getProfileVisibilityList(myContext);
        for (OptionType visibility : visibilityList) {
            if (visibility.csOptionID.equalsIgnoreCase(csID)) {
                return visibility;
            }
        }
        return null;
    }


    /**
     * Saves one step of the listing. data always holds id and RecCreatedFromApp, and step is added
     * beside it; the other fields depend on updateType. A type outside the four handled here sends
     * only those. The reply goes to updateWorkerListener, which must be set first.
     */
    public void updateWorker(final WorkerInformation.WorkerOptions updateType) {
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        final Thread checkUpdate = new Thread() {
            @Override
            public void run() {
                HttpAppRequest appRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject mainObject = new JSONObject();
                    JSONObject params = new JSONObject();

                    params.put("id", workerInformation.csId);

                    // The basic step also sends coordinates and status, so eStatus and addressInfo
                    // must be set even when only the name changed.
                    if (updateType == WorkerInformation.WorkerOptions.eBasic) {
                        params.put("name", workerInformation.csName);
                        params.put("description", workerInformation.csDescription);
                        params.put("ProfileVisibilityTypeId", workerInformation.visibilityOption.csOptionID);
                        params.put("ProfileVisibilityItemId", "0");
                        params.put("ProfileLanguage", workerInformation.csListingLanguage);
                        params.put("latitude", workerInformation.addressInfo.csLatitude);
                        params.put("longitude", workerInformation.addressInfo.csLongitude);
                        params.put("status", workerInformation.eStatus.getValue());
                    } else if (updateType == WorkerInformation.WorkerOptions.eContact) {
                        params.put("phone", workerInformation.contactInfo.csPhoneNumber);
                        params.put("email", workerInformation.contactInfo.csEmailAddress);
                        params.put("website", workerInformation.contactInfo.csWebSite);
                        params.put("latitude", workerInformation.addressInfo.csLatitude);
                        params.put("longitude", workerInformation.addressInfo.csLongitude);
                        params.put("area", workerInformation.addressInfo.csArea);

                        params.put("country", workerInformation.addressInfo.csCountry);
                        params.put("city", workerInformation.addressInfo.csCity);
                        params.put("state", workerInformation.addressInfo.csState);
                        params.put("postal_code", workerInformation.addressInfo.csPostalCode);

                        params.put("street_address", workerInformation.addressInfo.csStreetAddress);
                        params.put("address", workerInformation.addressInfo.csLocation);
                        params.put("show_street_address", workerInformation.addressInfo.isShowStreetAddress ? "1" : "0");
                        params.put("status", workerInformation.eStatus.getValue());
                    } else if (updateType == WorkerInformation.WorkerOptions.eSkillTask) {
                        params.put("status", workerInformation.eStatus.getValue());
                        JSONArray arrSkill = new JSONArray();
                        for (int nSkillIndex = 0; nSkillIndex < workerInformation.Skills.size(); nSkillIndex++) {
                            String skill = workerInformation.Skills.get(nSkillIndex);

                            JSONObject skillParam = new JSONObject();
                            skillParam.put("skill", skill);
                            arrSkill.put(skillParam);
                        }

                        params.put("skills", arrSkill);
                        params.put("MaxTravelDistance", workerInformation.csMaxTravelDistance);

                        JSONArray arrCategory = new JSONArray();
                        for (int nCategoryIndex = 0; nCategoryIndex < workerInformation.TaskCategoryList.size(); nCategoryIndex++) {
                            String categoryId = workerInformation.TaskCategoryList.get(nCategoryIndex).csOptionID;

                            JSONObject categoryParam = new JSONObject();
                            categoryParam.put("TaskCategoryID", categoryId);
                            arrCategory.put(categoryParam);
                        }
                        params.put("TaskCategory", arrCategory);
                    } else if (updateType == WorkerInformation.WorkerOptions.ePhotos) {
                        params.put("isMediaChanged", workerInformation.isMediaChanged);
                        params.put("status", workerInformation.eStatus.getValue());

                        // resume is always present in this step. It is an empty object {} when
                        // there is no resume name, and otherwise it holds title, url and type.
                        JSONObject resumePram = new JSONObject();
                        if (workerInformation.resumeInfo != null && workerInformation.resumeInfo.csDocumentName != null && workerInformation.resumeInfo.csDocumentName.length() > 0) {
                            resumePram.put("title", workerInformation.resumeInfo.csDocumentName);
                            resumePram.put("url", workerInformation.resumeInfo.csDocumentURL);
                            resumePram.put("type", "resume");
                        }

                        params.put("resume", resumePram);

                        JSONArray itemImages = new JSONArray();
                        for (int nMediaIndex = 0; nMediaIndex < workerInformation.mediaInfoList.size(); nMediaIndex++) {
                            MediaInfo mediaInfo = workerInformation.mediaInfoList.get(nMediaIndex);

                            if (mediaInfo.isImage) {
                                if (mediaInfo.csMediumPath.length() > 0) {
                                    JSONObject imageParam = new JSONObject();
                                    imageParam.put("url", mediaInfo.csMediaFull);
                                    imageParam.put("title", mediaInfo.csMediaTitle);
                                    imageParam.put("type", "image");
                                    imageParam.put("order", nMediaIndex + 1);
                                    itemImages.put(imageParam);
                                }
                            } else {
                                if (mediaInfo.csMediaVideoURL.length() > 0) {
                                    JSONObject imageParam = new JSONObject();
                                    imageParam.put("url", mediaInfo.csMediaVideoURL);
                                    imageParam.put("title", mediaInfo.csMediaTitle);
                                    imageParam.put("type", "video");
                                    imageParam.put("MediaDuration", mediaInfo.csMediaDurarion);
                                    itemImages.put(imageParam);
                                }
                            }
                        }
                        params.put("workerimage", itemImages);
                    }


                    boolean isTablet = myContext.getResources().getBoolean(R.bool.isTablet);
                    if (isTablet) {
                        params.put("RecCreatedFromApp", 6);
                    } else {
                        params.put("RecCreatedFromApp", 2);
                    }

                    mainObject.put("data", params);
                    String langCode = CommonMethods.getLangCode();
                    // step is the text WorkerInformation.WorkerOptions.toString gives for
                    // updateType. It sits at the top level beside data and lang, not inside data.
                    mainObject.put("step", WorkerInformation.WorkerOptions.toString(updateType));
                    mainObject.put("lang", langCode);
                    Log.e(AppConstants.TAG, "EDit Worker Param = " + mainObject.toString());

                    // Posts to /updateworker. Replies follow the same what codes as the other
                    // senders: 1 parsed, -1 non-200, 0 exception text.
                    AppResponse httpResponse = appRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/updateworker", mainObject.toString(), true);
                    if (httpResponse.getStatusCode() == 200) {
                        String responseData = httpResponse.getContentData();
                        Log.e(AppConstants.TAG, responseData);
                        JSONObject resultObj = new JSONObject(responseData);
                        updateWorkerHandler.obtainMessage(1, resultObj).sendToTarget();
                    } else {
                        updateWorkerHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String csErrorMsg = myContext.getResources().getString(R.string.id_network_response_failure);
                    updateWorkerHandler.obtainMessage(0, csErrorMsg).sendToTarget();
                }
            }
        };
        checkUpdate.start();
    }

    /**
     * Asks /checklisting about a name with type WorkerProfile. No dialog is shown and exceptions
     * are only printed, so the listener hears nothing after an exception or a non-200 status.
     */
    public void checkListingName(final String listingname) {
        final Thread checkUpdate = new Thread() {
            @Override
            public void run() {
                HttpAppRequest appRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject mainObject = new JSONObject();
                    JSONObject params = new JSONObject();

                    params.put("name", listingname);
                    params.put("type", "WorkerProfile");
                    mainObject.put("data", params);
                    mainObject.put("lang", CommonMethods.getLangCode());

                    Logger.errorLog("Get Worker Param = " + mainObject.toString());
                    AppResponse httpResponse = appRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/checklisting", mainObject.toString(), true);
                    if (httpResponse.getStatusCode() == 200) {
                        String responseData = httpResponse.getContentData();
                        Logger.errorLog(responseData);
                        JSONObject resultObj = new JSONObject(responseData);
                        checkListingNameHandler.obtainMessage(1, resultObj).sendToTarget();
                    } else {
                        checkListingNameHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        checkUpdate.start();
    }


    // UI Handlers
    Handler addUpdateHandler = new Handler() {
        // Handles replies from addEditInfo. On a success status the reply's id, message_heading
        // and message_text are copied into workerInformation, which is then passed to onUpdate. If
        // any of those three keys is missing, getString throws and its message is shown in a box
        // instead.
        @Override
        public void handleMessage(Message msg) {
            // Dismissed first so that every code closes the dialog. A failed status and -1 are
            // passed to onError.
            progressDialog.dismiss();
            if (msg.what == 1) {
                try {
                    JSONObject responseObj = (JSONObject) msg.obj;
                    // A reply without a result key produces neither a callback nor a message. The
                    // dialog is already gone, so the screen simply returns to normal.
                    if (responseObj.has("result")) {
                        JSONObject resultObj = responseObj.getJSONObject("result");
                        if (resultObj.has("status")) {
                            String csStatus = resultObj.getString("status");
                            if (csStatus.equalsIgnoreCase("success")) {
                                workerInformation.csId = resultObj.getString("id");
                                workerInformation.csMessageHeading = resultObj.getString("message_heading");
                                workerInformation.csMessageText = resultObj.getString("message_text");

                                addEditInfoListener.onUpdate(workerInformation);
                            } else {
                                // optString gives an empty string when reason is absent, so
                                // onError can receive empty text.
                                addEditInfoListener.onError(resultObj.optString("reason"));
                            }
                        } else if (resultObj.has("reason")) {
                            CommonMethods.showMessageBox("", resultObj.getString("reason"), myContext);
                        }
                    }
                } catch (JSONException ex) {
                    CommonMethods.showMessageBox("", ex.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                // The string was built on the worker thread from the network-failure resource.
                CommonMethods.showMessageBox("", (String) msg.obj, myContext);
            } else if (msg.what == -1) {
                addEditInfoListener.onError(myContext.getResources().getString(R.string.id_network_response_failure));
            }
        }
    };

    /**
     * Handles callDraftApi replies without touching the dialog. Success updates workerInformation
     * and calls onUpdate, as in addUpdateHandler. A non-success status is ignored.
     */
    Handler draftUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    JSONObject responseObj = (JSONObject) msg.obj;
                    if (responseObj.has("result")) {
                        JSONObject resultObj = responseObj.getJSONObject("result");
                        if (resultObj.has("status")) {
                            String csStatus = resultObj.getString("status");
                            if (csStatus.equalsIgnoreCase("success")) {
                                workerInformation.csId = resultObj.getString("id");
                                workerInformation.csMessageHeading = resultObj.getString("message_heading");
                                workerInformation.csMessageText = resultObj.getString("message_text");

                                addEditInfoListener.onUpdate(workerInformation);
                            }
                        } else if (resultObj.has("reason")) {
                            // When there is a reason but no status, a box is shown only if code
                            // equals gen_update, ignoring case. A missing code key throws, and the
                            // empty catch below absorbs it.
                            String csCode = resultObj.getString("code");
                            String csReason = resultObj.getString("reason");

                            if (csCode.equalsIgnoreCase("gen_update"))
                                CommonMethods.showUpdateMessageBox("", csReason, myContext);
                        }
                    }
                } catch (JSONException ex) {
                }
            } else if (msg.what == 0) {
                String csMessage = (String) msg.obj;
            }
        }
    };


    /**
     * Builds a fresh WorkerInformation from the first entry of the reply's data array and passes
     * it to onUpdate; any further entries are ignored. Only what 1 is handled, so for 0 and -1 the
     * dialog is dismissed and nothing else happens.
     */
    Handler getEditListingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            if (msg.what == 1) {
                try {
                    JSONObject responseObj = (JSONObject) msg.obj;
                    if (responseObj.has("data")) {
                        JSONArray arrListing = responseObj.getJSONArray("data");
                        if (arrListing.length() > 0) {
                            JSONObject dataObj = arrListing.getJSONObject(0);
                            // getString throws JSONException for any absent key and returns
                            // numbers as their text. Every key read below must therefore be
                            // present, and one missing key aborts the whole load with its message
                            // shown in a box.
                            String csId = dataObj.getString("id");
                            String csUserId = dataObj.getString("userid");
                            String csStatus = dataObj.getString("status");
                            String csTitle = dataObj.getString("name");

                            String csDescription = dataObj.getString("description");

                            String csPhone = dataObj.getString("phone");
                            String csEmail = dataObj.getString("email");
                            String csWeb = dataObj.getString("website");

                            String csStreetAddress = dataObj.getString("street_address");
                            String isShowStreetAddress = dataObj.getString("show_street_address");

                            String csAddress = dataObj.getString("address");
                            String csArea = dataObj.getString("area");
                            String csCity = dataObj.getString("city");
                            String csState = dataObj.getString("state");
                            // The reply uses the key postcode, while the senders send postal_code.
                            String csZipCode = dataObj.getString("postcode");
                            String csCountry = dataObj.getString("country");
                            String csLatitude = dataObj.getString("latitude");
                            String csLongitude = dataObj.getString("longitude");
                            String csVisibilityId = dataObj.getString("ProfileVisibilityTypeId");
                            String csVisibilityItemId = dataObj.getString("ProfileVisibilityItemId");

                            String maxTraveldDistance = dataObj.getString("MaxTravelDistance");
                            String csPostDate = dataObj.getString("postdate");
                            String csUpdateDate = dataObj.getString("updatedate");
                            String csProfileLanguage = dataObj.getString("ProfileLanguage");
                            String csExpiryDate = dataObj.getString("expires");
                            String csCountryName = dataObj.getString("countryname");

                            // workerimage, skills and taskcategories must be arrays and resume
                            // must be an object. A missing key or a value of another type throws
                            // here.
                            JSONArray arrImage = dataObj.getJSONArray("workerimage");
                            JSONArray arrSkill = dataObj.getJSONArray("skills");
                            JSONObject resumeObj = dataObj.getJSONObject("resume");

                            JSONArray arrCategory = dataObj.getJSONArray("taskcategories");


                            // The result is null when no reference entry matches this id. A later
                            // full save of this listing then fails at visibilityOption.csOptionID.
                            OptionType visibilityOptionType = getVisibility(csVisibilityId);

                            ContactInfo contactInfo = new ContactInfo();
                            contactInfo.csContactId = csUserId;
                            contactInfo.csPhoneNumber = csPhone;
                            contactInfo.csEmailAddress = csEmail;
                            contactInfo.csWebSite = csWeb;

                            AddressInfo addressInfo = new AddressInfo();
                            addressInfo.csLocation = csAddress;
                            addressInfo.csStreetAddress = csStreetAddress;
                            addressInfo.csLatitude = csLatitude;
                            addressInfo.csLongitude = csLongitude;
                            addressInfo.csCity = csCity;
                            addressInfo.csCountry = csCountry;
                            addressInfo.csArea = csArea;
                            addressInfo.csState = csState;

                            addressInfo.csPostalCode = csZipCode;
                            // Any value other than "0" reads as true, so "1" and "yes" both give
                            // true.
                            addressInfo.isShowStreetAddress = isShowStreetAddress.equalsIgnoreCase("0") ? false : true;


                            WorkerInformation listingInfo = new WorkerInformation();
                            listingInfo.csId = csId;
                            listingInfo.csName = csTitle;
                            listingInfo.csDescription = csDescription;
                            listingInfo.csMaxTravelDistance = maxTraveldDistance;

                            ArrayList<MediaInfo> imagesList = new ArrayList<>();
                            // Each entry's image_type decides its kind. "15" makes a video entry,
                            // kept only when videoUrl is present and non-empty. Any other type
                            // makes an image entry, kept only when image_full is non-empty.
                            for (int nImageIndex = 0; nImageIndex < arrImage.length(); nImageIndex++) {
                                JSONObject dataImage = arrImage.getJSONObject(nImageIndex);
                                String csImageThumbURL = dataImage.getString("image_thumb");
                                String csImageMediumURL = dataImage.getString("image_medium");
                                String csImageLargeURL = dataImage.getString("image_full");
                                String csCoverImage = dataImage.getString("coverimage");
                                String csImageType = dataImage.getString("image_type");

                                String csVideoURL = "";
                                if (dataImage.has("videoUrl")) {
                                    csVideoURL = dataImage.getString("videoUrl");
                                }

                                // order defaults to the 1-based array position, so entries without
                                // it keep reply order: the third entry gets 3 unless its own order
                                // key says otherwise.
                                int nImageOrder = nImageIndex + 1;
                                if (dataImage.has("order")) {
                                    nImageOrder = dataImage.getInt("order");
                                }

                                if (csImageType.equalsIgnoreCase("15")) {
                                    if (csVideoURL.length() > 0) {
                                        MediaInfo mediaInfo = new MediaInfo();
                                        mediaInfo.isImage = false;
                                        mediaInfo.csMediaVideoURL = csVideoURL;
                                        mediaInfo.csImageCover = csCoverImage;
                                        mediaInfo.nMediaIndex = nImageOrder;
                                        imagesList.add(mediaInfo);
                                    }
                                } else {
                                    if (csImageLargeURL != null && csImageLargeURL.length() > 0) {
                                        MediaInfo mediaInfo = new MediaInfo(nImageOrder, csCoverImage, csImageThumbURL, csImageMediumURL, csImageLargeURL);
                                        imagesList.add(mediaInfo);
                                    }
                                }
                            }

                            // sortImageInfoList runs on the filtered list, so the order numbers it
                            // sees may have gaps where entries were dropped.
                            CommonMethods.sortImageInfoList(imagesList);
                            if (arrSkill != null && arrSkill.length() > 0) {
                                int nSize = arrSkill.length();
                                if (nSize > 0) {
                                    for (int nSkillIndex = 0; nSkillIndex < nSize; nSkillIndex++) {
                                        JSONObject dataSkill = arrSkill.getJSONObject(nSkillIndex);

                                        String csSkillName = dataSkill.getString("skill");
                                        // Names are added to the Skills field rather than a local
                                        // list, so names from earlier loads on this instance stay
                                        // at the front.
                                        Skills.add(csSkillName);
                                    }
                                }
                            }

                            if (arrCategory != null && arrCategory.length() > 0) {
                                int nSize = arrCategory.length();
                                if (nSize > 0) {
                                    for (int nCategoryIndex = 0; nCategoryIndex < nSize; nCategoryIndex++) {
                                        JSONObject dataCategory = arrCategory.getJSONObject(nCategoryIndex);

                                        String csCategoryID = dataCategory.getString("TaskCategoryId");
                                        String csCategoryDesc = dataCategory.getString("TaskCategoryDesc");

                                        // Each category is rebuilt from its id and description.
                                        // The reply key is TaskCategoryId, while the senders use
                                        // TaskCategoryID.
                                        OptionType typeInfo = new OptionType(csCategoryID, csCategoryDesc);
                                        SelectedTaskCategoryList.add(typeInfo);
                                    }
                                }
                            }

                            if (resumeObj != null) {
                                // A resume counts as present only when its object has image_thumb.
                                // The url then comes from image_full and the title from title.
                                if (resumeObj.has("image_thumb")) {
                                    String csID = resumeObj.getString("id");
                                    String csResumeUrl = resumeObj.getString("image_full");
                                    String csResemeTitle = resumeObj.getString("title");

                                    resumeInfo = new DocumentInfo(csID, csResemeTitle, csResumeUrl);
                                }
                            }

                            listingInfo.csListingLanguage = csProfileLanguage;
                            listingInfo.visibilityOption = visibilityOptionType;
                            listingInfo.addressInfo = addressInfo;
                            listingInfo.contactInfo = contactInfo;
                            // status arrives as text and is parsed to an int for
                            // ListingStatus.fromInteger.
                            listingInfo.eStatus = CommonMethods.ListingStatus.fromInteger(Integer.parseInt(csStatus));

                            listingInfo.resumeInfo = resumeInfo;

                            listingInfo.mediaInfoList = imagesList;
                            // The listing receives the field lists themselves rather than copies,
                            // so it and this instance share them, and later loads append to the
                            // same lists.
                            listingInfo.Skills = Skills;
                            listingInfo.TaskCategoryList = SelectedTaskCategoryList;
                            addEditInfoListener.onUpdate(listingInfo);
                        }
                    }
                } catch (JSONException ex) {
                    // Parse errors are shown to the user in a box, and onError is not called.
                    CommonMethods.showMessageBox("", ex.getMessage(), myContext);
                }
            }
        }
    };

    /**
     * On a success status, clears the shared resumeInfo and reports through onUpdate with the same
     * workerInformation. Other statuses produce no callback, and -1 only dismisses the dialog.
     */
    Handler getDeleteFileHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            if (msg.what == 1) {
                try {
                    JSONObject responseObj = (JSONObject) msg.obj;
                    if (responseObj.has("result")) {
                        JSONObject resultObj = responseObj.getJSONObject("result");
                        if (resultObj.has("status")) {
                            String csStatus = resultObj.getString("status");
                            if (csStatus.equalsIgnoreCase("success")) {
                                workerInformation.resumeInfo = null;
                                addEditInfoListener.onUpdate(workerInformation);
                            }
                        }
                    } else if (responseObj.has("reason")) {
                        // reason is looked for at the top level of the reply, not inside result,
                        // and only when result is absent.
                        CommonMethods.showMessageBox("", responseObj.getString("reason"), myContext);
                    }
                } catch (JSONException ex) {
                    CommonMethods.showMessageBox("", ex.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                CommonMethods.showMessageBox("", (String) msg.obj, myContext);
            }
        }
    };

    /**
     * Dismisses only if a dialog exists and is showing, so it still works when the dialog is
     * already closed. Parse errors and an Error key in the reply both go to onError rather than to
     * a message box. what 0 and -1 only close the dialog.
     */
    Handler viewListingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            if (msg.what == 1) {
                try {
                    JSONObject responseObj = (JSONObject) msg.obj;
                    if (responseObj.has("workerprofile")) {
                        JSONArray arrListing = responseObj.getJSONArray("workerprofile");
                        if (arrListing.length() > 0) {
                            JSONObject dataObj = arrListing.getJSONObject(0);
                            String csId = dataObj.getString("id");
                            String csUserId = dataObj.getString("userid");
                            String csStatus = dataObj.getString("status");
                            String csTitle = dataObj.getString("name");

                            String csDescription = dataObj.getString("description");

                            // phone and email are read only to require their presence. Their
                            // values are not stored, and contact details come from
                            // parseContactFromJson below.
                            dataObj.getString("phone");
                            dataObj.getString("email");
                            String csWeb = dataObj.getString("website");

                            String csStreetAddress = dataObj.getString("street_address");
                            String isShowStreetAddress = dataObj.getString("show_street_address");

                            String csAddress = dataObj.getString("address");
                            String csArea = dataObj.getString("area");
                            String csCity = dataObj.getString("city");
                            String csState = dataObj.getString("state");
                            String csZipCode = dataObj.getString("postcode");
                            String csCountry = dataObj.getString("country");
                            String csLatitude = dataObj.getString("latitude");
                            String csLongitude = dataObj.getString("longitude");

                            // postdate and updatedate must be numeric; getLong accepts a number or
                            // a numeric string.
                            long createdDate = dataObj.getLong("postdate");
                            long updateDate = dataObj.getLong("updatedate");

                            String csProfileLanguage = dataObj.getString("ProfileLanguage");

                            String csContactStatus = dataObj.getString("is_contact");
                            String csIsBlock = dataObj.getString("is_blocked");

                            String csOwner = dataObj.getString("owner");
                            String trackingId = dataObj.getString("ActivityTrackingId");
                            String csMessageThreadID = dataObj.getString("MessageThreadId");
                            String csShareURL = dataObj.getString("share_url");
                            String csBitlyURL = dataObj.getString("share_url_bitly");

                            // These flags read as true only when the value is exactly 1, whereas
                            // is_blocked and is_contact below use the anything-but-"0" rule.
                            boolean isLiked = dataObj.getInt("is_liked") == 1;
                            boolean isBookmarked = dataObj.getInt("is_bookmarked") == 1;
                            // owner must equal "1", ignoring case, for isOwner to be true.
                            boolean isOwner = csOwner.equalsIgnoreCase("1");


                            boolean isSameCountry = dataObj.getInt("isSameCountry") == 1;


                            int totalAverageRatings = dataObj.getInt("average_rating");
                            int totalLikeCount = dataObj.getInt("total_likes");


                            JSONArray arrImage = dataObj.getJSONArray("workerimage");
                            JSONArray arrSkill = dataObj.getJSONArray("skills");
                            JSONObject resumeObj = dataObj.getJSONObject("resume");

                            JSONArray arrCategory = dataObj.getJSONArray("taskcategories");


                            // The contact list holds the single contact parsed from the same
                            // profile object.
                            AppContact appContact = CommonMethods.parseContactFromJson(dataObj);
                            ArrayList<AppContact> contactInfos = new ArrayList<>();
                            contactInfos.add(appContact);

                            // Only the user id and website are set on this ContactInfo.
                            ContactInfo contactInfo = new ContactInfo();
                            contactInfo.csContactId = csUserId;
                            contactInfo.csWebSite = csWeb;

                            // Only the location, street address, coordinates and show flag are set
                            // on this address.
                            AddressInfo addressInfo = new AddressInfo();
                            addressInfo.csLocation = csAddress;
                            addressInfo.csStreetAddress = csStreetAddress;
                            addressInfo.csLatitude = csLatitude;
                            addressInfo.csLongitude = csLongitude;

                            addressInfo.isShowStreetAddress = isShowStreetAddress.equalsIgnoreCase("0") ? false : true;


                            WorkerInformation listingInfo = new WorkerInformation();
                            listingInfo.csOwnerID = csUserId;
                            listingInfo.csId = csId;
                            listingInfo.csName = csTitle;
                            listingInfo.csDescription = csDescription;
                            listingInfo.createdDate = createdDate;
                            listingInfo.updateDate = updateDate;
                            listingInfo.csMessageThreadID = csMessageThreadID;
                            listingInfo.csTrackingID = trackingId;
                            listingInfo.isBlocked = csIsBlock.equalsIgnoreCase("0") ? false : true;
                            listingInfo.isContact = csContactStatus.equalsIgnoreCase("0") ? false : true;
                            listingInfo.totalLikes = totalLikeCount;
                            listingInfo.averageRating = totalAverageRatings;
                            listingInfo.isOwner = isOwner;
                            listingInfo.isBookmarked = isBookmarked;
                            listingInfo.isLiked = isLiked;
                            listingInfo.isSameCountry = isSameCountry;

                            listingInfo.csListingLanguage = csProfileLanguage;
                            listingInfo.addressInfo = addressInfo;
                            listingInfo.contactInfo = contactInfo;
                            listingInfo.contactInfos = contactInfos;

                            listingInfo.eStatus = CommonMethods.ListingStatus.fromInteger(Integer.parseInt(csStatus));


                            // Media, skills, categories and resume are parsed exactly as in
                            // getEditListingHandler. If the reply format changes, both copies need
                            // the same change.
                            ArrayList<MediaInfo> imagesList = new ArrayList<>();
                            for (int nImageIndex = 0; nImageIndex < arrImage.length(); nImageIndex++) {
                                JSONObject dataImage = arrImage.getJSONObject(nImageIndex);
                                String csImageThumbURL = dataImage.getString("image_thumb");
                                String csImageMediumURL = dataImage.getString("image_medium");
                                String csImageLargeURL = dataImage.getString("image_full");
                                String csCoverImage = dataImage.getString("coverimage");
                                String csImageType = dataImage.getString("image_type");

                                String csVideoURL = "";
                                if (dataImage.has("videoUrl")) {
                                    csVideoURL = dataImage.getString("videoUrl");
                                }

                                int nImageOrder = nImageIndex + 1;
                                if (dataImage.has("order")) {
                                    nImageOrder = dataImage.getInt("order");
                                }

                                if (csImageType.equalsIgnoreCase("15")) {
                                    if (csVideoURL.length() > 0) {
                                        MediaInfo mediaInfo = new MediaInfo();
                                        mediaInfo.isImage = false;
                                        mediaInfo.csMediaVideoURL = csVideoURL;
                                        mediaInfo.csImageCover = csCoverImage;
                                        mediaInfo.nMediaIndex = nImageOrder;
                                        imagesList.add(mediaInfo);
                                    }
                                } else {
                                    if (csImageLargeURL != null && csImageLargeURL.length() > 0) {
                                        MediaInfo mediaInfo = new MediaInfo(nImageOrder, csCoverImage, csImageThumbURL, csImageMediumURL, csImageLargeURL);
                                        imagesList.add(mediaInfo);
                                    }
                                }
                            }

                            CommonMethods.sortImageInfoList(imagesList);
                            if (arrSkill != null && arrSkill.length() > 0) {
                                int nSize = arrSkill.length();
                                if (nSize > 0) {
                                    for (int nSkillIndex = 0; nSkillIndex < nSize; nSkillIndex++) {
                                        JSONObject dataSkill = arrSkill.getJSONObject(nSkillIndex);

                                        String csSkillName = dataSkill.getString("skill");
                                        Skills.add(csSkillName);
                                    }
                                }
                            }

                            if (arrCategory != null && arrCategory.length() > 0) {
                                int nSize = arrCategory.length();
                                if (nSize > 0) {
                                    for (int nCategoryIndex = 0; nCategoryIndex < nSize; nCategoryIndex++) {
                                        JSONObject dataCategory = arrCategory.getJSONObject(nCategoryIndex);

                                        String csCategoryID = dataCategory.getString("TaskCategoryId");
                                        String csCategoryDesc = dataCategory.getString("TaskCategoryDesc");

                                        OptionType typeInfo = new OptionType(csCategoryID, csCategoryDesc);
                                        SelectedTaskCategoryList.add(typeInfo);
                                    }
                                }
                            }

                            if (resumeObj != null) {
                                if (resumeObj.has("image_thumb")) {
                                    String csID = resumeObj.getString("id");
                                    String csResumeUrl = resumeObj.getString("image_full");
                                    String csResemeTitle = resumeObj.getString("title");

                                    resumeInfo = new DocumentInfo(csID, csResemeTitle, csResumeUrl);
                                }
                            }

                            // This view never assigns visibilityOption, so the resulting listing
                            // holds whatever WorkerInformation's constructor gives that field.
                            listingInfo.resumeInfo = resumeInfo;
                            listingInfo.mediaInfoList = imagesList;
                            listingInfo.Skills = Skills;
                            listingInfo.TaskCategoryList = SelectedTaskCategoryList;

                            listingInfo.csBitlyURL = csBitlyURL;
                            listingInfo.csShareURL = csShareURL;

                            addEditInfoListener.onUpdate(listingInfo);
                        }
                    } else {
                        // A reply without workerprofile is reported only if it has an Error key.
                        // Otherwise nothing reaches the listener.
                        if (responseObj.has("Error")) {
                            String errorMsg = responseObj.getString("Error");
                            addEditInfoListener.onError(errorMsg);
                        }
                    }
                } catch (JSONException ex) {
                    addEditInfoListener.onError(ex.getMessage());
                }
            }
        }
    };

    /**
     * On a success status, copies message_heading and message_text into workerInformation and
     * calls onUpdate with the reply's msg; all three keys must be present. A result with a reason
     * but no status goes to onFailed. Non-success statuses and -1 only close the dialog.
     */
    Handler updateWorkerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            if (msg.what == 1) {
                try {
                    JSONObject responseObj = (JSONObject) msg.obj;
                    if (responseObj.has("result")) {
                        JSONObject resultObj = responseObj.getJSONObject("result");
                        if (resultObj.has("status")) {
                            String csStatus = resultObj.getString("status");
                            if (csStatus.equalsIgnoreCase("success")) {
                                workerInformation.csMessageHeading = resultObj.getString("message_heading");
                                workerInformation.csMessageText = resultObj.getString("message_text");
                                updateWorkerListener.onUpdate(resultObj.getString("msg"), workerInformation);
                            }
                        } else if (resultObj.has("reason")) {
                            updateWorkerListener.onFailed(resultObj.getString("reason"));
                        }
                    }
                } catch (JSONException ex) {
                    CommonMethods.showMessageBox("", ex.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                CommonMethods.showMessageBox("", (String) msg.obj, myContext);
            }
        }
    };

    /**
     * Calls isNameExists(true) for a success status, ignoring case, and false for any other
     * status. A missing status, a parse error and a non-200 reply all produce no callback.
     */
    Handler checkListingNameHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    JSONObject responseObj = (JSONObject) msg.obj;
                    if (responseObj.has("result")) {
                        JSONObject resultObj = responseObj.getJSONObject("result");
                        if (resultObj.has("status")) {
                            String csStatus = resultObj.getString("status");
                            if (csStatus.equalsIgnoreCase("success")) {
                                checkListingNameListener.isNameExists(true);
                            } else {
                                checkListingNameListener.isNameExists(false);
                            }
                        }
                    }
                } catch (JSONException ex) {

                }
            }
        }
    };


    // interface to send notifications
    public interface AddEditInfoListener extends EventListener {
        /**
         * Receives either the shared workerInformation (after a save, draft or delete) or a newly
         * built WorkerInformation (after a load or view). It is called on the handler's thread.
         */
        void onUpdate(WorkerInformation workerInformation);

        /**
         * Receives a reason or error text, which can be empty when the reply's reason key is
         * absent.
         */
        void onError(String error);
    }

    public interface UpdateWorkerListener extends EventListener {
        /**
         * msg is the reply's msg value. workerInformation is the shared object, already carrying
         * the new message heading and text.
         */
        void onUpdate(String msg, WorkerInformation workerInformation);

        /**
         * Called only when the result has a reason and no status.
         */
        void onFailed(String reason);
    }

    public interface CheckListingNameListener extends EventListener {
        /**
         * True exactly when the check reply's status is success, ignoring case.
         */
        void isNameExists(boolean isExits);
    }
}
