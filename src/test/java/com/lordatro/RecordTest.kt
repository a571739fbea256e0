/*
 * Checks that the list shows the newest time first and that each row number lines up with its own
 * formatted time.
 */
package com.lordatro

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class RecordTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /** The lowest place on screen where the text shows, so in the list rather than on the clock. */
    private fun top(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().maxOf { it.boundsInRoot.top }

    @Test fun recordShowsNewestFirst() {
        // Hundredth precision plus the 30 ms pause makes the two shown times differ.
        Pick.choosePrecision(Precision.HUNDREDTH)
        rule.onNodeWithText("RECORD TIME").performClick()
        Thread.sleep(30)
        rule.onNodeWithText("RECORD TIME").performClick()
        val (newest, older) = Pick.entries
        assertTrue(newest.ts >= older.ts + 30)
        // A smaller top is higher on screen, so row 2, the newest, sits above row 1.
        assertTrue(top("2") < top("1"))
        assertEquals(top("2"), top(formatTime(newest.ts, Precision.HUNDREDTH)))
        assertEquals(top("1"), top(formatTime(older.ts, Precision.HUNDREDTH)))
    }
}
