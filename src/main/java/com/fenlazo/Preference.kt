/*
 * Provides a property delegate that reads and writes one key in the private SharedPreferences file
 * named "default". The runtime type of the default value decides which typed getter and putter are
 * used. Only Long, String, Int, Boolean and Float are handled.
 */
package com.fenlazo

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * name is the stored key, and default serves both as the fallback value and as the type selector.
 */
class Preference<T>(val context: Context, val name: String, val default: T) :
    ReadWriteProperty<Any?, T> {

    /**
     * Uses an empty key.
     */
    constructor(context: Context, t: T) : this(context, "", t)

    /**
     * 默认的SharedPreferences
     */
    private val prefs: SharedPreferences by lazy { context.getSharedPreferences("default", Context.MODE_PRIVATE) }

    /**
     * Each read goes to SharedPreferences, and the property's own name is never used.
     */
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return findPreference(name, default)
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        putPreference(name, value)
    }

    @Suppress("UNCHECKED_CAST")
    private fun <U> findPreference(name: String, default: U): U = with(prefs) {
        // A default of 0 reads through getInt, while a default of 0L reads through getLong; any
        // other default type throws on read.
        val res: Any = when (default) {
            is Long -> getLong(name, default)
            is String -> getString(name, default) as String
            is Int -> getInt(name, default)
            is Boolean -> getBoolean(name, default)
            is Float -> getFloat(name, default)
            else -> throw IllegalArgumentException("This type can be saved into Preferences")
        }
        return res as U
    }

    /**
     * 根据name名字保存
     * @param name
     * @param value
     */
    private fun <U> putPreference(name: String, value: U) = with(prefs.edit()) {
        // The value's runtime type picks the putter, and a null value falls into the throwing
        // branch; apply writes asynchronously.
        when (value) {
            is Long -> putLong(name, value)
            is String -> putString(name, value)
            is Int -> putInt(name, value)
            is Boolean -> putBoolean(name, value)
            is Float -> putFloat(name, value)
            else -> throw IllegalArgumentException("This type can be saved into Preferences")
        }.apply()
    }
}
