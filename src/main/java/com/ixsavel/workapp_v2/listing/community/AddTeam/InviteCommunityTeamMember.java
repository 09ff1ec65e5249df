/*
 * Collects one or more invitee email rows, validates them and sends them as a single invite
 * request for a community. Each row is an AddTeamMember kept in addTeamMembers in the same order
 * as its view in layout_emails; the add button appends rows and a row's edit click removes it. On
 * continue, moveNextScreen either returns to the host, points at a bad row, or calls
 * addTeamMembers, which posts the rows to the addteammember endpoint on a worker thread and
 * reports back through addTeamMemberHandler. The host must call setListener, and setUpdateValue
 * with the community ID, before continuing; it hears onMoveBack(true) after a successful send and
 * onMoveBack(false) when there is nothing left to send.
 */
package com.ixsavel.workapp_v2.listing.community.AddTeam;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonEnum;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.listing.CommonViews.ContactLayout;
import com.ixsavel.workapp_v2.listing.team.manage_team.AddTeamMember;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteCommunityTeamMember extends Fragment implements AddTeamMember.editClickListener {

    RelativeLayout btn_add_another_team_member;
    ContactLayout contactLayout;
    LinearLayout layout_emails;
    TextView text_continue;
    ArrayList<AddTeamMember> addTeamMembers = new ArrayList<>();
    /**
     * Application context taken in init, used for resources and the HTTP request from the worker
     * thread and from the handler.
     */
    private Context myContext;
    /**
     * Community ID sent as SourceItemId; it stays empty until setUpdateValue is called.
     */
    String csCommunityID = "";


    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;


    private OnFragmentInteractionListener mListener;

    public InviteCommunityTeamMember() {
    }

    public static InviteCommunityTeamMember newInstance(String param1, String param2) {
        InviteCommunityTeamMember fragment = new InviteCommunityTeamMember();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        parentView = inflater.inflate(R.layout.fragment_invite_community_team_member, container, false);
        init();
        return parentView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onEditButtonClick(long uniqueID) {
        // Looks the row up by its unique key, removes its view and then its list entry. Deleting
        // the final row tells the host to go back without a reset.
        int position = getEmailPosition(uniqueID);
        AddTeamMember addTeamMember = addTeamMembers.get(position);
        addTeamMember.removeFromView();

        addTeamMembers.remove(position);

        if (addTeamMembers.size()<=0){
            mListener.onMoveBack(false);
        }

    }

    public void setListener(OnFragmentInteractionListener listener){
        mListener = listener;
    }

    public void setUpdateValue(String csIDValue){
        csCommunityID = csIDValue;
    }

    /**
     * Appends one more empty row, the same as pressing the add button.
     */
    public void setInitialValue(){
        addEmailRow();
    }



    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void onMoveBack(boolean reset);
    }


    private View parentView;
    private Context parentContext;
    /**
     * Runs from onCreateView; one empty row is added straight away, so the screen starts with an
     * input field.
     */
    public void init(){
        parentContext = getContext();
        myContext = getActivity().getApplicationContext();

        text_continue = (TextView) parentView.findViewById(R.id.text_continue);
        btn_add_another_team_member = (RelativeLayout) parentView.findViewById(R.id.btn_add_another_team_member);
        layout_emails = (LinearLayout) parentView.findViewById(R.id.layout_emails);

        addEmailRow();

        btn_add_another_team_member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addEmailRow();
            }
        });

        text_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveNextScreen();
            }
        });
    }

    /**
     * Every non-blank row is checked after trimming and lowercasing; blank rows are skipped.
     * Invalid rows turn gray and valid rows get the valid colour. For example, rows [good, bad,
     * bad] set invalid to 2, so focus goes to the third row.
     */
    public void moveNextScreen(){
        int invalid  = -1;
        boolean validFound = false;

        for (int i=0;i<addTeamMembers.size();i++){
            AddTeamMember addTeamMember = addTeamMembers.get(i);
            if (addTeamMember.getEmailAddress().trim().length() == 0)
                continue;
            if (!CommonMethods.isValidEmail(addTeamMember.getEmailAddress().trim().toLowerCase())){
                addTeamMember.setTextColorGray();
                invalid = i;
            }
            else {
                addTeamMember.setTextValidColor();
                validFound = true;
            }
        }

        // This is true only when there are no non-blank rows.
        if (!validFound && invalid == -1) // case of no email was entered - and just moving the screen
            mListener.onMoveBack(false);
        else if (invalid>=0){
           AddTeamMember v =  addTeamMembers.get(invalid);
            // Focus moves to the last invalid row before the message box is shown.
            v.requestFocus();
            String mess = getResources().getString(R.string.id_email_address_not_valid);
            CommonMethods.showMessageBox("",mess,parentContext);
        }else {
            // Reached only when no non-blank row failed and at least one was valid.
            addTeamMembers();
        }
    }

    /**
     * Each new row is inflated into layout_emails and appended to addTeamMembers, which keeps list
     * indexes aligned with view order; this fragment becomes its edit listener.
     */
    public void addEmailRow(){
        AddTeamMember addTeamMember = new AddTeamMember(parentContext);
        addTeamMember.AddTeamMemberRow(layout_emails);
        addTeamMember.setListener(this);
        addTeamMembers.add(addTeamMember);
    }

    /**
     * Scans every row and keeps the last index whose key matches; returns -1 when no row matches.
     */
    public int getEmailPosition(long uniqueID){
        int position = -1;
        for (int i=0;i<addTeamMembers.size();i++){
            AddTeamMember addTeamMember = addTeamMembers.get(i);
            if (uniqueID == addTeamMember.getUniqueKey()){
                position = i;
            }
        }

        return position;
    }


