/*
 * Talks to an OpenAI-style model server whose base URL, API key and model come from the
 * ocr_settings preferences. call does the blocking HTTP exchange and parses the JSON reply. models
 * lists the server's model ids, and recognize sends one chat request carrying the prompt and the
 * images. Nothing here switches threads, so callers must run it off the main thread, as
 * OcrBatchService does on Dispatchers.IO.
 */
package com.galdetra.service

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** Client of the OCR model server (OpenAI-style API) named in OCR settings. */
object OcrClient {
    const val KEY_URL = "base_url"
    const val KEY_API_KEY = "api_key"
    const val KEY_MODEL = "model"

    /** Recognition prompts by answer format. */
    val PROMPTS = mapOf(
        "CSV" to "识别截图中的部落战成员数据，每个成员一行，只输出 CSV：名字,星数,第1次进攻摧毁率,第2次进攻摧毁率" +
            "（联赛只有一次进攻；摧毁率只写数字，未进攻写 0），不要表头和其他文字。",
        "JSON" to "识别截图中的部落战成员数据，只输出 JSON：{\"members\":[{\"player_name\":\"名字\",\"total_stars\":星数," +
            "\"attacks\":[{\"attack_order\":1,\"destruction_percentage\":摧毁率}]}]}，不要其他文字。",
    )

    fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("ocr_settings", Context.MODE_PRIVATE)

    private fun call(context: Context, path: String, body: Any? = null): JsonObject {
        val p = prefs(context)
        val url = p.getString(KEY_URL, "").orEmpty().trim().trimEnd('/') + path
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.connectTimeout = 15_000
        conn.readTimeout = 180_000
        conn.setRequestProperty("Authorization", "Bearer " + p.getString(KEY_API_KEY, ""))
        // Without a body the connection keeps its default GET; with one it becomes a JSON POST
        // serialized by Gson.
        if (body != null) {
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/json")
            conn.outputStream.use { it.write(Gson().toJson(body).toByteArray()) }
        }
        try {
            // Reading responseCode sends the request; a non-2xx reply throws with the server's
            // error body in the message.
            if (conn.responseCode !in 200..299) {
                throw IOException("HTTP ${conn.responseCode} ${conn.errorStream?.bufferedReader()?.readText().orEmpty()}")
            }
            return JsonParser.parseString(conn.inputStream.bufferedReader().readText()).asJsonObject
        } finally {
            conn.disconnect()
        }
    }

    fun models(context: Context): List<String> =
        call(context, "/models").getAsJsonArray("data").map { it.asJsonObject["id"].asString }

    /** Sends the prompt and the JPEG images (base64) in one request; returns the model's answer. */
    fun recognize(context: Context, prompt: String, imagesBase64: List<String>): String {
        // The content list puts the prompt text first, then one image_url part per image, each as
        // a JPEG data URL.
        val content = listOf(mapOf("type" to "text", "text" to prompt)) + imagesBase64.map {
            mapOf("type" to "image_url", "image_url" to mapOf("url" to "data:image/jpeg;base64,$it"))
        }
        val body = mapOf(
            "model" to prefs(context).getString(KEY_MODEL, ""),
            "messages" to listOf(mapOf("role" to "user", "content" to content)),
        )
        // The answer is the first choice's message content; a reply without that shape throws from
        // Gson's accessors.
        return call(context, "/chat/completions", body)["choices"].asJsonArray[0]
            .asJsonObject["message"].asJsonObject["content"].asString
    }
}
