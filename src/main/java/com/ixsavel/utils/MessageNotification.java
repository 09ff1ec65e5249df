/*
 * Declares only a listener contract for contact results: a delivered list, a failure with code and
 * message, and an update flag.
 */
package com.ixsavel.utils;

import com.ixsavel.classes.AppContact;

import java.util.ArrayList;
import java.util.EventListener;

public class MessageNotification {

    public interface MyContactsListener extends EventListener {
        public void onGetContacts(ArrayList<AppContact> listContacts);

        public void onGetContactsFailed(String code, String errorMsg);

        public void onUpdateMyContacts(boolean isUpdated);
    }
}
