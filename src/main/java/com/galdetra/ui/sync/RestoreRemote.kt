/*
 * Restores repository data from the remote JSON carried by a SyncConflict.
 */
package com.galdetra.ui.sync

import com.galdetra.data.repository.WarRepository

suspend fun restoreRemote(repo: WarRepository, conflict: SyncConflict) =
    repo.restoreFromBackupJson(conflict.remoteJson)
