/*
 * Shows a list of MyBookmark items in a RecyclerView, one my_bookmark_row per item. Each
 * ViewHolder wraps its row in a MyBookmarkView built with the adapter's Context, and on every bind
 * that view is initialised with the item and given a listener. A removal request from a row is
 * forwarded to the OnAdapterListener set through setListener, together with the item's csID and
 * position. The adapter keeps the list it was given rather than a copy, so whoever changes that
 * list must also notify the adapter.
 */
package com.ixsavel.workapp_v2.home.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.home.classes.MyBookmark;
import com.ixsavel.workapp_v2.home.views.MyBookmarkView;
import com.ixsavel.workapp_v2.listing.auto.AutoListing;

import java.util.ArrayList;

public class BookmarkListingsAdapter extends RecyclerView.Adapter<BookmarkListingsAdapter.ViewHolder> {

    ArrayList<MyBookmark> myBookmarks;
    Context myContext = null;

    public BookmarkListingsAdapter(ArrayList<MyBookmark> myBookmarks, Context myContext) {
        this.myBookmarks = myBookmarks;
        this.myContext = myContext;
    }

    @Override
    public long getItemId(int position) {
        // Defers to RecyclerView's default, which reports NO_ID, so items carry no stable ids of
        // their own.
        return super.getItemId(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        ViewHolder viewHolder = null;

        // Passing parent with attachToRoot false lets the row take the RecyclerView's layout
        // params without being added to it; RecyclerView attaches it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_bookmark_row, parent, false); // Inflate the layout
        if (view != null) {
            viewHolder = new ViewHolder(view); // Pass the view to View Holder
        }

        return viewHolder;

    }

    @Override
    public int getItemCount() {
        // Reads the shared list directly, so the count always follows its current size and the
        // list must not be null.
        return myBookmarks.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The item is looked up again on each bind because the same holder is reused for different
        // positions.
        final MyBookmark myBookmark = myBookmarks.get(position);

        holder.myBookmarkView.init(myBookmark);

        holder.myBookmarkView.setListener(new MyBookmarkView.MyBookmarkListener() {

            @Override
            public void updateRefresh() {

            }

            @Override
            public void onListingRemove()
            {
                // Sends the position this row was bound at; the list is left unchanged here, and
                // mListener must already be set or this call fails.
                mListener.onRemove(myBookmark.csID,position);
            }

            @Override
            public void getListingInfo(String csID, String listingStatus, String bookingStatus)
            {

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

        MyBookmarkView myBookmarkView = null;

        // Holds each of my view
        public ViewHolder(View itemView) {
            super(itemView);
            // Built once per holder and reused for every item it shows, which is why item data and
            // the listener are set in onBindViewHolder.
            myBookmarkView = new MyBookmarkView(itemView, myContext);
        }
    }

    public void setListener(OnAdapterListener aListener){

        this.mListener = aListener;

    }

}
