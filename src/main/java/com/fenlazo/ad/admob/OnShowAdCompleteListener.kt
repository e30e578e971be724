/*
 * Single-method callback for signalling that showing an ad has completed.
 */
package com.fenlazo.ad.admob

interface OnShowAdCompleteListener {
    fun onShowAdComplete()
}
