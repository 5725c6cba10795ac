/*
 * Holds one inflated row and the factory that made it, so binding goes back to that factory: bind
 * passes the row's root view, the item, its position and this holder.
 */
package app.adapter.support;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.model.Section;
import app.adapter.model.ViewHolderFactory;

public class ItemViewHolder extends RecyclerView.ViewHolder
{
    private final ViewHolderFactory factory;

    public ItemViewHolder(View itemView, ViewHolderFactory factory)
    {
        super(itemView);
        this.factory = factory;
    }

    public void bind(Object item, int position, Section section)
    {
        factory.bind(itemView, item, position, this);
    }
}
