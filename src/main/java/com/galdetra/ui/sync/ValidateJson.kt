/*
 * Checks backup JSON through validateBackupJson; it is not a suspend function, so it can run
 * outside coroutines.
 */
package com.galdetra.ui.sync

import com.galdetra.data.repository.WarRepository

fun validateJson(repo: WarRepository, json: String) = repo.validateBackupJson(json)
