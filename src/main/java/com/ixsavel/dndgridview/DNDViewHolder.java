/*
 * Holds the adapter position a grid cell currently shows, kept as its view tag.
 */
package com.ixsavel.dndgridview;

public class DNDViewHolder
{
    int position;

    public DNDViewHolder(int position)
    {
        this.position = position;
    }
}
