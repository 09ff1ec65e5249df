/*
 * Binds a list of `WorkAppSearch` entries to rows that show the keyword, category name and
 * location, each with a remove icon and a "next" icon. Clicks are not handled here but passed to
 * an `OnAdapterListener` that the owning fragment sets. Remove passes the entry's id and current
 * position, and next or a tap on the row passes the whole entry. The adapter reads the list it was
 * given on every count and bind, so changes made to that list by its owner show up after the
 * adapter is notified.
 */
package com.ixsavel.workapp_v2.search.search_option;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.search.WorkAppSearch;

import java.util.ArrayList;

public class SearchListAdapter extends RecyclerView.Adapter<SearchListAdapter.ViewHolder> {

    /**
     * Holds the caller's list object itself, because the constructor assigns the reference
     * directly.
     */
    ArrayList<WorkAppSearch> workAppSearches;
    Context context;
    public OnAdapterListener mListener;

    public SearchListAdapter(ArrayList<WorkAppSearch> workAppSearches, Context context) {
        this.workAppSearches = workAppSearches;
        this.context = context;
    }

    @Override
    public long getItemId(int i) {
        return super.getItemId(i);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.save_search_row, parent, false);
        if (view != null) {
            return new ViewHolder(view);
        } else {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        return workAppSearches.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Assumes every entry has a non-null `category` and `addressInfo`, since their fields are
        // read directly.
        WorkAppSearch workAppSearch = workAppSearches.get(position);

        holder.textKeyword.setText(workAppSearch.csKeyWord);
        holder.textCategory.setText(workAppSearch.category.csOptionName);
        holder.textLocation.setText(workAppSearch.addressInfo.csLocation);

        // The listeners capture this entry at bind time. onRemove receives the holder's
        // current adapter position at click time.
        holder.imageRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, so a row that has moved or is being removed
                // reports its current index, or is ignored when it has none.
                int adapterPosition = holder.getAdapterPosition();
                if (mListener != null && adapterPosition != RecyclerView.NO_POSITION)
                    mListener.onRemove(workAppSearch.csId, adapterPosition);
            }
        });

        holder.imageNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null)
                    mListener.onSearch(workAppSearch);

            }
        });

        // Tapping the row behaves like tapping the "next" icon
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.imageNext.performClick();

            }
        });

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView textKeyword, textCategory, textLocation;
        ImageView imageRemove, imageNext;
        public LinearLayout foregroundView;

        /**
         * Looks up every child view once, so binding only sets text and listeners.
         */
        public ViewHolder(View view) {
            super(view);

            textKeyword = (TextView) view.findViewById(R.id.textKeyword);
            textCategory = (TextView) view.findViewById(R.id.textCategory);
            textLocation = (TextView) view.findViewById(R.id.textLocation);

            imageRemove = (ImageView) view.findViewById(R.id.imageRemove);
            imageNext = (ImageView) view.findViewById(R.id.imageNext);
            foregroundView = (LinearLayout) view.findViewById(R.id.foregroundView);

        }
    }

    public void setListener(OnAdapterListener listener) {
        mListener = listener;
    }

    /**
     * Implemented by the owning fragment. `onRemove` receives an id and the position for updating
     * the list, and `onSearch` receives the entry to run again.
     */
    public interface OnAdapterListener {

        void onRemove(String csId, int position);

        void onSearch(WorkAppSearch workAppSearch);

    }
}
