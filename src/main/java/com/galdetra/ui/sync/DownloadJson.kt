/*
 * Downloads through WebDavClient and rethrows any failure held in the returned Result; a
 * successful download may still yield null.
 */
package com.galdetra.ui.sync

import com.galdetra.data.sync.WebDavClient

suspend fun downloadJson(client: WebDavClient): String? = client.download().getOrThrow()
