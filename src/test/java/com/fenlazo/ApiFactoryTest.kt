/*
 * Checks under Robolectric that the ad and A/B-test Retrofit factories send GET requests to a
 * local MockWebServer and parse its JSON replies into beans.
 */
package com.fenlazo

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.fenlazo.abtest.net.ApiFactory as TestApiFactory
import com.fenlazo.ad.net.ApiFactory as AdApiFactory

/** The factories' requests reach the game's server on this machine through the setting. */
@RunWith(RobolectricTestRunner::class)
class ApiFactoryTest {
    private val server = MockWebServer()

    @Before
    fun setUp() {
        startProcess()
        // This must come before a factory is built, because BaseApiFactory makes its client in the
        // constructor and only then swaps in the mock server's scheme, host and port.
        System.setProperty(BaseApiFactory.SERVER_URL_PROPERTY, server.url("/").toString())
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun adConfigIsFetchedAndParsed() {
        server.enqueue(MockResponse().setBody(
            """{"mediation":{"channel":"admob","config":{"k":"v"}},"groups":[{"type":"native","units":[{"unit_id":"u"}]}]}"""
        ))
        val data = AdApiFactory().getADApi().getADConfig("p1", "u1", "US", "2.0.2", "3").blockingFirst()

        assertEquals("admob", data.mediation!!.channel)
        assertEquals(mapOf("k" to "v"), data.mediation!!.config)
        assertEquals("u", data.groups!!.single().units!!.single().unitId)
        val request = server.takeRequest()
        assertEquals("GET", request.method)
        // The first argument becomes a path segment, and the other four become the query
        // parameters userId, country, appVersion and day, in that order.
        assertEquals("/api/v1/mediation/p1?userId=u1&country=US&appVersion=2.0.2&day=3", request.path)
        // The app version also travels as a header.
        assertEquals("2.0.2", request.headers["appVersion"])
    }

    @Test
    fun abTestInfoIsFetchedAndParsed() {
        server.enqueue(MockResponse().setBody("""{"data":{"k":"v"},"tags":{"t1":["k"]}}"""))
        val info = TestApiFactory().testApi!!.adForABTest("p1", "u1", "US", "2.0.2", "0").blockingFirst()

        assertEquals(mapOf("k" to "v"), info.data)
        assertEquals("t1", info.getTag("k"))
        assertEquals("/api/v1/abtest/p1?userId=u1&country=US&appVersion=2.0.2&day=0", server.takeRequest().path)
    }
}
