/*
 * Base adapter that observes itself: an AdapterDataObserver registered on the adapter turns every
 * notify call into an overridable hook. Full changes, inserts, moves and removals all end in
 * onDataChanged. It also lets a subclass supply item ids through an ItemIdProvider, switching
 * stable ids on when that is allowed.
 */
package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Set;

import app.adapter.model.ItemIdProvider;
import app.adapter.model.Section;

public abstract class ObservableAdapter extends RecyclerView.Adapter
{
    private ItemIdProvider itemIdProvider;
    /**
     * Only forwards to this adapter's hooks; it is the one observer this class registers on
     * itself.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver()
    {

        @Override
        public void onChanged()
        {
            ObservableAdapter.this.onDataChanged();
        }

        @Override
        public void onItemRangeChanged(int i, int j, Object payload)
        {
            ObservableAdapter.this.onItemRangeChanged(i, j, payload);
        }

        @Override
        public void onItemRangeInserted(int i, int j)
        {
            ObservableAdapter.this.onItemRangeInserted(i, j);
        }

        @Override
        public void onItemRangeMoved(int i, int j, int k)
        {
            ObservableAdapter.this.onItemRangeMoved(i, j, k);
        }

        @Override
        public void onItemRangeRemoved(int i, int j)
        {
            ObservableAdapter.this.onItemRangeRemoved(i, j);
        }
    };

    public ObservableAdapter()
    {
        // From here on, notifyDataSetChanged on this adapter calls onDataChanged.
        registerAdapterDataObserver(dataObserver);
    }

    protected abstract Set getSections();

    public abstract Object getItem(int i);

    protected Section getSection(int i)
    {
        return null;
    }

    protected void onDataChanged()
    {
    }

    protected void onItemRangeChanged(int i, int j, Object payload)
    {
    }

    protected void onItemRangeInserted(int i, int j)
    {
        // Inserts, moves and removals are all handled as a full change.
        onDataChanged();
    }

    @Override
    public long getItemId(int i)
    {
        if (itemIdProvider != null)
        {
            return itemIdProvider.getItemId(i);
        }
        // Without a provider the RecyclerView default applies, which returns NO_ID.
        return super.getItemId(i);
    }

    protected void onItemRangeMoved(int i, int j, int k)
    {
        onDataChanged();
    }

    protected void onItemRangeRemoved(int i, int j)
    {
        onDataChanged();
    }

    public ObservableAdapter setItemIdProvider(ItemIdProvider itemIdProvider)
    {
        this.itemIdProvider = itemIdProvider;
        // setHasStableIds throws while any observer is registered, so the own observer is removed
        // first; if an outside observer such as an attached RecyclerView remains, the stable-id
        // setting is left as it was.
        unregisterAdapterDataObserver(dataObserver);
        if (!hasObservers())
        {
            setHasStableIds(itemIdProvider != null);
        }
        registerAdapterDataObserver(dataObserver);
        return this;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recycler)
    {
        // Re-registering moves the own observer after the one the RecyclerView has just
        // registered; observers are notified from last to first, so onDataChanged runs before the
        // RecyclerView handles a change.
        unregisterAdapterDataObserver(dataObserver);
        registerAdapterDataObserver(dataObserver);
    }
}
