package events

/**
 * Posted when the current dog's data arrives or changes in the database.
 */
object PupprsUpdatedEvent
