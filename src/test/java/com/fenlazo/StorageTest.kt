/*
 * Tests the storage helpers under Robolectric: the stored user id and install time, typed values
 * kept apart between SpUtil and AdSpUtil, strings with a lifetime, and the Preference delegate's
 * supported types.
 */
package com.fenlazo

import com.fenlazo.ad.utils.AdSpUtil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class StorageTest {

    @Before
    fun setUp() = startProcess()

    @Test
    fun userIdIsAStoredUuidKeptAcrossCalls() {
        val id = UserHelper.createUserId()
        // Round-tripping through UUID.fromString proves the id is a canonical lower-case UUID.
        assertEquals(id, UUID.fromString(id).toString())
        val installed = SpUtil.intance.getLong("user_installed_time")
        assertTrue(installed > 0)
        assertEquals(id, UserHelper.createUserId())
        // A second call returns the same id and leaves the install time untouched.
        assertEquals(installed, SpUtil.intance.getLong("user_installed_time"))

        SpUtil.intance.remove("uuid")
        // Removing the uuid key makes the next call generate a new id.
        assertNotEquals(id, UserHelper.createUserId())
    }

    @Test
    fun eachTypeRoundTripsInItsOwnStore() {
        val sp = SpUtil.getIntance()
        val ad = AdSpUtil.instance
        // Missing keys read as defaults in both stores: an empty string, zero, false and an empty
        // byte array.
        listOf(sp, ad).forEach {
            assertEquals("", it.getString("s"))
            assertEquals(0L, it.getLong("l"))
            assertEquals(0, it.getInt("i"))
            assertFalse(it.getBoolean("b"))
            assertEquals(0f, it.getFloat("f"), 0f)
            assertEquals(0, it.getBytes("y").size)
        }
        sp.putString("s", "v")
        sp.putLong("l", 5L)
        sp.putInt("i", 7)
        sp.putBoolean("b", true)
        sp.putFloat("f", 1.5f)
        sp.putBytes("y", byteArrayOf(1, 2))
        ad.putString("s", "ad")
        assertEquals("v", SpUtil.intance.getString("s"))
        assertEquals(5L, sp.getLong("l"))
        assertEquals(7, sp.getInt("i"))
        assertTrue(sp.getBoolean("b"))
        assertEquals(1.5f, sp.getFloat("f"), 0f)
        assertArrayEquals(byteArrayOf(1, 2), sp.getBytes("y"))
        assertEquals("ad", ad.getString("s"))
        // Writes to SpUtil don't appear in AdSpUtil, so the two use separate storage.
        assertFalse(ad.has("l"))
    }

    @Test
    fun timedStringExpiresAndUntimedReadsAsExpired() {
        val sp = SpUtil.intance
        // After 350 ms the read returns empty, and neither the value nor a t_endTs key remains.
        sp.putString("t", "v", 300)
        assertEquals("v", sp.getStringByValidTime("t"))
        Thread.sleep(350)
        assertEquals("", sp.getStringByValidTime("t"))
        assertFalse(sp.has("t") || sp.has("t_endTs"))

        sp.putString("plain", "v")
        // A string saved without a lifetime reads as expired and is deleted by
        // getStringByValidTime.
        assertEquals("", sp.getStringByValidTime("plain"))
        assertFalse(sp.has("plain"))
    }

    @Test
    fun preferenceDelegateKeepsSupportedTypesAndRejectsOthers() {
        val app = RuntimeEnvironment.getApplication()
        var l by Preference(app, "pl", 1L)
        var s by Preference(app, "ps", "d")
        var i by Preference(app, "pi", 1)
        var b by Preference(app, "pb", false)
        var f by Preference(app, "pf", 1f)
        assertEquals("d", s)
        l = 9L; s = "x"; i = 3; b = true; f = 2.5f
        // A second delegate on the same key reads what the first one wrote.
        val again by Preference(app, "ps", "d")
        assertEquals(listOf(9L, "x", 3, true, 2.5f), listOf(l, again, i, b, f))
        // Constructing Preference(app, 0) leaves the stored "ps" value still readable as "x".
        Preference(app, 0)
        assertEquals("x", again)

        var d by Preference(app, "pd", 1.0)
        // A Double default is unsupported, so both the read and the write throw
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { d }
        assertThrows(IllegalArgumentException::class.java) { d = 2.0 }
    }
}
