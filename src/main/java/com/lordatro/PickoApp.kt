/*
 * Draws the timing screen: a clock card, a button that records a time, a newest-first list of
 * times with bibs, and buttons that save or mail them, plus a settings page opened from the clock
 * card. The data lives in Pick: these composables read its fields and call its methods, while
 * remembered local state only chooses which page and which dialog is shown. Saving and mailing
 * both pass a file name from csvFileName and text from buildCsv to callbacks supplied by the
 * caller. Dialogs for the bib keypad, the mail address and yes/no questions draw over the main
 * screen whenever their state is non-null.
 */
package com.lordatro

import android.media.AudioManager
import android.media.ToneGenerator
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.withInfiniteAnimationFrameMillis
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

/** How finely times are shown, on the clock, in the list and in the CSV. */
enum class Precision(val label: String, val example: String) {
    /**
     * label and example are only shown in the settings rows; formatTime picks the format by
     * matching on the entry itself.
     */
    SECOND("Second", "12:34:56"),
    TENTH("Tenth of a second", "12:34:56.7"),
    HUNDREDTH("Hundredth of a second", "12:34:56.78"),
}

val Green = Color(0xFF00E676)
val Bg = Color(0xFF11161C)
val Red400 = Color(0xFFEF5350)
val Red500 = Color(0xFFF44336)
val Gray = Color(0xFF9E9E9E)
val White = Color(0xFFFFFFFF)
val Share = FontFamily(Font(R.font.share))
val Mono = FontFamily(Font(R.font.mono))
val Dseg = FontFamily(Font(R.font.dseg))

private val ui = UiContent
/**
 * background comes before safeDrawingPadding, so the colour reaches under the system bars while
 * the content stays inside the safe area. Shared by the main screen and Settings.
 */
private val screen = Modifier.fillMaxSize().background(Bg).safeDrawingPadding()

/**
 * Text with size in sp and letter spacing in em; singleLine turns off wrapping and caps the text
 * at one line, otherwise lines are unlimited.
 */
@Composable
fun T(
    text: String, size: Int, color: Color = White, font: FontFamily? = null, letterSpacing: Float = 0F,
    weight: FontWeight? = null, modifier: Modifier = Modifier, singleLine: Boolean = false,
) = Text(text, modifier, color, size.sp, fontWeight = weight, fontFamily = font, letterSpacing = letterSpacing.em,
    softWrap = !singleLine, maxLines = if (singleLine) 1 else Int.MAX_VALUE)

@Composable
fun Ico(imageVector: ImageVector, size: Int, tint: Color = White) =
    Icon(imageVector, null, Modifier.size(size.dp), tint)

/** The official clock, redrawn every frame. */
@Composable
fun OfficialTime() {
    var now by remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Keyed on Unit, the loop starts once; withInfiniteAnimationFrameMillis waits for the next
    // frame, so now refreshes once per frame and stops when the effect is cancelled as the clock
    // leaves the screen.
    LaunchedEffect(Unit) { while (true) withInfiniteAnimationFrameMillis { now = System.currentTimeMillis() } }
    T(formatTime(Pick.clock(now), Pick.precision), 36, Green, Dseg)
}

fun timeSource() = if (Pick.networkTime) "NETWORK" else "DEVICE"

/** A dialog box in the app's colours. */
@Composable
fun Pop(close: () -> Unit, content: @Composable ColumnScope.() -> Unit) = Dialog(close) {
    val shape = RoundedCornerShape(16.dp)
    Column(Modifier.background(Bg, shape).border(1.dp, Gray, shape).padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally, content = content)
}

