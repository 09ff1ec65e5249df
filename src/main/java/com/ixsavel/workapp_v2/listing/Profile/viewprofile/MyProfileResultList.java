/*
 * Fetches a user's profile details or that user's listings from the backend and hands the parsed
 * results to a MyListingListener. Each public fetch method shows a non-cancelable progress dialog
 * on the calling thread. It then sends a JSON request on a new background thread and posts the
 * outcome to one of two Handlers: the parsed body as message 1, -1 for a non-200 status, or 0 with
 * a failure string when an exception is thrown. The Handlers run on the Looper they were created
 * on, dismiss the dialog and, for message 1, parse the JSON into Profile or WASearchResult objects
 * before calling the listener. The Profile passed to the constructor is shared state: it supplies
 * the user id for requests and is filled in place from the profile response.
 */
package com.ixsavel.workapp_v2.listing.Profile.viewprofile;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonEnum;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.search.WASearchResult;
import com.ixsavel.xmpp.MyXMPP;

import java.util.ArrayList;
import java.util.EventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both Handler fields use the no-argument Handler constructor and are created when an instance is
 * built. An instance must therefore be constructed on a thread with a Looper, normally the main
 * thread, and the listener callbacks then run on that thread.
 */
public class MyProfileResultList {

    /**
     * Used for the dialog on the calling thread and, from the background threads, for
     * HttpAppRequest and for reading the failure string resource.
     */
    Context myContext = null;
    ProgressDialog progressDialog;
    /**
     * Set to the requested listing type by both getProfileListings overloads before the request
     * starts.
     */
    String type;

    /**
     * Shared with the caller. getProfileInfo and the one-argument getProfileListings read its
     * csId, and savedSearchesHandler overwrites its fields, so it must be non-null for those
     * paths.
     */
    Profile profile;
    /**
     * Callbacks are delivered on the Handlers' thread. onGetSearchResult fires once per allowed
     * profile entry, onlyGetListing after each category of listings, and onProfileVisbilityOFF
     * when an entry does not allow profile visibility.
     */
    public interface MyListingListener extends EventListener {
        public void onGetSearchResult(Profile profile);
        public void onlyGetListing(ArrayList<WASearchResult> searchResultInfos);
        public void onProfileVisbilityOFF();
    }
    boolean bOnlyListing = false;
    public void enableListing(boolean bListing){
        this.bOnlyListing = bListing;
    }

    public MyProfileResultList(Context context) {
        this.myContext = context;
    }
    public MyProfileResultList(Context context,Profile profile) {
        this.myContext = context;
        this.profile = profile;
    }
    /**
     * Must be called before a successful response is handled, because both Handlers call the
     * listener without a null check and would throw on the Looper thread.
     */
    public void setListener(MyListingListener listener) {
        myListingListener = listener;
    }
    MyListingListener myListingListener = null;

