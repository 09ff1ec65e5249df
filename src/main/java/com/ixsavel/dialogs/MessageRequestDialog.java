/*
 * Shows a 360 by 300 dp popup with a message field for sending a request. The send button passes
 * the trimmed text to OnChangeListener when it is non-empty and then dismisses the dialog either
 * way. The cancel text only dismisses. Every constructor calls init, which inflates the layout and
 * wires both actions, so setMessageBody can be called right after construction.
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

public class MessageRequestDialog extends Dialog {

    private TextView textCancel;
    private EditText editMessageBody;
    private LinearLayout btnSendRequest;
    /**
     * When null, sending just closes the dialog.
     */
    private OnChangeListener listener = null;
    Context myContext;

    public MessageRequestDialog(Context context) {
        super(context);
        this.myContext = context;
        init();
    }

    public MessageRequestDialog(AppCompatActivity context, int themeResId) {
        super(context, themeResId);
        myContext = context;
        init();
    }

    public MessageRequestDialog(AppCompatActivity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        myContext = context;
        init();
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.popup_send_message_request, null);
        textCancel = view.findViewById(R.id.textCancel);
        editMessageBody = (EditText) view.findViewById(R.id.editMessageBody);
        btnSendRequest = view.findViewById(R.id.btnSendRequest);

        // Must come before setContentView; Android throws if a window feature is requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(view);

        // 360 by 300 dp, converted to pixels for the screen density.
        getWindow().setLayout(CommonMethods.dpToPx(360, getContext()), CommonMethods.dpToPx(300, getContext()));

        btnSendRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = editMessageBody.getText().toString().trim();
                // Blank or whitespace-only text skips the listener, yet the dialog still closes
                // below, so nothing is sent and the user is not warned.
                if (!CommonMethods.isEmpty(message)) {
                    if (listener != null) {
                        listener.onSendRequest(message);
                    }
                }
                // Runs on every tap, whether or not the listener was called.
                dismiss();
            }
        });

        textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    public void setMessageBody(String message) {
        // Pre-fills the field; send uses whatever the field holds when tapped, trimmed.
        editMessageBody.setText(message);

    }

    public interface OnChangeListener {
        void onSendRequest(String message);
    }
}
