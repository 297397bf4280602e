/*
 * Reads and writes one backup JSON file on a WebDAV server with Basic auth. Every public call goes
 * through request, which runs the connection on the IO dispatcher and always disconnects. request
 * also turns any thrown exception, including the HTTP errors raised by failed, into a failed
 * Result rather than throwing to the caller. probe and download treat 404 as an absent file, not
 * as an error.
 */
package com.galdetra.data.sync

import android.util.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * WebDAV over HTTP with Basic auth on one JSON file in the folder baseUrl.
 * HttpURLConnection refuses PROPFIND, so the folder is checked with HEAD.
 */
class WebDavClient(baseUrl: String, private val user: String, private val password: String) {
    private val folderUrl = baseUrl.trimEnd('/') + "/"
    private val fileUrl = folderUrl + "galdetra_backup.json"

    private suspend fun <T> request(url: String, method: String, body: String? = null, read: (HttpURLConnection) -> T): Result<T> =
        withContext(Dispatchers.IO) {
            runCatching {
                val conn = URL(url).openConnection() as HttpURLConnection
                try {
                    conn.requestMethod = method
                    conn.connectTimeout = 15_000
                    conn.readTimeout = 30_000
                    // NO_WRAP keeps the token on one line, so no line break ends up inside the
                    // header value.
                    val token = Base64.encodeToString("$user:$password".toByteArray(), Base64.NO_WRAP)
                    conn.setRequestProperty("Authorization", "Basic $token")
                    // The method and headers are set before the output stream opens, because
                    // HttpURLConnection rejects header changes once it is connected.
                    if (body != null) {
                        conn.doOutput = true
                        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                        conn.outputStream.use { it.write(body.toByteArray()) }
                    }
                    read(conn)
                } finally {
                    conn.disconnect()
                }
            }
        }

    /**
     * Returns Nothing, so it can stand as a branch in the Boolean and String? whens below.
     */
    private fun HttpURLConnection.failed(): Nothing = throw IOException("HTTP $responseCode $responseMessage")

    /** Whether the backup file exists on the server. */
    suspend fun probe(): Result<Boolean> = request(fileUrl, "HEAD") {
        when (it.responseCode) {
            in 200..299 -> true
            404 -> false
            else -> it.failed()
        }
    }

    suspend fun testConnection(): Result<Unit> = request(folderUrl, "HEAD") {
        if (it.responseCode !in 200..299) it.failed()
    }

    /** The backup file's text, or null when the server holds none. */
    suspend fun download(): Result<String?> = request(fileUrl, "GET") {
        when (it.responseCode) {
            in 200..299 -> it.inputStream.bufferedReader().use { r -> r.readText() }
            404 -> null
            else -> it.failed()
        }
    }

    suspend fun upload(json: String): Result<Unit> = request(fileUrl, "PUT", json) {
        if (it.responseCode !in 200..299) it.failed()
    }
}
