/*
 * Fetches a business's team and manages its delegated member through a JSON backend, delivering
 * results to listeners set by the caller. Each public request method makes its HTTP call on a new
 * background thread. It then posts the parsed reply, or an error string, to a Handler field. That
 * Handler is bound to the thread that built this object, so listener callbacks and message boxes
 * run on that thread. Message code 1 carries the response JSON, 0 carries a localized failure text
 * and -1 marks a non-200 status. The three delegate calls show a blocking progress dialog that
 * their handler dismisses, and save and delete report through one shared result listener.
 */
package com.ixsavel.workapp_v2.listing.team;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixsavel.classes.AddressInfo;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.ContactInfo;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.CommonEnum;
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

public class MyTeamMemberList {

    /**
     * Used for message boxes, resource strings, dialogs and HTTP requests, including from the
     * worker threads.
     */
    Context myContext;

    MyListingListener myListingListener = null;
    DelegatedMemberListener delegatedMemberListener = null;
    SaveDelegatedMemberListener saveDelegatedMemberListener=null;

    /**
     * Shared by the three delegate requests: each call replaces it with a new dialog, and
     * whichever delegate handler runs next dismisses the dialog this field then holds.
     */
    ProgressDialog progressDialog;

    /**
     * Set by getTeamMemberList before its thread starts and read later in getTeamMemberHandler, so
     * the handler sees the value from the most recent call when the reply is handled.
     */
    private boolean shouldAddPending;

    public MyTeamMemberList(Context myContext) {
        this.myContext = myContext;
    }

    /**
     * new Handler() takes the Looper of the thread constructing this object, so this object must
     * be built on a thread with a Looper. Rows are added in a fixed order: pending invites when
     * requested, then owners, then members. myListingListener is called after every message, error
     * or not.
     */
    Handler getTeamMemberHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Starts empty and goes to the listener whatever happens below. If parsing throws
            // partway, for example on the third of five members, the listener still gets every row
            // added before the failure.
            ArrayList<TeamMember> arrrTeamMember = new ArrayList<TeamMember>();

