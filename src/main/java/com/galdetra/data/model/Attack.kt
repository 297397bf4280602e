package com.galdetra.data.model

import com.google.gson.annotations.SerializedName

/**
 * One attack slot of a member; destructionPercentage 0 means the attack was not made.
 */
data class Attack(
    @SerializedName("attack_order") val attackOrder: Int,
    @SerializedName("destruction_percentage") val destructionPercentage: Int
)
