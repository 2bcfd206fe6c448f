/*
 * Room access to the user table: a suspending insert that skips a conflicting key, a bulk delete,
 * and two reads that return the entity directly instead of LiveData, so they block the calling
 * thread.
 */
package com.dalteza.myreceipts.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dalteza.myreceipts.db.entity.UserDetailsEntity

@Dao
interface UserDetailsDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(userDetailsEntity: UserDetailsEntity)

    @Query("DELETE FROM user_table")
    fun deleteAll()

    @Query("SELECT * from user_table")
    fun getUserDetails(): UserDetailsEntity

    @Query("SELECT * FROM user_table WHERE EMPLID = :empID")
    fun getUserByID(empID: String): UserDetailsEntity
}
