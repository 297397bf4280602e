/*
 * Backs WarDatabase with Room by creating a four-table SQLite schema, checking an existing file
 * against the schema the entities expect, and handing out one lazily built DAO per DAO type. When
 * the database is opened, createOpenDelegate supplies the hooks. createAllTables builds a fresh
 * file, onValidateSchema compares live tables with expected shapes, and onOpen enables foreign
 * keys before starting invalidation tracking. createInvalidationTracker and clearAllTables each
 * repeat the same four table names, so those lists and the CREATE statements describe one schema
 * together.
 */
package com.galdetra.data.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION", "RemoveRedundantQualifierName")
public class WarDatabase_Impl : WarDatabase() {
  /**
   * Each DAO is built on first use and then reused for the life of this database object; Kotlin's
   * default lazy mode is synchronized, so concurrent first calls still receive one shared
   * instance.
   */
  private val _warDao: Lazy<WarDao> = lazy {
    WarDao_Impl(this)
  }

  private val _rosterDao: Lazy<RosterDao> = lazy {
    RosterDao_Impl(this)
  }

  private val _pendingImportDao: Lazy<PendingImportDao> = lazy {
    PendingImportDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The 8 is the schema version; the first hash is the same string that createAllTables writes
    // into room_master_table, so the two must stay identical.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(8,
        "ca343b628e39a0c276c19eef10e8e752", "793813ec035bac6d11024fb3cce38dc7") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // eventId is the key that members rows point at; clanTotalDestruction is stored as TEXT
        // rather than a numeric type, and every column is NOT NULL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `war_events` (`eventId` TEXT NOT NULL, `eventName` TEXT NOT NULL, `eventType` TEXT NOT NULL, `eventRound` INTEGER NOT NULL, `clanTotalStars` INTEGER NOT NULL, `clanTotalDestruction` TEXT NOT NULL, `isSample` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`eventId`))")
        // Deleting a war_events row removes its members rows through ON DELETE CASCADE, but only
        // on connections where foreign keys are on, which onOpen ensures; attacks is a single TEXT
        // column per member.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `members` (`id` TEXT NOT NULL, `eventId` TEXT NOT NULL, `rank` INTEGER NOT NULL, `playerName` TEXT NOT NULL, `role` TEXT NOT NULL, `totalStars` INTEGER NOT NULL, `attacks` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`eventId`) REFERENCES `war_events`(`eventId`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Indexing eventId lets per-event member lookups and cascading deletes avoid scanning
        // every members row.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_members_eventId` ON `members` (`eventId`)")
        // Roster rows are keyed by name alone, so inserting a second entry with an existing name
        // conflicts with the primary key.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `member_roster` (`name` TEXT NOT NULL, `role` TEXT NOT NULL, `active` INTEGER NOT NULL, PRIMARY KEY(`name`))")
        // imagePaths is one TEXT column per import, and nothing in the schema ties processedImages
        // to totalImages or bounds either value.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `pending_imports` (`id` TEXT NOT NULL, `status` TEXT NOT NULL, `csvText` TEXT NOT NULL, `errorMessage` TEXT NOT NULL, `imagePaths` TEXT NOT NULL, `totalImages` INTEGER NOT NULL, `processedImages` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // Room reads this table on later opens to compare the stored identity hash with the one
        // given to the delegate.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE keeps exactly one row under the fixed id, overwriting any earlier
        // hash.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ca343b628e39a0c276c19eef10e8e752')")
      }

      // Only the four entity tables are dropped; room_master_table is left in place.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `war_events`")
        connection.execSQL("DROP TABLE IF EXISTS `members`")
        connection.execSQL("DROP TABLE IF EXISTS `member_roster`")
        connection.execSQL("DROP TABLE IF EXISTS `pending_imports`")
      }

      // Nothing extra runs after the tables are first created.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // SQLite enforces foreign keys per connection and leaves them off by default, so this runs
        // on every open; without it the members cascade and reference check would not apply.
        connection.execSQL("PRAGMA foreign_keys = ON")
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Runs before any migration step on this connection.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Builds the expected TableInfo for each table in turn and compares it with TableInfo.read
      // on the live table; the first mismatch returns a failed result naming the table and its
      // entity class, and tables after it are not checked.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsWarEvents: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Column arguments are name, type affinity, notNull, primary-key position and default
        // value; position 1 marks the single-column key, 0 marks a column outside the key, and
        // null means no default.
        _columnsWarEvents.put("eventId", TableInfo.Column("eventId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWarEvents.put("eventName", TableInfo.Column("eventName", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWarEvents.put("eventType", TableInfo.Column("eventType", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWarEvents.put("eventRound", TableInfo.Column("eventRound", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWarEvents.put("clanTotalStars", TableInfo.Column("clanTotalStars", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        // Expected as TEXT to match the CREATE statement, so changing the entity's stored type
        // means changing both places.
        _columnsWarEvents.put("clanTotalDestruction",
            TableInfo.Column("clanTotalDestruction", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWarEvents.put("isSample", TableInfo.Column("isSample", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWarEvents.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // Empty sets state that war_events is expected to carry no foreign keys and no indices.
        val _foreignKeysWarEvents: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesWarEvents: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoWarEvents: TableInfo = TableInfo("war_events", _columnsWarEvents,
            _foreignKeysWarEvents, _indicesWarEvents)
        val _existingWarEvents: TableInfo = TableInfo.read(connection, "war_events")
        if (!_infoWarEvents.equals(_existingWarEvents)) {
          // trimMargin strips the leading bar markers, so the message shows the expected and found
          // table descriptions on separate lines.
          return RoomOpenDelegate.ValidationResult(false, """
              |war_events(com.galdetra.data.db.WarEventEntity).
              | Expected:
              |""".trimMargin() + _infoWarEvents + """
              |
              | Found:
              |""".trimMargin() + _existingWarEvents)
        }
        val _columnsMembers: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMembers.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMembers.put("eventId", TableInfo.Column("eventId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMembers.put("rank", TableInfo.Column("rank", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMembers.put("playerName", TableInfo.Column("playerName", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMembers.put("role", TableInfo.Column("role", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMembers.put("totalStars", TableInfo.Column("totalStars", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMembers.put("attacks", TableInfo.Column("attacks", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMembers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // ForeignKey arguments are referenced table, onDelete action, onUpdate action, local
        // columns and referenced columns; CASCADE and NO ACTION must match the clause in the
        // CREATE TABLE for members.
        _foreignKeysMembers.add(TableInfo.ForeignKey("war_events", "CASCADE", "NO ACTION",
            listOf("eventId"), listOf("eventId")))
        val _indicesMembers: MutableSet<TableInfo.Index> = mutableSetOf()
        // Name, non-unique flag, column list and ASC order must all match index_members_eventId as
        // created above.
        _indicesMembers.add(TableInfo.Index("index_members_eventId", false, listOf("eventId"),
            listOf("ASC")))
        val _infoMembers: TableInfo = TableInfo("members", _columnsMembers, _foreignKeysMembers,
            _indicesMembers)
        val _existingMembers: TableInfo = TableInfo.read(connection, "members")
        if (!_infoMembers.equals(_existingMembers)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |members(com.galdetra.data.db.MemberEntity).
              | Expected:
              |""".trimMargin() + _infoMembers + """
              |
              | Found:
              |""".trimMargin() + _existingMembers)
        }
        val _columnsMemberRoster: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMemberRoster.put("name", TableInfo.Column("name", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMemberRoster.put("role", TableInfo.Column("role", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMemberRoster.put("active", TableInfo.Column("active", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMemberRoster: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMemberRoster: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoMemberRoster: TableInfo = TableInfo("member_roster", _columnsMemberRoster,
            _foreignKeysMemberRoster, _indicesMemberRoster)
        val _existingMemberRoster: TableInfo = TableInfo.read(connection, "member_roster")
        if (!_infoMemberRoster.equals(_existingMemberRoster)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |member_roster(com.galdetra.data.db.MemberRosterEntity).
              | Expected:
              |""".trimMargin() + _infoMemberRoster + """
              |
              | Found:
              |""".trimMargin() + _existingMemberRoster)
        }
        val _columnsPendingImports: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPendingImports.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingImports.put("status", TableInfo.Column("status", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingImports.put("csvText", TableInfo.Column("csvText", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingImports.put("errorMessage", TableInfo.Column("errorMessage", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingImports.put("imagePaths", TableInfo.Column("imagePaths", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingImports.put("totalImages", TableInfo.Column("totalImages", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingImports.put("processedImages", TableInfo.Column("processedImages",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingImports.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPendingImports: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPendingImports: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPendingImports: TableInfo = TableInfo("pending_imports", _columnsPendingImports,
            _foreignKeysPendingImports, _indicesPendingImports)
        val _existingPendingImports: TableInfo = TableInfo.read(connection, "pending_imports")
        if (!_infoPendingImports.equals(_existingPendingImports)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |pending_imports(com.galdetra.data.db.PendingImportEntity).
              | Expected:
              |""".trimMargin() + _infoPendingImports + """
              |
              | Found:
              |""".trimMargin() + _existingPendingImports)
        }
        // Reached only after all four tables matched their expected descriptions.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    // No full-text shadow tables or views are declared, so both maps stay empty and only the four
    // named tables are watched for changes.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "war_events", "members",
        "member_roster", "pending_imports")
  }

  public override fun clearAllTables() {
    // The true flag tells Room these tables include a foreign key, the one from members to
    // war_events, so it can account for that constraint while emptying all four tables.
    super.performClear(true, "war_events", "members", "member_roster", "pending_imports")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation declares, so Room can
   * check those converters were supplied when the database was built.
   */
  public override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(WarDao::class, WarDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(RosterDao::class, RosterDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PendingImportDao::class, PendingImportDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migration specs are declared, so this set stays empty.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    // No auto-migrations exist, so moving between schema versions depends on whatever the database
    // builder is given.
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the same WarDao instance on every call, building it on the first.
   */
  public override fun warDao(): WarDao = _warDao.value

  /**
   * Same lazy, shared-instance behavior as warDao.
   */
  public override fun rosterDao(): RosterDao = _rosterDao.value

  /**
   * Same lazy, shared-instance behavior as warDao.
   */
  public override fun pendingImportDao(): PendingImportDao = _pendingImportDao.value
}
