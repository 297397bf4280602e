/*
 * Holds one member's stars and attacks for a single named, typed event.
 */
package com.galdetra.ui.stats

data class MemberEventDetail(
    val eventName: String,
    val eventType: String,
    val stars: Int,
    val attacks: List<Any>,
)
