/*
 * Pairs a year and month with a display label and millisecond start and end bounds.
 */
package com.galdetra.ui.stats

data class MonthOption(
    val year: Int,
    val month: Int,
    val label: String,
    val startMs: Long,
    val endMs: Long,
)
