/*
 * Shows a dialog that offers invitation by email or by phone number and reports the choice to an
 * InviteListener. Create it with a Context, call setListener, then call showPopup. Tapping an item
 * calls the matching listener method and dismisses the dialog, while the cancel button only closes
 * it.
 */
package com.ixsavel.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import com.ixsavel.workapp.R;

import java.util.EventListener;

public class InvitePopup {

    Context myContext;
    private InviteListener inviteListener = null;
    private CharSequence[] inviteOptions;

    public InvitePopup(Context context) {
        myContext = context;
        inviteOptions = new CharSequence[]{
                myContext.getResources().getString(R.string.id_email),
                myContext.getResources().getString(R.string.id_phone_number)
        };
    }

    public void setListener(InviteListener listener) {
        this.inviteListener = listener;
    }

    public void showPopup() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
        dialog.setTitle(myContext.getResources().getString(R.string.id_invite_by));
        dialog.setItems((inviteOptions), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Indexes 0 and 1 follow the order of inviteOptions. inviteListener is called
                // without a null check, so setListener must run before a choice is tapped.
                if (which == 0) {
                    inviteListener.onInviteByEmail();
                } else if (which == 1) {
                    inviteListener.onInviteByPhone();
                }
                dialog.dismiss();
            }
        }).setPositiveButton(myContext.getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).show();
    }

    public interface InviteListener extends EventListener {
        void onInviteByEmail();

        void onInviteByPhone();
    }

}
