/*
 * Collects email and designation rows for inviting team members to a business, checks them, and
 * sends them in a single PUT request. Rows are AddTeamMember objects kept in addTeamMembers in the
 * same order as in layout_emails. This fragment listens for the rows' remove taps and finds each
 * row by its key. The continue button validates the emails; when there is at least one valid one
 * and no invalid one, a background thread builds the JSON, calls /addteammember and posts the
 * outcome to addTeamMemberHandler, which updates the screen and tells the listener.
 */
package com.ixsavel.workapp_v2.listing.team.manage_team;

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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteTeamMemberFragment extends Fragment implements  AddTeamMember.editClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private View parentView;
    TextView text_continue;
    private Context parentContext;
    private Context myContext;
    /**
     * Each row is appended here and to layout_emails together, so list order matches on-screen
     * order.
     */
    ArrayList<AddTeamMember> addTeamMembers =  new ArrayList<>();

    RelativeLayout btn_add_another_team_member;
    LinearLayout layout_emails;
    /**
     * Sent as SourceItemId in the request and empty until one of the setters stores an id.
     */
    String csBusinessID = "";

    ProgressDialog progressDialog;

    public InviteTeamMemberFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment InviteTeamMemberFragment.
     */
    public static InviteTeamMemberFragment newInstance(String param1, String param2) {
        InviteTeamMemberFragment fragment = new InviteTeamMemberFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parentView = inflater.inflate(R.layout.fragment_invite_team_member, container, false);
        init();
        return parentView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener(OnFragmentInteractionListener listener) {
        this.mListener  = listener;
    }

    /**
     * Adds the first row only when there are no rows yet, so repeated calls don't pile up blank
     * rows.
     */
    public void setUpdateValue(String csBusinessID) {
        this.csBusinessID= csBusinessID;
        if(addTeamMembers.size() ==0) {
            addEmailRow();
        }
    }

    public void setInitValues(String csBusinessID) {
        this.csBusinessID= csBusinessID;
    }
        public void init() {
        parentContext = getContext();
        // Rows and the HTTP request use the application context; message boxes and the progress
        // dialog use parentContext.
        myContext=getActivity().getApplicationContext();
        text_continue = (TextView) parentView.findViewById(R.id.text_continue);
        btn_add_another_team_member=(RelativeLayout)parentView.findViewById(R.id.btn_add_another_team_member);
        layout_emails=(LinearLayout) parentView.findViewById(R.id.layout_emails);

        btn_add_another_team_member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if(addTeamMembers.size() >0) {
                    boolean isEverythingValid = true;
                    for(int index =0; index < addTeamMembers.size();index++) {
                        if( addTeamMembers.get(index).editEmail.getText().toString().length() >0) {
                            if(!CommonMethods.isValidEmail(addTeamMembers.get(index).editEmail.getText().toString())){
                                isEverythingValid = false;
                                break;
                            }
                        }
                    }

                    if(isEverythingValid) {
                        addEmailRow();
                    } else {
                        CommonMethods.showMessageBox("", getResources().getString(R.string.id_email_address_not_valid), parentContext);
                    }
                }
            }
        });


        text_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveNextScreen();
            }
        });
    }

    public void moveNextScreen() {

        // A blank email is skipped. Any failing row blocks sending. With no non-blank rows,
        // the user goes back with false and nothing is sent.
        boolean isEmptyValue =true;
        int nInvalidIndex = -1;

        for(int index =0;index< addTeamMembers.size(); index++) {
            AddTeamMember member = addTeamMembers.get(index);
            // Lowercasing applies only to this check; the request sends getEmailAddress unchanged.
            String emailId = member.getEmailAddress().trim().toLowerCase();
            if (emailId.length() == 0) {
                continue;
            }
            if (!CommonMethods.isValidEmail(emailId)) {
                member.setTextColorGray();
                nInvalidIndex=index;
            } else {
                member.setTextValidColor();
                isEmptyValue = false;
            }


        }

        // There are three outcomes: all rows blank goes back with false, any invalid email focuses
        // that row and shows the error, and otherwise the invite is sent.
        if(isEmptyValue && nInvalidIndex==-1){
            mListener.onMoveBack(false);
        } else if(nInvalidIndex>=0)  {
            // requestfocus for invalid emailid
            addTeamMembers.get(nInvalidIndex).requestFocus();
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_email_address_not_valid), parentContext);
        }else {
           // The request includes every row in the list, blank ones too, each as trimmed by the
           // getters.
           addTeamMembers();
        }
    }
    public void addEmailRow() {
        // The new row gets the next key from the shared counter and is placed in the layout before
        // it joins the list.
        AddTeamMember addTeamMember = new AddTeamMember(myContext);
        addTeamMember.AddTeamMemberRow(layout_emails);
        addTeamMember.setListener(this);
        addTeamMembers.add(addTeamMember);
    }
    @Override
    public void onEditButtonClick(long tag) {

        // Rows are found by key because indices shift after each removal; with keys [3, 5, 7],
        // removing 5 gives index 1, and 7 then sits at index 1.
        int nIndex = getEmailPosition(tag);
        addTeamMembers.get(nIndex).removeFromView();
        addTeamMembers.remove(nIndex);
        // Keeps at least one row on screen after a removal.
        if(addTeamMembers.size() <= 0) {
            addEmailRow();
        }
    }

    /**
     * Returns the index of the last row whose key matches, or -1 when no row matches.
     */
    public int getEmailPosition(long rowTag) {
        int nIndex = -1;
        for(int index =0;index< addTeamMembers.size(); index++) {
            if(rowTag == addTeamMembers.get(index).getUniqueKey()){
                nIndex = index;
            }
        }
       return nIndex;
    }



    /**
     * The message code tells the cases apart: 1 carries the parsed JSON from a 200 reply, -1 means
     * another status code, and 0 carries an error text from an exception; the dialog is dismissed
     * first in each case.
     */
    Handler addTeamMemberHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            progressDialog.dismiss();
            if(msg.what == 1) {

                try{
                    JSONObject jResData = (JSONObject)msg.obj;

                    // A "success" status clears the rows from the layout and moves back with true;
                    // any other status shows nothing, while a reply carrying "code" shows its
                    // "Error" text.
                    if(jResData.has("status")) {

                        String strStatus = jResData.getString("status");
                        if(strStatus.equalsIgnoreCase("success")){
                            layout_emails.removeAllViews();
                            mListener.onMoveBack(true);
                        }
                    } else if(jResData.has("code")) {
                        String strCode = jResData.getString("code");
                        String strMsg = jResData.getString("Error");

                        CommonMethods.showMessageBox("",  strMsg, parentContext);
                    }

                }catch (JSONException e) {
                    // A reply missing the expected keys ends here and its exception message is
                    // shown.
                    CommonMethods.showMessageBox("",  e.getMessage(), parentContext);
                }
            } else if(msg.what == 0) {
                String strMsg= (String)msg.obj;
                CommonMethods.showMessageBox("",  strMsg, parentContext);
            }  else if(msg.what == -1) {
                String strMsg= getResources().getString(R.string.id_network_response_failure);
                CommonMethods.showMessageBox("",  strMsg, parentContext);
            }
        }
    };

    public void addTeamMembers()
    {

        // The dialog cannot be cancelled, so it stays until addTeamMemberHandler dismisses it.
        progressDialog = ProgressDialog.show(parentContext, "", getResources().getString(R.string.id_sending), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // The network call runs off the main thread and reports back only through
        // addTeamMemberHandler.
        Thread	pureMyThread = new Thread() {
            public void run() {
                HttpAppRequest h = new HttpAppRequest(myContext);
                try {

                    JSONObject jo = new JSONObject();
                    JSONArray jaEmails = new JSONArray();
                    for(int index =0; index < addTeamMembers.size();index++) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("email",addTeamMembers.get(index).getEmailAddress());
                        jsonObject.put("designation", addTeamMembers.get(index).getDesignation());
                        jaEmails.put(jsonObject);
                    }
                    // SourceItemTypeId marks the id as a business, matching
                    // DelegatedContactDetailFragment.
                    jo.put("SourceItemId",csBusinessID);
                    jo.put("SourceItemTypeId",CommonEnum.SourceItemType.eBusiness.getValue());
                    jo.put("emails_to_send", jaEmails);
                    jo.put("lang", CommonMethods.getLangCode());

                    Log.e(AppConstants.TAG,"Send Invite Message Param =  "+ jo.toString());

                    AppResponse ar = h.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/addteammember", jo.toString(),true);
                    // Only a 200 reply is parsed; a body that is not valid JSON throws and is
                    // reported as code 0.
                    if (ar.getStatusCode() == 200) {
                        final String jsonData    = ar.getContentData();
                        Log.e(AppConstants.TAG, jsonData);
                        final JSONObject jResData = new JSONObject(jsonData);
                        addTeamMemberHandler.obtainMessage(1, jResData).sendToTarget();
                    } else {
                        addTeamMemberHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    // Any failure, including a JSON error, is reported as the same generic
                    // network-failure text.
                    e.printStackTrace();
                    String strMsg = myContext.getResources().getString(R.string.id_network_response_failure);
                    addTeamMemberHandler.obtainMessage(0, strMsg).sendToTarget();
                }
            }
        };
        pureMyThread.start();
    }
    /**
     * onMoveBack gets true after a successful send and false when there was nothing to send.
     */
    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
        void onMoveBack(boolean isHistroryBack);
    }


}
