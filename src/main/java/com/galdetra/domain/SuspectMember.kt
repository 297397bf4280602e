package com.galdetra.domain

/** A possibly departed member: absentCount = events in a row, newest first, they are missing from. */
data class SuspectMember(val name: String, val absentCount: Int)
