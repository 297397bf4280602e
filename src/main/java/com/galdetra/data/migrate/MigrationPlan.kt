/*
 * Carries a list of items plus an overflow count held apart from the list's size.
 */
package com.galdetra.data.migrate

data class MigrationPlan(
    val items: List<MigrationItem>,
    val overflowCount: Int
)
