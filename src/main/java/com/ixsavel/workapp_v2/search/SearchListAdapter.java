/*
 * Shows search results in a RecyclerView, drawing each WASearchResult as one of six row kinds:
 * billboard, loading spinner, business grid, big, profile or small. getItemViewType picks the kind
 * from the item and the isSearchForAll flag. onCreateViewHolder inflates the matching layout into
 * a holder that builds a row helper once, and onBindViewHolder fills that helper and forwards its
 * open and share callbacks to the single OnAdapterListener. A result with csId "-1" stands for the
 * loading row, and binding it at the end asks the listener for more results. updatechanges copies
 * like and bookmark flags back from a returned Intent.
 */
package com.ixsavel.workapp_v2.search;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.CommonViews.BillboardView;
import com.ixsavel.workapp_v2.listing.CommonViews.SearchRowBig;
import com.ixsavel.workapp_v2.listing.CommonViews.SearchRowBusiness;
import com.ixsavel.workapp_v2.listing.CommonViews.SearchRowProfile;
import com.ixsavel.workapp_v2.listing.CommonViews.SearchRowSmall;
import com.ixsavel.workapp_v2.listing.ListingOptions;

import java.util.ArrayList;

public class SearchListAdapter extends RecyclerView.Adapter<SearchListAdapter.ViewHolder> {

    private ArrayList<WASearchResult> waSearchResults;
    private Context                   myContext;

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; they only need to differ from one another, and spinnerRow uses -1.
     */
    public static final int rowSmall    = 0;
    public static final int rowBig      = 1;
    public static final int rowProfile  = 2;
    public static final int billBoard   = 3;
    public static final int gridView    = 4;
    public static final int spinnerRow  = -1;


    /**
     * When true, every result that is neither a billboard nor the loading row is drawn as
     * rowSmall, whatever its listing type.
     */
    public boolean isSearchForAll=false;

    public OnAdapterListener mListener;

    public void setSearchForAll(boolean searchForAll) {
        isSearchForAll = searchForAll;
    }

    public SearchListAdapter(ArrayList<WASearchResult> waSearchResults, Context context){
        this.waSearchResults = waSearchResults;
        this.myContext = context;

    }

