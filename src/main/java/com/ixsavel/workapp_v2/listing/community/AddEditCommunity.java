/*
 * Creates, saves as draft, fetches for editing, fetches for display and partly updates one
 * community listing through JSON requests to the server, and reports results to the caller through
 * two listener interfaces. Each public request method builds a body of the form data plus lang
 * (and step for updates) from the shared community field. It sends that body with
 * HttpAppRequest.putJSONData on a new worker thread and posts either the parsed reply or a failure
 * string to its own Handler. The Handlers run on the Looper of the thread that built this object.
 * There they dismiss the shared progressDialog, show message boxes, and call the listener with the
 * held Community or with a freshly built one. The listener for a request, and the dialog for every
 * request except the draft and the view fetch, must be in place before its reply arrives, so
 * callers are expected to run one request at a time per instance.
 */
package com.ixsavel.workapp_v2.listing.community;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixsavel.classes.AddressInfo;
import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.ContactInfo;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.listing.community.view_community.ViewCommunityActivity;
import com.ixsavel.xRefData.CommonXRefMethods;
import com.ixsavel.xmpp.MyXMPP;

import java.util.ArrayList;
import java.util.EventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one Community whose fields feed every outgoing request. The add, draft and update replies
 * change that object in place. The two fetch replies instead build new Community objects and read
 * only its csId, which was sent as the request id.
 */
public class AddEditCommunity
{
    /**
     * Shared by all requests: addEditInfo, getCommunityInfo and updateCommunity always replace it,
     * viewCommunityInfo replaces it only under the condition it checks, and callDraftApi never
     * touches it. If a second request starts before the first reply arrives, the field then holds
     * the second dialog, and the first reply dismisses that one.
     */
    ProgressDialog progressDialog;
    /**
     * Used to read string and boolean resources, as the owner of dialogs and message boxes, and to
     * build each HttpAppRequest on the worker threads.
     */
    Context        myContext;
    /**
     * Source of every request body. addEditInfo, callDraftApi and updateCommunity read it on a
     * worker thread, while the reply handlers write csId, csMessageHeading and csMessageText on
     * the handler thread.
     */
    Community community;
    
    /**
     * Must be set through setListener before a reply to addEditInfo, callDraftApi,
     * getCommunityInfo or viewCommunityInfo is handled, since those handlers call it with no null
     * check.
     */
    AddEditInfoListener    addEditInfoListener  = null;
    /**
     * Read only by updateCommunityHandler, so setUpdateListener must run before an updateCommunity
     * reply arrives.
     */
    UpdateCommunityListener updateCommunityListener = null;
    
    /**
     * onUpdate receives either the mutated original, after a save or draft, or a freshly built
     * Community, after a fetch. onError is raised by the view fetch and by a failed addEditInfo.
     */
    public interface AddEditInfoListener extends EventListener
    {
        void onUpdate(Community community);
        /**
         * The add handler passes an empty string here, and the view handler passes the text of the
         * reply's Error key.
         */
        void onError(String reason);
    }
    
    /**
     * Used only by updateCommunity. onFailure receives the reason of a non-success result, which
     * is shown first.
     */
    public interface UpdateCommunityListener extends EventListener
    {
        /**
         * Receives the reply's msg text and the very Community this object holds, after its
         * message heading and text have been refreshed from the reply.
         */
        void onSuccess(String message, Community community);
        void onFailure(String reason);
    }
    
    /**
     * Stores both references as given. The Handler fields are built during construction with the
     * no-argument Handler constructor, so the constructing thread must have a Looper, and every
     * reply is handled on that thread.
     */
    public AddEditCommunity(Context context, Community listingObj)
    {
        myContext = context;
        community = listingObj;
    }
    
    public void setUpdateListener(UpdateCommunityListener listener)
    {
        updateCommunityListener = listener;
    }
    
    public void setListener(AddEditInfoListener listener)
    {
        addEditInfoListener = listener;
        
    }
    
