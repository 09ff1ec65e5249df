package com.ixsavel.workapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.UploadFile;
import com.ixsavel.workapp_v2.message.classes.AppMessage;
import com.ixsavel.workapp_v2.message.classes.Conversation;
import com.ixsavel.xmpp.BlockUnBlockContact;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for one conversation. It sends messages, adds, blocks or unblocks the contact, deletes
 * messages or threads, and handles permission results. Each network call runs on its own thread
 * and reports to a handler: what=1 carries the parsed JSON response, 0 carries an error string
 * after an exception, and -1 means a non-200 status.
 */
public class ViewMessagesActivity extends Activity implements View.OnClickListener, UploadFile.UploadFileListener, BlockUnBlockContact.BlockUnBlockListener
{

    EditText edit_message;
    Conversation conversation;

    ImageView img_mic;
    ListView message_list;

    ConversationAdapter conversationAdapter;
    ArrayList<AppMessage> messageList = new ArrayList<AppMessage>();
    ViewMessagesActivity myContext;

    AppContact selectedAppContact = null;
    AppMessage selectedMessage = null;
    String csChatID = "";
    String csType = "";
    String csItemID = "";
    boolean isPhoto = false;
    boolean isCamera = false;
    int nDuration = 0;
    MessageModuleParser messageModuleParser;


    ProgressDialog progressDialog;

    /**
     * Picks both the progress text and the "mode" sent by addInContacts. Any value other than eAdd
     * or eBlock, eNone included, is treated as unblock.
     */
    public ContactUpdateOptions eContactUpdateOption = ContactUpdateOptions.eNone;

    public enum ContactUpdateOptions
    {
        eAdd,
        eBlock,
        eUnBlock,
        eNone
    }

