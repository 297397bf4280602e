/*
 * Covers the settings screens: opening each entry and going back, switching theme, exporting JSON
 * and CSV, restoring from a JSON backup, rejecting broken JSON, copying the JSON sample, and the
 * league name migration with its backup. File pickers are answered by hand through the shadow
 * activity. Robolectric's content resolver supplies in-memory streams for content URIs. Outcomes
 * are read from toasts, which LooperFreeToast lets the data code raise off the main thread, and
 * from the event names stored in the database.
 */
package com.galdetra.ui.settings

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.widget.Toast
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galdetra.GaldeTraApplication
import com.galdetra.MainActivity
import com.galdetra.data.db.MemberEntity
import com.galdetra.data.db.WarEventEntity
import com.galdetra.data.model.Attack
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast

/**
 * The compose test rule runs composition coroutines on an unconfined dispatcher, so DataScreen's
 * toasts (shown after withContext(IO) returns) come on an IO thread: build them without a Looper.
 */
@Implements(Toast::class)
class LooperFreeToast : ShadowToast() {
    @Implementation
    @Suppress("unused")
    protected fun __constructor__(context: Context, looper: Looper?) {}
}

/**
 * Every test runs in a 400×800 dp window with the looper-free toast shadow installed.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h800dp", shadows = [LooperFreeToast::class])
class SettingsScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val app = ApplicationProvider.getApplicationContext<GaldeTraApplication>()

    /**
     * Saves one event with id type_1 and two members with two attacks each, which gives four
     * attack rows in the CSV export.
     */
    private fun seed(name: String, type: String = "war") = runBlocking {
        val id = "${type}_1"
        app.repository.saveEvent(
            WarEventEntity(id, name, type, 0, 4, "70", false, 1_700_000_000_000L),
            listOf(
                MemberEntity("$id#0", id, 1, "阿明", "member", 3, listOf(Attack(1, 100), Attack(2, 50))),
                MemberEntity("$id#1", id, 2, "小红", "member", 1, listOf(Attack(1, 40), Attack(2, 0))),
            ),
        )
    }

    private fun names() = runBlocking { app.repository.warDao.getAllEvents().map { it.eventName } }
    private fun click(text: String) = rule.onNodeWithText(text).performClick()
    private fun waitFor(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
    private fun waitToast(prefix: String) =
        rule.waitUntil(10_000) { ShadowToast.getTextOfLatestToast()?.startsWith(prefix) == true }

    private fun open(vararg path: String) {
        rule.onNodeWithContentDescription("设置").performClick()
        path.forEach(::click)
    }

    /** Answers the document picker the button opens with uri. */
    private fun pick(button: String, uri: Uri) {
        click(button)
        val activity = shadowOf(rule.activity)
        // The picker is launched only after the click is processed, so the test waits until a
        // started-for-result activity is queued before answering it.
        rule.waitUntil(10_000) { activity.peekNextStartedActivityForResult() != null }
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    @Test
    fun eachEntryOpensItsScreenAndBackReturns() {
        open()
        // Each entry maps to text expected on its screen, and 识图模型 gets no marker check. Back is
        // either an icon or a text button, so the first match of either is used.
        mapOf("外观" to "经典", "数据" to "云端服务器设置", "截图" to "截图", "通用" to "更新设置", "关于" to "版本", "识图模型" to null)
            .forEach { (entry, marker) ->
                click(entry)
                rule.onNodeWithText("设置").assertDoesNotExist()
                marker?.let { rule.onNodeWithText(it, substring = true).assertExists() }
                rule.onAllNodes(hasContentDescription("返回") or hasText("返回")).onFirst().performClick()
                rule.onNodeWithText("设置").assertExists()
            }
        click("通用")
        click("更新设置")
        rule.onNodeWithText("通用").assertDoesNotExist()
        // The update settings screen is expected to contain no toggle.
        rule.onNode(isToggleable()).assertDoesNotExist()
        rule.onNodeWithContentDescription("返回").performClick()
        rule.onNodeWithText("更新设置").assertExists()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun anotherThemeChangesTheColours() {
        open("外观", "经典")
        val classic = pixel()
        click("暗夜")
        assertNotEquals(classic, pixel())
    }

    /**
     * Draws the whole window into a bitmap and returns the pixel at the horizontal centre, 20 px
     * above the bottom, so the value depends on the theme's colours at that spot.
     */
    private fun pixel(): Int {
        rule.waitForIdle()
        var colour = 0
        rule.runOnUiThread {
            val v = rule.activity.window.decorView
            val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
            v.draw(Canvas(bmp))
            colour = bmp.getPixel(v.width / 2, v.height - 20)
        }
        return colour
    }

    @Test
    fun exportsJsonAndCsvAndImportRestoresClearedData() {
        seed("部落战 对阵 蓝鲸, 二队")
        open("数据")
        val json = Uri.fromFile(File(app.cacheDir, "a.json"))
        // Anything written to this content URI is collected in memory, so the CSV can be read back
        // after the export.
        val csv = ByteArrayOutputStream().also { shadowOf(app.contentResolver).registerOutputStream(Uri.parse("content://t/a.csv"), it) }
        pick("导出 JSON", json)
        waitToast("已导出 JSON")
        pick("导出 CSV", Uri.parse("content://t/a.csv"))
        waitToast("已导出 CSV")
        val rows = csv.toString().trim().lines()
        assertEquals("event_name,event_type,player_name,total_stars,attack_order,destruction_percentage", rows[0])
        // The event name contains a comma, so the CSV must quote it. Each attack becomes its own
        // row, giving 2 members × 2 attacks = 4 rows, and both sides are sorted so row order does
        // not matter.
        val name = "\"部落战 对阵 蓝鲸, 二队\""
        assertEquals(
            listOf("$name,war,阿明,3,1,100", "$name,war,阿明,3,2,50", "$name,war,小红,1,1,40", "$name,war,小红,1,2,0").sorted(),
            rows.drop(1).sorted(),
        )

        // Both tables are emptied so that only the import can bring the event back.
        runBlocking { app.repository.warDao.clearAll(); app.repository.rosterDao.deleteAll() }
        // Overwrite import asks for confirmation first; 继续 then opens the picker for the JSON file
        // written above.
        click("导入覆盖")
        pick("继续", json)
        waitToast("已从备份覆盖导入")
        assertEquals(listOf("部落战 对阵 蓝鲸, 二队"), names())
    }

    @Test
    fun brokenJsonFailsAndChangesNothing() {
        seed("部落战A")
        open("数据", "从备份导入")
        // The stream holds truncated JSON, so parsing must fail and leave the seeded event in
        // place.
        shadowOf(app.contentResolver).registerInputStream(Uri.parse("content://t/bad.json"), ByteArrayInputStream("{broken".toByteArray()))
        pick("继续", Uri.parse("content://t/bad.json"))
        waitToast("导入失败")
        assertEquals(listOf("部落战A"), names())
    }

    @Test
    fun jsonFormatDialogCopiesItsSample() {
        open("数据", "JSON格式", "复制格式")
        val clip = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        // The copied sample is expected to be pretty-printed, with a space after each colon.
        assertTrue(clip.contains("\"destruction_percentage\": 100"))
    }

    @Test
    fun migrationPreviewsAndRenamesOldLeagueName() {
        // The old-style name carries only the round. The expected preview adds 第1场 and the year
        // and month of created_at 1_700_000_000_000, which falls in 2023-11.
        seed("联赛第3轮", "league")
        open("数据", "执行迁移")
        waitFor("联赛第3轮  →  联赛 2023-11 第1场 第3轮")
        click("开始迁移")
        waitFor("迁移完成")
        assertEquals(listOf("联赛 2023-11 第1场 第3轮"), names())
        // The migration must write exactly one backup file, and the result screen shows its path.
        val backup = File(app.filesDir, "backups").listFiles()!!.single()
        rule.onNodeWithText(backup.absolutePath, substring = true).assertExists()
    }

    @Test
    fun failedMigrationRunOrPlanLeavesDataAndShowsNoDialog() {
        seed("联赛第3轮", "league")
        // A plain file sitting at the backups path means no backup directory can be created there,
        // so the run is expected to fail and leave the name unchanged.
        File(app.filesDir, "backups").writeText("")
        open("数据", "执行迁移")
        waitFor("开始迁移")
        click("开始迁移")
        rule.waitForIdle()
        rule.onNodeWithText("迁移完成").assertDoesNotExist()
        assertEquals(listOf("联赛第3轮"), names())

        runBlocking {
            // This round number exceeds Int's range, so building the plan is expected to fail: no
            // preview dialog opens and the entry stays enabled.
            app.repository.saveEvent(WarEventEntity("league_2", "联赛第99999999999轮", "league", 0, 0, "0", false, 0L), emptyList())
        }
        click("执行迁移")
        rule.waitForIdle()
        rule.onNodeWithText("名称迁移").assertDoesNotExist()
        rule.onNodeWithText("执行迁移").assertIsEnabled()
    }
}
