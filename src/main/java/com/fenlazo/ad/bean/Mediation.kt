/*
 * Gson-mapped mediation entry: a required channel name and a string-to-string config map.
 */
package com.fenlazo.ad.bean

import com.google.gson.annotations.SerializedName

data class Mediation(
        @SerializedName("channel")
        var channel: String,
        @SerializedName("config")
        var config: HashMap<String, String>,
) {
}
