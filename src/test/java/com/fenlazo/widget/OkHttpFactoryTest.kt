/*
 * Tests the clients built by OkHttpFactory.create by sending calls to a local MockWebServer under
 * Robolectric and checking what the server recorded, what the caller received and what was logged.
 * Each test queues the server's answers before calling get, which always asks for /x. startProcess
 * runs before every test, and the server shuts down after it.
 */
package com.fenlazo.widget

import com.fenlazo.SpUtil
import com.fenlazo.startProcess
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class OkHttpFactoryTest {
    private val server = MockWebServer()

    private fun get(client: OkHttpClient) = client.newCall(Request.Builder().url(server.url("/x")).build()).execute()

    @Before
    fun setUp() = startProcess()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun everyRequestCarriesTheCommonHeaders() {
        // Three days before now, so the day header is expected as "3".
        val installed = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -3) }.timeInMillis
        SpUtil.intance.putLong("user_installed_time", installed)
        val locale = Locale.getDefault()
        // The French-Canadian default lasts only while create runs. The request is sent after
        // finally restores the old default, so the CA and fr headers must be taken when the client
        // is built.
        Locale.setDefault(Locale.CANADA_FRENCH)
        val client = try { OkHttpFactory.create() } finally { Locale.setDefault(locale) }
        server.enqueue(MockResponse())
        get(client).close()

        val headers = server.takeRequest().headers
        assertEquals(RuntimeEnvironment.getApplication().packageName, headers["packageName"])
        assertEquals("2.0.2", headers["appVersion"])
        assertEquals("CA", headers["country"])
        assertEquals("fr", headers["language"])
        assertEquals(TimeZone.getDefault().id, headers["timezone"])
        assertEquals("3", headers["day"])
        assertEquals("application/json;charset=UTF-8", headers["Content-Type"])
    }

    @Test
    fun requestInterceptorAddsQueryAndAnswers666WhenAHeaderIsRejected() {
        server.enqueue(MockResponse())
        get(OkHttpFactory.create(RequestInterceptor(queryParam = hashMapOf("a" to "1")))).close()
        assertEquals("/x?a=1", server.takeRequest().path)

        // OkHttp rejects a header value holding a newline. The client is expected to answer 666
        // with body {} instead of throwing, and the server count stays at the one earlier request.
        val failed = get(OkHttpFactory.create(RequestInterceptor(hashMapOf("bad" to "a\nb"))))
        assertEquals(666, failed.code)
        assertEquals("{}", failed.body!!.string())
        assertEquals(1, server.requestCount)
    }

    @Test
    fun exchangeIsLoggedInAFrameWhileTheCallerReadsTheWholeBody() {
        // About 20,000 characters, so logging must leave the body whole for the caller.
        val body = """{"a":"${"x".repeat(20_000)}"}"""
        server.enqueue(MockResponse().setBody(body))
        assertEquals(body, get(OkHttpFactory.create()).body!!.string())

        val lines = ShadowLog.getLogsForTag("netLog").map { it.msg }
        assertTrue(lines.first().startsWith("╔") && lines.last().startsWith("╚"))
        assertTrue(lines.subList(1, lines.size - 1).all { it.startsWith("║ ") })
        assertTrue(lines.any { it.endsWith("GET\t${server.url("/x")}") })
        assertTrue(lines.any { it.endsWith("200, response = $body") })
    }

    @Test
    fun aFailedAnswerIsRetriedAndTheCallerGetsTheNextOne() {
        server.enqueue(MockResponse().setResponseCode(500))
        server.enqueue(MockResponse().setBody("ok"))
        // One retry after the 500, so the server sees two requests and the caller gets the second
        // answer.
        val response = get(OkHttpFactory.create(retryTimes = 1))
        assertEquals(200, response.code)
        assertEquals("ok", response.body!!.string())
        assertEquals(2, server.requestCount)
    }
}
