/*
 * Sends a message request, changes the status of one, and fetches contacts together with pending
 * requests, using the app's HTTP helper on a new background thread for each call. While a call
 * runs, a progress dialog blocks the screen; it cannot be cancelled. Each worker builds a JSON
 * body and PUTs it to a path under the release base URL. It then posts a code to a Handler: 1 with
 * the parsed reply for HTTP 200, -1 for any other status, and 0 with an error text when an
 * exception is thrown. Sending and status changes report through messageRequestHandler to
 * MessageRequestListener. The fetch reports through getRequestsHandler, which builds
 * ChatContactInfo lists for GetMessageRequestsListener. All three calls share the progressDialog
 * field, so each call is expected to finish before the next one starts.
 */
package com.ixsavel.workapp_v2.message.classes;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.ContactInfo;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.xmpp.MyXMPP;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.EventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageRequestApiCall
{
    /**
     * Each call replaces this with its own dialog, and the handler dismisses whichever dialog is
     * current. A second call made before the first reply arrives means the first dialog is never
     * dismissed by reference.
     */
    private ProgressDialog progressDialog = null;
    private Context myContext;
    private String csUserId;
    /**
     * messageRequestHandler calls this without a null check on a success or failed reply. It is
     * therefore set before sendRequest or changeRequestStatus is used.
     */
    private MessageRequestListener sendRequestListener = null;
    private GetMessageRequestsListener getMessageRequestsListener = null;
    /**
     * Neither list is cleared anywhere, so each getMessageRequests reply appends to what earlier
     * replies added. The same list instance is handed to the listener every time.
     */
    private ArrayList<ChatContactInfo> requestsList = new ArrayList<>();
    private ArrayList<ChatContactInfo> contactList = new ArrayList<>();
    /**
     * Saved so the handler, which runs later on the Handler's thread, knows whether to parse
     * message requests; only the value 1 does so.
     */
    private int resultFrom;
    /**
     * onSuccess fires when the reply's result.status is "success". onFailure receives the server's
     * "reason" text when the status is "failed".
     */
    public interface MessageRequestListener extends EventListener
    {
        void onSuccess();
        void onFailure(String msg);
    }

    /**
     * onFailure fires for codes 0 and -1 only, not for JSON parse errors. The two list callbacks
     * fire only when their list is non-empty.
     */
    public interface GetMessageRequestsListener extends EventListener
    {
        void onFailure();

        void onGetContactsList(ArrayList<ChatContactInfo> contactsList, int resultCount);

        void onGetRequestsList(ArrayList<ChatContactInfo> requestList);
    }

    /**
     * Both Handler fields are created along with this object, and a Handler built with no Looper
     * argument binds to the constructing thread's Looper. Construct this object on the UI thread
     * so that handleMessage can touch the dialogs.
     */
    public MessageRequestApiCall(Context context, String userId)
    {
        myContext = context;
        csUserId = userId;
    }

    public void setMessageRequestListener(MessageRequestListener listener)
    { sendRequestListener = listener; }

    public void setGetMessageRequestsListener(GetMessageRequestsListener listener)
    { getMessageRequestsListener = listener; }

    /**
     * The body is {"data":{"userid","message"},"debug":"0","lang"}. The dialog is shown on the
     * calling thread before the worker starts, so this must be called from the UI thread.
     */
    public void sendRequest(String csMessageBody)
    {
        progressDialog = ProgressDialog.show(myContext, "",
                myContext.getResources().getString(R.string.id_sending_message), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                HttpAppRequest request = new HttpAppRequest(myContext);
                AppResponse response;
                JSONObject json_param;
                try
                {
                    json_param = new JSONObject();
                    JSONObject data = new JSONObject();
                    data.put("userid", csUserId);
                    data.put("message", csMessageBody);
                    json_param.put("data", data);
                    String lang = CommonMethods.getLangCode();
                    json_param.put("debug", "0");
                    json_param.put("lang", lang);

                    Log.e(AppConstants.TAG, "Send Request Params= " + json_param.toString());
                    response = request.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/sendmessagerequest", json_param.toString(), true);
                    // Only an HTTP 200 reply is parsed. If its body is not valid JSON, the
                    // JSONException lands in the catch below and produces code 0, not -1.
                    if(response.getStatusCode() ==  HttpURLConnection.HTTP_OK)
                    {
                        String strResponse = response.getContentData();
                        Log.e(AppConstants.TAG, strResponse);

                        JSONObject jRemark = new JSONObject(strResponse);
                        messageRequestHandler.obtainMessage(1, jRemark).sendToTarget();
                    }
                    else
                        messageRequestHandler.sendEmptyMessage(-1);
                }
                catch (Exception e)
                {
                    // Any exception, including a bad reply body, is reported as the generic
                    // network-failure text.
                    e.printStackTrace();
                    String strErrorMsg = myContext.getResources().
                            getString(R.string.id_network_response_failure);
                    messageRequestHandler.obtainMessage(0, strErrorMsg).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * csStatus selects the dialog text: 1 adding contact, 2 decline, 3 resend, any other value
     * cancel. The number is also sent to the server unchanged. appContact is read only when
     * csStatus is 3.
     */
    public void changeRequestStatus(int csStatus, AppContact appContact)
    {
        if(csStatus == 1)
            progressDialog = ProgressDialog.show(myContext, "",
                    myContext.getResources().getString(R.string.id_adding_contact), true);
        else if(csStatus == 2)
            progressDialog = ProgressDialog.show(myContext, "",
                    myContext.getResources().getString(R.string.id_decline), true);
        else if(csStatus == 3)
            progressDialog = ProgressDialog.show(myContext, "",
                    myContext.getResources().getString(R.string.id_resend), true);
        else
            progressDialog = ProgressDialog.show(myContext, "",
                    myContext.getResources().getString(R.string.id_cancel), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                HttpAppRequest request = new HttpAppRequest(myContext);
                AppResponse response;
                JSONObject json_param;
                try
                {
                    json_param = new JSONObject();
                    JSONObject data = new JSONObject();
                    data.put("userid", csUserId);
                    // A value outside 1 to 3 is still sent as-is; only the dialog text treats it
                    // as cancel.
                    data.put("status", csStatus);
                    if(csStatus == 3)
                        data.put("message", appContact.csRequestMessage);
                    json_param.put("data", data);
                    String lang = CommonMethods.getLangCode();
                    // Sent as the number 0 here, while sendRequest sends the string "0".
                    json_param.put("debug", 0);
                    json_param.put("lang", lang);

                    Log.e(AppConstants.TAG, "Send Request Params= " + json_param.toString());
                    response = request.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/interactonmessagerequest", json_param.toString(), true);
                    if(response.getStatusCode() ==  HttpURLConnection.HTTP_OK)
                    {
                        String strResponse = response.getContentData();
                        Log.e(AppConstants.TAG, strResponse);

                        JSONObject jRemark = new JSONObject(strResponse);
                        messageRequestHandler.obtainMessage(1, jRemark).sendToTarget();
                    }
                    else
                        messageRequestHandler.sendEmptyMessage(-1);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    String strErrorMsg = myContext.getResources().
                            getString(R.string.id_network_response_failure);
                    messageRequestHandler.obtainMessage(0, strErrorMsg).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * The dialog is dismissed first for every outcome, including -1, which shows the network
     * failure text and calls no listener.
     */
    Handler messageRequestHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            progressDialog.dismiss();
            // The reply must contain result.status. If result or status is missing, or the status
            // is neither "success" nor "failed", the dialog closes and no callback fires.
            if (msg.what == 1)
            {
                try
                {
                    JSONObject jRemark = (JSONObject) msg.obj;
                    if (jRemark.has("result"))
                    {
                        JSONObject jResult = jRemark.getJSONObject("result");
                        if (jResult.has("status"))
                        {
                            String csStatus = jResult.getString("status");
                            if (csStatus.equalsIgnoreCase("success"))
                                sendRequestListener.onSuccess();
                            else if(csStatus.equalsIgnoreCase("failed"))
                            {
                                // A "failed" reply without "reason" throws here; the catch below
                                // shows that error instead of calling onFailure.
                                String strReason = jResult.getString("reason");
                                sendRequestListener.onFailure(strReason);
                            }
                        }
                    }
                }
                catch (JSONException e)
                {
                    // JSON errors show the exception text and call no listener.
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            }
            else if (msg.what == 0)
            {
                String msgStr = (String) msg.obj;
                CommonMethods.showMessageBox("", msgStr, myContext);
            }
            else if (msg.what == -1)
                CommonMethods.showMessageBox("", myContext.getResources().
                        getString(R.string.id_network_response_failure), myContext);
        }
    };

    /**
     * Unlike the other two calls, the body has no "data" envelope:
     * {"request_type":"all","lang","resultfrom"}. The parameter is also kept in resultFrom for the
     * handler.
     */
    public void getMessageRequests(int resultfrom)
    {
        resultFrom = resultfrom;
        progressDialog = ProgressDialog.show(myContext, "",
                myContext.getResources().getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                HttpAppRequest request = new HttpAppRequest(myContext);
                AppResponse response;
                JSONObject json_param;
                try
                {
                    json_param = new JSONObject();
                    json_param.put("request_type", "all");
                    json_param.put("lang", CommonMethods.getLangCode());
                    json_param.put("resultfrom", resultfrom);
                    Log.e(AppConstants.TAG, "Get Request Params= " + json_param.toString());
                    response = request.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/contactsandrequestsV2", json_param.toString(), true);
                    if(response.getStatusCode() ==  HttpURLConnection.HTTP_OK)
                    {
                        String strResponse = response.getContentData();
                        Log.e("REQUESTS", strResponse);

                        JSONObject jRemark = new JSONObject(strResponse);
                        getRequestsHandler.obtainMessage(1, jRemark).sendToTarget();
                    }
                    else
                        getRequestsHandler.sendEmptyMessage(-1);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    String strErrorMsg = myContext.getResources().
                            getString(R.string.id_network_response_failure);
                    getRequestsHandler.obtainMessage(0, strErrorMsg).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Parses the optional "contacts" block first, then, only when resultFrom is 1, the optional
     * "messagerequests" array. Any missing required key throws and aborts the rest of the parse.
     */
    Handler getRequestsHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            progressDialog.dismiss();
            if (msg.what == 1)
            {
                try
                {
                    JSONObject jRemark = (JSONObject) msg.obj;
                    // When this block is present, contacts.summary.totalresults and
                    // contacts.contacts are required. The "avatar" object is required on every
                    // entry.
                    if(jRemark.has("contacts"))
                    {
                        JSONObject jContacts = jRemark.getJSONObject("contacts");
                        JSONObject jSummary = jContacts.getJSONObject("summary");
                        // This is the server's total, not the size of this reply's array. It is
                        // passed to onGetContactsList alongside the accumulated list.
                        int contactsCount = jSummary.getInt("totalresults");
            
                        JSONArray jAllContacts = jContacts.getJSONArray("contacts");
                        for (int i = 0; i < jAllContacts.length(); i++)
                        {
                            JSONObject json_data = jAllContacts.getJSONObject(i);
                            String csUserId = json_data.getString("userid");
                            String csUserName = json_data.getString("username");
                            String csFirstName = json_data.getString("firstname");
                            String csLastName = json_data.getString("lastname");
                            String csNickName = json_data.getString("nickname");
                            String csPhoneNumber = json_data.getString("mobilenumber")
                    ;
                            // required field; the value itself is not used
                            json_data.getString("thread_id");
                            String csEJabberdID = "";
                            if (json_data.has("ejabberd_id"))
                                csEJabberdID = json_data.getString("ejabberd_id");
            
                            long nContactModifiedDate = 0;
                            if (json_data.has("contact_modified"))
                                nContactModifiedDate = json_data.getLong("contact_modified");
            
                            if (csPhoneNumber == null)
                                csPhoneNumber = "";
                            // Strips spaces and dashes, so "+1 555-0100" becomes "+15550100".
                            csPhoneNumber = csPhoneNumber.replace(" ", "");
                            csPhoneNumber = csPhoneNumber.replace("-", "");
            
                            // required field; the value itself is not used
                            json_data.getInt("isSameCountry");
            
                            JSONObject jAvatar = json_data.getJSONObject("avatar");
                            MediaInfo mediaInfo = null;
                            // Avatar URLs are set only when "small" exists, and then "medium" and
                            // "large" are required too. Otherwise mediaInfo stays null.
                            if (jAvatar.has("small"))
                            {
                                String strSmallUrl = jAvatar.getString("small");
                                String strMediumUrl = jAvatar.getString("medium");
                                String strLargeUrl = jAvatar.getString("large");
                                mediaInfo = new MediaInfo(-1, "", strSmallUrl, strMediumUrl, strLargeUrl);
                            }
            
                            // The thread ID puts the numerically smaller user ID first. For buddy
                            // 42 and own ID 17, it starts as "42_17"; since 42 > 17, it becomes
                            // "17_42". For buddy 5 it stays "5_17". The comparison is numeric, so
                            // 9 and 10 give "9_10".
                            int nBuddyID = Integer.valueOf(csUserId);
                            int nMyBuddyID = Integer.valueOf(AppConstants.appContact.csUserID);
                            String threadID = csUserId + "_" + AppConstants.appContact.csUserID;
                            if(nBuddyID > nMyBuddyID)
                                threadID = AppConstants.appContact.csUserID + "_" + csUserId;
            
                            ContactInfo contactInfo = new ContactInfo();
                            contactInfo.csPhoneNumber = csPhoneNumber;
            
                            AppContact buddy = new AppContact();
                            buddy.csUserID = csUserId;
                            // An empty or absent ejabberd_id leaves the buddy with no JID.
                            if (csEJabberdID != null && csEJabberdID.length() > 0)
                                buddy.csEJabberedId = MyXMPP.createEntityBareJID(csEJabberdID);
                            else
                                buddy.csEJabberedId = null;
                            buddy.csUserName = csUserName;
                            buddy.csEmail = csUserName;
                            buddy.csFirstName = csFirstName;
                            buddy.csLastName = csLastName;
                            buddy.csNickName = csNickName;
                            buddy.contactInfo = contactInfo;
                            buddy.mediaInfo = mediaInfo;
                            buddy.nModifiedDate = nContactModifiedDate;
                            // Entries from the contacts block are always marked as added,
                            // unblocked and not requested.
                            buddy.isBlocked = false;
                            buddy.csThreadID = threadID;
                            buddy.isRequested = false;
                            buddy.isContactAdded = true;
            
                            ChatContactInfo contact = new ChatContactInfo(buddy, null);
                            contact.eContactType = ChatContactInfo.ContactType.eContact;
                            contactList.add(contact);
                        }
            
                        // Because contactList only grows, this fires whenever any earlier or
                        // current reply added a contact.
                        if(getMessageRequestsListener != null && contactList.size() > 0)
                            getMessageRequestsListener.onGetContactsList(contactList, contactsCount);
                    }

                    // Any resultFrom other than 1 ends parsing after the contacts block, so
                    // requests are never read for those calls.
                    if(resultFrom != 1)
                        return;

                    else if(jRemark.has("messagerequests"))
                    {
                        JSONArray jAllRequests = jRemark.getJSONArray("messagerequests");
                        for (int i = 0; i < jAllRequests.length(); i++)
                        {
                            JSONObject json_data = jAllRequests.getJSONObject(i);
                            String requestTyp = json_data.getString("request_type");
                            String csUserId = json_data.getString("userid");
                            String csUserName = json_data.getString("username");
                            String csFirstName = json_data.getString("firstname");
                            String csLastName = json_data.getString("lastname");
                            String csNickName = json_data.getString("nickname");
                            String csPhoneNumber = json_data.getString("mobilenumber");
                            // required field; the value itself is not used
                            json_data.getString("thread_id");
                            String requestMsg = json_data.getString("message");
                            String csEJabberdID = "";
                            if (json_data.has("ejabberd_id"))
                                csEJabberdID = json_data.getString("ejabberd_id");
            
                            long nContactModifiedDate = 0;
                            if (json_data.has("contact_modified"))
                                nContactModifiedDate = json_data.getLong("contact_modified");
            
                            if (csPhoneNumber == null)
                                csPhoneNumber = "";
                            csPhoneNumber = csPhoneNumber.replace(" ", "");
                            csPhoneNumber = csPhoneNumber.replace("-", "");
            
                            // The server sends these flags as strings; only "1" sets them true,
                            // and any other value leaves them false.
                            String strIsBlocked = json_data.getString("is_blocked");
                            boolean isBlocked = false;
                            if (strIsBlocked.equalsIgnoreCase("1"))
                                isBlocked = true;
            
                            // required field; the value itself is not used
                            json_data.getInt("isSameCountry");
            
                            String strIsContact = json_data.getString("is_contact");
                            boolean isContactAdded = false;
                            if (strIsContact.equalsIgnoreCase("1"))
                                isContactAdded = true;
            
                            // Same avatar rule as for contacts: "avatar" is required, and the URLs
                            // are read only when "small" is present.
                            JSONObject jAvatar = json_data.getJSONObject("avatar");
                            MediaInfo mediaInfo = null;
                            if (jAvatar.has("small"))
                            {
                                String strSmallUrl = jAvatar.getString("small");
                                String strMediumUrl = jAvatar.getString("medium");
                                String strLargeUrl = jAvatar.getString("large");
                                mediaInfo = new MediaInfo(-1, "", strSmallUrl, strMediumUrl, strLargeUrl);
                            }
            
                            int nBuddyID = Integer.valueOf(csUserId);
                            int nMyBuddyID = Integer.valueOf(AppConstants.appContact.csUserID);
                            String threadID = csUserId + "_" + AppConstants.appContact.csUserID;
                            if(nBuddyID > nMyBuddyID)
                                threadID = AppConstants.appContact.csUserID + "_" + csUserId;
            
                            ContactInfo contactInfo = new ContactInfo();
                            contactInfo.csPhoneNumber = csPhoneNumber;
            
                            AppContact buddy = new AppContact();
                            buddy.csUserID = csUserId;
                            if (csEJabberdID != null && csEJabberdID.length() > 0)
                                buddy.csEJabberedId = MyXMPP.createEntityBareJID(csEJabberdID);
                            else
                                buddy.csEJabberedId = null;
                            buddy.csUserName = csUserName;
                            buddy.csFirstName = csFirstName;
                            buddy.csLastName = csLastName;
                            buddy.csNickName = csNickName;
                            buddy.contactInfo = contactInfo;
                            buddy.mediaInfo = mediaInfo;
                            buddy.nModifiedDate = nContactModifiedDate;
                            // Unlike contacts, csEmail is not filled here. The request type, the
                            // blocked flag and the message come from the reply.
                            buddy.csRequest_type = requestTyp;
                            buddy.isBlocked = isBlocked;
                            buddy.csThreadID = threadID;
                            buddy.csRequestMessage = requestMsg;
                            // Request entries are marked as requested, and their added flag comes
                            // from is_contact. csRequestMessage is what changeRequestStatus
                            // resends for status 3.
                            buddy.isRequested = true;
                            buddy.isContactAdded = isContactAdded;
            
                            ChatContactInfo contact = new ChatContactInfo(buddy, null);
                            contact.eContactType = ChatContactInfo.ContactType.eContact;
                            requestsList.add(contact);
                        }

                        // Fires with the accumulated list, so requests from earlier fetches are
                        // included.
                        if(getMessageRequestsListener != null && requestsList.size() > 0)
                            getMessageRequestsListener.onGetRequestsList(requestsList);
                    }
                }
                catch (JSONException e)
                {
                    // A parse error shows its message without calling onFailure. onGetContactsList
                    // may already have fired before the error.
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            }
            else if (msg.what == 0)
            {
                // Code 0 shows the error text and then calls onFailure. Code -1 calls onFailure
                // without any message box, unlike messageRequestHandler, which shows the text and
                // calls nothing.
                String msgStr = (String) msg.obj;
                CommonMethods.showMessageBox("", msgStr, myContext);
                if(getMessageRequestsListener != null)
                    getMessageRequestsListener.onFailure();
            }
            else if (msg.what == -1 && getMessageRequestsListener != null)
                getMessageRequestsListener.onFailure();
        }
    };

}
