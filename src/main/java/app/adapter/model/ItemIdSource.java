/*
 * Maps an adapter position to a long id for that row.
 */
package app.adapter.model;

public interface ItemIdSource
{
    long getItemId(int position);
}
