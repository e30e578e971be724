package com.fenlazo.exception

/**
 * The error handed to callers: a code from ExceptionFactory (or the server's) and a message.
 */
class ApiException(throwable: Throwable, val code: Int, override val message: String) :
    Exception(message, throwable) {

    override fun toString(): String {
        return "ApiException(code=$code, message=$message)"
    }
}
