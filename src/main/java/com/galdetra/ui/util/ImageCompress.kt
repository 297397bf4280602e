/*
 * Turns an image at a content URI into a base64 JPEG string: it decodes the image, shrinks it to
 * fit MAX_SIDE and compresses it at quality 85.
 */
package com.galdetra.ui.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.IOException

object ImageCompress {
    private const val MAX_SIDE = 1600

    /** Reads an image, scales it down to at most MAX_SIDE px per side, and returns it as base64 JPEG. */
    fun readAndCompressToBase64(context: Context, uri: Uri): String {
        val bitmap = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
            ?: throw IOException("无法读取图片：$uri")
        // The longer side sets the factor, capped at 1 so small images keep their size; e.g.
        // 4000×3000 gives 0.4 and 1600×1200.
        val scale = minOf(1f, MAX_SIDE.toFloat() / maxOf(bitmap.width, bitmap.height))
        val scaled = if (scale < 1f) {
            Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt(), (bitmap.height * scale).toInt(), true)
        } else bitmap
        val out = ByteArrayOutputStream()
        scaled.compress(Bitmap.CompressFormat.JPEG, 85, out)
        // NO_WRAP keeps the whole string on one line.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }
}
