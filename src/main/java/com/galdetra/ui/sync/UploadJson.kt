/*
 * Uploads the given JSON and returns the client's upload result as it is, without unwrapping it.
 */
package com.galdetra.ui.sync

import com.galdetra.data.sync.WebDavClient

suspend fun uploadJson(client: WebDavClient, json: String) = client.upload(json)
