/*
 * UI tests of the settings page, opened by tapping the clock card, the first clickable node. Each
 * setting is scrolled into view before the tap, since the page scrolls. Saved choices are checked
 * by running Pick.init again on the activity and reading Pick back.
 */
package com.lordatro

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToneGenerator

@RunWith(AndroidJUnit4::class)
class SettingsTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun tap(text: String) = rule.onNodeWithText(text).performClick()
    /** Taps the clock card, which opens the settings. */
    private fun openSettings() = rule.onAllNodes(hasClickAction()).onFirst().performClick()
    private fun setting(text: String, substring: Boolean = false) =
        rule.onNodeWithText(text, substring).performScrollTo().performClick()

    @Test fun precision() {
        tap("RECORD TIME")
        openSettings()
        setting(Precision.TENTH.label)
        setting("BACK")
        // The row is clickable, so its texts merge into one node, which must now show the time at
        // tenth precision.
        rule.onNode(hasText("1") and hasText(formatTime(Pick.entries[0].ts, Precision.TENTH))).assertExists()
        Pick.init(rule.activity)
        assertEquals(Precision.TENTH, Pick.precision)
    }

    @Test fun soundOff() {
        tap("RECORD TIME")
        openSettings()
        // Sound is switched off after the first record's beep, so a second record leaves the tone
        // count at one.
        setting("SOUND")
        Pick.init(rule.activity)
        assertFalse(Pick.sound)
        setting("BACK")
        tap("RECORD TIME")
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size)
    }

    @Test fun officialTime() {
        openSettings()
        setting(Precision.HUNDREDTH.label)
        // At hundredth precision each tap moves the offset 10 ms.
        setting("+")
        assertEquals(10L, Pick.officialOffset)
        setting("−")
        setting("−")
        assertEquals(-10L, Pick.officialOffset)
        // Matched by substring, as the label contains the time source.
        setting("RESET ", substring = true)
        assertEquals(0L, Pick.officialOffset)
    }

    @Test fun links() {
        openSettings()
        val started = shadowOf(rule.activity)
        // Each link must start an activity with its expected target.
        setting("check our apps !")
        assertEquals("https://apps.maker.example", started.nextStartedActivity.dataString)
        setting("DONATE")
        assertEquals("www.paypal.com", started.nextStartedActivity.data!!.host)
    }

    @Test fun backClosesSettingsThenAsksToQuit() {
        val activity = rule.activity
        val back = { rule.runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() } }
        openSettings()
        // The first back only leaves settings; later backs ask QUIT ?, where NO keeps the activity
        // and YES finishes it.
        back()
        rule.onNodeWithText("RECORD TIME").assertExists()
        back()
        tap("NO")
        assertFalse(activity.isFinishing)
        back()
        tap("YES")
        assertTrue(activity.isFinishing)
    }
}
