/*
 * Names the supported ad mediation platforms as string constants, with None meaning no platform.
 */
package com.fenlazo.ad

object ADPlatform {
    const val None = "None"
    const val Max = "Max"
    const val Admob = "Admob"
    const val Ironsource = "Ironsource"
}
