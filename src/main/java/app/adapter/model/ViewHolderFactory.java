/*
 * Turns items into list rows by using a layout resource id as the view type. A subclass picks the
 * layout for each item, createViewHolder inflates that layout, and bind later fills the inflated
 * root view through the holder.
 */
package app.adapter.model;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedHashSet;
import java.util.Set;

import app.adapter.support.ItemViewHolder;

/**
 * Makes the rows of a list: each item's view type is the layout it is shown in.
 *
 * @param <M> item type
 * @param <V> root view type of the layouts
 */
public abstract class ViewHolderFactory<M, V extends View>
{
    /**
     * Keeps insertion order and drops duplicate ids, so layouts {a, b, a} are stored as {a, b}.
     */
    private final Set<Integer> layouts = new LinkedHashSet<>();

    public ViewHolderFactory(int[] layouts)
    {
        for (int layout : layouts)
        {
            this.layouts.add(layout);
        }
    }

    /** Returns the layout that shows the item. */
    public abstract int itemType(M model);

    public abstract void bind(V view, M model, int position, ItemViewHolder holder);

    public Set<Integer> getSections()
    {
        return layouts;
    }

    public int getViewType(M item)
    {
        return itemType(item);
    }

    public ItemViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType)
    {
        return new ItemViewHolder(inflater.inflate(viewType, parent, false), this);
    }
}
