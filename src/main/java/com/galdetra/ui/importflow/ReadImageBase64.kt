/*
 * Returns the image at a Uri as base64, with ImageCompress doing both reading and compression.
 */
package com.galdetra.ui.importflow

import android.content.Context
import android.net.Uri
import com.galdetra.ui.util.ImageCompress

/**
 * 读取图片字节并编码 base64（复用 ImageCompress）。
 */
fun readImageBase64(context: Context, uri: Uri): String {
    return ImageCompress.readAndCompressToBase64(context, uri)
}