    /**
     * Preconditions: selectedMessage, conversation and edit_message are set, and
     * selectedAppContact is set for a single thread.
     */
    public void populateSendJSON(boolean isFromTextMessage)
    {

        CommonMethods.addActionPerformedEventSectionOnFlurry("MESSAGE_VIEW", "Message","Send_Attachments");

        edit_message.clearFocus();

        // A message counts as non-empty if it has text, media info or document info. csMessageText
        // must not be null because length() is called on it. An empty message shows a notice,
        // clears the input and returns without sending.
        if((selectedMessage.csMessageText.length() > 0) || (selectedMessage.mediaInfo != null) || (selectedMessage.documentInfo != null))
        {

        }
        else
        {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_empty_message_detail), myContext);
            if(edit_message.getText().toString().length() > 0)
            {
                edit_message.setText("");
            }
            enableEditMessageLayout();
            return;
        }

        // The message is added to the list before the request starts, so it shows at once. On
        // failure it stays in the list and is only marked eFailed.
        messageList.add(selectedMessage);

        // Scrolls to the last row, so the adapter count must already include the new message.
        message_list.setSelection(conversationAdapter.getCount() - 1);

        if(isFromTextMessage == true)
        {
            // Clear the View
            edit_message.setText("");
        }

        ArrayList<String> userArrayList = new ArrayList<String>();
        ArrayList<String> groupArrayList = new ArrayList<String>();
        ArrayList<String> emailArrayList = new ArrayList<String>();
        // Recipients depend on the thread type. A single thread sends to the selected contact
        // only. A multi thread sends to every participant except the current user, whose ID is
        // compared case-insensitively. A group thread sends only the group ID. Any other type
        // leaves both lists empty. The email list is never filled here.
        if(conversation.eChatType == Conversation.ChatThreadType.eSingle)
        {
            userArrayList.add(selectedAppContact.csUserID);
        }
        else if(conversation.eChatType == Conversation.ChatThreadType.eMulti)
        {
            for(AppContact appContact:conversation.appContactList)
            {
                if(appContact.csUserID.equalsIgnoreCase(AppConstants.appContact.csUserID))
                {
                    continue;
                }
                userArrayList.add(appContact.csUserID);
            }
        }
        else if(conversation.eChatType == Conversation.ChatThreadType.eGroup)
        {
            groupArrayList.add(conversation.groupInfo.csGroupID);
        }

        img_mic.setVisibility(View.GONE);
        sendMessageToServer(userArrayList,emailArrayList,groupArrayList);

    }


    /**
     * Builds the send request and PUTs it to "/mnw" on a background thread. selectedMessage is
     * read when the thread runs, not when this method is called.
     */
    public void sendMessageToServer(final ArrayList userIDsArrayList,final ArrayList emailArrayList,final ArrayList groupArrayList)
    {
        new Thread(new Runnable()
            {
                public void run()
                {
                    HttpAppRequest jsonRequest = new HttpAppRequest(myContext);
                    try
                    {
                        JSONObject paramObject = new JSONObject();

                        JSONObject dataObject = new JSONObject();
                        JSONObject threadObject = new JSONObject();

                        JSONArray userArray = new JSONArray();
                        JSONArray emailArray = new JSONArray();
                        JSONArray groupArray = new JSONArray();
                        JSONArray imageArray = new JSONArray();
                        JSONArray forwardArray = new JSONArray();


                        // Each user ID becomes an object, e.g. IDs a and b give
                        // [{"id":"a"},{"id":"b"}].
                        for(int i = 0;i < userIDsArrayList.size();i++)
                        {
                            JSONObject userObject = new JSONObject();
                            userObject.put("id", userIDsArrayList.get(i));
                            userArray.put(userObject);
                        }

                        paramObject.put("users_to_send", userArray);
                        paramObject.put("groups_to_send", groupArray);
                        paramObject.put("emails_to_send", emailArray);
                        paramObject.put("forward_messages", forwardArray);

                        // The message has a single type, so at most one entry reaches "images".
                        // Images read mediaInfo and send an empty duration. Audio and video read
                        // documentInfo and send the duration as a string, e.g. nDuration 42
                        // becomes "42". A typed message whose info object is null sends no
                        // attachment.
                        if (selectedMessage.eAppMessageType == AppMessage.AppMessageType.eImage && selectedMessage.mediaInfo != null)
                        {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("url", selectedMessage.mediaInfo.csMediaFull);
                            jsonObject.put("title", selectedMessage.mediaInfo.csMediaTitle);
                            jsonObject.put("type", "image");
                            jsonObject.put("duration", "");
                            imageArray.put(jsonObject);
                        }

                        if (selectedMessage.eAppMessageType == AppMessage.AppMessageType.eAudio && selectedMessage.documentInfo != null)
                        {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("url", selectedMessage.documentInfo.csDocumentURL);
                            jsonObject.put("title", selectedMessage.documentInfo.csDocumentName);
                            jsonObject.put("type", "audio");
                            jsonObject.put("duration", String.valueOf(selectedMessage.documentInfo.nDuration));
                            imageArray.put(jsonObject);
                        }

                        if (selectedMessage.eAppMessageType == AppMessage.AppMessageType.eVideo && selectedMessage.documentInfo != null)
                        {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("url", selectedMessage.documentInfo.csDocumentURL);
                            jsonObject.put("title", selectedMessage.documentInfo.csDocumentName);
                            jsonObject.put("type", "video");
                            jsonObject.put("duration", String.valueOf(selectedMessage.documentInfo.nDuration));
                            imageArray.put(jsonObject);
                        }

                        // share_type and share_id stay empty strings unless csType and csItemID
                        // were set. A new group is never requested.
                        dataObject.put("message", selectedMessage.csMessageText);
                        dataObject.put("share_type", csType);
                        dataObject.put("share_id", csItemID);
                        dataObject.put("images",imageArray);
                        paramObject.put("data", dataObject);
                        paramObject.put("thread_id", csChatID);
                        paramObject.put("create_group","0");
                        paramObject.put("group_name","");
                        paramObject.put("lang", CommonMethods.getLangCode());

                        Log.e(AppConstants.TAG, "Send AppMessage Param =  " + paramObject.toString());

                        AppResponse jsonResponse = jsonRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/mnw", paramObject.toString(), true);

                        // Only status 200 is parsed. The body is read line by line, each line gets
                        // the platform line separator appended, and the whole text is parsed as
                        // one JSON object.
                        if(jsonResponse.getStatusCode() == 200)
                        {
                            InputStream stream = jsonResponse.getContent();
                            BufferedReader streamReader = new BufferedReader(new InputStreamReader(stream));
                            StringBuffer responseStrBuilder = new StringBuffer("");

                            String inputStr;

                            String newLine = System.getProperty("line.separator");

                            while ((inputStr = streamReader.readLine()) != null)


                                responseStrBuilder.append(inputStr + newLine);

                            streamReader.close();

                            String content = responseStrBuilder.toString();
                            Log.e(AppConstants.TAG, content);

                            JSONObject responseObj = new JSONObject(content);

                            sendMessageHandler.obtainMessage(1,responseObj).sendToTarget();

                        }
                        else
                        {
                            sendMessageHandler.sendEmptyMessage(-1);
                            selectedMessage.eAppMessageStatus = AppMessage.AppMessageStatus.eFailed;
                        }

                    }
                    catch(Exception e)
                    {

                        e.printStackTrace();
                        // An exception marks the message failed and posts code 0 with the
                        // localized network error. This also covers a 200 response whose body does
                        // not parse as a JSON object.
                        selectedMessage.eAppMessageStatus = AppMessage.AppMessageStatus.eFailed;
                        String errMessage = myContext.getResources().getString(R.string.id_network_response_failure);
                        sendMessageHandler.obtainMessage(0,errMessage).sendToTarget();

                    }
                }
            }).start();
    }


    /**
     * Sends a one-user request to "/cbu". Only the add dialog is explicitly made non-cancelable,
     * both by the back key and by touching outside.
     */
    public void addInContacts()
    {
        if(eContactUpdateOption == ContactUpdateOptions.eAdd)
            progressDialog = ProgressDialog.show(ViewMessagesActivity.this, "", getResources().getString(R.string.id_adding_contact), true);
        else if(eContactUpdateOption == ContactUpdateOptions.eBlock)
            progressDialog = ProgressDialog.show(ViewMessagesActivity.this, "", getResources().getString(R.string.id_block_contact), true);
        else
            progressDialog = ProgressDialog.show(ViewMessagesActivity.this, "", getResources().getString(R.string.id_unblock_contact), true);


        if(eContactUpdateOption == ContactUpdateOptions.eAdd)
        {
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        new Thread(new Runnable()
            {
                public void run()
                {
                    HttpAppRequest jsonRequest = new HttpAppRequest(myContext);
                    try
                    {
                        JSONObject paramObject = new JSONObject();
                        JSONObject dataObject = new JSONObject();
                        JSONObject threadObject = new JSONObject();

                        JSONArray userArray = new JSONArray();
                        JSONObject userObject = new JSONObject();
                        // selectedAppContact must not be null; "data" holds exactly one {"id":
                        // userID} entry.
                        userObject.put("id", selectedAppContact.csUserID);
                        userArray.put(userObject);

                        paramObject.put("data", userArray);
                        paramObject.put("lang", CommonMethods.getLangCode());
                        // Uses the same three-way choice as the dialog text above, so the dialog
                        // and the request always agree.
                        if(eContactUpdateOption == ContactUpdateOptions.eAdd)
                            paramObject.put("mode", "add");
                        else if(eContactUpdateOption == ContactUpdateOptions.eBlock)
                            paramObject.put("mode", "block");
                        else
                            paramObject.put("mode", "unblock");

                        Log.e(AppConstants.TAG, "Send AppMessage Param =  " + paramObject.toString());

                        AppResponse jsonResponse = jsonRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/cbu", paramObject.toString(), true);

                        if (jsonResponse.getStatusCode() == 200)
                        {
                            InputStream stream = jsonResponse.getContent();
                            BufferedReader streamReader = new BufferedReader(new InputStreamReader(stream));
                            StringBuffer responseStrBuilder = new StringBuffer("");

                            String inputStr;

                            String newLine = System.getProperty("line.separator");

                            while ((inputStr = streamReader.readLine()) != null)


                                responseStrBuilder.append(inputStr + newLine);

                            streamReader.close();

                            String content = responseStrBuilder.toString();

                            JSONObject responseObj = new JSONObject(content);
                            Log.e(AppConstants.TAG, content);
                            updateContactHandler.obtainMessage(1, responseObj).sendToTarget();
                        } else
                            updateContactHandler.sendEmptyMessage(-1);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        String errMessage = myContext.getResources().getString(R.string.id_network_response_failure);
                        updateContactHandler.obtainMessage(0,errMessage).sendToTarget();
                    }
                }
            }).start();
    }


    /**
     * On Yes, deletes the whole current thread by passing csChatID in thread mode. On No, the
     * dialog just closes.
     */
    public void removeConversation(boolean isConversation,String csMessageID )
    {
        try
        {
            String messageStr = String.format(getResources().getString(R.string.id_do_you_want_to_delete_text), getResources().getString(R.string.id_messages));

            final AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));


            alert.setMessage(messageStr);
            alert.setTitle(getResources().getString(R.string.id_do_you_want_to_delete));

            alert.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener()
            {

                public void onClick(DialogInterface dialog, int which)
                {
                    ArrayList<String> selectedId = new ArrayList<String>();
                    selectedId.add(csChatID);
                    deleteMessages(selectedId,true);
                    dialog.cancel();
                }
            });


            alert.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener()
            {

                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.cancel();
                }
            });
            alert.show();

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * PUTs to "/mdf" with one {"id": csMessageID} in "message_id". The type is "message" when
     * isConversation is true and "chat" otherwise.
     */
    public void deleteConversation(boolean isConversation,String csMessageID )
    {
        progressDialog = ProgressDialog.show(ViewMessagesActivity.this, "", getResources().getString(R.string.id_deleting), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);


        new Thread(new Runnable()
        {
            public void run()
            {
                HttpAppRequest jsonRequest = new HttpAppRequest(myContext);
                try
                {
                    JSONObject paramObject = new JSONObject();
                    JSONObject dataObject = new JSONObject();
                    JSONObject threadObject = new JSONObject();

                    if(isConversation)
                    {
                        dataObject.put("type", "message");
                    }
                    else
                    {
                        dataObject.put("type", "chat");
                    }
                    paramObject.put("data",dataObject);


                    JSONArray userArray = new JSONArray();
                    JSONObject userObject = new JSONObject();
                    userObject.put("id", csMessageID);
                    userArray.put(userObject);



                    paramObject.put("message_id", userArray);

                    paramObject.put("lang", CommonMethods.getLangCode());

                    Log.e(AppConstants.TAG, "AppMessage Delete Param = " + paramObject.toString());

                    AppResponse jsonResponse = jsonRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/mdf", paramObject.toString(), true);

                    if (jsonResponse.getStatusCode() == 200) {
                        InputStream stream = jsonResponse.getContent();
                        BufferedReader streamReader = new BufferedReader(new InputStreamReader(stream));
                        StringBuffer responseStrBuilder = new StringBuffer("");
                        String inputStr;
                        String newLine = System.getProperty("line.separator");
                        while ((inputStr = streamReader.readLine()) != null)
                            responseStrBuilder.append(inputStr + newLine);

                        streamReader.close();
                        String content = responseStrBuilder.toString();
                        Log.e(AppConstants.TAG, content);
                        JSONObject responseObj = new JSONObject(content);
                        Log.e(AppConstants.TAG, content);
                        deleteConversationHandler.obtainMessage(1, responseObj).sendToTarget();
                    } else
                        deleteConversationHandler.sendEmptyMessage(-1);
                } catch (Exception e)
                {
                    e.printStackTrace();
                    String errMessage = myContext.getResources().getString(R.string.id_network_response_failure);
                    deleteConversationHandler.obtainMessage(0,errMessage).sendToTarget();
                }
            }
        }).start();
    }

    public void setupUI(View view)
    {
        if (view instanceof EditText)
        {

        }
        else
        {
            if (view instanceof ViewGroup)
            {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                {
                    View innerView = ((ViewGroup) view).getChildAt(i);
                    setupUI(innerView);
                }
            }
        }

    }

    /**
     * On Yes, deletes the given message ids in message mode. selectedId is final because the
     * listener captures it.
     */
    public void removeMessages(final ArrayList<String> selectedId )
    {
        try
        {
            String messageStr = String.format(getResources().getString(R.string.id_do_you_want_to_delete_text), getResources().getString(R.string.id_messages));

            final AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));

            alert.setMessage(messageStr);
            alert.setTitle(getResources().getString(R.string.id_do_you_want_to_delete));

            alert.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener()
            {

                public void onClick(DialogInterface dialog, int which)
                {
                    deleteMessages(selectedId,false);
                    dialog.cancel();
                }
            });


            alert.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener()
            {

                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.cancel();
                }
            });
            alert.show();

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * PUTs to "/deletexmppmessage". The type is "groupchat" for group threads and "chat"
     * otherwise. The mode is "threads" for a whole conversation and "messages" for single
     * messages.
     */
    public void deleteMessages(final ArrayList<String> selectedId, boolean isConversation)
    {
        progressDialog = ProgressDialog.show(ViewMessagesActivity.this, "", getResources().getString(R.string.id_deleting), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);


        new Thread(new Runnable()
        {
            public void run()
            {
                HttpAppRequest jsonRequest = new HttpAppRequest(myContext);
                try
                {
                    JSONObject paramObject = new JSONObject();
                    JSONObject dataObject = new JSONObject();
                    JSONObject threadObject = new JSONObject();

                    JSONArray userArray = new JSONArray();

                    // Ids go as bare strings, e.g. ["m1","m2"], not as {"id": ...} objects like
                    // the other requests in this class.
                    for(String csMessageID : selectedId)
                    {
                        userArray.put(csMessageID);
                    }

                    if(conversation.eChatType == Conversation.ChatThreadType.eGroup)
                    {
                        dataObject.put("type", "groupchat");
                    }
                    else
                    {
                        dataObject.put("type", "chat");
                    }

                    if(isConversation)
                    {
                        dataObject.put("mode", "threads");
                    }
                    else
                    {
                        dataObject.put("mode", "messages");
                    }

                    dataObject.put("ids", userArray);

                    paramObject.put("data",dataObject);


                    paramObject.put("lang", CommonMethods.getLangCode());

                    Log.e(AppConstants.TAG, "AppMessage Delete Param = " + paramObject.toString());

                    AppResponse jsonResponse = jsonRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/deletexmppmessage", paramObject.toString(), true);

                    if (jsonResponse.getStatusCode() == 200) {
                        String content = jsonResponse.getContentData();
                        Log.e(AppConstants.TAG, content);
                        JSONObject resultObject = new JSONObject(content);

                        // "result" must be a JSON object. If it is missing, a JSONException leads
                        // to code 0.
                        JSONObject statusObject = resultObject.getJSONObject("result");
                        if (statusObject.has("status") && statusObject.getString("status").equalsIgnoreCase("success"))
                        {
                            if(isConversation)
                            {
                                messageModuleParser.deleteSelectedConversationFromDB(csChatID);
                                // The isConversation flag is added to the response so the handler
                                // can tell a thread deletion from a message deletion.
                                resultObject.put("isConversation",true);
                            }
                            else
                            {

                                // Removes every message flagged isSelected from the in-memory
                                // list. Stepping i back after a removal re-checks the item that
                                // shifted into index i, so neighbouring selected items are not
                                // skipped. For example, with items 2 and 3 selected, item 2 is
                                // removed, the old item 3 moves to index 2, i becomes 1, and the
                                // loop's increment brings it back to 2. The list is pruned by the
                                // flag, not by the ids in selectedId.
                                for(int i = 0;i < messageList.size();i++)
                                {

                                    if(messageList.get(i).isSelected)
                                    {
                                        messageList.remove(i);
                                        i = i - 1;
                                    }
                                }

                                // The local database is cleared by the ids that were sent, while
                                // the screen list was cleared by the selection flag.
                                messageModuleParser.deleteSelectedMessagesFromDB(csChatID, selectedId);
                                resultObject.put("isConversation",false);
                            }

                            Log.e(AppConstants.TAG, content);
                            deleteMessageHandler.obtainMessage(1, resultObject).sendToTarget();
                        }


                    } else
                        deleteMessageHandler.sendEmptyMessage(-1);
                } catch (Exception e)
                {
                    e.printStackTrace();
                    String errMessage = myContext.getResources().getString(R.string.id_network_response_failure);
                    deleteMessageHandler.obtainMessage(0,errMessage).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * If permission is missing, shouldShowRequestPermissionRationale decides the path. It returns
     * false both before the first request and after the user chose not to be asked again, and in
     * both cases this opens the app settings instead of the system prompt. Only when it returns
     * true is the permission requested.
     */
    public void RecordAudio()
    {
        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
        {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.RECORD_AUDIO))
            {
                CommonMethods.openAppSettings(getResources().getString(R.string.id_audio_permission_msg), myContext);
            }
            else
            {
                // 100 must match the case in onRequestPermissionsResult that starts recording.
                ActivityCompat.requestPermissions(myContext, new String[]{Manifest.permission.RECORD_AUDIO}, 100);
            }
        }
        else
        {
            StartAudioRecording();
        }
    }

    /**
     * Request codes: 100 is audio recording, 500 is a call, 200 is storage, 300 is camera or
     * gallery, 400 is a download. Each must match the code used where the request was made. An
     * empty grantResults array means the request was cancelled and is handled as a denial. Only
     * the first result is checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            case 100:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)

                {
                    StartAudioRecording();
                }
                else
                {
                    showPermissionPopup(true, false);
                }
                break;
            }
            case 500:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)

                {
                    confirmCallOnMobile();
                } else
                {
                    showPermissionPopup(false, true);
                }

                break;
            }
            case 200:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)

                {
                    TakeStoragePermission();

                }
                else
                {
                    showPermissionPopup(false, false);
                }
                break;
            }
            case 300:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)

                {
                    // isCamera and isPhoto, set before the request, decide which action resumes
                    // after the grant: photo or video, from the camera or the gallery.
                    if(isCamera)
                    {
                        if(isPhoto)
                        {
                            TakePhoto();
                        }
                        else if(!isPhoto)
                        {
                            RecordVideo();
                        }
                    }
                    else
                    {
                        if(isPhoto)
                        {
                            TakePhotoFromGallery();
                        }
                        else if(!isPhoto)
                        {
                            TakeVideoFromGallery();
                        }
                    }
                }
                else
                {
                    showPermissionPopup(false, false);
                }
                break;
            }
            case 400: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)

                {
                    // selectedMessage.mediaInfo must still be set when the grant arrives. The file
                    // keeps the name from its URL path and is saved in the app's external folder.
                    String fileName = CommonMethods.getFileNameFromPath(selectedMessage.mediaInfo.csMediaFull);
                    String downloadPath = CommonMethods.getExternalWorkAppFolderPath().getAbsolutePath();
                    CommonMethods.downloadFile(selectedMessage.mediaInfo.csMediaFull,downloadPath,fileName,myContext);

                } else {
                    showPermissionPopup(false, false);
                }
                break;
            }
        }
    }
}
