package com.ixsavel.workapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.ixsavel.classes.AppContact;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.utils.ActivityTracking;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.UploadFile;
import com.ixsavel.workapp_v2.message.classes.AppMessage;
import com.ixsavel.workapp_v2.message.classes.Conversation;
import com.ixsavel.workapp_v2.message.classes.GroupInfo;
import com.ixsavel.workapp_v2.settings.enquiry.Enquiry;
import com.ixsavel.xmpp.BlockUnBlockContact;
import com.ixsavel.xmpp.XMPPMessageService;
import java.io.File;
import java.util.ArrayList;

public class ViewMessagesActivity extends Activity implements View.OnClickListener, UploadFile.UploadFileListener, BlockUnBlockContact.BlockUnBlockListener {

    /**
     * Used both as a Context and as the Activity that permission requests need.
     */
    ViewMessagesActivity myContext;

    MessageModuleParser messageModuleParser;
    AppContact selectedAppContact = null;
    /**
     * Sent as "chat_id" with every attachment so the send screen targets this chat.
     */
    String csChatID = "";
    String csItemID = "";
    boolean isPhoto = false;
    boolean isCamera = false;
    boolean bIsAudio = false;
    /**
     * Last accepted video length in seconds, from 0 to 30.
     */
    int nDuration = 0;


    public class ViewGroupAdapter extends ArrayAdapter<GroupInfo> {

        Context myGroupsContext;

        public ViewGroupAdapter(@NonNull Context context, ArrayList<GroupInfo> groupsInfoArrayList) {
            super(context, 0, groupsInfoArrayList);
            myGroupsContext = context;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Get the data item for this position
            final GroupInfo groupInfo = userAddedGroupList.get(position);
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.add_group_row, parent, false);

            TextView txtGroupName = (TextView) convertView.findViewById(R.id.txt_group_name);
            txtGroupName.setText(groupInfo.csGroupName);

