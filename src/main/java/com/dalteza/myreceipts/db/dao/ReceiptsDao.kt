/*
 * Room access to the receipts table; the suspending insert skips a receipt whose id already
 * exists, while update and delete are blocking calls that match the stored row by primary key.
 */
package com.dalteza.myreceipts.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.dalteza.myreceipts.db.entity.ReceiptEntity

@Dao
interface ReceiptsDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(receiptEntity: ReceiptEntity)

    @Update
    fun updateReceipt(receiptsListModel: ReceiptEntity)

    @Delete
    fun deleteReceipt(merchantDetailsModel: ReceiptEntity)

    @Query("DELETE FROM receipts_table")
    fun deleteAll()

    @Query("SELECT * from receipts_table")
    fun getReceiptsList(): LiveData<List<ReceiptEntity>>

    /**
     * Emits null while no receipt has this id.
     */
    @Query("SELECT * FROM receipts_table WHERE id = :id")
    fun getReceiptByID(id: Long): LiveData<ReceiptEntity>
}
