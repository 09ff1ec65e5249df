/*
 * Turns a list of JobListing into RecyclerView rows drawn with the small search-result layout.
 * Each bind copies the job's fields into a new WASearchResult, adds the business option given to
 * the constructor and the job listing type, and passes the result to the row's SearchRowSmall. Row
 * events go back through the adapter's OnAdapterListener. Opening a listing hands over the
 * original JobListing, while the onFacebook and onFacebookMessage events are passed straight on.
 * The listener is read when an event fires, so setListener must be called before rows are used.
 */
package com.ixsavel.workapp_v2.listing.business.view_business;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsavel.classes.OptionType;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.CommonViews.SearchRowSmall;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.listing.job.JobListing;
import com.ixsavel.workapp_v2.search.WASearchResult;

import java.util.ArrayList;

public class ViewJobListAdapter extends RecyclerView.Adapter<ViewJobListAdapter.ViewHolder> {
    /**
     * Holds the caller's list itself, so the item count and binds always reflect its current
     * contents.
     */
    ArrayList<JobListing> jobListings;
    public OnAdapterListener mListener;
    /**
     * The same option is stamped on every row.
     */
    OptionType businessOption;
    Context myContext;

    public ViewJobListAdapter(ArrayList<JobListing> _sourceList, OptionType _businessOption, Context context) {
        jobListings = _sourceList;
        myContext = context;
        businessOption = _businessOption;
    }

    @Override
    public long getItemId(int position) {
        // Keeps the default id behaviour, so rows have no stable ids.
        return super.getItemId(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_row_small, parent, false);
        if (view != null)
            return new ViewHolder(view);

        return null;
    }

    @Override
    public int getItemCount() {
        return jobListings.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Captured by the row listener below, so a tap reports the job bound at that moment.
        JobListing jobListing = jobListings.get(position);

        // A new result object per bind keeps recycled holders from sharing state.
        WASearchResult _listing = new WASearchResult();
        _listing.csId = jobListing.csId;
        _listing.csOwnerID = jobListing.csOwnerID;
        _listing.businessOption = businessOption;
        _listing.csName = jobListing.csName;
        _listing.csDescription = jobListing.csDescription;

        _listing.csCurrencyCode = jobListing.csCurrencyCode;
        _listing.csCurrencySymbol = jobListing.csCurrencySymbol;
        _listing.csImage = jobListing.csImage;
        _listing.isShowStreetAddress = jobListing.isShowStreetAddress;
        _listing.csStreetAddress = jobListing.csStreetAddress;
        _listing.csLocation = jobListing.csLocation;
        _listing.isLike = jobListing.isLike;
        _listing.isBookmark = jobListing.isBookmark;
        _listing.nTotalLikes = jobListing.nTotalLikes;
        _listing.nRating = jobListing.nRating;
        _listing.nUpdateDate = jobListing.nUpdateDate;

        _listing.paymentInterval = jobListing.paymentInterval;
        // Marks the row as a job listing through ListingOptions, using the constructor's context.
        _listing.listingType = ListingOptions.getJobOption(myContext);

        holder.searchRowSmall.updateSearchRow(_listing);

        // Replaced on every bind, so a recycled holder forwards events for its current job.
        holder.searchRowSmall.setListener(new SearchRowSmall.OnSearchSmallListener() {
            @Override
            public void onOpenListing(String _id, String _type) {
                mListener.onOpenListing(jobListing);
            }

            @Override
            public void onFacebook(String fbImage, String fbName, String fbCaption, String fbDec, String fbLink, boolean isSuccess) {
                // The six values are passed on in the order they arrive; they match the interface
                // by position, not by parameter name.
                mListener.onFacebook(fbImage, fbName, fbCaption, fbDec, fbLink, isSuccess);
            }

            @Override
            public void onFacebookMessage(String _message) {
                mListener.onFacebookMessage(_message);
            }
        });

    }

    public void setListener(OnAdapterListener listener) {
        mListener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        SearchRowSmall searchRowSmall = null;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The row view is created and initialised once per holder, so binds only refresh its
            // content.
            searchRowSmall = new SearchRowSmall(itemView, myContext);
            searchRowSmall.SearchRowSmallInit();
        }
    }

    /**
     * The host implements this to handle share events and open requests coming from rows.
     */
    public interface OnAdapterListener {
        void onFacebook(String name, String dec, String caption, String imageURL, String refURL, boolean isShare);

        void onFacebookMessage(String _message);

        void onOpenListing(JobListing listing);
    }
}
