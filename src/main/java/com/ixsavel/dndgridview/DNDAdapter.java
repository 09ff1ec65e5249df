/*
 * ArrayAdapter base for grid cells that can be long-pressed and dragged onto another cell to
 * reorder items. Subclasses build cells in getView and call setUpDragNDrop on each cell. That call
 * records the cell's position in a DNDViewHolder tag, starts a drag carrying the source position,
 * and on drop moves the item and refreshes the adapter. Items live either in the ArrayAdapter's
 * own list or, after setCustomArray, in a caller-supplied ArrayList that getCount and the drop
 * logic use instead.
 */
package com.ixsavel.dndgridview;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

public abstract class DNDAdapter extends ArrayAdapter
{
	private ArrayList data;
    /**
     * Set by setCustomArray; once true, both the count and drop moves use data instead of the
     * adapter's own list.
     */
    private boolean isCustomArray = false;

	public DNDAdapter(Context context, int resource, int textViewResourceId)
	{
		super(context, resource, textViewResourceId);
	}

	public DNDAdapter(Context context, int resource, Object[] objects)
	{
		super(context, resource, objects);
	}

	public DNDAdapter(Context context, int resource, int textViewResourceId, Object[] objects)
	{
		super(context, resource, textViewResourceId, objects);
	}

	public DNDAdapter(Context context, int resource, List objects)
	{
		super(context, resource, objects);
	}

	public DNDAdapter(Context context, int resource, int textViewResourceId, List objects)
	{
		super(context, resource, textViewResourceId, objects);
	}

	public DNDAdapter(Context context, int resource)
	{
		super(context, resource);
	}

    @Override
    public int getCount()
    {
        if(isCustomArray)
            return data.size();
        else
            return super.getCount();
    }

    /**
     * Subclasses must call setUpDragNDrop on every returned cell, recycled ones included, so the
     * tag position matches the row the cell now shows.
     */
    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    /**
     * The list is held by reference, so moves made on drop change the caller's own list.
     */
    public void setCustomArray(ArrayList arr)
    {
        isCustomArray = true;
        data = arr;
    }

	/**
	 * A recycled view keeps its tag, so only its stored position is updated. Both listeners read
	 * the tag when an event fires, so they follow the latest position rather than the one passed
	 * here.
	 */
	public void setUpDragNDrop(final int position, final View view)
	{
		if(view.getTag() == null)
			view.setTag(new DNDViewHolder(position));
		else
			((DNDViewHolder)view.getTag()).position = position;

        view.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                Intent intent = new Intent();
                // The source position travels inside the drag's ClipData so the cell it is dropped
                // on can read it back.
                intent.putExtra("position", ((DNDViewHolder)view.getTag()).position);

                ClipData clipData = ClipData.newIntent("data", intent);
                View.DragShadowBuilder dragShadowBuilder = new View.DragShadowBuilder(v);

                // Flags 0 keep the drag inside this app; the pressed view is passed as local
                // state.
                view.startDrag(clipData, dragShadowBuilder, v, 0);
                return true;
            }
        });

        view.setOnDragListener(new View.OnDragListener()
        {
            @Override
            public boolean onDrag(View v, DragEvent event)
            {

                switch (event.getAction())
                {
                    // Returning true here keeps this cell receiving later events of the drag; the
                    // default branch returns false.
                    case DragEvent.ACTION_DRAG_STARTED:
                        break;
                    case DragEvent.ACTION_DRAG_ENTERED:
                    {
                        // scroll the grid when the drag enters a cell near its visible edges
                        final GridView grid = (GridView)v.getParent();

                        int hoverPos = ((DNDViewHolder)view.getTag()).position;
                        // With 3 columns and positions 10 to 29 visible, entering 27 or higher
                        // scrolls down one row and entering 12 or lower scrolls up one.
                        if (hoverPos > grid.getLastVisiblePosition()-grid.getNumColumns())
                        {
                            grid.smoothScrollByOffset(1);
                        }
                        if (hoverPos < grid.getFirstVisiblePosition()+grid.getNumColumns())
                        {
                            grid.smoothScrollByOffset(-1);
                        }

                        break;
                    }
                    case DragEvent.ACTION_DRAG_LOCATION:
                        break;
                    case DragEvent.ACTION_DROP:
                    {
                        ClipData cd = event.getClipData();
                        Intent data = cd.getItemAt(0).getIntent();
                        // -1 is the fallback when the ClipData holds no position extra; such a
                        // drop is rejected by returning false.
                        final int START_ITEM = data.getIntExtra("position", -1);

                        if (!(START_ITEM < 0))
                        {
                            // move the dragged item to the drop position
                            Object obj;

                            if(isCustomArray)
                                obj = DNDAdapter.this.data.get(START_ITEM);
                            else
                                obj = getItem(START_ITEM);

                            // Removing first shifts later items down, so the item ends at the
                            // target index: moving 2 to 5 in seven items removes index 2, then
                            // inserts at 5.
                            if(isCustomArray)
                            {
                                DNDAdapter.this.data.remove(START_ITEM);
                                DNDAdapter.this.data.add(((DNDViewHolder)view.getTag()).position, obj);
                            }
                            else
                            {
                                remove(obj);
                                insert(obj, ((DNDViewHolder)view.getTag()).position);
                            }

                            // Redraws the grid so cells are rebound and setUpDragNDrop refreshes
                            // their stored positions.
                            DNDAdapter.this.notifyDataSetChanged();
                        }
                        else
                        {
                            return false;
                        }
                        break;
                    }
                    case DragEvent.ACTION_DRAG_ENDED:
                        break;
                    default:
                        return false;
                }

                return true;
            }
        });
	}
}
