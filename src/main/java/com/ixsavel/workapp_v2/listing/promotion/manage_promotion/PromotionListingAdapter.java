/*
 * Binds each PromotionInfo in the list given by ManagePromotionFragment to a promo_listing_row
 * showing name, description, end date and image. Edit and remove taps are forwarded to an
 * OnAdapterListener. The list is held by reference, so when the caller removes items it must call
 * the matching notify method.
 */
package com.ixsavel.workapp_v2.listing.promotion.manage_promotion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.promotion.PromotionInfo;

import java.util.ArrayList;

public class PromotionListingAdapter extends RecyclerView.Adapter<PromotionListingAdapter.ViewHolder>{

    ArrayList<PromotionInfo> promotionListings;
    Context context;
    public OnAdapterListener mListener;

    boolean bShowDescription;

    @Override
    public long getItemId(int position)
    {
        return super.getItemId(position);
    }

    /**
     * bShowDescription decides whether each row's description text is visible.
     */
    public PromotionListingAdapter(ArrayList<PromotionInfo> promotionListings, boolean bShowDescription, Context context)
    {
        this.promotionListings = promotionListings;
        this.context = context;
        this.bShowDescription = bShowDescription;
    }

    @Override
    public PromotionListingAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.promo_listing_row, viewGroup, false);
        if(itemView != null)
            return new ViewHolder(itemView);
        return null;
    }

    @Override
    public void onBindViewHolder(final PromotionListingAdapter.ViewHolder holder, final int position) {

        // Rows are read straight from the shared list, so it must not shrink without a matching
        // notify call.
        final PromotionInfo promotionListing = promotionListings.get(position);

        // The label is the "ends on" string, a space, and nExpireDate formatted by CommonMethods.
        String endText = context.getResources().getString(R.string.id_ends_on) + " " + CommonMethods.getDateTimeInString(promotionListing.nExpireDate, true);

        holder.textName.setText(promotionListing.csName);
        holder.textDescription.setText(promotionListing.csDescription);
        holder.textEndDate.setText(endText);
        // GONE also removes the space the description would take up.
        holder.textDescription.setVisibility(bShowDescription ? View.VISIBLE : View.GONE);

        // An empty path cancels the row's earlier load and clears the view.
        CommonMethods.ShowImage(context, holder.profileImage, "");
        // The image is loaded only when promotionImage exists and csMediumPath is non-empty;
        // otherwise the row keeps the cleared view.
        if(promotionListing.promotionImage != null) {
            if(promotionListing.promotionImage.csMediumPath.length() > 0) {
                CommonMethods.ShowImage(context, holder.profileImage, promotionListing.promotionImage.csMediumPath);
            }
        }

        holder.imageRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the live position at click time, since earlier removals shift rows without
                // rebinding them; NO_POSITION means the row is leaving, and the tap is ignored.
                int nCurrentPosition = holder.getAdapterPosition();
                if(mListener != null && nCurrentPosition != RecyclerView.NO_POSITION)
                    mListener.onRemove(promotionListing.csId, nCurrentPosition);
            }
        });

        holder.imageEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the item captured at bind time; mListener must be set before the user can
                // tap edit.
                mListener.onOpenListing(promotionListing);
            }
        });

    }

    @Override
    public int getItemCount() {
        return promotionListings.size();
    }

    /**
     * Looks up the row's views once when it is inflated, so rebinding does not search the layout
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textName;
        TextView textEndDate;
        TextView textDescription;
        ImageView profileImage;
        ImageView imageEdit;
        ImageView imageRemove;
        RelativeLayout promoListView;

        public LinearLayout foregroundView;

        public ViewHolder(View itemView) {
            super(itemView);
            textName = (TextView)itemView.findViewById(R.id.textName);
            textEndDate = (TextView)itemView.findViewById(R.id.textEndDate);
            textDescription = (TextView)itemView.findViewById(R.id.textDescription);
            profileImage = (ImageView)itemView.findViewById(R.id.profileImage);
            imageEdit = (ImageView)itemView.findViewById(R.id.imageEdit);
            imageRemove = (ImageView)itemView.findViewById(R.id.imageRemove);
            promoListView = (RelativeLayout)itemView.findViewById(R.id.promoRowView);
            foregroundView = (LinearLayout)itemView.findViewById(R.id.foregroundView);
        }
    }

    /**
     * This adapter itself calls only onRemove and onOpenListing.
     */
    public interface OnAdapterListener
    {
        public void onSetHeight(int height);
        public void onRemove(String csCode, int position);
        public void onUpdate(String csCode, int position);
        public void onOpenListing(PromotionInfo promotionInfo);
    }

    public void setListener(OnAdapterListener listener)
    {
        mListener = listener;
    }
}
