// Working replacement for MMKV, whose native library cannot load here: one key-value store per
// id, kept in the app's own storage (a SharedPreferences file "mmkv_<id>"), so values outlive
// the object. Bytes are kept as Base64.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64

class MMKV private constructor(private val prefs: SharedPreferences) {

    fun encode(key: String?, value: String?) = edit { if (value == null) remove(key) else putString(key, value) }

    fun encode(key: String?, value: Long) = edit { putLong(key, value) }

    fun encode(key: String?, value: Int) = edit { putInt(key, value) }

    fun encode(key: String?, value: Boolean) = edit { putBoolean(key, value) }

    fun encode(key: String?, value: Float) = edit { putFloat(key, value) }

    fun encode(key: String?, value: ByteArray?) =
        edit { if (value == null) remove(key) else putString(key, Base64.encodeToString(value, Base64.NO_WRAP)) }

    /**
     * Like the other decode methods, this throws ClassCastException if the key holds another type,
     * where MMKV itself does not throw.
     */
    fun decodeString(key: String?, defaultValue: String?): String? = prefs.getString(key, defaultValue)

    fun decodeLong(key: String?, defaultValue: Long) = prefs.getLong(key, defaultValue)

    fun decodeInt(key: String?, defaultValue: Int) = prefs.getInt(key, defaultValue)

    fun decodeBool(key: String?, defaultValue: Boolean) = prefs.getBoolean(key, defaultValue)

    fun decodeFloat(key: String?, defaultValue: Float) = prefs.getFloat(key, defaultValue)

    fun decodeBytes(key: String?, defaultValue: ByteArray?): ByteArray? =
        prefs.getString(key, null)?.let { Base64.decode(it, Base64.NO_WRAP) } ?: defaultValue

    fun containsKey(key: String?) = prefs.contains(key)

    fun removeValueForKey(key: String?) = edit { remove(key) }

    fun removeValuesForKeys(keys: Array<String>) = edit { keys.forEach { remove(it) } }

    private fun edit(change: SharedPreferences.Editor.() -> Unit): Boolean =
        prefs.edit().apply(change).commit()

    companion object {
        private var context: Context? = null

        /** Must run before any store is opened; returns where the stores live. */
        @JvmStatic
        fun initialize(context: Context): String {
            this.context = context.applicationContext
            // Gives the SharedPreferences folder, not the mmkv folder under filesDir that MMKV
            // returns.
            return context.applicationContext.filesDir.parent + "/shared_prefs"
        }

        @JvmStatic
        fun defaultMMKV() = mmkvWithID("mmkv.default")

        @JvmStatic
        fun mmkvWithID(id: String): MMKV {
            val ctx = checkNotNull(context) { "You should Call MMKV.initialize() first." }
            return MMKV(ctx.getSharedPreferences("mmkv_$id", Context.MODE_PRIVATE))
        }
    }
}