    /**
     * Requests /viewuserprofile for profile.csId and reports through savedSearchesHandler.
     */
    public void getProfileInfo(String user_id) {


        // ProgressDialog.show needs a thread that can show UI. The dialog is made non-cancelable
        // so it stays up until the Handler dismisses it, whatever the outcome.
        progressDialog = ProgressDialog.show(myContext, "",
                myContext.getResources().getString(R.string.id_searching), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // The network call runs off the calling thread, and its result comes back only as a
        // message to savedSearchesHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest httpRequster = new HttpAppRequest(myContext);
                try {

                    // The request body has the shape {"data":{"userid":<id>},"lang":<language
                    // code>}.
                    JSONObject requestObj = new JSONObject();
                    JSONObject jsonParam = new JSONObject();
                    JSONObject dataObj = new JSONObject();
                    dataObj.put("userid", profile.csId);
                    requestObj.put("data", dataObj);
                    requestObj.put("lang", CommonMethods.getLangCode());
                    Log.e(AppConstants.TAG, "Search Paraam  = " + requestObj);
                    String url = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/viewuserprofile";
                    // If the response object is null, or if its body is not valid JSON, an
                    // exception is thrown here or just below; the catch turns it into message 0.
                    AppResponse appResponse = httpRequster.putJSONData(url, requestObj.toString(), true);

                    // Only status 200 counts as success; any other status sends message -1, for
                    // which the Handler only closes the dialog.
                    if (appResponse.getStatusCode() == 200) {
                        String jsonStr = appResponse.getContentData();
                        Log.e(AppConstants.TAG, jsonStr);
                        JSONObject jTemp = new JSONObject(jsonStr);
                        // Message 1 carries the parsed JSONObject in msg.obj, and the Handler
                        // casts it back.
                        savedSearchesHandler.obtainMessage(1, jTemp).sendToTarget();
                    } else {
                        savedSearchesHandler.sendEmptyMessage(-1);
                    }

                    // Returning here skips the failure message below, so that message is sent only
                    // when the try block threw.
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String responseFail = myContext.getResources().getString(R.string.id_network_response_failure);
                // Message 0 carries the localized failure text; savedSearchesHandler acts only on
                // message 1, so this just closes the dialog.
                savedSearchesHandler.obtainMessage(0, responseFail).sendToTarget();
            }
        }).start();
    }

    /**
     * Requests /viewuserlistings for profile.csId filtered by entity_type and reports through
     * userlistinghandler. It uses the same threading and message codes as getProfileInfo.
     */
    public void getProfileListings(String listingtype) {
        type = listingtype;
        progressDialog = ProgressDialog.show(myContext, "",
                myContext.getResources().getString(R.string.id_searching), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest httpRequster = new HttpAppRequest(myContext);
                try {

                    JSONObject requestObj = new JSONObject();
                    JSONObject jsonParam = new JSONObject();
                    JSONObject dataObj = new JSONObject();
                    // The request body has the shape
                    // {"data":{"entity_type":<type>,"userid":<id>},"lang":<language code>}.
                    dataObj.put("entity_type", listingtype);
                    dataObj.put("userid", profile.csId);
                    requestObj.put("data", dataObj);
                    requestObj.put("lang", CommonMethods.getLangCode());
                    Log.e(AppConstants.TAG, "Search Paraam  = " + requestObj);
                    String url = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/viewuserlistings";
                    AppResponse appResponse = httpRequster.putJSONData(url, requestObj.toString(), true);

                    if (appResponse.getStatusCode() == 200) {
                        String jsonStr = appResponse.getContentData();
                        Log.e(AppConstants.TAG, jsonStr);
                        JSONObject jTemp = new JSONObject(jsonStr);
                        userlistinghandler.obtainMessage(1, jTemp).sendToTarget();
                    } else {
                        userlistinghandler.sendEmptyMessage(-1);
                    }

                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String responseFail = myContext.getResources().getString(R.string.id_network_response_failure);
                userlistinghandler.obtainMessage(0, responseFail).sendToTarget();
            }
        }).start();
    }
    /**
     * Sends the same request as the one-argument overload, but the user id comes from the
     * argument. The profile field is not read on this path, so it may be null.
     */
    public void getProfileListings(String listingtype,String user_id) {
        type = listingtype;
        progressDialog = ProgressDialog.show(myContext, "",
                myContext.getResources().getString(R.string.id_searching), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest httpRequster = new HttpAppRequest(myContext);
                try {

                    JSONObject requestObj = new JSONObject();
                    JSONObject jsonParam = new JSONObject();
                    JSONObject dataObj = new JSONObject();
                    dataObj.put("entity_type", listingtype);
                    dataObj.put("userid", user_id);
                    requestObj.put("data", dataObj);
                    requestObj.put("lang", CommonMethods.getLangCode());
                    Log.e(AppConstants.TAG, "Search Paraam  = " + requestObj);
                    String url = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/viewuserlistings";
                    AppResponse appResponse = httpRequster.putJSONData(url, requestObj.toString(), true);

                    if (appResponse.getStatusCode() == 200) {
                        String jsonStr = appResponse.getContentData();
                        Log.e(AppConstants.TAG, jsonStr);
                        JSONObject jTemp = new JSONObject(jsonStr);
                        userlistinghandler.obtainMessage(1, jTemp).sendToTarget();
                    } else {
                        userlistinghandler.sendEmptyMessage(-1);
                    }

                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String responseFail = myContext.getResources().getString(R.string.id_network_response_failure);
                userlistinghandler.obtainMessage(0, responseFail).sendToTarget();
            }
        }).start();
    }

    /**
     * Parses /viewuserprofile responses and acts only on message 1, so for -1 and 0 it just closes
     * the dialog.
     */
    Handler savedSearchesHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Dismissed first for every message code, so the dialog closes even when the response
            // fails or parsing throws.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            ArrayList<WASearchResult> searchResults = new ArrayList<>();
            switch (msg.what) {

                case 1: {
                    try {

                        JSONObject objectTemp = (JSONObject) msg.obj;
                        // Without a data array nothing is reported and the listener is not called
                        // at all.
                        if (objectTemp.has("data")) {

                            JSONArray blocksArray = objectTemp.getJSONArray("data");

                            // Each element of data overwrites the same Profile and triggers one
                            // onGetSearchResult call.
                            for (int i = 0; i < blocksArray.length(); i++) {
                                JSONObject jObject = blocksArray.getJSONObject(i);

                                boolean isProfileVisibilityAllowed = false ;
                                // getInt throws JSONException when a key is missing or not
                                // numeric. The catch below takes it, which stops processing of
                                // this and every later element.
                                if(jObject.getInt("isProfileVisibilityAllowed") == 1)
                                    isProfileVisibilityAllowed = true;

                                if(isProfileVisibilityAllowed == false){
                                    Log.d("mLogs","handleMessage: isProfileVisibilityAllowed= "+ isProfileVisibilityAllowed);
                                    myListingListener.onProfileVisbilityOFF();
                                    // return leaves handleMessage entirely, so elements after a
                                    // hidden profile are neither parsed nor reported.
                                    return;
                                }


                                String desc = jObject.getString("ContactDescription");
                                String name = jObject.getString("ContactName");
                                String address = jObject.getString("ContactAddress");


                                // Flags arrive as integers and only exactly 1 becomes true; 0, 2
                                // or -1 all give false.
                                boolean hasBusinessProfiles = jObject.getInt("hasBusinessProfiles") == 1;
                                boolean hasWorkerProfiles = jObject.getInt("hasWorkerProfiles") == 1;
                                boolean hasCommunityProfiles = jObject.getInt("hasCommunityProfiles") == 1;

                                boolean hasEventPosts = jObject.getInt("hasEventPosts") == 1;
                                boolean hasWantedPosts = jObject.getInt("hasWantedPosts") == 1;
                                boolean hasJobPosts = jObject.getInt("hasJobPosts") == 1;
                                boolean hasProducts = jObject.getInt("hasProducts") == 1;
                                boolean hasPromotions = jObject.getInt("hasPromotions") == 1;

                                boolean hasTaskPosts = jObject.getInt("hasTaskPosts") == 1;
                                boolean hasRVPosts = jObject.getInt("hasRVPosts") == 1;
                                boolean hasAutoPosts = jObject.getInt("hasAutoPosts") == 1;
                                boolean hasRealEstatePosts = jObject.getInt("hasRealEstatePosts") == 1;

                                boolean hasRentPosts = jObject.getInt("hasRentPosts") == 1;
                                boolean hasSalePosts = jObject.getInt("hasSalePosts") == 1;

                                boolean isSameCountry = jObject.getInt("isSameCountry") == 1;
                                int rating = jObject.getInt("ContactRating");
                                String userId = jObject.getString("ContactUserId");
                                String ejabberd_id = jObject.getString("ejabberd_id");
                                String email = jObject.getString("ContactEmail");
                                String firstName = jObject.getString("ContactFirstName");
                                String lastName = jObject.getString("ContactLastName");
                                String nickName = jObject.getString("ContactNickName");
                                int messageStatus = jObject.getInt("MessageRequestStatus");
                                String contactMobileNumber = jObject.getString("ContactMobileNumber");
                                String messageThreadID = jObject.getString("MessageThreadId");

                                boolean bIsContactAdd = false;
                                if(jObject.getInt("is_contact") == 1)
                                    bIsContactAdd = true;

                                boolean bIsBlocked = false;
                                if(jObject.getInt("is_blocked") == 1)
                                    bIsBlocked = true;


                                // ContactAvatar is required. mediaInfo starts as an empty
                                // MediaInfo and is replaced only when a small path exists, in
                                // which case medium and large must also be present.
                                JSONObject avatarObject = jObject.getJSONObject("ContactAvatar");
                                mediaInfo = new MediaInfo();

                                if (avatarObject.has("small")) {
                                    String mediaSmallPath = avatarObject.getString("small");
                                    String mediaMediumPath = avatarObject.getString("medium");
                                    String mediaLargePath = avatarObject.getString("large");

                                    mediaInfo = new MediaInfo(mediaSmallPath, mediaMediumPath, mediaLargePath);

                                }


                                // The contact uses the email as both user name and email address.
                                AppContact appContact = new AppContact();
                                appContact.csUserID = userId;
                                appContact.contactInfo.csPhoneNumber = contactMobileNumber;
                                appContact.csUserName = email;
                                appContact.csEmail = email;
                                appContact.csFirstName = firstName;
                                appContact.csLastName = lastName;
                                appContact.csNickName = nickName;
                                // The raw ejabberd id is converted with MyXMPP.createEntityBareJID
                                // before it is stored.
                                appContact.csEJabberedId = MyXMPP.createEntityBareJID(ejabberd_id);
                                appContact.mediaInfo = mediaInfo;
                                appContact.isContactAdded = bIsContactAdd;
                                appContact.isBlocked = bIsBlocked;
                                ArrayList<AppContact> cntList = new ArrayList<>();
                                cntList.add(appContact);
                                // These writes update the Profile object passed to the constructor
                                // in place, and that same instance is handed to onGetSearchResult.
                                profile.csId = userId;
                                profile.csAddress = address;
                                profile.csDescription = desc;
                                profile.csName = name;
                                profile.hasAutoPosts = hasAutoPosts;
                                profile.hasBusinessProfiles = hasBusinessProfiles;
                                profile.hasCommunityProfiles = hasCommunityProfiles;
                                profile.hasJobPosts = hasJobPosts;
                                profile.hasWantedPosts = hasWantedPosts;
                                profile.hasWorkerProfiles = hasWorkerProfiles;
                                profile.hasEventPosts = hasEventPosts;
                                profile.hasPromotions = hasPromotions;
                                profile.hasRealEstatePosts = hasRealEstatePosts;
                                profile.hasTaskPosts = hasTaskPosts;
                                profile.hasRVPosts = hasRVPosts;
                                profile.hasProducts = hasProducts;
                                profile.isSameCountry = isSameCountry;
                                profile.isBlocked = bIsBlocked;
                                profile.isContact = bIsContactAdd;
                                profile.isProfileVisibilityAllowed = isProfileVisibilityAllowed;
                                profile.hasSalePosts = hasSalePosts;
                                profile.csMessageThreadID = messageThreadID ;
                                profile.averageRating = rating ;

                                profile.appContact = appContact;
                                profile.contactInfos = cntList;
                                // The MessageRequestStatus integer is mapped to an enum through
                                // CommonEnum.MessageRequestOptions.fromInteger. It is set after
                                // appContact is attached, because it is written through
                                // profile.appContact.
                                profile.appContact.eMessageRequest = CommonEnum.MessageRequestOptions.fromInteger(messageStatus);

                                myListingListener.onGetSearchResult(profile);


                            }
                        }

                    } catch (JSONException e) {
                        // Fields already written to profile before the error stay in place, and no
                        // callback is made for the failing element.
                        e.printStackTrace();
                    }

                    break;
                }


            }
        }
    };
    /**
     * Scratch holder for the avatar while a profile entry is parsed; it is replaced for every
     * element.
     */
    MediaInfo mediaInfo;
    /**
     * Returns the medium image path or, for JOB and BUSINESS listings, the cover image when it is
     * non-empty, comparing the type case-insensitively. Example: with medium "m.jpg" and cover
     * "c.jpg", a JOB listing gets "c.jpg" and any other type gets "m.jpg"; with cover "", a JOB
     * listing also gets "m.jpg". The result is "" when images or image_thumb is missing, or when
     * any of the four paths is missing, since those reads come before the assignment.
     */
    public String getImageURL(JSONObject jObject,String listingType) {
        String imgURL = "";
        try {
            // Throws when images is missing, which jumps to the catch while the result is still
            // empty.
            jObject.getString("images");
            JSONObject imgObject = jObject.getJSONObject("images");

            if (imgObject.has("image_thumb")) {

                String imgPathsmall = imgObject.getString("image_thumb");
                String imgPathmedium = imgObject.getString("image_medium");
                String imgPathful = imgObject.getString("image_full");
                String imgPathCover = imgObject.getString("coverimage");

                imgURL = imgPathmedium;

                if (listingType.equalsIgnoreCase(AppConstants.JOB) || listingType.equalsIgnoreCase(AppConstants.BUSINESS))
                    if(imgPathCover.length() > 0 ) imgURL = imgPathCover;

            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return imgURL;
    }

    /**
     * Parses /viewuserlistings responses into WASearchResult items and, like savedSearchesHandler,
     * acts only on message 1.
     */
    Handler userlistinghandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Dismissed without a null check, relying on getProfileListings having shown the
            // dialog before it started the request.
            progressDialog.dismiss();

            // One list is created per message and shared across categories, and onlyGetListing is
            // called after each category with that same growing list. Example: categories with 2
            // and 3 listings give two callbacks, first with 2 items and then with all 5 in the
            // same list object.
            ArrayList<WASearchResult> searchResults = new ArrayList<>();
            switch (msg.what) {

                case 1: {
                    try {
                        JSONObject jsonParentObject = (JSONObject) msg.obj;
                        if (jsonParentObject.has("data")) {
                            // data is an array of category objects, each holding its listings
                            // under user_listings. An empty array means no callback.
                            JSONArray listingArray = jsonParentObject.getJSONArray("data");
                            Log.d("BusinessProfile",listingArray.toString());


                            for (int i = 0; i < listingArray.length(); i++) {

                                JSONObject jCategoryObject = listingArray.getJSONObject(i);
                                JSONArray userListingsArray = jCategoryObject.getJSONArray("user_listings");
                                // Reset for each category; it holds the type of the latest item
                                // and decides how that item's images are read.
                                String listingType = "";

                                for (int j = 0; j < userListingsArray.length(); j++) {
                                    WASearchResult searchResultInfo = new WASearchResult();
                                    JSONObject jListingItem = userListingsArray.getJSONObject(j);

                                    String share_url = "";
                                    String postAmount = "0.0";
                                    String userId = "";
                                    // userid is optional: when it is absent or unreadable, the
                                    // owner id stays empty instead of aborting the parse.
                                    try {
                                        userId = jListingItem.getString("userid");
                                    }catch (Exception e){

                                    }
                                    // id, name, description, type, updatedate and address are
                                    // required. A missing one throws and ends all further parsing,
                                    // though callbacks already made still stand.
                                    String id = jListingItem.getString("id");
                                    String name = jListingItem.getString("name");
                                    String description = jListingItem.getString("description");
                                    listingType = jListingItem.getString("type");
                                     long nUpdateDate = jListingItem.getLong("updatedate");
                                    String address = jListingItem.getString("address");
                                    String imgURL = "";
                                    // Price and the bitly share URL are optional and default to
                                    // "0.0" and "".
                                    if (jListingItem.has("PostPriceAmt")) {
                                        postAmount = jListingItem.getString("PostPriceAmt");
                                    }
                                    if (jListingItem.has("share_url_bitly")) {
                                        share_url = jListingItem.getString("share_url_bitly");
                                    }

                                    boolean bLike = jListingItem.getInt("is_liked") == 1;
                                    boolean bBookmark = jListingItem.getInt("is_bookmarked") == 1;
                                    int rating = jListingItem.getInt("average_rating");
                                    int totalLike = jListingItem.getInt("total_likes");

                                    // RV, auto and property listings carry an image gallery; others a single cover image
                                    if (listingType.equalsIgnoreCase(ListingOptions.getRvAutoOption(myContext).csOptionID) ||
                                            listingType.equalsIgnoreCase(ListingOptions.getAutoOption(myContext).csOptionID) ||
                                            listingType.equalsIgnoreCase(ListingOptions.getPropertyOption(myContext).csOptionID)) {
                                        // For gallery types, images must be an array, and each
                                        // entry needs image_medium, image_full and coverimage. One
                                        // MediaInfo per entry is appended to the result's
                                        // mediaInfo list.
                                        JSONArray imgArray = new JSONArray();
                                        imgArray = jListingItem.getJSONArray("images");
                                        for (int k = 0; k < imgArray.length(); k++) {
                                            MediaInfo mediaInfo = new MediaInfo();
                                            mediaInfo.csMediumPath = imgArray.getJSONObject(k).getString("image_medium");
                                            mediaInfo.csMediaFull = imgArray.getJSONObject(k).getString("image_full");
                                            mediaInfo.csImageCover = imgArray.getJSONObject(k).getString("coverimage");

                                            searchResultInfo.mediaInfo.add(mediaInfo);
                                        }

                                    } else {

                                        try {
                                            // For other types, images is read as an object and
                                            // only its coverimage is kept. Any failure is logged,
                                            // and csImage keeps its default.
                                            JSONObject imgObject = jListingItem.getJSONObject("images");
                                            imgURL = imgObject.getString("coverimage");
                                            searchResultInfo.csImage = imgURL;
                                            Log.d("Image", searchResultInfo.csImage);
                                        } catch (Exception e) {
                                            Log.d("Image", "Error");
                                        }

                                    }


                                    searchResultInfo.csOwnerID = userId;
                                    searchResultInfo.csId = id;
                                    searchResultInfo.csName = name;
                                    searchResultInfo.csDescription = description;
                                    searchResultInfo.csLocation = address;
                                    searchResultInfo.csPrice = postAmount;
                                    searchResultInfo.csShareURL = share_url;
                                    searchResultInfo.nUpdateDate = nUpdateDate;
                                    searchResultInfo.isLike = bLike;
                                    searchResultInfo.isBookmark = bBookmark;
                                    searchResultInfo.nTotalLikes = totalLike;
                                    searchResultInfo.nRating = rating;
                                    // The raw type string is converted to the app's listing type
                                    // through ListingOptions, which needs the context.
                                    searchResultInfo.listingType = ListingOptions.getListingType(listingType, myContext);
                                    searchResults.add(searchResultInfo);

                                }
                                // Called inside the category loop, after that category's items
                                // have been added to the shared list.
                                myListingListener.onlyGetListing(searchResults);
                            }

                        }
                    }catch (JSONException e) {
                        // A parse error stops all remaining categories, but callbacks already made
                        // for earlier categories are not undone.
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
    };
}
