/*
 * Inflates one email input row with a remove icon into a given LinearLayout and reports taps on
 * that icon by a per-row key. addEmailRow has to run first, because it creates the views that
 * every other method here reads. The remove icon passes this row's key to the listener set through
 * setListener. The caller can then use getUniqueKey to match the key to this object and call
 * removeFromView.
 */
package com.ixsavel.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixsavel.workapp.R;

import java.util.EventListener;

public class AddEmail {
    EditText edit_email;
    android.widget.ImageView image_remove;
    View EmailRow;
    Context myContext;
    private long nUniqueKey = 0;
    /**
     * Static, so one counter is shared by every AddEmail instance. It starts at 0, which makes the
     * first key 1, and keys keep rising for as long as the process lives.
     */
    private static long nLastKey = 0;

    private editClickListener editListener = null;

    public AddEmail(Context context) {
        this.myContext = context;
    }

    public void addEmailRow(LinearLayout linearLayout) {
        LayoutInflater inflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root, the layout_ attributes on the row's root element are not applied here.
        // The row receives default layout params when addView runs.
        EmailRow = inflater.inflate(R.layout.add_email_row, null);
        edit_email = (EditText) EmailRow.findViewById(R.id.edit_email);
        image_remove = (ImageView) EmailRow.findViewById(R.id.image_remove);
        edit_email.requestFocus();
        edit_email.setSelection(0);
        // Each row gets the next key from a shared counter, so no two rows share a key.
        nUniqueKey = ++nLastKey;
        image_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // editListener is read at tap time, not when the row is built. setListener may
                // therefore come after addEmailRow, but it must have been called before the first
                // tap, since there is no null check.
                editListener.onEditButtonClick(nUniqueKey);
            }
        });
        linearLayout.addView(EmailRow);
    }

    public void setTextColorGray() {
        edit_email.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
    }

    public void setTextValidColor() {
        edit_email.setTextColor(CommonMethods.getAppColor(R.color.invite_email_color, myContext));
    }

    public long getUniqueKey() {
        return nUniqueKey;
    }


    public void requestFocus() {
        edit_email.requestFocus();
        edit_email.setSelection(edit_email.getText().toString().length());
    }

    public String getEmailAddress() {
        return edit_email.getText().toString();
    }


    /**
     * Detaches the row from whatever parent holds it. The row must have been added and still be
     * attached, since the parent is taken from getParent() without a check.
     */
    public void removeFromView() {
        ((ViewGroup) EmailRow.getParent()).removeView(EmailRow);
    }

    public void setListener(editClickListener editListener) {
        this.editListener = editListener;
    }


    public interface editClickListener extends EventListener {
        public void onEditButtonClick(long nUniqueKey);
    }

}
