/*
 * Derives an id from the item rather than its position: the item's hashCode widened to long, or
 * RecyclerView.NO_ID for null.
 */
package app.adapter.support;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.FilterableAdapter;

/**
 * Gives an item of an adapter an id that stays the same wherever filtering puts the item.
 */
public class ItemIdLookup
{
    public ItemIdLookup(FilterableAdapter adapter)
    {
    }

    public long getItemId(Object item)
    {
        return item == null ? RecyclerView.NO_ID : item.hashCode();
    }
}
