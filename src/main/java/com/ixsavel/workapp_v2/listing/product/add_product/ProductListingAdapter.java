/*
 * Adapter that shows ProductListing rows in a RecyclerView. Each row gets the name, price with
 * currency symbol and code, stock count and image. Taps on the edit and remove icons are reported
 * to an OnAdapterListener.
 */
package com.ixsavel.workapp_v2.listing.product.add_product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.product.ProductListing;

import java.util.ArrayList;

public class ProductListingAdapter extends RecyclerView.Adapter<ProductListingAdapter.ViewHolder> {

    /**
     * Held by reference, so changes the caller makes to this list appear once the adapter is
     * notified.
     */
    ArrayList<ProductListing> productInfosList;
    public OnAdapterListener mListener;
    Context context;

    public ProductListingAdapter(ArrayList<ProductListing> productInfosList, Context context) {
        this.productInfosList = productInfosList;
        this.context = context;
    }

    @Override
    public long getItemId(int position) {
        // Without stable ids this is RecyclerView's default, NO_ID.
        return super.getItemId(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_listing_row, parent, false);

        if (view != null) {
            return new ViewHolder(view);
        } else
            return null;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView textName, textPrice, textStock;
        ImageView profileImage, imageEdit, imageRemove;
        public LinearLayout foregroundView;

        public ViewHolder(View rowView) {

            super(rowView);
            textName = (TextView) rowView.findViewById(R.id.textName);
            textPrice = (TextView) rowView.findViewById(R.id.textPrice);
            textStock = (TextView) rowView.findViewById(R.id.textStock);

             profileImage = (ImageView) rowView.findViewById(R.id.profileImage);
             imageEdit = (ImageView) rowView.findViewById(R.id.imageEdit);
             imageRemove = (ImageView) rowView.findViewById(R.id.imageRemove);

             foregroundView = rowView.findViewById(R.id.foregroundView);

        }
    }

    @Override
    public int getItemCount() {
        return productInfosList.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final ProductListing productListing = productInfosList.get(position);

        holder.textName.setText(productListing.csName);
        // Joins currency symbol, price and currency code with single spaces, using Java's string
        // form of nPrice.
        holder.textPrice.setText(productListing.csCurrencySymbol + " " + productListing.nPrice + " " + productListing.csCurrencyCode);
        // String.valueOf is needed because setText with an int is read as a string resource id.
        holder.textStock.setText(String.valueOf(productListing.nStock));

        // An empty image name loads nothing: it cancels the row's earlier load and clears the view.
        CommonMethods.ShowImage(context,holder.profileImage, productListing.csImage);

        holder.imageRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The position is read from the holder at tap time.
                int nCurrentPosition = holder.getAdapterPosition();
                if (mListener != null && nCurrentPosition != RecyclerView.NO_POSITION) {
                    // The id comes from the item captured at bind time, and the position comes
                    // from the holder at tap time.
                    mListener.onRemove(productListing.csId, nCurrentPosition);
                }
            }
        });

        holder.imageEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the item captured when this row was bound.
                mListener.onOpenListing(productListing);
            }
        });

    }

    public void setListener(OnAdapterListener listener) {
        mListener = listener;
    }

    /**
     * The adapter itself calls only onRemove and onOpenListing.
     */
    public interface OnAdapterListener {
        void onRemove(String sId, int position);
        void onUpdate(String sId, int position);
        void onOpenListing(ProductListing item);

    }

}
