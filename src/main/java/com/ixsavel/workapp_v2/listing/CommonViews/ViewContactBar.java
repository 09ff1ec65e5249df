/*
 * Drives a bar of four contact icons (message, call, email, website) for one listing. The host
 * builds it with a context and calls ViewContactBarInit with the inflated bar. It then calls
 * updateContactInfo, and optionally updateBusinessInfo, groupImagesForEnquiry, setSubject and
 * setEnumValueForMessageRequest, which store listing state in fields that onClick reads later.
 * updateContactInfo sets which icons are visible from the listing's option type and contact data.
 * A message click creates or reuses a stored conversation and opens the chat screen, a call click
 * picks a number and asks for confirmation before dialing, and email and website clicks start
 * activities. Emailing from the dialog and message requests run network calls and report back
 * through a Handler or a listener.
 */
package com.ixsavel.workapp_v2.listing.CommonViews;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.ContactInfo;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.classes.OptionType;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.dialogs.MessageRequestDialog;
import com.ixsavel.dialogs.SendEmailDialog;
import com.ixsavel.utils.ActivityTracking;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonEnum;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.message.ChatActivity;
import com.ixsavel.workapp_v2.message.classes.Conversation;
import com.ixsavel.workapp_v2.message.classes.GroupInfo;
import com.ixsavel.workapp_v2.message.classes.MessageRequestApiCall;
import com.ixsavel.workapp_v2.settings.enquiry.Enquiry;

