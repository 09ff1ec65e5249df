/*
 * Supplies skill suggestions for an autocomplete field. The full OptionType list is given at
 * construction, and a separate list of current matches drives getCount, getItem and getView.
 * Typing runs the filter, which collects every option whose name contains the typed text;
 * publishResults then swaps that list in and refreshes or invalidates the view. No items are
 * passed to ArrayAdapter itself, so the overridden methods read only the match list.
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

public class AutoSkillFillAdapter extends ArrayAdapter<OptionType> implements Filterable
{
    private ArrayList<OptionType> workerSkillsList_full;
    /**
     * Current suggestions; this list starts empty, so nothing shows until the first filter pass
     * completes.
     */
    private ArrayList<OptionType> skillsList;

    public AutoSkillFillAdapter(Context context, int textViewResourceId, ArrayList<OptionType> workerSkillsList_full) {
        super(context, textViewResourceId);

        this.workerSkillsList_full = workerSkillsList_full;
        skillsList = new ArrayList<OptionType>();
    }

    @Override
    public int getCount() {
        return skillsList.size();
    }

    @Override
    public OptionType getItem(int position) {
        // Returns null past the end instead of throwing: with two matches, position 3 gives null.
        return (position < skillsList.size()) ? skillsList.get(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call, and convertView is not reused.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.search_location_row, parent, false);
        TextView textView = (TextView) view.findViewById(R.id.location_description);

        OptionType optionType = null;
        if(skillsList.size() > position)
        {
            optionType = skillsList.get(position);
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
                // With a null constraint the results keep a null value and a count of 0, so
                // publishResults keeps the old matches but invalidates the view.
                if (constraint != null)
                {
                    ArrayList<OptionType> filteredList = new ArrayList<OptionType>();

                    for(OptionType optionType: workerSkillsList_full)
                    {
                        // Matching is a case-sensitive substring test: "ar" matches "Carpentry",
                        // but "Car" does not match "carpentry".
                        if(optionType.csOptionName.contains(constraint))
                        {
                            filteredList.add(optionType);
                        }
                    }

                    // results.values is a new list that publishResults hands to the adapter.
                    results.values = filteredList;
                    results.count = filteredList.size();
                }

                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null && results.values != null)
                {
                    skillsList = (ArrayList<OptionType>) results.values;
                }
                // Any pass that ends with zero matches, including a null-constraint pass, calls
                // notifyDataSetInvalidated instead of notifyDataSetChanged.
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
