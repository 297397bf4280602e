/*
 * Wraps WarRepository.dataFingerprint as a suspending call that takes the repository.
 */
package com.galdetra.ui.sync

import com.galdetra.data.repository.WarRepository

suspend fun downloadFingerprint(repo: WarRepository) = repo.dataFingerprint()