import java.util.ArrayList;
import java.util.EventListener;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewContactBar implements View.OnClickListener{

    /**
     * Used for resources, dialogs and every startActivity call in this class.
     */
    Context myContext;
    ImageView imageMessage;
    ImageView imageCall;
    ImageView imageEmail;
    ImageView imageWebsite;
    /**
     * Set by updateContactInfo. The call, email and message paths index element 0 or branch on its
     * size, so it must be set before any click is handled.
     */
    ArrayList<AppContact> appContacts;
    View contactBarView=null;
    ContactInfo contactInfo;
    /**
     * Created by EmailUser and dismissed by emailUserHandler for every message it receives.
     */
    ProgressDialog progressDialog;
    /**
     * Set by updateBusinessInfo. phoneCall uses it to pick one contact when the list holds more
     * than one.
     */
    private String csUserId;
    private OptionType selectedBusiness;
    private ArrayList<MediaInfo> mediaInfoList;
    MessageRequestListener messageRequestListener = null;
    /**
     * Path of the first image found by groupImagesForEnquiry. It stays empty when no image was
     * found and is used as the picture of a new enquiry group.
     */
    String csGroupUrl = "";
    /**
     * Starts as the chat owner passed to updateContactInfo and may be replaced there by the first
     * contact's id. It is the first part of an enquiry room id.
     */
    String listingChatOwnerID;

    /**
     * Read by sendMessage only for profile listings whose contact is not yet added. A switch on a
     * null enum throws NullPointerException, so it must be set before such a click.
     */
    CommonEnum.MessageRequestOptions messageRequestEnum;


    /**
     * The no-argument Handler binds to the looper of the thread that creates this object, so
     * EmailUser's worker thread hands results back to it. what 1 carries parsed JSON and what 0
     * carries an error text. Any other value, such as the -1 EmailUser sends for a non-200 status,
     * only dismisses the dialog.
     */
    Handler emailUserHandler = new Handler() {
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            if (msg.what == 1) {
                try {
                    JSONObject jsonParent = (JSONObject) msg.obj;
                    if (jsonParent.has("data")) {
                        JSONObject object2 = jsonParent.getJSONObject("data");
                        boolean isSuccess = object2.getString("status").equalsIgnoreCase("success");
                    } else {
                        // A missing "code" key makes getString throw JSONException, which the
                        // catch below shows as a message box instead of the reason.
                        if (jsonParent.has("Reason")) {
                            String code = jsonParent.getString("code");
                            String csReason = jsonParent.getString("Reason");
                            CommonMethods.showMessageBox("", csReason, myContext);
                        }
                    }
                } catch (JSONException e1) {
                    CommonMethods.showMessageBox("", e1.getMessage(), myContext);
                }
            }
            else if (msg.what == 0) {
                CommonMethods.showMessageBox("", (String) msg.obj, myContext);
            }
        }
    };
    /**
     * Chooses between the local and the international charges text in confirmCallOnMobile.
     */
    private boolean isSameCountry= false;
    /**
     * When empty, callOnMobile skips its analytics event.
     */
    private String csEventName = "";
    private String csTrackingId = "";
    private String csListingId = "";
    private String csListingName = "";
    private String csSubject = "";
    /**
     * Null until updateContactInfo runs, and onClick and sendMessage dereference it without a
     * check.
     */
    private OptionType optionType = null;

    public ViewContactBar(Context context)
    {
        myContext=context;
    }
    public void setMessageRequestListener(MessageRequestListener messageRequestListener){
        this.messageRequestListener = messageRequestListener;
    }

    /**
     * Called from sendRequest's API callbacks. Setting it is optional because each callback checks
     * it for null.
     */
    public interface MessageRequestListener extends EventListener {
        void onRequestSent();
        void onFailure(String csMessage);
    }

    /**
     * Must run before any method that touches an icon. It looks up the four image views inside the
     * given bar and makes this object the click listener for all of them.
     */
    public void ViewContactBarInit(View view)
    {
        contactBarView=view;
        imageMessage=(ImageView) contactBarView.findViewById(R.id.imageMessage);
        imageCall=(ImageView) contactBarView.findViewById(R.id.imageCall);
        imageEmail=(ImageView) contactBarView.findViewById(R.id.imageEmail);
        imageWebsite=(ImageView)contactBarView.findViewById(R.id.imageWebsite);

        imageMessage.setOnClickListener(this);
        imageCall.setOnClickListener(this);
        imageEmail.setOnClickListener(this);

        imageWebsite.setOnClickListener(this);

    }

    public void disableMessageIcon()
    {
        // A disabled view gets no click events, so onClick never runs for this icon afterwards.
        imageMessage.setEnabled(false);
    }

    public void hideCallIcon(){
        imageCall.setVisibility(View.GONE);
    }

    /**
     * Stores every argument for later clicks, then sets icon visibility. The call icon keeps its
     * earlier visibility for option types that match none of the branches below.
     */
    public void updateContactInfo(ArrayList<AppContact> appContactList,ContactInfo contactInfo,boolean isSameCountry,
                                  String trackingID, String eventName, String listingId, String listingName,
                                  OptionType optionType, String chatOwnerId)
    {
        this.appContacts=appContactList;
        this.contactInfo=contactInfo;
        this.isSameCountry=isSameCountry;
        this.csTrackingId = trackingID;
        this.csEventName = eventName;
        this.csListingId = listingId;
        this.csListingName = listingName;
        this.optionType = optionType;
        this.listingChatOwnerID = chatOwnerId;

        // The website icon is shown only when contactInfo is non-null and its web address is
        // non-empty.
        if(contactInfo==null || contactInfo.csWebSite.length()<=0)
        {
            imageWebsite.setVisibility(View.GONE);
        }
        else
        {
            imageWebsite.setVisibility(View.VISIBLE);
        }

        // For job, task, property, auto and event listings, the call icon changes only when a
        // named business is selected and the enquiry option id equals "3". Otherwise it keeps its
        // current state, so updateBusinessInfo must run first for the business phone to count.
        if(optionType.csOptionID.equalsIgnoreCase(ListingOptions.getJobOption(myContext).csOptionID) ||
                optionType.csOptionID.equalsIgnoreCase(ListingOptions.getTaskOption(myContext).csOptionID) ||
                optionType.csOptionID.equalsIgnoreCase(ListingOptions.getPropertyOption(myContext).csOptionID) ||
                optionType.csOptionID.equalsIgnoreCase(ListingOptions.getAutoOption(myContext).csOptionID) ||
                optionType.csOptionID.equalsIgnoreCase(ListingOptions.getEventOption(myContext).csOptionID)){

            if(selectedBusiness != null && selectedBusiness.csOptionName.length() > 0 && contactInfo.selectedEnquiryOption.csOptionID.equalsIgnoreCase("3")){
                if(selectedBusiness.csBusinessProfilePhoneNo.length() > 0){
                    imageCall.setVisibility(View.VISIBLE);
                }else{
                    imageCall.setVisibility(View.GONE);
                }
            }
        }
        else if(optionType.csOptionID.equalsIgnoreCase(ListingOptions.getBusinessOption(myContext).csOptionID)){

            // Business listings show the call icon when the listing has a phone number or at least
            // one contact is attached.
            if(this.contactInfo.csPhoneNumber.length() > 0 || appContactList.size() > 0){
                imageCall.setVisibility(View.VISIBLE);
            }else{
                imageCall.setVisibility(View.GONE);
            }
        }

        else if(optionType.csOptionID.equalsIgnoreCase(ListingOptions.getCommunityOption(myContext).csOptionID)){

            // Community and product listings consider only the listing's own phone number.
            if(this.contactInfo.csPhoneNumber.length() > 0){
                imageCall.setVisibility(View.VISIBLE);
            }else{
                imageCall.setVisibility(View.GONE);
            }
        }
        else if(optionType.csOptionID.equalsIgnoreCase(ListingOptions.getProductOption(myContext).csOptionID)){

            if(this.contactInfo.csPhoneNumber.length() > 0){
                imageCall.setVisibility(View.VISIBLE);
            }else{
                imageCall.setVisibility(View.GONE);
            }
        }


        // The email icon is hidden only when all four conditions hold. Example: an empty email
        // with an empty contact list still shows the icon, and so does a null contactInfo.
        if(contactInfo!=null && contactInfo.csEmailAddress.length()<=0 && appContactList.size() > 0 && appContactList.get(0).getName().length() <= 0)
        {
            imageEmail.setVisibility(View.GONE);
        }else{
            imageEmail.setVisibility(View.VISIBLE);
        }


        // For the contact enquiry option, the first contact becomes the chat owner and overrides
        // the chatOwnerId argument, so the list must not be empty in that case.
        if (this.contactInfo != null && this.contactInfo.selectedEnquiryOption != null && contactInfo.selectedEnquiryOption.csOptionID.equalsIgnoreCase(AppConstants.ENQUIRY_CONTACT)) {
            listingChatOwnerID = appContactList.get(0).csUserID;
        }
    }

    /**
     * Keeps the list and copies the medium path of the first item flagged as an image. Example:
     * [video, image A, image B] gives A's path. With no image, csGroupUrl keeps its previous
     * value.
     */
    public void groupImagesForEnquiry(ArrayList<MediaInfo> mediaInfoList) {

        this.mediaInfoList = mediaInfoList;
        if (mediaInfoList != null && mediaInfoList.size() > 0) {

            for (int i=0 ; i<this.mediaInfoList.size();i++){
                if(this.mediaInfoList.get(i).isImage){
                    csGroupUrl = this.mediaInfoList.get(i).csMediumPath;
                    break;
                }
            }

        }
    }

    public void setEnumValueForMessageRequest(CommonEnum.MessageRequestOptions messageRequestEnum) {
        this.messageRequestEnum = messageRequestEnum;
    }

    public void setSubject(String subject) {
        this.csSubject = subject;
    }

    /**
     * Call this before updateContactInfo so that the call-icon check can see the selected
     * business.
     */
    public void updateBusinessInfo(OptionType selectedBusiness, String csUserID) {
        this.selectedBusiness = selectedBusiness;
        this.csUserId = csUserID;
    }

    /**
     * Every icon except the website one needs a logged-in user and otherwise shows the register
     * dialog.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.imageMessage:
                if (CommonMethods.isUserLogin()) {
                    sendMessage();
                }
                else {
                    CommonMethods.showRegisterDialog(myContext);
                }
                break;

            case R.id.imageCall:

                if (CommonMethods.isUserLogin()) {

                    // Community listings, and any type not listed here, go straight to phoneCall.
                    if(optionType.csOptionID.equalsIgnoreCase(ListingOptions.getJobOption(myContext).csOptionID) ||
                            optionType.csOptionID.equalsIgnoreCase(ListingOptions.getTaskOption(myContext).csOptionID) ||
                            optionType.csOptionID.equalsIgnoreCase(ListingOptions.getPropertyOption(myContext).csOptionID) ||
                            optionType.csOptionID.equalsIgnoreCase(ListingOptions.getAutoOption(myContext).csOptionID) ||
                            optionType.csOptionID.equalsIgnoreCase(ListingOptions.getEventOption(myContext).csOptionID) ||
                            optionType.csOptionID.equalsIgnoreCase(ListingOptions.getProductOption(myContext).csOptionID) ||
                            optionType.csOptionID.equalsIgnoreCase(ListingOptions.getBusinessOption(myContext).csOptionID)){

                        // Business listings always use the listing's phone number. The other types
                        // use it whenever it is non-empty.
                        if((optionType.csOptionID.equalsIgnoreCase(ListingOptions.getBusinessOption(myContext).csOptionID)) || contactInfo.csPhoneNumber.length()>0)
                        {
                            CallOnPhone(contactInfo.csPhoneNumber);
                        }else{
                            // Without a listing number, a principal-only enquiry with a selected
                            // business calls the business profile number, while product listings
                            // still pass the listing number.
                            if(selectedBusiness != null && this.contactInfo.selectedEnquiryOption.csOptionID.equalsIgnoreCase(AppConstants.ENQUIRY_PRINCIPAL_ONLY)){

                                if(optionType.csOptionID.equalsIgnoreCase(ListingOptions.getProductOption(myContext).csOptionID)){
                                    CallOnPhone(contactInfo.csPhoneNumber);
                                }else{
                                    CallOnPhone(selectedBusiness.csBusinessProfilePhoneNo);
                                }
                            }else{
                                // Any other case lets phoneCall choose a number from the attached
                                // contacts.
                                phoneCall();
                            }
                        }
                    }else{
                        phoneCall();
                    }

                }
                else {
                    CommonMethods.showRegisterDialog(myContext);
                }
                break;

            case R.id.imageEmail:
                if (CommonMethods.isUserLogin()) {
                    Intent intent=new Intent(myContext,SendEmailActivity.class);
                    // With no contacts the recipient is the listing's email. Otherwise it is the
                    // first contact's getName() value.
                    if(appContacts.size()==0) {
                        intent.putExtra("To", contactInfo.csEmailAddress);
                    }
                    else
                    {
                        intent.putExtra("To",appContacts.get(0).getName());
                    }
                    intent.putExtra("Subject", csSubject);
                    intent.putExtra("ListingId", csListingId);
                    intent.putExtra("ListingType", optionType.csOptionID);
                    myContext.startActivity(intent);

                }
                else {
                    CommonMethods.showRegisterDialog(myContext);
                }
                break;

            case R.id.imageWebsite:
                Log.d("Testing", "onClick:  viewContactBar" );
                // Nothing opens when there is no web address.
                if(contactInfo!=null && contactInfo.csWebSite.length()>0) {

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    Log.d("WebsiteCheck", "onClick: ViewWorkerProfileActivity"+contactInfo.csWebSite);

                    // The formatted address is written back into contactInfo, so later clicks
                    // reuse it.
                    contactInfo.csWebSite = CommonMethods.formattedUrl(contactInfo.csWebSite);
                    CommonMethods.addActionPerformedEventSectionOnFlurry(csEventName,"Website","Enquired");
                    Log.d("WebsiteCheck", "onClick: ViewWorkerProfileActivity"+contactInfo.csWebSite);
                    i.setData(Uri.parse(contactInfo.csWebSite));
                    myContext.startActivity(i);
                }

                // Tracking is sent on every website click, including clicks where nothing was
                // opened.
                new ActivityTracking(myContext).sendAction(csTrackingId, Enquiry.ENQUIRY_TYPE_WEBSITE,"");
                break;
        }

    }
    /**
     * Changes the flag only when exactly one contact is attached. sendMessage reads that flag to
     * decide whether a message request is needed first.
     */
    public  void setContactStatus(boolean isContactAdded)
    {
        if(appContacts.size()==1)
        {
            appContacts.get(0).isContactAdded=isContactAdded;
        }
    }
    /**
     * Proceeds only if CALL_PHONE is already granted. The permission is not requested here, so
     * without it the click does nothing.
     */
    public void CallOnPhone(String phoneNumber)
    {
        int permissionCheck = ContextCompat.checkSelfPermission(myContext,
                Manifest.permission.CALL_PHONE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED)
        {
            confirmCallOnMobile(phoneNumber);
        }
    }
    /**
     * Zero contacts uses the listing number. One contact is called only if its number is
     * non-empty. With several, the first contact whose id matches csUserId ignoring case is
     * called, and no match means no call.
     */
    public  void  phoneCall()
    {
        if(appContacts.size()==0)
        {
            try {
                CallOnPhone(contactInfo.csPhoneNumber);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else if(appContacts.size()==1)
        {
            if(appContacts.get(0).contactInfo.csPhoneNumber.length()>0)
            {
                try {
                    CallOnPhone(appContacts.get(0).contactInfo.csPhoneNumber);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        else if(appContacts.size()>1)
        {
            for(AppContact appContact:appContacts)
            {
                if(appContact.csUserID.equalsIgnoreCase(csUserId))
                {
                    CallOnPhone(appContact.contactInfo.csPhoneNumber);
                    break;
                }
            }
        }
    }

    /**
     * Shows a confirmation dialog whose text depends on isSameCountry. Only the proceed button
     * dials, and errors while building or showing the dialog are printed, not rethrown.
     */
    public void confirmCallOnMobile(final String csPhoneNumber) {
        try {
            AlertDialog.Builder builder =  new AlertDialog.Builder(
                    new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));

            if(isSameCountry) {
                builder.setMessage(myContext.getResources().getString(R.string.id_local_call_mobile_charges));
            }
            else {
                builder.setMessage(myContext.getResources().getString(R.string.id_international_call_mobile_charges));

            }
            builder.setPositiveButton(myContext.getResources().getString(R.string.id_proceed),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            callOnMobile(csPhoneNumber);
                            dialog.cancel();
                        }
                    });

            builder.setNegativeButton(myContext.getResources().getString(R.string.id_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            builder.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * ACTION_CALL dials without further user input, which is why CallOnPhone checks CALL_PHONE
     * first. A SecurityException, for example after the permission is revoked, appears as a toast.
     */
    public void callOnMobile(String csPhoneNumber) {
        if(csEventName.length()>0)
        {
            CommonMethods.addActionPerformedEventSectionOnFlurry(csEventName,"Call","Enquired");
        }
        if (csPhoneNumber.length() > 0) {

            try {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + csPhoneNumber));
                myContext.startActivity(callIntent);

            } catch (SecurityException e) {
                Toast.makeText(myContext, e.getMessage(), Toast.LENGTH_LONG).show();
            } catch (Exception ex) {
                Toast.makeText(myContext, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        // Tracking is sent even when the number was empty or dialing failed.
        new ActivityTracking(myContext).sendAction(csTrackingId, Enquiry.ENQUIRY_TYPE_Call,csPhoneNumber);
    }

    /**
     * Profile listings use a one-to-one thread whose id comes from getThreadID with the contact's
     * and the current user's ids. Every other listing uses an enquiry group room. The method then
     * makes sure a stored conversation exists and opens ChatActivity.
     */
    public void sendMessage() {
        String userId="";
        String chatId = "";
        Conversation.ChatThreadType eThreadType = Conversation.ChatThreadType.eGroup;
        Conversation.ConversationMode eConversationMode = Conversation.ConversationMode.ENQUIRY;

        if (this.optionType != null && this.optionType.csOptionID.equalsIgnoreCase(ListingOptions.getProfileOption(myContext).csOptionID)) {
            eConversationMode = Conversation.ConversationMode.CHAT;

            userId = appContacts.get(0).csUserID;
            chatId = CommonMethods.getThreadID(userId, AppConstants.appContact.csUserID);
            eThreadType = Conversation.ChatThreadType.eSingle;

            // For a contact not yet added, eNoActivity shows the request dialog and stops, and
            // ePending stops silently. Any other state goes on to the chat.
            if (this.optionType.csOptionID.equalsIgnoreCase(ListingOptions.getProfileOption(myContext).csOptionID) && !appContacts.get(0).isContactAdded) {

                switch (messageRequestEnum) {
                    case eNoActivity:
                        popupSendMessageRequest();
                        return;
                    case ePending:
                        return;
                    default:
                        break;
                }
            }

        } else {
            // Enquiry rooms are keyed by owner, user, listing type and listing id
            String beforeAt = "";

            // Example: owner "A", current user "B", option id "JOB" and listing "42" give
            // "A_B_job_42_enquiry@conference." followed by the XMPP domain.
            beforeAt = listingChatOwnerID + "_" + AppConstants.appContact.csUserID;

            if (this.optionType.csOptionID.equalsIgnoreCase(ListingOptions.getProfileOption(myContext).csOptionID)) {
                chatId = beforeAt + "@conference." + WorkAppApplication.RELEASE_MODE.getXMPPDomainURL();

            } else {
                chatId = beforeAt + "_" + this.optionType.csOptionID.toLowerCase()
                        + "_" + this.csListingId + "_enquiry"
                        + "@conference." + WorkAppApplication.RELEASE_MODE.getXMPPDomainURL();
            }
        }

        String messageText = "";
        // Looks for a conversation already stored under this chat id.
        Conversation conversation = MessageModuleParser.getInstance().getConversationFromDB(chatId);


        // With none stored, a TEMP conversation is built with appContacts as participants. An
        // enquiry also gets the listing name and first image as its group info. The thread,
        // participants and group info are then saved.
        if (conversation == null) {
            long timestamp = System.currentTimeMillis() / 1000L;

            GroupInfo groupInfo=new GroupInfo();
            groupInfo.csGroupID=chatId;
            if(eConversationMode == Conversation.ConversationMode.ENQUIRY){
                MediaInfo profilePic = new MediaInfo(csGroupUrl);
                groupInfo.csGroupName = csListingName;
                groupInfo.mediaInfo = profilePic;
            }
            ArrayList<AppContact> chatParticipants=appContacts;

            conversation=new Conversation(chatId, listingChatOwnerID,eThreadType, Conversation.ConversationState.TEMP, eConversationMode,
                    timestamp, timestamp, null,chatParticipants, groupInfo, true

            );
            conversation.csThreadName = this.csListingName;
            MessageModuleParser.getInstance().addUpdateWAMessageThread(conversation.toMessageThread());
            addChatParticipant(conversation.csConversationID,eThreadType);

            if(conversation.eMode == Conversation.ConversationMode.ENQUIRY){
                MessageModuleParser.getInstance().addUpdateGroupInfoInDB(chatId,csListingName,csGroupUrl);
            }
            else{
                MessageModuleParser.getInstance().addUpdateGroupInfoInDB(chatId,"","");
            }
        } else {
            // An existing conversation with fewer than two participants gets the participants
            // written again.
            if (conversation.appContactList.size() < 2) {
                addChatParticipant(conversation.csConversationID,eThreadType);
            }
        }

        String csDateTime = CommonMethods.getCurrentDateTimeInString();

        // Uses the selected business name if there is one, otherwise the first contact's first
        // name, otherwise an empty string.
        String profileName = "";
        if(selectedBusiness == null){
            if(appContacts.size() > 0){
                profileName = appContacts.get(0).csFirstName;
            }
        }else {
            profileName = selectedBusiness.csOptionName;
        }

        // Format arguments in order: profile name, current user's first name, listing name,
        // current date-time, option name.
        String message = String.format(myContext.getResources().getString(R.string.id_enquire_listing_message_detail_text), profileName, AppConstants.appContact.csFirstName, csListingName, csDateTime,this.optionType.csOptionName);

        // Profile chats open with no prefilled text, and enquiries open with the formatted enquiry
        // text.
        if(this.optionType.csOptionID.equalsIgnoreCase(ListingOptions.getProfileOption(myContext).csOptionID)){
            messageText = "";
        }else {
            messageText = message;
        }

        Intent chatIntent = new Intent(myContext, ChatActivity.class);
        chatIntent.putExtra("chat_id",chatId);
        chatIntent.putExtra("message", messageText);
        chatIntent.putExtra("id", csListingId);
        chatIntent.putExtra("type", optionType.csOptionID);
        chatIntent.putExtra("csTrackingID", csTrackingId);
        chatIntent.putExtra("csChatOwnerID", listingChatOwnerID);
        myContext.startActivity(chatIntent);

    }

    /**
     * Sends the IQ over the application's XMPP connection with response and exception callbacks.
     * Results and errors are only logged.
     */
    private void sendIQ(IQ newIq) {
        try {
            WorkAppApplication.getInstance().newMyXMPP.connection.sendIqWithResponseCallback(newIq, packet -> {

                IQ iq = (IQ) packet;

                if (iq.getType() == IQ.Type.error) {


                    Log.d("mLogs", "sendIQ: ");
                } else if (iq.getType() == IQ.Type.result) {

                    Log.d("mLogs", "sendIQ: ");

                }
            }, e -> {
                Log.d("mLogs", "sendIQ: ");
            });
        } catch (Exception e) {
            Log.d("mLogs", "sendIQ: " + e.getMessage());
        }
    }


    /**
     * Adds each contact as a thread user and stores a contact record only when none exists for
     * that id. The current user is added last.
     */
    public void addChatParticipant(String chatId, Conversation.ChatThreadType chatThreadType) {

        for (AppContact appContact : appContacts) {
            MessageModuleParser.getInstance().addUpdateThreadUserInDB(chatId,appContact.csUserID,false);
            if(MessageModuleParser.getInstance().getContactFromDB(appContact.csUserID, false) == null){
                MessageModuleParser.getInstance().addUpdateContactInDB(appContact, false);

            }
        }
        MessageModuleParser.getInstance().addUpdateThreadUserInDB(chatId,AppConstants.appContact.csUserID,false);
    }

    /**
     * Acts only when exactly one contact is attached. An empty message from the dialog is ignored.
     */
    public void popupSendEmail()
    {
        if(appContacts.size() == 1)
        {
            SendEmailDialog dialog = new SendEmailDialog(myContext);
            dialog.setName(appContacts.get(0).getName(), csSubject);
            dialog.setOnChangeListener(new SendEmailDialog.OnChangeListener() {
                @Override
                public void onSendEmail(String message) {
                    if(message.length() > 0) {
                        EmailUser(message, appContacts.get(0).csUserID, csSubject);
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Shows a progress dialog that cannot be cancelled, then a worker thread PUTs
     * {"data":{userid,subject,message},"lang":...} to the base URL plus "/emailuser". A 200 posts
     * the parsed JSON as what 1. Any exception, including invalid JSON, posts what 0 with the
     * network failure text.
     */
    public void EmailUser(final String csMessage,final String csUerId, final String csSubject) {
        progressDialog = ProgressDialog.show(myContext, "",
                myContext.getResources().getString(R.string.id_send_email), true);

        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Thread thread = new Thread(
                new Runnable() {
                    public void run() {
                        HttpAppRequest ur = new HttpAppRequest(myContext);
                        JSONObject object = new JSONObject();

                        AppResponse response;
                        try {
                            JSONObject object2 = new JSONObject();
                            object2.put("userid", csUerId);
                            object2.put("subject", csSubject);
                            object2.put("message", csMessage);
                            object.put("data", object2);
                            object.put("lang", CommonMethods.getLangCode());

                            Log.e(AppConstants.TAG, "Email User Param = " + object.toString());

                            response = ur.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/emailuser", object.toString(), true);
                            if (response.getStatusCode() == 200) {

                                String data = response.getContentData();
                                Log.e(AppConstants.TAG, data);

                                JSONObject jsonParent = new JSONObject(data);
                                emailUserHandler.obtainMessage(1, jsonParent).sendToTarget();
                            } else {

                                emailUserHandler.sendEmptyMessage(-1);
                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                            String csMessage = myContext.getResources().getString(R.string.id_network_response_failure);

                            emailUserHandler.obtainMessage(0, csMessage).sendToTarget();
                        }
                    }
                }
        );

        thread.start();
    }

    /**
     * Acts only when exactly one contact is attached. The body is formatted with the contact's
     * name, the current user's name, today's date and the current user's first name.
     */
    private void popupSendMessageRequest() {
        if (appContacts.size() == 1) {
            MessageRequestDialog dialog = new MessageRequestDialog(myContext);
            dialog.setOnChangeListener(new MessageRequestDialog.OnChangeListener() {
                @Override
                public void onSendRequest(String message) {
                    sendRequest(message);
                }
            });

            String csMessage = String.format(myContext.getResources().getString(R.string.id_message_request_body), appContacts.get(0).getContactName(),
                    AppConstants.appContact.getContactName(),CommonMethods.getCurrentDate(), AppConstants.appContact.csFirstName);

            dialog.setMessageBody(csMessage);
            dialog.show();
        }
    }

    /**
     * Sends the request for the first contact and forwards success or failure to
     * messageRequestListener when one is set.
     */
    private void sendRequest(String message) {
        MessageRequestApiCall messageRequestApiCall = new MessageRequestApiCall(myContext, appContacts.get(0).csUserID);
        messageRequestApiCall.setMessageRequestListener(new MessageRequestApiCall.MessageRequestListener() {
            @Override
            public void onSuccess() {

                if(messageRequestListener != null){
                    messageRequestListener.onRequestSent();
                }
            }

            @Override
            public void onFailure(String message) {

                if(messageRequestListener != null){
                    messageRequestListener.onFailure(message);
                }
            }
        });

        messageRequestApiCall.sendRequest(message);
    }
}
