/*
 * Yields null when buildClient returns null; otherwise the client's testConnection result.
 */
package com.galdetra.ui.sync

suspend fun testConnectionResult(model: SyncViewModel) = model.buildClient()?.testConnection()
