/*
 * Shows a community's team members in a swipeable list and lets the user remove members or invited
 * members, edit a member's designation, or ask the host to invite someone or move on. The member
 * list is fetched through MyTeamMemberList and stored on community.teamMembers. It is then
 * filtered into filteredTeamMember, which backs a freshly built TeamMemberAdapter. Each delete or
 * update request runs on a background thread and posts a coded Message to a Handler. That handler
 * patches both the filtered list and community.teamMembers and then notifies the host.
 * setInitialValue and setListener must be called before the view is created, because init fetches
 * at once using community.csId and the callbacks use mListener without a null check.
 */
package com.ixsavel.workapp_v2.listing.community.AddTeam;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.utils.CommonEnum;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.SwipeableRecyclerViewTouchListener;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.listing.community.Community;
import com.ixsavel.workapp_v2.listing.team.MyTeamMemberList;
import com.ixsavel.workapp_v2.listing.team.TeamMember;
import com.ixsavel.workapp_v2.listing.team.manage_team.TeamMemberAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ManageCommunityTeamFragment extends Fragment{

    /**
     * Bundle keys written by newInstance and read back in onCreate; Fragment arguments are kept
     * when the system recreates the fragment.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Host callbacks. Only onButtonPressed checks this for null; the click handlers, the fetch
     * callback and both Handlers call it directly.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Root view inflated in onCreateView; init looks up every child view inside it, so init must
     * run after inflation.
     */
    private View parentView;
    private Context myContext;

    /**
     * Inflater taken from the system service in init and used later by popupForUpdateDesignation.
     * The onCreateView parameter of the same name shadows it there.
     */
    LayoutInflater inflater;

    // Member UI Elements
    RecyclerView recycleTeamMember;
    RelativeLayout btn_add_team_member;
    TextView textContinue;

    /**
     * One dialog reference shared by the delete, invited-delete and update requests. Each request
     * replaces it, and each Handler dismisses whichever dialog is current.
     */
    ProgressDialog progressDialog;
    TeamMemberAdapter teamMemberAdapter = null;
    /**
     * Keeps the swipe listener attached last so initTeamMemberAdapter can detach it before adding
     * a new one. Without this, every list refresh would stack one more touch listener on the
     * RecyclerView.
     */
    private SwipeableRecyclerViewTouchListener mSwipeTouchListener = null;

    /**
     * Rows currently shown. Adapter positions index into this list, and both Handlers use those
     * positions to change it.
     */
    ArrayList<TeamMember>filteredTeamMember = new ArrayList<>();
    /**
     * Set through setInitialValue or setUpdateValue; its teamMembers list holds the full
     * unfiltered member list.
     */
    private Community community;

    public ManageCommunityTeamFragment() {

    }

    /**
     * Static factory that stores both strings as arguments so onCreate can read them back after a
     * recreation.
     */
    public static ManageCommunityTeamFragment newInstance(String param1, String param2) {
        ManageCommunityTeamFragment fragment = new ManageCommunityTeamFragment();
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

    /**
     * Inflates without attaching (false) because the fragment manager adds the view itself. init
     * then wires the views and starts the first fetch.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parentView = inflater.inflate(R.layout.fragment_manage_community_team, container, false);
        init();
        return parentView;
    }

    /**
     * The only listener call that tolerates a missing listener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener(OnFragmentInteractionListener listener){
        mListener = listener;
    }

    /**
     * getContext is non-null only while the fragment is attached, so this must run from
     * onCreateView. Clicks are wired before the fetch so the buttons work while the list loads.
     */
    public void init(){
        myContext = getContext();
        inflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        btn_add_team_member = parentView.findViewById(R.id.btn_add_team_member);
        recycleTeamMember = parentView.findViewById(R.id.recycleTeamMember1);
        textContinue = parentView.findViewById(R.id.textContinue);
        btn_add_team_member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onInviteMember();
            }
        });

        textContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onMoveToNextScreen();
            }
        });

        getTeamMemberList();
    }

    /**
     * Stores the community without fetching, because the fetch happens in init once the views
     * exist.
     */
    public void setInitialValue(Community community){
        this.community = community;
    }

    /**
     * Replaces the community and refetches. This requires init to have run, since the callback
     * rebuilds the adapter on recycleTeamMember.
     */
    public void setUpdateValue(Community community){
        this.community = community;
        getTeamMemberList();
    }

    //To get team member list
    public void getTeamMemberList() {
        // A new MyTeamMemberList is created per call. Its callback overwrites
        // community.teamMembers, redraws with an empty search (owners hidden) and hands the
        // updated community to the host.
        MyTeamMemberList myTeamMemberList = new MyTeamMemberList(myContext);
        myTeamMemberList.setListener(new MyTeamMemberList.MyListingListener() {
            @Override
            public void onGetMyList(ArrayList<TeamMember> memberList) {
                community.teamMembers = memberList;
                updateTeamMemberList("");
                mListener.onUpdateMemberList(community);
            }
        });

        // The request is keyed by the community id with source type eCommunity, so the same loader
        // can serve other item types.
        myTeamMemberList.getTeamMemberList(community.csId, CommonEnum.SourceItemType.eCommunity, true);
    }

    //Update team member list
    public void updateTeamMemberList(String searchString){
        // Cleared in place so repeated calls never accumulate duplicate rows.
        filteredTeamMember.clear();
        if(searchString.length() > 0) {
            for (int nIndex = 0; nIndex < community.teamMembers.size(); nIndex++) {
                TeamMember teamMember = community.teamMembers.get(nIndex);
                if (teamMember.csFirstName.toLowerCase().contains(searchString.toLowerCase()) || teamMember.csLastName.toLowerCase().contains(searchString.toLowerCase())) {
                    filteredTeamMember.add(teamMember);
                }
            }
        }
        else {
            for (int nIndex = 0; nIndex < community.teamMembers.size(); nIndex++) {
                TeamMember teamMember = community.teamMembers.get(nIndex);
                if(!teamMember.csStatus.equalsIgnoreCase("Owner"))
                    filteredTeamMember.add(teamMember);
            }
        }
        initTeamMemberAdapter();
    }

    /**
     * A new adapter and layout manager are created on every call. The adapter's callbacks send
     * removals to one of two endpoints, open the designation popup, or forward navigation to the
     * host.
     */
    public void initTeamMemberAdapter(){
        teamMemberAdapter = new TeamMemberAdapter(filteredTeamMember, myContext);
        recycleTeamMember.setLayoutManager(new LinearLayoutManager(myContext));
        recycleTeamMember.setAdapter(teamMemberAdapter);
        teamMemberAdapter.setListener(new TeamMemberAdapter.OnTeamMemberAdapterListener() {
            @Override
            public void onMemberRemove(String csTeamMemberId, int nPosition, boolean isInvitedTeamMember) {
                // Invited members are removed through a separate endpoint keyed by
                // InvitedTeamMemberId; regular members go through the team-member endpoint.
                if(isInvitedTeamMember)
                    deleteInvitedTeamMemberList(csTeamMemberId, nPosition);
                else
                    deleteTeamMemberList(csTeamMemberId, nPosition);
            }

            @Override
            public void onDesignationUpdate(String csTeamMemberId, int nPosition) {
                popupForUpdateDesignation(csTeamMemberId, nPosition);
            }

            @Override
            public void onShowDelegatedFragment() {
                mListener.onMoveToNextScreen();
            }

            // Asks the server to drop this community's delegated member, then refetches the whole
            // list whether or not the save reported success.
            @Override
            public void onDeleteDelegateMember() {
                MyTeamMemberList myTeamMemberList = new MyTeamMemberList(myContext);
                myTeamMemberList.setListener(new MyTeamMemberList.SaveDelegatedMemberListener() {
                    @Override
                    public void onSaveDelegatedMember(boolean bSuccess) {
                        getTeamMemberList();
                    }
                });
                myTeamMemberList.deleteDelegatedTeamMember(community.csId,CommonEnum.SourceItemType.eCommunity);
            }
        });

        //Step 1: create a SwipeListener
        SwipeableRecyclerViewTouchListener swipeTouchListener =
                new SwipeableRecyclerViewTouchListener(recycleTeamMember,
                        new SwipeableRecyclerViewTouchListener.SwipeListener() {
                            // Every row may be swiped either way, but the dismissal and
                            // right-swipe callbacks are empty. A swipe therefore removes nothing
                            // here; removals reach this fragment only through onMemberRemove.
                            @Override
                            public boolean canSwipeLeft(int position) {
                                return true;
                            }

                            @Override
                            public boolean canSwipeRight(int position) {
                                return true;
                            }

                            @Override
                            public void onDismissedBySwipeLeft(RecyclerView recyclerView, int[] reverseSortedPositions) {

                            }

                            @Override
                            public void onDismissedBySwipeRight(RecyclerView recyclerView, int[] reverseSortedPositions) {

                            }

                            @Override
                            public void onRightSwipe(int Position) {

                            }
                        });
        //Step 2: Set the maximum left or maximum right swipe
        //positive value for swiping right
        //negative value for swiping left
        swipeTouchListener.nMaxLeftSwipe = (int) getResources().getDimension(R.dimen.row_trash_bg_width) * -1;
        //Step 3: Add the listener to the list, replacing any earlier one
        if (mSwipeTouchListener != null)
            recycleTeamMember.removeOnItemTouchListener(mSwipeTouchListener);
        // The limit above negates the pixel width of row_trash_bg_width after truncating it to
        // int. For example, 80.6px becomes 80 and then -80, capping left swipes at 80px. The new
        // listener is remembered here so the next rebuild can detach it.
        mSwipeTouchListener = swipeTouchListener;
        recycleTeamMember.addOnItemTouchListener(swipeTouchListener);
    }

    //To delete team member
    public void deleteTeamMemberList(final String csTeamMemberId, final int nPosition) {
        // The non-cancelable dialog blocks input until a Handler dismisses it. The network call
        // runs on a new thread because Android forbids network access on the main thread. Message
        // codes: 1 means success with {TeamMemberId, Position}, 0 means failure with optional
        // text, and -1 means a non-200 status.
        progressDialog = ProgressDialog.show(myContext, "",   		getResources().getString(R.string.id_delete), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest mHttpAppRequest = new HttpAppRequest(myContext);
                try {
                    // Get Accept Language
                    String strLang = CommonMethods.getLangCode();

                    //JSON request
                    JSONObject jsonRequest = new JSONObject();
                    jsonRequest.put("TeamMemberId", csTeamMemberId);
                    jsonRequest.put("lang", strLang);

                    // Request url

                    final String strURL =  WorkAppApplication.RELEASE_MODE.getBaseURL() + "/deleteteammember";
                    // Sends the flat JSON body as a PUT to the base URL plus /deleteteammember.
                    AppResponse response = mHttpAppRequest.putJSONData(strURL, jsonRequest.toString(), true);
                    if (response.getStatusCode() == 200) {
                        String strResponse = response.getContentData();
                        Logger.errorLog(strResponse);

                        try{
                            JSONObject mainJson = new JSONObject(strResponse);
                            // This endpoint nests the status under "result". If "result" is
                            // missing, getJSONObject throws, and the catch below reports code 0.
                            JSONObject result 	= mainJson.getJSONObject("result");

                            //Returing val
                            if (result.has("status")) {
                                String strStatus = result.getString("status");

                                // The status is compared ignoring case, so "Success" also counts.
                                if (strStatus.equalsIgnoreCase("success")) {
                                    JSONObject messageData = new JSONObject();
                                    messageData.put("TeamMemberId", csTeamMemberId);
                                    messageData.put("Position", nPosition);
                                    // Id and position travel together so the Handler can remove
                                    // the row by position and the underlying member by id.
                                    deleteTeamMemberHandler.obtainMessage(1, messageData).sendToTarget();
                                } else {
                                    deleteTeamMemberHandler.sendEmptyMessage(0);
                                }
                            } else {
                                deleteTeamMemberHandler.sendEmptyMessage(0);
                            }

                        }catch (JSONException e) {
                            deleteTeamMemberHandler.sendEmptyMessage(0);
                            Logger.errorLog("JSON Exception = " +e.getMessage());
                        }

                    } else {
                        // For a non-200 status the Handler only dismisses the dialog and shows
                        // nothing.
                        deleteTeamMemberHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any other exception, such as a network failure or a JSON build error,
                    // becomes code 0 with the localized network-failure text as msg.obj.
                    String error = myContext.getResources().getString(R.string.id_network_response_failure);

                    deleteTeamMemberHandler.obtainMessage(0, error).sendToTarget();
                }
            }
        }).start();

    }

    /**
     * A Handler built with no Looper binds to the Looper of the thread constructing the fragment,
     * so handleMessage runs there and not on the request thread.
     */
    Handler deleteTeamMemberHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed first so the dialog closes for every code, including -1.
            progressDialog.dismiss();
            if(msg.what == 1) {
                try {
                    JSONObject jsonObject = (JSONObject)msg.obj;
                    String csTeamMemberId = jsonObject.getString("TeamMemberId");
                    int nPosition = jsonObject.getInt("Position");
                    // Removes the row at the adapter position and notifies just that slot, so
                    // later rows shift up one. For example, removing position 2 moves the old
                    // position 3 to 2.
                    filteredTeamMember.remove(nPosition);
                    teamMemberAdapter.notifyItemRemoved(nPosition);
                    // filteredTeamMember is only a subset of the members, so the full list is also
                    // cleaned by id. The host then receives the changed community.
                    removeItemFromBusinessTeamMemberList(csTeamMemberId);
                    mListener.onUpdateMemberList(community);

                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            }
            else if(msg.what == 0)
            {
                // Shows msg.obj as the message text; only the exception path attaches a string.
                CommonMethods.showMessageBox("",(String)msg.obj,myContext);
            }
        }
    };


    /**
     * Contract the host implements: open invite, advance to the next screen, receive the changed
     * community, and a generic URI callback.
     */
    public interface OnFragmentInteractionListener {
        void onInviteMember();
        void onMoveToNextScreen();
        void onUpdateMemberList(Community community);
        void onFragmentInteraction(Uri uri);
    }

    //To remove the selected value to team member list
    public void removeItemFromBusinessTeamMemberList(String csTeamMemberId){

        // Ids are compared ignoring case, and only the first match is removed before the loop
        // stops.
        for(int nIndex = 0; nIndex < community.teamMembers.size(); nIndex ++){
            if(community.teamMembers.get(nIndex).csTeamMemberId.equalsIgnoreCase(csTeamMemberId)){
                community.teamMembers.remove(nIndex);
                break;
            }
        }
    }

    /**
     * Builds a title-less dialog for entering a designation, sized 300x320 dp on tablets and
     * 360x175 dp otherwise, converted to pixels by dpToPx. OK sends the trimmed text unvalidated,
     * so an empty field sends an empty designation; Cancel only closes the dialog.
     */
    public void popupForUpdateDesignation(final String csTeamMemberId, final int nPosition){
        // Inflated with a null parent because the Dialog supplies the container through
        // setContentView.
        View promptsView = inflater.inflate(R.layout.edit_designation_popup, null);

        final EditText editDesignation = (EditText)promptsView.findViewById(R.id.editDesignation);
        final TextView okButton = promptsView.findViewById(R.id.textOk);
        final TextView cancelButton = promptsView.findViewById(R.id.textCancel);

        final Dialog designationDialog = new Dialog(myContext);

        designationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        designationDialog.setContentView(promptsView);
        // The tablet flag is a boolean resource, so the size choice follows the device's resource
        // qualifiers.
        if (getResources().getBoolean(R.bool.isTablet)){
            designationDialog.getWindow().setLayout(
                    CommonMethods.dpToPx(300,myContext), CommonMethods.dpToPx(320,myContext));
        }else{
            designationDialog.getWindow().setLayout(
                    CommonMethods.dpToPx(360,myContext), CommonMethods.dpToPx(175,myContext));
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String csDesignation = editDesignation.getText().toString().trim();
                updateDesignation(csDesignation, csTeamMemberId, nPosition);
                designationDialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                designationDialog.dismiss();
            }
        });

        designationDialog.show();

    }

    //Service call to update the designation of a team member
    public void updateDesignation(final String csDesignation, final String csTeamMemberId, final int nPosition) {
        // Uses the same dialog, thread and message-code pattern as deleteTeamMemberList, but posts
        // to updateTeamMemberHandler.
        progressDialog = ProgressDialog.show(myContext, "",   		getResources().getString(R.string.id_delete), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest mHttpAppRequest = new HttpAppRequest(myContext);
                try {
                    // Get Accept Language
                    String strLang = CommonMethods.getLangCode();

                    //JSON request
                    JSONObject jsonRequest = new JSONObject();
                    // Unlike the delete calls, this body nests the id and designation under
                    // "data", with "lang" beside it.
                    JSONObject jsonData = new JSONObject();
                    jsonData.put("TeamMemberId", csTeamMemberId);
                    jsonData.put("designation", csDesignation);
                    jsonRequest.put("data", jsonData);
                    jsonRequest.put("lang", strLang);

                    // Request url

                    final String strURL =  WorkAppApplication.RELEASE_MODE.getBaseURL() + "/updateteammember";
                    // Sends a PUT to the base URL plus /updateteammember.
                    AppResponse response = mHttpAppRequest.putJSONData(strURL, jsonRequest.toString(), true);
                    if (response.getStatusCode() == 200) {
                        String strResponse = response.getContentData();
                        Logger.errorLog(strResponse);

                        try{
                            // Here the status is read from the top level of the response, not from
                            // a "result" object.
                            JSONObject resultResponse = new JSONObject(strResponse);

                            //Returing val
                            if (resultResponse.has("status")) {
                                String strStatus = resultResponse.getString("status");

                                if (strStatus.equalsIgnoreCase("success")) {
                                    JSONObject messageData = new JSONObject();
                                    messageData.put("TeamMemberId", csTeamMemberId);
                                    messageData.put("Position", nPosition);
                                    // The designation travels in the message so the Handler can
                                    // apply it without reading the dialog, which is already
                                    // dismissed.
                                    messageData.put("Designation", csDesignation);
                                    updateTeamMemberHandler.obtainMessage(1, messageData).sendToTarget();
                                } else {
                                    updateTeamMemberHandler.sendEmptyMessage(0);
                                }
                            } else {
                                updateTeamMemberHandler.sendEmptyMessage(0);
                            }

                        }catch (JSONException e) {
                            updateTeamMemberHandler.sendEmptyMessage(0);
                            Logger.errorLog("JSON Exception = " +e.getMessage());
                        }

                    } else {
                        updateTeamMemberHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String error = myContext.getResources().getString(R.string.id_network_response_failure);

                    updateTeamMemberHandler.obtainMessage(0, error).sendToTarget();
                }
            }
        }).start();

    }

    /**
     * On success, sets the designation on the visible row by position and redraws only that row.
     * It then updates the matching member in community.teamMembers by id and notifies the host.
     * The filtered rows are taken from community.teamMembers, so both writes usually reach the
     * same object.
     */
    Handler updateTeamMemberHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            if(msg.what == 1) {
                try {
                    JSONObject jsonObject = (JSONObject)msg.obj;
                    String csTeamMemberId = jsonObject.getString("TeamMemberId");
                    String designation = jsonObject.getString("Designation");
                    int nPosition = jsonObject.getInt("Position");
                    filteredTeamMember.get(nPosition).csDesignation = designation;
                    teamMemberAdapter.notifyItemChanged(nPosition);

                    updateTeamMemberInList(csTeamMemberId, designation);
                    mListener.onUpdateMemberList(community);

                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            }
            else if(msg.what == 0)
            {
                CommonMethods.showMessageBox("",(String)msg.obj,myContext);
            }
        }
    };

    /**
     * Case-insensitive id match; only the first matching member is changed.
     */
    public void updateTeamMemberInList(String csTeamMemberId, String designation) {
        for(int nIndex = 0; nIndex < community.teamMembers.size(); nIndex ++){
            if(community.teamMembers.get(nIndex).csTeamMemberId.equalsIgnoreCase(csTeamMemberId)){
                community.teamMembers.get(nIndex).csDesignation = designation;
                break;
            }
        }
    }

    //To delete invited team member
    public void deleteInvitedTeamMemberList(final String csInvitedTeamMemberId, final int nPosition) {
        // Same flow as deleteTeamMemberList, but it targets /deleteinvitedteammember with the body
        // key InvitedTeamMemberId.
        progressDialog = ProgressDialog.show(myContext, "",   		getResources().getString(R.string.id_delete), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest mHttpAppRequest = new HttpAppRequest(myContext);
                try {
                    // Get Accept Language
                    String strLang = CommonMethods.getLangCode();

                    //JSON request
                    JSONObject jsonRequest = new JSONObject();
                    jsonRequest.put("InvitedTeamMemberId", csInvitedTeamMemberId);
                    jsonRequest.put("lang", strLang);

                    // Request url

                    final String strURL =  WorkAppApplication.RELEASE_MODE.getBaseURL() + "/deleteinvitedteammember";
                    AppResponse response = mHttpAppRequest.putJSONData(strURL, jsonRequest.toString(), true);
                    if (response.getStatusCode() == 200) {
                        String strResponse = response.getContentData();
                        Logger.errorLog(strResponse);

                        try{
                            JSONObject mainJson = new JSONObject(strResponse);
                            // Like the regular delete, this response nests the status under
                            // "result".
                            JSONObject result 	= mainJson.getJSONObject("result");

                            //Returing val
                            if (result.has("status")) {
                                String strStatus = result.getString("status");

                                if (strStatus.equalsIgnoreCase("success")) {
                                    JSONObject messageData = new JSONObject();
                                    // The invited id is stored under TeamMemberId because the
                                    // shared deleteTeamMemberHandler reads that key. It then
                                    // removes whichever member in community.teamMembers has that
                                    // value as csTeamMemberId.
                                    messageData.put("TeamMemberId", csInvitedTeamMemberId);
                                    messageData.put("Position", nPosition);
                                    // Reuses deleteTeamMemberHandler, so invited and regular
                                    // removals update the list and the host the same way.
                                    deleteTeamMemberHandler.obtainMessage(1, messageData).sendToTarget();
                                } else {
                                    deleteTeamMemberHandler.sendEmptyMessage(0);
                                }
                            } else {
                                deleteTeamMemberHandler.sendEmptyMessage(0);
                            }

                        }catch (JSONException e) {
                            deleteTeamMemberHandler.sendEmptyMessage(0);
                            Logger.errorLog("JSON Exception = " +e.getMessage());
                        }

                    } else {
                        deleteTeamMemberHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String error = myContext.getResources().getString(R.string.id_network_response_failure);
                    deleteTeamMemberHandler.obtainMessage(0, error).sendToTarget();
                }
            }
        }).start();

    }
}
