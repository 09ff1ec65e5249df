/*
 * Turns a list of AutoListing into RecyclerView rows drawn with the big search-result layout. Each
 * bind copies the listing's fields into a new WASearchResult, adds the business option given to
 * the constructor and the auto listing type, and hands the result to the row's SearchRowBig.
 * Tapping a row reaches the adapter's OnAdapterListener with the original AutoListing, so
 * setListener has to be called before rows are tapped. The adapter keeps the caller's list object,
 * so changes the caller makes to it show up in later binds.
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
import com.ixsavel.workapp_v2.listing.CommonViews.SearchRowBig;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.listing.auto.AutoListing;
import com.ixsavel.workapp_v2.search.WASearchResult;

import java.util.ArrayList;

public class ViewAutoListAdapter extends RecyclerView.Adapter<ViewAutoListAdapter.ViewHolder> {
    /**
     * Holds the caller's list itself; getItemCount and onBindViewHolder both read it, so it must
     * not be null.
     */
    ArrayList<AutoListing> autoListings;
    public OnAdapterListener mListener;
    /**
     * The same option is stamped on every row this adapter binds.
     */
    OptionType businessOption;
    Context myContext;

    public ViewAutoListAdapter(ArrayList<AutoListing> _sourceList, OptionType _businessOption, Context context) {
        autoListings = _sourceList;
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

        // attachToRoot is false because RecyclerView attaches the row itself; the parent only
        // supplies layout parameters.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_row_big, parent, false);
        if (view != null)
            return new ViewHolder(view);

        return null;
    }

    @Override
    public int getItemCount() {
        return autoListings.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // The row listener below captures this listing, so a tap reports the item bound at that
        // moment.
        AutoListing autoListLing = autoListings.get(position);
        // A fresh result object per bind keeps recycled holders from sharing one object.
        WASearchResult _listing = new WASearchResult();
        _listing.csId = autoListLing.csId;
        _listing.csOwnerID = autoListLing.csOwnerID;
        _listing.businessOption = businessOption;
        _listing.csName = autoListLing.csName;
        _listing.csDescription = autoListLing.csDescription;
        _listing.autoFor = autoListLing.autoFor;

        _listing.csCurrencyCode = autoListLing.csCurrencyCode;
        _listing.csCurrencySymbol = autoListLing.csCurrencySymbol;
        _listing.csImage = autoListLing.csImage;
        _listing.isShowStreetAddress = autoListLing.isShowStreetAddress;
        _listing.csStreetAddress = autoListLing.csStreetAddress;
        _listing.csLocation = autoListLing.csLocation;
        _listing.isLike = autoListLing.isLike;
        _listing.isBookmark = autoListLing.isBookmark;
        _listing.nTotalLikes = autoListLing.nTotalLikes;
        _listing.nRating = autoListLing.nRating;

        // AutoListing keeps its interval in paymentIntervalOption, which fills the result's
        // paymentInterval.
        _listing.paymentInterval = autoListLing.paymentIntervalOption;
        _listing.csPrice = autoListLing.csPrice;
        _listing.nUpdateDate = autoListLing.nUpdateDate;
        // The listing type comes from ListingOptions, using the context given to the constructor.
        _listing.listingType = ListingOptions.getAutoOption(myContext);

        _listing.mediaInfo = autoListLing.mediaInfo;

        holder.searchRowBig.updateSearchRow(_listing);

        // The listener is replaced on every bind, so a recycled holder reports the listing it
        // shows now rather than one it showed before.
        holder.searchRowBig.setListener(new SearchRowBig.OnSearchBigListener() {
            @Override
            public void onOpenListing(String _id, String _type) {
                mListener.onOpenListing(autoListLing);
            }

            @Override
            public void onFacebook(String fbImage, String fbName, String fbCaption, String fbDec, String fbLink, boolean isSuccess) {

            }

            @Override
            public void onFacebookMessage(String _message) {

            }
        });

    }

    public void setListener(OnAdapterListener listener) {
        mListener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        SearchRowBig searchRowBig = null;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Each holder builds its SearchRowBig once around the inflated view and initialises it
            // here, so binds only update content.
            searchRowBig = new SearchRowBig(itemView, myContext);
            searchRowBig.SearchRowSmallInit();
        }
    }

    /**
     * The host implements this to react when a row asks to open its listing.
     */
    public interface OnAdapterListener {
        void onOpenListing(AutoListing listing);
    }
}
