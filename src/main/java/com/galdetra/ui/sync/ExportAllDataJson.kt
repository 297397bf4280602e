/*
 * Suspends while the view model's repository exports its data, returning that result unchanged.
 */
package com.galdetra.ui.sync

suspend fun exportAllDataJson(model: SyncViewModel) = model.repo.exportAllDataJson()
