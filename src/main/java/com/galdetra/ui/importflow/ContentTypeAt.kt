/*
 * Turns an item-based content-type function into an index-based one over a fixed list.
 */
package com.galdetra.ui.importflow

class ContentTypeAt(
    private val contentType: (String) -> Any?,
    private val items: List<String>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
