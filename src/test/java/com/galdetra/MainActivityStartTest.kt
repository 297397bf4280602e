/*
 * Launches MainActivity under Robolectric with native graphics and checks that the home title and
 * the 更多 button are shown. It then draws the window into a PNG file.
 */
package com.galdetra

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Starts the app from MainActivity and saves a picture of its first screen (-Dshot=FILE). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityStartTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsOnHomeAndSavesItsPicture() {
        rule.onNodeWithText("GaldeTra").assertIsDisplayed()
        rule.onNodeWithContentDescription("更多").assertIsDisplayed()
        rule.waitForIdle()
        // Without the shot property the file goes to target/home.png, resolved against the working
        // directory.
        val shot = File(System.getProperty("shot") ?: "target/home.png").absoluteFile
        // The decor view is drawn on the UI thread, after waitForIdle has let composition settle.
        rule.runOnUiThread {
            val view = rule.activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            shot.parentFile?.mkdirs()
            shot.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // Only checks that the file is non-empty, not what it shows.
        assertTrue(shot.length() > 0)
    }
}
