/*
 * Drives the data-sync settings through the UI against a local WebDAV server and checks both the
 * server's contents and the app's database. Each test instance gets a fresh random folder, which
 * is created with a raw MKCOL request before every test. A second in-memory database plays another
 * device that uploads its own data. This produces the conflict and restore cases the tests walk
 * through.
 */
package com.galdetra.ui.sync

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galdetra.GaldeTraApplication
import com.galdetra.MainActivity
import com.galdetra.data.db.MemberEntity
import com.galdetra.data.db.WarDatabase
import com.galdetra.data.db.WarEventEntity
import com.galdetra.data.model.Attack
import com.galdetra.data.repository.WarRepository
import com.galdetra.data.sync.WebDavClient
import java.io.File
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.util.Base64
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Needs `rclone serve webdav <dir> --addr 127.0.0.1:8766 --user test --pass test`. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h800dp")
class SyncScreenTest {
    /**
     * Launches MainActivity, and openSync navigates from it to the server settings.
     */
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val app = ApplicationProvider.getApplicationContext<GaldeTraApplication>()
    /**
     * A new UUID per test instance keeps each test's uploads apart on the shared server.
     */
    private val folder = "http://127.0.0.1:8766/t-${UUID.randomUUID()}"
    /**
     * Uses the same credentials that openSync types into the form, so this client can read and
     * write what the app syncs.
     */
    private val server = WebDavClient(folder, "test", "test")

    @Before
    fun freshFolder() {
        // Builds the Basic auth header by hand, because this raw HttpClient request does not go
        // through WebDavClient.
        val auth = "Basic " + Base64.getEncoder().encodeToString("test:test".toByteArray())
        val mkcol = HttpRequest.newBuilder(URI(folder)).header("Authorization", auth)
            .method("MKCOL", HttpRequest.BodyPublishers.noBody()).build()
        // Expects 201 Created, so the test fails early if the server is not running or the folder
        // already exists.
        assertEquals(201, HttpClient.newHttpClient().send(mkcol, HttpResponse.BodyHandlers.discarding()).statusCode())
    }

    /**
     * Stores one war event named after its argument, with a single member and one attack, so the
     * event's name marks whose data it is.
     */
    private fun seed(repo: WarRepository, name: String) = runBlocking {
        val id = "war_$name"
        repo.saveEvent(
            WarEventEntity(id, name, "war", 0, 3, "100", false, 1_700_000_000_000L),
            listOf(MemberEntity("$id#0", id, 1, "阿明", "member", 3, listOf(Attack(1, 100)))),
        )
    }

    /**
     * Reads the event names straight from the DAO, bypassing the UI.
     */
    private fun names() = runBlocking { app.repository.warDao.getAllEvents().map { it.eventName } }
    /**
     * Turns a null download into an empty string, and rethrows any failed result.
     */
    private fun remote() = runBlocking { server.download().getOrThrow().orEmpty() }

    /** Another database uploads its own data. */
    private fun otherUploads(name: String) = runBlocking {
        // A separate in-memory database, so this data never touches the app's own repository.
        val db = Room.inMemoryDatabaseBuilder(app, WarDatabase::class.java).build()
        val other = WarRepository(app, db)
        seed(other, name)
        // Exports the whole other database as JSON and puts it on the server, so the app's next
        // sync sees data that is not its own.
        server.upload(other.exportAllDataJson()).getOrThrow()
        db.close()
    }

    private fun click(text: String) = rule.onNodeWithText(text).performClick()
    private fun step(button: String, expected: String) {
        click(button)
        // Allows up to 15 s and matches by substring, because the status lines come after a
        // network round trip and may carry extra text.
        rule.waitUntil(15_000) { rule.onAllNodesWithText(expected, substring = true).fetchSemanticsNodes().isNotEmpty() }
    }

    private fun openSync() {
        rule.onNodeWithContentDescription("设置").performClick()
        click("数据")
        click("云端服务器设置")
        // performTextInput adds to what is already in the field, so this assumes the fields start
        // empty. The password change in a later test uses replacement instead.
        rule.onNodeWithText("服务器地址").performTextInput(folder)
        rule.onNodeWithText("用户名").performTextInput("test")
        rule.onNodeWithText("密码").performTextInput("test")
        click("保存设置")
    }

    @Test
    fun testConnectionSucceedsAndFailsWithWrongPassword() {
        openSync()
        step("测试连接", "连接成功")
        rule.onNodeWithText("密码").performTextReplacement("wrong")
        click("保存设置")
        // With the wrong saved password, the server answers 401, and the status line shows that
        // code.
        step("测试连接", "连接失败：HTTP 401")
    }

    @Test
    fun syncNowUploadsToEmptyServerThenConflictKeepLocalUploads() {
        seed(app.repository, "本地战")
        openSync()
        step("立即同步", "已上传")
        assertTrue(remote().contains("本地战"))
        otherUploads("远端战")
        // The server now holds only the other database's event, so the next sync reports a
        // conflict.
        step("立即同步", "数据冲突")
        step("TIENI LOCALE", "已保留本地数据并上传")
        // Keeping local data must replace the remote copy, so the remote event is gone.
        assertTrue(remote().contains("本地战") && !remote().contains("远端战"))
    }

    @Test
    fun conflictKeepRemoteRestoresAndLeavesLocalBackup() {
        seed(app.repository, "本地战")
        otherUploads("远端战")
        openSync()
        step("立即同步", "数据冲突")
        step("TIENI REMOTO", "本地备份：")
        // After keeping the remote data, the database holds only the downloaded event.
        assertEquals(listOf("远端战"), names())
        val status = rule.onNodeWithText("本地备份：", substring = true).fetchSemanticsNode()
            .config[SemanticsProperties.Text].joinToString()
        // The status line ends with a file path, and that backup file must still contain the local
        // event.
        assertTrue(File(status.substringAfter("本地备份：")).readText().contains("本地战"))
    }

    @Test
    fun downloadAndRestoreOnlyAfterConfirming() {
        seed(app.repository, "本地战")
        otherUploads("远端战")
        openSync()
        click("下载并恢复")
        // Cancelling the confirmation must leave the local database unchanged.
        click("ANNULLA")
        rule.waitForIdle()
        assertEquals(listOf("本地战"), names())
        click("下载并恢复")
        // Only after confirming does the remote data replace the local event.
        step("SOSTITUISCI", "已从云端恢复")
        assertEquals(listOf("远端战"), names())
    }
}
