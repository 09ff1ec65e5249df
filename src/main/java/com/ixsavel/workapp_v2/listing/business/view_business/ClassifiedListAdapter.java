/*
 * Adapts a list of Classified items to small search-result rows. Each bound item is copied into a
 * WASearchResult and handed to the row's SearchRowSmall to fill the view. The row's open and share
 * events are forwarded to the OnAdapterListener. The caller's list is held by reference, so
 * changes the caller makes show on the next bind or refresh.
 */
package com.ixsavel.workapp_v2.listing.business.view_business;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsavel.classes.OptionType;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.CommonViews.SearchRowSmall;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.listing.classified.Classified;
import com.ixsavel.workapp_v2.search.WASearchResult;

import java.util.ArrayList;

public class ClassifiedListAdapter extends RecyclerView.Adapter<ClassifiedListAdapter.ViewHolder> {

    /**
     * The caller's list itself, not a copy; getItemCount and onBindViewHolder read it directly.
     */
    ArrayList<Classified> classifiedListing;
    Context myContext;
    public OnAdapterListener mListener;

    /**
     * The owning business, set as businessOption on every row's search result.
     */
    OptionType businessOption;

    public ClassifiedListAdapter(ArrayList<Classified> listSearchedFiltered, OptionType optionType, Context context) {

        this.classifiedListing = listSearchedFiltered;
        myContext = context;
        businessOption = optionType;
    }
    @Override
    public long getItemId(int i)
    {
        return super.getItemId(i);
    }
    @Override
    public ClassifiedListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_row_small, parent, false);

        // Stays null only if inflation returned no view.
        ViewHolder viewHolder = null;
        if(itemLayoutView != null)
            viewHolder = new ViewHolder(itemLayoutView);

        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return classifiedListing.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        SearchRowSmall searchRowSmall = null;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            // Each holder builds and initialises its SearchRowSmall once; binding only feeds it
            // new data.
            searchRowSmall = new SearchRowSmall(itemLayoutView, myContext);
            searchRowSmall.SearchRowSmallInit();
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // This local shadows the field of the same name. The listener below captures it, so a row
        // opens the item it was last bound to.
        final Classified classifiedListing = this.classifiedListing.get(position);

        WASearchResult search =  new WASearchResult();
        search.csId  = classifiedListing.csId;
        search.csOwnerID = classifiedListing.csOwnerID;

        search.businessOption = businessOption;
        search.csName        = classifiedListing.csName;
        search.csDescription = classifiedListing.csDescription;
        search.csImage       = classifiedListing.csImage;

        search.isLike        = classifiedListing.isLiked;
        search.isBookmark    = classifiedListing.isBookmarked;
        search.nTotalLikes   = classifiedListing.totalLikes;
        search.nRating       = classifiedListing.averageRating;
        search.nUpdateDate   = classifiedListing.updateDate;
        // Every row is marked with the classified listing type, whatever the business type is.
        search.listingType   = ListingOptions.getClassifiedOption(myContext);

        holder.searchRowSmall.updateSearchRow(search);

        // A new listener replaces the old one on each bind, so a recycled row reports its current
        // item. mListener must be set before any row event, since these calls do not check it for
        // null.
        holder.searchRowSmall.setListener(new SearchRowSmall.OnSearchSmallListener() {
            @Override
            public void onOpenListing(String listingID, String listingName) {
                // The row's id and name are not passed on; the listener gets the whole Classified
                // item instead.
                mListener.onOpenListing(classifiedListing);
            }

            @Override
            public void onFacebook(String csShareURL, String csShareMessage, String csShareHashtag, String csName, String csDescription, boolean isVideoLink) {
                mListener.onFacebook(csShareURL, csShareMessage, csShareHashtag, csName, csDescription, isVideoLink);
            }

            @Override
            public void onFacebookMessage(String message) {
                mListener.onFacebookMessage(message);
            }
        });
    }

    public void setListener(OnAdapterListener listener)
    {
        mListener = listener;
    }
    public interface OnAdapterListener
    {
        void onOpenListing(Classified classifiedListing);
        void onFacebook(String csShareURL, String csShareMessage, String csShareHashtag, String csName, String csDescription, boolean isVideoLink);
        void onFacebookMessage(String message);
    }

}
