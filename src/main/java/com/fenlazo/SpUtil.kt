package com.fenlazo

import com.fenlazo.sp.BaseMMKVConfig
import com.tencent.mmkv.MMKV
import kotlin.LazyThreadSafetyMode

/**
 * Reads and writes go to MMKV's default instance. intance is built once under a lock.
 */
class SpUtil : BaseMMKVConfig() {
    override val kv: MMKV
        get() = MMKV.defaultMMKV()

    companion object {
        val intance: SpUtil by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SpUtil() }

        // Kotlin callers also write getIntance(); Java reaches the property getter.
        @JvmName("intance")
        fun getIntance(): SpUtil = intance
    }
}
