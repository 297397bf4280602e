/*
 * Room database over four entity tables at schema version 8 that hands out the war, roster and
 * pending-import DAOs.
 */
package com.galdetra.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [
        WarEventEntity::class,
        MemberEntity::class,
        MemberRosterEntity::class,
        PendingImportEntity::class,
    ],
    version = 8,
    exportSchema = false,
)
abstract class WarDatabase : RoomDatabase() {
    abstract fun warDao(): WarDao
    abstract fun rosterDao(): RosterDao
    abstract fun pendingImportDao(): PendingImportDao

    companion object {
        /**
         * Stored in "coc_war.db" and uses the application context, so a passed Activity is not
         * retained. Both 3_5 and 4_5 lead to version 5, so files at version 3 or 4 can each
         * upgrade step by step to 8.
         */
        fun build(context: Context): WarDatabase = Room.databaseBuilder(
            context.applicationContext,
            WarDatabase::class.java,
            "coc_war.db",
        )
            .addMigrations(
                MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_5,
                MIGRATION_4_5, MIGRATION_5_6, MIGRATION_6_7, MIGRATION_7_8,
            )
            .build()
    }
}
