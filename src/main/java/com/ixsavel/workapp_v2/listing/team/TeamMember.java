/*
 * Holds one team row built by MyTeamMemberList: a contact extended with invite, owner, delegate
 * and status fields, each defaulting to empty, zero or false.
 */
package com.ixsavel.workapp_v2.listing.team;

import com.ixsavel.classes.AppContact;

import java.io.Serializable;

public class TeamMember extends AppContact implements Serializable {

    public String csJabberID = "";
    public String csTeamMemberId="";
    public String csBusinessId="";
    public String csDesignation="";
    public String InvitedTeamMemberId="";
    public String InvitedTeamMemberEmail="";
    public long RecAddDate=0;
    public long RecModDate=0;
    /**
     * MyTeamMemberList sets this to Pending, Owner or an empty string; it never changes
     * eTeamMemberStatus.
     */
    public String csStatus="";
    public boolean isDelegated=false;
    public boolean isOwner=false;

    public long nAddDate = 0;

    public TeamMemberStatus eTeamMemberStatus= TeamMemberStatus.ePending;

    public enum TeamMemberStatus{
        ePending, eAccept, eReject
    }
}
