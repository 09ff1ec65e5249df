/*
 * Sends one job listing to and from the server: create or edit, draft save, load for viewing or
 * editing, attached-file delete and per-step updates. Each public call may show a non-cancelable
 * ProgressDialog, builds a JSON body from the shared job object on a new worker thread, sends it
 * with HttpAppRequest.putJSONData and posts the result to a matching Handler. There, what 1
 * carries the parsed reply, what 0 an error string, and some paths send an empty what -1. The
 * handlers run on the thread that built the object, dismiss the dialog, parse the reply and call
 * one of three listeners, each of which must be set before its call.
 */
package com.ixsavel.workapp_v2.listing.job;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixsavel.classes.AddressInfo;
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
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.listing.business.Business;
import com.ixsavel.workapp_v2.listing.team.TeamMember;
import com.ixsavel.xRefData.CommonXRefMethods;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one job. Every request method reads the same job object, and the save
 * handlers write the server's id and message texts back into it.
 */
public class AddEditJobInfo {
    Context myContext;
    /**
     * The listing being saved or updated. Request methods read it on worker threads, while
     * addUpdateHandler, draftUpdateHandler, getDeleteFileHandler and updateJobHandler write
     * results into this same object, so the caller sees the server id and message texts after
     * onUpdate or onSuccess. The two load handlers build a new JobInfo instead of changing this
     * one.
     */
    JobInfo job;
    /**
     * Each call that shows a dialog replaces this reference, and every handler except
     * draftUpdateHandler dismisses whichever dialog it holds when its message arrives.
     */
    ProgressDialog progressDialog;
    /**
     * Scratch slot for the two parse handlers: reset to null before each images loop, set by a
     * type "3" entry, then copied into the parsed JobInfo.
     */
    DocumentInfo  documentInfo;
    MediaInfo     mediaInfo;

    //Listener define//
    AddEditInfoListener         addEditInfoListener = null;
    /**
     * addEditInfoListener is called by addUpdateHandler, draftUpdateHandler, getEditListingHandler
     * and getDeleteFileHandler; the ForEdit listener only by getJobDetailHandler. The handlers
     * call them directly, so the matching one must be set before a request starts.
     */
    AddEditInfoListenerForEdit  addEditInfoListenerForEdit = null;
    /**
     * Called only from updateJobHandler, with the reply's msg text and the job on success, or the
     * reason text on failure.
     */
    UpdateJobListener updateJobListener = null;

    //public interface//
    public interface  AddEditInfoListener extends EventListener {
        /**
         * onUpdate gets the job saved or parsed from a reply; onError gets a server Error text
         * from getEditListingHandler, or an empty string when addUpdateHandler ends without a
         * successful save.
         */
        public void onUpdate(JobInfo jobInfo);
        public void onError(String message);
    }

    /**
     * Used only by getJobDetailHandler, which handles the listing loaded for editing through
     * addJobInfoForEdit; onError receives the reply's Error text.
     */
    public interface  AddEditInfoListenerForEdit extends EventListener {
        public void onUpdate(JobInfo jobInfo);
        public void onError(String message);
    }

    /**
     * Used only by updateJobHandler for the per-step updates sent by updateJob.
     */
    public interface  UpdateJobListener extends EventListener {
        public void onSuccess(String msg, JobInfo jobInfo);
        public void onFailure(String error);
    }

    /**
     * The Handler fields are initialised during construction through the no-argument Handler
     * constructor, which binds them to the calling thread's Looper and throws if that thread has
     * none. Their dialogs and listener calls therefore run on the constructing thread.
     * getListingInfo casts the context to Activity.
     */
    public AddEditJobInfo(Context context, JobInfo jobInfo) {
        myContext = context;
        job = jobInfo;
    }

    //set Update Listener//
    public void  setUpdateListener(UpdateJobListener _listener){
        updateJobListener = _listener;
    }

    //set New Listener//
    public void setListener(AddEditInfoListener _listener){
        addEditInfoListener = _listener;
    }
    public void setListenerForEdit(AddEditInfoListenerForEdit  _listener){
        addEditInfoListenerForEdit = _listener;
    }

