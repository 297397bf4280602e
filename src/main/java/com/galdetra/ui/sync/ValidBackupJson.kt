/*
 * Returns the repository's Boolean verdict on the given JSON, suspending while it validates.
 */
package com.galdetra.ui.sync

suspend fun isValidBackupJson(model: SyncViewModel, json: String): Boolean = model.repo.validateBackupJson(json)
