/*
 * Supplies Room's migration steps up to version 8. Every step runs the same CREATE ... IF NOT
 * EXISTS statements, so whatever version a file starts at, the chain ends with all version-8
 * tables and the members index present.
 */
package com.galdetra.data.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * The older schemas are not kept, so every step creates, with WarDatabase_Impl's own SQL, the
 * version-8 tables and index that an older file may lack; tables that exist are left as they are.
 */
private val CREATE_VERSION_8 = listOf(
    "CREATE TABLE IF NOT EXISTS `war_events` (`eventId` TEXT NOT NULL, `eventName` TEXT NOT NULL, `eventType` TEXT NOT NULL, `eventRound` INTEGER NOT NULL, `clanTotalStars` INTEGER NOT NULL, `clanTotalDestruction` TEXT NOT NULL, `isSample` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`eventId`))",
    "CREATE TABLE IF NOT EXISTS `members` (`id` TEXT NOT NULL, `eventId` TEXT NOT NULL, `rank` INTEGER NOT NULL, `playerName` TEXT NOT NULL, `role` TEXT NOT NULL, `totalStars` INTEGER NOT NULL, `attacks` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`eventId`) REFERENCES `war_events`(`eventId`) ON UPDATE NO ACTION ON DELETE CASCADE )",
    "CREATE INDEX IF NOT EXISTS `index_members_eventId` ON `members` (`eventId`)",
    "CREATE TABLE IF NOT EXISTS `member_roster` (`name` TEXT NOT NULL, `role` TEXT NOT NULL, `active` INTEGER NOT NULL, PRIMARY KEY(`name`))",
    "CREATE TABLE IF NOT EXISTS `pending_imports` (`id` TEXT NOT NULL, `status` TEXT NOT NULL, `csvText` TEXT NOT NULL, `errorMessage` TEXT NOT NULL, `imagePaths` TEXT NOT NULL, `totalImages` INTEGER NOT NULL, `processedImages` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`))",
)

/**
 * from and to only tell Room which step this is, and the body ignores them. Rerunning the same
 * list on later steps is harmless because every statement is IF NOT EXISTS.
 */
private fun createMissingTables(from: Int, to: Int): Migration = object : Migration(from, to) {
    override fun migrate(db: SupportSQLiteDatabase) = CREATE_VERSION_8.forEach { db.execSQL(it) }
}

val MIGRATION_1_2 = createMissingTables(1, 2)
val MIGRATION_2_3 = createMissingTables(2, 3)
/**
 * This step and the 4-to-5 step both end at 5. A version-3 file therefore never passes through 4,
 * and then follows the same 5, 6, 7, 8 chain as a version-4 file.
 */
val MIGRATION_3_5 = createMissingTables(3, 5)
val MIGRATION_4_5 = createMissingTables(4, 5)
val MIGRATION_5_6 = createMissingTables(5, 6)
val MIGRATION_6_7 = createMissingTables(6, 7)
val MIGRATION_7_8 = createMissingTables(7, 8)
