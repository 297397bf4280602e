/*
 * Returns WarRepository.dataFingerprint for the given repository, suspending just as that call
 * does.
 */
package com.galdetra.ui.sync

import com.galdetra.data.repository.WarRepository

suspend fun remoteFingerprint(repo: WarRepository) = repo.dataFingerprint()
