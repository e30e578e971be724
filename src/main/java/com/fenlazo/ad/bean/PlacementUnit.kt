package com.fenlazo.ad.bean

import com.google.gson.annotations.SerializedName

/**
 * One ad unit of a group.
 */
class PlacementUnit(
        @SerializedName("unit_id")
        var unitId: String = ""
)