            if (msg.what == 1) {
                try {
                    JSONObject jsonObject = (JSONObject) msg.obj;

                    // Without a TeamMembers key nothing is parsed, not even pending or owner
                    // entries, and the listener receives an empty list.
                    if (jsonObject.has("TeamMembers")) {

                        // Pending invites are included only when both the key is present and the
                        // caller asked for them.
                        if (jsonObject.has("PendingTeamMembers")&&shouldAddPending) {

                            JSONArray jsonPendingArray = jsonObject.getJSONArray("PendingTeamMembers");

                            for (int i = 0; i < jsonPendingArray.length(); i++) {
                                JSONObject jsonTeamMember = jsonPendingArray.getJSONObject(i);

                                //Team Member Info
                                String InvitedTeamMemberId = jsonTeamMember.getString("InvitedTeamMemberId");
                                String InvitedTeamMemberEmail = jsonTeamMember.getString("InvitedTeamMemberEmail");
                                long RecAddDate = jsonTeamMember.getLong("RecAddDate");
                                long RecModDate = jsonTeamMember.getLong("RecModDate");

                                TeamMember teamMember = new TeamMember();
                                teamMember.InvitedTeamMemberId = InvitedTeamMemberId;
                                teamMember.InvitedTeamMemberEmail = InvitedTeamMemberEmail;
                                teamMember.RecAddDate = RecAddDate;
                                teamMember.RecModDate = RecModDate;
                                // Pending rows carry no user id or name; csEmail holds the invited
                                // address, and csStatus separates them from owners ("Owner") and
                                // members (empty).
                                teamMember.csStatus = "Pending";
                                teamMember.csEmail = InvitedTeamMemberEmail;

                                arrrTeamMember.add(teamMember);
                            }
                        }
                        // Owner is read as an array, so every element becomes an owner row with
                        // isOwner set and no team member id.
                        if (jsonObject.has("Owner")){
                            JSONArray jsonOwnerArray = jsonObject.getJSONArray("Owner");

                            for (int i = 0; i < jsonOwnerArray.length(); i++) {
                                JSONObject jsonTeamMember = jsonOwnerArray.getJSONObject(i);

                                //Team Member Info
                                String UserId = jsonTeamMember.getString("UserId");
                                String UserFirstName= jsonTeamMember.getString("UserFirstName");
                                String UserLastName=jsonTeamMember.getString("UserLastName");
                                String UserEmail=jsonTeamMember.getString("UserEmail");
                                String UserDialingCode=jsonTeamMember.getString("UserDialingCode");
                                String UserPhoneNo=jsonTeamMember.getString("UserPhoneNo");
                                long RecAddDate = jsonTeamMember.getLong("RecAddDate");
                                long RecModDate = jsonTeamMember.getLong("RecModDate");

                                TeamMember teamMember = new TeamMember();
                                teamMember.csUserID=UserId;
                                teamMember.csFirstName=UserFirstName;
                                teamMember.csLastName=UserLastName;
                                teamMember.contactInfo.csDialCode=UserDialingCode;
                                teamMember.csUserName=UserFirstName + " " + UserLastName;
                                teamMember.contactInfo.csEmailAddress=UserEmail;
                                teamMember.contactInfo.csPhoneNumber=UserPhoneNo;
                                teamMember.RecAddDate = RecAddDate;
                                teamMember.RecModDate = RecModDate;
                                teamMember.csStatus = "Owner";
                                teamMember.isOwner=true;

                                arrrTeamMember.add(teamMember);
                            }

                        }


                        // getJSONArray throws when the value is not an array, which ends parsing
                        // and shows the exception message.
                        JSONArray jsonTeamMemberArray = jsonObject.getJSONArray("TeamMembers");

                        for (int i = 0; i < jsonTeamMemberArray.length(); i++) {

                            JSONObject jsonTeamMember = jsonTeamMemberArray.getJSONObject(i);

                            //Team Member Info
                            String UserId = jsonTeamMember.getString("UserId");
                            String TeamMemberId=jsonTeamMember.getString("TeamMemberId");
                            String FirstName = jsonTeamMember.getString("firstname");
                            String LastName = jsonTeamMember.getString("lastname");
                            String Email = jsonTeamMember.getString("email");
                            String DialingCode = jsonTeamMember.getString("dialing_code");
                            String PhoneNo = jsonTeamMember.getString("mobilenumber");
                            String Country = jsonTeamMember.getString("country");

                            String designation = jsonTeamMember.getString("designation");

                            boolean isDelegate = jsonTeamMember.getBoolean("is_delegate");

                            long nAddDate = jsonTeamMember.getLong("adddate");

                            String location = jsonTeamMember.getString("address");

                            //Profile Image
                            MediaInfo mImage = null;
                            // avatar must exist as an object; if it is missing, a JSONException
                            // ends parsing, and only the rows added before it reach the listener.
                            JSONObject jsonAvatar = jsonTeamMember.getJSONObject("avatar");
                            // When small exists, medium and large must exist too, or the whole
                            // parse fails; without small, mediaInfo stays null.
                            if (jsonAvatar.has("small"))
                                mImage = new MediaInfo(jsonAvatar.getString("small"),
                                        jsonAvatar.getString("medium"),
                                        jsonAvatar.getString("large"));

                            TeamMember teamMember = new TeamMember();
                            teamMember.csUserID = UserId;
                            teamMember.csTeamMemberId=TeamMemberId;
                            teamMember.csFirstName = FirstName;
                            teamMember.csLastName = LastName;
                            teamMember.contactInfo.csDialCode = DialingCode;
                            teamMember.contactInfo.csPhoneNumber = PhoneNo;
                            teamMember.csUserName = FirstName + " " + LastName;
                            teamMember.csDesignation = designation;
                            teamMember.isDelegated = isDelegate;
                            teamMember.nAddDate = nAddDate;
                            teamMember.mediaInfo = mImage;
                            teamMember.csStatus = "";

                            // Assigned to teamMember.contactInfo below, replacing the dial code
                            // and phone set above. That is why they are repeated here along with
                            // the email and country.
                            ContactInfo contactInfo = new ContactInfo();
                            contactInfo.csDialCode = DialingCode;
                            contactInfo.csPhoneNumber = PhoneNo;
                            contactInfo.csEmailAddress = Email;
                            contactInfo.csCountryCode = Country;

                            AddressInfo addressInfo = new AddressInfo();
                            addressInfo.csLocation = location;

                            teamMember.addressInfo = addressInfo;
                            teamMember.contactInfo = contactInfo;

                            arrrTeamMember.add(teamMember);
                        }
                    }

                } catch (JSONException e) {
                    Log.d("TEAM_MEMBER_NULL", "handleMessage: here");
                    // The message box shows the JSON error, and control still falls through to the
                    // listener call with the partial list.
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }

            } else if (msg.what == 0) {
                // Code 0 comes from the worker's catch block; the failure text is shown and the
                // listener then receives an empty list.
                CommonMethods.showMessageBox("", (String) msg.obj, myContext);
            }

