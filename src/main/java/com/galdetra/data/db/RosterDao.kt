/*
 * Declares Room queries on member_roster, keyed by name. It has two name-ordered reads (one a
 * Flow, one one-shot), two inserts that differ only in conflict handling, and updates and deletes
 * by name.
 */
package com.galdetra.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface RosterDao {
    @Query("SELECT * FROM member_roster ORDER BY name")
    fun observeAll(): Flow<List<MemberRosterEntity>>

    @Query("SELECT * FROM member_roster ORDER BY name")
    suspend fun getAll(): List<MemberRosterEntity>

    /**
     * IGNORE keeps a name already in the roster (with its role and active flag) unchanged.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertAll(entries: List<MemberRosterEntity>)

    /**
     * REPLACE overwrites the role and active flag of a name already present, unlike insertAll.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entry: MemberRosterEntity)

    @Query("UPDATE member_roster SET role = :role WHERE name = :name")
    suspend fun updateRole(name: String, role: String)

    @Query("UPDATE member_roster SET active = :active WHERE name = :name")
    suspend fun setActive(name: String, active: Boolean)

    /**
     * Has no WHERE clause, so every row becomes active.
     */
    @Query("UPDATE member_roster SET active = 1")
    suspend fun activateAll()

    @Query("DELETE FROM member_roster WHERE name = :name")
    suspend fun delete(name: String)

    @Query("DELETE FROM member_roster")
    suspend fun deleteAll()
}
