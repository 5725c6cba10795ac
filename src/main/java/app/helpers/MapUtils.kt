package app.helpers

/**
 * Never modifies map. An empty map yields a read-only single-entry map.
 */
fun <K, V> withEntry(map: Map<K, V>, key: K, value: V): Map<K, V> =
    when (map.size) {
        0 -> mapOf(key to value)
        else -> map.toMutableMap().apply { put(key, value) }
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
    return value as V
}
