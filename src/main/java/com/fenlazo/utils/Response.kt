/*
 * Generic reply wrapper: nullable result, code defaulting to -1, two message strings, printed as
 * Gson JSON.
 */
package com.fenlazo.utils

import com.google.gson.Gson

class Response<T> {
    var result: T? = null
    var code: Int = -1
    var msg: String = ""
    var message: String = ""

    override fun toString(): String {
        return Gson().toJson(this)
    }
}
