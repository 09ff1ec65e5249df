/*
 * Wraps the group endpoints behind a listener. getGroupList, getContactGroupList and
 * getFilteredGroupList fetch groups, and UpdateGroupEntity adds an entity to a group or removes
 * it. Each request sends a JSON body with the language code, and some also send a data object. The
 * reply goes to one of three handlers that parse it into GroupInfo objects or a status.
 * getGroupList and getContactGroupList share getGroupsListHandler and the groupInfoList field, so
 * both expect the same reply shape. The listener must be set before any reply arrives, since every
 * handler calls it without a null check.
 */
package com.ixsavel.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.GroupEntityInfo;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.message.classes.GroupInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.EventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the group endpoints. Each call shows a non-cancelable loading dialog, runs the request on
 * its own thread and posts the result to a handler on the creating thread. All calls share one
 * progressDialog field: a later call dismisses a dialog still showing and replaces it, and an
 * earlier reply then dismisses the new one.
 */
public class MyGroups {

    /**
     * Every request method assigns this field before starting its thread, and every handler
     * dismisses it on arrival.
     */
    ProgressDialog progressDialog = null;
    Context myContext;


    /**
     * Replaced by setListener. Handlers assume it is non-null.
     */
    MyGroupsListener myGroupsListener = null;
    /**
     * One list instance serves both list handlers. It is cleared at the start of each reply and
     * passed to onGetMyGroups itself, not as a copy. A listener that keeps the reference therefore
     * sees it emptied and refilled by the next list reply.
     */
    ArrayList<GroupInfo> groupInfoList = new ArrayList<GroupInfo>();
    /**
     * Holds the mode of the latest UpdateGroupEntity call. addGroupEntityHandler reads it to tell
     * the listener whether an add or a delete succeeded.
     */
    private boolean isAdded = true;

    Handler getGroupsListHandler = new Handler() {
        // A what of 1 carries the reply JSON, 0 a failure text and -1 a non-200 status in arg1,
        // which the listener gets as the failure code.
        @Override
        public void handleMessage(Message msg) {

            progressDialog.dismiss();
            groupInfoList.clear();
            // Success case
            if (msg.what == 1) {

                try {
                    JSONObject jsonResponse = (JSONObject) msg.obj;

                    // A reply carries either a "groupdata" array or a "result" object with code
                    // and reason. If it has neither key, only the dialog is dismissed and the
                    // listener hears nothing.
                    if (jsonResponse.has("groupdata")) {
                        JSONArray jsonGroupArray = jsonResponse.getJSONArray("groupdata");
                        for (int k = 0; k < jsonGroupArray.length(); k++) {
                            JSONObject jsonGroupObject = jsonGroupArray.getJSONObject(k);

                            String strGroupId = jsonGroupObject.getString("group_id");
                            String strGroupName = jsonGroupObject.getString("group_name");
                            String strActive = jsonGroupObject.getString("active");
                            String strInActive = jsonGroupObject.getString("inactive");
                            String strGroupType = jsonGroupObject.getString("group_type");

                            // "group_entities" and each entity's string fields are required. A
                            // missing key throws JSONException and jumps to the message box below.
                            // Groups already added stay in the list, but onGetMyGroups is not
                            // called.
                            JSONArray jsonArray = jsonGroupObject.getJSONArray("group_entities");

                            ArrayList<GroupEntityInfo> groupEntityInfoArrayList = new ArrayList<GroupEntityInfo>();

                            for (int l = 0; l < jsonArray.length(); l++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(l);

                                String entityid = jsonObject.getString("entity_id");
                                String entitytype = jsonObject.getString("entity_type");
                                String userid = jsonObject.getString("userid");
                                String userName = jsonObject.getString("user_name");
                                String entityStatus = jsonObject.getString("entity_status");
                                int isBlocked = jsonObject.getInt("is_blocked");
                                // The "image" object must exist, but "image_medium" inside it is
                                // optional and defaults to an empty string.
                                JSONObject jimage = jsonObject.getJSONObject("image");
                                String imageMedium = "";
                                if (jimage.has("image_medium")) {
                                    imageMedium = jimage.getString("image_medium");
                                }

                                // Fields this reply does not carry are passed as empty strings and
                                // 0L. An is_blocked value of 1 becomes true, and any other integer
                                // becomes false.
                                groupEntityInfoArrayList.add(new GroupEntityInfo(entityid, "", userid, userName, entitytype, imageMedium, "", entityStatus, 0L, isBlocked == 1));
                            }

                            GroupInfo groupInfo = new GroupInfo(strGroupId, strGroupName, strActive, strInActive, groupEntityInfoArrayList, strGroupType);
                            groupInfoList.add(groupInfo);
                        }
                        // Called only after every group has parsed. The listener receives the
                        // shared list field.
                        myGroupsListener.onGetMyGroups(groupInfoList);

                    } else if (jsonResponse.has("result")) {
                        JSONObject jsonResultObj = jsonResponse.getJSONObject("result");
                        String strCode = jsonResultObj.getString("code");
                        String strReason = jsonResultObj.getString("reason");

                        myGroupsListener.onGetMyGroupsFailed(strCode, strReason);
                    }


                } catch (JSONException e) {
                    // A malformed reply shows the parser's message to the user instead of reaching
                    // the listener.
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }

            }
            // Failed case
            else if (msg.what == 0) {
                String strMessage = (String) msg.obj;
                // Code 0 comes from an exception in the worker thread. The user sees the failure
                // text, and the listener is not called.
                CommonMethods.showMessageBox("", strMessage, myContext);

            } else if (msg.what == -1) {
                // arg1 holds the HTTP status, which is passed on as text. Example: a 404 reply
                // gives the code "404" and the network failure text.
                myGroupsListener.onGetMyGroupsFailed(String.valueOf(msg.arg1), myContext.getResources().getString(R.string.id_network_response_failure));
            }
        }
    };

