/*
 * Describes a chat group and exposes it through ContactInterface, so groups and contacts can be
 * shown the same way. When the group has no name, getName builds one from up to four member names
 * read from the message database. populateFromDB fills only the id, name and image from a stored
 * group row.
 */
package com.ixsavel.workapp_v2.message.classes;

import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.GroupEntityInfo;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.database.WA_Thread_Group_Info;
import com.ixsavel.interfaces.ContactInterface;
import com.ixsavel.utils.CommonMethods;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class GroupInfo implements ContactInterface {

    public String csGroupID = "";
    public String csGroupName = "";
    public String csActive = "";
    public String csInActive = "";
    public String csGroupType = "";

    public MediaInfo mediaInfo = null;
    public ArrayList<GroupEntityInfo> groupEntityInfoList = new ArrayList<>();

    public List<AppContact> appContacts =  new ArrayList<>();

    public GroupInfo() {
    }

    public GroupInfo(String csGroupId, String csGroupName, MediaInfo media) {
        this.csGroupID = csGroupId;
        this.csGroupName = csGroupName;
        this.mediaInfo = media;
    }

    public GroupInfo(String csGroupID, String csGroupName, String csActive, String csInActive,
                     ArrayList<GroupEntityInfo> groupEntityInfoList, String csGroupType) {
        this.csGroupID = csGroupID;
        this.csGroupName = csGroupName;
        this.csActive = csActive;
        this.csInActive = csInActive;
        this.groupEntityInfoList = groupEntityInfoList;
        this.csGroupType = csGroupType;
    }

    public static GroupInfo populateFromDB(WA_Thread_Group_Info threadGroupInfo) {
        GroupInfo groupInfo = new GroupInfo();
        groupInfo.csGroupID = threadGroupInfo.getGroupID();
        groupInfo.csGroupName = threadGroupInfo.getGroupName();
        // A MediaInfo is created only for a non-null, non-empty stored image; otherwise getImage
        // returns "".
        groupInfo.mediaInfo = threadGroupInfo.getGroupImage() != null && threadGroupInfo.getGroupImage().length() > 0 ? new MediaInfo(threadGroupInfo.getGroupImage()) : null;
        return groupInfo;
    }

    @Override
    public String getId() {
        return csGroupID;
    }

    @Override
    public String getName() {
        // An empty name falls back to the member names, which queries the database on every call.
        return CommonMethods.isEmpty(csGroupName) ? getAppContactNames() : csGroupName;
    }

    @Override
    public String getImage() {
        return mediaInfo == null ? "" : mediaInfo.csMediaThumb;
    }

    @Override
    public boolean isContact() {
        // This always returns false, which marks the entry as a group rather than a single
        // contact.
        return false;
    }

    private String getAppContactNames() {
        StringBuilder builder = new StringBuilder();
        // This local list shadows the appContacts field, and the field is not filled here.
        List<AppContact> appContacts = null;
        try {
            appContacts = MessageModuleParser.getInstance().getThreadContactsInfoFromDB(csGroupID, Conversation.ChatThreadType.eGroup, "");
            for (int i = 0; i < appContacts.size(); i++) {
                AppContact appContact = appContacts.get(i);
                builder.append(appContact.getName());
                // The break comes after the append, so at most four names are used: members A to E
                // give "A, B, C, D". Commas go only between names, so three members give "A, B, C"
                // with no trailing separator.
                if (i > 2) {
                    break;
                }
                if (builder.length() > 0 && i != appContacts.size() - 1)
                    builder.append(", ");
            }
            return builder.toString();
        } catch (SQLException e) {
            e.printStackTrace();
            return "";
        }
    }

}
