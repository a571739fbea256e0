/*
 * Holds reusable composable lambdas that callers pass as content slots. The RowScope ones fill a
 * row with button labels, the apps link and the plus and minus signs, and the ColumnScope ones
 * fill a column. Each is a val on an object, so callers share one lambda instance instead of
 * building a new one at each call site. precisionRows reads and writes the selected precision
 * through Pick. resetTimeLabel reads timeSource() each time it composes, so its text tracks
 * whatever that returns.
 */
package com.lordatro

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.Replay
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Shared composable content blocks for the buttons and sections of the UI.
internal object UiContent {

  /**
   * The RowScope receiver means this block runs inside a Row-style slot, where the icon and text
   * sit side by side in the order written. Both are tinted Green so the label reads as one colour.
   */
  internal val recordTimeLabel: @Composable (RowScope.() -> Unit) = {
    Ico(imageVector = Icons.Filled.Flag, size = 25, tint = Green)
    T(
      text = "RECORD TIME",
      size = 20,
      color = Green,
      font = Share,
      letterSpacing = 0.1F
    )
  }

  /**
   * Same layout as recordTimeLabel, but icon and text are both tinted Bg instead of Green.
   */
  internal val saveTimesLabel: @Composable (RowScope.() -> Unit) = {
    Ico(imageVector = Icons.Filled.Save, size = 25, tint = Bg)
    T(
      text = "SAVE TIMES",
      size = 20,
      color = Bg,
      font = Share,
      letterSpacing = 0.1F
    )
  }

  /**
   * NEXT, OK and NO pass no color, while YES below passes Red400.
   */
  internal val nextLabel: @Composable (RowScope.() -> Unit) = {
    T(text = "NEXT", size = 20, letterSpacing = 0.1F)
  }

  internal val okLabel: @Composable (RowScope.() -> Unit) = {
    T(text = "OK", size = 20, letterSpacing = 0.1F)
  }

  internal val noLabel: @Composable (RowScope.() -> Unit) = {
    T(text = "NO", size = 20, letterSpacing = 0.1F)
  }

  internal val yesLabel: @Composable (RowScope.() -> Unit) = {
    T(text = "YES", size = 20, color = Red400, letterSpacing = 0.1F)
  }

  /**
   * Icon size 22 and text size 18 are a step smaller than the 25 and 20 used by the RECORD and
   * SAVE labels.
   */
  internal val sendMailLabel: @Composable (RowScope.() -> Unit) = {
    Ico(imageVector = Icons.Filled.Email, size = 22, tint = Green)
    T(
      text = "SEND MAIL",
      size = 18,
      color = Green,
      letterSpacing = 0.1F
    )
  }

  internal val backLabel: @Composable (RowScope.() -> Unit) = {
    T(text = "BACK", size = 14, letterSpacing = 0.1F)
  }

  /**
   * CLR and YES share Red400. NO and CANCEL pass no color.
   */
  internal val clearLabel: @Composable (RowScope.() -> Unit) = {
    T(text = "CLR", size = 20, color = Red400, letterSpacing = 0.1F)
  }

  internal val cancelLabel: @Composable (RowScope.() -> Unit) = {
    T(text = "CANCEL", size = 16, letterSpacing = 0.1F)
  }

  internal val sendLabel: @Composable (RowScope.() -> Unit) = {
    T(text = "SEND", size = 18, color = Green, letterSpacing = 0.1F)
  }

  // One selectable row per precision, highlighting the current one.
  internal val precisionRows: @Composable (ColumnScope.() -> Unit) = {
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start) {
      // Rows follow the declaration order of Precision.entries, so a new enum constant gets its
      // own row with no change here.
      for (p in Precision.entries) {
        // Enum constants compare by identity, so at most one row can be highlighted at a time.
        val sel = Pick.precision == p
        // pc colours both the label and the example, and the example draws it at 0.7 alpha.
        val pc = if (sel) Green else Gray
        val shape = RoundedCornerShape(12.dp)
        // Modifier order matters here. clip comes before background so the tint follows the 12dp
        // corners, and the border reuses the same shape. clickable comes before padding, so the 16
        // by 12 dp padding is part of the touch area.
        Row(
          verticalAlignment = Alignment.CenterVertically,
          horizontalArrangement = Arrangement.SpaceBetween,
          modifier = Modifier.fillMaxWidth().clip(shape).background(if (sel) Green.copy(alpha = 0.12f) else White.copy(alpha = 0.04f)).border(width = 1.dp, color = if (sel) Green.copy(alpha = 0.4f) else White.copy(alpha = 0.08f), shape = shape).clickable(
              onClick = {
                Pick.choosePrecision(p)
              },
          ).padding(horizontal = 16.dp, vertical = 12.dp),
        ) {
          T(
            text = p.label,
            size = 14,
            color = pc,
            weight = FontWeight.SemiBold
          )
          // This uses Text directly to set the Dseg font. softWrap false with maxLines 1 keeps the
          // sample on one line, and SpaceBetween pushes it to the row's right edge.
          Text(
            text = p.example,
            fontFamily = Dseg,
            fontSize = 13.sp,
            color = pc.copy(alpha = 0.7f),
            softWrap = false,
            maxLines = 1)
        }
      }
    }
  }

  /**
   * Wraps OfficialTime so it can be passed wherever a ColumnScope slot is expected.
   */
  internal val officialTime: @Composable (ColumnScope.() -> Unit) = {
    OfficialTime()
  }

  /**
   * contentDescription is null, so accessibility services skip the logo and the text beside it
   * carries the meaning.
   */
  internal val appsLink: @Composable (RowScope.() -> Unit) = {
    Image(
      painter = painterResource(id = R.drawable.bort_logo),
      contentDescription = null,
      modifier = Modifier.height(40.dp),
    )
    T(
      text = "check our apps !",
      size = 17,
    )
  }

  internal val donateLabel: @Composable (RowScope.() -> Unit) = {
    T(text = "DONATE", size = 25, font = Mono)
  }

  internal val plusLabel: @Composable (RowScope.() -> Unit) = {
    T(text = "+", size = 20, color = Green, font = Mono)
  }

  /**
   * Uses a minus sign character rather than a hyphen, in the same Mono font and size as plusLabel,
   * but coloured Red500.
   */
  internal val minusLabel: @Composable (RowScope.() -> Unit) = {
    T(text = "−", size = 20, color = Red500, font = Mono)
  }

  /**
   * A source value of X reads "RESET X TIME". weight with fill = false lets the text take no more
   * than the space left after the icon without being forced to fill it. singleLine keeps a long
   * source name from wrapping.
   */
  internal val resetTimeLabel: @Composable (RowScope.() -> Unit) = {
    Ico(imageVector = Icons.Filled.Replay, size = 23)
    T(
      text = "RESET ${timeSource()} TIME",
      size = 23,
      letterSpacing = 0.05F,
      modifier = Modifier.weight(1f, fill = false),
      singleLine = true
    )
  }
}
