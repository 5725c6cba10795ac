/*
 * Copy-on-write helpers for read-only maps. Each returns a new map and leaves the receiver
 * unchanged, with a shortcut when the receiver is empty. The exception is getOrSet, which changes
 * its map in place.
 */
package com.zenmelin.puppr.misc

fun <K, V> Map<K, V>.copyPut(key: K, value: V): Map<K, V> {
  val map = this
  return when {
    map.isEmpty() -> mapOf(key to value)
    else ->
        map.toMutableMap().apply { put(key, value) }
  }
}

/**
 * The lambda works on a private copy, and toMap copies again, so the returned map is detached from
 * the one the lambda changed.
 */
inline fun <K, V> Map<K, V>.copyAndMutate(mutate: (MutableMap<K, V>) -> Unit): Map<K, V> {
  return this.toMutableMap().apply { mutate(this) }.toMap()
}

/**
 * On duplicate keys the later pair wins, as with putAll.
 */
fun <K, V> Map<K, V>.copyPutAll(pairs: Sequence<Pair<K, V>>): Map<K, V> {
  val map = this
  return when {
    map.isEmpty() -> pairs.toMap()
    else ->
        map.toMutableMap().apply { putAll(pairs) }
  }
}

fun <K, V> Map<K, V>.copyPutAll(pairs: Iterable<Pair<K, V>>): Map<K, V> {
  val map = this
  return when {
    map.isEmpty() -> pairs.toMap()
    else ->
      map.toMutableMap().apply { putAll(pairs) }
  }
}

fun <K, V> Map<K, V>.copyPutAll(pairs: Array<out Pair<K, V>>): Map<K, V> {
  val map = this
  return when {
    map.isEmpty() -> pairs.toMap()
    else ->
      map.toMutableMap().apply { putAll(pairs) }
  }
}

fun <K, V> Map<K, V>.copyPutAll(from: Map<out K, V>): Map<K, V> {
  val map = this
  return when {
    map.isEmpty() -> from.toMap()
    else ->
      map.toMutableMap().apply { putAll(from) }
  }
}

fun <K, V> Map<K, V>.copyRemove(key: K): Map<K, V> {
  val map = this
  return when {
    map.isEmpty() -> mapOf()
    // A single-entry map either becomes empty or is copied unchanged, without building a mutable
    // map.
    map.size == 1 -> {
      if (map.containsKey(key)) {
        mapOf()
      } else {
        this.toMap()
      }
    }
    else ->
      map.toMutableMap().apply { remove(key) }
  }
}

fun <K, V> MutableMap<K, V>.getOrSet(key: K, newInstance: () -> V): V {
  // A stored null counts as missing, so newInstance runs again and overwrites it.
  return this[key] ?: newInstance().also { put(key, it) }
}
