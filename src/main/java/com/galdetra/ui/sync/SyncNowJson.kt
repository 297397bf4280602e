/*
 * Makes the same export call as exportAllDataJson and returns its result.
 */
package com.galdetra.ui.sync

suspend fun syncNowJson(model: SyncViewModel) = model.repo.exportAllDataJson()
