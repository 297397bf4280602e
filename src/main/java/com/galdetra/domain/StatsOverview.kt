package com.galdetra.domain

/** One month's totals over the chosen events; attacksUsed counts attacks with destruction above 0. */
data class StatsOverview(
    val eventCount: Int = 0,
    val totalStars: Int = 0,
    val attacksUsed: Int = 0,
    val attacksAvailable: Int = 0,
    val avgDestruction: Double = 0.0,
)
