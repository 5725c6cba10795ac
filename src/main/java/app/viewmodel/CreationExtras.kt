/*
 * A keyed bag of extras backed by one mutable map, where each subclass decides how get reads that
 * map.
 */
package app.viewmodel

abstract class CreationExtras {
    interface Key

    public val map: MutableMap<Key, Any?> = mutableMapOf()

    public abstract operator fun get(key: Key): Any?

    /**
     * Empty [CreationExtras]: [get] always returns `null`.
     */
    public object Empty : app.viewmodel.CreationExtras() {
        override fun get(key: Key): Any? = null
    }
}
