package com.zenmelin.puppr.flow

import flow.Direction
import flow.Flow
import flow.History

/** Moves the specified element to the top of the back stack. If needed the element will be added to the stack.*/

fun Flow.moveToTop(newTopKey: Any) {

    // Don't do anything if a change won't be visible.
    if (newTopKey == history.top<Any>()) return

    // Entries above the match are popped and saved, the match is removed, then they are pushed
    // back with the match on top.
    val builder = history.buildUpon()

    var foundKey: Any? = null
    val iterator = history.iterator()
    var index = 0
    val keysAbove = ArrayList<Any?>()

    while (iterator.hasNext()) {
        if (iterator.next() != newTopKey) index++
        else {
            for (i in 0 until index) {
                keysAbove.add(0, builder.pop())
            }
            foundKey = builder.pop()
            break
        }
    }

    if (foundKey != null) {
        builder.pushAll(keysAbove)
        builder.push(foundKey)
        // REPLACE, because the history is only reordered and gains no new screen.
        setHistory(builder.build(), Direction.REPLACE)
    } else {
        // We didn't find the key, push it to the top.
        builder.push(newTopKey)
        setHistory(builder.build(), Direction.FORWARD)
    }
}
