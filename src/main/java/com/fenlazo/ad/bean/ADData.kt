package com.fenlazo.ad.bean

import com.google.gson.annotations.SerializedName

/**
 * The mediation config from getADConfig.
 */
class ADData(
        @SerializedName("mediation")
        var mediation: Mediation? = null,
        @SerializedName("groups")
        var groups: ArrayList<BaseGroup>? = null
)
