/*
 * Returns the repository's dataFingerprint value, suspending until the repository call completes.
 */
package com.galdetra.ui.sync

suspend fun uploadFingerprint(model: SyncViewModel) = model.repo.dataFingerprint()
