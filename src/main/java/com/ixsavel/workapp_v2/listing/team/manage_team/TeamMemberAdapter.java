/*
 * Binds a list of TeamMember entries to team_member_row rows in a RecyclerView. Pending
 * invitations show the invited email, a red "Pending" label and no edit icon. Accepted members
 * show their name, designation, location and add date. The adapter does no work on its own for row
 * actions: remove and edit taps, and the choices in the delegate dialog, all go to the
 * OnTeamMemberAdapterListener given through setListener. The list passed to the constructor is
 * kept by reference, so the owner changes it and notifies the adapter.
 */
package com.ixsavel.workapp_v2.listing.team.manage_team;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.team.TeamMember;

import java.util.ArrayList;

public class TeamMemberAdapter extends RecyclerView.Adapter<TeamMemberAdapter.ViewHolder> {

    /**
     * Read directly by getItemCount and onBindViewHolder, so any change to this list must be
     * followed by a RecyclerView notify call.
     */
    ArrayList<TeamMember> teamMembers;
    /**
     * Used for colour lookups, image loading and building the AlertDialog in inviteAlert, so it
     * has to be a context that can host a dialog.
     */
    Context context;
    /**
     * Receives all row actions. When it is null, remove taps and dialog choices do nothing.
     */
    public OnTeamMemberAdapterListener mListener;

    public TeamMemberAdapter(ArrayList<TeamMember> teamMembers, Context context) {
        this.teamMembers = teamMembers;
        this.context = context;
    }

