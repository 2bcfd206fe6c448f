/*
 * Wraps the billing-type DAO so callers reach billing types through one object. Every method
 * forwards straight to the DAO, and the full list is exposed as a single LiveData created when the
 * repository is built.
 */
package com.dalteza.myreceipts.db.repository

import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import com.dalteza.myreceipts.db.dao.BillingTypeListDao
import com.dalteza.myreceipts.db.entity.BillingTypeListEntity

class BillingTypeRepository(private val billingTypeListDao: BillingTypeListDao) {
    /**
     * Assigned once per repository instance, so every observer of this property shares the same
     * LiveData.
     */
    val getAllBillingList: LiveData<List<BillingTypeListEntity>> =
        billingTypeListDao.getBillingTypeList()

    @WorkerThread
    suspend fun insert(billingTypeListEntity: BillingTypeListEntity) {
        billingTypeListDao.insert(billingTypeListEntity)
    }

    @WorkerThread
    fun deleteAll() {
        billingTypeListDao.deleteAll()
    }

    fun getBillingTypeByID(key: String): LiveData<BillingTypeListEntity> {
        return billingTypeListDao.getBillingTypeByID(key)
    }

    fun getCount(): Int {
        return billingTypeListDao.getCount()
    }
}
