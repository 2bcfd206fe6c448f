/*
 * Serves dropdown data from two sources: the local dropdown table through DropDownRepository, and
 * a remote list fetched by email. Local writes run on viewModelScope, and reads come back as
 * LiveData. getDropDownList encrypts the email and sends the request through APIController. It
 * returns a fresh MutableLiveData that later receives either the parsed DropDownListModel or null
 * on any failure.
 */
package com.dalteza.myreceipts.view_model

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.dalteza.myreceipts.api_controller.APIController
import com.dalteza.myreceipts.api_controller.RetrofitServiceGenerator
import com.dalteza.myreceipts.db.MyReceiptsDatabase
import com.dalteza.myreceipts.db.entity.DropDownListEntity
import com.dalteza.myreceipts.db.repository.DropDownRepository
import com.dalteza.myreceipts.home.CommonViewModel
import com.dalteza.myreceipts.model.DropDownListModel
import com.dalteza.myreceipts.utils.encrypt.Cryptography
import com.google.gson.Gson

import java.util.HashMap

import kotlinx.coroutines.launch

class DropDownListViewModel(application: Application) : CommonViewModel(application) {

    private val repository: DropDownRepository
    val allDropDownListList: LiveData<List<DropDownListEntity>>
    /**
     * Replaced on each getDropDownList call, and the callbacks read this field when they fire, so
     * a late reply lands in whichever instance is current at that time.
     */
    var dropDownListModel:MutableLiveData<DropDownListModel>? = null
    val context = application

    init {
        val dropDownListDao = MyReceiptsDatabase.getDatabase(application,viewModelScope).dropDownListDao()
        repository = DropDownRepository(dropDownListDao)
        allDropDownListList = repository.getAllReceipts
    }

    fun deleteAll() = viewModelScope.launch {
        repository.deleteAll()
    }

    fun getCount(): Int{
        return repository.getCount()
    }

    fun insert(dropDownListEntity: DropDownListEntity) = viewModelScope.launch {
        repository.insert(dropDownListEntity)
    }

    fun getDropDowmByID(key: String): LiveData<DropDownListEntity>{
        return repository.getDropdownByID(key)
    }

    fun getDropDownList(email: String?): MutableLiveData<DropDownListModel>{
        dropDownListModel = MutableLiveData()
        val map = HashMap<String, String>()
        // A null email or a null encryption result throws here, before any request is sent.
        map["email"] = Cryptography.encrypt(email!!)!!
        val call = RetrofitServiceGenerator.instance.retrofitApi.getDropDownList(map)
        APIController.getInstance().serviceCall(call, object : APIController.ServiceCallBack {
            override fun successful(response: String) {
                val gson = Gson()
                dropDownListModel!!.setValue(gson.fromJson<DropDownListModel>(response, DropDownListModel::class.java))
            }

            override fun fail(t: Throwable) {
                // Network errors and proxy response codes both set the value to null, so observers
                // see the same null for every kind of failure.
                dropDownListModel!!.value = null
            }

            override fun failProxy(responseCode: Int) {
                dropDownListModel!!.value = null
            }
        })
        // Returned before the request completes, so the value arrives later through the callbacks
        // above.
        return dropDownListModel!!
    }
}
