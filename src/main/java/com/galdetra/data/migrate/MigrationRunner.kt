/*
 * Finds league events whose names carry only an old round number and renames them to the dated
 * format. plan is a dry run that derives each new name and round. execute writes a full JSON
 * backup, recomputes the plan, re-checks each event and updates it. It counts migrated, skipped
 * and overflowed items.
 */
package com.galdetra.data.migrate

import android.content.Context
import com.galdetra.GaldeTraApplication
import com.galdetra.ui.util.parseEventRoundFromName
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Renames old-format league names (`联赛第3轮`) to `联赛 YYYY-MM 第1场 第N轮`, the year-month taken
 * from the event's createdAt. A round past 9 cannot be encoded: such a name is marked invalid.
 */
object MigrationRunner {
    private const val INVALID_PREFIX = "[无效] "
    private val OLD_ROUND = Regex("""第\s*(\d+)\s*轮""")

    private fun repository(ctx: Context) = (ctx.applicationContext as GaldeTraApplication).repository

    /**
     * All three checks matter. A name from which parseEventRoundFromName already reads a round, or
     * a name marked invalid earlier, is never renamed again, so repeated runs leave finished
     * events alone.
     */
    private fun isOldFormat(name: String) =
        parseEventRoundFromName(name) == 0 && !name.startsWith(INVALID_PREFIX) && OLD_ROUND.containsMatchIn(name)

    suspend fun plan(ctx: Context): MigrationPlan {
        val items = repository(ctx).warDao.getAllEvents()
            .filter { it.eventType == "league" && isOldFormat(it.eventName) }
            .map { e ->
                val round = OLD_ROUND.find(e.eventName)!!.groupValues[1].toInt()
                // The year and month come from createdAt in the device's default time zone.
                val month = SimpleDateFormat("yyyy-MM", Locale.US).format(Date(e.createdAt))
                val name = "联赛 $month 第1场 第${round}轮"
                // For example, a name holding round 12 fails the 1..9 check. It gets the invalid
                // prefix and round 0, and execute counts it as overflow.
                if (round in 1..9) MigrationItem(e.eventId, e.eventName, name, parseEventRoundFromName(name))
                else MigrationItem(e.eventId, e.eventName, INVALID_PREFIX + name, 0)
            }
        return MigrationPlan(items, items.count { it.newRound == 0 })
    }

    /** Backs up all data to filesDir/backups first, then renames each planned event. */
    suspend fun execute(ctx: Context): MigrationResult {
        val repo = repository(ctx)
        val plan = plan(ctx)
        val json = repo.exportAllDataJson()
        val backup = withContext(Dispatchers.IO) {
            val dir = File(ctx.filesDir, "backups").apply { mkdirs() }
            File(dir, "migration_backup_${System.currentTimeMillis()}.json").apply { writeText(json) }
        }
        var migrated = 0
        var skipped = 0
        var overflow = 0
        for (item in plan.items) {
            val event = repo.warDao.getEventById(item.eventId)
            // The event may have been deleted or renamed since plan read it. Such an item is
            // counted as skipped and left untouched.
            if (event == null || !isOldFormat(event.eventName)) { skipped++; continue }
            repo.warDao.updateEvent(event.copy(eventName = item.newName, eventRound = item.newRound))
            if (item.newRound == 0) overflow++ else migrated++
        }
        return MigrationResult(backup.absolutePath, migrated, skipped, overflow)
    }
}
