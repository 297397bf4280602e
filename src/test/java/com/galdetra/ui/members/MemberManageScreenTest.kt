/*
 * Tests the member management screen, reached from the main screen's 成员 action. It covers roster
 * import, role edits, deletion with snackbar undo, search, departure suspicion and restoring
 * departed members. Every tap goes through the OnClick semantics action. until advances the test
 * clock by 50 ms per poll, so timed UI keeps moving. Assertions read the roster straight from
 * rosterDao, so they check stored state and not only what is shown.
 */
package com.galdetra.ui.members

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galdetra.GaldeTraApplication
import com.galdetra.MainActivity
import com.galdetra.data.db.MemberEntity
import com.galdetra.data.db.MemberRosterEntity
import com.galdetra.data.db.WarEventEntity
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MemberManageScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val repo get() = ApplicationProvider.getApplicationContext<GaldeTraApplication>().repository

    private fun roster() = runBlocking { repo.rosterDao.getAll() }
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    // Moves the clock on too: queued snackbars wait for the ones before them.
    private fun until(condition: () -> Boolean) = rule.waitUntil(5000) { rule.mainClock.advanceTimeBy(50); condition() }
    private fun waitShown(text: String, yes: Boolean = true) = until { shown(text) == yes }
    // Touches injected into dialog windows were lost after the first test in a JVM: click via semantics.
    private fun SemanticsNodeInteraction.tap() = performSemanticsAction(SemanticsActions.OnClick)
    private fun menu(item: String) {
        rule.onNodeWithContentDescription("更多").tap()
        rule.onNodeWithText(item).tap()
    }
    private fun open() = rule.onNodeWithContentDescription("成员").tap()

    @Test
    fun importSearchRoleDeleteUndo() {
        open()
        menu("导入名单")
        // One name per line creates three roster entries: Ann, Bob and Cat.
        rule.onNodeWithText("每行一个名字").performTextInput("Ann\nBob\nCat")
        rule.onNodeWithText("导入").tap()
        waitShown("Cat")
        // Index 0 is Ann's role button; choosing 长老 must store the role as elder.
        rule.onAllNodesWithContentDescription("修改职位")[0].tap()
        rule.onNodeWithText("长老").tap()
        until { roster().any { it.name == "Ann" && it.role == "elder" } }
        waitShown("长老")

        // Index 1 deletes Bob. After confirming, the snackbar's 撤销 must bring him back.
        rule.onAllNodesWithContentDescription("删除")[1].tap()
        rule.onNodeWithText("删除").tap()
        waitShown("Bob", false)
        rule.onNodeWithText("撤销").tap()
        waitShown("Bob")

        // The query bo must find Bob and hide Ann, so matching ignores case; 清空 then clears the
        // query and Ann returns.
        rule.onNodeWithText("搜索成员").performTextInput("bo")
        waitShown("Ann", false)
        rule.onNodeWithText("Bob").assertExists()
        rule.onNodeWithContentDescription("清空").tap()
        waitShown("Ann")
    }

    @Test
    fun suspectCountedAndMarkedDeparted() {
        runBlocking {
            // Three wars have createdAt 1000, 2000 and 3000. Ann is in all of them and Bob only in
            // the oldest, so Bob has missed the latest two in a row.
            listOf(listOf("Ann", "Bob"), listOf("Ann"), listOf("Ann")).forEachIndexed { i, names ->
                val id = "war_$i"
                repo.saveEvent(
                    WarEventEntity(id, "对战$i", "war", 0, 0, "0", false, 1000L * (i + 1)),
                    names.mapIndexed { r, n -> MemberEntity("$id#$r", id, r + 1, n, "member", 3, emptyList()) },
                )
            }
        }
        open()
        menu("疑似离队")
        waitShown("\u8fde\u7eed\u7f3a\u5e2d 2 \u573a")
        // Exactly one suspect row is expected, Bob's; marking him sets active to false in the
        // roster.
        rule.onAllNodesWithText("\u6807\u8bb0\u79bb\u5f00").assertCountEquals(1)[0].tap()
        until { roster().any { it.name == "Bob" && !it.active } }
    }

    @Test
    fun departedRestoreDeleteRestoreAll() {
        // All four names start as departed, with active = false.
        runBlocking { repo.rosterDao.insertAll(listOf("Ann", "Bob", "Cat", "Dan").map { MemberRosterEntity(it, active = false) }) }
        open()
        menu("已离队成员")
        waitShown("Ann")
        rule.onAllNodesWithText("恢复")[0].tap()
        // Restoring Ann leaves three departed rows, each with a permanent delete button.
        until { rule.onAllNodesWithContentDescription("永久删除").fetchSemanticsNodes().size == 3 }
        rule.onAllNodesWithContentDescription("永久删除")[0].tap()
        rule.onNodeWithText("删除").tap()
        // The first remaining row is Bob; confirming removes him from the roster entirely.
        until { roster().none { it.name == "Bob" } }
        rule.onNodeWithText("全部恢复").tap()
        // The comparison is order-sensitive, so it relies on getAll returning Ann, Cat and Dan in
        // this order.
        until { roster().map { it.name to it.active } == listOf("Ann" to true, "Cat" to true, "Dan" to true) }
        waitShown("\u5df2\u6062\u590d\u5168\u90e8\u5df2\u79bb\u961f\u6210\u5458")
    }
}
