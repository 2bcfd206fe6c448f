/*
 * Room access to the dropdown list table: an insert that skips rows with an existing key, a bulk
 * delete, observable LiveData reads of all rows or one item key, and a blocking count.
 */
package com.dalteza.myreceipts.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dalteza.myreceipts.db.entity.DropDownListEntity

@Dao
interface DropDownListDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(dropDownListEntity: DropDownListEntity)

    @Query("DELETE FROM dropdownlist_table")
    fun deleteAll()

    @Query("SELECT * from dropdownlist_table")
    fun getDropDownList(): LiveData<List<DropDownListEntity>>

    @Query("SELECT COUNT(*) FROM dropdownlist_table")
    fun getCount(): Int

    @Query("SELECT * FROM dropdownlist_table WHERE itemKey = :itemKey")
    fun getDropdownByID(itemKey: String): LiveData<DropDownListEntity>
}
