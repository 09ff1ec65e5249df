/*
 * Pairs a chat partner that is either a single contact or a group, with ContactType telling which,
 * and exposes the Android Parcelable hooks used to pass it between components.
 */
package com.ixsavel.workapp_v2.message.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixsavel.classes.AppContact;

public class ChatContactInfo implements Parcelable {

    public enum ContactType {
        /**
         * fromInteger maps 1 and 2 to their constants and maps any other number to eContact.
         */
        eContact(1), eGroup(2);

        private final int value;

        private ContactType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static ContactType fromInteger(int n) {
            switch (n) {
                case 1:
                    return eContact;
                case 2:
                    return eGroup;
                default:
                    return eContact;
            }
        }
    }

    public AppContact appContact;
    public GroupInfo groupInfo;
    public ContactType eContactType = ContactType.eContact;

    protected ChatContactInfo(Parcel in) {

    }

    /**
     * Both references are stored as given and eContactType stays at eContact, so a caller
     * describing a group must set eContactType itself.
     */
    public ChatContactInfo(AppContact appContact, GroupInfo groupInfo) {
        this.appContact = appContact;
        this.groupInfo = groupInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }

    public static final Creator<ChatContactInfo> CREATOR = new Creator<ChatContactInfo>() {
        @Override
        public ChatContactInfo createFromParcel(Parcel in) {
            return new ChatContactInfo(in);
        }

        @Override
        public ChatContactInfo[] newArray(int size) {
            return new ChatContactInfo[size];
        }
    };
}
