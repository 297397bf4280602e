/*
 * Turns an imported war, given as JSON or as CSV lines, into one WarEventEntity and its
 * MemberEntity rows. Both entry points reduce their input to Row values and hand them to build.
 * build derives the id, default name, round, star total and average destruction.
 */
package com.galdetra.data.parser

import com.galdetra.data.db.MemberEntity
import com.galdetra.data.db.WarEventEntity
import com.galdetra.data.model.Attack
import com.galdetra.ui.util.parseEventRoundFromName
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object WarJsonParser {
    data class ParsedEvent(val event: WarEventEntity, val members: List<MemberEntity>)

    private class JsonWar(
        @SerializedName("event_name") val eventName: String?,
        @SerializedName("event_type") val eventType: String?,
        @SerializedName("created_at") val createdAt: Long?,
        val members: List<JsonMember?>?
    )

    private class JsonMember(
        @SerializedName("player_name") val playerName: String?,
        @SerializedName("total_stars") val totalStars: Int?,
        val attacks: List<Attack>?
    )

    private class Row(val name: String, val stars: Int, val attacks: List<Attack>)

    fun parse(json: String): ParsedEvent {
        /**
         * Malformed JSON is caught and becomes null, so it fails the same require as a war with no
         * members.
         */
        val war = runCatching { Gson().fromJson(json, JsonWar::class.java) }.getOrNull()
        require(war != null && !war.members.isNullOrEmpty()) { "不是有效的战报 JSON：缺少成员数据" }
        val rows = war.members.map { m ->
            require(m != null && !m.playerName.isNullOrBlank()) { "不是有效的战报 JSON：成员缺少名称" }
            // Names are trimmed. A missing total_stars counts as 0 and missing attacks as none.
            Row(m.playerName.trim(), m.totalStars ?: 0, m.attacks.orEmpty())
        }
        return build(war.eventType ?: "war", war.eventName, war.createdAt ?: System.currentTimeMillis(), rows)
    }

    /**
     * One member a line: `name,stars,destruction1[,destruction2]`; `slots` destruction columns are
     * read (a missing one is 0 = not made). A line whose second field is no number (a header) is
     * skipped.
     */
    fun parseCsv(text: String, eventType: String, slots: Int): ParsedEvent {
        val rows = text.lines().mapNotNull { line ->
            val fields = line.split(',').map { it.trim() }
            val stars = fields.getOrNull(1)?.toIntOrNull()
            // A blank line has no second field and is dropped like a header. With slots 2,
            // "A,3,80,100,x" yields stars 3 and attacks 80 and 100, and the fifth field is
            // ignored.
            if (stars == null || fields[0].isEmpty()) null
            else Row(fields[0], stars, (1..slots).map { Attack(it, fields.getOrNull(1 + it)?.toIntOrNull() ?: 0) })
        }
        require(rows.isNotEmpty()) { "不是有效的战报 CSV：未识别到成员数据" }
        return build(eventType, null, System.currentTimeMillis(), rows)
    }

    private fun build(type: String, name: String?, createdAt: Long, rows: List<Row>): ParsedEvent {
        // Two events of the same type created in the same millisecond get the same id. Re-parsing
        // an exported war keeps its created_at and so yields the same id.
        val eventId = "${type}_$createdAt"
        val eventName = name ?: ((if (type == "league") "联赛 " else "部落战 ") +
            SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(createdAt)))
        val made = rows.flatMap { it.attacks }.filter { it.destructionPercentage > 0 }
        // The average counts only attacks actually made. For example, destructions 80, 100 and 0
        // give (80+100)/2 = 90.0, stored as "90.0".
        val destruction = if (made.isEmpty()) 0.0 else made.sumOf { it.destructionPercentage }.toDouble() / made.size
        val event = WarEventEntity(
            eventId, eventName, type, parseEventRoundFromName(eventName), rows.sumOf { it.stars },
            String.format(Locale.US, "%.1f", destruction), false, createdAt
        )
        // Ranks follow input order starting at 1, and every member gets the role "member".
        val members = rows.mapIndexed { i, r ->
            MemberEntity("$eventId#$i", eventId, i + 1, r.name, "member", r.stars, r.attacks)
        }
        return ParsedEvent(event, members)
    }
}