/**
 * The opt-in is for combinedClickable, used for long presses on list rows. save must return true
 * on success, since only then is the user asked to clear the list.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun PickoApp(
    quit: () -> Unit, donate: () -> Unit, apps: () -> Unit,
    save: (String, String) -> Boolean, mail: (String, String, String) -> Unit,
) {
    val ctx = LocalContext.current
    // remember keeps one ToneGenerator across recompositions instead of creating one per redraw.
    val tone = remember { ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME) }
    // The entry whose bib is being typed on the keypad, and the bib typed so far.
    var bibFor by remember { mutableStateOf<Long?>(null) }
    var typed by remember { mutableStateOf("") }
    // edit(e) opens the keypad preloaded with e's bib; edit(null) closes it, because bibFor
    // becomes null.
    fun edit(e: Entry?) { bibFor = e?.id; typed = e?.bib ?: "" }
    // The question that the YES/NO dialog asks, and what YES does.
    var ask by remember { mutableStateOf<Pair<String, () -> Unit>?>(null) }
    // The address typed in the mail dialog (null while it is closed), and whether SEND refused it.
    var address by remember { mutableStateOf<String?>(null) }
    var wrong by remember { mutableStateOf(false) }
    var settings by remember { mutableStateOf(false) }
    // Back leaves the settings first; on the main screen it only asks, and quit runs on YES.
    BackHandler { if (settings) settings = false else ask = "QUIT ?" to quit }
    // The early return skips the main screen and its dialogs while settings are shown; their
    // remembered state is kept for when it returns.
    if (settings) {
        Settings({ settings = false }, donate, apps)
        return
    }
    Column(screen.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(White.copy(alpha = 0.06f))
            .clickable { settings = true }.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally,
            content = ui.officialTime)
        // The time is recorded before any feedback: a 150 ms beep and an 80 ms vibration, each
        // only when its setting is on. If the Vibrator service is unavailable the vibration is
        // skipped.
        OutlinedButton({
            Pick.record()
            if (Pick.sound) tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150)
            if (Pick.vibration) ctx.getSystemService(Vibrator::class.java)
                ?.vibrate(VibrationEffect.createOneShot(80, VibrationEffect.DEFAULT_AMPLITUDE))
        }, Modifier.fillMaxWidth().height(72.dp), border = BorderStroke(2.dp, Green), content = ui.recordTimeLabel)
        LazyColumn(Modifier.weight(1f)) {
            itemsIndexed(Pick.entries) { i, e ->
                val n = Pick.entries.size - i
                // A tap opens the keypad for this entry. A long press asks first; the question
                // shows the row number, while the delete uses the entry's id.
                Row(Modifier.fillMaxWidth().combinedClickable(onLongClick = { ask = "DELETE #$n ?" to { Pick.delete(e.id) } })
                    { edit(e) }.padding(vertical = 10.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    T("$n", 20, Gray, Mono)
                    T(e.bib, 20, font = Mono, modifier = Modifier.weight(1f))
                    T(formatTime(e.ts, Pick.precision), 20, Green, Mono)
                }
            }
        }
        // Only a save that returns true leads to the clear question, so a failed save never offers
        // to empty the list.
        Button({
            if (save(csvFileName(System.currentTimeMillis()), buildCsv(Pick.entries, Pick.precision)))
                ask = "CLEAR THE LIST ?" to Pick::clear
        }, Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(Green), content = ui.saveTimesLabel)
        OutlinedButton({ address = Pick.lastMail; wrong = false }, Modifier.fillMaxWidth(),
            border = BorderStroke(1.dp, Green), content = ui.sendMailLabel)
    }
    address?.let { to ->
        Pop({ address = null }) {
            // Any edit clears the error mark set by a refused SEND.
            OutlinedTextField(to, { address = it; wrong = false }, label = { T("E-MAIL", 14, Gray) }, isError = wrong,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email), singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(focusedTextColor = White, unfocusedTextColor = White))
            Row {
                TextButton({ address = null }, content = ui.cancelLabel)
                TextButton({
                    // isEmail trims by itself, so the check runs on the raw text, while the
                    // trimmed address is stored as lastMail and sent. A refused address leaves the
                    // dialog open with the field in error.
                    wrong = !isEmail(to)
                    if (!wrong) {
                        Pick.lastMail = to.trim()
                        mail(csvFileName(System.currentTimeMillis()), buildCsv(Pick.entries, Pick.precision), to.trim())
                        address = null
                    }
                }, content = ui.sendLabel)
            }
        }
    }
    bibFor?.let { id ->
        Pop({ bibFor = null }) {
            T(typed, 40, Green, Dseg)
            // The last row holds backspace and 0; pressBib applies each key, ignoring a fifth
            // digit.
            for (keys in listOf("123", "456", "789", "<0")) Row {
                for (k in keys) TextButton({ typed = pressBib(typed, "$k") }) { T("$k", 26, font = Mono) }
            }
            Row {
                TextButton({ typed = "" }, content = ui.clearLabel)
                // NEXT saves, then moves to the row below, the next older entry. From the bottom
                // row nextBibId gives null, find matches nothing, and edit(null) closes the
                // keypad.
                TextButton({
                    Pick.setBib(id, typed)
                    nextBibId(Pick.entries, id).let { next -> edit(Pick.entries.find { it.id == next }) }
                }, content = ui.nextLabel)
                TextButton({ Pick.setBib(id, typed); bibFor = null }, content = ui.okLabel)
            }
        }
    }
    // Both answers close the dialog; YES then runs the stored action.
    ask?.let { (question, yes) ->
        Pop({ ask = null }) {
            T(question, 20)
            Row {
                TextButton({ ask = null }, content = ui.noLabel)
                TextButton({ ask = null; yes() }, content = ui.yesLabel)
            }
        }
    }
}

@Composable
private fun Settings(back: () -> Unit, donate: () -> Unit, apps: () -> Unit) = Column(
    screen.verticalScroll(rememberScrollState()).padding(16.dp), Arrangement.spacedBy(12.dp), Alignment.CenterHorizontally,
) {
    TextButton(back, Modifier.align(Alignment.Start), content = ui.backLabel)
    Column(content = ui.precisionRows)
    // Each Triple is a label, the current value and the Pick method that flips it. The whole row
    // is toggleable, and the Switch gets a null handler so it only shows the state and the row
    // takes the tap.
    for ((label, on, switch) in listOf(
        Triple("SOUND", Pick.sound, Pick::switchSound), Triple("VIBRATION", Pick.vibration, Pick::switchVibration))) {
        Row(Modifier.fillMaxWidth().toggleable(on, onValueChange = switch).padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically) {
            T(label, 18, modifier = Modifier.weight(1f))
            Switch(on, null)
        }
    }
    OfficialTime()
    // "+" and "−" move the official time by one unit of the shown precision.
    val step = when (Pick.precision) { Precision.SECOND -> 1000L; Precision.TENTH -> 100L; Precision.HUNDREDTH -> 10L }
    Row(horizontalArrangement = Arrangement.spacedBy(24.dp)) {
        OutlinedButton({ Pick.officialOffset -= step }, content = ui.minusLabel)
        OutlinedButton({ Pick.officialOffset += step }, content = ui.plusLabel)
    }
    // Reset zeroes the manual offset, then asks Pick to sync network time; the label names the
    // source from timeSource().
    OutlinedButton({ Pick.officialOffset = 0; Pick.syncNetworkTime() }, Modifier.fillMaxWidth(),
        content = ui.resetTimeLabel)
    TextButton(apps, content = ui.appsLink)
    OutlinedButton(donate, border = BorderStroke(1.dp, Green), content = ui.donateLabel)
}
