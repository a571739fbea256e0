/*
 * Produces a picture of the main screen after two records; it asserts nothing. NATIVE graphics
 * mode makes Robolectric paint real pixels.
 */
package com.lordatro

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/** Starts the app as the launcher does, records two times and writes the window to target/start.png. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun start() {
        // No pause between taps, since the times' values do not matter here.
        repeat(2) { rule.onNodeWithText("RECORD TIME").performClick() }
        rule.runOnUiThread {
            val view = rule.activity.window.decorView
            // Drawing runs on the UI thread, sized to the laid-out window; PNG is lossless, so the
            // quality 100 is ignored.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
