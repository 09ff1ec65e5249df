/*
 * Binds each PropertyListing in the list it is given to a row showing name, formatted price,
 * location and image, and forwards taps on a row's remove and edit icons to an OnAdapterListener.
 * It reads the caller's ArrayList directly, so the caller must change that list and notify the
 * adapter together.
 */
package com.ixsavel.workapp_v2.listing.property.manage_property;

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
import com.ixsavel.workapp_v2.listing.property.PropertyListing;

import java.util.ArrayList;

public class PropertyListingAdapter extends RecyclerView.Adapter<PropertyListingAdapter.ViewHolder> {

    ArrayList<PropertyListing> propertyList;
    Context context;

    public OnAdapterListener mListener;

    /**
     * onRemove gets the listing's csId with its current adapter position; onOpenListing gets the
     * listing captured when the row was bound.
     */
    public interface OnAdapterListener {
        void onRemove(String csListingId, int nPosition);
        void onUpdate(String csListingId, int nPosition);
        void onOpenListing(PropertyListing propertyListing);
    }

    /**
     * The list is stored, not copied; getItemCount and onBindViewHolder read it anew on each call.
     */
    public PropertyListingAdapter(ArrayList<PropertyListing> propertyList, Context context) {
        this.propertyList = propertyList;
        this.context = context;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View listingView = LayoutInflater.from(parent.getContext()).inflate(R.layout.auto_listing_row, parent, false);
        if (listingView != null) {
            return new PropertyListingAdapter.ViewHolder(listingView);
        } else {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        return propertyList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull PropertyListingAdapter.ViewHolder holder, final int position) {

        final PropertyListing listingModal = propertyList.get(position);
        // The price text is built from amount, currency code, payment interval and the sale flag.
        String price = CommonMethods.getFormattedPrice(listingModal.csPrice, listingModal.csCurrencyCode, listingModal.paymentInterval, listingModal.isSale);

        holder.textName.setText(listingModal.csName);
        holder.textPrice.setText(price);
        holder.textLocation.setText(listingModal.csLocation);

        // ShowImage runs only for a non-empty csImage, which must be non-null; otherwise
        // profileImage is not touched during this bind.
        if (listingModal.csImage.length() > 0) {
            CommonMethods.ShowImage(context, holder.profileImage, listingModal.csImage);
        }

        // The position is read from the holder at tap time and passed to onRemove as an index into
        // the bound list.
        holder.imageRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int nCurrentPosition = holder.getAdapterPosition();
                // NO_POSITION occurs when the holder's item has been removed or its position is
                // not yet known; the tap is then ignored, as it is when no listener is set.
                if (mListener != null && nCurrentPosition != RecyclerView.NO_POSITION) {
                    mListener.onRemove(listingModal.csId, nCurrentPosition);
                }
            }
        });

        holder.imageEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This handler calls mListener with no null check, so setListener must run before
                // rows can be tapped.
                mListener.onOpenListing(listingModal);
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout foregroundView;
        TextView textName, textPrice, textLocation;
        ImageView profileImage, imageEdit, imageRemove;

        /**
         * Looks up the row's child views once, so each bind only sets their content.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            textName = itemView.findViewById(R.id.textName);
            textPrice = itemView.findViewById(R.id.textPrice);
            textLocation = itemView.findViewById(R.id.textLocation);
            profileImage = itemView.findViewById(R.id.profileImage);
            imageEdit = itemView.findViewById(R.id.imageEdit);
            imageRemove = itemView.findViewById(R.id.imageRemove);

            foregroundView = itemView.findViewById(R.id.foregroundView);
        }
    }

    public void setListener(OnAdapterListener mListener) {
        this.mListener = mListener;
    }
}
