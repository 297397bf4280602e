/*
 * Gathers the three DAOs behind one object and adds operations that span tables. These are saving
 * a parsed war along with roster names, exporting one war or the whole database as JSON, restoring
 * a backup, and hashing the full export. The full export is the shared format for backup, restore
 * and fingerprint, so its per-table sorting keeps the text stable for equal data.
 */
package com.galdetra.data.repository

import android.content.Context
import androidx.room.withTransaction
import com.galdetra.data.db.MemberEntity
import com.galdetra.data.db.MemberRosterEntity
import com.galdetra.data.db.PendingImportEntity
import com.galdetra.data.db.WarDatabase
import com.galdetra.data.db.WarEventEntity
import com.google.gson.Gson
import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

class WarRepository(private val context: Context, private val db: WarDatabase) {
    val warDao = db.warDao()
    val rosterDao = db.rosterDao()
    val pendingImportDao = db.pendingImportDao()
    private val gson = Gson()

    /** All tables; lists are nullable so that a backup lacking one is caught by validation. */
    private data class Backup(
        val events: List<WarEventEntity>?,
        val members: List<MemberEntity>?,
        val roster: List<MemberRosterEntity>?,
        val pendingImports: List<PendingImportEntity>?
    )

    suspend fun saveEvent(event: WarEventEntity, members: List<MemberEntity>) {
        warDao.insertEvent(event, members)
        // Each distinct player name is offered to the roster after the war is stored, so a new
        // name joins with MemberRosterEntity's defaults.
        rosterDao.insertAll(members.map { MemberRosterEntity(it.playerName) }.distinct())
    }

    /** One war in the import JSON format, so a shared war can be imported again. */
    suspend fun exportEventJson(eventId: String): String {
        val event = requireNotNull(warDao.getEventById(eventId)) { "战报不存在" }
        // The keys match the serialized names of WarJsonParser's JsonWar and JsonMember, and
        // attacks use Attack's serialized names, so parse can read this text back.
        return gson.toJson(mapOf(
            "event_name" to event.eventName,
            "event_type" to event.eventType,
            "created_at" to event.createdAt,
            "members" to warDao.getMembersByEventIds(listOf(eventId)).map {
                mapOf("player_name" to it.playerName, "total_stars" to it.totalStars, "attacks" to it.attacks)
            }
        ))
    }

    /** Every table, each sorted by its key, so equal data always gives the same text. */
    suspend fun exportAllDataJson(): String {
        val events = warDao.getAllEvents().sortedBy { it.eventId }
        // For pending imports, first() takes the flow's current list once, so all four tables are
        // read as one-shot snapshots.
        return gson.toJson(Backup(
            events,
            warDao.getMembersByEventIds(events.map { it.eventId }).sortedBy { it.id },
            rosterDao.getAll().sortedBy { it.name },
            pendingImportDao.observeAll().first().sortedBy { it.id }
        ))
    }

    fun validateBackupJson(json: String): Boolean = runCatching { parseBackup(json) }.isSuccess

    /** Validates first, then replaces all tables in one transaction; invalid input throws. */
    suspend fun restoreFromBackupJson(json: String) {
        // Parsing comes before the transaction, so invalid input throws with every table
        // untouched. A failure inside the transaction rolls back the clears as well.
        val backup = parseBackup(json)
        db.withTransaction {
            warDao.clearAll()
            rosterDao.deleteAll()
            pendingImportDao.deleteAll()
            // Events go in before members because members reference war_events by eventId.
            backup.events.orEmpty().forEach { warDao.insertEventOnly(it) }
            warDao.insertMembers(backup.members.orEmpty())
            rosterDao.insertAll(backup.roster.orEmpty())
            backup.pendingImports.orEmpty().forEach { pendingImportDao.insert(it) }
        }
    }

    /**
     * Returns the SHA-256 of the full export as 64 lowercase hex characters; equal data gives an
     * equal string because the export is sorted.
     */
    suspend fun dataFingerprint(): String = MessageDigest.getInstance("SHA-256")
        .digest(exportAllDataJson().toByteArray()).joinToString("") { "%02x".format(it) }

    /**
     * Pending imports are not counted; events or roster entries alone make this true.
     */
    suspend fun hasAnyData(): Boolean = warDao.countEvents() > 0 || rosterDao.getAll().isNotEmpty()

    suspend fun saveLocalSyncBackup(json: String): File = withContext(Dispatchers.IO) {
        val dir = File(context.filesDir, "sync_backups").apply { mkdirs() }
        File(dir, "sync_backup_${System.currentTimeMillis()}.json").apply { writeText(json) }
    }

    /** Gson leaves absent fields null whatever their Kotlin type, so each required one is checked. */
    private fun parseBackup(json: String): Backup {
        val backup = runCatching { gson.fromJson(json, Backup::class.java) }.getOrNull()
        val ids = backup?.events?.map { it.eventId }?.toSet()
        // Invalid JSON becomes null and fails here. A member whose eventId is not among the
        // backup's events also fails, so restore never inserts orphans. Fields not listed here are
        // not checked.
        require(
            backup != null && ids != null && backup.members != null && backup.roster != null &&
                backup.pendingImports != null &&
                backup.events.all { listOf<Any?>(it.eventId, it.eventName, it.eventType, it.clanTotalDestruction).none { v -> v == null } } &&
                backup.members.all { it.eventId in ids && listOf<Any?>(it.id, it.playerName, it.role, it.attacks).none { v -> v == null } } &&
                backup.roster.all { listOf<Any?>(it.name, it.role).none { v -> v == null } } &&
                backup.pendingImports.all { listOf<Any?>(it.id, it.status, it.csvText, it.errorMessage, it.imagePaths).none { v -> v == null } }
        ) { "备份数据格式无效" }
        return backup
    }
}
