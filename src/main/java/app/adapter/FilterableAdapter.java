/*
 * Shows a list of items through a ViewHolderFactory while keeping three lists: the caller's source
 * list, a copy rebuilt on every data change, and the list that positions actually index into. A
 * data change rebuilds the copy and, while no constraint is set, shows it at once. With a
 * constraint set, the shown list is only replaced when the filter publishes. Running the filter
 * records the constraint and publishes the current copy.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.adapter.model.ViewHolderFactory;
import app.adapter.support.FilterableItemIdProvider;
import app.adapter.support.ItemAccess;
import app.adapter.support.ItemIdLookup;
import app.adapter.support.ItemViewHolder;

public class FilterableAdapter extends ObservableAdapter implements Filterable
{
    /**
     * Last constraint passed to the filter; written on the filter's worker thread and read by
     * onDataChanged.
     */
    public CharSequence constraint;
    protected final ViewHolderFactory viewHolderFactory;
    /**
     * Copy of items taken at the last data change.
     */
    protected List filteredItems;
    /**
     * The list that positions, counts and item lookups read from.
     */
    protected List visibleItems;
    /**
     * The caller's list, held by reference, so later edits to it are picked up at the next data
     * change.
     */
    protected List items;
    private final Filter filter = new Filter()
    {
        @Override
        public Filter.FilterResults performFiltering(CharSequence charSequence)
        {
            constraint = charSequence;
            Filter.FilterResults filterResults = new Filter.FilterResults();
            filterResults.values = filteredItems;
            // Publishes the whole current copy; the constraint is only stored, not applied to the
            // items.
            filterResults.count = filteredItems.size();
            return filterResults;
        }

        @Override
        public void publishResults(CharSequence charSequence, Filter.FilterResults filterResults)
        {
            if (filterResults == null)
            {
                // notifyDataSetChanged reaches the adapter's own observer, so onDataChanged
                // rebuilds the copy before the list is redrawn.
                notifyDataSetChanged();
            }
            else
            {
                // With results, the published list becomes the shown one; after a data change
                // under a constraint, this swaps the old shown list for the rebuilt copy.
                visibleItems = (List) filterResults.values;
                FilterableAdapter.super.notifyDataSetChanged();
            }
        }
    };

    public FilterableAdapter(List list, ViewHolderFactory viewHolderFactory)
    {
        items = list;
        this.viewHolderFactory = viewHolderFactory;
        // Both fields start on one copy, so positions work before the first data change.
        visibleItems = filteredItems = new ArrayList(list);
        setItemIdProvider(new FilterableItemIdProvider(new ItemAccess(this), new ItemIdLookup(this)));
        // Goes through the own observer into onDataChanged, which rebuilds the copy once more
        // while the constraint is still null.
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int i)
    {
        // Positions at or past the end give null instead of throwing.
        if (i < visibleItems.size())
        {
            return visibleItems.get(i);
        }
        return null;
    }

    @Override
    public Set getSections()
    {
        return viewHolderFactory.getSections();
    }

    @Override
    protected void onDataChanged()
    {
        filteredItems = new ArrayList(items);
        CharSequence charSequence = constraint;
        // With constraint "ab" and items grown from 3 to 4, filteredItems gets 4 entries while
        // visibleItems keeps its 3 until the filter publishes again.
        if (charSequence == null || charSequence.length() == 0)
        {
            visibleItems = filteredItems;
        }
    }

    @Override
    public Filter getFilter()
    {
        return this.filter;
    }

    @Override
    public int getItemCount()
    {
        return this.visibleItems.size();
    }

    @Override
    public int getItemViewType(int i)
    {
        return this.viewHolderFactory.getViewType(getItemAt(i));
    }

    public Object getItemAt(int i)
    {
        return getItem(i);
    }

    public void bindItemViewHolder(ItemViewHolder holder, int i)
    {
        Object itemAt = getItemAt(i);
        getSection(i);
        holder.bind(itemAt, i, null);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        return viewHolderFactory.createViewHolder(LayoutInflater.from(viewGroup.getContext()), viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i)
    {
        // Holders must be ItemViewHolder instances, as the factory makes them in
        // onCreateViewHolder.
        bindItemViewHolder((ItemViewHolder) holder, i);
    }
}
