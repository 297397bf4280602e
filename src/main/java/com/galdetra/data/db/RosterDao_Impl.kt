/*
 * Implements RosterDao on member_roster with Room's connection API. Every write runs in a write
 * transaction through performSuspending, and getAll is a read-only one-shot. observeAll is a
 * createFlow that re-queries whenever member_roster changes, so each write below reaches its
 * observers. The boolean active is stored as 1 or 0 and read back with any nonzero value meaning
 * true. Two insert adapters bind the same three columns and differ only in their conflict clause.
 */
package com.galdetra.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "LocalVariableName")
class RosterDao_Impl(
  __db: RoomDatabase,
) : RosterDao {
  private val db: RoomDatabase

  /**
   * Backs insertAll with OR IGNORE. An ignored row raises no error, so the rest of the list is
   * still inserted.
   */
  private val insertAdapterOfMemberRosterEntity: EntityInsertAdapter<MemberRosterEntity> =
      object : EntityInsertAdapter<MemberRosterEntity>() {
        override fun createQuery(): String =
            "INSERT OR IGNORE INTO `member_roster` (`name`,`role`,`active`) VALUES (?,?,?)"

        override fun bind(statement: SQLiteStatement, entity: MemberRosterEntity) {
          statement.bindText(1, entity.name)
          statement.bindText(2, entity.role)
          val _tmp = if (entity.active) 1L else 0L
          statement.bindLong(3, _tmp)
        }
      }

  /**
   * Backs upsert with OR REPLACE, so a stored name takes the new role and active flag.
   */
  private val insertAdapterOfMemberRosterEntity_1: EntityInsertAdapter<MemberRosterEntity> =
      object : EntityInsertAdapter<MemberRosterEntity>() {
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `member_roster` (`name`,`role`,`active`) VALUES (?,?,?)"

        override fun bind(statement: SQLiteStatement, entity: MemberRosterEntity) {
          statement.bindText(1, entity.name)
          statement.bindText(2, entity.role)
          val _tmp = if (entity.active) 1L else 0L
          statement.bindLong(3, _tmp)
        }
      }

  init {
    this.db = __db
  }

  /**
   * The whole list goes in one transaction. A name repeated within the list keeps its first entry,
   * since the later ones hit the conflict and are ignored.
   */
  override suspend fun insertAll(entries: List<MemberRosterEntity>): Unit = performSuspending(db, false, true) { _connection ->
    insertAdapterOfMemberRosterEntity.insert(_connection, entries)
  }

  override suspend fun upsert(entry: MemberRosterEntity): Unit = performSuspending(db, false, true) { _connection ->
    insertAdapterOfMemberRosterEntity_1.insert(_connection, entry)
  }

  override fun observeAll(): Flow<List<MemberRosterEntity>> {
    val _sql: String = "SELECT * FROM member_roster ORDER BY name"
    return createFlow(db, false, arrayOf("member_roster")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfRole: Int = getColumnIndexOrThrow(_stmt, "role")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "active")
        val _result: MutableList<MemberRosterEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: MemberRosterEntity
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpRole: String
          _tmpRole = _stmt.getText(_columnIndexOfRole)
          val _tmpActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActive).toInt()
          // Any nonzero value, not only 1, reads as active.
          _tmpActive = _tmp != 0
          _item = MemberRosterEntity(_tmpName,_tmpRole,_tmpActive)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  override suspend fun getAll(): List<MemberRosterEntity> {
    val _sql: String = "SELECT * FROM member_roster ORDER BY name"
    // Uses the same query and mapping as observeAll, run once read-only; an empty table gives an
    // empty list.
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfRole: Int = getColumnIndexOrThrow(_stmt, "role")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "active")
        val _result: MutableList<MemberRosterEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: MemberRosterEntity
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpRole: String
          _tmpRole = _stmt.getText(_columnIndexOfRole)
          val _tmpActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActive).toInt()
          _tmpActive = _tmp != 0
          _item = MemberRosterEntity(_tmpName,_tmpRole,_tmpActive)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Only the role changes. A name not in the roster matches no row, so nothing happens and no
   * error is raised.
   */
  override suspend fun updateRole(name: String, role: String): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "UPDATE member_roster SET role = ? WHERE name = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, role)
      _argIndex = 2
      _stmt.bindText(_argIndex, name)
      _stmt.step()
    }
  }

  override suspend fun setActive(name: String, active: Boolean): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "UPDATE member_roster SET active = ? WHERE name = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // True is written as 1 and false as 0, the same encoding the insert adapters use, so both
      // reads decode it alike.
      val _tmp: Int = if (active) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 2
      _stmt.bindText(_argIndex, name)
      _stmt.step()
    }
  }

  /**
   * Applies to every roster row, including rows that are already active.
   */
  override suspend fun activateAll(): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "UPDATE member_roster SET active = 1"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * Removes the name from member_roster only; this DAO touches no other table.
   */
  override suspend fun delete(name: String): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "DELETE FROM member_roster WHERE name = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, name)
      _stmt.step()
    }
  }

  /**
   * Empties the roster, and observers of observeAll then receive an empty list.
   */
  override suspend fun deleteAll(): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "DELETE FROM member_roster"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * No type converters are needed: the columns are text, text and an integer flag.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
