/*
 * Supplies task suggestions for an autocomplete field, in the same way as the skill adapter. The
 * full OptionType list is fixed at construction, and the current match list alone backs getCount,
 * getItem and getView. Each filter pass builds a new list of options whose names contain the typed
 * text, and publishResults installs that list and notifies the view.
 */
package com.ixsavel.workapp_v2.listing.worker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ixsavel.classes.OptionType;
import com.ixsavel.workapp.R;

import java.util.ArrayList;

public class AutoTasksFillAdapter extends ArrayAdapter<OptionType> implements Filterable
{
    private ArrayList<OptionType> workerTasksList_full;
    /**
     * Starts empty, so the dropdown shows nothing before text has been filtered.
     */
    private ArrayList<OptionType> tasksList;

    public AutoTasksFillAdapter(Context context, int textViewResourceId, ArrayList<OptionType> workerTasksList_full) {
        super(context, textViewResourceId);

        this.workerTasksList_full = workerTasksList_full;
        tasksList = new ArrayList<OptionType>();
    }

    @Override
    public int getCount() {
        return tasksList.size();
    }

    @Override
    public OptionType getItem(int position) {
        // Positions beyond the match list give null rather than an IndexOutOfBoundsException.
        return (position < tasksList.size()) ? tasksList.get(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A row is inflated again for each position; the recycled convertView is ignored.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.search_location_row, parent, false);
        TextView textView = (TextView) view.findViewById(R.id.location_description);

        OptionType optionType = null;
        if(tasksList.size() > position)
        {
            optionType = tasksList.get(position);
        }

        if(optionType != null)
        {
            textView.setText(optionType.csOptionName);
        }
        return view;
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                FilterResults results = new FilterResults();
                // A null constraint leaves results.values null and count 0, which keeps tasksList
                // unchanged in publishResults.
                if (constraint != null)
                {
                    ArrayList<OptionType> matches = new ArrayList<OptionType>();

                    for(OptionType optionType: workerTasksList_full)
                    {
                        // The test is a case-sensitive contains: "pa" matches "Painting" and
                        // "Repair", but "Pa" matches only "Painting".
                        if(optionType.csOptionName.contains(constraint))
                        {
                            matches.add(optionType);
                        }
                    }

                    // A new list is returned and becomes tasksList on the UI thread.
                    results.values = matches;
                    results.count = matches.size();
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null && results.values != null)
                {
                    tasksList = (ArrayList<OptionType>) results.values;
                }
                // An empty match list invalidates the view, while one or more matches trigger a
                // normal refresh.
                if (results != null && results.count > 0)
                {
                    notifyDataSetChanged();
                }
                else
                {
                    notifyDataSetInvalidated();
                }
            }};
    }
}
