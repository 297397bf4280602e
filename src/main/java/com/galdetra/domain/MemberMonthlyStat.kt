package com.galdetra.domain

/** One member's results summed over the chosen events. */
data class MemberMonthlyStat(
    val playerName: String,
    val totalStars: Int,
    val totalDestruction: Int,
    val attacksUsed: Int,
    val attacksAvailable: Int,
)
