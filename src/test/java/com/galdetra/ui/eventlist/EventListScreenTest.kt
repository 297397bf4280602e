/*
 * Exercises the event list screen of MainActivity under Robolectric. Tests seed events directly
 * through the repository, import from the clipboard through the overflow menu, delete with a
 * confirmation, filter to league events and list screenshot files. The helpers wait on the
 * semantics tree because the list updates asynchronously after repository writes. League events
 * whose names share the part before the round collapse under one header that counts their rounds.
 */
package com.galdetra.ui.eventlist

import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.Bitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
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
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(AndroidJUnit4::class)
class EventListScreenTest {
  @get:Rule val composeRule = createAndroidComposeRule<MainActivity>()
  private val app get() = ApplicationProvider.getApplicationContext<GaldeTraApplication>()

  /**
   * Every seeded event has one member with one full-star attack. round defaults to 0 for plain
   * wars, while league tests pass a date-like value such as 20260311.
   */
  private fun seed(id: String, name: String, type: String = "war", round: Int = 0) = runBlocking {
    app.repository.saveEvent(
      WarEventEntity(id, name, type, round, 3, "100", false, 1_700_000_000_000L),
      listOf(MemberEntity("$id#0", id, 1, "阿明", "member", 3, listOf(Attack(1, 100)))),
    )
  }

  private fun count(text: String) = composeRule.onAllNodesWithText(text).fetchSemanticsNodes().size

  /**
   * Passing present = false waits for the text to disappear, for example after a delete or a
   * filter.
   */
  private fun waitFor(text: String, present: Boolean = true) =
    composeRule.waitUntil(5000) { (count(text) > 0) == present }

  private fun menu(item: String) {
    composeRule.onNodeWithContentDescription("更多").performClick()
    composeRule.onNodeWithText(item).performClick()
  }

  /**
   * A null text leaves the clipboard untouched, so the import reads whatever it already holds; on
   * a fresh test application that is expected to be nothing.
   */
  private fun paste(text: String?) {
    if (text != null) {
      app.getSystemService(ClipboardManager::class.java)!!.setPrimaryClip(ClipData.newPlainText("war", text))
    }
    menu("从剪切板导入")
    // waitForIdle lets the import and any toast finish before the caller asserts.
    composeRule.waitForIdle()
  }

  @Test
  fun listsWarsAndGroupsLeagueRounds() {
    seed("w1", "部落战A")
    seed("w2", "部落战B")
    // Both league rounds share the name 联赛 2026-03 第1场 before the round, so the list should show
    // that header with a count of 2 rounds instead of two separate rows.
    seed("l1", "联赛 2026-03 第1场 第1轮", "league", 20260311)
    seed("l2", "联赛 2026-03 第1场 第2轮", "league", 20260312)
    waitFor("联赛 2026-03 第1场")
    composeRule.onNodeWithText("2 轮").assertExists()
    listOf("部落战A", "部落战B").forEach { composeRule.onNodeWithText(it).assertExists() }
  }

  @Test
  fun deletesWarAfterConfirming() {
    seed("w1", "部落战A")
    waitFor("部落战A")
    // The first 删除 is the row's icon; the second is the confirm button in the dialog it opens.
    composeRule.onNodeWithContentDescription("删除").performClick()
    composeRule.onNodeWithText("删除").performClick()
    waitFor("部落战A", present = false)
    assertEquals(0, runBlocking { app.repository.warDao.countEvents() })
  }

  @Test
  fun pastesJsonAndCsvWarsAndSavesThem() {
    paste("""{"event_name":"剪切板战","event_type":"war","created_at":1700000000000,"members":[""" +
      """{"player_name":"阿明","total_stars":3,"attacks":[{"attack_order":1,"destruction_percentage":100}]}]}""")
    waitFor("保存")
    composeRule.onNodeWithText("保存").performClick()
    waitFor("剪切板战")
    // The CSV holds two members with two destruction columns each. After both previews are saved,
    // the database must hold exactly 2 events.
    paste("名字,星数,摧毁1,摧毁2\n阿明,3,100,80\n阿红,2,70,0")
    waitFor("保存")
    composeRule.onNodeWithText("保存").performClick()
    composeRule.waitUntil(5000) { runBlocking { app.repository.warDao.countEvents() } == 2 }
  }

  @Test
  fun emptyClipboardAndNonWarTextToast() {
    paste(null)
    assertEquals("剪切板为空", ShadowToast.getTextOfLatestToast())
    paste("hello")
    assertEquals("剪切板中没有检测到战报数据", ShadowToast.getTextOfLatestToast())
  }

  @Test
  fun filterShowsLeagueOnly() {
    seed("w1", "部落战A")
    seed("l1", "联赛 2026-03 第1场 第1轮", "league", 20260311)
    waitFor("部落战A")
    menu("筛选")
    composeRule.onNodeWithText("仅联赛").performClick()
    waitFor("部落战A", present = false)
    composeRule.onNodeWithText("联赛 2026-03 第1场 第1轮").assertExists()
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  fun screenshotRecordsShowPicturesNewestFirst() {
    // The two 8x8 PNGs get lastModified 1000 and 2000, so new.png is newer and must be listed
    // first.
    val dir = File(app.filesDir, "screenshots").apply { mkdirs() }
    listOf("old.png" to 1_000L, "new.png" to 2_000L).forEach { (name, time) ->
      File(dir, name).apply {
        outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        setLastModified(time)
      }
    }
    menu("截图记录")
    // Each picture node is found by a content description containing .png, which is expected to be
    // the bare file name.
    val pictures = composeRule.onAllNodes(hasContentDescription(".png", substring = true)).fetchSemanticsNodes()
    assertEquals(listOf("new.png", "old.png"), pictures.map { it.config[SemanticsProperties.ContentDescription].single() })
  }
}
