/*
 * Room access layer for war events and their members, keyed by eventId and linked through the
 * members' event_id column. The Flow queries re-emit when the tables change, while the suspend
 * queries read once. The insert helpers and clearAll group their steps in transactions, so each
 * group commits or rolls back as a whole.
 */
package com.galdetra.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface WarDao {
    @Query("SELECT * FROM war_events ORDER BY createdAt DESC")
    fun observeEvents(): Flow<List<WarEventEntity>>

    @Query("SELECT * FROM war_events ORDER BY createdAt DESC")
    suspend fun getAllEvents(): List<WarEventEntity>

    @Query("SELECT * FROM war_events WHERE eventId = :eventId")
    suspend fun getEventById(eventId: String): WarEventEntity?

    @Query("SELECT * FROM war_events WHERE eventId = :eventId")
    fun observeEvent(eventId: String): Flow<WarEventEntity?>

    @Query("SELECT * FROM members WHERE event_id = :eventId ORDER BY LOWER(player_name)")
    fun observeMembers(eventId: String): Flow<List<MemberEntity>>

    /**
     * Matches a case-insensitive substring, so "ann" finds "Joanna"; DISTINCT keeps an event with
     * several matching members to one id.
     */
    @Query("SELECT DISTINCT event_id FROM members WHERE LOWER(player_name) LIKE '%' || LOWER(:playerName) || '%'")
    suspend fun getWarEventIdsByPlayerName(playerName: String): List<String>

    /**
     * The range is half-open (start inclusive, end exclusive), so adjacent months passed as
     * [start, nextStart) never share an event.
     */
    @Query("SELECT * FROM war_events WHERE createdAt >= :startMillis AND createdAt < :endMillis ORDER BY createdAt")
    suspend fun getEventsInRange(startMillis: Long, endMillis: Long): List<WarEventEntity>

    /**
     * Returns eventId values, not names, for events that have a non-null eventName within the
     * half-open range.
     */
    @Query("SELECT DISTINCT eventId FROM war_events WHERE eventName IS NOT NULL AND createdAt >= :startMillis AND createdAt < :endMillis")
    suspend fun getEventNamesInMonth(startMillis: Long, endMillis: Long): List<String>

    @Query("SELECT * FROM members WHERE event_id IN (:eventIds) ORDER BY event_id, LOWER(player_name)")
    suspend fun getMembersByEventIdsInternal(eventIds: List<String>): List<MemberEntity>

    @Query("SELECT COUNT(*) FROM war_events")
    suspend fun countEvents(): Int

    /**
     * IGNORE leaves an existing event with the same key untouched and raises no error.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertEventOnly(event: WarEventEntity)

    /**
     * REPLACE overwrites any member row whose key already exists.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMembers(members: List<MemberEntity>)

    /**
     * Inserts an event and its members in a single transaction.
     */
    @Transaction
    suspend fun insertEvent(event: WarEventEntity, members: List<MemberEntity>) {
        // If the event already exists it stays unchanged, yet its members are still written or
        // replaced.
        insertEventOnly(event)
        insertMembers(members)
    }

    @Update
    suspend fun updateEvent(event: WarEventEntity)

    @Update
    suspend fun updateMember(member: MemberEntity)

    @Query("DELETE FROM war_events WHERE eventId = :eventId")
    suspend fun deleteEvent(eventId: String)

    @Query("DELETE FROM members")
    suspend fun deleteAllMembers()

    @Query("DELETE FROM war_events")
    suspend fun deleteAllEvents()

    @Transaction
    suspend fun clearAll() {
        // Members are deleted before events, and the transaction makes both deletes succeed or
        // fail together.
        deleteAllMembers()
        deleteAllEvents()
    }

    @Transaction
    suspend fun getMembersByEventIds(eventIds: List<String>): List<MemberEntity> {
        // An empty id list returns at once and skips a query with an empty IN clause.
        if (eventIds.isEmpty()) return emptyList()
        return getMembersByEventIdsInternal(eventIds)
    }
}
