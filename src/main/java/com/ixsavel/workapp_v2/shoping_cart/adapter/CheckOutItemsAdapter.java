/*
 * Shows one seller's checkout as a list: position 0 is a header row for the seller and positions 1
 * to n are the entries of waSeller.orderItemList. getItemViewType picks the row kind from the
 * position, onCreateViewHolder inflates the matching layout and wraps it in a row helper, and
 * onBindViewHolder fills that helper and sets its click callbacks. Removing an item changes the
 * WASeller's list in place, so whoever holds the same WASeller sees the change.
 * onSellerUpdatedListener then reports a quantity change, and a seller removal once the list is
 * empty. The callbacks call that listener without a check, so it has to be set before any row is
 * clicked.
 */
package com.ixsavel.workapp_v2.shoping_cart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.CommonViews.SearchRowProfile;
import com.ixsavel.workapp_v2.search.WASearchResult;
import com.ixsavel.workapp_v2.shoping_cart.classes.WAOrderItem;
import com.ixsavel.workapp_v2.shoping_cart.classes.WASeller;
import com.ixsavel.workapp_v2.shoping_cart.view.CheckOutOrderRow;
import com.ixsavel.workapp_v2.shoping_cart.view.CheckOutSellerRow;

import java.util.EventListener;

public class CheckOutItemsAdapter extends RecyclerView.Adapter<CheckOutItemsAdapter.ViewHolder> {

    public interface OnAdapterListener {
        void onOpenListing(WASearchResult waSearchResult);

        void onFacebook(String searchID);

        void onBottomReached(int position);
    }

    /**
     * Receives remove and quantity events from every bound row, seller and order alike.
     */
    private onSellerUpdatedListener onSellerUpdatedListener = null;
    /**
     * View-type codes: getItemViewType returns SellerRow only for position 0 and OrderRow for
     * every other position.
     */
    public static final int SellerRow = 0;
    public static final int OrderRow = 1;

    public CheckOutItemsAdapter.OnAdapterListener mListener;
    Context myContext;
    /**
     * Data source for all rows; the remove callback edits orderItemList, and getItemCount reads it
     * on every call.
     */
    WASeller waSeller;
    /**
     * Currency code that is passed unchanged to each row's populateOverviewInfo.
     */
    String csCurrencyCountryCode;

    public CheckOutItemsAdapter(WASeller waSeller, String csCurrencyCountryCode, Context myContext) {
        this.waSeller = waSeller;
        this.csCurrencyCountryCode = csCurrencyCountryCode;
        this.myContext = myContext;
    }

    public void setOnSellerUpdatedListener(CheckOutItemsAdapter.onSellerUpdatedListener onSellerUpdatedListener) {
        this.onSellerUpdatedListener = onSellerUpdatedListener;
    }

    @Override
    public long getItemId(int position) {

        return super.getItemId(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Any viewType other than SellerRow gets the order-row layout.
        if (viewType == SellerRow) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.checkout_seller_row, parent, false);
            if (v != null) {
                return new SellerViewHolder(v);
            }
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.checkout_order_row, parent, false);
            if (v != null) {
                return new ItemViewHolder(v);
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (holder.getItemViewType() == SellerRow) {
            SellerViewHolder sellerViewHolder = (SellerViewHolder) holder;
            sellerViewHolder.checkOutSellerRow.populateOverviewInfo(waSeller, csCurrencyCountryCode);
            // The listener is set again on every bind because holders are recycled between
            // positions, so a reused row never keeps another item's callback.
            sellerViewHolder.checkOutSellerRow.setListener(new CheckOutSellerRow.OnSellerRowListener() {
                @Override
                public void onRemoveClick(String csSellerID) {
                    onSellerUpdatedListener.onSellerRemoved(csSellerID);
                }
            });
        } else if (holder.getItemViewType() == OrderRow) {
            // With three items, positions 1, 2 and 3 show list indexes 0, 1 and 2.
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // position 0 is the seller row, so order items start at 1
            itemViewHolder.checkOutOrderRow.populateOverviewInfo(waSeller.orderItemList.get(position - 1), csCurrencyCountryCode);
            itemViewHolder.checkOutOrderRow.setListener(new CheckOutOrderRow.OnSellerRowListener() {
                @Override
                public void onRemoveClick(WAOrderItem orderItem) {
                    // The list is shortened before the owner is told, so a total recomputed in
                    // onQuantityChanged already leaves out the removed item; notifyDataSetChanged
                    // then rebinds, and the smaller size reaches getItemCount.
                    waSeller.orderItemList.remove(orderItem);
                    onSellerUpdatedListener.onQuantityChanged();
                    notifyDataSetChanged();
                    // When the last item goes, the adapter still counts one row, the seller
                    // header, until the owner drops the seller.
                    if (waSeller.orderItemList.size() == 0) {
                        onSellerUpdatedListener.onSellerRemoved(waSeller.csSellerId);
                    }
                }

                @Override
                public void onQuantityChanged() {
                    onSellerUpdatedListener.onQuantityChanged();
                }
            });
        }
    }

    @Override
    public int getItemCount() {

        // One extra row for the seller header: three items give four rows, and an empty list gives
        // one.
        return (waSeller.orderItemList.size() + 1);
    }

    public void setListener(CheckOutItemsAdapter.OnAdapterListener listener) {
        this.mListener = listener;
    }


    @Override
    public int getItemViewType(int position) {
        // INVALID_TYPE is only a starting value; both branches replace it.
        int viewType = RecyclerView.INVALID_TYPE;
        if (position == 0) {
            viewType = SellerRow;
        } else {
            viewType = OrderRow;
        }

        return viewType;
    }

    /**
     * Common base type, so the adapter's generic type covers both row kinds; onBindViewHolder
     * casts to the subclass that matches the view type.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public class ProfileViewHolder extends ViewHolder {
        SearchRowProfile searchRowProfile = null;

        public ProfileViewHolder(@NonNull View itemView) {
            super(itemView);
            searchRowProfile = new SearchRowProfile(itemView, myContext);
            searchRowProfile.SearchRowSmallInit();
        }
    }

    /**
     * The row helper is built and initialised once, when the holder is created; later binds only
     * repopulate it.
     */
    public class SellerViewHolder extends ViewHolder {
        CheckOutSellerRow checkOutSellerRow = null;

        public SellerViewHolder(@NonNull View itemView) {
            super(itemView);
            checkOutSellerRow = new CheckOutSellerRow(itemView, myContext);
            checkOutSellerRow.CheckOutSellerRowInit();
        }
    }

    /**
     * Same pattern for item rows; CheckOutOrderRow is set up through its CheckOutSellerRowInit
     * method.
     */
    public class ItemViewHolder extends ViewHolder {
        CheckOutOrderRow checkOutOrderRow = null;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            checkOutOrderRow = new CheckOutOrderRow(itemView, myContext);
            checkOutOrderRow.CheckOutSellerRowInit();
        }
    }

    /**
     * Callbacks to the screen that owns the adapter; EventListener is only a marker interface.
     */
    public interface onSellerUpdatedListener extends EventListener {
        void onSellerRemoved(String sellerID);

        void onQuantityChanged();
    }
}
