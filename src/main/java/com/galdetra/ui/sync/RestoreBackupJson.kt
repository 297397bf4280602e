/*
 * Passes the JSON to the repository restore and discards its return value.
 */
package com.galdetra.ui.sync

suspend fun restoreBackupJson(model: SyncViewModel, json: String) { model.repo.restoreFromBackupJson(json) }