            return convertView;
        }
    }

    public class addGroupAdapter extends ArrayAdapter<GroupInfo> {

        Context myGroupsContext;

        public addGroupAdapter(@NonNull Context context,ArrayList<GroupInfo> groupsInfoArrayList) {
            super(context, 0, groupsInfoArrayList);
            myGroupsContext = context;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Get the data item for this position
            final GroupInfo groupInfo = addGroupInfoList.get(position);
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.add_group_row, parent, false);

            TextView txtGroupName = (TextView) convertView.findViewById(R.id.txt_group_name);
            txtGroupName.setText(groupInfo.csGroupName);

            return convertView;
        }
    }


    String csGroupID;
    ArrayList<GroupInfo> addGroupInfoList = new ArrayList<GroupInfo>();
    ArrayList<GroupInfo> userAddedGroupList = new ArrayList<GroupInfo>();

    /**
     * Shared by both group popups. Each cancel and item listener dismisses whatever this field
     * holds when it fires, so only one of the popups should be open at a time.
     */
    private Dialog groupDialog;

    public void showViewGroupPopup() {

        LayoutInflater layoutInflater
                = (LayoutInflater)myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.add_group_popup, null);

        ListView group_list = popupView.findViewById(R.id.group_list);

        ImageView btnCancel = popupView.findViewById(R.id.btn_popup_cancel);

        ViewGroupAdapter addGroupAdapter = new ViewGroupAdapter(myContext, userAddedGroupList);
        group_list.setAdapter(addGroupAdapter);
        addGroupAdapter.setNotifyOnChange(true);

        groupDialog = new Dialog(myContext);
        groupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        groupDialog.setContentView(popupView);
        groupDialog.show();
        // getWindow is used after show, once the dialog window has been set up.
        groupDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                groupDialog.dismiss();
            }
        });

        group_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                groupDialog.dismiss();

                GroupInfo groupInfo  = userAddedGroupList.get(i);

                Intent i1 = new Intent(myContext,ManageGroupActivity.class);
                i1.putExtra ("csGroupID", groupInfo.csGroupID);
                i1.putExtra ("csGroupName", groupInfo.csGroupName);
                i1.putExtra("csGroupType", AppConstants.CONTACT_GROUP);

                startActivity(i1);
            }
        });

    }


    public void showAddGroupView() {

        LayoutInflater layoutInflater
                = (LayoutInflater)myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.add_group_popup, null);

        ListView group_list = popupView.findViewById(R.id.group_list);

        ImageView btnCancel = popupView.findViewById(R.id.btn_popup_cancel);

        addGroupAdapter addGroupAdapter = new addGroupAdapter(myContext, addGroupInfoList);
        group_list.setAdapter(addGroupAdapter);
        addGroupAdapter.setNotifyOnChange(true);

        groupDialog = new Dialog(myContext);
        groupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        groupDialog.setContentView(popupView);
        groupDialog.show();
        groupDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                groupDialog.dismiss();
            }
        });

        group_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                groupDialog.dismiss();

                GroupInfo groupInfo  = addGroupInfoList.get(i);

                // An entry whose id is "-1" (compared ignoring case) is not an existing group.
                // Picking it opens AddGroup as owner instead of adding the contact.
                if(!groupInfo.csGroupID.equalsIgnoreCase("-1")) {

                    addContactInGroup(groupInfo.csGroupID);
                }
                else {

                    Intent intent = new Intent(myContext, AddGroup.class);
                    intent.putExtra("isFromMessage", true);
                    intent.putExtra("isMoveToContacts", false);
                    intent.putExtra("isGroupOwner", true);

                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Created with the activity, so handleMessage runs on the thread that built the activity, not
     * on the worker that posts to it.
     */
    Handler addInGroupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 1 when the contact was added to the group, 0 otherwise; nothing further is done with it
        }

    };

    public void addContactInGroup(final String csThreadID) {
        // Runs off the UI thread because it does a database read and a blocking XMPP call. If no
        // conversation is stored for the id, nothing is sent and the handler gets no message.
        Thread readHistoryThread = new Thread(new Runnable() {

            @Override
            public void run() {
                Conversation updatedConversation = messageModuleParser.getConversationFromDB(csThreadID);
                if (updatedConversation != null) {


                    // selectedAppContact must already be set. Its first name is what the system
                    // message shows as the added user.
                    String csAddedUserId = selectedAppContact.csFirstName;
                    String csMessage = String.format(getResources().getString(R.string.id_owner_has_added_user_id), csAddedUserId);
                    long nMessageTime = System.currentTimeMillis() / 1000L;
                    // The message id is the send time in whole seconds, e.g. 1234567890 ms gives
                    // "1234567", so two system messages created in the same second share an id.
                    String csMessageID = String.valueOf(nMessageTime);
                    AppMessage chatMessage = new AppMessage(
                            csMessageID,
                            AppConstants.appContact.csUserID,
                            csMessage,
                            AppMessage.AppMessageType.eSystem,
                            nMessageTime,
                            AppMessage.AppMessageStatus.eSending,
                            true,
                            true,
                            false);
                    chatMessage.isSystemMsg = true;
                    chatMessage.csItemID = "";

                    // The message service is started before the group call, so the XMPP side is
                    // running when addUserInGroup is used.
                    Intent serviceIntent = new Intent(myContext, XMPPMessageService.class);
                    myContext.startService(serviceIntent);
                    // The contact joins the in-memory member list only when the server call
                    // reports success, so a failed add leaves the local conversation unchanged.
                    if (WorkAppApplication.getInstance().newMyXMPP.addUserInGroup(updatedConversation.csConversationID, selectedAppContact.csEJabberedId.toString(), selectedAppContact.csUserID, selectedAppContact.csUserName, chatMessage.nMessageDateTime, AppConstants.appContact.csUserID)) {

                        updatedConversation.appContactList.add(selectedAppContact);
                        addInGroupHandler.sendEmptyMessage(1);
                    } else {

                        addInGroupHandler.sendEmptyMessage(0);

                    }
                }
            }
        });
        readHistoryThread.start();
    }




    public void AddImageOrVideo(){
        CharSequence[] attachOptionsList = {
                getResources().getString(R.string.id_share_my_listing),
                getResources().getString(R.string.id_photo),
                getResources().getString(R.string.id_video)};

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));

        builder.setItems(attachOptionsList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                // Positions follow the order of attachOptionsList: 0 is listing, 1 is photo, 2 is
                // video. Reordering the strings changes what each choice does.
                if (position == 0){
                    GetMyListings();
                }
                else if(position == 1) {
                    TakeOrBrowse(true);
                }
                else if(position == 2) {
                    TakeOrBrowse(false);
                }
                dialog.dismiss();
            }
        }).setPositiveButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    String csTrackingID="";

    public void CallOnPhone(){
        // Request code 500 marks the call-permission request. The confirm dialog opens directly
        // only when the permission is already granted.
        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(myContext,new String[]{Manifest.permission.CALL_PHONE},500);
        } else {
            confirmCallOnMobile();
        }
    }


    public void confirmCallOnMobile(){
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            // This is a plain string-prefix test. A number starting with the user's own dial code
            // gets the local-charges text, and any other number gets the international text.
            if(selectedAppContact.contactInfo.csPhoneNumber.startsWith(AppConstants.appContact.contactInfo.csDialCode)){
                builder.setMessage(getResources().getString(R.string.id_local_call_mobile_charges));
            }else{
                builder.setMessage(getResources().getString(R.string.id_international_call_mobile_charges));
            }
            builder.setPositiveButton(getResources().getString(R.string.id_proceed), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    callOnMobile();
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.id_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public void callOnMobile(){
        // The analytics event is logged before the number is checked, so it fires even when no
        // call is placed.
        CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_AN_EVENT", "Call","Enquired");
        if(selectedAppContact.contactInfo.csPhoneNumber.length()>0){
            try {
                Intent i = new Intent(Intent.ACTION_CALL);
                i.setData(Uri.parse("tel:"+selectedAppContact.contactInfo.csPhoneNumber));
                startActivity(i);
            }catch (SecurityException e){
                Toast.makeText(myContext, e.getMessage(), Toast.LENGTH_LONG).show();
            }
            catch (Exception e) {
                Toast.makeText(myContext, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        // Tracking is sent even when the number is empty and no call was started.
        ActivityTracking activityTracking = new ActivityTracking(this);
        activityTracking.sendAction(csTrackingID, Enquiry.ENQUIRY_TYPE_Call,selectedAppContact.contactInfo.csPhoneNumber);
    }

    /**
     * The parameter shadows the field. The chosen mode is copied into the fields so the permission
     * steps, which may finish asynchronously, know what to launch.
     */
    public void TakeOrBrowse(final boolean isPhoto){
        CharSequence[] mediaOptionsList = {getResources().getString(R.string.id_choose_from_camera),
                getResources().getString(R.string.id_choose_device_storage)};

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
        builder.setItems(mediaOptionsList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                if( position==0 && isPhoto ){
                    ViewMessagesActivity.this.isPhoto=true;
                    ViewMessagesActivity.this.isCamera=true;
                    TakePhotoPermission();
                }else if(position==0 && !isPhoto){
                    ViewMessagesActivity.this.isPhoto=false;
                    ViewMessagesActivity.this.isCamera=true;
                    TakePhotoPermission();
                }else if(position==1 && isPhoto){
                    ViewMessagesActivity.this.isPhoto=true;
                    ViewMessagesActivity.this.isCamera=false;
                    TakeStoragePermission();
                }else if(position==1 && !isPhoto){
                    ViewMessagesActivity.this.isPhoto=false;
                    ViewMessagesActivity.this.isCamera=false;
                    TakeStoragePermission();
                }
                dialog.dismiss();
            }
        }).setPositiveButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * The camera path needs both permissions: CAMERA (request 200) first, then storage. The
     * capture starts only once both are already granted.
     */
    public void TakePhotoPermission(){
        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(myContext,new String[]{Manifest.permission.CAMERA},200);
        }else{
            TakeStoragePermission();
        }
    }
    /**
     * Request code 300. When it is granted, dispatch depends on the isCamera and isPhoto flags set
     * in TakeOrBrowse.
     */
    public void TakeStoragePermission(){
        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(myContext,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},300);
        }else{
            if(isCamera) {
                if (isPhoto) {
                    TakePhoto();
                } else if (!isPhoto) {
                    RecordVideo();
                }
            }else{
                if (isPhoto) {
                    TakePhotoFromGallery();
                } else if (!isPhoto) {
                    TakeVideoFromGallery();
                }
            }
        }
    }

    public void TakePhotoFromGallery(){
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");

        startActivityForResult(intent, GALLERY_INTENT);
    }

    public void TakeVideoFromGallery(){
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("video/*");

        startActivityForResult(intent,GALLERY_VIDEO_INTENT);
    }
    public void RecordVideo(){
        Intent recordVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Keep this cap in step with the 30-second check in onActivityResult.
        recordVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30); // at most 30 seconds
        // high quality
        recordVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        startActivityForResult(recordVideoIntent, REQUEST_TAKE_VIDEO);
    }

    String csTempCameraImagePath ="";
    public void TakePhoto(){
        try {
            File f = CommonMethods.getPathForCameraImage(this);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (f != null) {
                // Kept in a field so onActivityResult can find the image, because the camera only
                // writes to EXTRA_OUTPUT. If no file could be made, the camera is never launched.
                csTempCameraImagePath =f.getAbsolutePath();
                Uri fileUri;
                if(CommonMethods.isBuildBelowLollipop()){
                    fileUri = Uri.fromFile(new File(csTempCameraImagePath));
                }else{
                    // The authority string must match the FileProvider declared for the app, or
                    // getUriForFile throws and the error is only logged.
                    fileUri = FileProvider.getUriForFile(myContext, "com.ixsavel.workapp.provider", f);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                startActivityForResult(intent, PHOTO_INTENT);
            }
        }catch (Exception e){
            Logger.errorLog("R.id.rlHomeCamera :"+e.getMessage());
        }
    }

    /**
     * Request codes must stay distinct, because onActivityResult dispatches on them alone.
     * SEND_MESSAGE is used for every SendAttachMessageActivity launch.
     */
    int SEND_MESSAGE = 1;
    int PHOTO_INTENT = 2;
    int GALLERY_INTENT = 3;
    int REQUEST_TAKE_VIDEO = 4;
    int GALLERY_VIDEO_INTENT = 5;
    int GROUP_INFO_INTENT = 6;
    int EDIT_CONTACT_INTENT = 7;
    String csGroupName="";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.e(AppConstants.TAG,"Result Code = "+resultCode);
        Log.e(AppConstants.TAG,"requestCode = "+requestCode);

        if (requestCode == SEND_MESSAGE) {
            // The conversation is reloaded only when the attachment screen reports success.
            if(resultCode == RESULT_OK){
                getConversationFromDB(true, false);
            }
        } else if (requestCode == GALLERY_INTENT) {
            if (resultCode == RESULT_OK) {
                String csPhotoPath = CommonMethods.getRealPathFromURI(data.getData(),myContext);
                // A null or empty path, such as an unresolvable URI, silently drops the pick.
                if (csPhotoPath!=null && csPhotoPath.length()>0) {
                    Intent i1 = new Intent(myContext, SendAttachMessageActivity.class);
                    i1.putExtra("chat_id", csChatID);
                    i1.putExtra("csTempImagePath", csPhotoPath);
                    i1.putExtra("isVideo", false);
                    startActivityForResult(i1, SEND_MESSAGE);
                }
            }
        } else if (requestCode == PHOTO_INTENT) {
            if (resultCode == RESULT_OK) {
                // The camera writes to the path chosen in TakePhoto and returns no usable data, so
                // the stored path is read back. The file is copied into the cache dir and the
                // original is deleted before sending.
                File fileSource = new File(csTempCameraImagePath);
                String destinationPath = myContext.getCacheDir().getAbsolutePath()+"/"+fileSource.getName();
                CommonMethods.copyFile(myContext,csTempCameraImagePath,destinationPath);
                fileSource.delete();
                if (new File(destinationPath).exists() && destinationPath!=null && destinationPath.length()>0){
                    Intent i1 = new Intent(myContext, SendAttachMessageActivity.class);
                    i1.putExtra("chat_id", csChatID);
                    i1.putExtra("csTempImagePath", destinationPath);
                    i1.putExtra("isVideo", false);
                    startActivityForResult(i1, SEND_MESSAGE);
                }
            }
        } else if (requestCode == REQUEST_TAKE_VIDEO) {
            if (resultCode == RESULT_OK){
                String videoPathFromBlob = CommonMethods.getRealPathFromURI(data.getData(),myContext);
                if (videoPathFromBlob!=null && videoPathFromBlob.length()>0) {
                    MediaPlayer mp = MediaPlayer.create(this, Uri.parse(videoPathFromBlob));
                    int duration = mp.getDuration();
                    mp.release();
                    // Duration is truncated to whole seconds: 30,900 ms gives 30 and is accepted,
                    // while 31,000 ms gives 31 and is rejected. The limit matches the 30-second
                    // cap set on the recorder.
                    int nTimeInSec = duration / 1000;
                    if (nTimeInSec > 30) {
                        Toast.makeText(myContext, getResources().getString(R.string.id_max_size_video_error), Toast.LENGTH_LONG).show();
                    } else {
                        nDuration = nTimeInSec;
                        bIsAudio = false;
                        Intent i1 = new Intent(myContext, SendAttachMessageActivity.class);
                        i1.putExtra("chat_id", csChatID);
                        i1.putExtra("csTempImagePath", videoPathFromBlob);
                        i1.putExtra("isVideo", true);
                        // Duration is passed in whole seconds. bIsAudio is cleared because this is
                        // a video.
                        i1.putExtra("nDuration", nDuration);
                        startActivityForResult(i1, SEND_MESSAGE);
                    }
                }
            }
        } else if (requestCode == GALLERY_VIDEO_INTENT) {
            if (resultCode == RESULT_OK) {
                String videoPathFromBlob = CommonMethods.getRealPathFromURI(data.getData(),myContext);
                // Wraps MediaPlayer creation and getDuration, so a picked file that cannot be
                // opened ends here without sending anything.
                try {
                    if (videoPathFromBlob!=null && videoPathFromBlob.length()>0){
                        MediaPlayer mp = MediaPlayer.create(this, Uri.parse(videoPathFromBlob));
                        int duration = mp.getDuration();
                        mp.release();
                        int nTimeInSec = duration / 1000;
                        if (nTimeInSec > 30) {
                            Toast.makeText(myContext, getResources().getString(R.string.id_max_size_video_error), Toast.LENGTH_LONG).show();
                        } else {
                            nDuration = nTimeInSec;
                            bIsAudio = false;
                            Intent i1 = new Intent(myContext, SendAttachMessageActivity.class);
                            i1.putExtra("chat_id", csChatID);
                            i1.putExtra("csTempImagePath", videoPathFromBlob);
                            i1.putExtra("isVideo", true);
                            i1.putExtra("nDuration", nDuration);
                            startActivityForResult(i1, SEND_MESSAGE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else if (requestCode == GROUP_INFO_INTENT) {
            if(resultCode == RESULT_OK) {
                // The conversation is reloaded only when the group screen returns isUpdated set to
                // true.
                Bundle extras = data.getExtras();
                if(extras.getBoolean("isUpdated")){
                    getConversationFromDB(true, false);
                }
            }
        }else if (requestCode == EDIT_CONTACT_INTENT) {
            if(resultCode == RESULT_OK) {
                // The conversation is reloaded only when the contact editor returns isUpdated set
                // to true.
                Bundle extras = data.getExtras();
                if(extras.getBoolean("isUpdated")){
                    getConversationFromDB(true, false);
                }
            }
        }
    }
}
