/*
 * Shows a popup with a single text field for entering a name and passes the trimmed text to a
 * registered OnChangeListener when the save button is pressed. Each constructor records the
 * activity as owner and then calls init. init inflates the layout, wires the save and cancel
 * buttons and fixes the window size. setHint, setName and setInputType act on the field that init
 * creates, so they are safe to call any time after construction. Blank input shows a toast and
 * leaves the dialog open.
 */
package com.ixsavel.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;

public class EditNameDialog extends Dialog {

    private EditText nameEditView;
    /**
     * Optional; when null, save still validates the input and dismisses, but the name goes
     * nowhere.
     */
    private OnChangeListener listener = null;

    public EditNameDialog(AppCompatActivity context) {
        super(context);
        // The owner must be set in every constructor because the cancel handler hands
        // getOwnerActivity to hideSoftKeyboard.
        setOwnerActivity(context);
        init();
    }

    public EditNameDialog(AppCompatActivity context, int themeResId) {
        super(context, themeResId);
        setOwnerActivity(context);
        init();
    }

    public EditNameDialog(AppCompatActivity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        setOwnerActivity(context);
        init();
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    private void init() {
        // Inflated with a null parent, so the layout's root size is ignored and the window size is
        // set explicitly below.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.popup_edit_name, null);
        nameEditView = (EditText) view.findViewById(R.id.editNickName);
        nameEditView.setHint(getContext().getString(R.string.name));

        LinearLayout mBtnLogin = view.findViewById(R.id.btnSave);
        LinearLayout cancelBtn = view.findViewById(R.id.btnCancel);

        // Must run before setContentView; Android throws if a window feature is requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(view);

        // 360 by 200 dp, converted to pixels for the current screen density.
        getWindow().setLayout(CommonMethods.dpToPx(360, getContext()), CommonMethods.dpToPx(200, getContext()));

        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so input of only spaces reaches isEmpty as an empty string.
                String str = nameEditView.getText().toString().trim();
                if (CommonMethods.isEmpty(str)) {
                    CommonMethods.showToast(getContext().getString(R.string.name_is_empty), getContext());
                    // Returning here keeps the dialog open so the user can correct the name, and
                    // the listener is not called.
                    return;
                }
                if (listener != null) {
                    // The listener receives the trimmed text before the dialog closes.
                    listener.onChanged(str);
                }

                dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonMethods.hideSoftKeyboard(EditNameDialog.this.getOwnerActivity());
                dismiss();
            }
        });

    }

    public void setHint(String str) {
        nameEditView.setHint(str);
    }

    public void setName(String str) {
        nameEditView.setText(str);
        // Puts the cursor after the last character; str must be non-null because its length is
        // read.
        nameEditView.setSelection(str.length());
    }

    public void setInputType(int type) {
        nameEditView.setInputType(type);
    }

    public interface OnChangeListener {
        void onChanged(String changed);
    }
}
