/*
 * Room access to the pending_imports table, which tracks each import by id through its status,
 * progress, result and error columns. A row is inserted, or replaced by id, then has its progress
 * updated, and is marked completed or failed or deleted. observeAll streams every row, newest
 * added first.
 */
package com.galdetra.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface PendingImportDao {
    @Query("SELECT * FROM pending_imports ORDER BY added_at DESC")
    fun observeAll(): Flow<List<PendingImportEntity>>

    @Query("SELECT * FROM pending_imports WHERE id = :id")
    suspend fun getById(id: String): PendingImportEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: PendingImportEntity)

    @Query("UPDATE pending_imports SET status = 'completed', result = :result WHERE id = :id")
    suspend fun complete(id: String, result: String)

    @Query("UPDATE pending_imports SET status = 'failed', error = :error WHERE id = :id")
    suspend fun fail(id: String, error: String)

    @Query("UPDATE pending_imports SET progress = :progress WHERE id = :id")
    suspend fun updateProgress(id: String, progress: Int)

    @Query("DELETE FROM pending_imports WHERE id = :id")
    suspend fun delete(id: String)

    @Query("DELETE FROM pending_imports")
    suspend fun deleteAll()

    /**
     * Every row still in 'processing' becomes 'failed' with a fixed message, while rows in any
     * other status stay as they are.
     */
    @Query("UPDATE pending_imports SET status = 'failed', error = 'App suspended during import' WHERE status = 'processing'")
    suspend fun failAllProcessing()
}
