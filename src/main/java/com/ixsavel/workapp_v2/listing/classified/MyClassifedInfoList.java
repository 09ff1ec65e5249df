/*
 * Fetches the classified listings of one business from the server and hands them to a listener as
 * Classified objects. getListingInfoList shows a progress dialog and sends a JSON request on a
 * background thread. It then reports back to getListingHandler with message code 1 (parsed
 * response), 0 (error text) or -1 (non-200 status). The handler dismisses the dialog, turns each
 * JSON listing into a Classified with media, address, contact and business data, and calls
 * onGetMyList. The listener must be set before a reply arrives, because every handler path ends by
 * calling it.
 */
package com.ixsavel.workapp_v2.listing.classified;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixsavel.classes.AddressInfo;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.ContactInfo;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.xRefData.CommonXRefMethods;

import java.util.ArrayList;
import java.util.EventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyClassifedInfoList {
    /**
     * Created by getListingInfoList and dismissed by getListingHandler, so these two methods share
     * this dialog across threads.
     */
    ProgressDialog progressDialog ;
    Context myContext;
    MyListingListener myListingListener = null ;

    /**
     * Receives the parsed listings; the list can be empty or partial when the request or parsing
     * fails.
     */
    public interface MyListingListener extends EventListener {
        public void onGetMyList(ArrayList<Classified> myClassifiedInfoList);
    }

    public MyClassifedInfoList(Context _myContext)
    {
        myContext = _myContext;
    }

    /**
     * The dialog cannot be cancelled, by back press or by touching outside, so the user waits
     * until the handler dismisses it on any outcome.
     */
    public void getListingInfoList(String csBusinessId) {

        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // Runs the network call off the calling thread; results only reach the UI through
        // getListingHandler messages.
        new Thread(new Runnable() {
            public void run() {
                HttpAppRequest jRequest = new HttpAppRequest( myContext);
                AppResponse appResponse = null;
                try {

                    // Request body is shaped as {"data":{"id":<business id>,"lang":<language
                    // code>}}.
                    JSONObject object = new JSONObject();
                    object.put("id", csBusinessId);
                    object.put("lang", CommonMethods.getLangCode());

                    JSONObject dataObject = new JSONObject();
                    dataObject.put("data", object);

                    appResponse = jRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/classifiedsofabusiness"  , dataObject.toString(),true);

                    // Only status 200 is parsed; any other status sends code -1 with no payload,
                    // so the user sees no message and the listener gets an empty list.
                    if (appResponse.getStatusCode() == 200) {

                        String jsonResultString = appResponse.getContentData();
                        Logger.errorLog(jsonResultString);
                        JSONObject jsonResultObject = new JSONObject(jsonResultString);

                        // 1 = success, carries the parsed response
                        Message msg = getListingHandler.obtainMessage(1, jsonResultObject);
                        msg.sendToTarget();
                    } else {
                        getListingHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    // Any exception here, including a body that is not valid JSON, is reported as
                    // code 0 with the generic network-failure text.
                    e.printStackTrace();
                    // 0 = failure, carries the message to show
                    getListingHandler.obtainMessage(0, myContext.getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * A Handler made with no Looper argument binds to the looper of the thread that constructs
     * this object. handleMessage runs on that thread, so the dialog and the listener are touched
     * there rather than on the worker.
     */
    Handler getListingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed first so the dialog closes on every outcome, including codes -1 and 0.
            progressDialog.dismiss();

            // Items are appended as they parse. If a later listing throws, the catch path still
            // passes on the listings already added.
            ArrayList<Classified> myClassifiedInfoList = new ArrayList<>();

            if (msg.what == 1)
            {
                try
                {
                    JSONObject jsonMainObject = (JSONObject)msg.obj;
                    // Expects {"result":{"status":...,"data":[...]}}. A status other than
                    // "success", compared ignoring case, gives the listener an empty list with no
                    // message.
                    JSONObject jsonResultObject = jsonMainObject.getJSONObject("result");

                    String status = jsonResultObject.getString("status");
                    if(status.equalsIgnoreCase("success"))
                    {
                        JSONArray jsonDataArray = jsonResultObject.getJSONArray("data");

                        for (int i=0; i<jsonDataArray.length(); i++)
                        {
                            JSONObject jsonListingObject = jsonDataArray.getJSONObject(i);

                            // optString yields "" for missing keys, so absent text fields become
                            // empty strings. The getInt and getJSONArray reads below throw
                            // instead, which aborts the rest of the list.
                            String csId = jsonListingObject.optString("post_sale_item_id");
                            String csOwnerId = jsonListingObject.optString("userid");
                            String csPostType = jsonListingObject.optString("post_type");
                            String csEntityType = jsonListingObject.optString("entity_type");
                            String csOptionId = jsonListingObject.optString("post_option_id");
                            String csStatus = jsonListingObject.optString("status");
                            String csCost = jsonListingObject.optString("price");
                            String csTitle = jsonListingObject.optString("post_title");
                            String csDescription = jsonListingObject.optString("post_description");
                            String csShowStreetAddress = jsonListingObject.optString("show_street_address");
                            String csStreetAddress = jsonListingObject.optString("street_address");
                            String csLocation = jsonListingObject.optString("address");
                            String csImage = jsonListingObject.optString("image");
                            String csWebSite = jsonListingObject.optString("ListingWebsite");
                            String csCurrencyCountryID = jsonListingObject.optString("PostCurrencyCountryId");
                            String csEnquiryOption = jsonListingObject.optString("PostEnquiriesToInd");
                            String csBusinessID = jsonListingObject.optString("BusinessProfileId");
                            String csBusinessName = jsonListingObject.optString("BusinessProfileName");
                            String csContactNo = "";
                            if (jsonListingObject.has("BusinessProfilePhoneNo")) {
                                csContactNo = jsonListingObject.optString("BusinessProfilePhoneNo");
                            }
                            String csLatitude = jsonListingObject.optString("latitude");
                            String csLongitude = jsonListingObject.optString("longitude");
                            String csArea = jsonListingObject.optString("area");
                            String csCity = jsonListingObject.optString("city");
                            String csState = jsonListingObject.optString("state");
                            String csPostalCode = jsonListingObject.optString("postcode");
                            String csCountry = jsonListingObject.optString("country");
                            String csPostedBy = jsonListingObject.optString("posted_by");
                            String csTrackingID = jsonListingObject.optString("ActivityTrackingId");
                            String csMessageThreadID = jsonListingObject.optString("MessageThreadId");

                            String csIsContact = jsonListingObject.optString("is_contact");
                            String csIsBlocked = jsonListingObject.optString("is_blocked");
                            String csIsOwner = jsonListingObject.optString("owner");
                            String csShareUrl = jsonListingObject.optString("share_url");
                            String csBitLyUrl = jsonListingObject.optString("share_url_bitly");
                            // Only the integer 1 means true; 0 or any other number gives false,
                            // and a missing or non-numeric value throws JSONException.
                            boolean isLiked = (jsonListingObject.getInt("is_liked") == 1) ? true : false;
                            boolean isBookMarked = (jsonListingObject.getInt("is_bookmarked") == 1) ? true : false;
                            // Owner is compared as the text "1", unlike the integer flags above.
                            boolean isOwner = csIsOwner.equalsIgnoreCase("1") ? true : false;

                            boolean isSameCountry = (jsonListingObject.getInt("isSameCountry") == 1) ? true : false;
                            int averageRaring = jsonListingObject.getInt("average_rating");
                            int totalLikes = jsonListingObject.getInt("total_likes");

                            String csVisibilityID = jsonListingObject.optString("PostVisibilityTypeId");
                            String csProfileLanguage = jsonListingObject.optString("ProfileLanguage");

                            // A listing without an "images" array throws, so every listing must
                            // carry one, even if empty.
                            JSONArray jsonImagesArray = jsonListingObject.getJSONArray("images");
                            ArrayList<MediaInfo> mediaInfoList = new ArrayList<>();
                            for (int nIndex = 0; nIndex < jsonImagesArray.length(); nIndex++) {
                                JSONObject jsonImageObject = jsonImagesArray.getJSONObject(nIndex);

                                String csImageThumb = jsonImageObject.optString("image_thumb");
                                String csImageMedium = jsonImageObject.optString("image_medium");
                                String csImageFull = jsonImageObject.optString("image_full");
                                String csImageCover = jsonImageObject.optString("coverimage");
                                String csImageType = jsonImageObject.optString("image_type");

                                String csMediaVideoURL = "" ;
                                if ( jsonImageObject.has("videoUrl"))
                                    csMediaVideoURL = jsonImageObject.optString("videoUrl");

                                // When an entry has no "order", its 1-based position is used, so
                                // the third entry gets 3. Skipped entries do not shift the orders
                                // of later ones.
                                int nImageOrder = nIndex + 1 ;
                                if ( jsonImageObject.has("order"))
                                    nImageOrder = jsonImageObject.getInt("order");

                                // Type "15" is kept as a video only when it has a videoUrl, using
                                // the cover as its picture. Every other type is kept as an image
                                // only when image_full is non-empty.
                                if (csImageType.equalsIgnoreCase("15")) {
                                    if (csMediaVideoURL.length() > 0) {
                                        MediaInfo mediaInfo = new MediaInfo();
                                        mediaInfo.isImage = false;
                                        mediaInfo.csMediaVideoURL = csMediaVideoURL;
                                        mediaInfo.csImageCover = csImageCover;
                                        mediaInfo.nMediaIndex = nImageOrder;
                                        mediaInfoList.add(mediaInfo);
                                    }
                                } else {
                                    if (csImageFull != null && csImageFull.length() > 0) {
                                        mediaInfoList.add(new MediaInfo(nImageOrder, csImageCover, csImageThumb, csImageMedium, csImageFull));
                                    }
                                }
                            }
                            // Sorting happens once, after every entry is collected, so it works on
                            // the final order values.
                            CommonMethods.sortImageInfoList(mediaInfoList);

                            OptionType visibilityOption = CommonXRefMethods.getVisibility(csVisibilityID, myContext);

                            OptionType postType = new OptionType(csPostType, csEntityType);
                            OptionType businessOption = null;
                            // A business option is built only for a non-empty BusinessProfileId;
                            // otherwise selectedBusiness stays null.
                            if (csBusinessID != null && csBusinessID.length() > 0)
                                businessOption = new OptionType(csBusinessID, csBusinessName, csContactNo);

                            AddressInfo addressInfo = new AddressInfo();
                            addressInfo.csLocation = csLocation;
                            addressInfo.csStreetAddress = csStreetAddress;
                            addressInfo.csLatitude = csLatitude;
                            addressInfo.csLongitude = csLongitude;
                            addressInfo.csCity = csCity;
                            addressInfo.csCountry = csCountry;
                            addressInfo.csArea = csArea;
                            addressInfo.csState = csState;
                            addressInfo.csPostalCode = csPostalCode;
                            // Only "0", ignoring case, hides the street address. Any other value,
                            // including the "" that a missing key gives, shows it.
                            addressInfo.isShowStreetAddress = csShowStreetAddress.equalsIgnoreCase("0") ? false : true;

                            ContactInfo contactInfo = new ContactInfo();
                            contactInfo.selectedEnquiryOption = CommonXRefMethods.getEnquiryOption(csEnquiryOption, myContext) ;
                            contactInfo.csWebSite = csWebSite;

                            Classified classifiedInfo = new Classified();
                            classifiedInfo.csId = csId;
                            classifiedInfo.csOwnerID = csOwnerId;
                            classifiedInfo.csName = csTitle;
                            classifiedInfo.csDescription = csDescription;
                            classifiedInfo.csImage = csImage;
                            classifiedInfo.csMessageThreadID = csMessageThreadID;
                            classifiedInfo.csTrackingID = csTrackingID;
                            classifiedInfo.csBitlyURL = csBitLyUrl;
                            classifiedInfo.csShareURL = csShareUrl;
                            classifiedInfo.csListingLanguage = csProfileLanguage;
                            classifiedInfo.addressInfo = addressInfo;

                            classifiedInfo.contactInfo = contactInfo;

                            // TeamMemberArray is required; a listing without it throws, and
                            // parsing stops at that listing.
                            JSONArray jsonTeamMemberArray = jsonListingObject.getJSONArray("TeamMemberArray");
                            classifiedInfo.contactInfos = CommonMethods.getTeamMemberList(jsonTeamMemberArray);


                            // Same rule as show_street_address: only "0" gives false. A missing
                            // is_blocked or is_contact therefore gives true.
                            classifiedInfo.isBlocked = csIsBlocked.equalsIgnoreCase("0") ? false : true;
                            classifiedInfo.isContact = csIsContact.equalsIgnoreCase("0") ? false : true;
                            classifiedInfo.isSameCountry = isSameCountry;
                            classifiedInfo.isOwner = isOwner;
                            classifiedInfo.isLiked = isLiked;
                            classifiedInfo.isBookmarked = isBookMarked;
                            classifiedInfo.totalLikes = totalLikes;
                            classifiedInfo.averageRating = averageRaring;
                            // Integer.parseInt throws NumberFormatException on an empty or
                            // non-numeric status; it is caught below and stops parsing at this
                            // listing.
                            classifiedInfo.eStatus = CommonMethods.ListingStatus.fromInteger( Integer.parseInt(csStatus));
                            classifiedInfo.currencyCountry = CommonMethods.getSelectedCountry(csCurrencyCountryID, myContext);
                            classifiedInfo.selectedBusiness = businessOption;
                            classifiedInfo.visibilityOption = visibilityOption;
                            classifiedInfo.mediaInfoList = mediaInfoList;
                            myClassifiedInfoList.add(classifiedInfo);
                        }

                        // The return keeps the listener from being called a second time by the
                        // fallback call at the end of the method.
                        myListingListener.onGetMyList(myClassifiedInfoList);
                        return;
                    }
                    else
                    {
                        myListingListener.onGetMyList(myClassifiedInfoList);
                        return;
                    }
                }
                catch (JSONException | NumberFormatException ex)
                {
                    // Shows the parse error text, then falls through to the final listener call,
                    // which passes on the listings parsed so far.
                    CommonMethods.showMessageBox("", ex.getMessage() , myContext);
                }
            }
            else if(msg.what == 0 )
            {
                // Code 0 carries the error string built in the worker's catch block.
                CommonMethods.showMessageBox("", (String)msg.obj, myContext);
            }

            // Reached for code -1, code 0 and parse failures; the listener always gets a list,
            // never null.
            myListingListener.onGetMyList(myClassifiedInfoList);
        }
    };

    /**
     * Must be called before the network reply is handled, because the handler calls the listener
     * without checking for null.
     */
    public void setListener(MyListingListener myEventListener)
    {
        this.myListingListener = myEventListener ;
    }
}
