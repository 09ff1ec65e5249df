package com.ixsavel.workapp_v2.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsavel.classes.PhoneEmail;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;

import java.util.ArrayList;
import java.util.EventListener;

/**
 * Phone-book rows of the invite screen: name, phone, e-mail and a check box. Ticking or
 * unticking a row (or tapping it) reports its position; the listener keeps the selection.
 * Contacts already connected on WorkApp are shown with a disabled check box.
 */
public class EmailContactAdapter extends RecyclerView.Adapter<EmailContactAdapter.ViewHolder> {
    private Context myContext;
    private ArrayList<PhoneEmail> phoneContacts;
    private EmailContactListener emailContactListener = null;

    public EmailContactAdapter(Context context, ArrayList<PhoneEmail> phoneContacts) {
        this.myContext = context;
        this.phoneContacts = phoneContacts;
    }

    /**
     * Must be set before a row is ticked; the check box handler calls it without a null check.
     */
    public void addListener(EmailContactListener listener) {
        this.emailContactListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.phone_contact_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return phoneContacts.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final PhoneEmail contact = phoneContacts.get(position);

        holder.text_contact_name.setText(contact.csName);
        if (contact.csPhoneNumber.length() > 0)
            holder.text_contact_phone.setText(myContext.getResources().getString(R.string.id_ph) + ": " + contact.csPhoneNumber);
        else
            holder.text_contact_phone.setText("");
        if (contact.csEmailAddress.length() <= 0)
            holder.text_contact_email.setText(myContext.getResources().getString(R.string.id_no_email_address));
        else
            holder.text_contact_email.setText(contact.csEmailAddress);

        // Holders are recycled, so label, check box and listener are all set on every bind.
        holder.text_workapp_user.setVisibility(View.GONE);
        holder.text_workapp_user.setText(holder.workAppUserLabel);
        holder.chk_contact.setEnabled(true);
        if (contact.isWorkAppContact) {
            holder.text_workapp_user.setTextColor(CommonMethods.getAppColor(R.color.royal_blue, myContext));
            holder.text_workapp_user.setVisibility(View.VISIBLE);
        }
        if (contact.is_contact) {
            holder.text_workapp_user.setVisibility(View.VISIBLE);
            holder.text_workapp_user.setTextColor(CommonMethods.getAppColor(R.color.workapp_contact, myContext));
            holder.text_workapp_user.setText(myContext.getResources().getString(R.string.id_connected_on_workApp));
            holder.chk_contact.setEnabled(false);
        }

        // The old listener is removed before the state is restored, so restoring reports nothing.
        holder.chk_contact.setOnCheckedChangeListener(null);
        holder.chk_contact.setChecked(contact.isSelected);
        holder.chk_contact.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int position = holder.getAdapterPosition();
                if (isChecked)
                    emailContactListener.onContactSelected(position);
                else
                    emailContactListener.onContactDeselcted(position);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.chk_contact.isEnabled())
                    holder.chk_contact.setChecked(!holder.chk_contact.isChecked());
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox chk_contact;
        TextView text_contact_name, text_workapp_user, text_contact_phone, text_contact_email;
        // The layout's own label for WorkApp users, put back when a row is reused.
        CharSequence workAppUserLabel;

        public ViewHolder(View itemView) {
            super(itemView);
            chk_contact = (CheckBox) itemView.findViewById(R.id.chk_contact);
            text_contact_name = (TextView) itemView.findViewById(R.id.text_contact_name);
            text_workapp_user = (TextView) itemView.findViewById(R.id.text_workapp_user);
            text_contact_phone = (TextView) itemView.findViewById(R.id.text_contact_phone);
            text_contact_email = (TextView) itemView.findViewById(R.id.text_contact_email);
            workAppUserLabel = text_workapp_user.getText();
        }
    }

    public interface EmailContactListener extends EventListener {
        void onContactSelected(int pos);

        void onContactDeselcted(int pos);
    }
}
