/*
 * Robolectric tests of SAVE TIMES and SEND MAIL. Setup records two times, gives the newest the bib
 * 12 and builds the expected CSV, against which both tests compare what leaves the app: the saved
 * file through the shadow content resolver, the mail through the shadow activity's started
 * intents.
 */
package com.lordatro

import android.content.ContentUris
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import java.io.ByteArrayOutputStream
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class ExportTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private lateinit var csv: String

    @Before fun recordTwo() {
        repeat(2) {
            rule.onNodeWithText("RECORD TIME").performClick()
            Thread.sleep(2)
        }
        Pick.setBib(Pick.entries[0].id, "12")
        csv = buildCsv(Pick.entries, Pick.precision)
    }

    @Test fun saveThenClear() {
        val resolver = shadowOf(rule.activity.contentResolver)
        val file = ByteArrayOutputStream() // the first insert gets id 1
        // Registering that URI sends the app's write into file, where it can be read back.
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 1), file)
        rule.onNodeWithText("SAVE TIMES").performClick()
        // Exactly one insert must happen, named lordatro_ plus the 14-digit stamp csvFileName
        // builds.
        val name = resolver.insertStatements.single().contentValues.getAsString(MediaStore.Downloads.DISPLAY_NAME)
        assertTrue(name, name.matches(Regex("lordatro_\\d{14}\\.csv")))
        assertEquals(csv, file.toString())
        // A successful save brings up the clear question; YES empties the list.
        rule.onNodeWithText("YES").performClick()
        assertEquals(emptyList<Entry>(), Pick.entries)
    }

    @Test fun mailNeedsAGoodAddress() {
        val started = shadowOf(rule.activity)
        rule.onNodeWithText("SEND MAIL").performClick()
        // The first SEND must be refused: the field carries Error semantics and no activity is
        // started.
        rule.onNodeWithText("SEND").performClick()
        rule.onNode(hasSetTextAction()).assert(SemanticsMatcher.keyIsDefined(SemanticsProperties.Error))
        assertNull(started.nextStartedActivity)
        // Spaces around the address pass isEmail and are trimmed before sending, so the extra
        // holds the bare address.
        rule.onNode(hasSetTextAction()).performTextReplacement(" a@b.org ")
        rule.onNodeWithText("SEND").performClick()
        val send = started.nextStartedActivity
        assertEquals(Intent.ACTION_SEND, send.action)
        assertArrayEquals(arrayOf("a@b.org"), send.getStringArrayExtra(Intent.EXTRA_EMAIL))
        // The subject is the CSV file name.
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT)!!.matches(Regex("lordatro_\\d{14}\\.csv")))
        val stream = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals(csv, rule.activity.contentResolver.openInputStream(stream)!!.reader().readText())
        // Reopening the dialog shows the address kept from the last send.
        rule.onNodeWithText("SEND MAIL").performClick()
        rule.onNodeWithText("a@b.org").assert(hasSetTextAction())
    }
}