////////////////////////add team member to community/////////////////////////

    ProgressDialog progressDialog ;

    /**
     * What 1 carries the parsed JSON from an HTTP 200 reply, and what 0 carries an error text. The
     * dialog is dismissed for every message, and what -1 shows the network response failure
     * text.
     */
    Handler addTeamMemberHandler = new Handler() {
        // The no-argument Handler is bound to the looper of the thread that built the fragment, so
        // these UI calls run there rather than on the worker thread.
        @Override
        public void handleMessage(Message msg) {

            // The dialog created in addTeamMembers is dismissed first, so it closes whatever the
            // outcome.
            progressDialog.dismiss();
            if(msg.what==1){
                try{
                    JSONObject jsonObject = (JSONObject)msg.obj;
                    // A body with status success clears all email views and asks the host to move
                    // back with a reset; any other status value only closes the dialog.
                    if (jsonObject.has("status")){
                        String statusValue = jsonObject.getString("status") ;
                        if (statusValue.equalsIgnoreCase("success")){
                            layout_emails.removeAllViews();
                            mListener.onMoveBack(true);
                        }
                    }
                    else if (jsonObject.has("code")){
                        // A code field means the server reported an error, and its Error text is
                        // shown; a missing Error key throws JSONException, which is handled below.
                        String codeValue = jsonObject.getString("code") ;
                        String errorValue = jsonObject.getString("Error") ;
                        CommonMethods.showMessageBox("" , errorValue,parentContext );
                    }

                }
                catch (JSONException e){
                    // Parsing failures show the exception's own message.
                    String responseFaiure = e.getMessage();
                    CommonMethods.showMessageBox("" , responseFaiure, parentContext);
                }

            }
            else if(msg.what==0){
                String responseFaiure = (String) msg.obj;
                CommonMethods.showMessageBox("" , responseFaiure,  parentContext);
            }
            else if(msg.what==-1){
                String networkResponseFailure = myContext.getResources().getString(R.string.id_network_response_failure);
                CommonMethods.showMessageBox("" , networkResponseFailure, parentContext);
            }
        }
    };

    /**
     * Starts the send; the dialog cannot be cancelled by back or by an outside touch, so the
     * screen stays blocked until the handler dismisses it.
     */
    public void addTeamMembers() {

        progressDialog = ProgressDialog.show(parentContext, "", getResources().getString(R.string.id_sending), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);


        // The request runs on a new thread because network calls are not allowed on the main
        // thread; results come back only as handler messages.
        Thread addtemMembers =  new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject submitObj = new JSONObject();

                    JSONArray emailArray =  new JSONArray();
                    // Every row in list order is sent with its email and designation as read from
                    // the row, giving emails_to_send as [{email, designation}, ...].
                    for (int i=0;i<addTeamMembers.size();i++){
                        JSONObject emailObj =  new JSONObject();
                        emailObj.put("email",addTeamMembers.get(i).getEmailAddress());
                        emailObj.put("designation",addTeamMembers.get(i).getDesignation());
                        emailArray.put(emailObj);
                    }

                    // SourceItemTypeId marks the target as a community, and lang carries the app's
                    // language code.
                    submitObj.put("SourceItemId",csCommunityID);
                    submitObj.put("SourceItemTypeId", CommonEnum.SourceItemType.eCommunity.getValue());
                    submitObj.put("emails_to_send",emailArray);
                    submitObj.put("lang", CommonMethods.getLangCode());

                    Log.e(AppConstants.TAG, "Send Invite Message Param =  " + submitObj.toString());
                    // The JSON body is sent with putJSONData to addteammember under the base URL
                    // of the current release mode.
                    AppResponse appResponse =httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() +"/addteammember", submitObj.toString(), true);
                    // Only status 200 is parsed, and the body becomes a what 1 message; any other
                    // status posts what -1.
                    if(appResponse.getStatusCode()==200){
                        String json_data = appResponse.getContentData();
                        Log.e(AppConstants.TAG,json_data);
                        JSONObject jobject = new JSONObject(json_data);
                        addTeamMemberHandler.obtainMessage(1, jobject).sendToTarget();

                    }
                    else{
                        addTeamMemberHandler.sendEmptyMessage(-1);
                    }
                }
                catch (final Exception exception){
                    exception.printStackTrace();
                    String networkResponsefailue = myContext.getResources().getString(R.string.id_network_response_failure);
                    addTeamMemberHandler.obtainMessage(0, networkResponsefailue).sendToTarget();
                }
            }
        });
        addtemMembers.start();
    }
}
