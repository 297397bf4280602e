/*
 * Implements the pending-import DAO by hand on pending_imports with Room's connection API. Writes
 * go through performSuspending in a write transaction and one-shot reads go through it read-only.
 * observeAll uses createFlow, which re-runs its query whenever the table changes, so every write
 * here makes observers see a fresh list. imagePaths, the one column with no plain SQL type, is
 * turned into JSON text on insert and parsed back on each read with a shared Gson and list type.
 * Status changes are UPDATEs keyed by id that touch only their own columns.
 */
package com.galdetra.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Runs on the real columns of pending_imports: the interface's added_at, result, error and progress
 * are createdAt, csvText, errorMessage and processedImages. imagePaths is a JSON array text.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
class PendingImportDao_Impl(
  __db: RoomDatabase,
) : PendingImportDao {
  private val db: RoomDatabase

  private val gson: Gson = Gson()

  /**
   * The TypeToken keeps the List<String> element type that erasure would drop, so Gson rebuilds a
   * list of strings.
   */
  private val stringListType: Type = object : TypeToken<List<String>>() {}.type

  private val insertAdapterOfPendingImportEntity: EntityInsertAdapter<PendingImportEntity> =
      object : EntityInsertAdapter<PendingImportEntity>() {
        // With OR REPLACE, inserting an id that already exists replaces the old row with all eight
        // columns from the entity, so no earlier progress, result or error survives.
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `pending_imports` (`id`,`status`,`csvText`,`errorMessage`,`imagePaths`,`totalImages`,`processedImages`,`createdAt`) VALUES (?,?,?,?,?,?,?,?)"

        override fun bind(statement: SQLiteStatement, entity: PendingImportEntity) {
          statement.bindText(1, entity.id)
          statement.bindText(2, entity.status)
          statement.bindText(3, entity.csvText)
          statement.bindText(4, entity.errorMessage)
          // An empty list is stored as "[]". The reads parse this text with the same Gson instance
          // and list type.
          val _tmp: String = this@PendingImportDao_Impl.gson.toJson(entity.imagePaths)
          statement.bindText(5, _tmp)
          statement.bindLong(6, entity.totalImages.toLong())
          statement.bindLong(7, entity.processedImages.toLong())
          statement.bindLong(8, entity.createdAt)
        }
      }

  init {
    this.db = __db
  }

  override suspend fun insert(entity: PendingImportEntity): Unit = performSuspending(db, false, true) { _connection ->
    insertAdapterOfPendingImportEntity.insert(_connection, entity)
  }

  override fun observeAll(): Flow<List<PendingImportEntity>> {
    // Rows come back newest first by createdAt; rows with equal createdAt have no set order among
    // themselves.
    val _sql: String = "SELECT * FROM pending_imports ORDER BY createdAt DESC"
    return createFlow(db, false, arrayOf("pending_imports")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are looked up by name once, before stepping, so the column order of
        // SELECT * does not matter. A missing column throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfCsvText: Int = getColumnIndexOrThrow(_stmt, "csvText")
        val _columnIndexOfErrorMessage: Int = getColumnIndexOrThrow(_stmt, "errorMessage")
        val _columnIndexOfImagePaths: Int = getColumnIndexOrThrow(_stmt, "imagePaths")
        val _columnIndexOfTotalImages: Int = getColumnIndexOrThrow(_stmt, "totalImages")
        val _columnIndexOfProcessedImages: Int = getColumnIndexOrThrow(_stmt, "processedImages")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<PendingImportEntity> = mutableListOf()
        // Each step yields one row and the loop ends when rows run out, so an empty table emits an
        // empty list.
        while (_stmt.step()) {
          val _item: PendingImportEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpCsvText: String
          _tmpCsvText = _stmt.getText(_columnIndexOfCsvText)
          val _tmpErrorMessage: String
          _tmpErrorMessage = _stmt.getText(_columnIndexOfErrorMessage)
          val _tmpImagePaths: List<String>
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfImagePaths)
          // Reverses the insert's toJson with the same list type.
          _tmpImagePaths = this@PendingImportDao_Impl.gson.fromJson(_tmp, this@PendingImportDao_Impl.stringListType)
          val _tmpTotalImages: Int
          // Counts are held as SQLite integers and narrowed back to Int.
          _tmpTotalImages = _stmt.getLong(_columnIndexOfTotalImages).toInt()
          val _tmpProcessedImages: Int
          _tmpProcessedImages = _stmt.getLong(_columnIndexOfProcessedImages).toInt()
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = PendingImportEntity(_tmpId,_tmpStatus,_tmpCsvText,_tmpErrorMessage,_tmpImagePaths,_tmpTotalImages,_tmpProcessedImages,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  override suspend fun getById(id: String): PendingImportEntity? {
    val _sql: String = "SELECT * FROM pending_imports WHERE id = ?"
    // Runs read-only, outside a write transaction. At most one row can match because id is the
    // primary key, and no match returns null.
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfCsvText: Int = getColumnIndexOrThrow(_stmt, "csvText")
        val _columnIndexOfErrorMessage: Int = getColumnIndexOrThrow(_stmt, "errorMessage")
        val _columnIndexOfImagePaths: Int = getColumnIndexOrThrow(_stmt, "imagePaths")
        val _columnIndexOfTotalImages: Int = getColumnIndexOrThrow(_stmt, "totalImages")
        val _columnIndexOfProcessedImages: Int = getColumnIndexOrThrow(_stmt, "processedImages")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: PendingImportEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpCsvText: String
          _tmpCsvText = _stmt.getText(_columnIndexOfCsvText)
          val _tmpErrorMessage: String
          _tmpErrorMessage = _stmt.getText(_columnIndexOfErrorMessage)
          val _tmpImagePaths: List<String>
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfImagePaths)
          _tmpImagePaths = this@PendingImportDao_Impl.gson.fromJson(_tmp, this@PendingImportDao_Impl.stringListType)
          val _tmpTotalImages: Int
          _tmpTotalImages = _stmt.getLong(_columnIndexOfTotalImages).toInt()
          val _tmpProcessedImages: Int
          _tmpProcessedImages = _stmt.getLong(_columnIndexOfProcessedImages).toInt()
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _result = PendingImportEntity(_tmpId,_tmpStatus,_tmpCsvText,_tmpErrorMessage,_tmpImagePaths,_tmpTotalImages,_tmpProcessedImages,_tmpCreatedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets status to 'completed' and stores the result in csvText; errorMessage and processedImages
   * keep their values. An unknown id updates no row and raises nothing.
   */
  override suspend fun complete(id: String, result: String): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "UPDATE pending_imports SET status = 'completed', csvText = ? WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, result)
      _argIndex = 2
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    }
  }

  /**
   * Mirrors complete: status becomes 'failed', the text goes into errorMessage, and csvText is
   * left as it was.
   */
  override suspend fun fail(id: String, error: String): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "UPDATE pending_imports SET status = 'failed', errorMessage = ? WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, error)
      _argIndex = 2
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    }
  }

  /**
   * Writes only processedImages. Nothing here checks the value against totalImages or changes
   * status.
   */
  override suspend fun updateProgress(id: String, progress: Int): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "UPDATE pending_imports SET processedImages = ? WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, progress.toLong())
      _argIndex = 2
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    }
  }

  override suspend fun delete(id: String): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "DELETE FROM pending_imports WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    }
  }

  /**
   * Empties the table, so every observeAll collector then receives an empty list.
   */
  override suspend fun deleteAll(): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "DELETE FROM pending_imports"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * Changes only rows still in status 'processing', setting each to 'failed' with a fixed message.
   * Completed and failed rows, and csvText and progress, stay as they are. For example, of three
   * rows in processing, completed and failed, only the first changes.
   */
  override suspend fun failAllProcessing(): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "UPDATE pending_imports SET status = 'failed', errorMessage = 'App suspended during import' WHERE status = 'processing'"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * No Room type converters are listed because imagePaths is converted inline with Gson.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
