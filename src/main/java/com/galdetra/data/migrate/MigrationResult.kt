/*
 * Records a backup path with migrated, skipped and overflow counts, none checked against another.
 */
package com.galdetra.data.migrate

data class MigrationResult(
    val backupPath: String,
    val migrated: Int,
    val skipped: Int,
    val overflow: Int
)
