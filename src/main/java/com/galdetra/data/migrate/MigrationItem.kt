/*
 * Pairs an event id with old and new names and a new round.
 */
package com.galdetra.data.migrate

data class MigrationItem(
    val eventId: String,
    val oldName: String,
    val newName: String,
    val newRound: Int
)
