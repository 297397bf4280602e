package com.galdetra.ui.sync

/**
 * Delegates to dataFingerprint; uploadFingerprint makes the identical call for comparison.
 */
suspend fun localFingerprint(model: SyncViewModel) = model.repo.dataFingerprint()
