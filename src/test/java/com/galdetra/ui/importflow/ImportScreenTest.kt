/*
 * Runs the import screen end to end by pasting JSON or picking a CSV file. Parsed names are
 * matched against the roster, and the user can accept suggestions or pick roster names before
 * saving. The test then reads the saved events back from the DAO. until idles the main looper on
 * every poll, so repository coroutines and activity results settle, and gives up after 30 s. Two
 * tests instead go through the OCR model settings and check which model name ends up in
 * OcrClient's preferences.
 */
package com.galdetra.ui.importflow

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galdetra.GaldeTraApplication
import com.galdetra.MainActivity
import com.galdetra.data.db.MemberRosterEntity
import com.galdetra.service.OcrClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(AndroidJUnit4::class)
class ImportScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val app get() = rule.activity.application as GaldeTraApplication
    private val repo get() = app.repository

    private fun until(condition: () -> Boolean) =
        rule.waitUntil(30_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    private fun exists(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun events() = runBlocking { repo.warDao.getAllEvents() }
    /**
     * events().single() makes this fail unless exactly one event is stored; members are sorted by
     * rank so the name order is stable.
     */
    private fun members() = runBlocking { repo.warDao.getMembersByEventIds(listOf(events().single().eventId)) }
        .sortedBy { it.rank }

    private fun openImport() {
        rule.onNodeWithContentDescription("更多").performClick()
        rule.onNodeWithText("导入").performClick()
    }

    /**
     * Every name gets 2 stars and one attack at 80%. created_at 1736467200000 is what the date
     * field later shows as 2025-01-10.
     */
    private fun parseJson(vararg names: String) {
        openImport()
        rule.onNodeWithText("粘贴 JSON 或 CSV").performTextInput(
            """{"event_name":"周末战","event_type":"war","created_at":1736467200000,"members":[""" +
                names.joinToString(",") { """{"player_name":"$it","total_stars":2,"attacks":[{"attack_order":1,"destruction_percentage":80}]}""" } + "]}"
        )
        rule.onNodeWithText("解析").performClick()
        // Names absent from the roster are shown with （新成员）, so the last name appearing with that
        // marker shows that parsing has finished.
        until { exists(names.last() + "（新成员）") }
    }

    private fun fetchModelsFrom(url: String) {
        rule.onNodeWithContentDescription("设置").performClick()
        rule.onNodeWithText("识图模型").performClick()
        rule.onNodeWithText("服务器地址").performTextInput(url)
        rule.onNodeWithText("获取模型列表").performScrollTo().performClick()
    }

    private fun save() = rule.onNodeWithText("保存").performScrollTo().performClick()

    @Test
    fun suggestionRosterPickAndNewMemberAreSaved() {
        // The roster holds Alice, Bob and Carl, so Alise gets a suggestion, Bob matches, and Dora
        // and Ed start as new members.
        runBlocking { repo.rosterDao.insertAll(listOf("Alice", "Bob", "Carl").map(::MemberRosterEntity)) }
        parseJson("Alise", "Bob", "Dora", "Ed")
        rule.onNodeWithText("Alise（可能是 Alice）").assertExists()
        rule.onNodeWithText("使用建议").performScrollTo().performClick()
        // Uses the second roster-pick button; the expected result shows that it belongs to Dora,
        // who is replaced by Carl.
        rule.onAllNodesWithText("从名单选择")[1].performScrollTo().performClick()
        rule.onNodeWithText("Ed（新成员）").performScrollTo()
        rule.onNodeWithText("Carl").performClick()
        save()
        until { events().size == 1 }
        // Expected mapping: Alise→Alice through the suggestion, Bob unchanged, Dora→Carl from the
        // roster, and Ed saved as typed.
        assertEquals(listOf("Alice", "Bob", "Carl", "Ed"), members().map { it.playerName })
        // Each member's single 80% attack comes back as two entries, with the missing second slot
        // saved as 0; the league CSV test below keeps one slot.
        assertEquals(List(4) { listOf(80, 0) }, members().map { m -> m.attacks.map { it.destructionPercentage } })
        // Saving also adds the new member Ed to the roster.
        until { runBlocking { repo.rosterDao.getAll() }.any { it.name == "Ed" } }
    }

    @Test
    fun blankNameShowsErrorAndSavesNothing() {
        parseJson("Bob")
        // The 战报信息 section must start at or below the bottom edge of the 大戦確認 bar, meaning it is
        // not drawn under the bar.
        val barBottom = rule.onNodeWithText("大戦確認").getBoundsInRoot().bottom
        assertTrue(rule.onNodeWithText("战报信息").getBoundsInRoot().top >= barBottom)
        rule.onNodeWithText("名称").performTextClearance()
        save()
        rule.onNodeWithText("名称不能为空").assertExists()
        assertEquals(0, events().size)
    }

    @Test
    fun changedDateAndTypeAreSavedAndListedAtHome() {
        parseJson("Bob")
        rule.onNodeWithText("联赛").performClick()
        // The picker moves the date from 2025-01-10 to 2025-01-15. The expected 1736899200000 is
        // exactly 5 × 86 400 000 ms after the parsed 1736467200000.
        rule.onNodeWithText("日期：2025-01-10").performScrollTo().performClick()
        rule.onNode(hasText("January 15, 2025", substring = true) and hasClickAction()).performClick()
        rule.onNodeWithText("确定").performClick()
        save()
        // Waiting for 保存 to vanish and 周末战 to appear confirms that the screen returned home and
        // listed the new event.
        until { events().size == 1 && !exists("保存") && exists("周末战") }
        assertEquals("league", events().single().eventType)
        assertEquals(1736899200000L, events().single().createdAt)
    }

    @Test
    fun csvFileImportsAsLeagueWithOneSlot() {
        val file = File(app.cacheDir, "war.csv").apply { writeText("名字,星数,摧毁\nAmy,3,100\nBen,2,85") }
        openImport()
        rule.onNodeWithText("联赛").performClick()
        rule.onNodeWithText("选择 CSV 文件").performScrollTo().performClick()
        val activity = shadowOf(rule.activity)
        // Robolectric does not launch the file picker, so its result is delivered by hand with the
        // file's URI.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        until { exists("Ben（新成员）") }
        save()
        until { events().size == 1 }
        assertEquals("league", events().single().eventType)
        assertEquals(listOf("Amy", "Ben"), members().map { it.playerName })
        // As a league import, each member keeps one attack slot taken straight from the single 摧毁
        // column.
        assertEquals(listOf(listOf(100), listOf(85)), members().map { m -> m.attacks.map { it.destructionPercentage } })
    }

    @Test
    fun ocrSettingsFetchFilterAndPickModel() {
        // Expects the server at this address to answer with a model list; the steps below rely on
        // eng being in it.
        fetchModelsFrom("http://127.0.0.1:8765/v1")
        until { exists("筛选模型") }
        rule.onNodeWithText("筛选模型").performTextInput("en")
        rule.onNodeWithText("选择模型").performScrollTo().performClick()
        // Filtering by en hides models whose names lack it, so osd must not be offered.
        assertTrue(!exists("osd"))
        rule.onNodeWithText("eng").performClick()
        until { !exists("选择模型") && exists("eng") }
        // Picking a model stores it under OcrClient.KEY_MODEL straight away, with no separate
        // save.
        assertEquals("eng", OcrClient.prefs(app).getString(OcrClient.KEY_MODEL, null))
    }

    @Test
    fun failedModelFetchStillTakesATypedModel() {
        // The fetch from this address is expected to fail, which the wait below checks through the
        // 获取模型失败 text.
        fetchModelsFrom("http://127.0.0.1:1/v1")
        until { rule.onAllNodesWithText("获取模型失败", substring = true).fetchSemanticsNodes().isNotEmpty() }
        // Even after a failed fetch, a typed model name is written to the preferences without any
        // further save step.
        rule.onNodeWithText("模型名称").performTextInput("eng")
        assertEquals("eng", OcrClient.prefs(app).getString(OcrClient.KEY_MODEL, null))
    }
}
