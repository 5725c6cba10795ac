/*
 * Shows a single fixed view as a list item whose presence is switched by its filter. With no
 * predicate set the row stays visible; otherwise the predicate is applied to the constraint, and
 * publishing sets the visible flag that drives getItemCount. Its one view type, either given or
 * derived from the view, is also its only section, which is how CombinedAdapter routes holder
 * creation back here.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.android.internal.util.Predicate;

import java.util.Set;

import app.adapter.util.Sets;

public class EmptyStateAdapter extends ObservableAdapter implements Filterable
{
    /**
     * Test applied to the filter constraint; when null, the row stays shown whatever the
     * constraint is.
     */
    Predicate predicate;
    private final Set sections;
    private boolean visible;
    private final Filter filter;
    private final View view;
    private final int viewType;

    public EmptyStateAdapter(View view)
    {
        this(view, null);
    }

    @Override
    public Object getItem(int i)
    {
        return null;
    }

    @Override
    protected Set getSections()
    {
        return sections;
    }

    @Override
    public Filter getFilter()
    {
        return filter;
    }

    @Override
    public int getItemCount()
    {
        // Zero or one row, decided by the visible flag.
        return visible ? 1 : 0;
    }

    @Override
    public int getItemViewType(int i)
    {
        // The same type for the one position, matching the single entry in sections.
        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i)
    {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        // Every holder wraps the same view instance passed to the constructor, so onBindViewHolder
        // has nothing to set.
        return new RecyclerView.ViewHolder(view)
        {
        };
    }

    public EmptyStateAdapter(View view, Integer viewType)
    {
        // Visible until a filter pass publishes otherwise.
        this.visible = true;
        filter = new Filter()
        {
            @Override
            public Filter.FilterResults performFiltering(CharSequence charSequence)
            {
                boolean booleanValue;
                FilterResults filterResults = new FilterResults();
                // Read into a local once so the null check and the call use the same predicate;
                // performFiltering runs on the filter's worker thread.
                Predicate predicate = EmptyStateAdapter.this.predicate;
                if (predicate == null)
                {
                    booleanValue = true;
                    filterResults.values = true;
                }
                else
                {
                    booleanValue = predicate.apply(charSequence);
                    filterResults.values = Boolean.valueOf(booleanValue);
                }
                // The count mirrors the decision: 1 when shown, 0 when hidden.
                filterResults.count = booleanValue ? 1 : 0;
                return filterResults;
            }

            @Override
            public void publishResults(CharSequence charSequence, FilterResults filterResults)
            {
                // Without results the visibility stays as it was
                if (filterResults != null)
                {
                    EmptyStateAdapter.this.visible = (Boolean) filterResults.values;
                }
                notifyDataSetChanged();
            }
        };
        this.view = view;
        int intValue;
        if (viewType != null)
        {
            intValue = viewType;
        }
        else
        {
            // Without an explicit type, the view's hashCode serves as the type, so two adapters
            // built on one view share it.
            intValue = view.hashCode();
        }
        this.viewType = intValue;
        // The single-element section set lets a combined parent find this adapter by its view
        // type.
        sections = Sets.ofArray(new Integer[]{this.viewType});
    }
}
