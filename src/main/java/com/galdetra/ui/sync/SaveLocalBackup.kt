/*
 * Both overloads pass local JSON to saveLocalSyncBackup: one takes it from a SyncConflict, and the
 * other is given the JSON directly and uses SyncViewModel's repository.
 */
package com.galdetra.ui.sync

import com.galdetra.data.repository.WarRepository

suspend fun saveLocalBackup(repo: WarRepository, conflict: SyncConflict) =
    repo.saveLocalSyncBackup(conflict.localJson)

suspend fun saveLocalBackup(model: SyncViewModel, localJson: String) = model.repo.saveLocalSyncBackup(localJson)
