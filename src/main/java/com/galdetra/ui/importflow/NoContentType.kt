package com.galdetra.ui.importflow

// Default content type for list items: none.
object NoContentType : (Any?) -> Any? {
    /**
     * Returns null for every item, so all items share one content type and any composed item can
     * be reused for any other.
     */
    override fun invoke(item: Any?) = null
}
