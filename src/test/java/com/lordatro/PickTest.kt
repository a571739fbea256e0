/*
 * Tests of how Pick stores its entries: they must come back unchanged after a second init, and
 * malformed stored lines are skipped.
 */
package com.lordatro

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class PickTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()

    @Test fun entriesSurviveRestart() {
        Pick.init(ctx)
        Pick.record()
        Thread.sleep(2)
        Pick.record()
        Pick.setBib(Pick.entries[1].id, "42")
        val kept = Pick.entries
        Pick.init(ctx)
        assertEquals(kept, Pick.entries)
        assertEquals("42", Pick.entries[1].bib)
    }

    @Test fun linesWithoutNumbersAreDropped() {
        // Stored lines read as id;ts;bib: lines whose first two fields are not numbers are
        // dropped, and a line with two fields gets an empty bib.
        ctx.getSharedPreferences("lordatro", Context.MODE_PRIVATE).edit()
            .putString("entries", "x;1;7\n2;y;8\n3;4;9\n5;6").commit()
        Pick.init(ctx)
        assertEquals(listOf(Entry(3, 4, "9"), Entry(5, 6, "")), Pick.entries)
    }
}
