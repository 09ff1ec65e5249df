/*
 * Fetches the user's business profiles from the server and hands them to a listener, either as
 * Business objects or as id/name OptionType pairs. getBusinessList shows a blocking progress
 * dialog and posts a JSON request on a background thread. The result goes to profileListHandler as
 * message 1 (parsed response), 0 (exception text) or -1 (non-200 status). The handler dismisses
 * the dialog, parses the data array and ends by calling the listener that bSaveInBusiness selects.
 * Callers set the flag and register the matching listener before requesting.
 */
package com.ixsavel.workapp_v2.listing.business;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixsavel.classes.AddressInfo;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;

import java.util.ArrayList;
import java.util.EventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBusinessList
{
    Context myContext;
    /**
     * Chooses the result shape: true builds Business objects for MyBusinessListingListener, false
     * builds OptionType entries for MyListingListener. It is read when the response is handled,
     * not when the request is sent.
     */
    public boolean bSaveInBusiness =false;
    /**
     * Created by getBusinessList and dismissed at the start of every message the handler receives.
     */
    ProgressDialog progressDialog;

    /**
     * Only the listener matching bSaveInBusiness is called, so the other one may stay unset.
     */
    MyListingListener myBusinessOptionListener =null;
    MyBusinessListingListener myBusinessListingListener = null;

    /**
     * The context must be able to show dialogs, since it hosts both the progress dialog and the
     * message boxes.
     */
    public MyBusinessList(Context context)
    {
        myContext = context;
    }
    public void getBusinessList(final String csProfileTypeOption)
    {
        // The dialog cannot be cancelled by the user, so it stays up until the handler dismisses
        // it.
        progressDialog = ProgressDialog.show(myContext,"",myContext.getResources().getString(R.string.id_loading),true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // Runs the request on a new background thread; results come back only through messages to
        // profileListHandler.
        Thread uiThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                HttpAppRequest appRequest = new HttpAppRequest(myContext);
                try
                {
                    JSONObject jsonObject = new JSONObject();
                    JSONObject specificationsJsonObj = new JSONObject();
                    // Request body has the form
                    // {"data":"BusinessProfile","ProfileTypeOption":<argument>,"lang":<current
                    // language code>}.
                    jsonObject.put("data","BusinessProfile");
                    jsonObject.put("ProfileTypeOption",csProfileTypeOption);
                    jsonObject.put("lang", CommonMethods.getLangCode());

                    // Only status 200 counts as success; any other status sends message -1 and the
                    // response body is ignored.
                    AppResponse appResponse = appRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/mcp", jsonObject.toString(), true);
                    if (appResponse.getStatusCode() == 200) {
                        String response = appResponse.getContentData();
                        // Parsing here, on the background thread, means a malformed body falls
                        // into the catch below and is reported like a network failure.
                        JSONObject respObject = new JSONObject(response);
                        Log.e(AppConstants.TAG, response);
                        profileListHandler.obtainMessage(1, respObject).sendToTarget(); // Success

                    } else {
                        //Failure
                        profileListHandler.sendEmptyMessage(-1);

                    }

                } catch (Exception ne) {
                    ne.printStackTrace();
                    // Every exception, whether from the request or from JSON parsing, becomes
                    // message 0 carrying the generic network-failure text.
                    String alertMsg =  myContext.getResources().getString(R.string.id_network_response_failure);
                    profileListHandler.obtainMessage(0, alertMsg).sendToTarget();

                }

            }
        });
        uiThread.start();
    }

    /**
     * Created when the instance is constructed, so it is tied to that thread's Looper;
     * handleMessage runs there and can show dialogs.
     */
    Handler profileListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            progressDialog.dismiss();
            ArrayList<OptionType>  optionTypeArrayList = null;
            ArrayList<Business> businessList = null;
            // Only the list that matches the flag is created, so the listener always receives a
            // non-null list, which is empty on errors.
            if (bSaveInBusiness){
                businessList = new ArrayList<Business>();
            }
            else {
                optionTypeArrayList = new ArrayList<OptionType>();
            }
            if (msg.what == 1)
            {
                try
                {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    if (jsonObject.has("data"))
                    {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // An empty data array leaves the result list empty, and the listener still
                        // gets called.
                        if (jsonArray.length() <= 0)
                        {

                        }
                        else
                        {
                            for (int index = 0; index < jsonArray.length(); index++)
                            {
                                JSONObject mObject = jsonArray.getJSONObject(index);
                                // The keys id, type, name, image, phonenumber, address, latitude,
                                // longitude, profile_email, profile_website, status and expires
                                // are required. If one is missing, or expires is not a number, a
                                // JSONException stops the loop and shows its message. Entries
                                // already parsed are still delivered; for example, a bad third
                                // entry still delivers the first two.
                                String csProfileId = mObject.getString("id");
                                String csProfileTypeOption = mObject.getString("type");
                                String csProfileName = mObject.getString("name");
                                String csProfileImageUrl = mObject.getString("image");
                                String csProfileContactNumber = mObject.getString("phonenumber");

                                String csProfileStreetAddress = mObject.getString("address");
                                String csProfileLatitude = mObject.getString("latitude");

                                // check fields existence
                                String csProfileArea   = "";
                                String csProfileCity   = "";
                                String csProfileState  = "";
                                String csProfileCountry= "";
                                String csProfilePostalCode = "";

                                // An absent key keeps the empty default, so a profile lacking
                                // area, city, state, country or postcode still parses.
                                if(mObject.has("area"))
                                    csProfileArea = mObject.getString("area");

                                if(mObject.has("city"))
                                    csProfileCity = mObject.getString("city");

                                if(mObject.has("state"))
                                    csProfileState = mObject.getString("state");

                                if(mObject.has("country"))
                                    csProfileCountry = mObject.getString("country");

                                if(mObject.has("postcode"))
                                    csProfilePostalCode = mObject.getString("postcode");

                                String csProfileLongitude = mObject.getString("longitude");
                                String csProfileEmailAddress = mObject.getString("profile_email");
                                String csProfileWebsite = mObject.getString("profile_website");
                                String csProfileStatus = mObject.getString("status");

                                int csProfileExpires = mObject.getInt("expires");

                                // In business mode the id, name, image URL as logo, and address
                                // parts go into a new Business.
                                if (bSaveInBusiness){
                                    Business business = new Business();
                                    business.csId = csProfileId;
                                    business.csName = csProfileName;
                                    business.businessLogo = new MediaInfo(csProfileImageUrl);
                                    AddressInfo addressInfo = new AddressInfo();
                                    addressInfo.csLongitude = csProfileLongitude;
                                    addressInfo.csLatitude = csProfileLatitude;
                                    addressInfo.csCountry = csProfileCountry;
                                    addressInfo.csState = csProfileState;
                                    addressInfo.csArea = csProfileArea;
                                    addressInfo.csCity = csProfileCity;
                                    addressInfo.csPostalCode = csProfilePostalCode;
                                    addressInfo.csStreetAddress = csProfileStreetAddress;
                                    business.addressInfo = addressInfo;
                                    businessList.add(business);
                                }else {
                                    // In option mode only id and name are kept, as the entry's id
                                    // and label.
                                    OptionType businessOptionType = new OptionType(csProfileId, csProfileName);
                                    optionTypeArrayList.add(businessOptionType);
                                }

                            }
                        }

                    }
                    else
                    {
                        // Without a data key the reply is read as a result object. A non-success
                        // status that carries a code shows its reason text, whatever the code is.
                        // A missing code shows nothing.
                        if (jsonObject.has("result"))
                        {
                            JSONObject resultObj = jsonObject.getJSONObject("result");
                            if(!resultObj.getString("status").equalsIgnoreCase("success"))
                            {
                                if(resultObj.has("code"))
                                {
                                    String errorCode = resultObj.getString("code");
                                    if(errorCode.equalsIgnoreCase("1"))
                                    {
                                        String alertMsg = resultObj.getString("reason");
                                        CommonMethods.showMessageBox("", alertMsg, myContext);

                                    }
                                    else
                                    {
                                        String alertMsg = resultObj.getString("reason");
                                        CommonMethods.showMessageBox("", alertMsg, myContext);
                                    }
                                }
                            }
                        }
                    }
                }
                catch (JSONException e)
                {
                    // Covers a missing key, a wrong type or a result object without status or
                    // reason.
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);

                }
            } else if (msg.what == 0) {
                // For message 0 the object is the alert string built in the background thread's
                // catch.
                String errorMsg = (String) msg.obj;
                CommonMethods.showMessageBox("", errorMsg, myContext);

            }
            else if (msg.what == -1)
            {
                String errorMsg = myContext.getResources().getString(R.string.id_network_response_failure);
                CommonMethods.showMessageBox("", errorMsg, myContext);

            }
            // Reached after every outcome, so callers get a result even when an error box has just
            // been shown.
            if (bSaveInBusiness){
                myBusinessListingListener.onGetMyBusinessList(businessList);
            }else {
                myBusinessOptionListener.onGetMyList(optionTypeArrayList);
            }
        }
    };
    /**
     * Registers the receiver for option-mode results (bSaveInBusiness false).
     */
    public void setListener(MyListingListener listener){
        myBusinessOptionListener = listener;

    }
    /**
     * Registers the receiver for business-mode results (bSaveInBusiness true).
     */
    public void setBusinessListener(MyBusinessListingListener listener){
        myBusinessListingListener = listener;

    }
    public interface MyListingListener extends EventListener {
        public void onGetMyList(ArrayList<OptionType> businessList);



    }
    public interface MyBusinessListingListener extends EventListener {
        public void onGetMyBusinessList(ArrayList<Business> businessList);
    }


}