    /**
     * The order of the checks decides the row. A non-null billBoard wins first, then csId "-1"
     * marks the loading row. After that, the listing type is compared against ListingOptions
     * entries: for the grid row, business by id and classified, event, RV-auto and auto by name;
     * for the big row, auto and property by id; for the profile row, profile by id. An auto item
     * whose type name matches the auto option's name becomes gridView, so the auto test in the
     * rowBig branch only catches items that match by id but not by name. Anything else falls to
     * rowSmall.
     */
    @Override
    public int getItemViewType(int position) {

        WASearchResult itemInPosition = waSearchResults.get(position);
        Log.e("From Item Type",""+position);

        if (itemInPosition.billBoard!=null){
            return billBoard;
        }else if (itemInPosition.csId.equalsIgnoreCase("-1")){
            return spinnerRow;
        }else if(!isSearchForAll && (itemInPosition.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getBusinessOption(myContext).csOptionID) ||itemInPosition.listingType.csOptionName.equalsIgnoreCase(ListingOptions.getClassifiedOption(myContext).csOptionName) || itemInPosition.listingType.csOptionName.equalsIgnoreCase(ListingOptions.getEventOption(myContext).csOptionName)|| itemInPosition.listingType.csOptionName.equalsIgnoreCase(ListingOptions.getRvAutoOption(myContext).csOptionName)||itemInPosition.listingType.csOptionName.equalsIgnoreCase(ListingOptions.getAutoOption(myContext).csOptionName))){
            return gridView;
        } else if (!isSearchForAll && (itemInPosition.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getAutoOption(myContext).csOptionID) || itemInPosition.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getPropertyOption(myContext).csOptionID))){
            return rowBig;
        } else if (!isSearchForAll && (itemInPosition.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getProfileOption(myContext).csOptionID))) {
            return rowProfile;
        }else {
            return rowSmall;
        }
    }


    /**
     * Swaps in the new list reference without notifying, so the caller must call a notify method
     * before the RecyclerView shows the change.
     */
    public void updateSearchResultList(ArrayList<WASearchResult> updatedList) {
        this.waSearchResults = updatedList;

    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Each view type gets its own layout and holder; rowBig and any code not tested here reach
        // the final else and get the big row layout.
        if (viewType == billBoard) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.whats_fresh_billboard_cell, viewGroup, false);
            if (view != null) {
                return new BillboardViewHolder(view);
            }
        }else if (viewType == spinnerRow){
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.loading_row, viewGroup, false);
            if (view != null)
                return new loadingViewHolder(view);
        }else {
            if (viewType == rowSmall) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.search_result_row_small, viewGroup, false);
                if (view != null) {
                    return new SmallViewHolder(view);
                }
            } else if (viewType == rowProfile) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.search_profile_row, viewGroup, false);
                if (view != null) {
                    return new ProfileViewHolder(view);
                }
            } else if (viewType == gridView) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.search_business_row, viewGroup, false);

                return new BusinessViewHolder(view);
            } else {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.search_result_row_big, viewGroup, false);
                if (view != null) {
                    return new BigViewHolder(view);
                }
            }

        }
        return null;

    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {

        final WASearchResult waSearchResult = waSearchResults.get(i);


        // The cleaned description is written back into the stored result, so the list itself holds
        // text after replaceHTMLTags, and each later bind of this item runs it again on that text.
        waSearchResult.csDescription=CommonMethods.replaceHTMLTags(waSearchResult.csDescription);
        Log.d("From Adapter", "" + i);

        // mListener is used here and in every row callback without a null check, so setListener
        // has to run before rows are bound.
        if (viewHolder.getItemViewType()==spinnerRow){
            // The loading row at the end asks for the next page
            if (i == waSearchResults.size()-1){
                // Only a loading row at the last index triggers it: in a list of 20 where index 19
                // has csId "-1", binding index 19 calls onBottomReached(19).
                mListener.onBottomReached(i);
            }
        } else if (viewHolder.getItemViewType() == rowSmall) {
            SmallViewHolder holder = ((SmallViewHolder) viewHolder);
            holder.searchRowSmall.updateSearchRow(waSearchResult);
            // A fresh listener is set on each bind because holders are recycled; it captures this
            // bind's waSearchResult, so a tap opens the item now shown rather than one bound
            // earlier.
            holder.searchRowSmall.setListener(new SearchRowSmall.OnSearchSmallListener() {
                @Override
                public void onOpenListing(String listingType, String listingId) {
                    // The row's listingType and listingId arguments are ignored; the whole result
                    // object goes to the adapter listener.
                    mListener.onOpenListing(waSearchResult);
                }

                @Override
                public void onFacebook(String shareTitle, String shareDescription, String shareUrl, String shareImageUrl, String openListingId, boolean userLoggedIn) {
                    mListener.onFacebook(shareTitle,shareDescription,shareUrl,shareImageUrl,openListingId,userLoggedIn);
                }

                @Override
                public void onFacebookMessage(String facebookMessage) {
                    mListener.onFacebookMessage(facebookMessage);
                }


            });


        } else if (viewHolder.getItemViewType()==rowProfile){
            ProfileViewHolder holder = ((ProfileViewHolder) viewHolder);
            holder.searchRowProfile.updateSearchRow(waSearchResult);
            holder.searchRowProfile.setListener(new SearchRowProfile.OnSearchProfileListener() {
                @Override
                public void onOpenListing(String listingType, String listingId) {
                    mListener.onOpenListing(waSearchResult);
                }

                // Profile rows forward no share event to the adapter listener.
                @Override
                public void onFacebook(String openListingId) {

                }
            });

        }else if (viewHolder.getItemViewType() == gridView) {
            BusinessViewHolder smallGridViewHolder = (BusinessViewHolder) viewHolder;
            smallGridViewHolder.searchRowBusiness.updateSearchRow(waSearchResult);
            smallGridViewHolder.searchRowBusiness.setListener(new SearchRowBusiness.OnSearchSmallListener() {
                @Override
                public void onOpenListing(String listingType, String listingId) {
                    mListener.onOpenListing(waSearchResult);
                }

                @Override
                public void onFacebook(String shareTitle, String shareDescription, String shareUrl, String shareImageUrl, String openListingId, boolean userLoggedIn) {
                    mListener.onFacebook(shareTitle,shareDescription,shareUrl,shareImageUrl,openListingId,userLoggedIn);
                }

                @Override
                public void onFacebookMessage(String facebookMessage) {
                    mListener.onFacebookMessage(facebookMessage);
                }
            });
        }else if (viewHolder.getItemViewType() == rowBig) {
            BigViewHolder holder = ((BigViewHolder) viewHolder);

            holder.searchRowBig.updateSearchRow(waSearchResult);
            Logger.errorLog("Bind Position", "" + i);
            holder.searchRowBig.setListener(new SearchRowBig.OnSearchBigListener() {
                @Override
                public void onOpenListing(String listingType, String listingId) {
                    mListener.onOpenListing(waSearchResult);
                }

                @Override
                public void onFacebook(String shareTitle, String shareDescription, String shareUrl, String shareImageUrl, String openListingId, boolean userLoggedIn) {
                    mListener.onFacebook(shareTitle,shareDescription,shareUrl,shareImageUrl,openListingId,userLoggedIn);
                }

                @Override
                public void onFacebookMessage(String facebookMessage) {
                    mListener.onFacebookMessage(facebookMessage);
                }
            });

        }else if (viewHolder.getItemViewType() == billBoard) {
            BillboardViewHolder holder = ((BillboardViewHolder) viewHolder);
            // Billboard rows receive only the billBoard object and get no listener.
            holder.billboardView.updateBillboardImage(waSearchResult.billBoard);
        }
    }

    @Override
    public int getItemCount() {
        return waSearchResults.size();
    }


    /**
     * Common base so onCreateViewHolder can return any row holder; it adds nothing to
     * RecyclerView.ViewHolder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * Wraps the loading_row layout; it needs no fields because binding it only checks the
     * position.
     */
    public class loadingViewHolder extends ViewHolder {

        public loadingViewHolder(View itemView) {
            super(itemView);

        }

    }

    /**
     * Each row holder builds its row helper and runs that helper's init method once, on creation;
     * onBindViewHolder then only calls updateSearchRow. The helpers get the adapter's myContext,
     * not the parent view's context.
     */
    public class SmallViewHolder extends ViewHolder {

        SearchRowSmall searchRowSmall = null;

        public SmallViewHolder(View itemView) {
            super(itemView);
            searchRowSmall = new SearchRowSmall(itemView, myContext);
            searchRowSmall.SearchRowSmallInit();
        }


    }

    public class ProfileViewHolder extends ViewHolder {

        SearchRowProfile searchRowProfile = null;

        public ProfileViewHolder(View itemView){
            super(itemView);
            searchRowProfile = new SearchRowProfile(itemView,myContext);
            searchRowProfile.SearchRowSmallInit();
        }
    }

    public class BusinessViewHolder extends ViewHolder {

        SearchRowBusiness searchRowBusiness;

        public BusinessViewHolder(View itemView) {
            super(itemView);
            searchRowBusiness = new SearchRowBusiness(itemView, myContext);
            searchRowBusiness.searchBussinessRowInit();
        }

    }

    public class BigViewHolder extends ViewHolder {

        SearchRowBig searchRowBig = null;

        public BigViewHolder(View itemView) {
            super(itemView);
            searchRowBig = new SearchRowBig(itemView, myContext);
            searchRowBig.SearchRowSmallInit();

        }


    }

    /**
     * Built like the row holders, but binding calls updateBillboardImage instead of
     * updateSearchRow.
     */
    public class BillboardViewHolder extends ViewHolder {

        BillboardView billboardView = null;

        public BillboardViewHolder(View itemView)
        {
            super(itemView);
            billboardView = new BillboardView(itemView, myContext);
            billboardView.BillboardViewInit();
        }
    }

    /**
     * Replaces any earlier listener; the same one receives events from every row.
     */
    public void setListener(OnAdapterListener adapterListener) {
        this.mListener = adapterListener;
    }

    /**
     * Applies like and bookmark state returned in an Intent. If the extras hold "id", every result
     * whose csId equals it, ignoring case, takes isLike and isBookmark from the extras, each
     * defaulting to false when absent. For example, id "42" with only isLiked=true sets isLike
     * true and isBookmark false on the matching items. notifyDataSetChanged then rebinds all rows
     * even when nothing matched; without "id", nothing changes.
     */
    public void updatechanges(Intent data) {
        if(data!=null && data.getExtras()!=null && data.getExtras().containsKey("id")){
            String id=data.getStringExtra("id");
            boolean isLiked=data.getBooleanExtra("isLiked",false);
            boolean isBookMarked=data.getBooleanExtra("isBookMarked",false);
            for (int i = 0; i <waSearchResults.size() ; i++) {
                if(id.equalsIgnoreCase(waSearchResults.get(i).csId)){
                    waSearchResults.get(i).isLike=isLiked;
                    waSearchResults.get(i).isBookmark=isBookMarked;
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Receives row taps, share events and the request for the next page; the adapter forwards to
     * it from its row listeners and from the loading row.
     */
    public interface OnAdapterListener {

        void onOpenListing(WASearchResult waSearchResult);

        void onBottomReached(int position);

        void onFacebookMessage(String facebookMessage);

        void onFacebook(String shareTitle, String shareDescription, String shareUrl, String shareImageUrl, String openListingId, boolean userLoggedIn);

    }
}
