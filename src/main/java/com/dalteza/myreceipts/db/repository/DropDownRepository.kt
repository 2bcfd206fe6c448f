/*
 * Forwards dropdown-list reads and writes to its DAO with no added logic. The full list is fetched
 * once as LiveData at construction, and single items are looked up by string key.
 */
package com.dalteza.myreceipts.db.repository

import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import com.dalteza.myreceipts.db.dao.DropDownListDao
import com.dalteza.myreceipts.db.entity.DropDownListEntity

class DropDownRepository(private val dropDownListDao: DropDownListDao) {
    val getAllReceipts: LiveData<List<DropDownListEntity>> = dropDownListDao.getDropDownList()

    @WorkerThread
    suspend fun insert(dropDownListEntity: DropDownListEntity) {
        dropDownListDao.insert(dropDownListEntity)
    }

    /**
     * This call is not suspending, and the WorkerThread annotation marks that callers must already
     * be off the main thread.
     */
    @WorkerThread
    fun deleteAll() {
        dropDownListDao.deleteAll()
    }

    fun getDropdownByID(key: String): LiveData<DropDownListEntity> {
        return dropDownListDao.getDropdownByID(key)
    }

    fun getCount():Int{
        return dropDownListDao.getCount()
    }
}
