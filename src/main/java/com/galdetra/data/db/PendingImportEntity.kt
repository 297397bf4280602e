package com.galdetra.data.db

import androidx.room.Entity

/**
 * A background OCR import; status is "processing", "completed" or "failed", and imagePaths is
 * stored as a JSON array text.
 */
@Entity(tableName = "pending_imports", primaryKeys = ["id"])
data class PendingImportEntity(
    val id: String,
    val status: String,
    val csvText: String,
    val errorMessage: String,
    val imagePaths: List<String>,
    val totalImages: Int,
    val processedImages: Int,
    val createdAt: Long
)
