/*
 * Downloads through the client and unwraps the Result, rethrowing any stored failure.
 */
package com.galdetra.ui.sync

import com.galdetra.data.sync.WebDavClient

suspend fun remoteJson(client: WebDavClient) = client.download().getOrThrow()
