package app.adapter.model;

/**
 * A group of list rows; handed to a view holder with the item it binds.
 */
public interface Section
{
}
