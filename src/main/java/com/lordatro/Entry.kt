/*
 * Immutable record of id, ts and bib, compared by value.
 */
package com.lordatro

data class Entry(val id: Long, val ts: Long, val bib: String)
