/*
 * Maps each kind of failure through ExceptionFactory.create and checks its code. Connect, timeout
 * and unknown-host errors give 1002, an HTTP error gives 1003, and JSON and parse errors give
 * 1001. A ServerException keeps its own code, and anything else gives 1000.
 */
package com.fenlazo.exception

import com.fenlazo.startProcess
import com.google.gson.JsonSyntaxException
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException

@RunWith(RobolectricTestRunner::class)
class ExceptionFactoryTest {

    @Before
    fun setUp() = startProcess()

    @Test
    fun errorsMapToTheirCodes() {
        // The order here matches the expected list below; the ServerException's code, 42, passes
        // through unchanged.
        val codes = listOf(
            ConnectException(), SocketTimeoutException(), UnknownHostException(),
            HttpException(Response.error<Any>(500, "".toResponseBody())),
            JsonSyntaxException("x"), JSONException("x"), ParseException("x", 0),
            ExceptionFactory.ServerException(42, "m"), IllegalStateException(),
        ).map { ExceptionFactory.create(it).code }
        assertEquals(listOf(1002, 1002, 1002, 1003, 1001, 1001, 1001, 42, 1000), codes)
    }
}
