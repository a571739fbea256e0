/*
 * UI tests of typing bibs and deleting rows. Each test starts from two recorded times, numbered 2
 * for the newest and 1. row() finds a clickable node outside any dialog and keys() taps clickable
 * nodes inside one, so a keypad digit is never mistaken for a row number with the same text.
 */
package com.lordatro

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class EditTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun row(n: String) = rule.onNode(hasText(n) and hasClickAction() and !hasAnyAncestor(isDialog()))
    private fun keys(vararg keys: String) = keys.forEach {
        rule.onNode(hasText(it) and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
    }

    @Before fun recordTwo() = repeat(2) {
        rule.onNodeWithText("RECORD TIME").performClick()
        Thread.sleep(2)
    }

    @Test fun typeBib() {
        row("2").performClick()
        // 1, 2, 3, 4 give 1234, the 5 is ignored, < drops the 4, and OK stores 123 on the newest
        // entry only.
        keys("1", "2", "3", "4", "5", "<", "OK")
        row("2").assert(hasText("123"))
        assertEquals(listOf("123", ""), Pick.entries.map { it.bib })
    }

    @Test fun nextAndClear() {
        row("2").performClick()
        // NEXT from the newest row moves to the older one; NEXT on the bottom row closes the
        // keypad.
        keys("7", "NEXT", "8", "NEXT")
        rule.onNode(isDialog()).assertDoesNotExist()
        assertEquals(listOf("7", "8"), Pick.entries.map { it.bib })
        row("1").performClick()
        keys("CLR", "OK")
        assertEquals(listOf("7", ""), Pick.entries.map { it.bib })
    }

    @Test fun deleteAsks() {
        val older = Pick.entries[1]
        // NO keeps both entries; YES on row 2 removes the newest, leaving only the older.
        row("2").performTouchInput { longClick() }
        rule.onNodeWithText("NO").performClick()
        assertEquals(2, Pick.entries.size)
        row("2").performTouchInput { longClick() }
        rule.onNodeWithText("YES").performClick()
        assertEquals(listOf(older), Pick.entries)
    }
}
