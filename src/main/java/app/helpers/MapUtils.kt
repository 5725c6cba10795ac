package app.helpers

/**
 * Never modifies the receiver. An empty map yields a read-only single-entry map.
 */
fun Map<*, *>.withEntry(key: Any?, value: Any?) =
    when (size) {
        0 -> mapOf(key to value)
        else -> toMutableMap().apply { put(key, value) }
    }

/**
 * A stored null is treated as absent and replaced.
 */
fun <K, V> MutableMap<K, V>.getOrPutValue(key: K, newInstance: () -> V): V {
    var value = get(key)
    if (value == null) {
        value = newInstance()
        put(key, value)
    }
    return value
}
