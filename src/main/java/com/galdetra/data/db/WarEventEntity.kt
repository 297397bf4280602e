/*
 * Holds one war event's id, name, type, round, clan star and destruction totals, sample flag and
 * creation time.
 */
package com.galdetra.data.db

data class WarEventEntity(
    val eventId: String,
    val eventName: String,
    val eventType: String,
    val eventRound: Int,
    val clanTotalStars: Int,
    val clanTotalDestruction: String,  // stored as text
    val isSample: Boolean,             // true = 示例数据
    val createdAt: Long
)
