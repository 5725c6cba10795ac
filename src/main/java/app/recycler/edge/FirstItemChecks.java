package app.recycler.edge;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Provides helper methods to check if an item is the first item at the start of a
 * {@link RecyclerView} list.
 */
public abstract class FirstItemChecks
{
    /** Returns whether the given {@code view} is the first item of the list managed by the
     * given {@link RecyclerView}.
     *
     * @param list RecyclerView instance.
     * @param view List item.
     * @return True if {@code view} is first item of the {@code list} otherwise false.
     */
    public static final boolean isFirstItem(final RecyclerView list, final View view)
    {
        return checkFirstItem(list, view);
    }

    /**
     * Only a result of exactly 0 counts as first; any other value, negative ones included, yields
     * false.
     */
    private static final boolean checkFirstItem(final RecyclerView list, final View view)
    {
        return list.getChildAdapterPosition(view) == 0;
    }
}
