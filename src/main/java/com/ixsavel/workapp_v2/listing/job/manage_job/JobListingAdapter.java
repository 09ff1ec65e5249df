/*
 * Shows each JobListing as a row from job_listing_row with its name, formatted price, an "ends on"
 * date line, location and image, and forwards taps on the edit and remove icons to an
 * OnAdapterListener set through setListener. The list is kept as the reference passed in, so the
 * row count follows whatever the caller adds or removes, and the caller must notify the adapter of
 * those changes.
 */
package com.ixsavel.workapp_v2.listing.job.manage_job;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.job.JobListing;

import java.util.ArrayList;

public class JobListingAdapter extends RecyclerView.Adapter<JobListingAdapter.ViewHolder> {
    ArrayList<JobListing> jobListings;
    Context context;
    public OnAdapterListener mListener;

    public JobListingAdapter(ArrayList<JobListing> jobListings, Context context) {
        this.jobListings = jobListings;
        this.context = context;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows are inflated with attachToRoot false, as RecyclerView attaches them itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.job_listing_row, parent, false);
        if (view != null) {
            return new ViewHolder(view);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return jobListings.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        JobListing jobListing = jobListings.get(position);
        // The subtitle is the localized "ends on" text, a space, and the formatted end date.
        String sub_title = context.getResources().getString(R.string.id_ends_on);
        String date = CommonMethods.getDateTimeInString(jobListing.nEndDate, true);
        sub_title = sub_title + " " + date;
        holder.textName.setText(jobListing.csName);
        // Price text is built by CommonMethods from the raw price, the currency symbol and the
        // payment interval.
        String price = CommonMethods.getFormattedPrice(jobListing.csPrice, jobListing.csCurrencySymbol, jobListing.paymentInterval, false);
        holder.textSalary.setText(price);
        holder.textEndDate.setText(sub_title);
        holder.textLocation.setText(jobListing.csLocation);
        // An empty image string clears the drawable, so a recycled holder does not keep the
        // previous row's picture.
        if (jobListing.csImage.length() > 0) {
            CommonMethods.ShowImage(context, holder.profileImage, jobListing.csImage);
        } else {
            holder.profileImage.setImageDrawable(null);
        }

        // Listeners are set again on every bind; the id and position passed on are those captured
        // when this row was bound.
        holder.imageRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onRemove(jobListing.csId, position);
                }
            }
        });
        holder.imageEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onOpenListing(jobListing);
            }
        });
    }

    public void setListener(OnAdapterListener listener) {
        mListener = listener;
    }

    public interface OnAdapterListener {
        void onOpenListing(JobListing jobListing);

        void onRemove(String csId, int position);

        void onUpdate(String csId, int position);
    }

    /**
     * Caches the row's views once per inflation so binding does not repeat the id lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textName, textSalary, textEndDate, textLocation;
        ImageView profileImage, imageEdit, imageRemove;
        public LinearLayout foregroundView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textName = (TextView) itemView.findViewById(R.id.textName);
            textSalary = (TextView) itemView.findViewById(R.id.textSalary);
            textEndDate = (TextView) itemView.findViewById(R.id.textEndDate);
            textLocation = (TextView) itemView.findViewById(R.id.textLocation);
            profileImage = (ImageView) itemView.findViewById(R.id.profileImage);
            imageEdit = itemView.findViewById(R.id.imageEdit);
            imageRemove = itemView.findViewById(R.id.imageRemove);
            foregroundView = itemView.findViewById(R.id.foregroundView);
        }
    }
}
