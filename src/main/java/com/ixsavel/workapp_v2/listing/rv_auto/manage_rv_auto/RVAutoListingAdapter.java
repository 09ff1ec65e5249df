/*
 * Binds each RVAutoListing to an auto_listing_row view, showing its name, formatted price,
 * location and image, with edit and remove buttons that report to an OnAdapterListener. The
 * adapter reads the list it was given in place, so changes the owner makes to that list appear
 * after a notify call or a rebuild.
 */
package com.ixsavel.workapp_v2.listing.rv_auto.manage_rv_auto;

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
import com.ixsavel.workapp_v2.listing.rv_auto.RVAutoListing;

import java.util.ArrayList;

public class RVAutoListingAdapter extends RecyclerView.Adapter<RVAutoListingAdapter.ViewHolder> {

    /**
     * Stored by reference in the constructor, so it is the caller's own list.
     */
    private ArrayList<RVAutoListing> autoInformationList = null;
    private Context context;
    /**
     * Set through setListener after construction. The remove tap checks it for null; the edit tap
     * calls it directly.
     */
    public OnAdapterListener mListener;
    public RVAutoListingAdapter(ArrayList<RVAutoListing> autoInformationList, Context context) {
        this.autoInformationList = autoInformationList;
        this.context =context;
    }
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }
    @NonNull
    @Override
    public RVAutoListingAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.auto_listing_row,parent,false);
        ViewHolder vh = null;

        if(view!=null)
        {
            vh = new ViewHolder(view);
        }
        return vh;
    }

    @Override
    public int getItemCount() {
        return autoInformationList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RVAutoListingAdapter.ViewHolder holder, int position) {
        RVAutoListing autoListingInformation = autoInformationList.get(position);
        // The price text combines the raw price, the currency code, the payment interval and
        // autoFor into one display string.
        String csPrice = CommonMethods.getFormattedPriceForAuto(autoListingInformation.csPrice,autoListingInformation.csCurrencyCode,autoListingInformation.paymentIntervalOption,autoListingInformation.autoFor);
        holder.textName.setText(autoListingInformation.csName);
        holder.textPrice.setText(csPrice);
        holder.textLocation.setText(autoListingInformation.csLocation);

        // An empty csImage clears the drawable, so a recycled holder does not keep the previous
        // row's picture. csImage must be non-null.
        if(autoListingInformation.csImage.length() > 0){
            CommonMethods.ShowImage(context,holder.profileImage,autoListingInformation.csImage);
        } else {
            holder.profileImage.setImageDrawable(null);
        }
        // The position read from the holder at tap time goes to onRemove, and the fragment uses
        // it as an index into the shared list.
        holder.imageRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // During layout changes getAdapterPosition can return NO_POSITION, and such taps
                // are ignored.
                int nCurrentPosition = holder.getAdapterPosition();
                if(mListener !=null && nCurrentPosition != RecyclerView.NO_POSITION) {
                    mListener.onRemove(autoListingInformation.csId, nCurrentPosition);
                }
            }
        });
        // Passes the listing captured at bind time, not one looked up by position.
        holder.imageEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onOpenListing(autoListingInformation);
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textName,textPrice,textLocation;
        ImageView profileImage,imageEdit,imageRemove;
        public LinearLayout foregroundView;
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
    public void setListener(RVAutoListingAdapter.OnAdapterListener listener){
        mListener = listener;
    }
    public interface OnAdapterListener{
        void onUpdate(String csListingId, int nPosition);
        void onOpenListing(RVAutoListing autoListingInformation);
        void onRemove(String csListingId, int nPosition);
    }
}
