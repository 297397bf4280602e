/*
 * Drives the event detail screen through MainActivity under Robolectric. Before each test, one war
 * event named 旧名 is saved, opened from the list and awaited until the share action appears. One
 * test checks that a rename refuses a blank name, then saves a new name that the list shows after
 * going back. The other checks that sharing starts a chooser whose inner send intent carries the
 * repository's JSON export of that event.
 */
package com.galdetra.ui.detail

import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galdetra.GaldeTraApplication
import com.galdetra.MainActivity
import com.galdetra.data.db.MemberEntity
import com.galdetra.data.db.WarEventEntity
import com.galdetra.data.model.Attack
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class EventDetailScreenTest {
    @get:Rule val composeRule = createAndroidComposeRule<MainActivity>()
    private val app get() = ApplicationProvider.getApplicationContext<GaldeTraApplication>()

    /**
     * Polls the semantics tree for up to 5000 ms until at least one node shows the text; waitUntil
     * throws on timeout, which fails the test.
     */
    private fun waitFor(text: String) =
        composeRule.waitUntil(5000) { composeRule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Before
    fun openWar() {
        // runBlocking makes sure the save has finished before the list is searched; the id w1 is
        // what the share test exports later.
        runBlocking {
            app.repository.saveEvent(
                WarEventEntity("w1", "旧名", "war", 0, 3, "100", false, 1_700_000_000_000L),
                listOf(MemberEntity("w1#0", "w1", 1, "阿明", "member", 3, listOf(Attack(1, 100)))),
            )
        }
        waitFor("旧名")
        composeRule.onNodeWithText("旧名").performClick()
        // The share icon exists only on the detail screen, so its appearance marks that navigation
        // has finished.
        composeRule.waitUntil(5000) {
            composeRule.onAllNodesWithContentDescription("分享").fetchSemanticsNodes().isNotEmpty()
        }
        waitFor("旧名") // the detail title, once the event has loaded
    }

    @Test
    fun renamesRefusingBlankAndBackShowsNewName() {
        // Tapping the title brings up the text field that the next steps clear and type into.
        composeRule.onNodeWithText("旧名").performClick()
        composeRule.onNode(hasSetTextAction()).performTextClearance()
        composeRule.onNodeWithContentDescription("保存").performClick()
        // With the field cleared, the save must be refused, so the field label 战报名称 is expected to
        // still be on screen.
        composeRule.onNodeWithText("战报名称").assertExists()
        composeRule.onNode(hasSetTextAction()).performTextInput("新名")
        composeRule.onNodeWithContentDescription("保存").performClick()
        waitFor("新名")
        composeRule.onNodeWithContentDescription("返回").performClick()
        // The 更多 overflow button identifies the event list, so the new name is checked there only
        // after back navigation completes.
        composeRule.waitUntil(5000) {
            composeRule.onAllNodesWithContentDescription("更多").fetchSemanticsNodes().isNotEmpty()
        }
        composeRule.onNodeWithText("新名").assertExists()
    }

    @Test
    fun shareStartsChooserWithEventJson() {
        composeRule.onNodeWithContentDescription("分享").performClick()
        var chooser: Intent? = null
        composeRule.waitUntil(5000) {
            // generateSequence keeps pulling started activities until the shadow returns null, so
            // any intents queued before the chooser are skipped.
            chooser = generateSequence { shadowOf(app).nextStartedActivity }
                .firstOrNull { it.action == Intent.ACTION_CHOOSER }
            chooser != null
        }
        @Suppress("DEPRECATION")
        val send = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Compares against a fresh export of w1 rather than a literal, so the assertion follows
        // whatever format exportEventJson produces.
        assertEquals(runBlocking { app.repository.exportEventJson("w1") }, send.getStringExtra(Intent.EXTRA_TEXT))
    }
}
