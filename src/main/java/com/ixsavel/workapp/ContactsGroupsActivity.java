/*
 * Lets the user pick recipients, either several contacts or one group, and then opens a chat,
 * opens a new-message screen, returns the picks to the caller, or forwards messages to a group.
 * Options come in as intent extras in onCreate. Contacts arrive asynchronously through
 * onGetContacts, and groups are read from the database the first time the groups tab is opened.
 * Both lists are filtered by the search box and shown in one ListView whose adapter is swapped
 * between contacts and groups. The row adapters record the picks in shared fields that the Next
 * handler reads, and group forwarding runs on a worker thread that reports back through a Handler.
 */
package com.ixsavel.workapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsavel.classes.AppContact;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.shapeimageview.CircularImageView;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.MyContacts;
import com.ixsavel.utils.MyGroups;
import com.ixsavel.workapp_v2.message.ChatActivity;
import com.ixsavel.workapp_v2.message.classes.AppMessage;
import com.ixsavel.workapp_v2.message.classes.Conversation;
import com.ixsavel.workapp_v2.message.classes.GroupInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ContactsGroupsActivity extends Activity implements View.OnClickListener,MyContacts.MyContactsListener,MyGroups.MyGroupsListener {


    TextView text_next,text_cancel,text_contacts,text_groups;
    EditText edit_search_contact;
    ImageView img_clear;
    /**
     * Full contact list from the last onGetContacts call; filterContactList reads it to rebuild
     * the visible list.
     */
    ArrayList<AppContact> allContactsList = new ArrayList<>();
    ArrayList<AppContact> filteredContacts = new ArrayList<>();
    /**
     * Contacts ticked in the contacts tab, possibly preset from the "appContacts" extra; the row
     * checkbox listeners add and remove entries, and Next passes the list on.
     */
    ArrayList<AppContact> selectedContactsList = new ArrayList<>();
    ArrayList<GroupInfo> userAddedGroupList = new ArrayList<>();
    ArrayList<GroupInfo> filteredGroupList = new ArrayList<>();
    /**
     * Messages to forward, taken from the "forwardMessages" extra; when this is non-empty, Next
     * forwards instead of starting a conversation.
     */
    ArrayList<AppMessage> forwardMessages = new ArrayList<>();
    /**
     * Group picked in the groups tab, or null; it is set by the GroupAdapter checkbox listener and
     * cleared when the contacts tab is chosen.
     */
    GroupInfo selectGroupInfo = null;
    MessageModuleParser messageModuleParser = null;
    LinearLayout contacts_tab,groups_tab;
    /**
     * Position of the picked group within filteredGroupList, or -1 for none; GroupAdapter compares
     * it with each row position to draw the single tick.
     */
    int nSelectedGroupIndex = -1;
    ListView list_contacts;
    RelativeLayout tabs_layout;
    /**
     * Which tab is active; it decides which list the search box filters and which branch Next
     * takes.
     */
    boolean isContactsSelected = true;
    ContactsGroupsActivity myContext;
    MyContacts myContacts;
    MyGroups myGroups;

    boolean IsFromNewMsg =false;
    boolean isMsgEditable = true;
    boolean isNewGroup = false;
    String csGroupName = "";
    String csGroupImage = "";
    String messageText = "";
    String csType = "";
    String csItemID = "";
    String csTrackingID = "";
    /**
     * Request code for EditContactActivity, matched in onActivityResult.
     */
    int EDIT_CONTACT_INTENT = 1;


    View navigation;
    BottomNavigationBar bottomNavigationBar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme has to be set before super.onCreate and setContentView for it to apply to the
        // inflated layout.
        if(CommonMethods.isBuildBelowLollipop())
            setTheme(android.R.style.Theme_Holo_Light_NoActionBar);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_groups);
        Logger.writeErrorLog(this, getClass().getSimpleName() + ": class started");

        // A missing extra yields null; this list is replaced with an empty one below, but
        // forwardMessages stays null and is null-checked in onClick.
        selectedContactsList = (ArrayList<AppContact>)getIntent().getSerializableExtra("appContacts");
        forwardMessages = (ArrayList<AppMessage>)getIntent().getSerializableExtra("forwardMessages");
        messageText = getIntent().getStringExtra("messageText");
        csGroupName = getIntent().getStringExtra("group_name");
        csGroupImage = getIntent().getStringExtra("csGroupImage");
        isNewGroup = getIntent().getBooleanExtra("isNewGroup",false);
        IsFromNewMsg =  getIntent().getBooleanExtra("IsFromNewMsg",false);
        isMsgEditable = getIntent().getBooleanExtra("isMsgEditable",true);
        csType = getIntent().getStringExtra("type");
        csItemID = getIntent().getStringExtra("id");
        csTrackingID = getIntent().getStringExtra("csTrackingID");




        // Every string extra is made non-null here, because later code calls length() and
        // equalsIgnoreCase on these fields without checking.
        if(csType == null)
            csType = "";

        if(csItemID == null)
            csItemID = "";

        if(csTrackingID == null)
            csTrackingID = "";


        if(messageText == null)
            messageText = "";

        if(csGroupName == null)
            csGroupName = "";

        if(csGroupImage == null)
            csGroupImage = "";

        if(selectedContactsList == null)
            selectedContactsList = new ArrayList<>();

        // init must run before navigationBarInit, because init assigns myContext and
        // navigationBarInit passes it on.
        init();
        navigationBarInit();
    }

    @Override
    public void onBackPressed()
    {
        // myContext is assigned in init during onCreate, so it is set by the time Back can be
        // pressed.
        if(myContext.isTaskRoot()){
            Log.e(AppConstants.TAG, "This is root activity");
            exitMessage();
        }
        else{
            super.onBackPressed();
        }
    }

    /**
     * Asks for confirmation before closing the task's last activity: Yes finishes this activity
     * and No only dismisses the dialog; any failure while building the dialog is printed and
     * leaves the screen open.
     */
    public void exitMessage(){
        try {
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext,
                    android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(getResources().getString(R.string.id_confirm_exit_message));
            builder.setTitle(getResources().getString(R.string.id_confirm_exit));
            builder.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                   finish();
                   dialog.cancel();
                } 
            });
            builder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }


    public void init()
    {
        // Assigned first because the click listeners, the parser and the helpers below all take
        // it.
        myContext = this;
        messageModuleParser = new MessageModuleParser(myContext);

        text_next = (TextView) findViewById(R.id.text_next);
        text_cancel = (TextView) findViewById(R.id.text_cancel);
        text_contacts = (TextView) findViewById(R.id.text_contacts);
        text_groups = (TextView) findViewById(R.id.text_groups);
        edit_search_contact = (EditText) findViewById(R.id.edit_search_contact);
        img_clear = (ImageView) findViewById(R.id.img_clear);
        list_contacts = (ListView) findViewById(R.id.list_contacts);
        tabs_layout = (RelativeLayout) findViewById(R.id.tabs_layout);

        contacts_tab = (LinearLayout) findViewById(R.id.contacts_tab);
        groups_tab = (LinearLayout) findViewById(R.id.groups_tab);

        contacts_tab.setOnClickListener(myContext);
        groups_tab.setOnClickListener(myContext);

        text_cancel.setOnClickListener(myContext);
        text_next.setOnClickListener(myContext);

        // Starts loading the contacts; the result comes back later through onGetContacts or
        // onGetContactsFailed, so the list stays empty until then.
        myContacts = new MyContacts(myContext);
        myContacts.setListener(this);
        myContacts.getContactsList();

        myGroups = new MyGroups(myContext);
        myGroups.setListener(this);


        // When recipients are preset or a new group is being built, the tab bar is hidden, so the
        // screen stays on the contacts tab.
        if(selectedContactsList.size() > 0 || isNewGroup)
            tabs_layout.setVisibility(View.GONE);

        edit_search_contact.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            // Each edit reruns the filter for the active tab, which also replaces the ListView
            // adapter; clearing the text restores the full list and hides the clear icon.
            @Override
            public void afterTextChanged(Editable s) {
                if (edit_search_contact.getText().toString().length() > 0) {

                    if(isContactsSelected) {
                        filterContactList(edit_search_contact.getText().toString());
                        img_clear.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        filterGroupList(edit_search_contact.getText().toString());
                        img_clear.setVisibility(View.VISIBLE);
                    }


                }else
                {
                    if(isContactsSelected) {
                        img_clear.setVisibility(View.GONE);
                        filterContactList("");
                    }
                    else
                    {
                        img_clear.setVisibility(View.GONE);
                        filterGroupList("");
                    }
                }

            }

        });

        img_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting the text fires the watcher above, so this clears the search and
                // refilters in one step.
                edit_search_contact.setText("");
            }
        });




    }

    /**
     * Attaches the shared bottom bar to this screen with the message button highlighted and saving
     * turned off.
     */
    public void navigationBarInit()
    {
        navigation = findViewById(R.id.navigation);
        bottomNavigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(myContext,navigation);
        bottomNavigationBar.setEventName("MESSAGE");
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eMessage);

        bottomNavigationBar.setRequiredSave(false);
    }


    @Override
    public void onClick(View view) {


        int id = view.getId();
        // The keyboard is hidden for every click, before the switch.
        CommonMethods.hideSoftKeyboard(myContext);

        switch (id)
        {
            case R.id.contacts_tab:

                // Switching to contacts drops the group pick; setting the text fires the watcher,
                // which calls filterContactList and puts the contacts adapter back on the list.
                if(!isContactsSelected) {
                    selectGroupInfo = null;
                    nSelectedGroupIndex = -1;
                    isContactsSelected = true;
                    UpdateTabBar();

                    if(allContactsList.size() > 0)
                        edit_search_contact.setText("");

                }

                break;

            case R.id.groups_tab:

                // Switching to groups discards any ticked contacts. Groups are read from the
                // database only while the cached list is empty; otherwise clearing the search text
                // refilters through the watcher.
                if(isContactsSelected) {
                    selectedContactsList.clear();
                    isContactsSelected = false;
                    UpdateTabBar();

                    if (userAddedGroupList.size() <= 0) {

                        try{
                            userAddedGroupList = messageModuleParser.getAllGroupsFromDB();
                            filterGroupList("");
                        }catch (SQLException e)
                        {
                            // On a database error the group list is left as it was and only a log
                            // entry is written.
                            Logger.errorLog("SQL Exception = "+e.getMessage());
                        }

                    }
                    else {
                        edit_search_contact.setText("");
                    }
                }
                break;

            case R.id.text_cancel:
                CommonMethods.addActionPerformedEventSectionOnFlurry("SELECT_CONTACT","Header_Tab_Bar","Close");
                finish();
                break;

            case R.id.text_next:
                // Forwarding takes priority: with a group picked the messages are sent on a worker
                // thread, and otherwise the ticked contacts are returned to the caller as the
                // result.
                if(forwardMessages != null && forwardMessages.size() > 0)
                {
                    if(selectGroupInfo != null)
                    {
                        forwardGroupXMPPMessage();
                    }
                    else
                    {
                        ArrayList<AppMessage> messages = new ArrayList<>();

                        Intent mIntent = new Intent();
                        mIntent.putExtra("appContacts", selectedContactsList);
                        mIntent.putExtra("group_name", csGroupName);
                        mIntent.putExtra("csGroupImage", csGroupImage);
                        mIntent.putExtra("fromContacts",true);
                        setResult(RESULT_OK,mIntent);

                    }
                }
                else
                {
                    // Opened from the new-message flow: the group tab does nothing here, and with
                    // contacts ticked the choice is to jump into an existing chat or to return the
                    // picks.
                    if(IsFromNewMsg)
                    {
                        ArrayList<AppMessage> messages = new ArrayList<>();
                        if(isContactsSelected)
                        {
                            if(selectedContactsList.size() > 0)
                            {


                                // A chat opens directly only for exactly one contact whose thread
                                // id is non-empty, is not "0" and exists in the database, when the
                                // message may still be edited and no group name was given; any
                                // other case returns the list.
                                if(selectedContactsList.size() == 1 && !selectedContactsList.get(0).csThreadID.equalsIgnoreCase("0") && selectedContactsList.get(0).csThreadID.length() > 0
                                        && messageModuleParser.isConversationInDB(selectedContactsList.get(0).csThreadID) && isMsgEditable && csGroupName.length() <= 0)
                                {
                                    Log.e("DEV LOG", selectedContactsList.get(0).csThreadID);
                                    Intent intent = new Intent(myContext, ChatActivity.class);
                                    intent.putExtra("chat_id", selectedContactsList.get(0).csThreadID);
                                    intent.putExtra("message", messageText);
                                    intent.putExtra("type", csType);
                                    intent.putExtra("id", csItemID);
                                    intent.putExtra("csTrackingID", csTrackingID);
                                    startActivity(intent);
                                }
                                else
                                {
                                        Intent mIntent = new Intent();
                                        mIntent.putExtra("appContacts", selectedContactsList);
                                        mIntent.putExtra("group_name", csGroupName);
                                        mIntent.putExtra("csGroupImage", csGroupImage);
                                        mIntent.putExtra("fromContacts",true);
                                        setResult(RESULT_OK,mIntent);
                                }
                            }
                        }

                    }
                    else
                    {
                        Intent intent;
                        ArrayList<AppMessage> messages = new ArrayList<>();

                        // Otherwise a chat or NewMessageActivity is started directly instead of
                        // returning a result. Unlike the branch above, the thread id is only
                        // looked up in the database, without the "0" and empty checks.
                        if(isContactsSelected)
                        {
                            if(selectedContactsList.size() > 0)
                            {

                                if(selectedContactsList.size() == 1 && messageModuleParser.isConversationInDB(selectedContactsList.get(0).csThreadID)
                                        && isMsgEditable && csGroupName.length() <= 0)
                                {
                                    intent = new Intent(myContext, ChatActivity.class);
                                    intent.putExtra("appContact", selectedContactsList.get(0));
                                    intent.putExtra("chat_id", selectedContactsList.get(0).csThreadID);
                                    intent.putExtra("message", messageText);
                                    intent.putExtra("type", csType);
                                    intent.putExtra("id", csItemID);
                                    intent.putExtra("csTrackingID", csTrackingID);
                                    startActivity(intent);
                                }
                                else
                                {
                                    intent = new Intent(myContext,NewMessageActivity.class);
                                    intent.putExtra("appContacts", selectedContactsList);
                                    intent.putExtra("group_name", csGroupName);
                                    intent.putExtra("message", messageText);
                                    intent.putExtra("type", csType);
                                    intent.putExtra("id", csItemID);
                                    intent.putExtra("csGroupImage", csGroupImage);
                                    intent.putExtra("fromContacts",true);
                                    startActivity(intent);
                                }
                            }

                        }
                        else
                        {
                            // In the groups tab, Next opens the picked group's chat, and does
                            // nothing when no group is picked.
                            if(selectGroupInfo != null) {

                                intent = new Intent(myContext, ChatActivity.class);
                                intent.putExtra("chat_id", selectGroupInfo.csGroupID);
                                startActivity(intent);
                            }
                        }
                    }
                }
                // Runs for every Next path, including group forwarding, so the activity finishes
                // while the worker thread may still be sending; the Handler later starts the chat
                // and calls finish again.
                finish();

                break;
        }
    }


    @Override
    public void onGetContacts(ArrayList<AppContact> appContacts) {


        // Keeps the callback's list object itself, then sorts it in place.
        allContactsList = appContacts;

        // The name is the nickname, or "first last" when the nickname is null or empty. Comparing
        // name2 to name1 gives descending order, so "Bob" comes before "Ann"; the list that is
        // shown gets the ascending sort in filterContactList.
        Collections.sort(allContactsList, new Comparator<AppContact>() {
            public int compare(AppContact appContact1, AppContact appContact2) {

                String name1 = "";
                String name2 = "";

                if(appContact1.csNickName == null || appContact1.csNickName.length() <= 0)
                    name1 = appContact1.csFirstName + " " +appContact1.csLastName;
                else
                    name1 = appContact1.csNickName;

                if(appContact2.csNickName == null || appContact2.csNickName.length() <= 0)
                    name2 = appContact2.csFirstName + " " +appContact2.csLastName;
                else
                    name2 = appContact2.csNickName;

                if (name2.compareTo(name1) < 0) return -1;
                if (name2.compareTo(name1) > 0) return 1;
                return 0;
            }
        });

        filterContactList("");
    }

    @Override
    public void onGetContactsFailed(String s, String s1) {
        // Only the second argument is shown, with an empty title.
        CommonMethods.showMessageBox("", s1,myContext);
    }

    @Override
    public void onGetMyGroups(ArrayList<GroupInfo> myGroupList) {

        // Only groups whose type matches CONTACT_GROUP, ignoring case, are kept; the list is
        // cleared first, so repeated callbacks replace it rather than adding to it.
        userAddedGroupList.clear();
        for(int x=0;x<myGroupList.size();x++)
        {
            GroupInfo groupInfo = myGroupList.get(x);
            if(groupInfo.csGroupType.equalsIgnoreCase(AppConstants.CONTACT_GROUP))
            {
                userAddedGroupList.add(groupInfo);
            }
        }

        filterGroupList("");
    }

    @Override
    public void onGetMyGroupsFailed(String errorCode, String error) {
        // Shows the error code and the reason on separate lines.
        CommonMethods.showMessageBox("", getString(R.string.id_error_code) + " " + errorCode + "\n"
                + getResources()
                .getString(R.string.id_error_reason)
                + " " + error, myContext);
    }

    @Override
    public void onUpdateMyGroup(boolean isDBUpdated) {

    }

    @Override
    public void onUpdateMyContacts(boolean isDBUpdated) {

    }

    /**
     * An empty filter keeps every contact. Otherwise a contact matches when the filter appears,
     * ignoring case, in the nickname or in "first last", or appears as typed in the phone number;
     * for example "an" matches first name "Dana". The nickname and contactInfo must be non-null
     * here.
     */
    public void filterContactList(String filter)
    {
        filteredContacts.clear();

        for(int x=0;x<allContactsList.size();x++)
        {
            AppContact appContact = allContactsList.get(x);
            String fullName = appContact.csFirstName+" "+appContact.csLastName;

            if(filter.length() <= 0)
                filteredContacts.add(appContact);
            else if(appContact.csNickName.toLowerCase().contains(filter.toLowerCase()) || appContact.contactInfo.csPhoneNumber.contains(filter)
                    || fullName.toLowerCase().contains(filter.toLowerCase()))
                filteredContacts.add(appContact);
        }

        // Sorts ascending without case on the same name rule as the display, so nickname "zed"
        // comes after first name "Amy".
        Collections.sort(filteredContacts, new Comparator<AppContact>()
        {
            @Override
            public int compare(AppContact s1, AppContact s2)
            {
                String name1 = s1.csNickName.length() > 0 ? s1.csNickName : s1.csFirstName+" "+s1.csLastName;
                String name2 = s2.csNickName.length() > 0 ? s2.csNickName : s2.csFirstName+" "+s2.csLastName;
                return name1.compareToIgnoreCase(name2);
            }
        });

        // A new adapter is set on every call, so the list redraws from the top with the current
        // selection state.
        list_contacts.setAdapter(new ContactsAdapter(myContext,filteredContacts));
    }

    /**
     * Same pattern as filterContactList, matching the filter against the group name only and
     * ignoring case; group names must be non-null for the match and the sort.
     */
    public void filterGroupList(String filter)
    {
        filteredGroupList.clear();

        for(int x=0;x<userAddedGroupList.size();x++)
        {
            GroupInfo appContact = userAddedGroupList.get(x);
            String fullName = appContact.csGroupName;

            if(filter.length() <= 0) {
                filteredGroupList.add(appContact);
            }

            else
            {
                if(fullName.toLowerCase().contains(filter.toLowerCase()))
                    filteredGroupList.add(appContact);
            }

        }

        Collections.sort(filteredGroupList, new Comparator<GroupInfo>()
        {
            @Override
            public int compare(GroupInfo s1, GroupInfo s2)
            {
                String name1 = s1.csGroupName;
                String name2 = s2.csGroupName ;
                return name1.compareToIgnoreCase(name2);
            }
        });

          list_contacts.setAdapter(new GroupAdapter(myContext, filteredGroupList));

    }

    /**
     * Draws one contact row and keeps selectedContactsList in step with that row's checkbox.
     */
    public class ContactsAdapter extends ArrayAdapter<AppContact>
    {
        Context myGroupsContext;

        public ContactsAdapter(Context context, ArrayList<AppContact> users) {
            super(context, 0, users);
            myGroupsContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            final AppContact appContact = filteredContacts.get(position);
            // Always inflate a fresh row view
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.contact_row, parent, false);

            final CheckBox chk_contact = (CheckBox) convertView.findViewById(R.id.chk_contact);

            final ProgressBar img_progress_bar = (ProgressBar) convertView.findViewById(R.id.img_progress_bar);
            final CircularImageView profile_image_group_member = (CircularImageView) convertView.findViewById(R.id.profile_image_group_member);

            ImageView img_block = (ImageView) convertView.findViewById(R.id.img_block);
            ImageView img_edit = (ImageView) convertView.findViewById(R.id.img_edit);
            TextView text_contact_name = (TextView) convertView.findViewById(R.id.text_contact_name);


            // The row layout is shared with groups; the progress bar is never used here.
            img_progress_bar.setVisibility(View.GONE);

            if(appContact.csNickName.length() > 0)
                text_contact_name.setText(appContact.csNickName);
            else
                text_contact_name.setText(appContact.csFirstName+" "+appContact.csLastName);

            // Blocked contacts get a block icon instead of a checkbox, and the row click below
            // ignores them, so they can't be selected.
            if(appContact.isBlocked)
            {
                img_block.setVisibility(View.VISIBLE);
                chk_contact.setVisibility(View.GONE);
            }
            else
            {
                img_block.setVisibility(View.GONE);
                chk_contact.setVisibility(View.VISIBLE);
            }


            if(appContact.mediaInfo != null && appContact.mediaInfo.csMediumPath.length() > 0) {
                CommonMethods.ShowImage(myContext, profile_image_group_member, appContact.mediaInfo.csMediumPath);
            }else
            {
                profile_image_group_member.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_image_placeholder,myContext));
            }



            // The checkbox is ticked before its listener is attached, so restoring the state of an
            // already selected contact does not add it a second time.
            int selectedIndex = getSelectedIndex(appContact.csUserID);
            if(selectedIndex >=0)
            {
                chk_contact.setChecked(true);
            }

            chk_contact.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // The listener only changes the selection while the contacts tab is active. A
                    // tick appends the contact with has_left cleared, and an untick removes the
                    // entry found by user id.
                    if(isContactsSelected) {
                        if (isChecked) {
                            appContact.has_left = false;
                            selectedContactsList.add(appContact);
                        } else {
                            int selectedIndex = getSelectedIndex(appContact.csUserID);
                            selectedContactsList.remove(selectedIndex);
                        }
                    }
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A tap anywhere on the row of an unblocked contact toggles the checkbox,
                    // which goes through the listener above.
                    if(!appContact.isBlocked)
                        chk_contact.setChecked(!chk_contact.isChecked());

                }
            });

            // Opens the contact editor; onActivityResult reloads the contacts when the editor
            // reports a change.
            img_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(myContext,EditContactActivity.class);
                    intent.putExtra("appContact",appContact);
                    startActivityForResult(intent,EDIT_CONTACT_INTENT);
                }
            });



            // Return the completed view to render on screen
            return convertView;

        }

        /**
         * Linear search by user id, ignoring case; returns the first matching position in
         * selectedContactsList, or -1 when none matches or the list is empty.
         */
        public int getSelectedIndex(String userID)
        {
            int index = -1;
            for(int x=0;x<selectedContactsList.size();x++)
            {
                AppContact appContact = selectedContactsList.get(x);
                if(appContact.csUserID.equalsIgnoreCase(userID))
                {
                    index = x;
                    break;
                }
            }
            return index;
        }
    }

    /**
     * Draws group rows in the shared row layout and allows a single pick, tracked by
     * nSelectedGroupIndex.
     */
    public class GroupAdapter extends ArrayAdapter<GroupInfo> {
        Context myGroupsContext;
        public GroupAdapter(Context context, ArrayList<GroupInfo> users) {
            super(context, 0, users);
            myGroupsContext = context;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            final GroupInfo groupInfo = filteredGroupList.get(position);
            // Always inflate a fresh row view
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.contact_row, parent, false);

            final CheckBox chk_contact = (CheckBox) convertView.findViewById(R.id.chk_contact);
            final ProgressBar img_progress_bar = (ProgressBar) convertView.findViewById(R.id.img_progress_bar);
            final CircularImageView profile_image_group_member = (CircularImageView) convertView.findViewById(R.id.profile_image_group_member);
            ImageView img_edit = (ImageView) convertView.findViewById(R.id.img_edit);
            TextView text_contact_name = (TextView) convertView.findViewById(R.id.text_contact_name);


            img_edit.setVisibility(View.GONE);       // for group it has no edit

            img_progress_bar.setVisibility(View.GONE);
            text_contact_name.setText(groupInfo.csGroupName);

            profile_image_group_member.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.group_image_placeholder,myContext));

            // Only the row at the stored position is ticked; since the listener is attached after
            // this, drawing a row records no pick.
            if(nSelectedGroupIndex == position)
                chk_contact.setChecked(true);
            else
                chk_contact.setChecked(false);

            chk_contact.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Any change, tick or untick, records this row as the pick and redraws every
                    // row. Tapping the picked row therefore unticks it, picks it again, and the
                    // redraw ticks it again, so a pick can be moved but not cleared.
                    selectGroupInfo = groupInfo;
                    nSelectedGroupIndex = position;
                    notifyDataSetChanged();
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap anywhere on the row flips the checkbox, which goes through the
                    // listener above.
                    chk_contact.setChecked(!chk_contact.isChecked());

                }
            });


            return convertView;
        }

    }

    /**
     * The active tab gets the filled background and white text, and the other gets the outline
     * background and blue text.
     */
    public void UpdateTabBar() {
        if (isContactsSelected) {
            CommonMethods.setViewBackground(contacts_tab, R.drawable.selected_blue, myContext);
            CommonMethods.setViewBackground(groups_tab, R.drawable.un_selected_blue, myContext);

            text_contacts.setTextColor(CommonMethods.getAppColor(android.R.color.white,myContext));
            text_groups.setTextColor(CommonMethods.getAppColor(R.color.blue_color_contact,myContext));

        } else {
            CommonMethods.setViewBackground(contacts_tab, R.drawable.un_selected_blue, myContext);
            CommonMethods.setViewBackground(groups_tab, R.drawable.selected_blue, myContext);

            text_contacts.setTextColor(CommonMethods.getAppColor(R.color.blue_color_contact,myContext));
            text_groups.setTextColor(CommonMethods.getAppColor(android.R.color.white,myContext));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /**
         * -1 for Success
         * 0 for Failed
         */
        Log.e(AppConstants.TAG,"Result Code = "+resultCode);
        Log.e(AppConstants.TAG,"requestCode = "+requestCode);


        // Only a successful edit that reports "isUpdated" triggers a reload; a RESULT_OK reply
        // must carry extras, since they are read without a null check.
        if(requestCode == EDIT_CONTACT_INTENT && resultCode == Activity.RESULT_OK) {

            if(data.getExtras().getBoolean("isUpdated")) {
                // The reload arrives again through onGetContacts, which re-sorts and refilters
                // from an empty search.
                myContacts.getContactsList();
            }
        }
    }




    /**
     * Created as the activity is built, so it handles messages on the main thread, where the
     * worker thread can't touch the UI.
     */
    Handler ForwardGroupMsgInHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Sent by the forward thread after the last message; it opens the group chat and
                // ends this screen with RESULT_CANCELED and "closeScreen" set.
                case 1:
                    if(selectGroupInfo != null) {
                        Intent intent = new Intent(myContext, ChatActivity.class);
                        intent.putExtra("chat_id", selectGroupInfo.csGroupID);
                        startActivity(intent);

                        Intent mIntent = new Intent();
                        mIntent.putExtra("closeScreen",true);
                        setResult(RESULT_CANCELED,mIntent);

                        finish();
                    }
                    break;
            }
        }
    };

    /**
     * Sends each forwarded message to the picked group on a new thread, then posts what == 1 to
     * ForwardGroupMsgInHandler. selectGroupInfo must stay set until the thread is done, because
     * both the thread and the handler read it.
     */
    public void forwardGroupXMPPMessage()
    {


        Thread forwardMsgToGroup = new Thread(new Runnable() {
            @Override
            public void run() {

                // The XMPP connection is requested before any message is sent.
                WorkAppApplication.getInstance().ConnectXMPP();

                for(AppMessage appMessage:forwardMessages)
                {
                    try {
                        // The one-second pause also keeps each message's millisecond timestamp,
                        // and so its ID, distinct from the one before.
                        Thread.sleep(1000);
                    }catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    // The message objects from the intent list are changed in place. The ID is the
                    // user id, an underscore and the milliseconds, and the time is stored in
                    // seconds, so 12345678 ms becomes 12345.
                    long currentTime = System.currentTimeMillis();
                    appMessage.csMessageID = AppConstants.appContact.csUserID+"_"+currentTime;
                    appMessage.csSenderID = AppConstants.appContact.csUserID;
                    appMessage.nMessageDateTime = currentTime/1000;
                    appMessage.eAppMessageStatus = AppMessage.AppMessageStatus.eSending;
                    appMessage.isOwner = true;
                    appMessage.isRead = true;
                    appMessage.isSystemMsg = true;
                    try {
                        // Members are read again for each message, and nothing is sent to a group
                        // with no members. Errors are logged and the loop moves on to the next
                        // message.
                        ArrayList<AppContact> groupMembers = messageModuleParser.getThreadContactsInfoFromDB(selectGroupInfo.csGroupID,Conversation.ChatThreadType.eGroup,"");
                        if(groupMembers.size() > 0) {
                            WorkAppApplication.getInstance().newMyXMPP.sendGroupMessage(appMessage, groupMembers,selectGroupInfo.csGroupID);
                        }
                    }catch (Exception ex)
                    {
                        Logger.errorLog("Exception = "+ex.getMessage());
                    }

                }

                // Posted after the loop whether or not each send succeeded.
                ForwardGroupMsgInHandler.sendEmptyMessage(1);

            }
        });

        forwardMsgToGroup.start();
    }
}
