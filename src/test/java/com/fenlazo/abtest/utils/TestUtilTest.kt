/*
 * Feeds A/B-test configs through Gson into TestUtil and checks what is stored: the user's bucket,
 * which params pass the version and country filters, how tags are merged, sorted and sent to
 * Firebase, and how version strings become nine-digit numbers.
 */
package com.fenlazo.abtest.utils

import com.fenlazo.SpUtil
import com.fenlazo.abtest.bean.TestConfigBean
import com.fenlazo.abtest.bean.TestInfo
import com.fenlazo.firebase.FirebaseManager
import com.fenlazo.startProcess
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.math.BigInteger
import java.security.MessageDigest
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class TestUtilTest {
    private val sp get() = SpUtil.intance

    /** Layer L puts every user in bucket tag "b". */
    private val layerL = """[{"id":"L","buckets":[${List(100) { "\"b\"" }.joinToString(",")}]}]"""

    /**
     * Builds one param's JSON with groups tagged a and b; version_num 002000000 encodes 2.0.0, and
     * country defaults to an empty list.
     */
    private fun p(key: String, v: String, ver: String = "002000000", country: String? = "[]", extra: String = "") =
        """{"key":"$key",$extra"boundary":{"version_num":"$ver","country":$country},""" +
            """"value":[{"tag":"a","value":"$v"},{"tag":"b","value":"B"}]}"""

    /** The server's config through Gson into TestUtil, as the app does; returns what was stored. */
    private fun assign(params: List<String>, layers: String = layerL, id: String = "user-1"): TestInfo {
        val json = """{"status":{"code":0},"data":{"layers":$layers,"params":[${params.joinToString(",")}]}}"""
        TestUtil.getTestType(RuntimeEnvironment.getApplication(), id, Gson().fromJson(json, TestConfigBean::class.java).data)
        return TestSPUtil.getTestInfo()
    }

    @Before
    fun setUp() = startProcess()

    @Test
    fun serverConfigGivesTheUsersBucketGroupAndIsStored() {
        val groups = (0..99).joinToString(",") { """{"tag":"t$it","value":"v$it"}""" }
        val layer = """[{"id":"X","buckets":[${(0..99).joinToString(",") { "\"t$it\"" }}]}]"""
        val info = assign(listOf("""{"key":"k","layer_id":"X","boundary":{"version_num":"002000002","country":[]},"value":[$groups]}"""), layer, "user-42")

        // The expected bucket repeats the assignment rule: the MD5 of the layer id followed by the
        // user id, bytes 8 to 15 read as an unsigned number, modulo 100, picks tag t<n> and value
        // v<n>.
        val md5 = MessageDigest.getInstance("MD5").digest("Xuser-42".toByteArray())
        val bucket = BigInteger(1, md5.copyOfRange(8, 16)).mod(BigInteger.valueOf(100)).toInt()
        assertEquals(mapOf("k" to "v$bucket"), info.data)
        assertEquals("t$bucket", info.getTag("k"))
        // After assignment the current and latest stored configs are equal, and the old tags map
        // records key k with its tag.
        assertEquals(sp.getString("sp_curr_ab_test_key"), sp.getString("sp_latest_ab_test_key"))
        assertTrue(sp.getString("sp_old_tags_map_key").contains("\"k\":\"t$bucket\""))
    }

    @Test
    fun paramsAreFilteredByVersionAndCountryAndOnePerKeyWins() {
        val c = Locale.getDefault().country
        // Expected winners: for tie, the narrowest country list containing the locale beats the
        // empty and two-country lists; for ver, 002000002 wins while 002000003 is filtered out;
        // null or non-matching countries drop the key; an expired param keeps its first group's
        // value.
        val info = assign(listOf(
            p("tie", "wide"), p("tie", "two", country = """["ZZ","$c"]"""), p("tie", "narrow", country = """["$c"]"""),
            p("ver", "old", "001009009"), p("ver", "new", "002000002"), p("ver", "future", "002000003"),
            p("nullCountry", "x", country = null), p("elsewhere", "x", country = """["ZZ"]"""),
            p("live", "x", extra = """"layer_id":"L","""), p("live", "x", "001000000", extra = """"layer_id":"L","""),
            p("expired", "first", extra = """"layer_id":"L","expired":"1","""),
        ))
        assertEquals(mapOf("tie" to "narrow", "ver" to "new", "live" to "B", "expired" to "first"), info.data)
        // Only the layered, unexpired key is tagged, under its bucket tag b.
        assertEquals(mapOf("b" to listOf("live")), info.tags)
    }

    @Test
    fun tagsStaySortedLoseARemovedKeysTagAndReachFirebaseOnceUp() {
        fun tagged(tag: String, key: String) = TestInfo(hashMapOf(), hashMapOf(tag to arrayListOf(key)))
        TestSPUtil.saveAppTags2Sp("x", tagged("bc", "x"))
        TestSPUtil.saveAppTags2Sp("k", assign(listOf(p("k", "x", extra = """"layer_id":"L","""))))
        TestSPUtil.saveAppTags2Sp("y", tagged("a", "y"))
        // The tags from all keys are sorted and joined, each followed by a semicolon.
        assertEquals("a;b;bc;", sp.getString("sp_test_tags_key"))

        val props = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).userProperties
        props.remove("abTestTag")
        // With initSuccess false the property isn't sent; it is set back to true in finally so the
        // next call can send it.
        FirebaseManager.initSuccess = false
        try {
            ReportUtil.reportUserProperty()
        } finally {
            FirebaseManager.initSuccess = true
        }
        assertNull(props["abTestTag"])
        ReportUtil.reportUserProperty()
        assertEquals("a;b;bc;", props["abTestTag"])

        // Saving an empty TestInfo for k drops its tag b and keeps the others.
        TestSPUtil.saveAppTags2Sp("k", TestInfo())
        assertEquals("a;bc;", sp.getString("sp_test_tags_key"))
    }

    @Test
    fun paramsSortByBoundaryVersion() {
        val params = Gson().fromJson("""{"params":[${p("k", "new")},${p("k", "old", "001000000")}]}""", TestConfigBean.TestConfig::class.java).params
        // Sorting with compareTo puts the lower boundary version first.
        params.sortWith { a, b -> a.compareTo(b) }
        assertEquals(listOf("old", "new"), params.map { it.value[0].value })
    }

    @Test
    fun versionNumPadsEachPartToThreeDigits() {
        assertEquals("002000002", TestUtil.getVersionNum("2.0.2"))
        assertEquals("001010123", TestUtil.getVersionNum("1.10.123"))
        // Empty version text gives null rather than a number.
        assertNull(TestUtil.getVersionNum(""))
    }
}
