/*
 * Checks that tapping a league group header in the list opens its season screen. That screen
 * titles the season, lists round 1 above round 2, and shows per-member star and attack totals for
 * data seeded by seedStats.
 */
package com.galdetra.ui.season

import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galdetra.MainActivity
import com.galdetra.ui.stats.seedStats
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class LeagueSeasonScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun show(text: String) =
        rule.waitUntil(5000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun leagueHeaderOpensSeasonRounds() {
        seedStats()
        show("联赛 2026-03 第1场")
        rule.onNodeWithText("联赛 2026-03 第1场").performClick()
        show("2026年3月 第1场")
        show("第2轮 · 联赛 2026-03 第1场 第2轮")
        // Round order is checked by comparing the top edges of the two rows: a smaller top means
        // higher on screen.
        val r1 = rule.onNodeWithText("第1轮 · 联赛 2026-03 第1场 第1轮").getBoundsInRoot().top
        val r2 = rule.onNodeWithText("第2轮 · 联赛 2026-03 第1场 第2轮").getBoundsInRoot().top
        assertTrue(r1 < r2)
        rule.onNodeWithText("Alice · ★ 6 · 出攻 2/2").assertExists()
        rule.onNodeWithText("Bob · ★ 2 · 出攻 1/1").assertExists()
    }
}
