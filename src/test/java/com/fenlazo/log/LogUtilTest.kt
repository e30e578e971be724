/*
 * Checks LogUtil output through Robolectric's ShadowLog. Messages longer than 4000 characters are
 * split into chunks of at most 4000, and nothing is logged after init(false). json prints indented
 * JSON inside a box-drawn frame. Response.toString gives its JSON, with empty msg and message by
 * default.
 */
package com.fenlazo.log

import com.fenlazo.startProcess
import com.fenlazo.utils.Response
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LogUtilTest {
    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Before
    fun setUp() = startProcess()

    @Test
    fun longMessagesAreSplitAt4000AndNothingIsPrintedWhenOff() {
        LogUtil.d("long", "a".repeat(4000) + "b".repeat(10))
        // 4010 characters become a chunk of 4000 and a chunk of 10.
        assertEquals(listOf("a".repeat(4000), "b".repeat(10)), logs("long"))

        LogUtil.init(false)
        // finally turns logging back on even if the call throws, so later tests still get output.
        try {
            LogUtil.d("off", "x")
        } finally {
            LogUtil.init(true)
        }
        assertTrue(logs("off").isEmpty())
    }

    @Test
    fun responseIsItsJsonAndJsonIsLoggedPrettyInAFrame() {
        val response = Response<String>().apply { result = "r"; code = 0 }
        assertEquals("""{"result":"r","code":0,"msg":"","message":""}""", response.toString())

        LogUtil.json("json", response.toString())
        val lines = logs("json")
        assertTrue(lines.first().startsWith("╔") && lines.last().startsWith("╚"))
        assertEquals(
            listOf("║ ", "║ {", "║     \"result\": \"r\",", "║     \"code\": 0,", "║     \"msg\": \"\",", "║     \"message\": \"\"", "║ }"),
            lines.subList(1, lines.size - 1)
        )
    }
}
