/*
 * Builds one inflated invite row with an email field, a designation field and a remove icon,
 * appends it to a given layout, and reports taps on the icon with the row's key. AddTeamMemberRow
 * creates the views that every other method reads, so it must run first. The listener is read only
 * when the icon is tapped, so setListener may be called after the row is added. Keys come from a
 * counter shared by all instances, and both getters return trimmed text.
 */
package com.ixsavel.workapp_v2.listing.team.manage_team;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;

import java.util.EventListener;

public class AddTeamMember {

    View TeamMemberRow;
    EditText editEmail;
    EditText editDesignation;
    ImageView imageRemove;
    Context myContext;
    
    private long nUniqueKey = 0;
    /**
     * Shared by all instances and only ever incremented, so the first row built in the process
     * gets key 1, the next gets 2, and so on.
     */
    private static long nLastKey = 0;
    private editClickListener editListener = null;

    public AddTeamMember(Context context) {
        this.myContext = context;
    }


    public void AddTeamMemberRow(LinearLayout mainLayout) {

        LayoutInflater inflater = (LayoutInflater)myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no root; the row joins the screen only through the addView call at the end
        // of this method.
        TeamMemberRow = inflater.inflate(R.layout.add_team_member_row, null);

        editEmail = TeamMemberRow.findViewById(R.id.editEmail);
        editDesignation = TeamMemberRow.findViewById(R.id.editDesignation);
        imageRemove = (ImageView)TeamMemberRow.findViewById(R.id.imageRemove);
        editEmail.requestFocus();
        editEmail.setSelection(0);

        // Each row gets the next key from a shared counter, so no two rows share a key.
        nUniqueKey = ++nLastKey;

        imageRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reports the row's key rather than a position, so the owner can still find this
                // row after earlier rows have been removed.
                editListener.onEditButtonClick(nUniqueKey);
            }
        });

        mainLayout.addView(TeamMemberRow);
    }

    /**
     * InviteTeamMemberFragment applies this to a non-blank email that fails validation, and
     * applies setTextValidColor below to one that passes.
     */
    public void setTextColorGray() {
        editEmail.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
    }

    public void setTextValidColor() {
        editEmail.setTextColor(CommonMethods.getAppColor(R.color.required_color, myContext));
    }


    public long getUniqueKey() {
        return  nUniqueKey;
    }

    /**
     * Moves the cursor to the end of the current text, whereas building the row places it at the
     * start.
     */
    public void requestFocus() {
        editEmail.requestFocus();
        editEmail.setSelection(editEmail.getText().toString().length());
    }
    public String getEmailAddress() {
        return  editEmail.getText().toString().trim();
    }

    public String getDesignation() {
        return  editDesignation.getText().toString().trim();
    }

    /**
     * Detaches the row from its current parent, so the row must have been added and still be
     * attached.
     */
    public void removeFromView() {

        ViewGroup parent = (ViewGroup)TeamMemberRow.getParent();
        parent.removeView(TeamMemberRow);
    }



    public void setListener(editClickListener editListListener) {
        this.editListener = editListListener;
    }

    public interface editClickListener extends EventListener {
        void onEditButtonClick(long rowKey);
    }

}
