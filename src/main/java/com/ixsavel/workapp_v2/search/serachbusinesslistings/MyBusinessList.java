/*
 * Fetches every listing of one business from the server on a background thread and turns JSON
 * replies into listing results or profile updates for a registered listener. getBusinessListings
 * shows a progress dialog, posts the request and hands the parsed reply to userlistinghandler as
 * message 1, or sends -1 on a non-200 status and 0 on any exception. userlistinghandler builds
 * WASearchResult objects and reports them through onlyGetListing. savedSearchesHandler parses
 * contact entries into the Profile given to the two-argument constructor and reports through
 * onGetSearchResult or onProfileVisbilityOFF. Both handlers call the listener directly, so
 * setListener must run before any reply arrives.
 */
package com.ixsavel.workapp_v2.search.serachbusinesslistings;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonEnum;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.listing.Profile.viewprofile.Profile;
import com.ixsavel.workapp_v2.search.WASearchResult;
import com.ixsavel.xmpp.MyXMPP;

import java.util.ArrayList;
import java.util.EventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBusinessList {
    /**
     * Used to build the dialog, read string resources, create the HTTP request and look up listing
     * options, so it must stay valid until the background request finishes.
     */
    Context myContext;
    /**
     * Replaced by each getBusinessListings call; both handlers dismiss whichever dialog is current
     * when a message arrives.
     */
    ProgressDialog progressDialog;
    String type;
    /**
     * Filled in place by savedSearchesHandler, so each reported entry overwrites the values of the
     * one before; it stays null when the one-argument constructor is used.
     */
    Profile profile;
    boolean bOnlyListing = false;
    /**
     * Reset for each contact entry in savedSearchesHandler, so one entry's avatar cannot carry
     * over to the next.
     */
    MediaInfo mediaInfo;
    /**
     * Null until setListener runs; the handlers do not check it before calling it.
     */
    MyListingListener myListingListener = null;

    /**
     * Leaves profile null, so an instance made this way suits listing fetches through
     * userlistinghandler, which never touches profile.
     */
    public MyBusinessList(Context myContext) {
        this.myContext = myContext;
    }

    public MyBusinessList(Context myContext, Profile profile) {
        this.myContext = myContext;
        this.profile = profile;
    }

    /**
     * Replaces any earlier listener; only the last one set receives callbacks.
     */
    public void setListener(MyListingListener myListingListener) {
        this.myListingListener = myListingListener;
    }

    /**
     * Callbacks run on the thread that owns the handlers, which for the Handler no-argument
     * constructor is the thread that created this object; that thread must have a Looper.
     */
    public static interface MyListingListener extends EventListener {
        /**
         * Receives the same list object on every call, growing as more data entries are parsed.
         */
        void onlyGetListing(ArrayList<WASearchResult> mySearchResult);
        /**
         * Receives the shared profile object, so a listener that keeps the reference sees later
         * entries' values.
         */
        void onGetSearchResult(Profile profile);
        /**
         * Signals that a contact entry refused profile visibility; no further entries from that
         * reply are processed.
         */
        void onProfileVisbilityOFF();
    }

    /**
     * Expects message 1 carrying a JSONObject; the dialog is dismissed first so it closes whatever
     * the outcome.
     */
    Handler savedSearchesHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            ArrayList<WASearchResult> mySearchResult = new ArrayList<>();
            switch (msg.what) {
                // Failure message: only the dialog dismissal happens and the listener is not
                // notified.
                case 0:
                    break;
                case 1:
                    try {
                        JSONObject jsonMessage = (JSONObject) msg.obj;
                        // A reply without a "data" key ends quietly with no callback.
                        if (jsonMessage.has("data")) {
                            JSONArray jsonArray = jsonMessage.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                boolean isProfileVisibilityAllowed = false;
                                // Any value other than 1 counts as hidden, and a missing key
                                // throws and ends parsing in the catch below.
                                if (jsonObject.getInt("isProfileVisibilityAllowed") == 1) {
                                    isProfileVisibilityAllowed = true;
                                } else {
                                    isProfileVisibilityAllowed = false;
                                }
                                if (!isProfileVisibilityAllowed) {
                                    Log.d("mLogs", "handleMessage: isProfileVisibilityAllowed= " + isProfileVisibilityAllowed);
                                    myListingListener.onProfileVisbilityOFF();
                                    // The return abandons the rest of the array: with three
                                    // entries where the second is hidden, the first is reported,
                                    // then the visibility callback fires and the third is never
                                    // read.
                                    return;
                                }

                                // Every getString and getInt here throws JSONException when its
                                // key is absent, which stops the loop after earlier entries were
                                // already reported.
                                String about = jsonObject.getString("ContactDescription");
                                String name = jsonObject.getString("ContactName");
                                String address = jsonObject.getString("ContactAddress");
                                boolean hasBusinessProfiles = jsonObject.getInt("hasBusinessProfiles") == 1;
                                boolean hasWorkerProfiles = jsonObject.getInt("hasWorkerProfiles") == 1;
                                boolean hasCommunityProfiles = jsonObject.getInt("hasCommunityProfiles") == 1;

                                boolean hasEventPosts = jsonObject.getInt("hasEventPosts") == 1;
                                boolean hasWantedPosts = jsonObject.getInt("hasWantedPosts") == 1;
                                boolean hasJobPosts = jsonObject.getInt("hasJobPosts") == 1;
                                boolean hasProducts = jsonObject.getInt("hasProducts") == 1;
                                boolean hasPromotions = jsonObject.getInt("hasPromotions") == 1;
                                boolean hasTaskPosts = jsonObject.getInt("hasTaskPosts") == 1;
                                boolean hasRVPosts = jsonObject.getInt("hasRVPosts") == 1;
                                boolean hasAutoPosts = jsonObject.getInt("hasAutoPosts") == 1;
                                boolean hasRealEstatePosts = jsonObject.getInt("hasRealEstatePosts") == 1;
                                int hasRentPosts = jsonObject.getInt("hasRentPosts");
                                boolean hasSalePosts = jsonObject.getInt("hasSalePosts") == 1;
                                boolean isSameCountry = jsonObject.getInt("isSameCountry") == 1;
                                int rating = jsonObject.getInt("ContactRating");
                                String mContactUserId = jsonObject.getString("ContactUserId");
                                String mEjabber = jsonObject.getString("ejabberd_id");
                                String mContactEmail = jsonObject.getString("ContactEmail");
                                String mContactFirstName = jsonObject.getString("ContactFirstName");
                                String mContactLastName = jsonObject.getString("ContactLastName");
                                String mContactNickName = jsonObject.getString("ContactNickName");
                                int eMessageRequest = jsonObject.getInt("MessageRequestStatus");
                                String mContactPhoneNumber = jsonObject.getString("ContactMobileNumber");
                                String threadID = jsonObject.getString("MessageThreadId");
                                // The server sends these flags as integers; only exactly 1 becomes
                                // true.
                                boolean isContact = jsonObject.getInt("is_contact") == 1 ? true : false;
                                boolean isBlock = jsonObject.getInt("is_blocked") == 1 ? true : false;

                                // The avatar object itself is required; only its inner keys are
                                // optional.
                                JSONObject jsonImages = jsonObject.getJSONObject("ContactAvatar");
                                // mediaInfo is a field, so it is cleared for each entry; when an
                                // avatar has no "small" key the contact gets null media.
                                mediaInfo = null;
                                // When "small" is present, "medium" and "large" must also be there
                                // or the whole entry fails.
                                if (jsonImages.has("small")) {
                                    String image_small = jsonImages.getString("small");
                                    String image_medium = jsonImages.getString("medium");
                                    String image_large = jsonImages.getString("large");

                                    mediaInfo = new MediaInfo(image_small, image_medium, image_large);
                                }
                                AppContact contactInfos = new AppContact();
                                contactInfos.csUserID = mContactUserId;
                                contactInfos.contactInfo.csPhoneNumber = mContactPhoneNumber;
                                contactInfos.csUserName = mContactEmail;
                                contactInfos.csEmail = mContactEmail;
                                contactInfos.csFirstName = mContactFirstName;
                                contactInfos.csLastName = mContactLastName;
                                contactInfos.csNickName = mContactNickName;
                                // The raw ejabberd id is converted to a bare XMPP JID before it is
                                // stored on the contact.
                                contactInfos.csEJabberedId = MyXMPP.createEntityBareJID(mEjabber);
                                contactInfos.mediaInfo = mediaInfo;
                                contactInfos.isContactAdded = isContact;
                                contactInfos.isBlocked = isBlock;

                                // The profile's contact list always holds just this one contact
                                // per entry.
                                final ArrayList<AppContact> contact = new ArrayList<>();
                                contact.add(contactInfos);
                                profile.csId = mContactUserId;
                                profile.csAddress = address;
                                profile.csDescription = about;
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
                                profile.isBlocked = isBlock;
                                profile.isContact = isContact;
                                profile.isProfileVisibilityAllowed = isProfileVisibilityAllowed;
                                profile.hasSalePosts = hasSalePosts;
                                profile.csMessageThreadID = threadID;

                                profile.averageRating = rating;
                                profile.appContact = contactInfos;

                                profile.contactInfos = contact;
                                // Set after appContact is assigned, since it writes through that
                                // reference; the integer status is mapped to the enum by
                                // fromInteger.
                                profile.appContact.eMessageRequest = CommonEnum.MessageRequestOptions.fromInteger(eMessageRequest);

                                myListingListener.onGetSearchResult(profile);

                            }
                        }
                    } catch (JSONException e) {
                        // Parse errors are only printed, so the listener hears nothing for entries
                        // after the failing one.
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }

        }

    };
    /**
     * Dismisses progressDialog without a null check, so getBusinessListings, the only sender
     * shown, must have created it first; it parses only message 1.
     */
    Handler userlistinghandler = new Handler() {
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            // One list collects listings from all data entries of the reply.
            ArrayList<WASearchResult> myResults = new ArrayList<>();
            switch (msg.what) {
                case 0:
                    break;
                case 1:
                    try {
                        JSONObject jsonMessage = (JSONObject) msg.obj;
                        if (jsonMessage.has("data")) {

                            JSONArray jsoncore = jsonMessage.getJSONArray("data");
                            Log.d("BusinessProfile",jsoncore.toString());
                            for (int k = 0; k < jsoncore.length(); k++) {
                                JSONObject data = jsoncore.getJSONObject(k);
                                //Get contact data from json
                                JSONArray jsonListings = data.getJSONArray("user_listings");

                                String photoURL = "";

                                //get all listing data from json with contact
                                for (int i = 0; i < jsonListings.length(); i++) {
                                    WASearchResult listingInfo = new WASearchResult();
                                    JSONObject jsonObject = jsonListings.getJSONObject(i);
                                    String userId = "";
                                    // The owner id is optional; a missing or unreadable value
                                    // leaves it as an empty string.
                                    try {
                                        userId = jsonObject.getString("userid");
                                    } catch (Exception ex) {
                                    }
                                    String id = jsonObject.getString("id");
                                    String name = jsonObject.getString("name");
                                    String description = jsonObject.getString("description");
                                    String type = jsonObject.getString("type");
                                    long updatedate = jsonObject.getLong("updatedate");
                                    String address = jsonObject.getString("address");
                                    // Price stays the text "0.0" when the listing has no
                                    // PostPriceAmt.
                                    String price = "0.0";
                                    if (jsonObject.has("PostPriceAmt")) {
                                        price = jsonObject.getString("PostPriceAmt");
                                    }
                                    String shareURL = "";
                                    // The share link stays empty when the short URL is not
                                    // supplied.
                                    if (jsonObject.has("share_url_bitly")) {
                                        shareURL = jsonObject.getString("share_url_bitly");
                                    }
                                    boolean isLike = jsonObject.getInt("is_liked") == 1;
                                    boolean isBookmark = jsonObject.getInt("is_bookmarked") == 1;
                                    int totalRating = jsonObject.getInt("average_rating");
                                    int totalLikes = jsonObject.getInt("total_likes");
                                    // Type is matched case-insensitively against the option ids of
                                    // the RV, auto and property options; those listings carry
                                    // "images" as an array, while every other type carries one
                                    // object with a cover image.
                                    if (type.equalsIgnoreCase(ListingOptions.getRvAutoOption(myContext).csOptionID) || type.equalsIgnoreCase(ListingOptions.getAutoOption(myContext).csOptionID) || type.equalsIgnoreCase(ListingOptions.getPropertyOption(myContext).csOptionID)) {
                                        // RV, auto and property listings carry an array of images
                                        JSONArray mediaImages = new JSONArray();
                                        // Each array element must hold image_medium, image_full
                                        // and coverimage, or the JSONException aborts the whole
                                        // reply.
                                        mediaImages = jsonObject.getJSONArray("images");
                                        for (int j = 0; j < mediaImages.length(); j++) {
                                            MediaInfo mediaInfo = new MediaInfo();
                                            mediaInfo.csMediumPath = mediaImages.getJSONObject(j).getString("image_medium");
                                            mediaInfo.csMediaFull = mediaImages.getJSONObject(j).getString("image_full");
                                            mediaInfo.csImageCover = mediaImages.getJSONObject(j).getString("coverimage");
                                            listingInfo.mediaInfo.add(mediaInfo);
                                        }
                                    } else {
                                        try {
                                            // A missing images object or coverimage is swallowed
                                            // here, so the listing is still added, keeping its
                                            // csImage default.
                                            photoURL = jsonObject.getJSONObject("images").getString("coverimage");
                                            Log.d("Image",photoURL);
                                            listingInfo.csImage = photoURL;

                                        } catch (Exception e) {
                                            Log.d("Image","Error");
                                        }

                                    }

                                    listingInfo.csOwnerID = userId;
                                    listingInfo.csId = id;
                                    listingInfo.csName = name;
                                    listingInfo.csDescription = description;
                                    listingInfo.csLocation = address;
                                    listingInfo.csPrice = price;
                                    listingInfo.csShareURL = shareURL;
                                    listingInfo.nUpdateDate = updatedate;
                                    listingInfo.isLike = isLike;
                                    listingInfo.isBookmark = isBookmark;
                                    listingInfo.nTotalLikes = totalLikes;
                                    listingInfo.nRating = totalRating;

                                    // The listing's type id is resolved to its listing type
                                    // through ListingOptions with the same context.
                                    listingInfo.listingType = ListingOptions.getListingType(type, myContext);

                                    myResults.add(listingInfo);

                                }
                                // Called once per data entry with the shared list: two entries
                                // holding 2 and 3 listings give one call with 2 items, then a call
                                // with the same list at 5 items.
                                myListingListener.onlyGetListing(myResults);
                            }

                        }


                    } catch (JSONException e) {
                        // Listings already delivered stay delivered; the failing entry and the
                        // rest are dropped.
                        e.printStackTrace();
                    }
                    break;


            }
        }

    };

    /**
     * Shows a blocking dialog on the calling thread, then runs the request on a new thread so the
     * network call stays off the caller's thread.
     */
    public void getBusinessListings(String type, final String bussiness_id) {
        this.type = type;

        //Showing Progress
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_searching), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // The worker thread only sends messages; all parsing and listener calls happen on the
        // handler's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest appRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject jsonObject = new JSONObject();

                    JSONObject mParams = new JSONObject();
                    // Body shape:
                    // {"resultfrom":"1","searchlisting":"dataObject","data":{"business_id":id},"lang":code}.
                    mParams.put("business_id",bussiness_id);
                    jsonObject.put("resultfrom", "1");
                    jsonObject.put("searchlisting", "dataObject");
                    jsonObject.put("data", mParams);
                    jsonObject.put("lang", CommonMethods.getLangCode());

                    Log.e(AppConstants.TAG, "Search Paraam  = " + jsonObject);
                    AppResponse appResponse = appRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL()+"/getalllistingsofbusiness", jsonObject.toString(), true);
                    // Only status 200 is parsed; any other status sends -1, which the handler
                    // meets with just a dialog dismissal.
                    if (appResponse.getStatusCode() == 200) {
                        String strContentData = appResponse.getContentData();
                        Log.e(AppConstants.TAG, strContentData);
                        // Invalid JSON throws here and lands in the catch, producing message 0
                        // instead of 1.
                        JSONObject responseJson = new JSONObject(strContentData);
                        userlistinghandler.obtainMessage(1, responseJson).sendToTarget();
                    } else {
                        userlistinghandler.sendEmptyMessage(-1);
                    }

                } catch (Exception exception) {
                    Logger.errorLog("exception is = " + exception.getMessage());
                    String networkFailureMsg = myContext.getResources().getString(R.string.id_network_response_failure);
                    userlistinghandler.obtainMessage(0, networkFailureMsg).sendToTarget();
                }
            }
        }).start();


    }

    /**
     * Returns the medium image URL, or the cover URL for JOB or BUSINESS types when the cover is
     * not empty; for type "job" with cover "c.jpg" and medium "m.jpg" the result is "c.jpg", for
     * other types "m.jpg".
     */
    public String getImageURL(JSONObject jsonObject, String type) {
        String photoURL = "";
        try {
            // Throws when "images" is absent, leaving the result as an empty string.
            String strImages = jsonObject.getString("images");

            JSONObject imgObject = jsonObject.getJSONObject("images");
            // Without image_thumb the result stays empty; with it, all four keys must exist, since
            // photoURL is set only after every read succeeds.
            if (imgObject.has("image_thumb")) {
                String thumb = imgObject.getString("image_thumb");
                String medium = imgObject.getString("image_medium");
                String full = imgObject.getString("image_full");
                String cover = imgObject.getString("coverimage");
                photoURL = medium;
                // Type is compared case-insensitively, and an empty cover keeps the medium URL.
                if (type.equalsIgnoreCase(AppConstants.JOB) || type.equalsIgnoreCase(AppConstants.BUSINESS)) {
                    if (cover.length() > 0) photoURL = cover;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return photoURL;
    }


}
