/*
 * Gson-mapped group holding a fake flag, a type string and an optional list of placement units.
 */
package com.fenlazo.ad.bean

import com.google.gson.annotations.SerializedName

open class BaseGroup(
        @SerializedName("fake")
        var fake: Int = 0,
        @SerializedName("type")
        var type: String = "",
        @SerializedName("units")
        var units: ArrayList<PlacementUnit>? = null
) {
}
