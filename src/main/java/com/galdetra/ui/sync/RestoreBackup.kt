/*
 * Replaces repository data with the given backup JSON through restoreFromBackupJson.
 */
package com.galdetra.ui.sync

import com.galdetra.data.repository.WarRepository

suspend fun restoreBackup(repo: WarRepository, json: String) = repo.restoreFromBackupJson(json)
