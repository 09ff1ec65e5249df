/*
 * Shows MyListing items in a RecyclerView using my_listing_row, with a MyListingView per row. Each
 * bind initialises the view with its item and gives it a listener: swipe up and down are forwarded
 * unchanged to the OnAdapterListener, a refresh request redraws that one row, a removal request is
 * passed on with the row's current index, and a status change is stored in the item's eStatus. The
 * listener set through setListener is used without a null check, so it must be set before rows can
 * report events.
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

public class MyListingsAdapter extends RecyclerView.Adapter<MyListingsAdapter.ViewHolder> {

    ArrayList<MyListing> myListings;
    Context myContext = null;

    public MyListingsAdapter(ArrayList<MyListing> myListings, Context myContext) {
        this.myListings = myListings;
        this.myContext = myContext;
    }

    @Override
    public long getItemId(int position) {
        // Keeps RecyclerView's default NO_ID; no stable ids are supplied.
        return super.getItemId(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        ViewHolder viewHolder = null;

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_listing_row, parent, false); // Inflate the layout
        // Unlike the other row adapters, the inflated view is not checked for null before building
        // the holder.
        viewHolder = new ViewHolder(view); // Pass the view to View Holder

        return viewHolder;

    }

    @Override
    public int getItemCount() {
        // Reads the caller's list each time, so notify calls must follow any change to it.
        return myListings.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final MyListing myListing = myListings.get(position);

        holder.myListingView.init(myListing);

        holder.myListingView.setListener(new MyListingView.MyListingListener() {

            @Override
            public void onSwipeUp() {

                // Swipes carry no item data; the listener only learns that a swipe happened in
                // some row.
                mListener.onSwipeUp();

            }

            @Override
            public void onSwipeDown() {

                mListener.onSwipeDown();

            }

            @Override
            public void updateRefresh() {

                // Takes the current index, not the captured position, since rows can shift after
                // binding.
                int current = holder.getAdapterPosition();
                // NO_POSITION marks a row that is being removed or not yet laid out, so there is
                // no row to redraw.
                if (current != RecyclerView.NO_POSITION) {
                    MyListingsAdapter.this.notifyItemChanged(current);
                }

            }

            @Override
            public void onListingRemove()
            {
                // Current index at the moment of the request, sent with the item's csID so the
                // listener can remove the matching entry.
                int current = holder.getAdapterPosition();
                // Guards against handing NO_POSITION to the listener.
                if (current != RecyclerView.NO_POSITION) {
                    mListener.onRemove(myListing.csID, current);
                }
            }

            @Override
            public void getListingInfo(String listingId, String listingStatus, OptionType optionType)
            {

            }

            @Override
            public void onActivateDeActivateListing(CommonMethods.ListingStatus status)
            {
                // Updates the item in the shared list so later rebinds show the new status.
                myListing.eStatus = status;
            }

        });

    }

    // the listener
    public interface OnAdapterListener {

        void onRemove(String csId, int position);
        void onUpdate(String csId, int position);
        void onSwipeUp();
        void onSwipeDown();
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
            // One MyListingView per holder, reused across every item the holder shows.
            myListingView = new MyListingView(itemView, myContext);
        }
    }

    public void setListener(OnAdapterListener aListener){

        this.mListener = aListener;

    }

}
