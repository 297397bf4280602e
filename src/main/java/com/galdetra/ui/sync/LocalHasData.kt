/*
 * Returns the repository's hasAnyData answer, suspending until the repository call completes.
 */
package com.galdetra.ui.sync

suspend fun hasLocalData(model: SyncViewModel) = model.repo.hasAnyData()
