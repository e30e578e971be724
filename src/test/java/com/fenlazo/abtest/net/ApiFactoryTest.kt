package com.fenlazo.abtest.net

import com.fenlazo.BaseApiFactory
import com.fenlazo.startProcess
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiFactoryTest {
    private val server = MockWebServer()

    @Before
    fun setUp() {
        startProcess()
        System.setProperty(BaseApiFactory.SERVER_URL_PROPERTY, server.url("/").toString())
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun abTestInfoIsFetchedAndParsed() {
        server.enqueue(MockResponse().setBody("""{"data":{"k":"v"},"tags":{"t1":["k"]}}"""))
        val info = ApiFactory().testApi!!.adForABTest("p1", "u1", "US", "2.0.2", "0").blockingFirst()

        assertEquals(mapOf("k" to "v"), info.data)
        assertEquals("t1", info.getTag("k"))
        val request = server.takeRequest()
        assertEquals("GET", request.method)
        assertEquals("/api/v1/abtest/p1?userId=u1&country=US&appVersion=2.0.2&day=0", request.path)
    }
}
