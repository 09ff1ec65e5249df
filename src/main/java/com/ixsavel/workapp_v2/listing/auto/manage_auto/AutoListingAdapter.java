/*
 * Shows each AutoListing of a list as a row with its name, formatted price, location and image.
 * Clicking the remove or edit icon on a row calls the OnAdapterListener given to setListener. The
 * adapter keeps the caller's list object and does not copy it, so the owner can change that list
 * and then call the notify methods.
 */
package com.ixsavel.workapp_v2.listing.auto.manage_auto;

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
import com.ixsavel.workapp_v2.listing.auto.AutoListing;

import java.util.ArrayList;

public class AutoListingAdapter extends RecyclerView.Adapter<AutoListingAdapter.ViewHolder> {
    /**
     * The same list object that was passed to the constructor; rows are read from it by position
     * whenever they are bound.
     */
    ArrayList<AutoListing> autoInformationList;
    Context context;
    /**
     * Null until setListener is called; the remove handler skips its call when this is null.
     */
    public OnAdapterListener mListener;

    public AutoListingAdapter(ArrayList<AutoListing> autoInformations, Context context) {
        autoInformationList = autoInformations;
        this.context = context;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the row's layout parameters can be resolved.
        View listingView = LayoutInflater.from(parent.getContext()).inflate(R.layout.auto_listing_row, parent, false);
        if (listingView != null) {
            ViewHolder viewHolder = new ViewHolder(listingView);
            return viewHolder;
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final AutoListing autoListing = autoInformationList.get(position);
        // CommonMethods builds the shown price from the amount, currency code, payment interval
        // and the autoFor value.
        String csPrice = CommonMethods.getFormattedPriceForAuto(autoListing.csPrice, autoListing.csCurrencyCode, autoListing.paymentIntervalOption, autoListing.autoFor );
        holder.textName.setText(autoListing.csName);
        holder.textPrice.setText(csPrice);
        holder.textLocation.setText(autoListing.csLocation);
        // csImage must be non-null; an empty value clears the drawable so a recycled row does not
        // keep the previous listing's picture.
        if (autoListing.csImage.length() > 0) {
            CommonMethods.ShowImage(context, holder.profileImage, autoListing.csImage);
        } else {
            holder.profileImage.setImageDrawable(null);
        }

        // Each bind sets new click handlers; each captures the listing bound at that time, so a
        // reused row reports its current item.
        holder.imageRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The bound position goes stale after earlier rows are removed
                    int currentPosition = holder.getAdapterPosition();
                    if (currentPosition != RecyclerView.NO_POSITION) {
                        mListener.onRemove(autoListing.csId, currentPosition);
                    }
                }
            }
        });

        holder.imageEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the whole listing object rather than its id, so the listener can open it
                // without looking it up.
                mListener.onOpenListing(autoListing);
            }
        });
    }

    @Override
    public int getItemCount() {
        return autoInformationList.size();
    }

    /**
     * Looks up the row's views once per inflated row, so binding does no findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout foregroundView;
        ImageView profileImage, imageEdit, imageRemove;
        TextView textName, textLocation, textPrice;

        public ViewHolder(View view) {
            super(view);
            textName = (TextView) view.findViewById(R.id.textName);
            textPrice = (TextView) view.findViewById(R.id.textPrice);
            textLocation = (TextView) view.findViewById(R.id.textLocation);
            profileImage = (ImageView) view.findViewById(R.id.profileImage);
            imageEdit = (ImageView) view.findViewById(R.id.imageEdit);
            imageRemove = (ImageView) view.findViewById(R.id.imageRemove);
            foregroundView = (LinearLayout) view.findViewById(R.id.foregroundView);
        }
    }

    /**
     * The click handlers read mListener at click time, so rows bound earlier also use a listener
     * set later.
     */
    public void setListener(OnAdapterListener listener) {
        mListener = listener;
    }

    public interface OnAdapterListener {
        void onRemove(String csListingId, int nPosition);

        /**
         * No code in this adapter calls onUpdate.
         */
        void onUpdate(String csListingId, int nPosition);

        void onOpenListing(AutoListing autoInformation);
    }
}
