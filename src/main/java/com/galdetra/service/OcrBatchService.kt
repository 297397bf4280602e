/*
 * Runs OCR over saved screenshot files in a foreground service and tracks the batch in a
 * pending_imports row. onStartCommand posts the foreground notification, then a coroutine writes
 * the row as processing and sends each image to OcrClient in order with the CSV prompt. After each
 * answer it updates the progress count and the notification. When all images are done it completes
 * the row with the trimmed answers joined by newlines. Any exception fails the whole row with its
 * message, and in both cases the service then stops its own start id.
 */
package com.galdetra.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.IBinder
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.galdetra.GaldeTraApplication
import com.galdetra.R
import com.galdetra.data.db.PendingImportEntity
import com.galdetra.ui.util.ImageCompress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.io.File

/**
 * Background OCR of saved screenshots: a pending_imports row tracks the batch; each image goes to
 * the OCR model server, the joined answers complete the row and any error fails it.
 */
class OcrBatchService : Service() {
    /**
     * SupervisorJob keeps one failed batch coroutine from cancelling others started by later
     * commands on the same scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val paths = intent?.getStringArrayListExtra(EXTRA_PATHS).orEmpty()
        // Without a pending id, a new id is built from the current time; with one, the same id is
        // reused, so a retry writes to that row.
        val id = intent?.getStringExtra(EXTRA_ID) ?: "ocr_${System.currentTimeMillis()}"
        val manager = NotificationManagerCompat.from(this)
        manager.createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(getString(R.string.channel_screenshot_name)).build()
        )
        startForeground(NOTIFICATION_ID, notification(0, paths.size))
        scope.launch {
            val dao = (application as GaldeTraApplication).repository.pendingImportDao
            // A retried row keeps its original createdAt; a new row takes the current time.
            val createdAt = dao.getById(id)?.createdAt ?: System.currentTimeMillis()
            dao.insert(PendingImportEntity(id, "processing", "", "", paths, paths.size, 0, createdAt))
            try {
                val prompt = OcrClient.PROMPTS.getValue("CSV")
                // Images are handled one at a time; an exception on any image skips the rest and
                // discards the answers already received.
                val texts = paths.mapIndexed { i, path ->
                    val image = ImageCompress.readAndCompressToBase64(this@OcrBatchService, Uri.fromFile(File(path)))
                    OcrClient.recognize(this@OcrBatchService, prompt, listOf(image)).trim().also {
                        dao.updateProgress(id, i + 1)
                        manager.notify(NOTIFICATION_ID, notification(i + 1, paths.size))
                    }
                }
                // With no paths, texts is empty and the row completes at once with empty text.
                dao.complete(id, texts.joinToString("\n"))
            } catch (e: Exception) {
                dao.fail(id, e.message ?: e.toString())
            }
            stopSelf(startId)
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service to
        // resume the batch.
        return START_NOT_STICKY
    }

    private fun notification(done: Int, total: Int) = NotificationCompat.Builder(this, CHANNEL_ID)
        .setSmallIcon(R.drawable.ic_ball)
        .setContentTitle(getString(R.string.channel_screenshot_name))
        .setContentText("后台识图中（$done/$total）")
        .setProgress(total, done, false)
        .build()

    companion object {
        private const val CHANNEL_ID = "screenshot_ocr"
        private const val NOTIFICATION_ID = 1001
        private const val EXTRA_PATHS = "paths"
        private const val EXTRA_ID = "pending_id"

        /** Starts OCR of the images at paths; a pendingId retries that pending import in place. */
        fun start(context: Context, paths: List<String>, pendingId: String?) {
            context.startService(
                Intent(context, OcrBatchService::class.java)
                    .putStringArrayListExtra(EXTRA_PATHS, ArrayList(paths))
                    .putExtra(EXTRA_ID, pendingId)
            )
        }
    }
}
