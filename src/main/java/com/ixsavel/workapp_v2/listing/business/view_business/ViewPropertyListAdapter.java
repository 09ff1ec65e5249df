/*
 * Turns a list of PropertyListing into RecyclerView rows drawn with the big search-result layout;
 * PropertyListFragment builds it over its filtered list. Each bind copies the property's fields,
 * including its bed, bath, garage and pool counts and sale details, into a new WASearchResult. It
 * adds the business option from the constructor and the property listing type, then hands the
 * result to the row's SearchRowBig. Tapping a row sends the original PropertyListing to the
 * adapter's OnAdapterListener, so setListener has to be called before rows are tapped.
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
import com.ixsavel.workapp_v2.listing.property.PropertyListing;
import com.ixsavel.workapp_v2.search.WASearchResult;

import java.util.ArrayList;

public class ViewPropertyListAdapter extends RecyclerView.Adapter<ViewPropertyListAdapter.ViewHolder> {
    /**
     * The caller's list object itself; when the fragment refills it in place, this adapter sees
     * the new contents.
     */
    ArrayList<PropertyListing> propertyListings;
    public OnAdapterListener mListener;
    /**
     * Public and stamped on every row; the fragment builds it from the business's id and name.
     */
    public OptionType businessOption;
    Context myContext;

    public ViewPropertyListAdapter(ArrayList<PropertyListing> _sourceList, OptionType _businessOption, Context context) {
        propertyListings = _sourceList;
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_row_big, parent, false);
        if (view != null)
            return new ViewHolder(view);

        return null;
    }

    @Override
    public int getItemCount() {
        return propertyListings.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Captured by the row listener below, so a tap reports the property bound at that moment.
        PropertyListing propertyListing = propertyListings.get(position);
        // A new result object per bind keeps recycled holders from sharing state.
        WASearchResult _listing = new WASearchResult();
        _listing.csId = propertyListing.csId;
        _listing.csOwnerID = propertyListing.csOwnerID;
        _listing.businessOption = businessOption;
        _listing.csName = propertyListing.csName;
        _listing.csDescription = propertyListing.csDescription;
        _listing.isSale = propertyListing.isSale;
        _listing.csCurrencyCode = propertyListing.csCurrencyCode;
        _listing.csCurrencySymbol = propertyListing.csCurrencySymbol;
        _listing.csImage = propertyListing.csImage;
        _listing.isShowStreetAddress = propertyListing.isShowStreetAddress;
        _listing.csStreetAddress = propertyListing.csStreetAddress;
        _listing.csLocation = propertyListing.csLocation;
        _listing.isLike = propertyListing.isLike;
        _listing.isBookmark = propertyListing.isBookmark;
        _listing.nTotalLikes = propertyListing.nTotalLikes;
        _listing.nRating = propertyListing.nRating;

        // The four counts come from the nested propertySpecsInfo, so every bound property needs
        // that object to be non-null.
        _listing.nBedCount = propertyListing.propertySpecsInfo.nBed;
        _listing.nBathCount = propertyListing.propertySpecsInfo.nBath;
        _listing.nGarageCount = propertyListing.propertySpecsInfo.nGarage;
        _listing.nPoolCount = propertyListing.propertySpecsInfo.nPool;

        _listing.paymentInterval = propertyListing.paymentInterval;
        // SaleType and PropertyType are copied as they are, alongside isSale above, for the row to
        // show the kind of property and deal.
        _listing.SaleType = propertyListing.SaleType;
        _listing.PropertyType = propertyListing.PropertyType;
        _listing.csPrice = propertyListing.csPrice;

        _listing.paymentInterval = propertyListing.paymentInterval;
        _listing.nUpdateDate = propertyListing.nUpdateDate;
        // Marks the row as a property listing through ListingOptions, using the constructor's
        // context.
        _listing.listingType = ListingOptions.getPropertyOption(myContext);

        // Media info is passed along so the big row layout can show it.
        _listing.mediaInfo = propertyListing.mediaInfo;

        holder.searchRowBig.updateSearchRow(_listing);

        // Replaced on every bind, so a recycled holder reports the property it currently shows.
        holder.searchRowBig.setListener(new SearchRowBig.OnSearchBigListener() {
            @Override
            public void onOpenListing(String _id, String _type) {
                mListener.onOpenListing(propertyListing);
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
            // The row view is created and initialised once per holder, so binds only refresh its
            // content.
            searchRowBig = new SearchRowBig(itemView, myContext);
            searchRowBig.SearchRowSmallInit();
        }
    }

    /**
     * PropertyListFragment implements this to start ViewPropertyActivity for the tapped property.
     */
    public interface OnAdapterListener {
        void onOpenListing(PropertyListing listing);
    }
}
