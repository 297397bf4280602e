/*
 * Both overloads return WarRepository.dataFingerprint, and the second reaches the repository
 * through SyncViewModel.repo.
 */
package com.galdetra.ui.sync

import com.galdetra.data.repository.WarRepository

suspend fun localFingerprint(repo: WarRepository) = repo.dataFingerprint()

suspend fun localFingerprint(model: SyncViewModel) = model.repo.dataFingerprint()
