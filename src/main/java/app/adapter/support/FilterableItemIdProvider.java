/*
 * Gives each position a stable id in two steps: ItemAccess reads the item now shown there, and
 * ItemIdLookup turns that item into its id.
 */
package app.adapter.support;

import app.adapter.model.ItemIdProvider;

public class FilterableItemIdProvider implements ItemIdProvider
{
    private final ItemAccess itemAccess;
    private final ItemIdLookup itemIdLookup;

    public FilterableItemIdProvider(ItemAccess itemAccess, ItemIdLookup itemIdLookup)
    {
        this.itemAccess = itemAccess;
        this.itemIdLookup = itemIdLookup;
    }

    @Override
    public long getItemId(int position)
    {
        return itemIdLookup.getItemId(itemAccess.getItem(position));
    }
}
