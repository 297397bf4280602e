/*
 * Makes the same repository export call as exportAllDataJson and returns its result.
 */
package com.galdetra.ui.sync

suspend fun localExportJson(model: SyncViewModel) = model.repo.exportAllDataJson()
