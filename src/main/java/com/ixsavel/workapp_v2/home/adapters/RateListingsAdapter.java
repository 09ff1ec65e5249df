/*
 * Shows MyRating items in a RecyclerView using my_rating_row_v2, each row wrapped in a
 * MyRatingsView. On bind, the view is initialised with the item and given a listener whose single
 * callback asks the OnAdapterListener to show that rating, passing the item's csRatingItemId and
 * csRatingItemType. The adapter reads the caller's list directly, so changes to it need a notify
 * call, and the listener must be set before a row is tapped.
 */
package com.ixsavel.workapp_v2.home.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.home.classes.MyRating;
import com.ixsavel.workapp_v2.home.views.MyRatingsView;

import java.util.ArrayList;

public class RateListingsAdapter extends RecyclerView.Adapter<RateListingsAdapter.ViewHolder> {

    ArrayList<MyRating> myRatings;
    Context myContext = null;

    public RateListingsAdapter(ArrayList<MyRating> myRatings, Context myContext) {
        this.myRatings = myRatings;
        this.myContext = myContext;
    }

    @Override
    public long getItemId(int position) {
        // RecyclerView's default NO_ID is returned, so no stable ids exist for ratings.
        return super.getItemId(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        ViewHolder viewHolder = null;

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_rating_row_v2, parent, false); // Inflate the layout
        if (view != null) {
            viewHolder = new ViewHolder(view); // Pass the view to View Holder
        }

        return viewHolder;

    }

    @Override
    public int getItemCount() {
        // Count is the current size of the shared ratings list.
        return myRatings.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Fetched on each bind since the holder may have shown another rating before.
        final MyRating myRating = myRatings.get(position);

        holder.myRatingsView.init(myRating);

        holder.myRatingsView.setListener(new MyRatingsView.MyRatingsListener() {

            @Override
            public void RatingInfo()
            {
                // Sends the id and type from the captured item, so the values belong to the item
                // bound when this listener was set.
                mListener.onViewRating(myRating.csRatingItemId, myRating.csRatingItemType);
            }

        });

    }

    // the listener
    public interface OnAdapterListener {

        void onViewRating(String csId, String vType);

    }

    // the listener
    public OnAdapterListener mListener;

    // ViewHolder to hold the view
    public class ViewHolder extends RecyclerView.ViewHolder {

        MyRatingsView myRatingsView = null;

        // Holds each of my view
        public ViewHolder(View itemView) {
            super(itemView);
            // Created once per holder with the adapter's Context and reused for each rating it is
            // bound to.
            myRatingsView = new MyRatingsView(itemView, myContext);
        }
    }

    public void setListener(OnAdapterListener aListener){

        this.mListener = aListener;

    }

}
