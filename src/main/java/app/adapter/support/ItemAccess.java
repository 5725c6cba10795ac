/*
 * Reads items by position through the adapter's getItemAt; FilterableItemIdProvider uses it to
 * find the item whose id a row gets.
 */
package app.adapter.support;

import app.adapter.FilterableAdapter;

/**
 * Reads the item shown at a position of an adapter.
 */
public class ItemAccess
{
    private final FilterableAdapter adapter;

    public ItemAccess(FilterableAdapter adapter)
    {
        this.adapter = adapter;
    }

    public Object getItem(int position)
    {
        return adapter.getItemAt(position);
    }
}
