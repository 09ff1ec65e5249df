/*
 * Shows MyListing items in a RecyclerView using my_listing_row, each row driven by a
 * MyListingView. On bind, the view is initialised with the item and given a listener that handles
 * three events: a refresh request redraws just that row, a removal request is passed to the
 * OnAdapterListener with the row's current index, and an activate or deactivate change is written
 * straight into the item's eStatus. Current indexes come from getAdapterPosition, so events still
 * map to the right row after inserts or removals that did not rebind it.
 */
package com.ixsavel.workapp_v2.home.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.home.classes.MyListing;
import com.ixsavel.workapp_v2.home.views.MyListingView;
import com.ixsavel.workapp_v2.listing.auto.AutoListing;

import java.util.ArrayList;

public class DelegatedListingsAdapter extends RecyclerView.Adapter<DelegatedListingsAdapter.ViewHolder> {

    ArrayList<MyListing> myListings;
    Context myContext = null;

    public DelegatedListingsAdapter(ArrayList<MyListing> myListings, Context myContext) {
        this.myListings = myListings;
        this.myContext = myContext;
    }

    @Override
    public long getItemId(int position) {
        // Returns RecyclerView's default NO_ID, so rows have no stable ids.
        return super.getItemId(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        ViewHolder viewHolder = null;

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_listing_row, parent, false); // Inflate the layout
        if (view != null) {
            viewHolder = new ViewHolder(view); // Pass the view to View Holder
        }

        return viewHolder;

    }

    @Override
    public int getItemCount() {
        // Size of the caller's list; the list is shared, not copied.
        return myListings.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Looked up again on each bind since holders move between positions.
        final MyListing myListing = myListings.get(position);

        holder.myListingView.init(myListing);

        holder.myListingView.setListener(new MyListingView.MyListingListener() {

            @Override
            public void updateRefresh() {

                // Uses the holder's current index instead of the bound position, because the row
                // may have moved since it was bound.
                int current = holder.getAdapterPosition();
                // NO_POSITION means the row is being removed or a layout update is still pending,
                // so there is no valid row to redraw.
                if (current != RecyclerView.NO_POSITION) {
                    // Redraws only this row, which rebinds it and calls init again with the same
                    // item.
                    DelegatedListingsAdapter.this.notifyItemChanged(current);
                }

            }

            @Override
            public void onListingRemove()
            {
                // Removal is handed to the listener with the row's current index; the list itself
                // is not changed here.
                int current = holder.getAdapterPosition();
                // Skips the callback when the row has no valid index, so the listener never gets
                // NO_POSITION.
                if (current != RecyclerView.NO_POSITION) {
                    mListener.onRemove(myListing.csID, current);
                }
            }

            @Override
            public void getListingInfo(String listingId, String listingStatus, OptionType optionType)
            {

            }

            @Override
            public void onSwipeUp()
            {

            }

            @Override
            public void onSwipeDown()
            {

            }

            @Override
            public void onActivateDeActivateListing(CommonMethods.ListingStatus status)
            {
                // Changes the item object held in the list, so the new status is still there when
                // the row is rebound or redrawn.
                myListing.eStatus = status;
            }

        });

    }

    // the listener
    public interface OnAdapterListener {

        void onRemove(String csId, int position);
        void onUpdate(String csId, int position);
        void onOpenListing(AutoListing autoListing);

    }

    // the listener
    public OnAdapterListener mListener;

    // ViewHolder to hold the view
    public class ViewHolder extends RecyclerView.ViewHolder {

        MyListingView myListingView = null;

        // Holds each of my view
        public ViewHolder(View itemView) {
            super(itemView);
            // Created once per holder with the adapter's Context and reused for each item it is
            // bound to.
            myListingView = new MyListingView(itemView, myContext);
        }
    }

    public void setListener(OnAdapterListener aListener){

        this.mListener = aListener;

    }

}
