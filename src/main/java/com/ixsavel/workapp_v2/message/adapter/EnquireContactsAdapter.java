/*
 * Binds a list of AppContact entries to rows of enquire_contact_row and passes taps on their icons
 * to an OnAdapterListener. onCreateViewHolder inflates a row, and its ViewHolder looks up the six
 * views once. onBindViewHolder then fills those views from the contact at that position and
 * attaches new click handlers on every bind. The list, context and owner flag are set only in the
 * constructor. Because the adapter reads the caller's list directly, changes to that list show
 * only after the adapter is notified.
 */
package com.ixsavel.workapp_v2.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsavel.classes.AppContact;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;

import java.util.ArrayList;
import java.util.EventListener;

/**
 * Participants of an enquiry chat in its settings panel. Each row offers: add to my contacts
 * (only while not a contact), add to one of my contact groups, and call (only with a phone
 * number). The enquiry owner also gets a remove action, which reads "Rejoin" for a participant
 * who has left; other users just see "Has left" for such a participant.
 */
public class EnquireContactsAdapter extends RecyclerView.Adapter<EnquireContactsAdapter.ViewHolder> {
    /**
     * This is the caller's list itself, not a copy, so rows and the item count follow any changes
     * the caller makes to it.
     */
    private ArrayList<AppContact> appContacts;
    private Context myContext;
    /**
     * Fixed for the adapter's lifetime; it decides whether any row offers the remove or rejoin
     * action.
     */
    private boolean isImOwner;
    private OnAdapterListener mListener = null;

    public EnquireContactsAdapter(ArrayList<AppContact> appContacts, Context context, boolean isImOwner) {
        this.appContacts = appContacts;
        this.myContext = context;
        this.isImOwner = isImOwner;
    }

    /**
     * Must be set before a row is tapped; the click handlers call it without a null check.
     */
    public void setListener(OnAdapterListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against parent to get its layout params but not attached, because RecyclerView
        // adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.enquire_contact_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return appContacts.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final AppContact appContact = appContacts.get(position);

        // A non-empty nickname takes priority; an empty nickname falls back to the contact name,
        // the same as null.
        if (appContact.csNickName != null && appContact.csNickName.length() > 0)
            holder.textName.setText(appContact.csNickName);
        else
            holder.textName.setText(appContact.getContactName());

        String csImagePath = appContact.getImage();
        // An empty path also gets the placeholder, so a recycled row never keeps the previous
        // contact's picture.
        if (csImagePath != null && csImagePath.length() > 0)
            CommonMethods.ShowImageWithCrop(myContext, holder.imageProfile, csImagePath);
        else
            holder.imageProfile.setImageResource(R.drawable.single_image_placeholder);

        // Visibility is set both ways because a recycled row may still show the state of the
        // contact it held before.
        holder.imageAddContact.setVisibility(appContact.isContactAdded ? View.GONE : View.VISIBLE);
        holder.imageAddContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read when the row is tapped, so it reflects rows inserted
                // or removed after binding; for a row being removed it is RecyclerView.NO_POSITION
                // (-1).
                mListener.onAddContact(appContact, holder.getAdapterPosition());
            }
        });

        holder.imageAddInGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.OnAddContactInGroup(appContact);
            }
        });

        // A contact with no contactInfo, or with an empty number, gets no call button.
        boolean hasPhone = appContact.contactInfo != null && appContact.contactInfo.csPhoneNumber != null
                && appContact.contactInfo.csPhoneNumber.length() > 0;
        holder.imageCall.setVisibility(hasPhone ? View.VISIBLE : View.GONE);
        holder.imageCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.OnCall(appContact);
            }
        });

        if (isImOwner) {
            holder.textRemove.setVisibility(View.VISIBLE);
            // Both labels go to one callback, and the listener tells rejoin from remove by
            // has_left.
            holder.textRemove.setText(myContext.getResources().getString(appContact.has_left ? R.string.id_rejoin : R.string.id_remove_contact));
            holder.textRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.OnAddRemoveContactFromGroup(appContact, holder.getAdapterPosition());
                }
            });
        } else if (appContact.has_left) {
            holder.textRemove.setVisibility(View.VISIBLE);
            holder.textRemove.setText(myContext.getResources().getString(R.string.id_has_left));
            // Non-owners see this label as plain text with no action.
            holder.textRemove.setOnClickListener(null);
        } else {
            holder.textRemove.setVisibility(View.GONE);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageProfile, imageAddContact, imageAddInGroup, imageCall;
        TextView textName, textRemove;

        public ViewHolder(View itemView) {
            super(itemView);
            // Each view is looked up once per row here, so binding never searches the layout
            // again.
            imageProfile = (ImageView) itemView.findViewById(R.id.imageProfile);
            imageAddContact = (ImageView) itemView.findViewById(R.id.imageAddContact);
            imageAddInGroup = (ImageView) itemView.findViewById(R.id.imageAddInGroup);
            imageCall = (ImageView) itemView.findViewById(R.id.imageCall);
            textName = (TextView) itemView.findViewById(R.id.textName);
            textRemove = (TextView) itemView.findViewById(R.id.textRemove);
        }
    }

    /**
     * position is the row's index in the list given to the constructor.
     */
    public interface OnAdapterListener extends EventListener {
        void onAddContact(AppContact appContact, int position);

        void OnAddContactInGroup(AppContact appContact);

        void OnAddRemoveContactFromGroup(AppContact appContact, int position);

        void OnCall(AppContact appContact);
    }
}
