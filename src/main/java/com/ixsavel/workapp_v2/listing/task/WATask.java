/*
 * Models a task as the server receives it and turns it into the JSON body of an add request.
 * getAddJSONString reads the public fields, the chosen group or contact and the media list, nests
 * them under "data" next to a "lang" code, and returns the result as a string. The full
 * constructor sets everything except the owner, group, tracking and thread strings and the boolean
 * flags, which keep their defaults.
 */
package com.ixsavel.workapp_v2.listing.task;

import android.util.Log;

import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp_v2.message.classes.GroupInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WATask {
    public String csID = "";
    public String csName = "";
    public String csDescription = "";
    public String csPhone = "";
    public String csEmail = "";
    public String csStreetAddress = "";
    public String csAddress = "";
    public String csStatus = "";
    public String csBusinessId = "";
    public String csTaskCategoryId = "";
    public String csTaskBudgetRateTypeId = "";
    public String csVisibilityTypeId = "";
    public String csVisibilityItemId = "";
    public String csProfileLanguage = "";
    public String csLatitude = "";
    public String csLongitude = "";
    public String csOwnerID = "";
    public String csOwnerName = "";
    public String csGroupID = "";
    public String csGroupName = "";
    public String csTrackingID = "";
    public String csMessageThreadID = "";

    public double nTaskBudgetAmount = 0;
    public long nStartDate = 0;
    public long nFinishDate = 0;

    public boolean isOwner = false;
    public boolean isInGroup = false;
    public boolean isBlocked = false;
    public boolean isAvailable = false;
    public boolean isSameCountry = false;

    public ArrayList<MediaInfo> mediaInfoList = new ArrayList<MediaInfo>();

    /**
     * Package-private and read only when csVisibilityItemId matches the group visibility constant;
     * selectedContact is used the same way for the contact constant.
     */
    GroupInfo selectedGroupInfo = null;
    AppContact selectedContact = null;

    public WATask() {}

    public WATask(String csID, String csName, String csDescription, String csPhone, String csEmail,
                  String csStreetAddress, String csAddress, String csStatus, String csBusinessId,
                  String csTaskCategoryId, String csTaskBudgetRateTypeId, String csVisibilityTypeId,
                  String csVisibilityItemId, String csProfileLanguage, String csLatitude,
                  String csLongitude, double nTaskBudgetAmount, long nStartDate, long nFinishDate,
                  ArrayList<MediaInfo> mediaInfoList, GroupInfo selectedGroupInfo, AppContact selectedContact) {
        this.csID = csID;
        this.csName = csName;
        this.csDescription = csDescription;
        this.csPhone = csPhone;
        this.csEmail = csEmail;
        this.csStreetAddress = csStreetAddress;
        this.csAddress = csAddress;
        this.csStatus = csStatus;
        this.csBusinessId = csBusinessId;
        this.csTaskCategoryId = csTaskCategoryId;
        this.csTaskBudgetRateTypeId = csTaskBudgetRateTypeId;
        this.csVisibilityTypeId = csVisibilityTypeId;
        this.csVisibilityItemId = csVisibilityItemId;
        this.csProfileLanguage = csProfileLanguage;
        this.nTaskBudgetAmount = nTaskBudgetAmount;
        this.nStartDate = nStartDate;
        this.nFinishDate = nFinishDate;
        this.csLatitude = csLatitude;
        this.csLongitude = csLongitude;
        // The caller's list reference is stored rather than copied, so later changes to that list
        // show up in the JSON.
        this.mediaInfoList = mediaInfoList;
        this.selectedGroupInfo = selectedGroupInfo;
        this.selectedContact = selectedContact;
    }

    /**
     * Returns the empty string if a JSONException is thrown while building, so callers get ""
     * rather than partial JSON.
     */
    public static String getAddJSONString(final WATask waTask) {
        String addTaskParam = "";
        try {
            JSONObject addTaskParamObj = new JSONObject();
            JSONObject addTaskDataObj = new JSONObject();
            JSONObject addTaskImageObj = new JSONObject();

            addTaskDataObj.put("id", waTask.csID);
            addTaskDataObj.put("TaskCategoryId", waTask.csTaskCategoryId);
            addTaskDataObj.put("BusinessProfileId", waTask.csBusinessId);
            addTaskDataObj.put("PostTitle", waTask.csName);
            addTaskDataObj.put("PostDesc", waTask.csDescription);
            addTaskDataObj.put("PostPhoneNo", waTask.csPhone);
            addTaskDataObj.put("PostEmail", waTask.csEmail);
            addTaskDataObj.put("PostStreetAddress", waTask.csStreetAddress);
            addTaskDataObj.put("PostAddress", waTask.csAddress);
            addTaskDataObj.put("PostStatusInd", waTask.csStatus);
            addTaskDataObj.put("PostLanguage", waTask.csProfileLanguage);
            addTaskDataObj.put("TaskBudgetRateTypeId", waTask.csTaskBudgetRateTypeId);
            // The budget is sent as a JSON number and the two dates as longs, while every other
            // data field is sent as a string.
            addTaskDataObj.put("TaskBudgetAmt", waTask.nTaskBudgetAmount);
            addTaskDataObj.put("TaskStartDate", waTask.nStartDate);
            addTaskDataObj.put("TaskEndDate", waTask.nFinishDate);
            addTaskDataObj.put("PostLatitude", waTask.csLatitude);
            addTaskDataObj.put("PostLongitude", waTask.csLongitude);
            addTaskDataObj.put("latitude", waTask.csLatitude);
            addTaskDataObj.put("longitude", waTask.csLongitude);
            addTaskDataObj.put("PostVisibilityTypeId", waTask.csVisibilityTypeId);
            // The item id comes from a different object depending on which constant
            // csVisibilityItemId matches, ignoring case, and any other value sends "0"; the
            // matching object must be set, or reading its id throws NullPointerException.
            if (waTask.csVisibilityItemId.equalsIgnoreCase(AppConstants.VISIBILITY_GROUP_ID)) {
                addTaskDataObj.put("PostVisibilityItemId", waTask.selectedGroupInfo.csGroupID);
            } else if (waTask.csVisibilityItemId.equalsIgnoreCase(AppConstants.VISIBILITY_CONTACT_ID)) {
                addTaskDataObj.put("PostVisibilityItemId", waTask.selectedContact.csUserID);
            } else {
                addTaskDataObj.put("PostVisibilityItemId", "0");
            }

            JSONArray addTaskArray = new JSONArray();
            // Only entries with a non-empty csMediumPath are sent, but each sends csMediaFull as
            // its url and its 1-based position in the whole list as its order. With three entries
            // where the second has an empty csMediumPath, the array holds orders 1 and 3.
            for (int counter = 0; counter < waTask.mediaInfoList.size(); counter++) {
                MediaInfo mediaInfo = waTask.mediaInfoList.get(counter);
                if (mediaInfo.csMediumPath.length() > 0) {
                    JSONObject addTaskImageObjInner = new JSONObject();
                    addTaskImageObjInner.put("url", mediaInfo.csMediaFull);
                    addTaskImageObjInner.put("title", mediaInfo.csMediaTitle);
                    addTaskImageObjInner.put("type", "image");
                    addTaskImageObjInner.put("order", counter + 1);
                    Logger.errorLog("Position = " + counter + " Image URL = " + mediaInfo.csMediumPath);
                    addTaskArray.put(addTaskImageObjInner);
                }
            }
            addTaskDataObj.put("images", addTaskArray);

            addTaskParamObj.put("data", addTaskDataObj);
            // The lang code comes from CommonMethods when the JSON is built, separate from
            // csProfileLanguage, which goes into data as PostLanguage.
            addTaskParamObj.put("lang", CommonMethods.getLangCode());

            addTaskParam = addTaskParamObj.toString();
            Log.e(AppConstants.TAG, "Add Task Param = " + addTaskParamObj.toString());
        } catch (JSONException e) {
            e.getMessage();
        }
        return addTaskParam;
    }
}
