/*
 * Forwards receipt operations to the receipts DAO. Insert suspends, while delete, deleteAll and
 * update are plain calls, and the whole list is one LiveData created with the repository.
 */
package com.dalteza.myreceipts.db.repository

import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import com.dalteza.myreceipts.db.dao.ReceiptsDao
import com.dalteza.myreceipts.db.entity.ReceiptEntity

class ReceiptsRepository(private val receiptsDao: ReceiptsDao) {
    val getAllReceipts: LiveData<List<ReceiptEntity>> = receiptsDao.getReceiptsList()

    @WorkerThread
    suspend fun insert(receiptsListModel: ReceiptEntity) {
        receiptsDao.insert(receiptsListModel)
    }

    /**
     * Receipts are looked up by numeric id, unlike the string keys the other repositories use.
     */
    fun getReceiptByID(id: Long): LiveData<ReceiptEntity> {
        return receiptsDao.getReceiptByID(id)
    }

    @WorkerThread
    fun delete(receiptsListModel: ReceiptEntity) {
        receiptsDao.deleteReceipt(receiptsListModel)
    }

    fun deleteAll() {
        receiptsDao.deleteAll()
    }

    fun update(receiptsListModel: ReceiptEntity) {
        receiptsDao.updateReceipt(receiptsListModel)
    }
}
