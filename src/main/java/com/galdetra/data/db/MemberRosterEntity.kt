/*
 * Room table of roster entries, one row per name, active by default.
 */
package com.galdetra.data.db

import androidx.room.Entity

@Entity(tableName = "member_roster", primaryKeys = ["name"])
data class MemberRosterEntity(
    val name: String,
    val role: String = "member",
    val active: Boolean = true
)
