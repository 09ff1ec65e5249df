/*
 * Turns a list of ProductListing into RecyclerView rows drawn with the small search-result layout.
 * Each bind builds a new WASearchResult from the product's fields, adds the business option passed
 * to the constructor and the product listing type, and gives the result to the row's
 * SearchRowSmall. Opening a row hands the original ProductListing to the adapter's
 * OnAdapterListener. The onFacebook and onFacebookMessage events are forwarded to the same
 * listener unchanged. The listener is looked up only when an event fires, so it has to be set with
 * setListener before rows are touched.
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
import com.ixsavel.workapp_v2.listing.product.ProductListing;
import com.ixsavel.workapp_v2.search.WASearchResult;

import java.util.ArrayList;

public class ViewProductListAdapter extends RecyclerView.Adapter<ViewProductListAdapter.ViewHolder> {
    /**
     * The caller's list object, read directly for the count and for each bind.
     */
    ArrayList<ProductListing> productInfosList;
    /**
     * The same option is applied to every product row.
     */
    OptionType businessOption;
    public OnAdapterListener mListener;

    Context myContext;

    public ViewProductListAdapter(ArrayList<ProductListing> _sourceList, OptionType _businessOption, Context context) {
        productInfosList = _sourceList;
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
        return productInfosList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Captured by the row listener, so a tap reports the product bound at that moment.
        ProductListing productListing = productInfosList.get(position);

        // A new result object per bind keeps recycled holders from sharing state.
        WASearchResult _listing = new WASearchResult();
        _listing.csId = productListing.csId;
        _listing.csOwnerID = productListing.csOwnerID;
        _listing.businessOption = businessOption;
        _listing.csName = productListing.csName;

        _listing.csDescription = productListing.csDescription;
        _listing.csCurrencyCode = productListing.csCurrencyCode;
        _listing.csCurrencySymbol = productListing.csCurrencySymbol;
        _listing.csImage = productListing.csImage;
        _listing.isShowStreetAddress = productListing.isShowStreetAddress;
        _listing.csStreetAddress = productListing.csStreetAddress;
        _listing.csLocation = productListing.csLocation;
        _listing.isLike = productListing.isLike;
        _listing.isBookmark = productListing.isBookmark;
        _listing.nTotalLikes = productListing.nTotalLikes;
        _listing.nRating = productListing.nRating;
        _listing.csCurrencyCode = productListing.csCurrencyCode;
        // ProductListing stores its price in nPrice, which String.valueOf turns into the text form
        // that csPrice takes.
        _listing.csPrice = String.valueOf(productListing.nPrice);
        _listing.nUpdateDate = productListing.nUpdateDate;

        // Marks the row as a product listing through ListingOptions, using the constructor's
        // context.
        _listing.listingType = ListingOptions.getProductOption(myContext);

        holder.searchRowSmall.updateSearchRow(_listing);
        // Replaced on every bind, so a recycled holder forwards events for its current product.
        holder.searchRowSmall.setListener(new SearchRowSmall.OnSearchSmallListener() {
            @Override
            public void onOpenListing(String _id, String _type) {
                mListener.onOpenListing(productListing);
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
     * The host implements this to handle share events and open requests coming from product rows.
     */
    public interface OnAdapterListener {
        void onFacebook(String name, String dec, String caption, String imageURL, String refURL, boolean isShare);

        void onFacebookMessage(String _message);

        void onOpenListing(ProductListing listing);
    }
}
