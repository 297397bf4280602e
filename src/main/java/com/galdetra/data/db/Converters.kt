/*
 * Lets Room store a list of attacks as one JSON text column, converting it both ways with Gson.
 */
package com.galdetra.data.db

import androidx.room.TypeConverter
import com.galdetra.data.model.Attack
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class Converters {
    private val gson = Gson()

    @TypeConverter
    fun attacksToJson(list: List<Attack>): String = gson.toJson(list)

    @TypeConverter
    fun jsonToAttacks(json: String?): List<Attack> {
        // Null input, blank text, the literal text "null" and JSON that fails to parse all read
        // back as an empty list instead of throwing.
        if (json.isNullOrBlank() || json == "null") return emptyList()
        return runCatching {
            gson.fromJson<List<Attack>>(json, object : TypeToken<List<Attack>>() {}.type) ?: emptyList()
        }.getOrElse { emptyList() }
    }
}
