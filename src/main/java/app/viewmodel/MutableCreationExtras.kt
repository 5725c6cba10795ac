/*
 * Editable extras that start from a copy of another extras' entries, so set changes only this
 * object's own map.
 */
package app.viewmodel

class MutableCreationExtras(initialExtras: CreationExtras = CreationExtras.Empty) : CreationExtras() {
    init {
        map.putAll(initialExtras.map)
    }

    override fun get(key: Key) = map[key]

    fun <T> set(key: Key, t: T?) {
        map[key] = t
    }
}
