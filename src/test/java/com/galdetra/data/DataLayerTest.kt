/*
 * Checks the data layer against a Robolectric database: saving parsed JSON and CSV events, export
 * and restore round trips with fingerprints, and refusal of a malformed backup. It also covers the
 * league-name migration with its backup, the round number encoding, and opening an older database
 * file. Tests using app.repository rely on each test getting a fresh application and database. The
 * restore test builds its own databases and deletes the file between them. seed supplies one
 * league event, a roster role and a pending import.
 */
package com.galdetra.data

import android.database.sqlite.SQLiteDatabase
import com.galdetra.GaldeTraApplication
import com.galdetra.data.db.PendingImportEntity
import com.galdetra.data.db.WarDatabase
import com.galdetra.data.db.WarEventEntity
import com.galdetra.data.migrate.MigrationResult
import com.galdetra.data.migrate.MigrationRunner
import com.galdetra.data.model.Attack
import com.galdetra.data.parser.WarJsonParser
import com.galdetra.data.repository.WarRepository
import com.galdetra.ui.util.parseEventRoundFromName
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val app = RuntimeEnvironment.getApplication() as GaldeTraApplication
    /**
     * Parsed in the default time zone; it becomes the events' createdAt.
     */
    private val march = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse("2026-03-10")!!.time

    /**
     * Stores one league round with two members (李四 without attacks) and marks 张三 leader. It also
     * adds a processing pending import whose progress is then set to 1, so every backed-up table
     * has rows.
     */
    private suspend fun seed(repo: WarRepository): WarJsonParser.ParsedEvent {
        val p = WarJsonParser.parse("""{"event_name":"联赛 2026-03 第1场 第3轮","event_type":"league","created_at":$march,
            "members":[{"player_name":"张三","total_stars":3,"attacks":[{"attack_order":1,"destruction_percentage":100}]},
            {"player_name":"李四","total_stars":1}]}""")
        repo.saveEvent(p.event, p.members)
        repo.rosterDao.updateRole("张三", "leader")
        repo.pendingImportDao.insert(PendingImportEntity("p1", "processing", "", "", listOf("/a.png"), 1, 0, march))
        repo.pendingImportDao.updateProgress("p1", 1)
        return p
    }

    @Test
    fun parsedJsonAndCsvWarsAreSavedAndReadBack() = runBlocking {
        val repo = app.repository
        val json = seed(repo)
        // The second data row has only one destruction cell; the assertion below shows its second
        // attack saved as 0%.
        val csv = WarJsonParser.parseCsv("名字,星数,摧毁1,摧毁2\n王五,5,100,80\n赵六,2,60\n", "war", 2)
        repo.saveEvent(csv.event, csv.members)
        for (p in listOf(json, csv)) {
            assertEquals(p.event, repo.warDao.getEventById(p.event.eventId))
            assertEquals(p.members, repo.warDao.getMembersByEventIds(listOf(p.event.eventId)))
        }
        // From the name: (2026×100+3)×100 + 1×10 + 3 = 20260313.
        assertEquals(20260313, json.event.eventRound)
        assertEquals(listOf(Attack(1, 60), Attack(2, 0)), csv.members[1].attacks)
        assertEquals(json, WarJsonParser.parse(repo.exportEventJson(json.event.eventId)))
        // The roster gains every member name from both saves, and the second save keeps the leader
        // role set in seed.
        assertEquals(setOf("张三", "李四", "王五", "赵六"), repo.rosterDao.getAll().map { it.name }.toSet())
        assertEquals("leader", repo.rosterDao.getAll().first { it.name == "张三" }.role)
    }

    @Test
    fun exportRestoredIntoEmptyDatabaseGivesSameDataAndFingerprint() = runBlocking {
        val db = WarDatabase.build(app)
        val source = WarRepository(app, db)
        seed(source)
        val json = source.exportAllDataJson()
        val fingerprint = source.dataFingerprint()
        // The source database is closed and its file deleted so that target starts empty, as the
        // hasAnyData check confirms.
        db.close()
        app.deleteDatabase("coc_war.db")
        val target = WarRepository(app, WarDatabase.build(app))
        assertFalse(target.hasAnyData())
        target.restoreFromBackupJson(json)
        assertEquals(json, target.exportAllDataJson())
        assertEquals(fingerprint, target.dataFingerprint())
        // Pending-import progress survives the round trip as well.
        assertEquals(1, target.pendingImportDao.getById("p1")!!.processedImages)
        target.rosterDao.setActive("李四", false)
        // A roster active flag is part of the fingerprint, so changing it alone makes the
        // fingerprint differ.
        assertTrue(fingerprint != target.dataFingerprint())
    }

    @Test
    fun malformedBackupIsRefusedAndLeavesDataAsItWas() = runBlocking {
        val repo = app.repository
        seed(repo)
        val before = repo.exportAllDataJson()
        // An event with only an id fails validation; restoring it must throw and leave the earlier
        // export unchanged.
        val bad = """{"events":[{"eventId":"x"}],"members":[],"roster":[],"pendingImports":[]}"""
        assertTrue(repo.validateBackupJson(before))
        assertFalse(repo.validateBackupJson(bad))
        assertFalse(repo.validateBackupJson("not json"))
        assertThrows(IllegalArgumentException::class.java) { runBlocking { repo.restoreFromBackupJson(bad) } }
        assertEquals(before, repo.exportAllDataJson())
    }

    @Test
    fun migrationPlanListsOldNamesAndExecuteRenamesThemAfterBackup() = runBlocking {
        val repo = app.repository
        // All three events share the march createdAt, and the expected new names carry 2026-03 and
        // match 1.
        fun league(id: String, name: String) = WarEventEntity(id, name, "league", 0, 0, "0.0", false, march)
        repo.saveEvent(league("a", "联赛第3轮"), emptyList())
        repo.saveEvent(league("b", "联赛 第12轮"), emptyList())
        repo.saveEvent(league("c", "联赛 2026-03 第1场 第1轮"), emptyList())
        val plan = MigrationRunner.plan(app)
        assertEquals(
            listOf("联赛第3轮" to "联赛 2026-03 第1场 第3轮", "联赛 第12轮" to "[无效] 联赛 2026-03 第1场 第12轮"),
            plan.items.sortedBy { it.eventId }.map { it.oldName to it.newName })
        assertEquals(1, plan.overflowCount)
        val result = MigrationRunner.execute(app)
        assertEquals(MigrationResult(result.backupPath, 1, 0, 1), result)
        // The backup file still holds an old name, so it was written before the rename.
        assertTrue(File(result.backupPath).readText().contains("联赛第3轮"))
        assertEquals(20260313, repo.warDao.getEventById("a")!!.eventRound)
        // After execution nothing is left to plan, including the name marked invalid.
        assertTrue(MigrationRunner.plan(app).items.isEmpty())
    }

    @Test
    fun roundEncodingRangeAndOlderDatabaseFile() = runBlocking {
        // Month 12, match 9 and round 9 give the largest code for a year; month 13 and round 10
        // both give 0.
        assertEquals(20261299, parseEventRoundFromName("联赛 2026-12 第9场 第9轮"))
        assertEquals(0, parseEventRoundFromName("联赛 2026-13 第1场 第1轮"))
        assertEquals(0, parseEventRoundFromName("联赛 2026-03 第1场 第10轮"))
        // Writes a version-3 file holding only the war_events table before this test first touches
        // the repository. Opening it must keep the row and leave an empty roster.
        val old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("coc_war.db").apply { parentFile!!.mkdirs() }, null)
        old.execSQL("CREATE TABLE `war_events` (`eventId` TEXT NOT NULL, `eventName` TEXT NOT NULL, `eventType` TEXT NOT NULL, `eventRound` INTEGER NOT NULL, `clanTotalStars` INTEGER NOT NULL, `clanTotalDestruction` TEXT NOT NULL, `isSample` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`eventId`))")
        old.execSQL("INSERT INTO war_events VALUES ('w', '部落战', 'war', 0, 5, '50.0', 0, 1)")
        old.version = 3
        old.close()
        val repo = app.repository
        assertEquals("部落战", repo.warDao.getEventById("w")!!.eventName)
        assertTrue(repo.rosterDao.getAll().isEmpty())
    }
}
