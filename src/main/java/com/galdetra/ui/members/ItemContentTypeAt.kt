package com.galdetra.ui.members

import kotlin.jvm.internal.Lambda

/**
 * Adapts a content-type function on items to one taking an index.
 */
internal class ItemContentTypeAt(
    private val contentType: ((Any?) -> Any?),
    private val items: List<*>,
) : Lambda<Any?>(1), (Int) -> Any? {
    override fun invoke(p1: Int) = contentType(items[p1])
}
