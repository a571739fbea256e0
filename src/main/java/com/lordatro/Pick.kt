/*
 * Holds the app's timing state as Compose-observable fields mirrored into private
 * SharedPreferences. init() must run before any store or getter, since it sets the lateinit sp;
 * record() stamps an entry with clock(), and every list change goes through storeEntries(), which
 * saves it as newline-separated "id;ts;bib" lines.
 */
package com.lordatro

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.SystemClock
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * The network "official clock" comes only from SystemClock.currentNetworkTimeClock().
 */
object Pick {
    // Live, observable state (restored from persistence in init()).
    var entries by mutableStateOf<List<Entry>>(emptyList())
    var officialOffset by mutableLongStateOf(0L)
    var networkTime by mutableStateOf(false)       // false => device-clock fallback
    // Prefs.
    var precision by mutableStateOf(Precision.SECOND)
    var sound by mutableStateOf(true)
    var vibration by mutableStateOf(true)

    /**
     * Zero whenever no network time was read, so clock() then runs on the device clock alone.
     */
    var netOffset = 0L   // netTime.millis() - System.currentTimeMillis() (set by syncNetworkTime)
    lateinit var sp: SharedPreferences

    /**
     * Device millis plus both offsets; e.g. now 1000, netOffset 50, officialOffset -20 gives 1030.
     */
    fun clock(now: Long) = now + netOffset + officialOffset
    fun baseClock(now: Long) = now + netOffset

    fun syncNetworkTime() {
        // Network time is only queried on API 33 and later; an exception there is treated like no
        // value, leaving networkTime false and netOffset 0.
        val t = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            runCatching { SystemClock.currentNetworkTimeClock().millis() }.getOrNull() else null
        networkTime = t != null
        netOffset = if (t != null) t - System.currentTimeMillis() else 0L
    }

    fun init(ctx: Context) {
        syncNetworkTime()
        sp = ctx.getSharedPreferences("lordatro", Context.MODE_PRIVATE)
        precision = Precision.entries.firstOrNull { it.name == sp.getString("precision", null) }
            ?: Precision.SECOND
        sound = sp.getBoolean("sound", true)
        vibration = sp.getBoolean("vibration", true)
        // A blank stored value or any line lacking numeric id and ts is dropped; a missing third
        // field becomes an empty bib.
        entries = (sp.getString("entries", "") ?: "").lines().mapNotNull {
            val p = it.split(';')
            Entry(p.getOrNull(0)?.toLongOrNull() ?: return@mapNotNull null,
                  p.getOrNull(1)?.toLongOrNull() ?: return@mapNotNull null,
                  p.getOrNull(2) ?: "")
        }
    }

    fun record() {
        val now = System.currentTimeMillis()
        // Raw device time becomes the id that setBib and delete match on; ts holds the adjusted
        // clock.
        storeEntries(listOf(Entry(now, clock(now), "")) + entries)   // newest on top
    }
    fun setBib(id: Long, bib: String) =
        storeEntries(entries.map { if (it.id == id) it.copy(bib = bib) else it })
    fun delete(id: Long) = storeEntries(entries.filter { it.id != id })
    fun clear() = storeEntries(emptyList())

    var lastMail: String
        get() = sp.getString("mail", "") ?: ""
        set(v) { sp.edit().putString("mail", v).apply() }

    fun choosePrecision(p: Precision) { precision = p; sp.edit().putString("precision", p.name).apply() }
    fun switchSound(on: Boolean) { sound = on; sp.edit().putBoolean("sound", on).apply() }
    fun switchVibration(on: Boolean) { vibration = on; sp.edit().putBoolean("vibration", on).apply() }

    fun storeEntries(list: List<Entry>) {
        entries = list
        sp.edit().putString("entries", list.joinToString("\n") { "${it.id};${it.ts};${it.bib}" }).apply()
    }
}
