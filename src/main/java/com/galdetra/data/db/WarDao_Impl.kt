/*
 * Stores and reads clan war events and their members in a RoomDatabase through two tables,
 * `war_events` and `members`. Writes go through four adapters built once per instance: inserts
 * overwrite any row with the same key, and updates locate the row by key and abort on a constraint
 * conflict. Reads run either once through `performSuspending` or as flows from `createFlow`, which
 * run the query again whenever a listed table changes. Every member row passes its attacks list
 * through the shared `Converters` instance as JSON text. `insertEvent` and `clearAll` run the
 * interface's own bodies inside a single transaction.
 */
package com.galdetra.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.galdetra.data.model.Attack
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Receives the database once at construction. Every query uses `SELECT *` and finds columns by
 * name, so the column order in the tables does not matter to the mapping code.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
class WarDao_Impl(
  __db: RoomDatabase,
) : WarDao {
  /**
   * Set only in `init` and never reassigned. Every query, write and flow in this class runs
   * against this one database.
   */
  private val db: RoomDatabase

  /**
   * One instance serves both member adapters and both member reads. `attacksToJson` on write and
   * `jsonToAttacks` on read must round-trip, or stored attacks come back changed.
   */
  private val converters: Converters = Converters()

  /**
   * The eight bind calls must follow the column list in order: index 1 is `eventId`, and so on
   * through index 8 for `createdAt`. With OR REPLACE, inserting an `eventId` that already exists
   * replaces that row instead of failing.
   */
  private val insertAdapterOfWarEventEntity: EntityInsertAdapter<WarEventEntity> =
      object : EntityInsertAdapter<WarEventEntity>() {
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `war_events` (`eventId`,`eventName`,`eventType`,`eventRound`,`clanTotalStars`,`clanTotalDestruction`,`isSample`,`createdAt`) VALUES (?,?,?,?,?,?,?,?)"

        override fun bind(statement: SQLiteStatement, entity: WarEventEntity) {
          statement.bindText(1, entity.eventId)
          statement.bindText(2, entity.eventName)
          statement.bindText(3, entity.eventType)
          // Int fields are widened to Long for binding. Reads narrow them back with `toInt()`.
          statement.bindLong(4, entity.eventRound.toLong())
          statement.bindLong(5, entity.clanTotalStars.toLong())
          statement.bindText(6, entity.clanTotalDestruction)
          // The Boolean is stored as an integer, true as 1 and false as 0. Reads treat any
          // non-zero value as true.
          val _tmp = if (entity.isSample) 1L else 0L
          statement.bindLong(7, _tmp)
          statement.bindLong(8, entity.createdAt)
        }
      }

  /**
   * Binds the member's seven columns in list order. Because of OR REPLACE, a repeated `id`
   * overwrites the stored member, including its `eventId`.
   */
  private val insertAdapterOfMemberEntity: EntityInsertAdapter<MemberEntity> =
      object : EntityInsertAdapter<MemberEntity>() {
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `members` (`id`,`eventId`,`rank`,`playerName`,`role`,`totalStars`,`attacks`) VALUES (?,?,?,?,?,?,?)"

        override fun bind(statement: SQLiteStatement, entity: MemberEntity) {
          statement.bindText(1, entity.id)
          statement.bindText(2, entity.eventId)
          statement.bindLong(3, entity.rank.toLong())
          statement.bindText(4, entity.playerName)
          statement.bindText(5, entity.role)
          statement.bindLong(6, entity.totalStars.toLong())
          // The whole attacks list is serialized into a single text column. Querying individual
          // attacks therefore needs the JSON decoded again after the read.
          val _tmp: String = this@WarDao_Impl.converters.attacksToJson(entity.attacks)
          statement.bindText(7, _tmp)
        }
      }

  /**
   * Binds nine values: eight SET values, then the key again for the WHERE clause. Both key values
   * come from the same entity, so the key itself is never changed. An entity whose `eventId` has
   * no row updates nothing and does not throw.
   */
  private val updateAdapterOfWarEventEntity: EntityDeleteOrUpdateAdapter<WarEventEntity> =
      object : EntityDeleteOrUpdateAdapter<WarEventEntity>() {
        override fun createQuery(): String =
            "UPDATE OR ABORT `war_events` SET `eventId` = ?,`eventName` = ?,`eventType` = ?,`eventRound` = ?,`clanTotalStars` = ?,`clanTotalDestruction` = ?,`isSample` = ?,`createdAt` = ? WHERE `eventId` = ?"

        override fun bind(statement: SQLiteStatement, entity: WarEventEntity) {
          statement.bindText(1, entity.eventId)
          statement.bindText(2, entity.eventName)
          statement.bindText(3, entity.eventType)
          statement.bindLong(4, entity.eventRound.toLong())
          statement.bindLong(5, entity.clanTotalStars.toLong())
          statement.bindText(6, entity.clanTotalDestruction)
          val _tmp = if (entity.isSample) 1L else 0L
          statement.bindLong(7, _tmp)
          statement.bindLong(8, entity.createdAt)
          // This ninth placeholder is the WHERE key. If it were left out, the statement would run
          // with an unbound key and match no row.
          statement.bindText(9, entity.eventId)
        }
      }

  /**
   * Works the same way as the event update, keyed by the member `id`. The attacks list is
   * re-serialized on every update, even when it is unchanged.
   */
  private val updateAdapterOfMemberEntity: EntityDeleteOrUpdateAdapter<MemberEntity> =
      object : EntityDeleteOrUpdateAdapter<MemberEntity>() {
        override fun createQuery(): String =
            "UPDATE OR ABORT `members` SET `id` = ?,`eventId` = ?,`rank` = ?,`playerName` = ?,`role` = ?,`totalStars` = ?,`attacks` = ? WHERE `id` = ?"

        override fun bind(statement: SQLiteStatement, entity: MemberEntity) {
          statement.bindText(1, entity.id)
          statement.bindText(2, entity.eventId)
          statement.bindLong(3, entity.rank.toLong())
          statement.bindText(4, entity.playerName)
          statement.bindText(5, entity.role)
          statement.bindLong(6, entity.totalStars.toLong())
          val _tmp: String = this@WarDao_Impl.converters.attacksToJson(entity.attacks)
          statement.bindText(7, _tmp)
          // WHERE key: the same `id` bound at index 1.
          statement.bindText(8, entity.id)
        }
      }

  init {
    this.db = __db
  }

  /**
   * The flags are not read-only and in a transaction, so the single upsert commits by itself.
   */
  override suspend fun insertEventOnly(event: WarEventEntity): Unit = performSuspending(db, false, true) { _connection ->
    insertAdapterOfWarEventEntity.insert(_connection, event)
  }

  /**
   * The whole list goes in within one transaction. If one row fails, the rows already written in
   * that call roll back, and an empty list writes nothing.
   */
  override suspend fun insertMembers(members: List<MemberEntity>): Unit = performSuspending(db, false, true) { _connection ->
    insertAdapterOfMemberEntity.insert(_connection, members)
  }

  /**
   * The row count returned by `handle` is discarded, so callers cannot tell whether a matching row
   * existed.
   */
  override suspend fun updateEvent(event: WarEventEntity): Unit = performSuspending(db, false, true) { _connection ->
    updateAdapterOfWarEventEntity.handle(_connection, event)
  }

  override suspend fun updateMember(member: MemberEntity): Unit = performSuspending(db, false, true) { _connection ->
    updateAdapterOfMemberEntity.handle(_connection, member)
  }

  /**
   * Runs the interface's default body inside one transaction, so all of its writes commit together
   * or roll back together.
   */
  public override suspend fun insertEvent(event: WarEventEntity, members: List<MemberEntity>):
      Unit = performInTransactionSuspending(db) {
    super@WarDao_Impl.insertEvent(event, members)
  }

  /**
   * Same pattern as `insertEvent`: the interface body runs inside one transaction, so a failure
   * partway leaves both tables untouched.
   */
  override suspend fun clearAll(): Unit = performInTransactionSuspending(db) {
    super@WarDao_Impl.clearAll()
  }

  /**
   * Returns events newest first and emits a fresh list on each change to `war_events`. Changes to
   * `members` alone do not trigger a new emission.
   */
  override fun observeEvents(): Flow<List<WarEventEntity>> {
    val _sql: String = "SELECT * FROM war_events ORDER BY createdAt DESC"
    return createFlow(db, false, arrayOf("war_events")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Throws if the column is missing. A renamed column therefore fails at query time instead
        // of silently reading a different one.
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfEventName: Int = getColumnIndexOrThrow(_stmt, "eventName")
        val _columnIndexOfEventType: Int = getColumnIndexOrThrow(_stmt, "eventType")
        val _columnIndexOfEventRound: Int = getColumnIndexOrThrow(_stmt, "eventRound")
        val _columnIndexOfClanTotalStars: Int = getColumnIndexOrThrow(_stmt, "clanTotalStars")
        val _columnIndexOfClanTotalDestruction: Int = getColumnIndexOrThrow(_stmt,
            "clanTotalDestruction")
        val _columnIndexOfIsSample: Int = getColumnIndexOrThrow(_stmt, "isSample")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<WarEventEntity> = mutableListOf()
        // Each `step()` moves to the next row and returns false once the rows are exhausted. An
        // empty table yields an empty list.
        while (_stmt.step()) {
          val _item: WarEventEntity
          val _tmpEventId: String
          _tmpEventId = _stmt.getText(_columnIndexOfEventId)
          val _tmpEventName: String
          _tmpEventName = _stmt.getText(_columnIndexOfEventName)
          val _tmpEventType: String
          _tmpEventType = _stmt.getText(_columnIndexOfEventType)
          val _tmpEventRound: Int
          // `toInt()` keeps only the low 32 bits, so a stored value outside the Int range comes
          // back altered.
          _tmpEventRound = _stmt.getLong(_columnIndexOfEventRound).toInt()
          val _tmpClanTotalStars: Int
          _tmpClanTotalStars = _stmt.getLong(_columnIndexOfClanTotalStars).toInt()
          val _tmpClanTotalDestruction: String
          _tmpClanTotalDestruction = _stmt.getText(_columnIndexOfClanTotalDestruction)
          val _tmpIsSample: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSample).toInt()
          // Any non-zero stored value reads as true, so both 1 and 2 give true and only 0 gives
          // false.
          _tmpIsSample = _tmp != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = WarEventEntity(_tmpEventId,_tmpEventName,_tmpEventType,_tmpEventRound,_tmpClanTotalStars,_tmpClanTotalDestruction,_tmpIsSample,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        // Closes the statement even when mapping throws. Leaving it open would keep the prepared
        // statement alive on the connection.
        _stmt.close()
      }
    }
  }

  /**
   * Emits null while no row has this id, and emits again whenever any `war_events` row changes.
   * Deleting the event therefore produces a null emission.
   */
  override fun observeEvent(eventId: String): Flow<WarEventEntity?> {
    val _sql: String = "SELECT * FROM war_events WHERE eventId = ?"
    return createFlow(db, false, arrayOf("war_events")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, eventId)
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfEventName: Int = getColumnIndexOrThrow(_stmt, "eventName")
        val _columnIndexOfEventType: Int = getColumnIndexOrThrow(_stmt, "eventType")
        val _columnIndexOfEventRound: Int = getColumnIndexOrThrow(_stmt, "eventRound")
        val _columnIndexOfClanTotalStars: Int = getColumnIndexOrThrow(_stmt, "clanTotalStars")
        val _columnIndexOfClanTotalDestruction: Int = getColumnIndexOrThrow(_stmt,
            "clanTotalDestruction")
        val _columnIndexOfIsSample: Int = getColumnIndexOrThrow(_stmt, "isSample")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: WarEventEntity?
        if (_stmt.step()) {
          val _tmpEventId: String
          _tmpEventId = _stmt.getText(_columnIndexOfEventId)
          val _tmpEventName: String
          _tmpEventName = _stmt.getText(_columnIndexOfEventName)
          val _tmpEventType: String
          _tmpEventType = _stmt.getText(_columnIndexOfEventType)
          val _tmpEventRound: Int
          _tmpEventRound = _stmt.getLong(_columnIndexOfEventRound).toInt()
          val _tmpClanTotalStars: Int
          _tmpClanTotalStars = _stmt.getLong(_columnIndexOfClanTotalStars).toInt()
          val _tmpClanTotalDestruction: String
          _tmpClanTotalDestruction = _stmt.getText(_columnIndexOfClanTotalDestruction)
          val _tmpIsSample: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSample).toInt()
          _tmpIsSample = _tmp != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _result = WarEventEntity(_tmpEventId,_tmpEventName,_tmpEventType,_tmpEventRound,_tmpClanTotalStars,_tmpClanTotalDestruction,_tmpIsSample,_tmpCreatedAt)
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
   * Does the same mapping as `observeEvent`, but once and without observing. LIMIT 1 lets SQLite
   * stop after the first match.
   */
  override suspend fun getEventById(eventId: String): WarEventEntity? {
    val _sql: String = "SELECT * FROM war_events WHERE eventId = ? LIMIT 1"
    // The flags mean read-only and no transaction.
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, eventId)
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfEventName: Int = getColumnIndexOrThrow(_stmt, "eventName")
        val _columnIndexOfEventType: Int = getColumnIndexOrThrow(_stmt, "eventType")
        val _columnIndexOfEventRound: Int = getColumnIndexOrThrow(_stmt, "eventRound")
        val _columnIndexOfClanTotalStars: Int = getColumnIndexOrThrow(_stmt, "clanTotalStars")
        val _columnIndexOfClanTotalDestruction: Int = getColumnIndexOrThrow(_stmt,
            "clanTotalDestruction")
        val _columnIndexOfIsSample: Int = getColumnIndexOrThrow(_stmt, "isSample")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: WarEventEntity?
        if (_stmt.step()) {
          val _tmpEventId: String
          _tmpEventId = _stmt.getText(_columnIndexOfEventId)
          val _tmpEventName: String
          _tmpEventName = _stmt.getText(_columnIndexOfEventName)
          val _tmpEventType: String
          _tmpEventType = _stmt.getText(_columnIndexOfEventType)
          val _tmpEventRound: Int
          _tmpEventRound = _stmt.getLong(_columnIndexOfEventRound).toInt()
          val _tmpClanTotalStars: Int
          _tmpClanTotalStars = _stmt.getLong(_columnIndexOfClanTotalStars).toInt()
          val _tmpClanTotalDestruction: String
          _tmpClanTotalDestruction = _stmt.getText(_columnIndexOfClanTotalDestruction)
          val _tmpIsSample: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSample).toInt()
          _tmpIsSample = _tmp != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _result = WarEventEntity(_tmpEventId,_tmpEventName,_tmpEventType,_tmpEventRound,_tmpClanTotalStars,_tmpClanTotalDestruction,_tmpIsSample,_tmpCreatedAt)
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
   * Runs the same query as `observeEvents`, but once. Unlike the other one-shot reads, the second
   * flag is true here, so this read runs inside a transaction.
   */
  override suspend fun getAllEvents(): List<WarEventEntity> {
    val _sql: String = "SELECT * FROM war_events ORDER BY createdAt DESC"
    return performSuspending(db, true, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfEventName: Int = getColumnIndexOrThrow(_stmt, "eventName")
        val _columnIndexOfEventType: Int = getColumnIndexOrThrow(_stmt, "eventType")
        val _columnIndexOfEventRound: Int = getColumnIndexOrThrow(_stmt, "eventRound")
        val _columnIndexOfClanTotalStars: Int = getColumnIndexOrThrow(_stmt, "clanTotalStars")
        val _columnIndexOfClanTotalDestruction: Int = getColumnIndexOrThrow(_stmt,
            "clanTotalDestruction")
        val _columnIndexOfIsSample: Int = getColumnIndexOrThrow(_stmt, "isSample")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<WarEventEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: WarEventEntity
          val _tmpEventId: String
          _tmpEventId = _stmt.getText(_columnIndexOfEventId)
          val _tmpEventName: String
          _tmpEventName = _stmt.getText(_columnIndexOfEventName)
          val _tmpEventType: String
          _tmpEventType = _stmt.getText(_columnIndexOfEventType)
          val _tmpEventRound: Int
          _tmpEventRound = _stmt.getLong(_columnIndexOfEventRound).toInt()
          val _tmpClanTotalStars: Int
          _tmpClanTotalStars = _stmt.getLong(_columnIndexOfClanTotalStars).toInt()
          val _tmpClanTotalDestruction: String
          _tmpClanTotalDestruction = _stmt.getText(_columnIndexOfClanTotalDestruction)
          val _tmpIsSample: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSample).toInt()
          _tmpIsSample = _tmp != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = WarEventEntity(_tmpEventId,_tmpEventName,_tmpEventType,_tmpEventRound,_tmpClanTotalStars,_tmpClanTotalDestruction,_tmpIsSample,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The range is half-open: start is inclusive and end is exclusive. With start 1000 and end 2000,
   * createdAt 1000 is returned and 2000 is not. If start is not below end, the result is empty.
   */
  override suspend fun getEventsInRange(startMillis: Long, endMillis: Long): List<WarEventEntity> {
    val _sql: String =
        "SELECT * FROM war_events WHERE createdAt >= ? AND createdAt < ? ORDER BY createdAt DESC"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Start binds to the first placeholder and end to the second. Swapping them makes the
        // condition impossible for any row when start < end.
        _stmt.bindLong(_argIndex, startMillis)
        _argIndex = 2
        _stmt.bindLong(_argIndex, endMillis)
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfEventName: Int = getColumnIndexOrThrow(_stmt, "eventName")
        val _columnIndexOfEventType: Int = getColumnIndexOrThrow(_stmt, "eventType")
        val _columnIndexOfEventRound: Int = getColumnIndexOrThrow(_stmt, "eventRound")
        val _columnIndexOfClanTotalStars: Int = getColumnIndexOrThrow(_stmt, "clanTotalStars")
        val _columnIndexOfClanTotalDestruction: Int = getColumnIndexOrThrow(_stmt,
            "clanTotalDestruction")
        val _columnIndexOfIsSample: Int = getColumnIndexOrThrow(_stmt, "isSample")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<WarEventEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: WarEventEntity
          val _tmpEventId: String
          _tmpEventId = _stmt.getText(_columnIndexOfEventId)
          val _tmpEventName: String
          _tmpEventName = _stmt.getText(_columnIndexOfEventName)
          val _tmpEventType: String
          _tmpEventType = _stmt.getText(_columnIndexOfEventType)
          val _tmpEventRound: Int
          _tmpEventRound = _stmt.getLong(_columnIndexOfEventRound).toInt()
          val _tmpClanTotalStars: Int
          _tmpClanTotalStars = _stmt.getLong(_columnIndexOfClanTotalStars).toInt()
          val _tmpClanTotalDestruction: String
          _tmpClanTotalDestruction = _stmt.getText(_columnIndexOfClanTotalDestruction)
          val _tmpIsSample: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSample).toInt()
          _tmpIsSample = _tmp != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = WarEventEntity(_tmpEventId,_tmpEventName,_tmpEventType,_tmpEventRound,_tmpClanTotalStars,_tmpClanTotalDestruction,_tmpIsSample,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same half-open bound as getEventsInRange, so an event created exactly at endMillis
   * belongs to the next month only. No ORDER BY, so the order of names is whatever SQLite returns.
   */
  override suspend fun getEventNamesInMonth(startMillis: Long, endMillis: Long): List<String> {
    // Selects only `eventName`, so rows are read by position rather than by name.
    val _sql: String =
        "SELECT eventName FROM war_events WHERE createdAt >= ? AND createdAt < ?"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, startMillis)
        _argIndex = 2
        _stmt.bindLong(_argIndex, endMillis)
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // Index 0 is the single selected column.
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns this event's members in ascending rank. Only `members` is watched, so changes to
   * `war_events` alone do not re-emit.
   */
  override fun observeMembers(eventId: String): Flow<List<MemberEntity>> {
    val _sql: String = "SELECT * FROM members WHERE eventId = ? ORDER BY rank ASC"
    return createFlow(db, false, arrayOf("members")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, eventId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfRank: Int = getColumnIndexOrThrow(_stmt, "rank")
        val _columnIndexOfPlayerName: Int = getColumnIndexOrThrow(_stmt, "playerName")
        val _columnIndexOfRole: Int = getColumnIndexOrThrow(_stmt, "role")
        val _columnIndexOfTotalStars: Int = getColumnIndexOrThrow(_stmt, "totalStars")
        val _columnIndexOfAttacks: Int = getColumnIndexOrThrow(_stmt, "attacks")
        val _result: MutableList<MemberEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: MemberEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpEventId: String
          _tmpEventId = _stmt.getText(_columnIndexOfEventId)
          val _tmpRank: Int
          _tmpRank = _stmt.getLong(_columnIndexOfRank).toInt()
          val _tmpPlayerName: String
          _tmpPlayerName = _stmt.getText(_columnIndexOfPlayerName)
          val _tmpRole: String
          _tmpRole = _stmt.getText(_columnIndexOfRole)
          val _tmpTotalStars: Int
          _tmpTotalStars = _stmt.getLong(_columnIndexOfTotalStars).toInt()
          val _tmpAttacks: List<Attack>
          val _tmp: String
          // The stored JSON text is decoded back into a list for each row. A value the converter
          // cannot parse makes the whole read fail.
          _tmp = _stmt.getText(_columnIndexOfAttacks)
          _tmpAttacks = this@WarDao_Impl.converters.jsonToAttacks(_tmp)
          _item = MemberEntity(_tmpId,_tmpEventId,_tmpRank,_tmpPlayerName,_tmpRole,_tmpTotalStars,_tmpAttacks)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Builds the IN list with one placeholder per id, so three ids give `IN (?,?,?)`. The rows are
   * sorted by rank across all the requested events together, not grouped by event.
   */
  public override suspend fun getMembersByEventIdsInternal(eventIds: List<String>):
      List<MemberEntity> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM members WHERE eventId IN (")
    val _inputSize: Int = eventIds.size
    // With zero ids nothing is appended, giving `IN ()`. SQLite accepts an empty list and matches
    // no rows, so the result is an empty list.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") ORDER BY rank ASC")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binds the ids in list order starting at index 1, matching the placeholders one to one. A
        // duplicated id is bound twice but still matches each member row only once.
        for (_item: String in eventIds) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfRank: Int = getColumnIndexOrThrow(_stmt, "rank")
        val _columnIndexOfPlayerName: Int = getColumnIndexOrThrow(_stmt, "playerName")
        val _columnIndexOfRole: Int = getColumnIndexOrThrow(_stmt, "role")
        val _columnIndexOfTotalStars: Int = getColumnIndexOrThrow(_stmt, "totalStars")
        val _columnIndexOfAttacks: Int = getColumnIndexOrThrow(_stmt, "attacks")
        val _result: MutableList<MemberEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: MemberEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpEventId: String
          _tmpEventId = _stmt.getText(_columnIndexOfEventId)
          val _tmpRank: Int
          _tmpRank = _stmt.getLong(_columnIndexOfRank).toInt()
          val _tmpPlayerName: String
          _tmpPlayerName = _stmt.getText(_columnIndexOfPlayerName)
          val _tmpRole: String
          _tmpRole = _stmt.getText(_columnIndexOfRole)
          val _tmpTotalStars: Int
          _tmpTotalStars = _stmt.getLong(_columnIndexOfTotalStars).toInt()
          val _tmpAttacks: List<Attack>
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfAttacks)
          _tmpAttacks = this@WarDao_Impl.converters.jsonToAttacks(_tmp)
          _item_1 = MemberEntity(_tmpId,_tmpEventId,_tmpRank,_tmpPlayerName,_tmpRole,_tmpTotalStars,_tmpAttacks)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the ids of events this player belongs to, excluding events whose `eventType` is
   * exactly 'league'. The inner join drops member rows that have no matching event. There is no
   * DISTINCT, so an event appears once per matching member row.
   */
  override suspend fun getWarEventIdsByPlayerName(playerName: String): List<String> {
    val _sql: String =
        "SELECT m.eventId FROM members m INNER JOIN war_events e ON m.eventId = e.eventId WHERE m.playerName = ? AND e.eventType != 'league'"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, playerName)
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // Index 0 is `m.eventId`, the only selected column.
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the number of rows in `war_events`. `toInt()` narrows SQLite's 64-bit count.
   */
  override suspend fun countEvents(): Int {
    val _sql: String = "SELECT COUNT(*) FROM war_events"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) yields one row even for an empty table, which gives 0 through this branch.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes only the matching `war_events` row and does not touch `members` itself. An unknown id
   * deletes nothing and does not throw.
   */
  override suspend fun deleteEvent(eventId: String): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "DELETE FROM war_events WHERE eventId = ?"
    // `use` closes the statement after it runs, including when `step()` throws.
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, eventId)
      _stmt.step()
    }
  }

  /**
   * Empties `members` in its own transaction. Pairing it with `deleteAllEvents` atomically is left
   * to the caller, such as `clearAll`.
   */
  override suspend fun deleteAllMembers(): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "DELETE FROM members"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * Empties `war_events` in its own transaction.
   */
  override suspend fun deleteAllEvents(): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "DELETE FROM war_events"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * The list is empty because this class creates its own `Converters` rather than receiving one
   * from the database.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
