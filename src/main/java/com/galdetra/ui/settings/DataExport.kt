package com.galdetra.ui.settings

import android.content.Context
import com.galdetra.GaldeTraApplication

private fun repository(ctx: Context) = (ctx.applicationContext as GaldeTraApplication).repository

suspend fun exportJsonString(ctx: Context): String = repository(ctx).exportAllDataJson()

/** A field holding a comma, a quote or a line break goes in quotes, its quotes doubled. */
private fun csvField(f: String) = if (f.any { it in ",\"\r\n" }) "\"${f.replace("\"", "\"\"")}\"" else f

/** One row per member's attack, after a header row. */
suspend fun exportToCsvString(ctx: Context): String {
    val dao = repository(ctx).warDao
    val events = dao.getAllEvents().associateBy { it.eventId }
    // getValue cannot miss, since members are fetched by these same event ids. Members with no
    // attacks produce no rows.
    val rows = dao.getMembersByEventIds(events.keys.toList()).flatMap { m ->
        val e = events.getValue(m.eventId)
        m.attacks.map { a ->
            listOf(e.eventName, e.eventType, m.playerName, m.totalStars, a.attackOrder, a.destructionPercentage)
                .joinToString(",") { csvField("$it") }
        }
    }
    // Header order must match the column order above. With no data the output is the header line
    // alone, always ending with a newline.
    return (listOf("event_name,event_type,player_name,total_stars,attack_order,destruction_percentage") + rows)
        .joinToString("\n", postfix = "\n")
}

suspend fun importFromJsonString(ctx: Context, json: String) = repository(ctx).restoreFromBackupJson(json)
