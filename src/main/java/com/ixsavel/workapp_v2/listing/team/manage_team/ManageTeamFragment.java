/*
 * Shows a business's team members in a list and lets the user remove members, remove invited
 * members or edit a member's designation. The host passes the Business through setInitialValue
 * before the view is built; init then fetches the members through MyTeamMemberList, stores them in
 * business.teamMembers, copies them into filteredTeamMember and rebuilds the adapter. Each remove
 * or edit shows a progress dialog, sends an HTTP PUT on a worker thread and posts the outcome to
 * one of two Handlers, which change the adapter rows by position and the business list by id.
 * After each change the host gets the updated Business through onUpdateMemberList.
 */
package com.ixsavel.workapp_v2.listing.team.manage_team;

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
import com.ixsavel.workapp_v2.listing.business.Business;
import com.ixsavel.workapp_v2.listing.team.MyTeamMemberList;
import com.ixsavel.workapp_v2.listing.team.TeamMember;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ManageTeamFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Set from the arguments in onCreate; no other shown code reads them.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Host callbacks. The click handlers and adapter callbacks call this without a null check, so
     * setListener must run before the user can touch the view; only onButtonPressed checks for
     * null.
     */
    private OnFragmentInteractionListener mListener;

    public ManageTeamFragment() {

    }

    /**
     * The values travel in the arguments Bundle, so they come back in onCreate even when the
     * system re-creates the fragment through the empty constructor.
     */
    public static ManageTeamFragment newInstance(String param1, String param2) {
        ManageTeamFragment fragment = new ManageTeamFragment();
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

    RelativeLayout btn_add_team_member;
    RecyclerView recycleTeamMember;
    TextView textContinue;

    private Context myContext;
    /**
     * A second inflater, taken from the context in init; popupForUpdateDesignation uses it because
     * the onCreateView parameter is not kept.
     */
    LayoutInflater inflater;
    /**
     * Given by the host. getTeamMemberList reads business.csId, and init calls it, so this must be
     * set before the view is created.
     */
    Business business;
    /**
     * Backing list of the adapter. Row positions from the adapter index into this list, not into
     * business.teamMembers, and the two lists can differ because of filtering.
     */
    ArrayList<TeamMember> filteredTeamMember = new ArrayList<>();
    /**
     * Replaced by a new adapter on every list refresh, so it only points to the one on screen.
     */
    TeamMemberAdapter teamMemberAdapter = null;
    /**
     * Kept so that the next refresh can detach it before attaching a new one.
     */
    SwipeableRecyclerViewTouchListener currentSwipeListener = null;
    /**
     * Shared by all three requests and dismissed by whichever Handler receives the result.
     */
    ProgressDialog progressDialog;

    private View parentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parentView = inflater.inflate(R.layout.fragment_manage_team, container, false);
        // init needs parentView to find its child views, so it must run after the inflate above.
        init();
        return parentView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener(OnFragmentInteractionListener mListener) {
        this.mListener = mListener;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void onInviteMember();
        void onMoveToNextScreen();
        void onUpdateMemberList(Business business);
    }

    /**
     * Finds the views, connects the add and continue buttons to the host, then starts the first
     * fetch of the member list.
     */
    public void init() {

        myContext = getContext();
        // Kept for popupForUpdateDesignation, which inflates its layout with this inflater and no
        // parent.
        inflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        btn_add_team_member = (RelativeLayout) parentView.findViewById(R.id.btn_add_team_member);
        recycleTeamMember = (RecyclerView) parentView.findViewById(R.id.recycleTeamMember);
        textContinue = (TextView) parentView.findViewById(R.id.textContinue);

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

        // The list is fetched each time the view is created, so it is shown again after the view
        // is rebuilt.
        getTeamMemberList();
    }

    /**
     * Builds a new adapter over filteredTeamMember and sends the adapter's row actions to the
     * matching methods here.
     */
    public void initTeamMemberAdapter() {
        teamMemberAdapter = new TeamMemberAdapter(filteredTeamMember, myContext);
        recycleTeamMember.setLayoutManager(new LinearLayoutManager(myContext));
        recycleTeamMember.setAdapter(teamMemberAdapter);

        teamMemberAdapter.setListener(new TeamMemberAdapter.OnTeamMemberAdapterListener() {
            @Override
            public void onMemberRemove(String csTeamMemberId, int position, boolean isInvitedMember) {

                // Invited members and joined members are removed through different endpoints, but
                // both report to deleteTeamMemberHandler.
                if (isInvitedMember) {
                    deleteInvitedTeamMemberList(csTeamMemberId, position);
                } else {
                    deleteTeamMemberList(csTeamMemberId, position);
                }
            }

            @Override
            public void onDesignationUpdate(String csTeamMemberId, int nPosition) {
                popupForUpdateDesignation(csTeamMemberId, nPosition);
            }

            @Override
            public void onShowDelegatedFragment() {
                mListener.onMoveToNextScreen();
            }

            // Deletes the delegated member for this business, then fetches the whole list again
            // instead of changing a single row.
            @Override
            public void onDeleteDelegateMember() {

                MyTeamMemberList myTeamMemberList = new MyTeamMemberList(myContext);
                myTeamMemberList.setListener(new MyTeamMemberList.SaveDelegatedMemberListener() {
                    @Override
                    public void onSaveDelegatedMember(boolean isMemberAdded) {
                        getTeamMemberList();
                    }
                });
                myTeamMemberList.deleteDelegatedTeamMember(business.csId, CommonEnum.SourceItemType.eBusiness);
            }
        });

        // Every row may be swiped either way. The swipe callbacks are empty, so a swipe only shows
        // the row's background and makes no change here.
        SwipeableRecyclerViewTouchListener swipeTouchListener =
                new SwipeableRecyclerViewTouchListener(recycleTeamMember,
                        new SwipeableRecyclerViewTouchListener.SwipeListener() {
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
                            public void onRightSwipe(int position) {

                            }

                            @Override
                            public void onDismissedBySwipeRight(RecyclerView recyclerView, int[] reverseSortedPositions) {

                            }
                        });
        // Stores the trash background width as a negative pixel value, which limits how far a row
        // moves on a left swipe.
        swipeTouchListener.nMaxLeftSwipe = (int) getResources().getDimension(R.dimen.row_trash_bg_width) * (-1);
        // This method runs on every refresh. Removing the old listener keeps only one swipe
        // listener on the RecyclerView.
        if (currentSwipeListener != null) {
            recycleTeamMember.removeOnItemTouchListener(currentSwipeListener);
        }
        currentSwipeListener = swipeTouchListener;
        recycleTeamMember.addOnItemTouchListener(swipeTouchListener);

    }

    /**
     * Refills filteredTeamMember from business.teamMembers and builds a new adapter. An empty
     * search string shows every member whose status is not Owner. Other text keeps the members
     * whose first or last name contains it, ignoring case, and this path does not leave out
     * owners. For example, "an" matches both "Anna" and "Dan".
     */
    public void updateTeamMemberList(String searchData) {

        // Cleared first because the adapter is rebuilt from this list alone.
        filteredTeamMember.clear();

        if (searchData.length() > 0) {

            for (int i = 0; i < business.teamMembers.size(); i++) {

                TeamMember model = business.teamMembers.get(i);

                if (model.csFirstName.toLowerCase().contains(searchData.toLowerCase())
                        || model.csLastName.toLowerCase().contains(searchData.toLowerCase())) {

                    filteredTeamMember.add(model);
                }
            }

        } else {

            for (int i = 0; i < business.teamMembers.size(); i++) {

                TeamMember model = business.teamMembers.get(i);
                // The match on "Owner" ignores case, so "owner" is also left out.
                if (!model.csStatus.equalsIgnoreCase("Owner")) {
                    filteredTeamMember.add(model);
                }
            }
        }

        initTeamMemberAdapter();
    }

    /**
     * Only stores the business. The fetch starts later, when the view is created.
     */
    public void setInitialValue(Business business) {
        this.business = business;
    }

    /**
     * Stores the business and fetches its members at once, which refreshes the list and tells the
     * host again.
     */
    public void setUpdateValue(Business business) {
        this.business = business;
        getTeamMemberList();
    }

    /**
     * When csId is null, no request is made and the list stays as it was. The callback replaces
     * business.teamMembers, redraws the unfiltered view while there is one and then passes the
     * updated business to the host.
     */
    public void getTeamMemberList() {

        MyTeamMemberList myTeamMemberList = new MyTeamMemberList(myContext);
        myTeamMemberList.setListener(new MyTeamMemberList.MyListingListener() {
            @Override
            public void onGetMyList(ArrayList<TeamMember> teamMembers) {
                business.teamMembers = teamMembers;
                // With no view (the user left or turned the screen first) there is nothing to
                // redraw; init fetches again when the view is made.
                if (getView() != null)
                    updateTeamMemberList("");
                mListener.onUpdateMemberList(business);
            }
        });
        if (business.csId != null) {
            myTeamMemberList.getTeamMemberList(business.csId, CommonEnum.SourceItemType.eBusiness, true);
        }
    }

    /**
     * nPosition is the row index in filteredTeamMember at the time of the request. The Handler
     * removes that row once the server confirms the delete.
     */
    public void deleteTeamMemberList(final String csTeamMemberId, final int nPosition) {

        // The dialog cannot be cancelled by the user, so it stays up until the Handler dismisses
        // it.
        progressDialog = ProgressDialog.show(myContext, "", getResources().getString(R.string.id_delete), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // The network call runs off the main thread. Its outcome comes back only as Handler
        // messages: 1 with the id and position, 0 for a failure or for a network error message,
        // and -1 when the status is not 200.
        Thread deleteTeamMember = new Thread(new Runnable() {
            @Override
            public void run() {

                HttpAppRequest httpReq = new HttpAppRequest(myContext);

                try {
                    String csLangCode = CommonMethods.getLangCode();

                    JSONObject jReqData = new JSONObject();
                    jReqData.put("TeamMemberId", csTeamMemberId);
                    jReqData.put("lang", csLangCode);

                    AppResponse response = httpReq.putJSONData(
                            WorkAppApplication.RELEASE_MODE.getBaseURL() + "/deleteteammember",
                            jReqData.toString(), true);

                    // Only a 200 response body is parsed. Any other status sends -1.
                    if (response.getStatusCode() == 200) {

                        String csResponse = response.getContentData();
                        Logger.errorLog(csResponse);

                        try {

                            // The status of a delete is read from the "result" object. A body
                            // without that object throws JSONException and is reported as a
                            // failure.
                            JSONObject jResObj = new JSONObject(csResponse).getJSONObject("result");

                            if (jResObj.has("status")) {

                                if (jResObj.getString("status").equalsIgnoreCase("success")) {

                                    // The id and the position are packed into a JSONObject so that
                                    // one message object carries both to the main thread.
                                    JSONObject jResultData = new JSONObject();
                                    jResultData.put("TeamMemberId", csTeamMemberId);
                                    jResultData.put("Position", nPosition);

                                    deleteTeamMemberHandler.obtainMessage(1, jResultData).sendToTarget();

                                } else {
                                    deleteTeamMemberHandler.sendEmptyMessage(0);
                                }

                            } else {
                                deleteTeamMemberHandler.sendEmptyMessage(0);
                            }

                        } catch (JSONException e) {
                            deleteTeamMemberHandler.sendEmptyMessage(0);
                            Logger.errorLog("JSON Exception = " + e.getMessage());
                        }

                    } else {
                        deleteTeamMemberHandler.sendEmptyMessage(-1);
                    }

                } catch (Exception e) {
                    // Any other exception, such as a network failure, reaches the user as the
                    // network failure string from resources.
                    e.printStackTrace();

                    String csErrMsg = myContext.getResources().getString(R.string.id_network_response_failure);
                    deleteTeamMemberHandler.obtainMessage(0, csErrMsg).sendToTarget();
                }
            }
        });
        deleteTeamMember.start();
    }

    /**
     * Made with no Looper argument, so it runs on the Looper of the thread that creates the
     * fragment. Views and the adapter are changed here and not on the worker thread.
     */
    Handler deleteTeamMemberHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Dismissed for every message code. A -1 message closes the dialog but shows no
            // message box.
            progressDialog.dismiss();
            if (msg.what == 1) {

                try {

                    JSONObject jResObj = (JSONObject) msg.obj;
                    String csTeamMemberId = jResObj.getString("TeamMemberId");
                    int nPosition = jResObj.getInt("Position");

                    // Removes the row by position and not by id. For rows A, B and C at position
                    // 1, B is removed and the rows after it move up one place.
                    filteredTeamMember.remove(nPosition);
                    teamMemberAdapter.notifyItemRemoved(nPosition);

                    // The same member is also removed from business.teamMembers by id, so the data
                    // sent to the host matches the rows on screen.
                    removeItemFromBusinessTeamMemberList(csTeamMemberId);

                    mListener.onUpdateMemberList(business);

                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }

            } else if (msg.what == 0) {

                String csErrMsg = (String) msg.obj;
                CommonMethods.showMessageBox("", csErrMsg, myContext);
            }
        }

    };

    /**
     * Removes only the first entry whose csTeamMemberId equals the id, ignoring case, then stops.
     */
    public void removeItemFromBusinessTeamMemberList(String csTeamMemberId) {

        for (int i = 0; i < business.teamMembers.size(); i++) {

            if (business.teamMembers.get(i).csTeamMemberId.equalsIgnoreCase(csTeamMemberId)) {
                business.teamMembers.remove(i);
                break;
            }
        }
    }

    /**
     * Opens a dialog with no title and one text field. OK sends the trimmed text as the new
     * designation and closes the dialog, and Cancel only closes it.
     */
    public void popupForUpdateDesignation(final String csTeamMemberId, final int nPosition) {

        View popupForDesignation = inflater.inflate(R.layout.edit_designation_popup, null);

        final EditText editDesignation = (EditText) popupForDesignation.findViewById(R.id.editDesignation);
        TextView tv_ok = (TextView) popupForDesignation.findViewById(R.id.textOk);
        TextView tv_cancel = (TextView) popupForDesignation.findViewById(R.id.textCancel);

        final Dialog forgetPasswordDialog = new Dialog(myContext);
        forgetPasswordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        forgetPasswordDialog.setContentView(popupForDesignation);

        // The window size is chosen by the isTablet resource: 300 by 320 dp on tablets and 360 by
        // 175 dp otherwise, converted to pixels.
        if (getResources().getBoolean(R.bool.isTablet)) {

            forgetPasswordDialog.getWindow().setLayout(
                    CommonMethods.dpToPx(300, myContext),
                    CommonMethods.dpToPx(320, myContext));

        } else {

            forgetPasswordDialog.getWindow().setLayout(
                    CommonMethods.dpToPx(360, myContext),
                    CommonMethods.dpToPx(175, myContext));

        }

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only surrounding spaces are removed. An empty field is still sent as the
                // designation.
                String csDesignation = editDesignation.getText().toString().trim();
                updateDesignation(csDesignation, csTeamMemberId, nPosition);
                forgetPasswordDialog.dismiss();
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgetPasswordDialog.dismiss();
            }
        });

        forgetPasswordDialog.show();
    }

    /**
     * Follows the same pattern as the delete request: a dialog that cannot be cancelled, a worker
     * thread, then updateTeamMemberHandler. It also carries the designation so the row can be
     * updated without fetching the list again.
     */
    public void updateDesignation(final String csDesignation, final String csTeamMemberId,
                                  final int nPosition) {

        progressDialog = ProgressDialog.show(myContext, "", getResources().getString(R.string.id_delete), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Thread delete = new Thread(new Runnable() {
            @Override
            public void run() {

                HttpAppRequest httpReq = new HttpAppRequest(myContext);

                try {
                    String csLangCode = CommonMethods.getLangCode();

                    JSONObject jReqElemData = new JSONObject();
                    jReqElemData.put("TeamMemberId", csTeamMemberId);
                    jReqElemData.put("designation", csDesignation);

                    // The member fields go inside a "data" object, and "lang" sits beside that
                    // object at the top level.
                    JSONObject jReqData = new JSONObject();
                    jReqData.put("data", jReqElemData);
                    jReqData.put("lang", csLangCode);

                    AppResponse response = httpReq.putJSONData(
                            WorkAppApplication.RELEASE_MODE.getBaseURL() + "/updateteammember",
                            jReqData.toString(), true);

                    if (response.getStatusCode() == 200) {

                        String csResponse = response.getContentData();
                        Logger.errorLog(csResponse);

                        try {

                            // Unlike the deletes, this reads "status" at the top level of the
                            // response and not under "result".
                            JSONObject jResObj = new JSONObject(csResponse);

                            if (jResObj.has("status")) {

                                if (jResObj.getString("status").equalsIgnoreCase("success")) {

                                    JSONObject jResultData = new JSONObject();
                                    jResultData.put("TeamMemberId", csTeamMemberId);
                                    jResultData.put("Position", nPosition);
                                    jResultData.put("Designation", csDesignation);

                                    updateTeamMemberHandler.obtainMessage(1, jResultData).sendToTarget();

                                } else {
                                    updateTeamMemberHandler.sendEmptyMessage(0);
                                }

                            } else {
                                updateTeamMemberHandler.sendEmptyMessage(0);
                            }

                        } catch (JSONException e) {
                            updateTeamMemberHandler.sendEmptyMessage(0);
                            Logger.errorLog("JSON Exception = " + e.getMessage());
                        }

                    } else {
                        updateTeamMemberHandler.sendEmptyMessage(-1);
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    String csErrMsg = myContext.getResources().getString(R.string.id_network_response_failure);
                    updateTeamMemberHandler.obtainMessage(0, csErrMsg).sendToTarget();
                }
            }
        });
        delete.start();
    }

    /**
     * Receives the same message codes as deleteTeamMemberHandler: 1 for success, 0 for failure and
     * -1 for a status other than 200.
     */
    Handler updateTeamMemberHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            progressDialog.dismiss();
            if (msg.what == 1) {

                try {

                    JSONObject jResObj = (JSONObject) msg.obj;
                    String csTeamMemberId = jResObj.getString("TeamMemberId");
                    String csDesignation = jResObj.getString("Designation");
                    int nPosition = jResObj.getInt("Position");

                    // Changes the row's TeamMember in place and redraws only that row. The
                    // matching entry in business.teamMembers is then changed by id.
                    filteredTeamMember.get(nPosition).csDesignation = csDesignation;
                    teamMemberAdapter.notifyItemChanged(nPosition);

                    updateTeamMemberInList(csTeamMemberId, csDesignation);

                    mListener.onUpdateMemberList(business);

                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }

            } else if (msg.what == 0) {

                String csErrMsg = (String) msg.obj;
                CommonMethods.showMessageBox("", csErrMsg, myContext);
            }
        }
    };

    /**
     * Sets the designation on the first member with a matching id, ignoring case. Nothing changes
     * when no id matches.
     */
    public void updateTeamMemberInList(String csTeamMemberId, String csDesignation) {

        for (int i = 0; i < business.teamMembers.size(); i++) {

            if (business.teamMembers.get(i).csTeamMemberId.equalsIgnoreCase(csTeamMemberId)) {

                business.teamMembers.get(i).csDesignation = csDesignation;
                break;
            }
        }
    }

    /**
     * Sends the invited member's id to its own endpoint, then reuses deleteTeamMemberHandler to
     * remove the row.
     */
    public void deleteInvitedTeamMemberList(final String csInvitedTeamMemberId, final int nPosition) {

        progressDialog = ProgressDialog.show(myContext, "", getResources().getString(R.string.id_delete), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Thread delete = new Thread(new Runnable() {
            @Override
            public void run() {

                HttpAppRequest httpReq = new HttpAppRequest(myContext);

                try {
                    String csLangCode = CommonMethods.getLangCode();

                    JSONObject jReqData = new JSONObject();
                    jReqData.put("InvitedTeamMemberId", csInvitedTeamMemberId);
                    jReqData.put("lang", csLangCode);

                    AppResponse response = httpReq.putJSONData(
                            WorkAppApplication.RELEASE_MODE.getBaseURL() + "/deleteinvitedteammember",
                            jReqData.toString(), true);

                    if (response.getStatusCode() == 200) {

                        String csResponse = response.getContentData();
                        Logger.errorLog(csResponse);

                        try {

                            // Reads the status under "result", as deleteTeamMemberList does.
                            JSONObject jResObj = new JSONObject(csResponse).getJSONObject("result");

                            if (jResObj.has("status")) {

                                if (jResObj.getString("status").equalsIgnoreCase("success")) {

                                    JSONObject jResultData = new JSONObject();
                                    // Stored under the same "TeamMemberId" key as a joined
                                    // member's id. The Handler therefore looks for the invited id
                                    // among the csTeamMemberId values in business.teamMembers.
                                    jResultData.put("TeamMemberId", csInvitedTeamMemberId);
                                    jResultData.put("Position", nPosition);

                                    deleteTeamMemberHandler.obtainMessage(1, jResultData).sendToTarget();

                                } else {
                                    deleteTeamMemberHandler.sendEmptyMessage(0);
                                }

                            } else {
                                deleteTeamMemberHandler.sendEmptyMessage(0);
                            }

                        } catch (JSONException e) {
                            deleteTeamMemberHandler.sendEmptyMessage(0);
                            Logger.errorLog("JSON Exception = " + e.getMessage());
                        }

                    } else {
                        deleteTeamMemberHandler.sendEmptyMessage(-1);
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    String csErrMsg = myContext.getResources().getString(R.string.id_network_response_failure);
                    deleteTeamMemberHandler.obtainMessage(0, csErrMsg).sendToTarget();
                }
            }
        });
        delete.start();
    }
}
