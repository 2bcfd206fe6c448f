/*
 * Room access to the billing type table: a suspending insert that silently skips rows whose key
 * already exists, a bulk delete, LiveData reads that re-emit on table changes, and a blocking
 * count.
 */
package com.dalteza.myreceipts.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dalteza.myreceipts.db.entity.BillingTypeListEntity

@Dao
interface BillingTypeListDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(billingTypeListEntity: BillingTypeListEntity)

    @Query("DELETE FROM billing_type_table")
    fun deleteAll()

    @Query("SELECT * from billing_type_table")
    fun getBillingTypeList(): LiveData<List<BillingTypeListEntity>>

    @Query("SELECT * FROM billing_type_table WHERE billerCode = :billerCode")
    fun getBillingTypeByID(billerCode: String): LiveData<BillingTypeListEntity>

    /**
     * Not suspend, so callers must stay off the main thread.
     */
    @Query("SELECT COUNT(*) FROM billing_type_table")
    fun getCount(): Int
}
