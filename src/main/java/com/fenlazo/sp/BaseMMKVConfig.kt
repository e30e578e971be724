/*
 * Wraps an MMKV store that each subclass supplies through kv. Every typed put and get maps to MMKV
 * encode and decode calls, with defaults of "", false, 0, 0L, 0f or an empty array. For timed
 * strings, putString with validTime also stores an end timestamp under key + "_endTs".
 * getStringByValidTime checks that timestamp and deletes both keys once it has passed. Plain
 * getString ignores the stamp, so timed values should be read only through getStringByValidTime.
 */
package com.fenlazo.sp

import com.fenlazo.TimeUtils
import com.tencent.mmkv.MMKV

/**
 * desc:对MMKV的封装
 */
abstract class BaseMMKVConfig {
    abstract val kv: MMKV

    fun putString(key: String?, value: String?) {
        kv.encode(key, value)
    }
    /**
     * 此方法存储的数据，在读取时需要判断时效性，必需使用getStringByValidTime方法进行读取
     */
    fun putString(key: String, value: String?, validTime: Long) {
        // With a now of 1000 and a validTime of 500, "token_endTs" holds 1500 and "token" holds
        // the value.
        kv.encode(key + "_endTs", TimeUtils.getNowMills() + validTime)
        kv.encode(key, value)
    }

    fun putLong(key: String?, value: Long) {
        kv.encode(key, value)
    }

    fun putInt(key: String?, value: Int) {
        kv.encode(key, value)
    }

    fun putBytes(key: String?, value: ByteArray?) {
        kv.encode(key, value)
    }

    fun putBoolean(key: String?, value: Boolean) {
        kv.encode(key, value)
    }

    fun putFloat(key: String?, value: Float) {
        kv.encode(key, value)
    }

    fun getString(key: String?): String {
        return getString(key, "")
    }

    /**
     * 获取指定时效的存储数据
     * @param key 需要获取的key
     * 此方法存储的数据，在读取时需要判断时效性，请尽量使用putString(String key, String value, long validTime)存入
     * @return 数据未过期则返回数据，数据过期则返回空并删除本地数据
     */
    fun getStringByValidTime(key: String): String {
        val k = "${key}_endTs"
        // A key that was never stored with validTime reads 0L here. It is therefore treated as
        // expired, and it is removed.
        val ts = getLong(k, 0L)
        // The comparison is strict, so a read exactly at the stored end time still returns the
        // value. For example, with an end of 1500, a read at 1500 returns it and a read at 1501
        // clears both keys.
        if (TimeUtils.getNowMills() > ts) {
            remove(k)
            remove(key)
            return ""
        }
        return getString(key, "")
    }

    fun getString(key: String?, defaultValue: String?) =
        kv.decodeString(key, defaultValue)!!

    fun getBoolean(key: String?): Boolean {
        return getBoolean(key, false)
    }

    fun getBoolean(key: String?, defaultValue: Boolean): Boolean {
        return kv.decodeBool(key, defaultValue)
    }

    fun getInt(key: String?): Int {
        return getInt(key, 0)
    }

    fun getBytes(key: String?): ByteArray {
        // A missing key returns an empty array rather than null.
        return kv.decodeBytes(key, ByteArray(0))?:ByteArray(0)
    }

    fun getInt(key: String?, defaultValue: Int): Int {
        return kv.decodeInt(key, defaultValue)
    }

    fun getLong(key: String?): Long {
        return getLong(key, 0L)
    }

    fun getLong(key: String?, defaultValue: Long): Long {
        return kv.decodeLong(key, defaultValue)
    }

    fun getFloat(key: String?): Float {
        return getFloat(key, 0.0f)
    }

    fun getFloat(key: String?, defaultValue: Float): Float {
        return kv.decodeFloat(key, defaultValue)
    }

    fun contains(key: String?): Boolean {
        return kv.containsKey(key)
    }

    fun has(key: String?): Boolean {
        // Behaves the same as contains.
        return kv.containsKey(key)
    }

    fun remove(key: String?) {
        kv.removeValueForKey(key)
    }

    fun removeKeys(keys: Array<String>) {
        // Removes all the given keys in one MMKV call.
        kv.removeValuesForKeys(keys)
    }

}
