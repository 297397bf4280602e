/*
 * Uploads a SyncConflict's local JSON and returns the client's upload result as it is.
 */
package com.galdetra.ui.sync

import com.galdetra.data.sync.WebDavClient

suspend fun uploadLocal(client: WebDavClient, conflict: SyncConflict) = client.upload(conflict.localJson)
