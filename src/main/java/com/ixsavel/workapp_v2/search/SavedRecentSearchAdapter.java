/*
 * Shows WorkAppSearch entries as rows of the save_search_row layout, each with two text fields
 * filled from csKeyWord, one filled from csId, and a remove icon. The caller passes the list in
 * and registers an OnAdapterListener through setListener. A tap on a row's remove icon reports
 * that entry's csId and row index to the listener. Of the three listener methods, only onRemove is
 * called here.
 */
package com.ixsavel.workapp_v2.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsavel.classes.AccountSettingInfo;
import com.ixsavel.workapp.R;

import java.util.ArrayList;

public class SavedRecentSearchAdapter extends RecyclerView.Adapter<SavedRecentSearchAdapter.ViewHolder> {

    Context context;
    /**
     * Held by reference, not copied, so edits the caller makes to this list show up once the
     * adapter is notified; getItemCount reads its size.
     */
    ArrayList<WorkAppSearch> searchArrayList;
    public OnAdapterListener mListener;

    public SavedRecentSearchAdapter(ArrayList<WorkAppSearch> updatedList, Context context) {
        this.searchArrayList = updatedList;
        this.context = context;

    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.save_search_row, viewGroup, false);
        if (view != null) {
            return new ViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final WorkAppSearch workAppSearch = searchArrayList.get(position);
        holder.textKeyWord.setText(workAppSearch.csKeyWord);
        holder.textCategory.setText(workAppSearch.csId);
        holder.textLocation.setText(workAppSearch.csKeyWord); /// TODO:- what is the location ??
        // A new click listener is attached on every bind because holders are recycled; it captures
        // this row's entry and index.
        holder.imageRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at click time, so a listener set after binding still receives the tap;
                // with none set, the tap does nothing.
                if (mListener != null) {

                    // position is the index this row had when it was bound; it is passed along
                    // with csId so the caller can locate the row.
                    mListener.onRemove(workAppSearch.csId, position);
                }

            }
        });
    }

    @Override
    public int getItemCount() {

        return searchArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textKeyWord, textLocation, textCategory;
        ImageView imageRemove;
        public LinearLayout foregroundView;

        public ViewHolder(View view) {
            super(view);
            textKeyWord = (TextView) view.findViewById(R.id.textKeyWord);
            textCategory = (TextView) view.findViewById(R.id.textCategory);
            textLocation = (TextView) view.findViewById(R.id.textLocation);
            imageRemove = (ImageView) view.findViewById(R.id.imageRemove);
            foregroundView = (LinearLayout) view.findViewById(R.id.foregroundView);
        }

    }

    /**
     * Replaces any earlier listener; one listener serves every row.
     */
    public void setListener(OnAdapterListener adapterListener) {
        this.mListener = adapterListener;
    }

    public interface OnAdapterListener {

        void onOpenListing(AccountSettingInfo accountSettingInfo);
        void onRemove(String csSearchId,int position);
        void onUpdate(String csSearchId,int position);


    }
}
