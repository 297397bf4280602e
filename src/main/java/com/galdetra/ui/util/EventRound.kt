package com.galdetra.ui.util

/**
 * Match and round are single digits 1–9, so each fits one decimal place of the encoding.
 */
private val NEW_LEAGUE_NAME = Regex("""联赛 (\d{4})-(\d{2}) 第([1-9])场 第([1-9])轮""")

/**
 * For a new-format league name `联赛 2026-03 第1场 第3轮` returns yyyymm*100 + match*10 + round
 * (20260313); 0 for any other name.
 */
fun parseEventRoundFromName(name: String): Int {
    val (year, month, match, round) = NEW_LEAGUE_NAME.matchEntire(name.trim())?.destructured ?: return 0
    // The regex accepts any two digits, so months 00 and 13–99 are rejected here.
    if (month.toInt() !in 1..12) return 0
    return (year.toInt() * 100 + month.toInt()) * 100 + match.toInt() * 10 + round.toInt()
}