    // Handler for Get Filtered Groups
    Handler getFilteredGroupsListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            progressDialog.dismiss();
            groupInfoList.clear();
            // Success case
            if (msg.what == 1) {

                try {
                    JSONObject jsonResponse = (JSONObject) msg.obj;

                    // The filtered endpoint answers under "Groups" and gives only an id, a name
                    // and an optional image for each group, so the shorter GroupInfo constructor
                    // is used.
                    if (jsonResponse.has("Groups")) {
                        JSONArray jsonGroupArray = jsonResponse.getJSONArray("Groups");
                        for (int k = 0; k < jsonGroupArray.length(); k++) {
                            JSONObject jsonGroupObject = jsonGroupArray.getJSONObject(k);

                            String strGroupId = jsonGroupObject.getString("group_id");
                            String strGroupName = jsonGroupObject.getString("group_name");

                            MediaInfo groupMediaInfo = null;


                            // Only the first entry of "group_image" is used. A missing or empty
                            // array leaves the media null. If the first entry lacks any of the
                            // three size keys, the whole reply fails with JSONException.
                            if (jsonGroupObject.has("group_image")) {
                                JSONArray jgroupimage = jsonGroupObject.getJSONArray("group_image");

                                if (jgroupimage.length() > 0) {
                                    JSONObject jobjimage = jgroupimage.getJSONObject(0);
                                    String strimagethumb = jobjimage.getString("image_thumb");
                                    String strimagemedium = jobjimage.getString("image_medium");
                                    String strimagefull = jobjimage.getString("image_full");

                                    groupMediaInfo = new MediaInfo(-1, "", strimagethumb, strimagemedium, strimagefull);
                                }
                            }
                            GroupInfo groupInfo = new GroupInfo(strGroupId, strGroupName, groupMediaInfo);
                            groupInfoList.add(groupInfo);
                        }
                        myGroupsListener.onGetMyGroups(groupInfoList);

                    } else if (jsonResponse.has("result")) {
                        JSONObject jsonResultObj = jsonResponse.getJSONObject("result");
                        String strCode = jsonResultObj.getString("code");
                        String strReason = jsonResultObj.getString("reason");

                        myGroupsListener.onGetMyGroupsFailed(strCode, strReason);
                    }


                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }

            }
            // Failed case
            else if (msg.what == 0) {
                String strMessage = (String) msg.obj;
                CommonMethods.showMessageBox("", strMessage, myContext);

            } else if (msg.what == -1) {
                myGroupsListener.onGetMyGroupsFailed(String.valueOf(msg.arg1), myContext.getResources().getString(R.string.id_network_response_failure));
            }
        }
    };
    // Handler for Add WorkGroup Entry

    Handler addGroupEntityHandler = new Handler() {
        // Does not touch groupInfoList, because an update reply carries no groups.
        @Override
        public void handleMessage(Message msg) {

            progressDialog.dismiss();
            // Success case
            if (msg.what == 1) {

                try {
                    JSONObject jsonResponse = (JSONObject) msg.obj;

                    if (jsonResponse.has("status")) {
                        String strStatus = jsonResponse.getString("status");
                        // Only a status equal to "success", ignoring case, reaches the listener.
                        // Any other status value ends silently after the dialog is dismissed.
                        if (strStatus.equalsIgnoreCase("success")) {

                            myGroupsListener.onUpdateMyGroup(isAdded);
                        }

                    } else if (jsonResponse.has("code")) {

                        // This error shape puts the code at the top level and the text under
                        // "Error" with a capital E. Both keys are required.
                        String strCode = jsonResponse.getString("code");
                        String strError = jsonResponse.getString("Error");
                        myGroupsListener.onGetMyGroupsFailed(strCode, strError);
                    }


                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }

            }
            // Failed case
            else if (msg.what == 0) {
                String strMessage = (String) msg.obj;
                CommonMethods.showMessageBox("", strMessage, myContext);

            } else if (msg.what == 0) {
                String strMessage = (String) msg.obj;
                CommonMethods.showMessageBox("", strMessage, myContext);

            } else if (msg.what == -1) {
                // As in the list handlers, arg1 carries the non-200 status code.
                myGroupsListener.onGetMyGroupsFailed(String.valueOf(msg.arg1), myContext.getResources().getString(R.string.id_network_response_failure));
            }
        }
    };

    public MyGroups(Context context) {

        this.myContext = context;
    }

    public void getGroupList() {

        // Any dialog still showing is dismissed before the field is overwritten, so the old one is
        // not left on screen.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Thread getGroupsList = new Thread(new Runnable() {
            public void run() {
                HttpAppRequest myHttpConnection = new HttpAppRequest(myContext);
                try {

                    JSONObject jGroupsParam = new JSONObject();
                    String language = CommonMethods.getLangCode();
                    // The body holds only the language code.
                    jGroupsParam.put("lang", language);

                    Log.e(AppConstants.TAG, "Param My Groups = " + jGroupsParam.toString());

                    String strBaseURL = WorkAppApplication.RELEASE_MODE.getBaseURL();
                    String strGroupsListURL = strBaseURL + "/myg";

                    // The reply to "/myg" is handled by getGroupsListHandler and parsed under the
                    // "groupdata" shape.
                    AppResponse response = myHttpConnection.putJSONData(strGroupsListURL,
                            jGroupsParam.toString(), true);
                    if (response.getStatusCode() == 200) {
                        BufferedReader rd = new BufferedReader(new InputStreamReader(response.getContent()));

                        StringBuffer result = new StringBuffer("");
                        String line = "";
                        String NEW_LINE = System.getProperty("line.separator");
                        try {
                            while ((line = rd.readLine()) != null) {
                                result.append(line + NEW_LINE);
                            }
                        } finally {
                            rd.close();
                        }
                        String strJSONResult = result.toString();
                        Log.e(AppConstants.TAG, strJSONResult);
                        JSONObject jsonobject = new JSONObject(strJSONResult);

                        getGroupsListHandler.obtainMessage(1, jsonobject).sendToTarget();
                    } else {

                        // Status codes other than 200 travel in arg1 so the handler can report
                        // them.
                        getGroupsListHandler.obtainMessage(-1, response.getStatusCode(), 0).sendToTarget();
                    }
                } catch (Exception ex) {
                    // I/O errors, JSON parse errors and anything else thrown here all become code
                    // 0 with the network failure text.
                    ex.printStackTrace();

                    String strMessage = myContext.getResources().getString(R.string.id_network_response_failure);
                    getGroupsListHandler.obtainMessage(0, strMessage).sendToTarget();
                }
            }
        });

        getGroupsList.start();
    }

    // Get Contact Group List
    public void getContactGroupList() {

        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Thread getGroupsList = new Thread(new Runnable() {
            public void run() {
                HttpAppRequest myHttpConnection = new HttpAppRequest(myContext);
                try {

                    JSONObject jGroupsParam = new JSONObject();
                    String language = CommonMethods.getLangCode();
                    jGroupsParam.put("lang", language);

                    Log.e(AppConstants.TAG, "Param My Groups = " + jGroupsParam.toString());

                    String strBaseURL = WorkAppApplication.RELEASE_MODE.getBaseURL();
                    String strGroupsListURL = strBaseURL + "/mycg";

                    AppResponse response = myHttpConnection.putJSONData(strGroupsListURL,
                            jGroupsParam.toString(), true);
                    if (response.getStatusCode() == 200) {
                        BufferedReader rd = new BufferedReader(new InputStreamReader(response.getContent()));

                        StringBuffer result = new StringBuffer("");
                        String line = "";
                        String NEW_LINE = System.getProperty("line.separator");
                        try {
                            while ((line = rd.readLine()) != null) {
                                result.append(line + NEW_LINE);
                            }
                        } finally {
                            rd.close();
                        }
                        String strJSONResult = result.toString();
                        Log.e(AppConstants.TAG, strJSONResult);
                        JSONObject jsonobject = new JSONObject(strJSONResult);

                        getGroupsListHandler.obtainMessage(1, jsonobject).sendToTarget();
                    } else {

                        // Reports through the same handler as getGroupList, so the listener cannot
                        // tell which of the two calls failed.
                        getGroupsListHandler.obtainMessage(-1, response.getStatusCode(), 0).sendToTarget();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();

                    String strMessage = myContext.getResources().getString(R.string.id_network_response_failure);
                    getGroupsListHandler.obtainMessage(0, strMessage).sendToTarget();
                }
            }
        });

        getGroupsList.start();
    }

    //Get Source Filtered Group list
    public void getFilteredGroupList(final String csUserId, final String csSourceType, final String csReturnType) {

        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Thread getGroupsList = new Thread(new Runnable() {
            public void run() {
                HttpAppRequest myHttpConnection = new HttpAppRequest(myContext);
                try {

                    JSONObject jGeoLocationParam = new JSONObject();
                    JSONObject jData = new JSONObject();
                    JSONObject jObjectparam = new JSONObject();

                    jData.put("id", csUserId);
                    jData.put("sourcetype", csSourceType);
                    jData.put("returntype", csReturnType);

                    jGeoLocationParam.put("data", jData);
                    String language = CommonMethods.getLangCode();
                    jGeoLocationParam.put("lang", language);

                    String strBaseURL = WorkAppApplication.RELEASE_MODE.getBaseURL();
                    String strGeoLocationURL = strBaseURL + "/sourcegroupinfo";

                    AppResponse response = myHttpConnection.putJSONData(strGeoLocationURL,
                            jGeoLocationParam.toString(), true);
                    if (response.getStatusCode() == 200) {
                        BufferedReader rd = new BufferedReader(new InputStreamReader(response.getContent()));

                        StringBuffer result = new StringBuffer("");
                        String line = "";
                        String NEW_LINE = System.getProperty("line.separator");
                        try {
                            while ((line = rd.readLine()) != null) {
                                result.append(line + NEW_LINE);
                            }
                        } finally {
                            rd.close();
                        }
                        String strJSONResult = result.toString();
                        Log.e(AppConstants.TAG, strJSONResult);
                        JSONObject jsonobject = new JSONObject(strJSONResult);

                        getFilteredGroupsListHandler.obtainMessage(1, jsonobject).sendToTarget();
                    } else {

                        // A non-200 status is passed in arg1, as in the other calls.
                        getFilteredGroupsListHandler.obtainMessage(-1, response.getStatusCode(), 0).sendToTarget();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();

                    String strMessage = myContext.getResources().getString(R.string.id_network_response_failure);
                    getFilteredGroupsListHandler.obtainMessage(0, strMessage).sendToTarget();
                }
            }
        });

        getGroupsList.start();
    }

    // Method to Add/Remove an entity to/from a workgroup
    public void UpdateGroupEntity(final String csGroupID, final String csEntityID, final String csEntityType, boolean isAdded,final boolean isBookmark) {

        this.isAdded = isAdded;
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        if (isAdded) {
            if (isBookmark){
                progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_adding_bookmark), true);
            }else {
                progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_adding_to_group), true);
            }

        } else {
            progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_deleting), true);
        }
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Thread addThread = new Thread(new Runnable() {
            public void run() {
                HttpAppRequest myHttpConnection = new HttpAppRequest(myContext);
                try {

                    JSONObject jGeoLocationParam = new JSONObject();
                    JSONObject jData = new JSONObject();

                    jData.put("group_id", csGroupID);
                    jData.put("entity_id", csEntityID);
                    jData.put("entity_type", csEntityType);

                    jGeoLocationParam.put("data", jData);
                    String language = CommonMethods.getLangCode();
                    jGeoLocationParam.put("lang", language);
                    // Inside run, isAdded is the captured parameter, not the field, so the mode
                    // sent is the one given to this call. Example: true sends "add" and false
                    // sends "delete".
                    if (isAdded) {
                        jGeoLocationParam.put("mode", "add");
                    } else {
                        jGeoLocationParam.put("mode", "delete");
                    }

                    Log.e(AppConstants.TAG, "Add/Remove from WA_Thread_Group_Info Param = " + jGeoLocationParam.toString());


                    String strBaseURL = WorkAppApplication.RELEASE_MODE.getBaseURL();
                    // Add and delete share the "/ge" endpoint, and the "mode" key tells them
                    // apart.
                    String strAddURL = strBaseURL + "/ge";

                    AppResponse response = myHttpConnection.putJSONData(strAddURL,
                            jGeoLocationParam.toString(), true);
                    if (response.getStatusCode() == 200) {
                        BufferedReader rd = new BufferedReader(new InputStreamReader(response.getContent()));

                        StringBuffer result = new StringBuffer("");
                        String line = "";
                        String NEW_LINE = System.getProperty("line.separator");
                        try {
                            while ((line = rd.readLine()) != null) {
                                result.append(line + NEW_LINE);
                            }
                        } finally {
                            rd.close();
                        }
                        String strJSONResult = result.toString();
                        Log.e(AppConstants.TAG, strJSONResult);
                        JSONObject jsonobject = new JSONObject(strJSONResult);

                        addGroupEntityHandler.obtainMessage(1, jsonobject).sendToTarget();
                    } else {
                        // Goes to addGroupEntityHandler, which reports the status code through
                        // onGetMyGroupsFailed.
                        addGroupEntityHandler.obtainMessage(-1, response.getStatusCode(), 0).sendToTarget();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();

                    String strMessage = myContext.getResources().getString(R.string.id_network_response_failure);
                    addGroupEntityHandler.obtainMessage(0, strMessage).sendToTarget();
                }
            }
        }

        );
        addThread.start();

    }
    /**
     * Replaces any earlier listener. All three handlers report to whichever listener is set when
     * the reply arrives.
     */
    public void setListener(MyGroupsListener groups_listener) {
        myGroupsListener = groups_listener;
    }

    /**
     * onGetMyGroupsFailed gets the server's code and reason text, or for a non-200 reply its status
     * code and the network failure text. onUpdateMyGroup gets true for an add and false for a
     * delete.
     */
    public interface MyGroupsListener extends EventListener {

        public void onGetMyGroups(ArrayList<GroupInfo> groupInfoArrayList);

        public void onGetMyGroupsFailed(String csCode, String strMessage);

        /**
         * Called only when the update reply's status is "success".
         */
        public void onUpdateMyGroup(boolean isAdded);
    }


}
