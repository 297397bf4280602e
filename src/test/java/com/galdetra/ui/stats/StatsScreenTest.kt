/*
 * Checks the statistics screen against a fixed set of six stored events: seedStats writes them
 * through the application's repository, openStats taps the navigation icon, and each test then
 * waits on visible text. Every test that expects data must call seedStats before openStats. The
 * expected totals come from the seeded stars. For example, the four March events give 10 + 11 + 5
 * + 6 = 32.
 */
package com.galdetra.ui.stats

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galdetra.GaldeTraApplication
import com.galdetra.MainActivity
import com.galdetra.data.db.MemberEntity
import com.galdetra.data.db.WarEventEntity
import com.galdetra.data.model.Attack
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Feb 2026: a war (20★) and a league round (7★); Mar 2026: wars 10★, 11★ and league rounds 5★, 6★. */
internal fun seedStats() {
    // Uses the application's own repository, so MainActivity reads the same data that is seeded
    // here.
    val repo = ApplicationProvider.getApplicationContext<GaldeTraApplication>().repository
    // Each vararg pair is a player name with a list: the first element is the member's stars, and
    // each later element is one attack's value, numbered from 1.
    fun save(id: String, name: String, type: String, round: Int, stars: Int, month: Int, day: Int, vararg m: Pair<String, List<Int>>) {
        // clear() drops the current time's seconds and milliseconds, and Calendar months are
        // zero-based, so month 3 and day 1 become 1 March 2026 at 20:00 local time.
        val at = Calendar.getInstance().apply { clear(); set(2026, month - 1, day, 20, 0) }.timeInMillis
        // Blocks until the event is stored, so the data exists before the screen is opened.
        runBlocking {
            // Member ids are the event id plus the list index, for example "w0#1" for Bob, and
            // positions start at 1.
            repo.saveEvent(WarEventEntity(id, name, type, round, stars, "90%", false, at), m.mapIndexed { i, (p, d) ->
                MemberEntity("$id#$i", id, i + 1, p, "member", d[0], d.drop(1).mapIndexed { k, x -> Attack(k + 1, x) })
            })
        }
    }
    save("w0", "二月战", "war", 0, 20, 2, 10, "Alice" to listOf(5, 90, 80), "Bob" to listOf(3, 70, 60))
    save("l0", "联赛 2026-02 第1场 第1轮", "league", 20260211, 7, 2, 12, "Alice" to listOf(3, 100))
    save("w1", "三月战1", "war", 0, 10, 3, 1, "Alice" to listOf(6, 100, 100), "Bob" to listOf(4, 90, 0))
    save("w2", "三月战2", "war", 0, 11, 3, 2, "Alice" to listOf(5, 100, 80), "Bob" to listOf(5, 100, 90))
    save("l1", "联赛 2026-03 第1场 第1轮", "league", 20260311, 5, 3, 3, "Alice" to listOf(3, 100), "Bob" to listOf(2, 70))
    save("l2", "联赛 2026-03 第1场 第2轮", "league", 20260312, 6, 3, 4, "Alice" to listOf(3, 100), "Carol" to listOf(1, 50))
}

@RunWith(AndroidJUnit4::class)
class StatsScreenTest {
    /**
     * Launches MainActivity for each test, and the tests reach the screens under test by tapping
     * through it.
     */
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Polls for up to 5000 ms until some node has exactly this text, and fails the test on
     * timeout.
     */
    private fun AndroidComposeTestRule<*, *>.show(text: String) {
        waitUntil(5000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    }

    private fun openStats() {
        rule.onNodeWithContentDescription("统计").performClick()
        rule.waitForIdle()
    }

    @Test
    fun totalsFollowMonthTypeAndRecentCount() {
        seedStats()
        openStats()
        // Under the first expected total, 32 equals the four March events, which also matches "4
        // 场".
        rule.show("总星数 32")
        rule.onNodeWithText("全部 · 4 场").assertExists()
        rule.onNodeWithText("近3次").performClick()
        // The three latest events by date are w2, l1 and l2, which give 11 + 5 + 6 = 22.
        rule.show("总星数 22")
        rule.onNodeWithText("当月全部").performClick()
        rule.onNodeWithText("2026年2月").performClick()
        // The February events alone give 20 + 7 = 27, and keeping only the war leaves 20.
        rule.show("总星数 27")
        rule.onNodeWithText("部落战").performClick()
        rule.show("总星数 20")
        // In w0, Alice and Bob each have two attack values, which makes the 4 attacks.
        rule.onNodeWithText("出攻 4/4").assertExists()
    }

    @Test
    fun rankingDetailWarningAndEventOpen() {
        seedStats()
        openStats()
        rule.show("总星数 32")
        rule.onNodeWithText("排行").performClick()
        rule.show("1. Alice")
        rule.onNodeWithText("2. Bob").assertExists()
        rule.onNodeWithText("3. Carol").assertExists()
        rule.onNodeWithText("1. Alice").performClick()
        // Alice's w1 record has 6 stars and attacks of 100 and 100, which is the text expected
        // here.
        rule.show("★ 6 · 100% / 100%")
        rule.onNodeWithText("联赛 2026-03 第1场 第2轮").assertExists()
        rule.onNodeWithText("关闭").performClick()
        rule.onNodeWithText("缺攻预警").performClick()
        rule.show("Bob 缺攻 1 次")
        // Alice appears in all four March events.
        rule.onNodeWithText("Alice 缺攻", substring = true).assertDoesNotExist()
        rule.onNodeWithText("概览").performClick()
        rule.onNodeWithText("联赛 2026-03 第1场 第2轮").performClick()
        // Waits until the monthly heading is gone, meaning the app has left the statistics screen
        // for the tapped event.
        rule.waitUntil(5000) { rule.onAllNodesWithText("月度统计").fetchSemanticsNodes().isEmpty() }
        // Carol is a member only of l2, so her name confirms that this event opened.
        rule.show("Carol")
    }

    @Test
    fun emptyStateWithoutData() {
            // seedStats is not called, so the screen is expected to show its no-data text.
            openStats()
        rule.show("暂无战报数据")
    }
}
