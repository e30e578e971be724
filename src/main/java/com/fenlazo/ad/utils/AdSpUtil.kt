/*
 * Gives ad code an MMKV store with the ID "Ad", reached through one lazily created shared
 * instance.
 */
package com.fenlazo.ad.utils

import com.fenlazo.sp.BaseMMKVConfig
import com.tencent.mmkv.MMKV

class AdSpUtil : BaseMMKVConfig() {

    /**
     * The getter looks up the store on each access and does not keep it in a field.
     */
    override val kv: MMKV get() {
        return MMKV.mmkvWithID("Ad")
    }

    companion object {
        //伪单例
        val instance: AdSpUtil by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { AdSpUtil() }
    }
}
