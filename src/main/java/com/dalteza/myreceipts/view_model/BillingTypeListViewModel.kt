/*
 * Exposes the billing-type table to the UI by building a BillingTypeRepository over the database's
 * billing-type DAO and forwarding calls to it. Writes run in coroutines on viewModelScope and
 * return their Job, so they are cancelled when the ViewModel is cleared. getCount returns directly
 * on the caller's thread, and single-row reads come back as LiveData.
 */
package com.dalteza.myreceipts.view_model

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.dalteza.myreceipts.db.MyReceiptsDatabase
import com.dalteza.myreceipts.db.entity.BillingTypeListEntity
import com.dalteza.myreceipts.db.repository.BillingTypeRepository
import com.dalteza.myreceipts.home.CommonViewModel

import kotlinx.coroutines.launch

class BillingTypeListViewModel(application: Application) : CommonViewModel(application) {

    private val repository: BillingTypeRepository
    /**
     * Assigned once in init, so every observer shares the same LiveData for the whole list.
     */
    val getBillingTypeList: LiveData<List<BillingTypeListEntity>>
    var billingTypeListModel:MutableLiveData<BillingTypeListViewModel>? = null
    val context = application

    init {
        val billingTypeListDao = MyReceiptsDatabase.getDatabase(application, viewModelScope).billingTypeDao()
        repository = BillingTypeRepository(billingTypeListDao)
        getBillingTypeList = repository.getAllBillingList
    }

    fun deleteAll() = viewModelScope.launch {
        repository.deleteAll()
    }

    fun getCount(): Int{
        return repository.getCount()
    }

    fun insert(billingTypeListEntity: BillingTypeListEntity) = viewModelScope.launch {
        repository.insert(billingTypeListEntity)
    }

    fun getBillingTypeByID(key: String): LiveData<BillingTypeListEntity>{
        return repository.getBillingTypeByID(key)
    }

}
