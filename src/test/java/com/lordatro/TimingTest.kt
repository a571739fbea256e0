/*
 * Plain JVM tests of the pure helpers in Timing.kt, mostly in UTC so expected clock strings do not
 * depend on the machine's zone.
 */
package com.lordatro

import java.time.LocalDateTime
import java.time.ZoneOffset
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class TimingTest {
    private val utc = TimeZone.getTimeZone("UTC")

    @Test fun formatTimeTruncates() {
        // 12×3,600,000 + 34×60,000 + 56×1,000 + 487.
        val ts = 45_296_487L // 12:34:56.487
        assertEquals("12:34:56", formatTime(ts, Precision.SECOND, utc))
        assertEquals("12:34:56.4", formatTime(ts, Precision.TENTH, utc))
        assertEquals("12:34:56.48", formatTime(ts, Precision.HUNDREDTH, utc))
        // 47 ms: 47 / 10 = 4, padded to 04.
        assertEquals("00:00:00.04", formatTime(47, Precision.HUNDREDTH, utc))
    }

    @Test fun csv() {
        val entries = listOf(Entry(2, 2_000, "7"), Entry(1, 1_000, ""))
        val p = Precision.TENTH
        // The expected times use the default zone, as buildCsv does, so this holds in any zone.
        assertEquals("#;BIB;TIME\n2;7;${formatTime(2_000, p)}\n1;;${formatTime(1_000, p)}", buildCsv(entries, p))
        val now = LocalDateTime.of(2026, 1, 2, 3, 4, 5).toInstant(ZoneOffset.UTC).toEpochMilli()
        assertEquals("lordatro_20260102030405.csv", csvFileName(now, utc))
    }

    @Test fun bibKeys() {
        assertEquals("12", pressBib("1", "2"))
        assertEquals("1234", pressBib("1234", "5"))
        assertEquals("1", pressBib("12", "<"))
        // A key that is neither a digit nor < changes nothing.
        assertEquals("12", pressBib("12", "OK"))
    }

    @Test fun nextBib() {
        val entries = listOf(Entry(3, 0, ""), Entry(2, 0, ""), Entry(1, 0, ""))
        assertEquals(1L, nextBibId(entries, 2))
        assertNull(nextBibId(entries, 1))
        // An unknown id gives null, like the bottom entry.
        assertNull(nextBibId(entries, 9))
    }

    @Test fun email() {
        assertTrue(isEmail("a.b@c.org"))
        assertTrue(isEmail("  a@c.org "))
        assertFalse(isEmail("a@b@c.org"))
        // Without a dot after the @ the address is refused.
        assertFalse(isEmail("a@corg"))
    }
}
