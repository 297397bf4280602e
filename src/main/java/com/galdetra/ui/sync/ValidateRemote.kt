/*
 * Validates the remote JSON from a SyncConflict; it is not a suspend function, so no coroutine is
 * needed.
 */
package com.galdetra.ui.sync

import com.galdetra.data.repository.WarRepository

fun validateRemote(repo: WarRepository, conflict: SyncConflict) = repo.validateBackupJson(conflict.remoteJson)
