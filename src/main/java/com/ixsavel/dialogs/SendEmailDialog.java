/*
 * Shows a 360 by 300 dp popup for composing an email, with the recipient name and a subject line
 * above an editable body. The send button hands the trimmed body to OnChangeListener when it is
 * non-empty and then dismisses either way. The close icon only dismisses. init runs in every
 * constructor, so setName can be called right after construction to fill the two labels.
 */
package com.ixsavel.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;

public class SendEmailDialog extends Dialog {

    private ImageView imageClose;
    private TextView textName;
    private TextView textSubject;
    private EditText editEmailBody;
    /**
     * When null, sending only closes the dialog.
     */
    private OnChangeListener listener = null;
    /**
     * Needed by setName to look up the subject prefix string.
     */
    Context myContext;

    public SendEmailDialog(Context context) {
        super(context);
        this.myContext = context;
        init();
    }

    public SendEmailDialog(AppCompatActivity context, int themeResId) {
        super(context, themeResId);
        myContext = context;
        init();
    }

    public SendEmailDialog(AppCompatActivity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        myContext = context;
        init();
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.popup_compose_email, null);
        textName = (TextView) view.findViewById(R.id.textName);
        textSubject = view.findViewById(R.id.textSubject);
        editEmailBody = view.findViewById(R.id.editEmailBody);
        LinearLayout btnEmail = view.findViewById(R.id.btnEmail);
        imageClose = view.findViewById(R.id.imageClose);

        // Must precede setContentView; a window feature cannot be requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(view);

        // 360 by 300 dp, converted to pixels for the current density.
        getWindow().setLayout(CommonMethods.dpToPx(360, getContext()), CommonMethods.dpToPx(300, getContext()));

        btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = editEmailBody.getText().toString().trim();
                // An empty or whitespace-only body skips the listener, but the dialog still closes
                // on the next line.
                if (!CommonMethods.isEmpty(message)) {
                    if (listener != null) {
                        listener.onSendEmail(message);
                    }
                }
                dismiss();
            }
        });

        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    public void setName(String name, String subject) {
        textName.setText(name);
        // Prefixes the subject with a localized label and " : ", so subject "Invoice" shows as the
        // label text followed by " : Invoice".
        textSubject.setText(myContext.getResources().getString(R.string.id_subject) + " : " + subject);
    }

    public interface OnChangeListener {
        void onSendEmail(String message);
    }
}