    /*
        Handler to add or update community
     */
    Handler addUpdateHandler = new Handler()
    {
        // what 1 carries the parsed JSONObject and what 0 carries a display string. Success needs
        // result.status to equal "success", ignoring case; any other status value shows nothing.
        // The reason branch is reached only when result has no "status" key. Every outcome but
        // success calls onError.
        @Override
        public void handleMessage(Message msg)
        {
            // Dismissed with no null check, so this handler relies on addEditInfo having stored
            // the dialog before the worker thread started.
            progressDialog.dismiss();
            if(msg.what == 1)
            {
                try
                {
                    // The worker posts the whole parsed response body here, and the save outcome
                    // sits under its result object.
                    JSONObject jsonParser = (JSONObject)msg.obj;
                    if(jsonParser.has("result"))
                    {
                        jsonParser = jsonParser.getJSONObject("result");
                        if(jsonParser.has("status"))
                        {
                            String status = jsonParser.getString("status");
                            if(status.equalsIgnoreCase("success"))
                            {
                                // The server's id is written back into the held Community, so a
                                // later addEditInfo or callDraftApi on the same object sends that
                                // id. A missing id, message_heading or message_text throws
                                // JSONException. The catch below then shows the exception text and
                                // still calls onError.
                                String id = jsonParser.getString("id");
                                community.csId = id;
                                community.csMessageHeading = jsonParser.getString("message_heading");
                                community.csMessageText = jsonParser.getString("message_text");

                                // The object passed on is the same Community the caller handed to
                                // the constructor, now carrying the new id and message texts.
                                addEditInfoListener.onUpdate(community);
                                // Returning here is what keeps a successful save from reaching the
                                // closing onError call.
                                return;
                            }
                        }
                        else if(jsonParser.has("reason"))
                        {
                            // Both code and reason must be present in this branch. With code
                            // gen_update the text goes to showUpdateMessageBox; any other code
                            // uses the plain message box.
                            String code = jsonParser.getString("code");
                            String msgText = jsonParser.getString("reason");
                            if(code.equalsIgnoreCase("gen_update"))
                            {
                                CommonMethods.showUpdateMessageBox("", msgText, myContext);
                            }
                            else
                            {
                                CommonMethods.showMessageBox("", msgText, myContext);
                            }
                        }
                    }
                }
                catch(JSONException e)
                {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            }
            else if(msg.what == 0)
            {
                // Reached when the worker caught an exception, and the string is the network
                // failure resource. A what of -1, posted for a non-200 status, matches neither
                // branch and goes straight to onError with no message shown.
                CommonMethods.showMessageBox("", (String)msg.obj, myContext);
            }
            // Every outcome other than a successful save ends here.
            addEditInfoListener.onError("");
        }
    };
    
    /**
     * Handles callDraftApi replies with no visible output. It dismisses no dialog and shows no
     * message. Its only effect is the write-back of id, message_text and message_heading, followed
     * by onUpdate, when status is success. A reason, a parse failure, what 0 or what -1 all end
     * with nothing reported.
     */
    Handler draftUpdateHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if(msg.what == 1)
            {
                try
                {
                    JSONObject jsonParser = (JSONObject) msg.obj;
                    if (jsonParser.has("result"))
                    {
                        jsonParser = jsonParser.getJSONObject("result");
                        if (jsonParser.has("status"))
                        {
                            String status = jsonParser.getString("status");
                            if (status.equalsIgnoreCase("success"))
                            {
                                String id = jsonParser.getString("id");
                                community.csId = id;
                                community.csMessageText = jsonParser.getString("message_text");
                                community.csMessageHeading = jsonParser.getString("message_heading");
                                // The held Community is passed back, the same reference the
                                // constructor received, so the caller sees the refreshed fields on
                                // its own object.
                                addEditInfoListener.onUpdate(community);
                            }
                        } else if (jsonParser.has("reason"))
                        {
                            String msgText = jsonParser.getString("reason");

                        }

                    }
                }
                catch(JSONException e)
                {

                }
            }
            else if(msg.what == 0)
            {
                String message = (String) msg.obj;
            }
        }
    };
    
    /**
     * Handles getCommunityInfo replies. It reads the first entry of the data array and builds a
     * new Community for editing, resolving its visibility and both type options from their ids
     * through CommonXRefMethods.
     */
    Handler getEditListingHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Dismissed with no null check, so getCommunityInfo must have set the dialog. A what
            // of -1 from a non-200 status only dismisses it, with no message and no listener call.
            progressDialog.dismiss();
            
            if(msg.what == 1)
            {
                try
                {
                    JSONObject jsonParser = (JSONObject) msg.obj;
                    // A reply with no data key, or with an empty data array, ends here without any
                    // listener call.
                    if (jsonParser.has("data"))
                    {
                        JSONArray jsonArray = jsonParser.getJSONArray("data");
                        
                        if (jsonArray.length() > 0)
                        {
                            // This local JSONObject shadows the held community field inside this
                            // block, so the field is neither read nor changed while parsing.
                            JSONObject community = jsonArray.getJSONObject(0);
                            
                            // getString throws JSONException when its key is absent, so every key
                            // read here must be present. Otherwise the whole entry is rejected and
                            // only the exception text is shown.
                            String id             = community.getString("id");
                            String userid         = community.getString("userid");
                            String status         = community.getString("status");
                            String name           = community.getString("name");
                            String description    = community.getString("description");
                            String show_street_address = community.getString("show_street_address");
                            String address        = community.getString("street_address");
                            // address becomes csLocation and street_address becomes
                            // csStreetAddress, and the save request sends them back under those
                            // same two keys.
                            String addressLoc    = community.getString("address");
                            String phone          = community.getString("phone");
                            String email          = community.getString("email");
                            String website        = community.getString("website");
                            String latitude       = community.getString("latitude");
                            String longitude      = community.getString("longitude");
                            String area      = community.getString("area");
                            String city      = community.getString("city");
                            String state      = community.getString("state");
                            // The fetched key is postcode, while the save and update requests send
                            // the same value as postal_code.
                            String post_code      = community.getString("postcode");
                            String country      = community.getString("country");
                            community.getString("expires");
                            String lang           = community.getString("ProfileLanguage");
                            String community_type = community.getString("type");
                            String community_org_type = community.getString("orgtype");
                            community.getString("username");
                            String firstname      = community.getString("firstname");
                            String lastname       = community.getString("lastname");
                            community.getString("MessageThreadId");
                            community.getString("is_contact");
                            community.getString("is_blocked");
                            community.getString("ActivityTrackingId");
                            community.getString("owner");
                            community.getString("in_groups");
                            community.getString("group_id");
                            // ProfileVisibilityTypeId is the id resolved into the visibility
                            // option below, and save requests send it back from that option's
                            // csOptionID.
                            String visibilityTypeId = community.getString("ProfileVisibilityTypeId");
                            community.getString("visibletocontactname");
                            community.getString("visibletogroupname");
                     
                            
                            // images must be present. Each element needs image_thumb,
                            // image_medium, image_full, coverimage and image_type, while videoUrl
                            // and order are optional.
                            JSONArray images = community.getJSONArray("images");
                            ArrayList<MediaInfo> imageInfoList = new ArrayList<>();
                            for(int iCount = 0; iCount < images.length(); iCount ++)
                            {
                                JSONObject imageObject = images.getJSONObject(iCount);
                                String thumbPath = imageObject.getString("image_thumb");
                                String mediumPath = imageObject.getString("image_medium");
                                String fullPath = imageObject.getString("image_full");
                                String coverImage = imageObject.getString("coverimage");
                                String imageType = imageObject.getString("image_type");
                                String videoUrl = "";
                                if(imageObject.has("videoUrl")){ videoUrl = imageObject.getString("videoUrl"); };
                                // The index defaults to the one-based position in the array and is
                                // replaced by order when given. For example, the third element
                                // with no order gets 3, and an element with order 1 gets 1
                                // wherever it sits.
                                int   index = iCount + 1;
                                if(imageObject.has("order")){ index = imageObject.getInt("order"); }
                                // Entries whose image_type equals 15 are kept as video entries
                                // only when they carry a non-empty videoUrl, and they keep just
                                // the URL, cover value and index. Every other type is kept as an
                                // image only when image_full is non-empty, so an element can be
                                // dropped entirely.
                                if(imageType.equalsIgnoreCase("15"))
                                {
                                    if(videoUrl.length() > 0 )
                                    {
                                        MediaInfo mediaInfo = new MediaInfo();
                                        mediaInfo.isImage = false;
                                        mediaInfo.csMediaVideoURL = videoUrl;
                                        mediaInfo.csImageCover = coverImage;
                                        mediaInfo.nMediaIndex = index;
                                        imageInfoList.add(mediaInfo);
                                    }
                                }
                                else
                                {
                                    if (fullPath != null && fullPath.length( ) > 0) {
                                        MediaInfo imgInfo = new MediaInfo(index, coverImage, thumbPath, mediumPath, fullPath);
                                        imageInfoList.add(imgInfo);
                                    }
                                }
                            }
                            
                            CommonMethods.sortImageInfoList(imageInfoList);
                            
                            Community  listingObj    = new Community();
                            // Here all three options come from CommonXRefMethods lookups by id,
                            // whereas the view handler builds its two type options directly from
                            // the ids and texts in the reply.
                            OptionType optionType    = CommonXRefMethods.getVisibility(visibilityTypeId, myContext);
                            OptionType titleOption = CommonXRefMethods.getCommunityType(community_org_type, myContext);
                            OptionType categoryOption = CommonXRefMethods.getCommunityListingType(community_type, myContext);
                            
                            AddressInfo locInfo = new AddressInfo();
                            locInfo.csLocation = addressLoc;
                            locInfo.csStreetAddress = address;
                            locInfo.csLatitude = latitude;
                            locInfo.csLongitude = longitude;
                            locInfo.csCity = city;
                            locInfo.csCountry = country;
                            locInfo.csArea = area;
                            locInfo.csState = state;
                            locInfo.csPostalCode = post_code;
                            // Only the string 0 hides the street address; any other value, such as
                            // 1 or 2, sets isShowStreetAddress to true.
                            locInfo.isShowStreetAddress = !show_street_address.equalsIgnoreCase("0");
                            
                            ContactInfo contactInfo = new ContactInfo();
                            contactInfo.csEmailAddress = email;
                            contactInfo.csPhoneNumber = phone;
                            contactInfo.csWebSite = website;
                            contactInfo.csContactId = userid;
                            // First and last name are joined with one space, so A and B give the
                            // contact name A B.
                            contactInfo.csContactName = firstname + " " +lastname;
                            
                            listingObj.csId = id;
                            listingObj.csName = name;
                            listingObj.csDescription = description;
                            listingObj.csProfileLanguage = lang;
                            // status must hold an integer string, which is parsed and passed to
                            // ListingStatus.fromInteger to set eStatus.
                            listingObj.eStatus = CommonMethods.ListingStatus.fromInteger(Integer.parseInt(status));
                            listingObj.communityListingType = categoryOption;
                            listingObj.communityType = titleOption;
                            listingObj.addressInfo = locInfo;
                            listingObj.contactInfo = contactInfo;
                            listingObj.visibilityOption = optionType;
                            listingObj.mediaInfoList = imageInfoList;
                            
                            // The new Community goes to onUpdate, not the held one. Message texts,
                            // owner and like flags, and team members are not filled in by this
                            // handler.
                            addEditInfoListener.onUpdate(listingObj);
                        }
                    }
                }
                catch(JSONException e)
                {
                    // A malformed or incomplete reply shows the exception message and calls no
                    // listener method, so the caller gets neither onUpdate nor onError.
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            }
            else if(msg.what == 0)
            {
                // Exceptions in getCommunityInfo's worker arrive here as the network failure
                // string.
                CommonMethods.showMessageBox("", (String)msg.obj, myContext);
            }
        }
    };
    
    /**
     * Handles viewCommunityInfo replies. It builds a display Community from the first
     * communityprofile entry, including share URLs, like, bookmark, rating, dates and team
     * members, none of which the edit handler reads.
     */
    Handler getViewListingHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // the dialog is only shown when the context is a live ViewCommunityActivity
            if(progressDialog != null)
            {
                progressDialog.dismiss();
            }
            
            if(msg.what == 1)
            {
                try
                {
                    JSONObject jsonParser = (JSONObject) msg.obj;
                    // When communityprofile is absent, an Error key sends its text to onError. A
                    // reply with neither key, or with an empty communityprofile array, calls no
                    // listener.
                    if (jsonParser.has("communityprofile"))
                    {
                        JSONArray jsonArray = jsonParser.getJSONArray("communityprofile");
                        
                        if (jsonArray.length() > 0)
                        {
                            // As in the edit handler, this local shadows the held community field,
                            // which stays untouched here.
                            JSONObject community = jsonArray.getJSONObject(0);
                            
                            String id             = community.getString("id");
                            // userid becomes both the owner id and the contact id of the view
                            // result.
                            String userId         = community.getString("userid");
                            String status         = community.getString("status");
                            String name           = community.getString("name");
                            String description    = community.getString("description");
                            String show_street_address = community.getString("show_street_address");
                            String address        = community.getString("street_address");
                            String addressLoc    = community.getString("address");
                            String latitude       = community.getString("latitude");
                            String longitude      = community.getString("longitude");
                            String phone          = community.getString("phone");
                            String email          = community.getString("email");
                            String website        = community.getString("website");
                            String lang           = community.getString("ProfileLanguage");
                            String community_type = community.getString("type");
                            String community_org_type = community.getString("orgtype");
                            String community_type_text = community.getString("community_type");
                            String community_org_type_text = community.getString("community_org_type");
                            String is_contact     = community.getString("is_contact");
                            String is_blocked     = community.getString("is_blocked");
                            String tracking_id    = community.getString("ActivityTrackingId");
                            String owner          = community.getString("owner");
                            String editingAllowed          = community.getString("editing_allowed");
                            String share_url = community.getString("share_url");
                            String share_url_short = community.getString("share_url_bitly");
                            // is_liked, is_bookmarked and isSameCountry are read as ints and count
                            // only when exactly 1, while owner and editing_allowed are strings
                            // compared against 1, ignoring case.
                            boolean isLiked = community.getInt("is_liked") == 1 ;
                            boolean isBookMarked = community.getInt("is_bookmarked") == 1 ;
                            boolean isOwner = owner.equalsIgnoreCase("1");
                            
                            boolean isEditingAllowed =  editingAllowed.equalsIgnoreCase("1");
                            boolean isSameCountry =  community.getInt("isSameCountry") == 1 ;
                            int averageRating = community.getInt("average_rating");
                            int totalLikes = community.getInt("total_likes");
                            // postdate and updatedate are read as longs and stored unchanged in
                            // createdDate and updateDate.
                            long postDate = community.getLong("postdate");
                            long updateDate = community.getLong("updatedate");
                            
                            String visibilityTypeId = community.getString("ProfileVisibilityTypeId");
                            
                            JSONArray images = community.getJSONArray("images");
                            ArrayList<MediaInfo> imageInfoList = new ArrayList<>();
                            for(int iCount = 0; iCount < images.length(); iCount ++)
                            {
                                JSONObject imageObject = images.getJSONObject(iCount);
                                String thumbPath = imageObject.getString("image_thumb");
                                String mediumPath = imageObject.getString("image_medium");
                                String fullPath = imageObject.getString("image_full");
                                String coverImage = imageObject.getString("coverimage");
                                String imageType = imageObject.getString("image_type");
                                String videoUrl = "";
                                if(imageObject.has("videoUrl")){ videoUrl = imageObject.getString("videoUrl"); };
                                int   index = iCount + 1;
                                if(imageObject.has("order")){ index = imageObject.getInt("order"); }
                                if(imageType.equalsIgnoreCase("15"))
                                {
                                    if(videoUrl.length() > 0 )
                                    {
                                        MediaInfo mediaInfo = new MediaInfo();
                                        mediaInfo.isImage = false;
                                        mediaInfo.csMediaVideoURL = videoUrl;
                                        mediaInfo.csImageCover = coverImage;
                                        mediaInfo.nMediaIndex = index;
                                        imageInfoList.add(mediaInfo);
                                    }
                                }
                                else
                                {
                                    if (fullPath != null && fullPath.length( ) > 0) {
                                        MediaInfo imgInfo = new MediaInfo(index, coverImage, thumbPath, mediumPath, fullPath);
                                        imageInfoList.add(imgInfo);
                                    }
                                }
                            }
                            // Each TeamMemberArray element becomes an AppContact. The array itself
                            // and every key read from an element, including the avatar object,
                            // must be present, or the whole view parse fails.
                            ArrayList<AppContact> teamMemberList = new ArrayList<>();
                            JSONArray teamMembers = community.getJSONArray("TeamMemberArray");
                            for(int iCount = 0; iCount < teamMembers.length(); iCount ++)
                            {
                                JSONObject memberObject = teamMembers.getJSONObject(iCount);
                                String ejabId = memberObject.getString("ejabberd_id");
                                String uId = memberObject.getString("userid");
                                String firstName = memberObject.getString("firstname");
                                String lastName = memberObject.getString("lastname");
                                String userName = memberObject.getString("username");
                                String mobileno = memberObject.getString("mobilenumber");
                                String isBlockedStr = memberObject.getString("is_blocked");
                                String isContactStr = memberObject.getString("is_contact");
                                
                                MediaInfo ivInfo = null;
                                // Only the medium avatar URL is used, for thumb, medium and full
                                // alike, with index -1. Without a medium key the contact's
                                // mediaInfo stays null.
                                JSONObject avatarObject = memberObject.getJSONObject("avatar");
                                if(avatarObject.has("medium")){
                                    String mImgUrl = avatarObject.getString("medium");
                                    ivInfo = new MediaInfo(-1, "", mImgUrl, mImgUrl, mImgUrl);
                                }
                                // A team member counts as blocked or as a contact only when the
                                // string equals 1, unlike the profile flags below, which accept
                                // any value other than 0.
                                boolean isBlocked = isBlockedStr.equalsIgnoreCase("1");
                                boolean isContact = isContactStr.equalsIgnoreCase("1");
                                AppContact appContact = new AppContact();
                                // The raw ejabberd_id is stored in the form returned by
                                // MyXMPP.createEntityBareJID.
                                appContact.csEJabberedId = MyXMPP.createEntityBareJID(ejabId);
                                appContact.csUserID = uId;
                                appContact.csFirstName = firstName;
                                appContact.csLastName = lastName;
                                appContact.csUserName = userName;
                                appContact.mediaInfo = ivInfo;
                                appContact.isContactAdded = isContact;
                                appContact.isBlocked = isBlocked;
                                ContactInfo contactInfo = new ContactInfo();
                                contactInfo.csPhoneNumber = mobileno;
                                // The member's username is stored as the email address and
                                // mobilenumber as the phone number.
                                contactInfo.csEmailAddress = userName;
                                appContact.contactInfo = contactInfo;
                                teamMemberList.add(appContact);
                            }
                            
                            CommonMethods.sortImageInfoList(imageInfoList);
                            
                            OptionType optionType    = CommonXRefMethods.getVisibility(visibilityTypeId, myContext);
                            // The ids pair with the community_org_type and community_type display
                            // texts read above, so no cross-reference lookup is needed.
                            OptionType titleOption = new OptionType(community_org_type, community_org_type_text);
                            OptionType categoryOption = new OptionType(community_type, community_type_text);
                    
                            // parseContactFromJson reads a contact from the same profile object
                            // and wraps it in a one-element list.
                            AppContact appContact = CommonMethods.parseContactFromJson(community);
                            ArrayList<AppContact> appContactList = new ArrayList<>();
                            appContactList.add(appContact);
                            
                            // Only location, street address, coordinates and the show flag are
                            // set. Area, city, state, country and postal code are not read in this
                            // handler.
                            AddressInfo locInfo = new AddressInfo();
                            locInfo.csLocation = addressLoc;
                            locInfo.csStreetAddress = address;
                            locInfo.csLatitude = latitude;
                            locInfo.csLongitude = longitude;
                            locInfo.isShowStreetAddress = !show_street_address.equalsIgnoreCase("0");
                            
                            ContactInfo contactInfo = new ContactInfo();
                            contactInfo.csEmailAddress = email;
                            contactInfo.csPhoneNumber = phone;
                            contactInfo.csWebSite = website;
                            contactInfo.csContactId = userId;
                            // The contact name is left empty here, whereas the edit handler builds
                            // it from first and last name.
                            contactInfo.csContactName = "";
                            
                            Community  communityObj    = new Community();
                            communityObj.csOwnerID = userId;
                            communityObj.csName = name;
                            communityObj.csDescription = description;
                            communityObj.updateDate= updateDate;
                            communityObj.createdDate = postDate;
                            communityObj.csTrackingID = tracking_id;
                            communityObj.csBitlyURL = share_url_short;
                            communityObj.csShareURL = share_url;
                            // isBlocked and isContact are true for any value other than the string
                            // 0, so for example 2 gives true.
                            communityObj.isBlocked =  !is_blocked.equalsIgnoreCase("0");
                            communityObj.isContact =  !is_contact.equalsIgnoreCase("0");
                            communityObj.isOwner =  !owner.equalsIgnoreCase("0");
                            communityObj.csProfileLanguage =  lang;
                            communityObj.isSameCountry = isSameCountry;
                            communityObj.totalLikes = totalLikes;
                            communityObj.averageRating = averageRating;
                            // isOwner ends as owner equal to 1, because this assignment replaces
                            // the not-equal-to-0 value set above. A value such as 2 therefore ends
                            // false.
                            communityObj.isOwner = isOwner;
                            communityObj.isEditing_allowed = isEditingAllowed;
                            communityObj.isBookmarked = isBookMarked;
                            communityObj.isLiked = isLiked;
                            communityObj.isSameCountry = isSameCountry;
                            communityObj.csId = id;
                            communityObj.eStatus = CommonMethods.ListingStatus.fromInteger(Integer.parseInt(status));
                            communityObj.communityListingType = categoryOption;
                            communityObj.communityType = titleOption;
                            communityObj.addressInfo = locInfo;
                            communityObj.contactInfo = contactInfo;
                            communityObj.contactInfos = appContactList;
                            communityObj.visibilityOption = optionType;
                            communityObj.mediaInfoList = imageInfoList;
                            // contactInfos ends holding the team member list, because this
                            // assignment replaces the one-element owner list set above.
                            communityObj.contactInfos = teamMemberList;
                            
                            // The view result is a new Community, and the held one served only as
                            // the source of the requested id.
                            addEditInfoListener.onUpdate(communityObj);
                        }
                    }
                    else
                    {
                        if(jsonParser.has("Error"))
                        {
                            String erorResponse = jsonParser.getString("Error");
                            addEditInfoListener.onError(erorResponse);
                        }
                    }
                }
                catch(JSONException e)
                {
                    // Parse failures, including a missing key in any team member or image element,
                    // show the exception text and call neither listener method.
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            }
            else if(msg.what == 0)
            {
                // Exceptions in viewCommunityInfo's worker arrive here as the network failure
                // string, shown without a listener call.
                CommonMethods.showMessageBox("", (String)msg.obj, myContext);
            }
        }
    };
    
    
    /**
     * Handles updateCommunity replies and reports through updateCommunityListener instead of
     * addEditInfoListener.
     */
    Handler updateCommunityHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Dismissed with no null check; updateCommunity always sets the dialog before starting
            // its worker.
            progressDialog.dismiss();
            
            if(msg.what == 1)
            {
                try
                {
                    JSONObject jsonParser = (JSONObject) msg.obj;
                    if (jsonParser.has("result"))
                    {
                        jsonParser = jsonParser.getJSONObject("result");
                        
                        // Unlike addUpdateHandler, a status other than success still falls through
                        // to the reason check here. A failed update that carries a reason
                        // therefore reaches onFailure, while one with neither status success nor
                        // reason reports nothing.
                        if (jsonParser.has("status") && jsonParser.getString("status").equalsIgnoreCase("success"))
                        {
                            if(jsonParser.getString("status").equalsIgnoreCase("success"))
                            {
                                // The held Community's message fields are written before msg is
                                // read. A reply without msg therefore leaves them updated, throws
                                // JSONException, skips onSuccess and shows the exception text.
                                community.csMessageText = jsonParser.getString("message_text");
                                community.csMessageHeading = jsonParser.getString("message_heading");
                                
                                updateCommunityListener.onSuccess(jsonParser.getString("msg"),community);
                            }
                        }
                        else if(jsonParser.has("reason"))
                        {
                            CommonMethods.showMessageBox("", jsonParser.getString("reason"), myContext);
                            updateCommunityListener.onFailure(jsonParser.getString("reason"));
                        }
                    }
                }
                catch(JSONException e)
                {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            }
            else if(msg.what == 0)
            {
                // what 0 carries the failure string. A -1 from a non-200 status only dismisses the
                // dialog, and in both cases no listener method is called.
                CommonMethods.showMessageBox("", (String)msg.obj, myContext);
            }
        }
    };
    
    /**
     * Sends the full listing to /aco behind a non-cancelable saving dialog and reports through
     * addUpdateHandler. Every reference field of the held Community used below must be non-null. A
     * NullPointerException is caught like any other exception and shows up as the network failure
     * message followed by onError.
     */
    public void addEditInfo()
    {
        String saveStr = myContext.getResources().getString(R.string.id_saving);
        
        // The dialog is created on the calling thread before the worker starts, so the field is
        // set before any reply can arrive.
        progressDialog = ProgressDialog.show(myContext, "", saveStr, true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        
        // Each call starts a new plain thread, and nothing here limits how many run at once.
        Thread  thread      = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                HttpAppRequest httpReq     = new HttpAppRequest(myContext);
                
                try
                {
                    JSONObject obj = new JSONObject();
                    
                    JSONObject data           = new JSONObject();
                    JSONObject data2          = new JSONObject();
                    // csId is sent as stored, and a successful reply replaces it with the server's
                    // id.
                    data.put("id", community.csId);
                    data.put("orgtype", community.communityType.csOptionID);
                    data.put("name", community.csName);
                    data.put("description", community.csDescription);
                    data.put("type", community.communityListingType.csOptionID);
                    data.put("phone", community.contactInfo.csPhoneNumber);
                    data.put("email", community.contactInfo.csEmailAddress);
                    data.put("website", community.contactInfo.csWebSite);
                    data.put("street_address", community.addressInfo.csStreetAddress);
                    // show_street_address is sent as a JSON boolean, while the fetch handlers read
                    // it back as a string compared against 0.
                    data.put("show_street_address", community.addressInfo.isShowStreetAddress);
                    data.put("address", community.addressInfo.csLocation);
                    data.put("latitude", community.addressInfo.csLatitude);
                    data.put("longitude", community.addressInfo.csLongitude);
                    data.put("area", community.addressInfo.csArea);
                    data.put("country", community.addressInfo.csCountry);
                    data.put("city", community.addressInfo.csCity);
                    data.put("state", community.addressInfo.csState);
                    data.put("postal_code", community.addressInfo.csPostalCode);
                    data.put("ProfileLanguage", community.csProfileLanguage);
                    // status goes out as eStatus.getValue(), while fetches turn the server's
                    // status string into eStatus through ListingStatus.fromInteger.
                    data.put("status", community.eStatus.getValue());
                    data.put("ProfileVisibilityTypeId", community.visibilityOption.csOptionID);
                    // ProfileVisibilityItemId is always sent as the string 0.
                    data.put("ProfileVisibilityItemId", "0");
                    
                    JSONArray imgJArray = new JSONArray();
                    // An image is sent only when csMediumPath is non-empty, yet its url is
                    // csMediaFull, and a video needs a non-empty csMediaVideoURL. order is the
                    // position in the whole list. For a list of image, video, image, the images
                    // get orders 1 and 3, and the video sends MediaDuration and no order.
                    for(int iCount = 0; iCount < community.mediaInfoList.size(); iCount++)
                    {
                        MediaInfo imageInfo = community.mediaInfoList.get(iCount);
                        if(imageInfo.isImage)
                        {
                            if (imageInfo.csMediumPath.length() > 0)
                            {
                                JSONObject jtemp = new JSONObject();
                                jtemp.put("url", imageInfo.csMediaFull);
                                jtemp.put("title", imageInfo.csMediaTitle);
                                jtemp.put("type", "image");
                                jtemp.put("order", iCount + 1);
                                imgJArray.put(jtemp);
                            }
                        }
                        else
                        {
                            if (imageInfo.csMediaVideoURL.length() > 0)
                            {
                                JSONObject jtemp = new JSONObject();
                                jtemp.put("url", imageInfo.csMediaVideoURL);
                                jtemp.put("title", imageInfo.csMediaTitle);
                                jtemp.put("type", "video");
                                jtemp.put("MediaDuration", imageInfo.csMediaDurarion);
                                imgJArray.put(jtemp);
                            }
                        }
                    }
                    
                    // An empty or fully filtered media list omits the images key instead of
                    // sending an empty array.
                    if(imgJArray.length() > 0)
                    {
                        data.put("images", imgJArray);
                    }
                    
                    // RecCreatedFromApp is 6 when the isTablet boolean resource is true and 2
                    // otherwise.
                    if(myContext.getResources().getBoolean(R.bool.isTablet))
                    {
                        data.put("RecCreatedFromApp", 6);
                    }
                    else
                    {
                        data.put("RecCreatedFromApp", 2);
                    }
                    obj.put("data", data);
                    // lang comes from CommonMethods.getLangCode and sits beside data in the outer
                    // object.
                    obj.put("lang", CommonMethods.getLangCode());
                    
                    Log.e(AppConstants.TAG, "Add Community Param =  " + obj.toString());
                    
                    // Only status code 200 leads to parsing the content.
                    AppResponse appResponse = httpReq.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/aco", obj.toString(),true);
                    String status = appResponse.getStatusCode() + "";
                    if (status.equalsIgnoreCase("200"))
                    {
                        String responseStr = appResponse.getContentData();
                        
                        Log.e(AppConstants.TAG, responseStr);
                        
                        // new JSONObject throws JSONException for a body that is not a JSON
                        // object, and the catch below turns that into the failure message.
                        JSONObject jsonParser = new JSONObject(responseStr);
                        // obtainMessage with sendToTarget queues the parsed object to the
                        // handler's thread, so all dialog and listener work happens there and not
                        // on this worker.
                        addUpdateHandler.obtainMessage(1, jsonParser).sendToTarget();
                    }
                    else
                    {
                        Log.e(AppConstants.TAG, "Reason = " + appResponse.getStatusCode());
                        // Non-200 statuses post what -1, which addUpdateHandler treats as an error
                        // with no message box.
                        addUpdateHandler.sendEmptyMessage(-1);
                    }
                } catch(Exception e)
                {
                    e.printStackTrace();
                    // Any exception, whether from a null field, JSON building, the request or
                    // reply parsing, becomes what 0 with the network failure string.
                    String  failureStr = myContext.getResources().getString(R.string.id_network_response_failure);
                    addUpdateHandler.obtainMessage(0, failureStr).sendToTarget();
                }
            }
        });
        
        thread.start();
    }
    
    /**
     * Sends the same /aco body as addEditInfo but shows no dialog and sends replies to
     * draftUpdateHandler, which reports only a successful result.
     */
    public void callDraftApi()
    {
        Thread  thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                HttpAppRequest httpReq = new HttpAppRequest(myContext);
                
                try
                {
                    JSONObject obj = new JSONObject();
                    
                    JSONObject data           = new JSONObject();
                    JSONObject data2          = new JSONObject();
                    data.put("id", community.csId);
                    data.put("orgtype", community.communityType.csOptionID);
                    data.put("name", community.csName);
                    data.put("description", community.csDescription);
                    // A null listing type is sent as type with an empty string instead of
                    // throwing, unlike addEditInfo. communityType on the line above must still be
                    // non-null.
                    if(community.communityListingType != null){
                        data.put("type", community.communityListingType.csOptionID);
                    } else{
                        data.put("type", "");
                    }
                   
                    data.put("phone", community.contactInfo.csPhoneNumber);
                    data.put("email", community.contactInfo.csEmailAddress);
                    data.put("website", community.contactInfo.csWebSite);
                    data.put("street_address", community.addressInfo.csStreetAddress);
                    data.put("show_street_address", community.addressInfo.isShowStreetAddress);
                    data.put("address", community.addressInfo.csLocation);
                    data.put("latitude", community.addressInfo.csLatitude);
                    data.put("longitude", community.addressInfo.csLongitude);
                    data.put("area", community.addressInfo.csArea);
                    data.put("country", community.addressInfo.csCountry);
                    data.put("city", community.addressInfo.csCity);
                    data.put("state", community.addressInfo.csState);
                    data.put("postal_code", community.addressInfo.csPostalCode);
                    data.put("ProfileLanguage", community.csProfileLanguage);
                    data.put("status", community.eStatus.getValue());
                    // A null visibility option likewise sends an empty ProfileVisibilityTypeId.
                    if(community.visibilityOption != null){
                        data.put("ProfileVisibilityTypeId", community.visibilityOption.csOptionID);

                    } else{
                        data.put("ProfileVisibilityTypeId", "");
                    }
                    data.put("ProfileVisibilityItemId", "0");
                    
                    JSONArray imgJArray = new JSONArray();
                    // Media is serialized exactly as in addEditInfo, including the whole-list
                    // position used for order and the csMediumPath test for images.
                    for(int iCount = 0; iCount < community.mediaInfoList.size(); iCount++)
                    {
                        MediaInfo imageInfo = community.mediaInfoList.get(iCount);
                        if(imageInfo.isImage)
                        {
                            if (imageInfo.csMediumPath.length() > 0)
                            {
                                JSONObject jtemp = new JSONObject();
                                jtemp.put("url", imageInfo.csMediaFull);
                                jtemp.put("title", imageInfo.csMediaTitle);
                                jtemp.put("type", "image");
                                jtemp.put("order", iCount + 1);
                                imgJArray.put(jtemp);
                            }
                        }
                        else
                        {
                            if (imageInfo.csMediaVideoURL.length() > 0)
                            {
                                JSONObject jtemp = new JSONObject();
                                jtemp.put("url", imageInfo.csMediaVideoURL);
                                jtemp.put("title", imageInfo.csMediaTitle);
                                jtemp.put("type", "video");
                                jtemp.put("MediaDuration", imageInfo.csMediaDurarion);
                                imgJArray.put(jtemp);
                            }
                        }
                    }
                    
                    if(imgJArray.length() > 0)
                    {
                        data.put("images", imgJArray);
                    }
                    
                    if(myContext.getResources().getBoolean(R.bool.isTablet))
                    {
                        data.put("RecCreatedFromApp", 6);
                    }
                    else
                    {
                        data.put("RecCreatedFromApp", 2);
                    }
                    obj.put("data", data);
                    obj.put("lang", CommonMethods.getLangCode());
                    
                    Log.e(AppConstants.TAG, "Add Community Param =  " + obj.toString());
                    
                    // The draft reuses the /aco endpoint, and draftUpdateHandler receives either
                    // the parsed reply or what -1.
                    AppResponse appResponse = httpReq.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/aco", obj.toString(),true);
                    String status = appResponse.getStatusCode() + "";
                    if (status.equalsIgnoreCase("200"))
                    {
                        String responseStr = appResponse.getContentData();
                        
                        Log.e(AppConstants.TAG, responseStr);
                        
                        JSONObject jsonParser = new JSONObject(responseStr);
                        draftUpdateHandler.obtainMessage(1, jsonParser).sendToTarget();
                    }
                    else
                    {
                        Log.e(AppConstants.TAG, "Reason = " + appResponse.getStatusCode());
                        draftUpdateHandler.sendEmptyMessage(-1);
                    }
                } catch(Exception e)
                {
                    // Failures are only printed; no message is posted, so neither the user nor the
                    // listener hears of them.
                    e.printStackTrace();
                }
            }
        });
        
        thread.start();
    }
    
    /**
     * Fetches the listing for editing by sending only its id to /aco, the endpoint also used for
     * saving, and hands the reply to getEditListingHandler. Only csId of the held Community is
     * read.
     */
    public void getCommunityInfo()
    {
        String loadingStr = myContext.getResources().getString(R.string.id_loading);
        
        // The loading dialog is shown unconditionally, which getEditListingHandler relies on when
        // it dismisses with no null check.
        progressDialog = ProgressDialog.show(myContext, "", loadingStr, true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        
        Thread  thread      = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                HttpAppRequest httpReq     = new HttpAppRequest(myContext);
                
                try
                {
                    JSONObject obj = new JSONObject();
                    
                    JSONObject data           = new JSONObject();
                    data.put("id", community.csId);
                    obj.put("data", data);
                    obj.put("lang", CommonMethods.getLangCode());
                    Logger.errorLog("Get Auto Param = " + obj.toString());
                    
                    AppResponse appResponse = httpReq.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/aco", obj.toString(),true);
                    String status = appResponse.getStatusCode() + "";
                    if (status.equalsIgnoreCase("200"))
                    {
                        String responseStr = appResponse.getContentData();
                        Logger.errorLog(responseStr);
                        JSONObject jsonParser = new JSONObject(responseStr);
                        getEditListingHandler.obtainMessage(1, jsonParser).sendToTarget();
                    }
                    else
                    {
                        // A non-200 status posts what -1, which only dismisses the dialog.
                        getEditListingHandler.sendEmptyMessage(-1);
                    }
                } catch(Exception e)
                {
                    e.printStackTrace();
                    String  failureStr = myContext.getResources().getString(R.string.id_network_response_failure);
                    getEditListingHandler.obtainMessage(0, failureStr).sendToTarget();
                }
            }
        });
        
        thread.start();
    }
    
    /**
     * Fetches the display form of the listing from /vcp with just its id and hands the reply to
     * getViewListingHandler.
     */
    public void viewCommunityInfo()
    {
        String loadingStr = myContext.getResources().getString(R.string.id_loading);
    
        // When no dialog is shown here, progressDialog keeps whatever an earlier request left in
        // it, and the view handler dismisses that one if it is non-null.
        if(myContext instanceof ViewCommunityActivity)
        {
            if(!((Activity)myContext).isDestroyed()) {
                progressDialog = ProgressDialog.show(myContext, "", loadingStr, true);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
            }
        }
        
        Thread  thread      = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                HttpAppRequest httpReq     = new HttpAppRequest(myContext);
                
                try
                {
                    JSONObject obj = new JSONObject();
                    
                    JSONObject data           = new JSONObject();
                    data.put("id", community.csId);
                    obj.put("data", data);
                    obj.put("lang", CommonMethods.getLangCode());
                    Logger.errorLog("Get Auto Param = " + obj.toString());
                    
                    // The view fetch uses /vcp and its handler reads a communityprofile array,
                    // while the edit fetch uses /aco and reads data.
                    AppResponse appResponse = httpReq.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/vcp", obj.toString(),true);
                    String status = appResponse.getStatusCode() + "";
                    if (status.equalsIgnoreCase("200"))
                    {
                        String responseStr = appResponse.getContentData();
                        Logger.errorLog(responseStr);
                        JSONObject jsonParser = new JSONObject(responseStr);
                        getViewListingHandler.obtainMessage(1, jsonParser).sendToTarget();
                    }
                    else
                    {
                        // A non-200 status posts what -1, so the view handler dismisses any dialog
                        // and reports nothing.
                        getViewListingHandler.sendEmptyMessage(-1);
                    }
                } catch(Exception e)
                {
                    e.printStackTrace();
                    String  failureStr = myContext.getResources().getString(R.string.id_network_response_failure);
                    getViewListingHandler.obtainMessage(0, failureStr).sendToTarget();
                }
            }
        });
        
        thread.start();
    }
    
    /**
     * Sends one section of the listing, chosen by communityOption, to /updatecommunity and reports
     * through updateCommunityHandler and updateCommunityListener. Each of the four handled options
     * sends id and status along with its own fields.
     */
    public void updateCommunity(final Community.CommunityOptions communityOption) {
        String saveStr = myContext.getResources().getString(R.string.id_saving);
        progressDialog = ProgressDialog.show(myContext, "", saveStr, true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Thread  thread      = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                HttpAppRequest httpReq     = new HttpAppRequest(myContext);
                
                try
                {
                    JSONObject obj = new JSONObject();
                    
                    JSONObject data           = new JSONObject();
                    JSONObject data2          = new JSONObject();
                    // The basic step sends name, description, both type ids, coordinates and
                    // language; communityType, communityListingType and addressInfo must be
                    // non-null.
                    if(communityOption == Community.CommunityOptions.eBasic) // Basic Info
                    {
                        data.put("id", community.csId);
                        data.put("name", community.csName);
                        data.put("description", community.csDescription);
                        data.put("orgtype", community.communityType.csOptionID);
                        data.put("type", community.communityListingType.csOptionID);
                        data.put("latitude", community.addressInfo.csLatitude);
                        data.put("longitude", community.addressInfo.csLongitude);
                        data.put("ProfileLanguage", community.csProfileLanguage);
                        data.put("status", community.eStatus.getValue());
                    }
                    else if(communityOption == Community.CommunityOptions.eContact) // Contact Info
                    {
                        data.put("id", community.csId);
                        data.put("phone", community.contactInfo.csPhoneNumber);
                        data.put("email", community.contactInfo.csEmailAddress);
                        data.put("website", community.contactInfo.csWebSite);
                        data.put("address", community.addressInfo.csLocation);
                        data.put("street_address", community.addressInfo.csStreetAddress);
                        data.put("status", community.eStatus.getValue());
                        data.put("latitude", community.addressInfo.csLatitude);
                        data.put("longitude", community.addressInfo.csLongitude);
                        data.put("area", community.addressInfo.csArea);
                        data.put("country", community.addressInfo.csCountry);
                        data.put("city", community.addressInfo.csCity);
                        data.put("state", community.addressInfo.csState);
                        data.put("postal_code", community.addressInfo.csPostalCode);
    
                    }
                    else if(communityOption == Community.CommunityOptions.ePrivacy) // Privacy Info
                    {
                        // The privacy step sends the visibility type id, the fixed item id 0 and
                        // the show-street-address flag; visibilityOption and addressInfo must be
                        // non-null.
                        data.put("id", community.csId);
                        data.put("ProfileVisibilityTypeId", community.visibilityOption.csOptionID);
                        data.put("ProfileVisibilityItemId", "0");
                        data.put("show_street_address", community.addressInfo.isShowStreetAddress);
                        data.put("status", community.eStatus.getValue());
                    }
                    else if(communityOption == Community.CommunityOptions.ePhotos) // Listing Media Info
                    {
                        // The photos step adds isMediaChanged and serializes media with the same
                        // rules as addEditInfo: images need csMediumPath, videos need
                        // csMediaVideoURL, and order is the whole-list position.
                        data.put("isMediaChanged", community.isMediaChanged);
                        data.put("id", community.csId);
                        JSONArray imagesArray = new JSONArray();
                        for(int iCount = 0; iCount < community.mediaInfoList.size(); iCount++)
                        {
                            MediaInfo imageInfo = community.mediaInfoList.get(iCount);
                            if(imageInfo.isImage)
                            {
                                if (imageInfo.csMediumPath.length() > 0)
                                {
                                    JSONObject jtemp = new JSONObject();
                                    jtemp.put("url", imageInfo.csMediaFull);
                                    jtemp.put("title", imageInfo.csMediaTitle);
                                    jtemp.put("type", "image");
                                    jtemp.put("order", iCount + 1);
                                    imagesArray.put(jtemp);
                                }
                            }
                            else
                            {
                                if (imageInfo.csMediaVideoURL.length() > 0)
                                {
                                    JSONObject jtemp = new JSONObject();
                                    jtemp.put("url", imageInfo.csMediaVideoURL);
                                    jtemp.put("title", imageInfo.csMediaTitle);
                                    jtemp.put("type", "video");
                                    jtemp.put("MediaDuration", imageInfo.csMediaDurarion);
                                    imagesArray.put(jtemp);
                                }
                            }
                        }
                        
                        if(imagesArray.length() > 0)
                        {
                            data.put("images", imagesArray);
                        }
                        data.put("status", community.eStatus.getValue());
                    }
                    
                    // A value matching none of the four branches still sends a data object holding
                    // only RecCreatedFromApp.
                    if(myContext.getResources().getBoolean(R.bool.isTablet))
                    {
                        data.put("RecCreatedFromApp", 6);
                    }
                    else
                    {
                        data.put("RecCreatedFromApp", 2);
                    }
                    obj.put("data", data);
                    String langCode = CommonMethods.getLangCode();
                    // step adds the CommunityOptions.toString text of the option beside data and
                    // lang.
                    obj.put("step", Community.CommunityOptions.toString(communityOption));
                    obj.put("lang",langCode);
                    
                    Log.e(AppConstants.TAG, "Add Community Param =  " + obj.toString());
                    
                    // Updates go to /updatecommunity, unlike the add, draft and edit-fetch calls.
                    AppResponse appResponse = httpReq.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/updatecommunity", obj.toString(),true);
                    String status = appResponse.getStatusCode() + "";
                    if (status.equalsIgnoreCase("200"))
                    {
                        String responseStr = appResponse.getContentData();
                        
                        Log.e(AppConstants.TAG, responseStr);
                        
                        JSONObject jsonParser = new JSONObject(responseStr);
                        updateCommunityHandler.obtainMessage(1, jsonParser).sendToTarget();
                    }
                    else
                    {
                        Log.e(AppConstants.TAG, "Reason = " + appResponse.getStatusCode());
                        // Non-200 statuses post what -1, which updateCommunityHandler answers only
                        // by dismissing the dialog.
                        updateCommunityHandler.sendEmptyMessage(-1);
                    }
                } catch(Exception e)
                {
                    e.printStackTrace();
                    // Exceptions, including a null field needed by the chosen section, become what
                    // 0 with the network failure string, which is shown in a message box with no
                    // listener call.
                    String  failureStr = myContext.getResources().getString(R.string.id_network_response_failure);
                    updateCommunityHandler.obtainMessage(0, failureStr).sendToTarget();
                }
            }
        });
        thread.start();
    }
}