    @Override
    public long getItemId(int position) {
        // Defers to RecyclerView.Adapter, which returns NO_ID, so rows get no stable ids.
        return super.getItemId(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.team_member_row, parent, false);
        if(view!=null) {
            return new ViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final TeamMember teamMember = teamMembers.get(position);
        // The status check ignores case, so "pending" and "PENDING" both take the invitation
        // branch.
        if(teamMember.csStatus.equalsIgnoreCase("Pending")){
            // An invitation has no name yet, so the invited email fills the name slot.
            holder.textName.setText(teamMember.InvitedTeamMemberEmail);
            holder.textDesignation.setText("Pending");
            holder.textDesignation.setTextColor(context.getResources().getColor(R.color.required_color));
            // Invitations show RecRecAddDate? no: invitations show RecAddDate, while accepted
            // members show nAddDate.
            holder.textAddDate.setText(CommonMethods.getDateTimeInString(teamMember.RecAddDate,true));
            // Rows are recycled, so every view the other branch sets is reset here, including
            // blanking the location and hiding the delegated badge.
            holder.textLocation.setText("");
            holder.textDelegated.setVisibility(View.GONE);
            // Invitations cannot have their designation edited. The member branch makes this icon
            // visible again when a recycled row is reused.
            holder.imageEdit.setVisibility(View.GONE);
        } else {
            holder.imageEdit.setVisibility(View.VISIBLE);
            holder.textName.setText(teamMember.csFirstName + " " + teamMember.csLastName);
            holder.textDesignation.setText(teamMember.csDesignation);
            holder.textDesignation.setTextColor(context.getResources().getColor(R.color.text_label_gray_color));
            holder.textLocation.setText(teamMember.addressInfo.csLocation);
            holder.textAddDate.setText(CommonMethods.getDateTimeInString(teamMember.nAddDate, true));
            // The badge and its handler are cleared first, so a recycled row that showed them for
            // a delegated member does not keep them for another member.
            holder.textDelegated.setVisibility(View.GONE);
            holder.textDelegated.setOnClickListener(null);
            // Only delegated members get the badge. Tapping it opens inviteAlert, where the
            // delegate can be changed or deleted.
            if (teamMember.isDelegated)  {
                holder.textDelegated.setVisibility(View.VISIBLE);
                holder.textDelegated.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inviteAlert();
                    }
                });
            }
        }
        // The medium image is loaded only when media info exists and its path is non-empty.
        if(teamMember.mediaInfo!=null && teamMember.mediaInfo.csMediumPath.length()>0){
            CommonMethods.ShowImage(context, holder.profileImage, teamMember.mediaInfo.csMediumPath);
        } else {
            // A null path cancels a load still pending for this recycled view and clears it.
            CommonMethods.ShowImage(context, holder.profileImage, null);
        }
        // A new handler is attached on each bind so it captures this row's member and position.
        // Pending rows report InvitedTeamMemberId with isPending true; members report
        // csTeamMemberId with false.
        holder.imageRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    if(teamMember.csStatus.equalsIgnoreCase("Pending")){
                        mListener.onMemberRemove(teamMember.InvitedTeamMemberId, position, true);
                    } else {
                        mListener.onMemberRemove(teamMember.csTeamMemberId, position, false);
                    }
                }
            }
        });
        // Sends the member id and the bound position for a designation change. The icon is visible
        // only on non-pending rows.
        holder.imageEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onDesignationUpdate(teamMember.csTeamMemberId,position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return teamMembers.size();
    }

    public void setListener(OnTeamMemberAdapterListener listener) {
        mListener = listener;
    }


    /*****************************************************
     * Interface
     *****************************************************/
    public interface OnTeamMemberAdapterListener {
        void onDesignationUpdate(String memberID, int pos);
        /**
         * memberID is the invitation id when isPending is true, and the team member id otherwise.
         */
        void onMemberRemove(String memberID, int pos, boolean isPending);
        /**
         * Raised by the positive (change) button of inviteAlert.
         */
        void onShowDelegatedFragment();
        /**
         * Raised by the negative (delete) button of inviteAlert.
         */
        void onDeleteDelegateMember();
    }

    /**
     * Looks up the row's child views once when the row is inflated, so each bind reuses them
     * without searching the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView  textName, textDesignation, textAddDate, textLocation;
        ImageView profileImage;
        ImageView imageEdit;
        ImageView imageRemove;
        TextView  textDelegated;
        public LinearLayout foregroundView;
        public ViewHolder(View itemView) {
            super(itemView);
            textName            = (TextView)itemView.findViewById(R.id.textName);
            textDesignation     = (TextView)itemView.findViewById(R.id.textDesignation);
            textAddDate         = (TextView)itemView.findViewById(R.id.textAddDate);
            textLocation        = (TextView)itemView.findViewById(R.id.textLocation);
            textDelegated       = (TextView)itemView.findViewById(R.id.textDelegated);
            profileImage        = (ImageView) itemView.findViewById(R.id.profileImage);
            imageEdit           = (ImageView)itemView.findViewById(R.id.imageEdit);
            imageRemove         = (ImageView)itemView.findViewById(R.id.imageRemove);
            foregroundView      =(LinearLayout) itemView.findViewById(R.id.foregroundView);
        }
    }


    /**
     * Shows a confirm dialog for a delegated member. Change asks the listener to show the delegate
     * screen, delete asks it to remove the delegate, and cancel only closes the dialog.
     */
    public void inviteAlert(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(R.string.id_invite);
        alertDialog.setMessage(R.string.id_confirm_delegate);
        // Back presses and taps outside do not dismiss the dialog, so the user has to pick one of
        // the three buttons.
        alertDialog.setCancelable(false);

        alertDialog.setPositiveButton(R.string.id_change , new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null) {
                    mListener.onShowDelegatedFragment();
                }
                dialog.cancel();
            }
        });

        // This handler is empty because AlertDialog already dismisses itself after any button
        // click.
        alertDialog.setNeutralButton(R.string.id_cancel , new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alertDialog.setNegativeButton(R.string.id_delete , new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null) {
                    mListener.onDeleteDelegateMember();
                }
                dialog.cancel();
            }
        });

        AlertDialog alert = alertDialog.create();
        alert.show();
        // AlertDialog creates its buttons only when shown, so getButton has to come after show()
        // or it would return null.
        Button nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        nbutton.setTextColor(Color.RED);
    }
}
