/*
 * Binds each Enquiry to an enquiry_row view: visitor photo, name, country, date, an icon for the
 * activity type, and an arrow on rows that open something. A tap opens the chat when the local
 * message database holds a conversation for the thread id. Otherwise a call enquiry opens the
 * visitor's profile, and any other row does nothing. The list is kept as the reference the caller
 * passed in, so getItemCount follows that list's size.
 */
package com.ixsavel.workapp_v2.settings.enquiry;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.Profile.viewprofile.ViewProfileActivity;
import com.ixsavel.workapp_v2.message.ChatActivity;
import com.ixsavel.workapp_v2.message.classes.Conversation;

import java.util.ArrayList;
import java.util.List;

public class EnquiryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<Enquiry> enquiries = new ArrayList<>();
    Context myContext = null;
    /**
     * Created once per adapter and queried on every bind and every tap to check whether a thread
     * is stored locally.
     */
    MessageModuleParser messageModuleParser = null;

    public EnquiryAdapter(List<Enquiry> enquiries, Context myContext) {
        this.enquiries = enquiries;
        this.myContext = myContext;
        messageModuleParser = new MessageModuleParser(this.myContext);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View listLayout = layoutInflater.inflate(R.layout.enquiry_row, viewGroup, false);
        if (listLayout != null) {
            holder = new EnquiryViewHolder(listLayout);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // final so the click listener keeps the enquiry that was bound at this position.
        final Enquiry enquiry = enquiries.get(position);
        EnquiryViewHolder holder = (EnquiryViewHolder) viewHolder;

        if (enquiry.visitorImage != null) {
            CommonMethods.showCircularImageFromURL(myContext, holder.EnquiryImage, enquiry.visitorImage.csMediaFull, true);
        } else {
            // Holders are reused, so without clearing, a row with no photo would show the photo of
            // an earlier row.
            holder.EnquiryImage.setImageDrawable(null);
        }

        // An empty last name leaves a trailing space after the first name.
        holder.textName.setText(enquiry.csVisitorFirstName + " " + enquiry.csVisitorLastName);
        holder.textCountryName.setText(enquiry.csVisitorCountryName);
        holder.textDateTime.setText(CommonMethods.getDateTimeInString(enquiry.nRecModDate, false));

        // Only call, message and email have icons. Website and share clear the icon view.
        if (enquiry.csActivityTypeId.equalsIgnoreCase(Enquiry.ENQUIRY_TYPE_Call)) {
            holder.EnquiryTypeImage.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.enquiry_phone, myContext));
        } else if (enquiry.csActivityTypeId.equalsIgnoreCase(Enquiry.ENQUIRY_TYPE_MESSAGE)) {
            holder.EnquiryTypeImage.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.enquiry_message, myContext));
        } else if (enquiry.csActivityTypeId.equalsIgnoreCase(Enquiry.ENQUIRY_TYPE_EMAIL)) {
            holder.EnquiryTypeImage.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.enquiry_mail, myContext));
        } else {
            holder.EnquiryTypeImage.setImageDrawable(null);
        }

        // The arrow is shown only when the row can be opened (existing chat or call enquiry)
        boolean isChatThreadExist = (enquiry.csThreadId.length() > 0 && enquiry.csThreadId.contains("@") && (messageModuleParser.getConversationFromDB(enquiry.csThreadId) != null));
        if (isChatThreadExist || enquiry.csActivityTypeId.equalsIgnoreCase(Enquiry.ENQUIRY_TYPE_Call)) {
            holder.NextImage.setVisibility(View.VISIBLE);
        } else {
            holder.NextImage.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Computed again at tap time, so a conversation stored after the row was bound
                // still opens the chat.
                boolean isChatThreadExist = (enquiry.csThreadId.length() > 0 && enquiry.csThreadId.contains("@") && (messageModuleParser.getConversationFromDB(enquiry.csThreadId) != null));

                // Chat wins over call, so a call enquiry with a stored thread opens the chat, not
                // the profile.
                if (isChatThreadExist) {
                    Intent intentChat = new Intent(myContext, ChatActivity.class);
                    intentChat.putExtra("chat_id", enquiry.csThreadId);
                    myContext.startActivity(intentChat);

                } else if (enquiry.csActivityTypeId.equalsIgnoreCase(Enquiry.ENQUIRY_TYPE_Call)) {
                    // The visitor's profile opens as someone else's profile, in chat mode, titled
                    // with the first name only.
                    Intent intent = new Intent(myContext, ViewProfileActivity.class);
                    intent.putExtra("csProfileId", enquiry.csVisitorUserId);
                    intent.putExtra("csProfileName", enquiry.csVisitorFirstName);
                    intent.putExtra("isMyOwnProfile", false);
                    intent.putExtra("eChatMode", Conversation.ConversationMode.CHAT.getValue());
                    myContext.startActivity(intent);
                }
            }
        });

    }//end of onBindViewHolder


    @Override
    public int getItemCount() {
        return enquiries.size();
    }

    /**
     * Holds the six row views from enquiry_row, found once per holder so binding does not search
     * the layout again.
     */
    public class EnquiryViewHolder extends RecyclerView.ViewHolder {
        TextView textName;
        TextView textCountryName;
        TextView textDateTime;
        ImageView EnquiryTypeImage;
        ImageView EnquiryImage;
        ImageView NextImage;

        public EnquiryViewHolder(View view) {
            super(view);
            this.EnquiryImage = (ImageView) view.findViewById(R.id.EnquiryImage);
            this.EnquiryTypeImage = (ImageView) view.findViewById(R.id.EnquiryTypeImage);
            this.NextImage = (ImageView) view.findViewById(R.id.NextImage);
            this.textName = (TextView) view.findViewById(R.id.textName);
            this.textCountryName = (TextView) view.findViewById(R.id.textCountryName);
            this.textDateTime = (TextView) view.findViewById(R.id.textDateTime);

        }
    }
}
