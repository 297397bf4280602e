/*
 * Returns the client's probe result as is, adding no handling of failures.
 */
package com.galdetra.ui.sync

import com.galdetra.data.sync.WebDavClient

suspend fun remoteState(client: WebDavClient) = client.probe()
