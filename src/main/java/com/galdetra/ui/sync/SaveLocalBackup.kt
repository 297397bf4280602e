package com.galdetra.ui.sync

import com.galdetra.data.repository.WarRepository

/**
 * Stores the conflict's local JSON through the repository before either side overwrites it.
 */
suspend fun saveLocalBackup(repo: WarRepository, conflict: SyncConflict) =
    repo.saveLocalSyncBackup(conflict.localJson)
