/*
 * Converts booleans to 1 or 0 and dp to rounded pixels, and reads the screen width.
 */
package com.fenlazo

import android.content.Context

fun Boolean.toInt(): Int = if (this) 1 else 0

fun dip2px(context: Context, dp: Int): Int =
    (dp * context.resources.displayMetrics.density + 0.5f).toInt()

fun screenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
