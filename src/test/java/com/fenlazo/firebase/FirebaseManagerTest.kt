/*
 * Runs FirebaseManager against a MockWebServer that answers every request with an empty JSON
 * object, and checks the token upload to the register path. The server starts once per class, and
 * its URL is placed under BaseApiFactory's server URL property before any test starts the process.
 * A token is POSTed and stored only when it differs from the stored one. That holds whether the
 * token comes from the startup fetch, refreshToken or the messaging service's onNewToken.
 */
package com.fenlazo.firebase

import com.fenlazo.BaseApiFactory
import com.fenlazo.SpUtil
import com.fenlazo.firebase.service.BDFirebaseMessagingService
import com.fenlazo.idleMain
import com.fenlazo.startProcess
import com.google.firebase.messaging.FirebaseMessaging
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class FirebaseManagerTest {

    @Before
    fun setUp() = startProcess()

    private fun stored() = SpUtil.intance.getString(FirebaseConst.FIREBASE_MESSAGING_TOKEN)

    /** The token body POSTed to the register path, or null when nothing is sent. */
    private fun sentToken(timeoutMs: Long = 5000): String? =
        server.takeRequest(timeoutMs, TimeUnit.MILLISECONDS)?.run {
            assertEquals("POST /api/v1/fcm/register", "$method $path")
            body.readUtf8()
        }

    @Test
    fun startUploadsTheTokenOnlyWhenItChanged() {
        idleMain() // App start ran FirebaseManager.init; its token fetch completes here
        val token = FirebaseMessaging.getInstance().token.result
        assertEquals("{\"fcm_token\":\"$token\"}", sentToken())
        // After upload the token is kept in preferences, and later tokens are compared against it.
        assertEquals(token, stored())

        FirebaseManager.refreshToken()
        idleMain()
        // refreshToken gets the same token, which matches the stored one, so no request arrives
        // within 300 ms.
        assertNull(sentToken(300))
    }

    @Test
    fun newTokenFromTheServiceIsStoredAndSentOnce() {
        idleMain()
        // Drains the startup upload, so the next takeRequest sees only requests made by this test.
        sentToken()
        val service = Robolectric.buildService(BDFirebaseMessagingService::class.java).create().get()
        // Passing the stored token sends nothing.
        service.onNewToken(stored())
        assertNull(sentToken(300))

        service.onNewToken("token-2")
        assertEquals("{\"fcm_token\":\"token-2\"}", sentToken())
        assertEquals("token-2", stored())
    }

    companion object {
        /**
         * One server is shared by every test in the class.
         */
        private val server = MockWebServer()

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = MockResponse().setBody("{}")
            }
            server.start()
            System.setProperty(BaseApiFactory.SERVER_URL_PROPERTY, server.url("/").toString())
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.shutdown()
    }
}
