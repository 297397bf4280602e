package com.galdetra.ui.sync

/**
 * Passes the local JSON unchanged to the repository's sync backup store.
 */
suspend fun saveLocalBackup(model: SyncViewModel, localJson: String) = model.repo.saveLocalSyncBackup(localJson)
