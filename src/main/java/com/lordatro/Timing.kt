/*
 * Formats recorded times and exports them as semicolon CSV, names the export file, and handles bib
 * keypad input, row navigation and a loose email check.
 */
package com.lordatro

import java.util.Calendar
import java.util.TimeZone

fun formatTime(ts: Long, p: Precision, tz: TimeZone = TimeZone.getDefault()): String {
    val cal = Calendar.getInstance(tz).also { it.timeInMillis = ts }
    val base = "%02d:%02d:%02d".format(
        cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND))
    val ms = cal.get(Calendar.MILLISECOND)
    return when (p) {
        Precision.SECOND -> base
        // Digits are truncated, not rounded: 457 ms gives ".4" here and "45" below.
        Precision.TENTH -> base + "." + (ms / 100)
        Precision.HUNDREDTH -> base + "." + (ms / 10).toString().padStart(2, '0')
    }
}

/**
 * Rows are numbered from the list size down, so with newest-first input the oldest entry is #1.
 */
fun buildCsv(entries: List<Entry>, p: Precision): String =
    (listOf("#;BIB;TIME") + entries.mapIndexed { i, e ->
        "${entries.size - i};${e.bib};${formatTime(e.ts, p)}"
    }).joinToString("\n")

fun csvFileName(now: Long, tz: TimeZone = TimeZone.getDefault()): String {
    val cal = Calendar.getInstance(tz).also { it.timeInMillis = now }
    // Calendar months are zero-based, hence the +1.
    return "lordatro_%04d%02d%02d%02d%02d%02d.csv".format(
        cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH),
        cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND))
}

/** "<"=backspace, digit=append (max 4 digits); any other key leaves the bib unchanged. */
fun pressBib(current: String, key: String): String = when {
    key == "<" -> current.dropLast(1)
    key.length == 1 && key[0] in '0'..'9' -> (current + key).take(4)
    else -> current
}

/** Id of the entry following the one with [id] (rows are newest-first), or null. */
fun nextBibId(entries: List<Entry>, id: Long): Long? =
    entries.indexOfFirst { it.id == id }.takeIf { it >= 0 }?.let { entries.getOrNull(it + 1)?.id }

/**
 * Requires one @ with no whitespace and at least one dot after it, ignoring surrounding spaces.
 */
fun isEmail(s: String): Boolean = s.trim().matches(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
