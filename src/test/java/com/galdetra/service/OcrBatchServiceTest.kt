package com.galdetra.service

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.net.Uri
import android.os.Looper
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.TaskExecutor
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galdetra.GaldeTraApplication
import com.galdetra.MainActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OcrBatchServiceTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val app get() = rule.activity.application as GaldeTraApplication

    /**
     * commit writes synchronously, so the next service run reads the new server; port 1 is used
     * where failure is expected.
     */
    private fun ocrServer(port: Int) = OcrClient.prefs(app).edit()
        .putString(OcrClient.KEY_URL, "http://127.0.0.1:$port/v1").putString(OcrClient.KEY_MODEL, "eng").commit()

    /**
     * Draws one CSV-like row in black monospace on an 800×160 white canvas and saves it as a PNG
     * in the cache directory.
     */
    private fun screenshot(name: String, row: String): File {
        val bitmap = Bitmap.createBitmap(800, 160, Bitmap.Config.ARGB_8888)
        val paint = Paint().apply { textSize = 48f; color = Color.BLACK; isAntiAlias = true; typeface = Typeface.MONOSPACE }
        Canvas(bitmap).apply { drawColor(Color.WHITE); drawText(row, 40f, 100f, paint) }
        return File(app.cacheDir, name).apply { outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
    }

    /**
     * Robolectric only records startService calls, so this waits for the recorded intent, takes
     * it, and runs create and onStartCommand itself.
     */
    private fun runStartedService() {
        until { shadowOf(app).peekNextStartedService() != null }
        Robolectric.buildService(OcrBatchService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
    }

    /**
     * Each poll idles the main looper so that posted main-thread work runs; the wait gives up
     * after 60 seconds.
     */
    private fun until(condition: () -> Boolean) =
        rule.waitUntil(60_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    /**
     * Takes the flow's first emission as the table's current rows.
     */
    private fun pending() = runBlocking { app.repository.pendingImportDao.observeAll().first() }
    /**
     * Unlike an assertion, this returns false when no node has the text, which suits polling.
     */
    private fun exists(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun twoScreenshotsCompleteThePendingImportWhichOpensAndSaves() {
        ocrServer(8765)
        val shots = listOf(screenshot("a.png", "Amy,3,100,90"), screenshot("b.png", "Ben,2,80,70"))
        rule.onNodeWithContentDescription("更多").performClick()
        rule.onNodeWithText("导入").performClick()
        rule.onNodeWithText("后台识图").performScrollTo().performClick()
        rule.onNodeWithText("选择截图").performClick()
        // The picker result carries both files as ClipData items, a.png first and then b.png.
        val clip = ClipData.newRawUri("", Uri.fromFile(shots[0])).apply { addItem(ClipData.Item(Uri.fromFile(shots[1]))) }
        val activity = shadowOf(rule.activity)
        // Hands the result to the activity's pending launch as if the picker had returned OK.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().apply { clipData = clip })
        runStartedService()
        until { pending().singleOrNull()?.status == "completed" }
        // Spaces are removed, so only the row content and order are checked.
        assertEquals("Amy,3,100,90\nBen,2,80,70", pending().single().csvText.replace(" ", ""))
        rule.onNodeWithContentDescription("返回").performClick()
        until { exists("后台识图完成，点击查看") }
        rule.onNodeWithText("后台识图完成，点击查看").performClick()
        // Waits for the review screen to list Ben as a new member.
        until { exists("Ben（新成员）") }
        rule.onNodeWithText("保存").performScrollTo().performClick()
        // Saving must store exactly one event and remove the pending row.
        until { runBlocking { app.repository.warDao.countEvents() } == 1 && pending().isEmpty() }
    }

    @Test
    fun unreachableServerFailsTheRowAndRetryFromHomeRunsAgain() {
        ocrServer(1)
        OcrBatchService.start(app, listOf(screenshot("c.png", "Amy,3,100,90").path), null)
        runStartedService()
        until { pending().singleOrNull()?.status == "failed" }
        val id = pending().single().id
        // Switched to the working port before the retry, so the rerun can succeed.
        ocrServer(8765)
        until { exists("重试") }
        // Home's retry toasts after a database read; the compose test dispatcher would resume it on
        // Room's IO thread (the app resumes on Main), so Room runs inline on the main thread here.
        ArchTaskExecutor.getInstance().setDelegate(object : TaskExecutor() {
            override fun executeOnDiskIO(runnable: Runnable) = runnable.run()
            override fun postToMainThread(runnable: Runnable) = runnable.run()
            override fun isMainThread() = true
        })
        try {
            rule.onNodeWithText("重试").performClick()
            until { shadowOf(app).peekNextStartedService() != null }
        } finally {
            // Restored even when the retry fails, so later tests get the default executor.
            ArchTaskExecutor.getInstance().setDelegate(null)
        }
        runStartedService()
        // The retried row keeps its id, so retry reruns the same pending import rather than adding
        // a new one.
        until { pending().single().let { it.id == id && it.status == "completed" } }
    }
}
