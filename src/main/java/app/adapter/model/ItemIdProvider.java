package app.adapter.model;

/**
 * An id source that an adapter can be given; with one set, the adapter reports stable ids.
 */
public interface ItemIdProvider extends ItemIdSource
{
}