    /**
     * Receives the reply of addEditInfo. A success status needs post_job_detail_id,
     * message_heading and message_text; storing the id in job.csId makes the next addEditInfo or
     * callDraftApi on this job send mode edit instead of add.
     */
    Handler addUpdateHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // Dismisses the dialog from addEditInfo before any branch, the what 0 error path
            // included.
            progressDialog.dismiss();
            if(msg.what == 1){
                try{
                    // With what 1 the worker has already turned the body into a JSONObject, so
                    // this cast matches what addEditInfo posts.
                    JSONObject responseObj = (JSONObject) msg.obj;
                    // "reason" is read whenever the reply is not a success.
                    if(responseObj.has("status") && responseObj.getString("status").equalsIgnoreCase("success")){
                        String status = responseObj.getString("status");
                        if(status.equalsIgnoreCase("success")){
                            String listing_id = responseObj.getString("post_job_detail_id");
                            job.csId = listing_id;
                            job.csMessageHeading = responseObj.getString("message_heading");
                            job.csMessageText = responseObj.getString("message_text");
                            addEditInfoListener.onUpdate(job);
                            return;
                        }
                    }else if(responseObj.has("reason")){
                        // A failure reply carrying reason must also carry code. Without it
                        // getString throws, the catch shows the exception text, and the method
                        // still ends with onError.
                        String code = responseObj.getString("code");
                        String reason = responseObj.getString("reason");
                        // Code gen_update selects showUpdateMessageBox; any other code shows the
                        // reason in a plain message box. Either way control falls through to
                        // onError.
                        if (code.equalsIgnoreCase("gen_update"))
                            CommonMethods.showUpdateMessageBox("", reason, myContext);
                        else
                            CommonMethods.showMessageBox("", reason, myContext);
                    }
                }catch(JSONException j){
                    // A success reply missing one of its three keys lands here too: the box shows
                    // the exception text, then onError runs and onUpdate is skipped. If
                    // message_text is the missing key, job.csId already holds the new id by then.
                    CommonMethods.showMessageBox("", j.getMessage(), myContext);
                }
            }else if(msg.what == 0){
                // what 0 carries the localized network failure text that addEditInfo posts for a
                // non-200 status or any exception.
                String error = (String) msg.obj;
                CommonMethods.showMessageBox("", error, myContext);
            }
            // Every outcome other than a successful save ends here.
            addEditInfoListener.onError("");
        }
    };
    /**
     * Receives the reply of callDraftApi. No dialog is dismissed because callDraftApi shows none.
     * Only a success status (id and messages stored in job, then onUpdate) or a non-success status
     * with a reason (message box) has a visible effect.
     */
    Handler draftUpdateHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                try{
                    JSONObject responseObj = (JSONObject) msg.obj;
                    // Unlike addUpdateHandler, reason is looked up only inside a reply that has a
                    // status, and onError is never sent.
                    if(responseObj.has("status")){
                        String status = responseObj.getString("status");
                        if(status.equalsIgnoreCase("success")){
                            String listing_id = responseObj.getString("post_job_detail_id");
                            job.csId = listing_id;
                            job.csMessageHeading = responseObj.getString("message_heading");
                            job.csMessageText = responseObj.getString("message_text");
                            addEditInfoListener.onUpdate(job);
                        }
                        else if(responseObj.has("reason")){
                            String reason = responseObj.getString("reason");
                            CommonMethods.showMessageBox("", reason, myContext);
                        }
                    }
                }catch(JSONException j){

                }
            }else if(msg.what == 0){
                String error = (String) msg.obj;
            }
        }
    };
    /**
     * Receives the reply of getListingInfo and turns the first jobpostdetail entry into a new
     * JobInfo for display, passed to addEditInfoListener.onUpdate; job itself is left unchanged.
     * Every key read with getString, getLong, getInt or getJSONArray is required. One missing key
     * throws JSONException, the message box shows its text, and no listener is called.
     */
    Handler getEditListingHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // Runs first for every what value; for the what -1 sent on a non-200 status, this
            // dismissal is the only effect.
            progressDialog.dismiss();
            if(msg.what == 1){
                try{
                    JSONObject responseObj = (JSONObject) msg.obj;
                    // A reply without jobpostdetail reports its Error text through onError when
                    // present and otherwise returns, leaving the caller with no callback.
                    if(!responseObj.has("jobpostdetail")){
                        if(responseObj.has("Error")){
                            String error = responseObj.getString("Error");
                            addEditInfoListener.onError(error);
                        }
                        return;
                    }
                    JSONArray jobArray = responseObj.getJSONArray("jobpostdetail");

                    // Only the first entry is read; an empty array throws JSONException and ends
                    // in a message box.
                    JSONObject jobObj = jobArray.getJSONObject(0);

                    String   detailID = jobObj.getString("post_job_detail_id");
                    String   ownerId = jobObj.getString("posted_by");
                    String   businessId = jobObj.getString("businessprofileid");
                    String   businessName = jobObj.getString("businessprofilename");
                    // BusinessProfilePhoneNo is optional and defaults to empty; it feeds only the
                    // OptionType built below.
                    String   businessPhone = "";
                    if (jobObj.has("BusinessProfilePhoneNo") )
                            businessPhone = jobObj.getString("BusinessProfilePhoneNo");

                    String   jobTitle = jobObj.getString("post_title");
                    String   description = jobObj.getString("post_description");
                    String   payAmount = jobObj.getString("JobPayAmt");
                    String   payMaxAmt = jobObj.getString("JobPayMaxAmt");
                    String   payInterval = jobObj.getString("PaymentIntervalTypeId");
                    String   currencyId = jobObj.getString("PostCurrencyCountryId");

                    long     closingDate = jobObj.getLong("closing_date");

                    String   street_address = jobObj.getString("street_address");
                    String   address = jobObj.getString("address");
                    String   lat = jobObj.getString("latitude");
                    String   lng = jobObj.getString("longitude");
                    String   area = jobObj.getString("area");
                    String   city = jobObj.getString("city");
                    String   state = jobObj.getString("state");
                    String   postcode  = jobObj.getString("postcode");
                    String   country   = jobObj.getString("country");
                    String   visibilityId = jobObj.getString("PostVisibilityTypeId");
                    String   post_website = jobObj.getString("post_website");

                    long     postdate = jobObj.getLong("post_date");
                    long     updateDate = jobObj.getLong("update_date");
                    String   status = jobObj.getString("status");
                    jobObj.getString("expires");
                    String   profileLang = jobObj.getString("ProfileLanguage");
                    String   trackingID  = jobObj.getString("ActivityTrackingId");
                    String   threadID = jobObj.getString("MessageThreadId");
                    String   enquires_to_ind = jobObj.getString("PostEnquiriesToInd");
                    String   contact = jobObj.getString("is_contact");
                    String   blocked = jobObj.getString("is_blocked");
                    String   owner = jobObj.getString("owner");
                    String   editing_allowed = jobObj.getString("editing_allowed");
                    String   shareURL = jobObj.getString("share_url");
                    String   shareURLBitly = jobObj.getString("share_url_bitly");
                    // Only an integer equal to 1 counts as true; 0, 2 or any other number gives
                    // false.
                    boolean   isLiked = jobObj.getInt("is_liked") == 1 ? true: false;
                    boolean   isBookmarked = jobObj.getInt("is_bookmarked") == 1 ? true: false;

                    // owner and editing_allowed are compared as strings, and only "1" sets the
                    // flag. blocked and contact further down use the opposite test, where anything
                    // but "0" counts as true.
                    boolean isOwner = false;

                    if(owner.equalsIgnoreCase("1"))
                        isOwner = true;

                    boolean isEditingAllowed = false;
                    if(editing_allowed.equalsIgnoreCase("1"))
                        isEditingAllowed = true;

                    //params for like and bookmark//
                    boolean   isSameCountry = jobObj.getInt("isSameCountry") == 1 ? true: false;
                    int       averagerating = jobObj.getInt("average_rating");
                    int       totalLikes = jobObj.getInt("total_likes");
                    //end
                    double  minSalary = 0.0;
                    // Salary strings default to 0.0 when empty. For example, JobPayAmt "1500.50"
                    // gives 1500.5 and JobPayMaxAmt "" keeps 0.0. The minimum is later stored both
                    // as nSalary and nJobMinSalary.
                    double  maxSalary = 0.0;
                    if(payAmount != null && payAmount.length() > 0)
                        minSalary = Double.parseDouble(payAmount);
                    if(payMaxAmt != null && payMaxAmt.length() > 0)
                        maxSalary = Double.parseDouble(payMaxAmt);

                    // bullets is optional; without it the requirement list stays empty rather than
                    // null.
                    ArrayList<String>  listRequirements = new ArrayList<>();

                    if(jobObj.has("bullets")){
                        JSONArray bulletArray = jobObj.getJSONArray("bullets");
                        for(int k = 0; k < bulletArray.length(); k++)
                            listRequirements.add(bulletArray.getString(k));
                    }

                    // images is required. Each entry's image_type decides where it goes: "1"
                    // becomes the business cover, "2" an image in mediaList, "3" the document,
                    // "15" a video in mediaList; other types are skipped. id, title, image_thumb,
                    // image_medium, image_full and image_type are read before the type check, so
                    // every entry must carry them, videos included.
                    JSONArray imagesArray = jobObj.getJSONArray("images");
                    // Cleared so that a document parsed by an earlier load on this instance does
                    // not carry into this result.
                    documentInfo = null;

                    ArrayList<MediaInfo> mediaList = new ArrayList<>();
                    MediaInfo businessCover = null;
                    for(int k = 0; k < imagesArray.length(); k++){
                        JSONObject imageObj = imagesArray.getJSONObject(k);
                        String imgId = imageObj.getString("id");
                        String title = imageObj.getString("title");
                        String thumb_path = imageObj.getString("image_thumb");
                        String medium_path = imageObj.getString("image_medium");
                        String full_path = imageObj.getString("image_full");
                        String type = imageObj.getString("image_type");

                        // Type "1" entries overwrite businessCover, so with several present the
                        // last one with a non-empty image_full wins; the cover never enters
                        // mediaList.
                        if (type.equalsIgnoreCase("1")) {
                            if(full_path != null && full_path.length() > 0) {
                                // Order falls back to position plus one: the third entry (k = 2)
                                // without an order key gets 3.
                                int order = k + 1;
                                if(imageObj.has("order"))
                                    order = imageObj.getInt("order");
                                String cover = imageObj.getString("coverimage");
                                businessCover = new MediaInfo(order, cover, thumb_path, medium_path, full_path);
                            }
                        }
                        else if(type.equalsIgnoreCase("2"))
                        {
                            if(title == null || !title.equalsIgnoreCase("null"));
                            if(full_path != null && full_path.length() > 0) {
                                int order = k + 1;
                                if(imageObj.has("order"))
                                    order = imageObj.getInt("order");
                                String cover = imageObj.getString("coverimage");
                                mediaList.add(new MediaInfo(order, cover, thumb_path, medium_path, full_path));
                            }
                        }
                        else if (type.equalsIgnoreCase("3"))
                        {
                            // documentInfo is an instance field, not a local. It is cleared before
                            // the loop, so a reply with no type "3" entry attaches no document.
                            // full_path must hold a value here, since it is searched for an
                            // extension with no length check.
                            documentInfo =  new DocumentInfo(imgId, title, full_path);
                            int pos = full_path.lastIndexOf(".");
                            String ext =full_path.substring(pos+1);
                        }
                        else if (type.equalsIgnoreCase("15"))
                        {
                            // Videos take their URL from the optional videoUrl key. An entry
                            // without it, or with an empty value, is dropped, and coverimage is
                            // read only for kept videos.
                            String media_URL = "";
                            if (imageObj.has("videoUrl"))
                                media_URL = imageObj.getString("videoUrl");
                            if (media_URL.length() > 0)//** avoid crash
                            {
                                String cover = imageObj.getString("coverimage");
                                int order = k+1;
                                if(imageObj.has("order"))
                                    order = imageObj.getInt("order");

                                // A video uses the no-argument MediaInfo with isImage false and
                                // only URL, cover and index set, while images use the
                                // five-argument constructor.
                                MediaInfo mediaInfo = new MediaInfo();
                                mediaInfo.isImage = false;
                                mediaInfo.csMediaVideoURL = media_URL;
                                mediaInfo.csImageCover= cover;
                                mediaInfo.nMediaIndex = order;
                                mediaList.add(mediaInfo);
                            }
                        }
                    }
                    // mediaList holds images and videos but not the cover or the document, and
                    // CommonMethods.sortImageInfoList reorders it before it is stored.
                    CommonMethods.sortImageInfoList(mediaList);

                    OptionType optionType = null;
                    // selectedBusiness depends on a non-empty businessName, businessInfo below on
                    // a non-empty businessId. The logo from the type "1" entry goes only into
                    // businessInfo.
                    if(businessId != null && businessName.length() > 0)
                         optionType = new OptionType(businessId, businessName, businessPhone);

                    Business business = null;
                    if(businessId != null && businessId.length() > 0) {
                        business = new Business();
                        business.csId = businessId;
                        business.csName = businessName;
                        business.businessLogo= businessCover;
                    }

                    // This reply yields no contact person, so the contact fields are blanked and
                    // only the website and enquiry option come from the reply. getJobDetailHandler
                    // instead fills csContactId from TeamMemberUserId.
                    ContactInfo contactInfo = new ContactInfo();
                    contactInfo.csContactId = "";
                    contactInfo.csContactName = "";
                    contactInfo.csCountryCode = "";
                    contactInfo.csDialCode = "";
                    contactInfo.csPhoneNumber = "";
                    contactInfo.csEmailAddress = "";
                    contactInfo.csWebSite = post_website;
                    // PostEnquiriesToInd becomes an option object through
                    // CommonXRefMethods.getEnquiryOption; addEditInfo, callDraftApi and updateJob
                    // send its csOptionID back.
                    contactInfo.selectedEnquiryOption = CommonXRefMethods.getEnquiryOption(enquires_to_ind, myContext);
                    contactInfo.csWebSite = post_website;

                    AddressInfo addressInfo = new AddressInfo();
                    addressInfo.csLocation = address;
                    addressInfo.csStreetAddress = street_address;
                    addressInfo.csLatitude = lat;
                    addressInfo.csLongitude = lng;
                    addressInfo.csCity = city;
                    addressInfo.csCountry = country;
                    addressInfo.csArea = area;
                    addressInfo.csState = state;
                    addressInfo.csPostalCode = postcode;

                    // A fresh JobInfo is returned instead of filling job, so the object held by
                    // this instance keeps its earlier values after a load.
                    JobInfo result_job = new JobInfo();

                    result_job.csId = detailID;
                    result_job.csOwnerID = ownerId;
                    result_job.csName = jobTitle;
                    result_job.csDescription = description;
                    result_job.businessInfo = business;
                    result_job.selectedBusiness = optionType;

                    result_job.nClosingDateTime = closingDate;

                    result_job.csProfileLanguage = profileLang;

                    result_job.updateDate = updateDate;
                    result_job.createdDate = postdate;
                    result_job.csMessageThreadID = threadID;

                    result_job.csTrackingID = trackingID;

                    result_job.csBitlyURL = shareURLBitly;
                    result_job.csShareURL = shareURL;

                    // TeamMemberArray is required here and converted by
                    // CommonMethods.getTeamMemberList into contactInfos.
                    result_job.contactInfos = CommonMethods.getTeamMemberList(jobObj.getJSONArray("TeamMemberArray"));

                    // Any value other than "0" sets these flags: "1" gives true and "0" false.
                    result_job.isBlocked = !blocked.equalsIgnoreCase("0");
                    result_job.isContact = !contact.equalsIgnoreCase("0");
                    result_job.isOwner = isOwner;
                    result_job.isEditing_allowed = isEditingAllowed;

                    //like and bookmark//
                    result_job.isLiked = isLiked;
                    result_job.isBookmarked = isBookmarked;
                    result_job.isSameCountry = isSameCountry;
                    result_job.totalLikes = totalLikes;
                    result_job.averageRating = averagerating;
                    //end//

                    result_job.nSalary = result_job.nJobMinSalary = minSalary;
                    result_job.nJobMaxSalary = maxSalary;
                    result_job.listJobRequirements = listRequirements;

                    // Payment interval, currency country and visibility are looked up from their
                    // id strings through CommonXRefMethods and CommonMethods. The save calls later
                    // send back the ids of these looked-up objects.
                    result_job.paymentInterval = CommonXRefMethods.getPaymentIntervalCode(payInterval, myContext);
                    result_job.currencyCountry = CommonMethods.getSelectedCountry(currencyId, myContext);

                    result_job.addressInfo = addressInfo;
                    result_job.contactInfo = contactInfo;

                    result_job.documentInfo  =  documentInfo;
                    result_job.mediaInfoList = mediaList;

                    // status is a numeric string. Integer.parseInt turns it into the value
                    // ListingStatus.fromInteger maps, and updateJob later sends it back through
                    // eStatus.getValue().
                    result_job.eStatus = CommonMethods.ListingStatus.fromInteger(Integer.parseInt(status));

                    result_job.visibilityOption = CommonXRefMethods.getVisibility(visibilityId, myContext);

                    // Reached only when every required key parsed, so the listener never receives
                    // a partly filled job.
                    addEditInfoListener.onUpdate(result_job);
                }catch(JSONException e){
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            }else if(msg.what == 0){
                String error = (String) msg.obj;
                // Here the error dialog carries the job option's name as its title, while the
                // other handlers pass an empty title.
                CommonMethods.showMessageBox(ListingOptions.getJobOption(myContext).csOptionName, error, myContext);
            }
        }
    };
    /**
     * Receives the reply of DeleteImage. Success is signalled inside a nested result object; only
     * then is job.documentInfo cleared and the same job passed to addEditInfoListener.onUpdate.
     */
    Handler getDeleteFileHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            if(msg.what == 1){
                try{

                    JSONObject responseObj = (JSONObject) msg.obj;
                    if(responseObj.has("result")){
                        JSONObject resultobj = responseObj.getJSONObject("result");
                        // The success default is never used on its own: a result without status
                        // skips both inner branches, and nothing is shown or called.
                        String status = "success";
                        if(resultobj.has("status")) {
                            status = resultobj.getString("status");
                            if(status.equalsIgnoreCase("success")) {
                                job.documentInfo = null;
                                addEditInfoListener.onUpdate(job);
                            } else if(resultobj.has("reason")) {
                                CommonMethods.showMessageBox("", resultobj.getString("reason"), myContext);
                            }
                        }
                    }else if(responseObj.has("reason")){
                        // A reply with no result object may carry a top-level reason instead,
                        // shown in a message box.
                        String reason = responseObj.getString("reason");
                        CommonMethods.showMessageBox("", reason, myContext);
                    }
                }catch(JSONException j){
                    CommonMethods.showMessageBox("", j.getMessage(), myContext);
                }
            }else if(msg.what == 0){
                String error = (String) msg.obj;
                CommonMethods.showMessageBox("", error, myContext);
            }
        }
    };
    /**
     * Receives the reply of updateJob. A success needs result.status success plus message_heading,
     * message_text and msg; the message texts are written into job before onSuccess hands over the
     * msg text and the job. A result with another status reports its reason through onFailure. A
     * reply without result gets no callback, and errors only show a message box.
     */
    Handler updateJobHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            if (msg.what == 1) {
                try {
                    JSONObject responseObj = (JSONObject) msg.obj;
                    // status starts as success but is only reassigned, and checked again, inside
                    // the branch that has already confirmed success.
                    String status = "success";

                    if(responseObj.has("result")){
                        JSONObject resultobj = responseObj.getJSONObject("result");
                        if(resultobj.has("status") && resultobj.getString("status").equalsIgnoreCase("success")) {
                            status = resultobj.getString("status");
                            if(status.equalsIgnoreCase("success")) {
                                job.csMessageHeading = resultobj.getString("message_heading");
                                job.csMessageText = resultobj.getString("message_text");
                                updateJobListener.onSuccess(resultobj.getString("msg"), job);
                            }
                        }
                        else if(resultobj.has("reason"))
                            updateJobListener.onFailure(resultobj.getString("reason"));
                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                String error = (String) msg.obj;
                CommonMethods.showMessageBox("", error, myContext);
            }
        }
    };
    /**
     * Receives the reply of addJobInfoForEdit and parses the first entry of data the way
     * getEditListingHandler parses jobpostdetail, with these differences. A single team member is
     * read from flat TeamMember keys, editing is always allowed, and no share URLs or team member
     * array are read. The result goes to addEditInfoListenerForEdit.
     */
    Handler getJobDetailHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            if(msg.what == 1){
                try{
                    JSONObject responseObj = (JSONObject) msg.obj;
                    // A reply without data reports Error through the edit listener when present;
                    // otherwise the method returns with no callback.
                    if(!responseObj.has("data")){
                        if(responseObj.has("Error")){
                            String error = responseObj.getString("Error");
                            addEditInfoListenerForEdit.onError(error);
                        }
                        return;
                    }
                    JSONArray jobArray = responseObj.getJSONArray("data");

                    JSONObject jobObj = jobArray.getJSONObject(0);

                    String   detailID = jobObj.getString("post_job_detail_id");
                    String   ownerId = jobObj.getString("posted_by");
                    String   businessId = jobObj.getString("businessprofileid");
                    String   businessName = jobObj.getString("businessprofilename");
                    String   businessPhone = "";
                    if (jobObj.has("BusinessProfilePhoneNo") )
                            businessPhone = jobObj.getString("BusinessProfilePhoneNo");

                    String   jobTitle = jobObj.getString("post_title");
                    String   description = jobObj.getString("post_description");
                    String   payAmount = jobObj.getString("JobPayAmt");
                    String   payMaxAmt = jobObj.getString("JobPayMaxAmt");
                    String   payInterval = jobObj.getString("PaymentIntervalTypeId");
                    String   currencyId = jobObj.getString("PostCurrencyCountryId");

                    long     closingDate = jobObj.getLong("closing_date");

                    String   street_address = jobObj.getString("street_address");
                    String   address = jobObj.getString("address");
                    String   lat = jobObj.getString("latitude");
                    String   lng = jobObj.getString("longitude");
                    String   area = jobObj.getString("area");
                    String   city = jobObj.getString("city");
                    String   state = jobObj.getString("state");
                    String   postcode  = jobObj.getString("postcode");
                    String   country   = jobObj.getString("country");
                    String   visibilityId = jobObj.getString("PostVisibilityTypeId");
                    String   post_website = jobObj.getString("post_website");

                    long     postdate = jobObj.getLong("post_date");
                    long     updateDate = jobObj.getLong("update_date");
                    String   status = jobObj.getString("status");
                    jobObj.getString("expires");
                    String   profileLang = jobObj.getString("ProfileLanguage");
                    String   trackingID  = jobObj.getString("ActivityTrackingId");
                    String   threadID = jobObj.getString("MessageThreadId");
                    String   enquires_to_ind = jobObj.getString("PostEnquiriesToInd");
                    String   contact = jobObj.getString("is_contact");
                    String   blocked = jobObj.getString("is_blocked");
                    String   owner = jobObj.getString("owner");

                    // All six TeamMember keys are required; missing one aborts the whole parse
                    // with a message box.
                    TeamMember member = new TeamMember();
                    member.csUserID = jobObj.getString("TeamMemberUserId");
                    member.csUserName = jobObj.getString("TeamMemberName");
                    member.contactInfo.csEmailAddress = jobObj.getString("TeamMemberEmail");
                    member.contactInfo.csCountryCode = jobObj.getString("TeamMemberCountry");
                    member.contactInfo.csDialCode = jobObj.getString("TeamMemberDialingCode");
                    member.contactInfo.csPhoneNumber = jobObj.getString("TeamMemberPhoneNo");

                    boolean   isLiked = jobObj.getInt("is_liked") == 1 ? true: false;
                    boolean   isBookmarked = jobObj.getInt("is_bookmarked") == 1 ? true: false;

                    boolean isOwner = false;

                    if(owner.equalsIgnoreCase("1"))
                        isOwner = true;

                    //params for like and bookmark//
                    boolean   isSameCountry = jobObj.getInt("isSameCountry") == 1 ? true: false;
                    int       averagerating = jobObj.getInt("average_rating");
                    int       totalLikes = jobObj.getInt("total_likes");
                    //end
                    double  minSalary = 0.0;
                    double  maxSalary = 0.0;
                    if(payAmount != null && payAmount.length() > 0)
                        minSalary = Double.parseDouble(payAmount);
                    if(payMaxAmt != null && payMaxAmt.length() > 0)
                        maxSalary = Double.parseDouble(payMaxAmt);

                    ArrayList<String>  listRequirements = new ArrayList<>();

                    if(jobObj.has("bullets")){
                        JSONArray bulletArray = jobObj.getJSONArray("bullets");
                        for(int k = 0; k < bulletArray.length(); k++)
                            listRequirements.add(bulletArray.getString(k));
                    }

                    JSONArray imagesArray = jobObj.getJSONArray("images");
                    documentInfo = null;

                    ArrayList<MediaInfo> mediaList = new ArrayList<>();
                    MediaInfo businessCover = null;
                    for(int k = 0; k < imagesArray.length(); k++){
                        JSONObject imageObj = imagesArray.getJSONObject(k);
                        String imgId = imageObj.getString("id");
                        String title = imageObj.getString("title");
                        String thumb_path = imageObj.getString("image_thumb");
                        String medium_path = imageObj.getString("image_medium");
                        String full_path = imageObj.getString("image_full");
                        String type = imageObj.getString("image_type");

                        if (type.equalsIgnoreCase("1")) {
                            if(full_path != null && full_path.length() > 0) {
                                int order = k + 1;
                                if(imageObj.has("order"))
                                    order = imageObj.getInt("order");
                                String cover = imageObj.getString("coverimage");
                                businessCover = new MediaInfo(order, cover, thumb_path, medium_path, full_path);
                            }
                        }
                        else if(type.equalsIgnoreCase("2"))
                        {
                            if(title == null || !title.equalsIgnoreCase("null"));
                            if(full_path != null && full_path.length() > 0) {
                                int order = k + 1;
                                if(imageObj.has("order"))
                                    order = imageObj.getInt("order");
                                String cover = imageObj.getString("coverimage");
                                mediaList.add(new MediaInfo(order, cover, thumb_path, medium_path, full_path));
                            }
                        }
                        else if (type.equalsIgnoreCase("3"))
                        {
                            documentInfo =  new DocumentInfo(imgId, title, full_path);
                            int pos = full_path.lastIndexOf(".");
                            String ext =full_path.substring(pos+1);
                        }
                        else if (type.equalsIgnoreCase("15"))
                        {
                            String media_URL = "";
                            if (imageObj.has("videoUrl"))
                                media_URL = imageObj.getString("videoUrl");
                            if (media_URL.length() > 0)//** avoid crash
                            {
                                String cover = imageObj.getString("coverimage");
                                int order = k+1;
                                if(imageObj.has("order"))
                                    order = imageObj.getInt("order");

                                MediaInfo mediaInfo = new MediaInfo();
                                mediaInfo.isImage = false;
                                mediaInfo.csMediaVideoURL = media_URL;
                                mediaInfo.csImageCover= cover;
                                mediaInfo.nMediaIndex = order;
                                mediaList.add(mediaInfo);
                            }
                        }
                    }
                    CommonMethods.sortImageInfoList(mediaList);

                    OptionType optionType = null;
                    if(businessId != null && businessName.length() > 0)
                         optionType = new OptionType(businessId, businessName, businessPhone);

                    Business business = null;
                    if(businessId != null && businessId.length() > 0) {
                        business = new Business();
                        business.csId = businessId;
                        business.csName = businessName;
                        business.businessLogo= businessCover;
                    }

                    ContactInfo contactInfo = new ContactInfo();
                    contactInfo.csContactName = "";
                    contactInfo.csCountryCode = "";
                    contactInfo.csDialCode = "";
                    contactInfo.csPhoneNumber = "";
                    contactInfo.csEmailAddress = "";
                    contactInfo.csWebSite = post_website;
                    contactInfo.selectedEnquiryOption = CommonXRefMethods.getEnquiryOption(enquires_to_ind, myContext);
                    // The contact id comes from TeamMemberUserId, so a later save sends the same
                    // member back as TeamMemberUserId. The other contact fields stay empty, and
                    // the member's details sit in selectedTeamMember.
                    contactInfo.csContactId = jobObj.getString("TeamMemberUserId");
                    contactInfo.csWebSite = post_website;

                    AddressInfo addressInfo = new AddressInfo();
                    addressInfo.csLocation = address;
                    addressInfo.csStreetAddress = street_address;
                    addressInfo.csLatitude = lat;
                    addressInfo.csLongitude = lng;
                    addressInfo.csCity = city;
                    addressInfo.csCountry = country;
                    addressInfo.csArea = area;
                    addressInfo.csState = state;
                    addressInfo.csPostalCode = postcode;

                    JobInfo result_job = new JobInfo();

                    result_job.csId = detailID;
                    result_job.csOwnerID = ownerId;
                    result_job.csName = jobTitle;
                    result_job.csDescription = description;
                    result_job.businessInfo = business;
                    result_job.selectedBusiness = optionType;
                    result_job.nClosingDateTime = closingDate;
                    result_job.csProfileLanguage = profileLang;
                    result_job.updateDate = updateDate;
                    result_job.createdDate = postdate;
                    result_job.csMessageThreadID = threadID;
                    result_job.csTrackingID = trackingID;
                    result_job.isBlocked = !blocked.equalsIgnoreCase("0");
                    result_job.isContact = !contact.equalsIgnoreCase("0");
                    result_job.isOwner = isOwner;
                    // Set to true without reading any editing flag from the reply.
                    result_job.isEditing_allowed = true;

                    //like and bookmark//
                    result_job.isLiked = isLiked;
                    result_job.isBookmarked = isBookmarked;
                    result_job.isSameCountry = isSameCountry;
                    result_job.totalLikes = totalLikes;
                    result_job.averageRating = averagerating;
                    //end//

                    result_job.nSalary = result_job.nJobMinSalary = minSalary;
                    result_job.nJobMaxSalary = maxSalary;
                    result_job.listJobRequirements = listRequirements;

                    result_job.paymentInterval = CommonXRefMethods.getPaymentIntervalCode(payInterval, myContext);
                    result_job.currencyCountry = CommonMethods.getSelectedCountry(currencyId, myContext);

                    result_job.addressInfo = addressInfo;
                    result_job.contactInfo = contactInfo;

                    result_job.documentInfo  =  documentInfo;
                    result_job.mediaInfoList = mediaList;

                    result_job.eStatus = CommonMethods.ListingStatus.fromInteger(Integer.parseInt(status));

                    result_job.visibilityOption = CommonXRefMethods.getVisibility(visibilityId, myContext);

                    // The member built from the flat keys above is attached alongside the mostly
                    // blank contactInfo.
                    result_job.selectedTeamMember = member;

                    // Only the ForEdit listener is told; addEditInfoListener is not called from
                    // this handler.
                    addEditInfoListenerForEdit.onUpdate(result_job);
                }catch(JSONException e){
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            }else if(msg.what == 0){
                String error = (String) msg.obj;
                CommonMethods.showMessageBox(ListingOptions.getJobOption(myContext).csOptionName, error, myContext);
            }
        }
    };


    /**
     * Saves the whole listing as active (status eActivate) in one request, with mode add when
     * job.csId is empty and edit otherwise. paymentInterval, currencyCountry, addressInfo,
     * contactInfo with its selectedEnquiryOption, visibilityOption, listJobRequirements,
     * mediaInfoList and csId are dereferenced directly, so each must be set. callDraftApi
     * tolerates several of them being null.
     */
    public void addEditInfo(){
        // The dialog is shown on the calling thread before the worker starts, so addUpdateHandler
        // has it to dismiss.
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_saving), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // The request runs on its own thread; results come back only through addUpdateHandler, on
        // the thread that constructed this object.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest httpRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject apiData = new JSONObject();

                    JSONObject jbBodyParams = new JSONObject();
                    jbBodyParams.put("post_job_detail_id", job.csId);
                    // post_option is the csOptionID of ListingOptions.getJobOption, and
                    // addJobInfoForEdit sends the same value.
                    jbBodyParams.put("post_option", ListingOptions.getJobOption(myContext).csOptionID);

                    jbBodyParams.put("post_title", job.csName);
                    jbBodyParams.put("post_description", job.csDescription);

                    // Salaries go out as doubles, for example 1500.5, and 0.0 when no maximum was
                    // entered, matching how the load handlers parse them.
                    jbBodyParams.put("JobPayAmt", job.nJobMinSalary);
                    jbBodyParams.put("JobPayMaxAmt", job.nJobMaxSalary);
                    jbBodyParams.put("PaymentIntervalTypeId", job.paymentInterval.csOptionID);
                    jbBodyParams.put("PostCurrencyCountryId", job.currencyCountry.csCountryID);
                    jbBodyParams.put("closing_date", job.nClosingDateTime);

                    jbBodyParams.put("street_address", job.addressInfo.csStreetAddress);
                    jbBodyParams.put("address", job.addressInfo.csLocation);
                    jbBodyParams.put("latitude", job.addressInfo.csLatitude);
                    jbBodyParams.put("longitude", job.addressInfo.csLongitude);
                    jbBodyParams.put("area", job.addressInfo.csArea);
                    jbBodyParams.put("country", job.addressInfo.csCountry);
                    jbBodyParams.put("city",  job.addressInfo.csCity);
                    jbBodyParams.put("state", job.addressInfo.csState);
                    jbBodyParams.put("postal_code", job.addressInfo.csPostalCode);
                    // The street-address visibility flag is sent as the string "1" or "0".
                    jbBodyParams.put("ShowStreetinSearchInd", job.addressInfo.isShowStreetAddress ? "1" : "0");

                    // The contact person is sent under the TeamMember keys, taken from
                    // contactInfo.
                    jbBodyParams.put("TeamMemberUserId", job.contactInfo.csContactId);
                    jbBodyParams.put("TeamMemberEmail", job.contactInfo.csEmailAddress);
                    jbBodyParams.put("TeamMemberCountry", job.contactInfo.csCountryCode);
                    jbBodyParams.put("TeamMemberDialingCode", job.contactInfo.csDialCode);
                    jbBodyParams.put("TeamMemberPhoneNo", job.contactInfo.csPhoneNumber);
                    jbBodyParams.put("PostEnquiriesToInd", job.contactInfo.selectedEnquiryOption.csOptionID);
                    jbBodyParams.put("post_website", job.contactInfo.csWebSite);

                    jbBodyParams.put("status", CommonMethods.ListingStatus.eActivate.getValue());
                    jbBodyParams.put("ProfileLanguage", job.csListingLanguage);

                    // RecCreatedFromApp is 6 when the isTablet boolean resource is true and 2
                    // otherwise.
                    boolean isTablet = myContext.getResources().getBoolean(R.bool.isTablet);
                    if (isTablet)
                         jbBodyParams.put("RecCreatedFromApp", 6);
                    else
                        jbBodyParams.put("RecCreatedFromApp", 2);
                    jbBodyParams.put("PostVisibilityTypeId",  job.visibilityOption.csOptionID);
                    // The requirement strings are copied into an array and wrapped as a JSONArray;
                    // an empty list still sends bullets as [].
                    String[] requirementList = new String[job.listJobRequirements.size()];
                    if(job.listJobRequirements.size() > 0){
                        for(int i = 0; i < job.listJobRequirements.size(); i++)
                            requirementList[i] = job.listJobRequirements.get(i);
                    }
                    jbBodyParams.put("bullets", new JSONArray(Arrays.asList(requirementList)));
                    //////////////////////////////////////////////////////////
                    JSONArray mediaArray = new JSONArray();
                    // Media entries go out in this order: the business logo first (order 0) when a
                    // business with a non-empty logo URL is set, then images and videos in list
                    // order, then the document.
                    if(job.businessInfo != null){
                        jbBodyParams.put("businessprofileid", job.businessInfo.csId);
                        if(job.businessInfo.businessLogo != null && job.businessInfo.businessLogo.csMediaFull.length() > 0){
                            JSONObject coverObj = new JSONObject();
                            coverObj.put("url", job.businessInfo.businessLogo.csMediaFull);
                            coverObj.put("title", "");
                            coverObj.put("type", "logo");
                            coverObj.put("order", 0);
                            mediaArray.put(coverObj);
                        }
                    }
                    for(int i = 0; i < job.mediaInfoList.size(); i++){
                        MediaInfo media = job.mediaInfoList.get(i);
                        if (media.isImage == true) {
                            // An image is sent only when its medium path is non-empty, although
                            // the URL sent is the full path.
                            if (media.csMediumPath.length() > 0) {
                                JSONObject imgObj = new JSONObject();
                                imgObj.put("url", media.csMediaFull);
                                imgObj.put("title", media.csMediaTitle);
                                imgObj.put("type", "image");
                                // order is the position in mediaInfoList plus one, so skipped
                                // entries leave gaps. If the first image lacks a medium path and
                                // the second has one, only the second is sent, with order 2.
                                // Videos carry no order, only MediaDuration.
                                imgObj.put("order", i + 1);
                                mediaArray.put(imgObj);
                            }
                        } else {
                            if (media.csMediaVideoURL.length() > 0) {
                                JSONObject videoObj = new JSONObject();
                                videoObj.put("url", media.csMediaVideoURL);
                                videoObj.put("title", media.csMediaTitle);
                                videoObj.put("type", "video");
                                videoObj.put("MediaDuration", media.csMediaDurarion);
                                mediaArray.put(videoObj);
                            }
                        }
                    }
                    // The document travels in the same images array with type file and no order.
                    if(job.documentInfo != null){
                        JSONObject docObj = new JSONObject();
                        docObj.put("url", job.documentInfo.csDocumentURL);
                        docObj.put("title", job.documentInfo.csDocumentName);
                        docObj.put("type", "file");
                        mediaArray.put(docObj);
                    }

                    // images is left out entirely when no logo, media or document was added.
                    if (mediaArray.length() > 0)
                        jbBodyParams.put("images", mediaArray);
                    ///////////////////////////////////////////////////////////

                    String lang = CommonMethods.getLangCode();
                    apiData.put("lang", lang);
                    // An empty csId asks the server to create the listing. After a successful add,
                    // addUpdateHandler stores the new id in job.csId, so a repeat call edits the
                    // same listing.
                    if(job.csId.length() > 0)
                        apiData.put("mode", "edit");
                    else
                        apiData.put("mode", "add");
                    apiData.put("data", jbBodyParams);

                    Log.e(AppConstants.TAG, "Add Job Paraam  = " + apiData);

                    // Sent to /addpost under WorkAppApplication.RELEASE_MODE's base URL, the same
                    // endpoint callDraftApi and addJobInfoForEdit use with other mode values.
                    AppResponse response = httpRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL()+"/addpost", apiData.toString(),true);

                    // Only status 200 is parsed. Any other status sends the network failure text
                    // with what == 0.
                    if (response.getStatusCode() == 200) {
                        String jsonstring = response.getContentData();
                        JSONObject responsejson = new JSONObject(jsonstring);
                        Log.e(AppConstants.TAG, jsonstring);
                        addUpdateHandler.obtainMessage(1,responsejson).sendToTarget();
                    }else {
                        addUpdateHandler.obtainMessage(0, myContext.getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                    }
                }
                catch (Exception e) {
                    // Any exception, such as a JSONException from a malformed body or a
                    // NullPointerException from an unset field, becomes the same network failure
                    // text with what 0.
                    e.printStackTrace();
                    String  error = myContext.getResources().getString(R.string.id_network_response_failure);
                    addUpdateHandler.obtainMessage(0,error).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Saves the listing as a draft (status eDraft) with no progress dialog. Unlike addEditInfo, it
     * sends empty strings when paymentInterval, contactInfo or visibilityOption is null, and fills
     * in a closing date when none is set. currencyCountry, addressInfo, listJobRequirements,
     * mediaInfoList and csId must still be set.
     */
    public void callDraftApi(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest httpRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject apiData = new JSONObject();

                    JSONObject jbBodyParams = new JSONObject();
                    jbBodyParams.put("post_job_detail_id", job.csId);
                    jbBodyParams.put("post_option", ListingOptions.getJobOption(myContext).csOptionID);

                    jbBodyParams.put("post_title", job.csName);
                    jbBodyParams.put("post_description", job.csDescription);

                    jbBodyParams.put("JobPayAmt", job.nJobMinSalary);
                    jbBodyParams.put("JobPayMaxAmt", job.nJobMaxSalary);

                    if (job.paymentInterval == null)
                        jbBodyParams.put("PaymentIntervalTypeId", "");
                    else
                        jbBodyParams.put("PaymentIntervalTypeId", job.paymentInterval.csOptionID);
                    jbBodyParams.put("PostCurrencyCountryId", job.currencyCountry.csCountryID);
                    // A closing date of 0 becomes now in seconds plus 30 days (30*24*60*60 =
                    // 2,592,000 s). At 1,000,000 ms that is 1,000 + 2,592,000 = 2,593,000. The
                    // value is written into job, so later saves reuse it.
                    if (job.nClosingDateTime == 0)
                        job.nClosingDateTime = System.currentTimeMillis() / 1000 + 30 * 24 * 60 * 60;

                    jbBodyParams.put("closing_date", job.nClosingDateTime);

                    jbBodyParams.put("street_address", job.addressInfo.csStreetAddress);
                    jbBodyParams.put("address", job.addressInfo.csLocation);
                    jbBodyParams.put("latitude", job.addressInfo.csLatitude);
                    jbBodyParams.put("longitude", job.addressInfo.csLongitude);
                    jbBodyParams.put("area", job.addressInfo.csArea);
                    jbBodyParams.put("country", job.addressInfo.csCountry);
                    jbBodyParams.put("city",  job.addressInfo.csCity);
                    jbBodyParams.put("state", job.addressInfo.csState);
                    jbBodyParams.put("postal_code", job.addressInfo.csPostalCode);
                    jbBodyParams.put("ShowStreetinSearchInd", job.addressInfo.isShowStreetAddress ? "1" : "0");

                    // With no contactInfo every contact key is still sent, as an empty string.
                    if (job.contactInfo != null) {
                        jbBodyParams.put("TeamMemberUserId", job.contactInfo.csContactId);
                        jbBodyParams.put("TeamMemberEmail", job.contactInfo.csEmailAddress);
                        jbBodyParams.put("TeamMemberCountry", job.contactInfo.csCountryCode);
                        jbBodyParams.put("TeamMemberDialingCode", job.contactInfo.csDialCode);
                        jbBodyParams.put("TeamMemberPhoneNo", job.contactInfo.csPhoneNumber);
                        jbBodyParams.put("PostEnquiriesToInd", job.contactInfo.selectedEnquiryOption.csOptionID);
                        jbBodyParams.put("post_website", job.contactInfo.csWebSite);
                    }
                    else {
                        jbBodyParams.put("TeamMemberUserId", "");
                        jbBodyParams.put("TeamMemberEmail", "");
                        jbBodyParams.put("TeamMemberCountry", "");
                        jbBodyParams.put("TeamMemberDialingCode", "");
                        jbBodyParams.put("TeamMemberPhoneNo", "");
                        jbBodyParams.put("PostEnquiriesToInd", "");
                        jbBodyParams.put("post_website", "");

                    }

                    // Draft status, where addEditInfo sends eActivate; the rest of the body is
                    // built the same way as in addEditInfo.
                    jbBodyParams.put("status", CommonMethods.ListingStatus.eDraft.getValue());
                    jbBodyParams.put("ProfileLanguage", job.csListingLanguage);
                    boolean isTablet = myContext.getResources().getBoolean(R.bool.isTablet);
                    if (isTablet)
                        jbBodyParams.put("RecCreatedFromApp", 6);
                    else
                        jbBodyParams.put("RecCreatedFromApp", 2);
                    if (job.visibilityOption != null)
                        jbBodyParams.put("PostVisibilityTypeId",  job.visibilityOption.csOptionID);
                    else
                        jbBodyParams.put("PostVisibilityTypeId", "");

                    String[] requirementList = new String[job.listJobRequirements.size()];
                    if(job.listJobRequirements.size() > 0){
                        for(int i = 0; i < job.listJobRequirements.size(); i++)
                            requirementList[i] = job.listJobRequirements.get(i);
                    }
                    jbBodyParams.put("bullets", new JSONArray(Arrays.asList(requirementList)));
                    //////////////////////////////////////////////////////////
                    JSONArray mediaArray = new JSONArray();
                    if(job.businessInfo != null){
                        jbBodyParams.put("businessprofileid", job.businessInfo.csId);
                        if(job.businessInfo.businessLogo != null && job.businessInfo.businessLogo.csMediaFull.length() > 0){
                            JSONObject coverObj = new JSONObject();
                            coverObj.put("url", job.businessInfo.businessLogo.csMediaFull);
                            coverObj.put("title", "");
                            coverObj.put("type", "logo");
                            coverObj.put("order", 0);
                            mediaArray.put(coverObj);
                        }
                    }
                    for(int i = 0; i < job.mediaInfoList.size(); i++){
                        MediaInfo media = job.mediaInfoList.get(i);

                        if (media.isImage == true) {
                            if (media.csMediumPath.length() > 0) {
                                JSONObject imgObj = new JSONObject();
                                imgObj.put("url", media.csMediaFull);
                                imgObj.put("title", media.csMediaTitle);
                                imgObj.put("type", "image");
                                imgObj.put("order", i + 1);
                                mediaArray.put(imgObj);
                            }
                        } else {
                            if (media.csMediaVideoURL.length() > 0) {
                                JSONObject videoObj = new JSONObject();
                                videoObj.put("url", media.csMediaVideoURL);
                                videoObj.put("title", media.csMediaTitle);
                                videoObj.put("type", "video");
                                videoObj.put("MediaDuration", media.csMediaDurarion);
                                mediaArray.put(videoObj);
                            }
                        }
                    }
                    if(job.documentInfo != null){
                        JSONObject docObj = new JSONObject();
                        docObj.put("url", job.documentInfo.csDocumentURL);
                        docObj.put("title", job.documentInfo.csDocumentName);
                        docObj.put("type", "file");
                        mediaArray.put(docObj);
                    }

                    if (mediaArray.length() > 0)
                        jbBodyParams.put("images", mediaArray);

                    String lang = CommonMethods.getLangCode();
                    apiData.put("lang", lang);
                    // As in addEditInfo, a successful draft stores the returned id in job.csId, so
                    // a later addEditInfo edits this draft instead of creating a new listing.
                    if(job.csId.length() > 0)
                        apiData.put("mode", "edit");
                    else
                        apiData.put("mode", "add");
                    apiData.put("data", jbBodyParams);

                    Log.e(AppConstants.TAG, "Add Job Paraam  = " + apiData);

                    AppResponse response = httpRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL()+"/addpost", apiData.toString(),true);

                    if (response.getStatusCode() == 200) {
                        String jsonstring = response.getContentData();
                        JSONObject responsejson = new JSONObject(jsonstring);
                        Log.e(AppConstants.TAG, jsonstring);
                        draftUpdateHandler.obtainMessage(1,responsejson).sendToTarget();
                    }else {
                        // what -1 matches neither branch in draftUpdateHandler, so a non-200 reply
                        // ends with no message or callback.
                        draftUpdateHandler.sendEmptyMessage(-1);
                    }
                }
                catch (Exception e) {
                    // Exceptions are only printed; nothing is posted to the handler.
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Loads a listing for viewing by job.csId from /vjo; getEditListingHandler parses the reply
     * into a new JobInfo.
     */
    public void getListingInfo(){
        // myContext must be an Activity here, or the cast throws ClassCastException. A new dialog
        // is shown only while that Activity is not destroyed.
        if(!((Activity) myContext).isDestroyed()){
            progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_loading), true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest httpRequest = new HttpAppRequest(myContext);

                try {
                    JSONObject bodyObj = new JSONObject();
                    JSONObject dataObj = new JSONObject();

                    // Only the id and language are sent; the reply carries every field
                    // getEditListingHandler reads.
                    dataObj.put("id", job.csId);
                    bodyObj.put("data", dataObj);
                    String lang = CommonMethods.getLangCode();
                    bodyObj.put("lang", lang);

                    AppResponse response = httpRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL()+"/vjo", bodyObj.toString(),true);

                    if (response.getStatusCode() == 200) {
                        String jsonstring = response.getContentData();
                        Logger.errorLog(jsonstring);
                        JSONObject responsejson = new JSONObject(jsonstring);
                        getEditListingHandler.obtainMessage(1,responsejson).sendToTarget();
                    }else {
                        // A non-200 status sends what -1, which getEditListingHandler answers only
                        // by dismissing the dialog.
                        getEditListingHandler.sendEmptyMessage(-1);
                    }
                } catch (JSONException e) {
                    // Parse errors and other failures get different texts: a JSONException posts
                    // the JSON parse error string, any other exception the network failure string,
                    // both with what 0.
                    e.printStackTrace();
                    String error = myContext.getResources().getString(R.string.id_json_parse_error);
                    getEditListingHandler.obtainMessage(0, error).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    String error = myContext.getResources().getString(R.string.id_network_response_failure);
                    getEditListingHandler.obtainMessage(0, error).sendToTarget();
                }
            }
        }).start();

    }

    /**
     * Asks the server to delete the file at fileUrl through /deletefile. On success,
     * getDeleteFileHandler clears job.documentInfo and calls addEditInfoListener.onUpdate.
     */
    public void DeleteImage(String fileUrl){
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest httpRequest = new HttpAppRequest(myContext);

                try {
                    JSONObject bodyObj = new JSONObject();
                    JSONObject dataObj = new JSONObject();

                    dataObj.put("file", fileUrl);
                    bodyObj.put("data", dataObj);
                    String lang = CommonMethods.getLangCode();
                    bodyObj.put("lang", lang);

                    AppResponse response = httpRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL()+"/deletefile", bodyObj.toString(),true);

                    if (response.getStatusCode() == 200) {
                        String jsonstring = response.getContentData();
                        Logger.errorLog(jsonstring);
                        JSONObject responsejson = new JSONObject(jsonstring);
                        getDeleteFileHandler.obtainMessage(1,responsejson).sendToTarget();
                    }else {
                        // As in getListingInfo, a non-200 status gives what -1, and the handler
                        // only dismisses the dialog.
                        getDeleteFileHandler.sendEmptyMessage(-1);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    String error = myContext.getResources().getString(R.string.id_network_response_failure);
                    getDeleteFileHandler.obtainMessage(0, error).sendToTarget();
                }

            }
        }).start();
    }

    /**
     * Updates one editing step of a listing through /updatejob: joboption picks which fields go
     * into data, and step names it. Every branch sends job.csId, so the listing needs its server
     * id. The reply goes to updateJobHandler and from there to UpdateJobListener.
     */
    public void updateJob(JobInfo.JobOptions joboption){
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_saving), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest httpRequest = new HttpAppRequest(myContext);

                try {
                    JSONObject jbBodyParams = new JSONObject();
                    JSONObject apiData = new JSONObject();

                    // eBasic sends title, description, coordinates, language, business id (empty
                    // when none), status, requirements and the document in a resume array.
                    if(joboption == JobInfo.JobOptions.eBasic){
                        JSONArray mediaArray = new JSONArray();

                        jbBodyParams.put("post_job_detail_id", job.csId);

                        if(job.businessInfo != null)
                            jbBodyParams.put("businessprofileid", job.businessInfo.csId);
                        else
                            jbBodyParams.put("businessprofileid", "");

                        // Status is taken from job.eStatus, so each step keeps whatever status the
                        // job already holds.
                        jbBodyParams.put("status", job.eStatus.getValue());
                        jbBodyParams.put("post_title", job.csName);
                        jbBodyParams.put("post_description", job.csDescription);
                        jbBodyParams.put("latitude", job.addressInfo.csLatitude);
                        jbBodyParams.put("longitude", job.addressInfo.csLongitude);
                        jbBodyParams.put("ProfileLanguage", job.csListingLanguage);

                        boolean isTablet = myContext.getResources().getBoolean(R.bool.isTablet);
                        if (isTablet)
                            jbBodyParams.put("RecCreatedFromApp", 6);
                        else
                            jbBodyParams.put("RecCreatedFromApp", 2);

                        if(job.documentInfo != null){
                            JSONObject docObj = new JSONObject();
                            docObj.put("url", job.documentInfo.csDocumentURL);
                            docObj.put("title", job.documentInfo.csDocumentName);
                            docObj.put("type", "file");
                            mediaArray.put(docObj);
                        }
                        // resume is always sent, holding the document or nothing, for example []
                        // when job.documentInfo is null.
                        jbBodyParams.put("resume", mediaArray);
                        String[] requirementsList = new String[job.listJobRequirements.size()];
                        if(job.listJobRequirements.size() > 0){
                            for(int i = 0; i < job.listJobRequirements.size(); i++)
                                requirementsList[i] = job.listJobRequirements.get(i);
                        }
                        jbBodyParams.put("bullets", new JSONArray(Arrays.asList(requirementsList)));

                    }else if(joboption == JobInfo.JobOptions.eDetails){

                        // eDetails sends pay, currency, closing date, full address and visibility;
                        // paymentInterval, currencyCountry, addressInfo and visibilityOption are
                        // dereferenced directly and must be set.
                        jbBodyParams.put("post_job_detail_id", job.csId);

                        jbBodyParams.put("JobPayAmt", job.nJobMinSalary);
                        jbBodyParams.put("JobPayMaxAmt", job.nJobMaxSalary);
                        jbBodyParams.put("PaymentIntervalTypeId", job.paymentInterval.csOptionID);
                        jbBodyParams.put("PostCurrencyCountryId", job.currencyCountry.csCountryID);
                        jbBodyParams.put("closing_date", job.nClosingDateTime);

                        jbBodyParams.put("street_address", job.addressInfo.csStreetAddress);
                        jbBodyParams.put("ShowStreetinSearchInd", job.addressInfo.isShowStreetAddress ? "1" : "0");

                        jbBodyParams.put("address", job.addressInfo.csLocation);
                        jbBodyParams.put("latitude", job.addressInfo.csLatitude);
                        jbBodyParams.put("longitude", job.addressInfo.csLongitude);
                        jbBodyParams.put("area", job.addressInfo.csArea);
                        jbBodyParams.put("country", job.addressInfo.csCountry);
                        jbBodyParams.put("city",  job.addressInfo.csCity);
                        jbBodyParams.put("state", job.addressInfo.csState);
                        jbBodyParams.put("postal_code", job.addressInfo.csPostalCode);

                        jbBodyParams.put("PostVisibilityTypeId",  job.visibilityOption.csOptionID);
                        // PostVisibilityItemId is always the string "0" in this step.
                        jbBodyParams.put("PostVisibilityItemId",  "0");

                        jbBodyParams.put("status", job.eStatus.getValue());
                    }else if(joboption == JobInfo.JobOptions.eContact){
                        // eContact needs contactInfo with a selectedEnquiryOption; the business id
                        // falls back to an empty string.
                        jbBodyParams.put("post_job_detail_id", job.csId);
                        jbBodyParams.put("PostEnquiriesToInd", job.contactInfo.selectedEnquiryOption.csOptionID);

                        if(job.businessInfo != null)
                            jbBodyParams.put("businessprofileid", job.businessInfo.csId);
                        else
                            jbBodyParams.put("businessprofileid", "");

                        jbBodyParams.put("post_website", job.contactInfo.csWebSite);
                        // Phone and email are sent twice, as post_phone and post_email and as the
                        // TeamMember keys, from the same contactInfo values.
                        jbBodyParams.put("post_phone", job.contactInfo.csPhoneNumber);
                        jbBodyParams.put("post_email", job.contactInfo.csEmailAddress);

                        jbBodyParams.put("TeamMemberUserId", job.contactInfo.csContactId);
                        jbBodyParams.put("TeamMemberEmail", job.contactInfo.csEmailAddress);
                        jbBodyParams.put("TeamMemberCountry", job.contactInfo.csCountryCode);
                        jbBodyParams.put("TeamMemberDialingCode", job.contactInfo.csDialCode);
                        jbBodyParams.put("TeamMemberPhoneNo", job.contactInfo.csPhoneNumber);

                        jbBodyParams.put("status", job.eStatus.getValue());
                    }else if(joboption == JobInfo.JobOptions.ePhotos){
                        // ePhotos sends the isMediaChanged flag with the media list. Unlike
                        // addEditInfo, it includes no logo or document, and images is sent even
                        // when empty.
                        jbBodyParams.put("isMediaChanged", job.isMediaChanged);
                        jbBodyParams.put("post_job_detail_id", job.csId);

                        JSONArray mediaArray = new JSONArray();

                        for(int i = 0; i < job.mediaInfoList.size(); i++){

                            MediaInfo mediaInfo = job.mediaInfoList.get(i);
                            if (mediaInfo.isImage == true) {
                                if (mediaInfo.csMediumPath.length() > 0) {
                                    JSONObject imgObj = new JSONObject();
                                    imgObj.put("url", mediaInfo.csMediaFull);
                                    imgObj.put("title", mediaInfo.csMediaTitle);
                                    imgObj.put("type", "image");
                                    imgObj.put("order", i + 1);
                                    mediaArray.put(imgObj);
                                }
                            } else {
                                if (mediaInfo.csMediaVideoURL.length() > 0) {
                                    JSONObject videoObj = new JSONObject();
                                    videoObj.put("url", mediaInfo.csMediaVideoURL);
                                    videoObj.put("title", mediaInfo.csMediaTitle);
                                    videoObj.put("type", "video");
                                    videoObj.put("MediaDuration", mediaInfo.csMediaDurarion);

                                    mediaArray.put(videoObj);
                                }
                            }
                        }

                        jbBodyParams.put("images", mediaArray);
                    }

                    String lang = CommonMethods.getLangCode();

                    // An option matching none of the four branches leaves data empty, so only step
                    // and lang carry information.
                    apiData.put("step", JobInfo.JobOptions.toString(joboption));
                    apiData.put("lang", lang);

                    apiData.put("data", jbBodyParams);

                    Log.e(AppConstants.TAG, "Add Job Paraam  = " + apiData);

                    AppResponse response = httpRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL()+"/updatejob", apiData.toString(),true);

                    if (response.getStatusCode() == 200) {
                        String jsonstring = response.getContentData();
                        JSONObject responsejson = new JSONObject(jsonstring);
                        Log.e(AppConstants.TAG, jsonstring);
                        // Any status other than 200, and any exception, reach updateJobHandler as
                        // what 0 with the network failure text. That handler shows it in a message
                        // box without calling the listener.
                        updateJobHandler.obtainMessage(1,responsejson).sendToTarget();
                    }else {
                        updateJobHandler.obtainMessage(0, myContext.getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    String  error = myContext.getResources().getString(R.string.id_network_response_failure);
                    updateJobHandler.obtainMessage(0,error).sendToTarget();
                }


            }
        }).start();

    }

    /**
     * Fetches the listing for editing from the same /addpost endpoint, with mode get and only the
     * id and post option in data. The reply goes to getJobDetailHandler and then to
     * addEditInfoListenerForEdit, so that listener must be set first.
     */
    public void addJobInfoForEdit(){
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_saving), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest httpRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject apiData = new JSONObject();
                    JSONObject jbBodyParams = new JSONObject();
                    jbBodyParams.put("post_job_detail_id", job.csId);
                    jbBodyParams.put("post_option", ListingOptions.getJobOption(myContext).csOptionID);

                    apiData.put("data", jbBodyParams);
                    apiData.put("lang", CommonMethods.getLangCode());
                    apiData.put("mode", "get");

                    AppResponse response = httpRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL()+"/addpost",apiData.toString(),true);

                    if (response.getStatusCode() == 200) {
                        String jsonstring = response.getContentData();
                        Log.e(AppConstants.TAG, jsonstring);
                        JSONObject responsejson = new JSONObject(jsonstring);
                        getJobDetailHandler.obtainMessage(1,responsejson).sendToTarget();
                    }else {
                        // A non-200 status posts what -1, which getJobDetailHandler answers only
                        // by dismissing the dialog.
                        getJobDetailHandler.sendEmptyMessage(-1);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    String  error = myContext.getResources().getString(R.string.id_network_response_failure);
                    getJobDetailHandler.obtainMessage(0,error).sendToTarget();
                }
            }
        }).start();
    }
}
