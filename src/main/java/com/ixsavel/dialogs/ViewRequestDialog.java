/*
 * Shows a request message in a read-only field with accept, decline and cancel actions, and passes
 * each choice to OnChangeListener. Tapping the message reports onViewProfile. Accept and decline
 * report to the listener without closing the dialog; only cancel dismisses, so the caller decides
 * when to close. The handlers call the listener directly, so it must be set before the dialog is
 * shown. setMessageBody fills the text and, for a sent request, relabels the two buttons.
 */
package com.ixsavel.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;

public class ViewRequestDialog extends Dialog {

    private TextView textAccept;
    private TextView textDecline;
    private TextView textCancel;
    private EditText editMessageBody;
    private LinearLayout btnAcceptRequest;
    private LinearLayout btnDeclineRequest;
    private OnChangeListener listener = null;
    Context myContext;

    public ViewRequestDialog(Context context) {
        super(context);
        this.myContext = context;
        init();
    }

    public ViewRequestDialog(AppCompatActivity context, int themeResId) {
        super(context, themeResId);
        myContext = context;
        init();
    }

    public ViewRequestDialog(AppCompatActivity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        myContext = context;
        init();
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.popup_view_request, null);
        textCancel = view.findViewById(R.id.textCancel);
        textAccept = view.findViewById(R.id.textAccept);
        textDecline = view.findViewById(R.id.textDecline);
        editMessageBody = (EditText) view.findViewById(R.id.editMessageBody);
        // Not focusable, so tapping does not open the keyboard; the field acts as a clickable
        // label that leads to onViewProfile.
        editMessageBody.setFocusable(false);
        btnAcceptRequest = view.findViewById(R.id.btnAcceptRequest);
        btnDeclineRequest = view.findViewById(R.id.btnDeclineRequest);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(view);

        // 360 by 300 dp in pixels for the screen density.
        getWindow().setLayout(CommonMethods.dpToPx(360, getContext()), CommonMethods.dpToPx(300, getContext()));

        editMessageBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onViewProfile();
            }
        });

        btnAcceptRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open after this call; the listener handles closing it.
                listener.onAcceptRequest();
            }
        });

        btnDeclineRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDeclineRequest();
            }
        });

        textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only action that dismisses the dialog here.
                dismiss();
            }
        });

    }

    public void setMessageBody(String message, String status) {
        editMessageBody.setText(message);
        // Compared case-insensitively, so "Sent" also relabels the buttons to resend and cancel.
        // Any other status keeps the layout's labels. Only the text changes: the buttons still
        // call onAcceptRequest and onDeclineRequest. status must be non-null.
        if (status.equalsIgnoreCase("sent")) {
            textAccept.setText(R.string.id_resend);
            textDecline.setText(R.string.id_cancel);
        }
    }

    public interface OnChangeListener {
        void onViewProfile();

        void onAcceptRequest();

        void onDeclineRequest();
    }
}
