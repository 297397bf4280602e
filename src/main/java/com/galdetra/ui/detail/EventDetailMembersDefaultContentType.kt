package com.galdetra.ui.detail

// Default content type for the member list items: none.
internal class EventDetailMembersDefaultContentType : (Any) -> Any? {
    /**
     * Every member item maps to the same null content type.
     */
    override fun invoke(item: Any): Any? = null
}
