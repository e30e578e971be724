package com.fenlazo

import java.util.regex.Pattern

object RegexUtils {

    /**
     * True when the whole input matches the regex.
     */
    @JvmStatic
    fun isMatch(regex: String, input: CharSequence?): Boolean =
        input != null && Pattern.matches(regex, input)
}
