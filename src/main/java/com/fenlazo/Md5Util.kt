package com.fenlazo

import java.security.MessageDigest

object Md5Util {

    /**
     * Lower-case hex of the UTF-8 bytes' MD5, 32 characters.
     */
    @JvmStatic
    fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray())
            .joinToString("") { "%02x".format(it) }
}
