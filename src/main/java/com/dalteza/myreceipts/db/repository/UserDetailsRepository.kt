/*
 * Forwards user-detail writes and lookups to its DAO, returning plain entities rather than
 * LiveData.
 */
package com.dalteza.myreceipts.db.repository

import androidx.annotation.WorkerThread
import com.dalteza.myreceipts.db.dao.UserDetailsDao
import com.dalteza.myreceipts.db.entity.UserDetailsEntity

class UserDetailsRepository(private val userDetailsDao: UserDetailsDao) {
    /**
     * Read once at construction, so later insert or deleteAll calls do not change this value.
     */
    val getUserDetails: UserDetailsEntity = userDetailsDao.getUserDetails()

    @WorkerThread
    suspend fun insert(userDetailsEntity: UserDetailsEntity) {
        userDetailsDao.insert(userDetailsEntity)
    }

    @WorkerThread
    fun deleteAll() {
        userDetailsDao.deleteAll()
    }

    fun getUserByID(key: String): UserDetailsEntity {
        return userDetailsDao.getUserByID(key)
    }
}
