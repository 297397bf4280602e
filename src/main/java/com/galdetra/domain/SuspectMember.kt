package com.galdetra.domain

/** 疑似离队：absentCount = 从最新一场往前连续缺席的场数。 */
data class SuspectMember(val name: String, val absentCount: Int)
