/*
 * Packs the outcome of a purchase event into a Bundle and passes it to report under the given
 * event name.
 */
package com.fenlazo.firebase.util

import android.os.Bundle
import com.fenlazo.toInt

object FirebaseReportUtil {
    fun reportPurchase(
        eventName: String,
        state: Boolean,
        cost: Long? = null,
        sku: String? = null,
        reconnect: Boolean? = null
    ) {
        val bundle = Bundle()
        bundle.putInt("success", state.toInt())
        if (reconnect != null) {
            bundle.putInt("reconnect", reconnect.toInt())
        }
        // The cost is narrowed with Long.toInt(), which keeps only the low 32 bits, so values
        // outside the Int range wrap.
        if (cost !=null){
            bundle.putInt("cost", cost.toInt())
        }
        // A null, empty or whitespace-only sku is left out of the bundle.
        if (!sku.isNullOrBlank()) {
            bundle.putString("sku", sku)
        }
        report(eventName,bundle)
    }

    fun report(key : String, value: Bundle?) {
        //不做任何处理
    }

}
