/*
 * Room table of members per event, keyed by event id and member id together, so one member id may
 * appear once in each event.
 */
package com.galdetra.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import com.galdetra.data.model.Attack

@Entity(
    tableName = "members",
    primaryKeys = ["event_id", "member_id"],
    indices = [Index("event_id")]
)
/**
 * The attacks list needs a registered type converter for Room to store it.
 */
data class MemberEntity(
    @ColumnInfo(name = "member_id") val id: String,
    @ColumnInfo(name = "event_id") val eventId: String,
    val rank: Int,
    @ColumnInfo(name = "player_name") val playerName: String,
    val role: String,
    @ColumnInfo(name = "total_stars") val totalStars: Int,
    val attacks: List<Attack>
)
