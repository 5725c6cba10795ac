/*
 * Routes MaterialPreferences' save calls to three setters that the implementer supplies. Reads
 * stay with StorageModule's getters, which the implementer also provides.
 */
package storage

import com.yarolegovich.mp.io.StorageModule

/**
 * The preference screens' storage (MaterialPreferences' StorageModule) for stores that act on a
 * value rather than keep it: each save goes to setBoolean, setInt or setString. String sets are
 * not stored.
 */
interface PreferenceStorage : StorageModule {
    fun setBoolean(key: String?, value: Boolean)
    fun setInt(key: String?, value: Int)
    fun setString(key: String?, value: String?)

    /**
     * Each save forwards directly, so the key and the value reach the setter unchanged, nulls
     * included.
     */
    override fun saveBoolean(key: String?, value: Boolean) = setBoolean(key, value)
    override fun saveInt(key: String?, value: Int) = setInt(key, value)
    override fun saveString(key: String?, value: String?) = setString(key, value)

    override fun saveStringSet(key: String?, value: MutableSet<String>?) {
        TODO("not implemented")
    }

    override fun getStringSet(key: String?, defaultVal: MutableSet<String>?): MutableSet<String>? {
        TODO("not implemented")
    }
}