            // Reached for every message code. For -1 (non-200 status) neither branch runs and the
            // list is empty. myListingListener must be set beforehand, as it is called without a
            // null check.
            myListingListener.onGetMyList(arrrTeamMember);
        }
    };


    /**
     * Returns at once; the result arrives later through MyListingListener. The body here is flat,
     * unlike the delegate calls, which wrap their parameters in a data object.
     */
    public void getTeamMemberList(final String csBusinessId, final CommonEnum.SourceItemType sourceItemType,boolean shouldAddPending) {

        this.shouldAddPending=shouldAddPending;

        new Thread(new Runnable() {
            @Override
            public void run() {

                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);

                try {

                    JSONObject jsonTeamMember = new JSONObject();
                        jsonTeamMember.put("SourceItemId", csBusinessId);
                        jsonTeamMember.put("SourceItemTypeId", sourceItemType.getValue());

                    jsonTeamMember.put("lang",CommonMethods.getLangCode());

                        Logger.errorLog("Get TM Param", jsonTeamMember.toString());

                        // Blocking network call, which is why it runs on the worker thread rather
                        // than on the handler's thread.
                        AppResponse appResponse = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/getteammember", jsonTeamMember.toString(), true);

                        //Check Response Code
                        if (appResponse.getStatusCode() == 200) {
                            String contentData = appResponse.getContentData();
                            Logger.errorLog(contentData);

                            // A body that is not valid JSON throws here and is reported as the
                            // generic network failure (code 0), not as a parse error.
                            JSONObject jsonData = new JSONObject(contentData);

                            // obtainMessage with sendToTarget hands the parsed object across to
                            // the handler's thread.
                            getTeamMemberHandler.obtainMessage(1, jsonData).sendToTarget();

                        } else {
                            // Non-200 replies carry no payload; the handler treats code -1 as an
                            // empty result without a message.
                            getTeamMemberHandler.sendEmptyMessage(-1);
                        }

                } catch (Exception e) {
                    e.printStackTrace();

                    String errorMessage = myContext.getResources().getString(R.string.id_network_response_failure);
                    // Every exception, whether network, parsing or otherwise, becomes code 0 with
                    // the same localized failure text.
                    getTeamMemberHandler.obtainMessage(0, errorMessage).sendToTarget();
                }

            }
        }).start();
    }

    //Delegated
    Handler getDelegatedTeamMemberHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Dismissed first, so the dialog from getDelegatedTeamMember closes for every message
            // code, including -1, which triggers nothing else.
            progressDialog.dismiss();
            ArrayList<TeamMember> arrrTeamMember=new ArrayList<TeamMember>();

            if (msg.what==1){
                try {
                    JSONObject jsonObject= (JSONObject) msg.obj;

                    // Without this key no callback is made and no message is shown, so the
                    // listener is never invoked for that reply.
                    if (jsonObject.has("DelegatedTeamMember")){
                        JSONObject jsonDelegateTeamMember=jsonObject.getJSONObject("DelegatedTeamMember");


                        String TeamMemberUserId=jsonDelegateTeamMember.getString("TeamMemberUserId");
                        String TeamMemberName=jsonDelegateTeamMember.getString("TeamMemberName");
                        String TeamMemberEmail = jsonDelegateTeamMember.getString("TeamMemberEmail");
                        String TeamMemberDialingCode = jsonDelegateTeamMember.getString("TeamMemberDialingCode");
                        String TeamMemberPhoneNo = jsonDelegateTeamMember.getString("TeamMemberPhoneNo");
                        String TeamMemberCountry = jsonDelegateTeamMember.getString("TeamMemberCountry");

                        // Read from the top level of the response, not from the nested delegate
                        // object. CommonXRefMethods turns it into the enquiry option stored on the
                        // contact below.
                        String PostEnquiriesToInd= jsonObject.getString("PostEnquiriesToInd");

                        TeamMember teamMember=new TeamMember();
                        teamMember.csUserID=TeamMemberUserId;
                        // Both id fields get the delegate's user id. csFirstName receives the
                        // whole name because the response gives a single name field.
                        teamMember.csTeamMemberId=TeamMemberUserId;
                        teamMember.csFirstName=TeamMemberName;
                        teamMember.contactInfo.csDialCode=TeamMemberDialingCode;
                        teamMember.contactInfo.csPhoneNumber=TeamMemberPhoneNo;
                        // csUserName holds the email here, and saveDelegatedTeamMember sends
                        // contactInfo.csEmailAddress as TeamMemberEmail.
                        teamMember.csUserName=TeamMemberEmail;

                        ContactInfo contactInfo=new ContactInfo();
                        contactInfo.csDialCode=TeamMemberDialingCode;
                        contactInfo.csPhoneNumber=TeamMemberPhoneNo;
                        contactInfo.csEmailAddress=TeamMemberEmail;
                        contactInfo.csCountryCode=TeamMemberCountry;
                        contactInfo.selectedEnquiryOption= CommonXRefMethods.getEnquiryOption(PostEnquiriesToInd,myContext);
                        teamMember.contactInfo=contactInfo;

                        // Reached only for a code 1 reply containing the delegate object; error
                        // paths show a message box and skip the listener.
                        delegatedMemberListener.onGetDelegatedMember(teamMember);

                    }


                }catch (JSONException e){
                    CommonMethods.showMessageBox("",e.getMessage(),myContext);
                }
            }else if(msg.what == 0){
                CommonMethods.showMessageBox("",(String)msg.obj,myContext);

            }
        }
    };

    /**
     * Reports the save result: true only when result.status equals success, ignoring case. A
     * missing result, another status, bad JSON or code 0 each report false, while code -1 only
     * dismisses the dialog.
     */
    Handler setDelegatedTeamMemberHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            ArrayList<TeamMember> arrrTeamMember=new ArrayList<TeamMember>();

            if (msg.what==1){
                try {
                    JSONObject jsonObject= (JSONObject) msg.obj;
                    if (jsonObject.has("result")){
                        JSONObject jsonResult=jsonObject.getJSONObject("result");
                        // getString throws when status is absent, which lands in the catch block
                        // and reports false.
                        if (jsonResult.getString("status").equalsIgnoreCase("success")){
                            saveDelegatedMemberListener.onSaveDelegatedMember(true);

                        }else {
                            saveDelegatedMemberListener.onSaveDelegatedMember(false);

                        }

                    }else {
                        saveDelegatedMemberListener.onSaveDelegatedMember(false);
                    }



                }catch (JSONException e){
                    CommonMethods.showMessageBox("",e.getMessage(),myContext);
                    saveDelegatedMemberListener.onSaveDelegatedMember(false);
                }
            }else if(msg.what == 0){
                CommonMethods.showMessageBox("",(String)msg.obj,myContext);
                saveDelegatedMemberListener.onSaveDelegatedMember(false);
            }
        }
    };

    /**
     * Handles the reply to deleteDelegatedTeamMember and reports through
     * saveDelegatedMemberListener, so one listener receives both save and delete outcomes.
     */
    Handler deleteDelegatedTeamMemberHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            ArrayList<TeamMember> arrrTeamMember=new ArrayList<TeamMember>();

            if (msg.what==1){
                try {
                    JSONObject jsonObject= (JSONObject) msg.obj;
                    if (jsonObject.has("result")){
                        JSONObject jsonResult=jsonObject.getJSONObject("result");
                        if (jsonResult.getString("status").equalsIgnoreCase("success")){
                            // getString throws when either key is absent, so a success reply
                            // without them is reported as false through the catch block.
                            String SourceItemId=jsonResult.getString("SourceItemId");
                            String SourceItemTypeId=jsonResult.getString("SourceItemTypeId");
                            saveDelegatedMemberListener.onSaveDelegatedMember(true);

                        }else {
                            saveDelegatedMemberListener.onSaveDelegatedMember(false);

                        }

                    }else {
                        saveDelegatedMemberListener.onSaveDelegatedMember(false);
                    }

                }catch (JSONException e){
                    CommonMethods.showMessageBox("",e.getMessage(),myContext);
                    saveDelegatedMemberListener.onSaveDelegatedMember(false);
                }
            }else if(msg.what == 0){
                CommonMethods.showMessageBox("",(String)msg.obj,myContext);
                saveDelegatedMemberListener.onSaveDelegatedMember(false);
            }
        }
    };

    /**
     * Must be called on a thread that can show a dialog, since the progress dialog appears before
     * the worker starts. The user cannot cancel it; getDelegatedTeamMemberHandler closes it.
     */
    public void getDelegatedTeamMember(final String csBusinessId, final CommonEnum.SourceItemType sourceItemType){
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        new Thread(new Runnable() {
            @Override
            public void run() {

                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);

                try {

                    JSONObject jsonDelegatedTeamMember = new JSONObject();

                    JSONObject jsonData = new JSONObject();
                    jsonData.put("SourceItemId", csBusinessId);
                    jsonData.put("SourceItemTypeId", sourceItemType.getValue());

                    // Delegate endpoints take their parameters inside a data object, with lang
                    // placed beside it.
                    jsonDelegatedTeamMember.put("data", jsonData);
                    jsonDelegatedTeamMember.put("lang",CommonMethods.getLangCode());

                    Logger.errorLog("Get TM Param", jsonDelegatedTeamMember.toString());

                    AppResponse appResponse = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/getdelegateteammember", jsonDelegatedTeamMember.toString(), true);

                    //Check Response Code
                    if (appResponse.getStatusCode() == 200) {
                        String contentData = appResponse.getContentData();
                        Logger.errorLog(contentData);

                        JSONObject jsonResponse = new JSONObject(contentData);

                        getDelegatedTeamMemberHandler.obtainMessage(1, jsonResponse).sendToTarget();

                    } else {
                        // Code -1 makes the handler dismiss the dialog and do nothing more.
                        getDelegatedTeamMemberHandler.sendEmptyMessage(-1);
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    String errorMessage = myContext.getResources().getString(R.string.id_network_response_failure);
                    getDelegatedTeamMemberHandler.obtainMessage(0, errorMessage).sendToTarget();
                }

            }
        }).start();
    }

    /**
     * Sets the given member and enquiry option as the delegate for the source item. Only the user
     * id, email, country, dial code and phone of the member are sent.
     */
    public void saveDelegatedTeamMember(final String csBusinessId,final TeamMember teamMember,final OptionType enquiryOption,final CommonEnum.SourceItemType sourceItemType){
        // Shows the id_save text rather than id_loading; setDelegatedTeamMemberHandler dismisses
        // it.
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_save), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        new Thread(new Runnable() {
            @Override
            public void run() {

                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);

                try {

                    JSONObject jsonDelegatedTeamMember = new JSONObject();

                    JSONObject jsonData = new JSONObject();
                    jsonData.put("SourceItemId", csBusinessId);
                    jsonData.put("SourceItemTypeId", sourceItemType.getValue());
                    jsonData.put("TeamMemberUserId", teamMember.csUserID);
                    jsonData.put("TeamMemberEmail", teamMember.contactInfo.csEmailAddress);
                    jsonData.put("TeamMemberCountry", teamMember.contactInfo.csCountryCode);
                    jsonData.put("TeamMemberDialingCode", teamMember.contactInfo.csDialCode);
                    jsonData.put("TeamMemberPhoneNo", teamMember.contactInfo.csPhoneNumber);
                    // enquiryOption and teamMember.contactInfo must be non-null. A null here
                    // throws, is caught below and is reported as the network failure text.
                    jsonData.put("PostEnquiriesToInd", enquiryOption.csOptionID);

                    jsonDelegatedTeamMember.put("data", jsonData);
                    jsonDelegatedTeamMember.put("lang",CommonMethods.getLangCode());

                    Logger.errorLog("Set Delegated TM Param", jsonDelegatedTeamMember.toString());

                    AppResponse appResponse = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/setdelegateteammember", jsonDelegatedTeamMember.toString(), true);

                    //Check Response Code
                    if (appResponse.getStatusCode() == 200) {
                        String contentData = appResponse.getContentData();
                        Logger.errorLog(contentData);

                        JSONObject jsonResponse = new JSONObject(contentData);

                        setDelegatedTeamMemberHandler.obtainMessage(1, jsonResponse).sendToTarget();

                    } else {
                        setDelegatedTeamMemberHandler.sendEmptyMessage(-1);
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    String errorMessage = myContext.getResources().getString(R.string.id_network_response_failure);
                    setDelegatedTeamMemberHandler.obtainMessage(0, errorMessage).sendToTarget();
                }

            }
        }).start();
    }

    /**
     * Clears the delegate by posting to the same endpoint as saveDelegatedTeamMember. Every member
     * field and the enquiry option are empty strings, so the source item id and type are the only
     * real values sent.
     */
    public void deleteDelegatedTeamMember(final String csBusinessId,final CommonEnum.SourceItemType sourceItemType){
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_save), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        new Thread(new Runnable() {
            @Override
            public void run() {

                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);

                try {

                    JSONObject jsonDelegatedTeamMember = new JSONObject();

                    JSONObject jsonData = new JSONObject();
                    jsonData.put("SourceItemId", csBusinessId);
                    jsonData.put("SourceItemTypeId", sourceItemType.getValue());
                    jsonData.put("TeamMemberUserId", "");
                    jsonData.put("TeamMemberEmail", "");
                    jsonData.put("TeamMemberCountry", "");
                    jsonData.put("TeamMemberDialingCode", "");
                    jsonData.put("TeamMemberPhoneNo", "");
                    jsonData.put("PostEnquiriesToInd", "");

                    jsonDelegatedTeamMember.put("data", jsonData);
                    jsonDelegatedTeamMember.put("lang",CommonMethods.getLangCode());

                    Logger.errorLog("Set Delegated TM Param", jsonDelegatedTeamMember.toString());

                    // The reply goes to deleteDelegatedTeamMemberHandler, which also requires
                    // SourceItemId and SourceItemTypeId in the result before reporting success.
                    AppResponse appResponse = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/setdelegateteammember", jsonDelegatedTeamMember.toString(), true);

                    //Check Response Code
                    if (appResponse.getStatusCode() == 200) {
                        String contentData = appResponse.getContentData();
                        Logger.errorLog(contentData);

                        JSONObject jsonResponse = new JSONObject(contentData);

                        deleteDelegatedTeamMemberHandler.obtainMessage(1, jsonResponse).sendToTarget();

                    } else {
                        deleteDelegatedTeamMemberHandler.sendEmptyMessage(-1);
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    String errorMessage = myContext.getResources().getString(R.string.id_network_response_failure);
                    deleteDelegatedTeamMemberHandler.obtainMessage(0, errorMessage).sendToTarget();
                }

            }
        }).start();
    }

    //--- Event Section
    public void setListener(DelegatedMemberListener delegatedMemberListener) {
        this.delegatedMemberListener = delegatedMemberListener;
    }

    /**
     * Overloads differ only by listener type, so each call sets one of the three fields and leaves
     * the others as they were.
     */
    public void setListener(SaveDelegatedMemberListener saveDelegatedMemberListener){
        this.saveDelegatedMemberListener=saveDelegatedMemberListener;
    }

    public void setListener(MyListingListener myListingListener) {
        this.myListingListener = myListingListener;
    }

    /**
     * Receives the parsed team list, possibly empty or partial, on the handler's thread.
     */
    public interface MyListingListener extends EventListener {
        public void onGetMyList(ArrayList<TeamMember> arrayList);
    }

    /**
     * Called only when the reply contains a delegate, never for errors or an absent delegate.
     */
    public interface DelegatedMemberListener extends EventListener {
        public void onGetDelegatedMember(TeamMember teamMember);
    }
    public interface SaveDelegatedMemberListener extends EventListener{
        /**
         * success is true only for a success status and is used for both save and delete results.
         */
        public void onSaveDelegatedMember(boolean success);
    }
}
