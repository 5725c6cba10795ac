/*
 * Concatenates several child adapters into one RecyclerView list. A combined position is walked
 * across the children in order to find the child and its local position, and item lookup, view
 * type, id and binding are forwarded to that child. Holder creation goes the other way: it picks
 * the child whose section set declares the requested view type. The sections field is the union of
 * the children's sets, built once in the constructor. Filtering fans out to the children's filters
 * through CombinedFilter, and a full data change here re-notifies every child.
 */
package app.adapter;

import android.util.Pair;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.adapter.model.ItemIdProvider;
import app.adapter.util.CombinedFilter;
import app.adapter.util.Sets;

public class CombinedAdapter extends ObservableAdapter implements Filterable
{
    /**
     * Last item count seen for each child, refreshed on every onDataChanged.
     */
    private Map counts;
    /**
     * Union of all children's view-type sections; getSections returns this same instance.
     */
    final Set sections;
    protected final List adapters = new ArrayList();

    public CombinedAdapter(ObservableAdapter... adapters)
    {
        counts = new HashMap();
        sections = Sets.newSet();
        // A non-null provider makes setItemIdProvider turn on stable ids when no outside observer
        // is attached yet.
        setItemIdProvider(new PositionIdBridge(this));
        Collections.addAll(this.adapters, adapters);
        // Runs once, after the children are in the list, so the union reflects their sections at
        // construction time.
        updateSections(this.adapters);
    }

    /**
     * Returns the first child in list order whose sections contain the given view type, or null if
     * none does; if two children declare the same type, the earlier one wins.
     */
    private ObservableAdapter findAdapterFor(int section)
    {
        for (ObservableAdapter observableAdapter : (List<ObservableAdapter>) adapters)
        {
            if (observableAdapter.getSections().contains(section))
            {
                return observableAdapter;
            }
        }
        return null;
    }

    private void updateSections(List<ObservableAdapter> list)
    {
        sections.clear();
        for (ObservableAdapter observablePagedAdapter : list)
        {
            sections.addAll(observablePagedAdapter.getSections());
        }
    }

    @Override
    public Object getItem(int i)
    {
        Pair pagedAdapterAndPosition = getAdapterAndPosition(i);
        return ((ObservableAdapter) pagedAdapterAndPosition.first).getItem((Integer) pagedAdapterAndPosition.second);
    }

    @Override
    public Set getSections()
    {
        return sections;
    }

    @Override
    protected void onDataChanged()
    {
        // Each child's notifyDataSetChanged reaches that child's own observer, so its
        // onDataChanged runs before its count is read here.
        for (ObservableAdapter observablePagedAdapter : (List<ObservableAdapter>) adapters)
        {
            observablePagedAdapter.notifyDataSetChanged();
            counts.put(observablePagedAdapter, observablePagedAdapter.getItemCount());
        }
    }

    @Override
    public Filter getFilter()
    {
        // Slots stay aligned with the adapters list, and a child that is not Filterable leaves
        // null in its slot.
        Filter[] filterArr = new Filter[adapters.size()];
        for (int i = 0; i < adapters.size(); i++)
        {
            ObservableAdapter observablePagedAdapter = (ObservableAdapter) adapters.get(i);
            if (observablePagedAdapter instanceof Filterable)
            {
                filterArr[i] = ((Filterable) observablePagedAdapter).getFilter();
            }
        }
        return new CombinedFilter(filterArr)
        {
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults)
            {
                super.publishResults(charSequence, filterResults);
                // Notifies this adapter's observers after the children have published; this also
                // runs onDataChanged and so refreshes every child.
                CombinedAdapter.this.notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount()
    {
        int i = 0;
        for (ObservableAdapter observablePagedAdapter : (List<ObservableAdapter>) adapters)
        {
            // The total is recomputed from the children on each call, so it always matches what
            // getAdapterAndPosition walks.
            i += observablePagedAdapter.getItemCount();
        }
        return i;
    }

    @Override
    public long getItemId(int i)
    {
        try
        {
            Pair pagedAdapterAndPosition = getAdapterAndPosition(i);
            return ((ObservableAdapter) pagedAdapterAndPosition.first).getItemId((Integer) pagedAdapterAndPosition.second);
        }
        catch (IndexOutOfBoundsException e)
        {
            // The lookup throws ArrayIndexOutOfBoundsException past the end, which this catch
            // covers as a subclass; -1 equals RecyclerView.NO_ID.
            return -1L;
        }
    }

    @Override
    public int getItemViewType(int i)
    {
        Pair pagedAdapterAndPosition = getAdapterAndPosition(i);
        return ((ObservableAdapter) pagedAdapterAndPosition.first).getItemViewType((Integer) pagedAdapterAndPosition.second);
    }

    /** Maps a combined position to the child adapter holding it and the position inside that adapter. */
    public Pair getAdapterAndPosition(int i)
    {
        // Subtracts each child's count until the position fits. With counts 3, 0 and 2, position 4
        // becomes 1 after the first child, stays 1 past the empty one, and maps to the third child
        // at position 1.
        for (ObservableAdapter observablePagedAdapter : (List<ObservableAdapter>) adapters)
        {
            if (i < observablePagedAdapter.getItemCount())
            {
                return new Pair(observablePagedAdapter, i);
            }
            i -= observablePagedAdapter.getItemCount();
        }
        // Reached when the position is at or past the summed count, e.g. position 5 with counts 3,
        // 0 and 2.
        throw new ArrayIndexOutOfBoundsException();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i)
    {
        Pair pagedAdapterAndPosition = getAdapterAndPosition(i);
        ((ObservableAdapter) pagedAdapterAndPosition.first).bindViewHolder(holder, (Integer) pagedAdapterAndPosition.second);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        // The view type here is the one the owning child reported from getItemViewType, so the
        // child that declares it creates the holder.
        return findAdapterFor(i).onCreateViewHolder(viewGroup, i);
    }

    /**
     * Id provider installed by the constructor; it resolves ids through the parent's position
     * mapping, with the same -1 fallback as getItemId.
     */
    private static class PositionIdBridge implements ItemIdProvider
    {
        private final CombinedAdapter parent;

        public PositionIdBridge(CombinedAdapter combinedAdapter)
        {
            parent = combinedAdapter;
        }

        @Override
        public long getItemId(int i)
        {
            try
            {
                Pair pagedAdapterAndPosition = parent.getAdapterAndPosition(i);
                return ((ObservableAdapter) pagedAdapterAndPosition.first).getItemId((Integer) pagedAdapterAndPosition.second);
            }
            catch (IndexOutOfBoundsException e)
            {
                return -1L;
            }
        }
    }
}
