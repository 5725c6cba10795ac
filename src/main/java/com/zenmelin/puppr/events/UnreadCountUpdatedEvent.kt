/*
 * The event carries one mutable value, the updated unread count.
 */
package com.zenmelin.puppr.events

class UnreadCountUpdatedEvent(var count: Int)
