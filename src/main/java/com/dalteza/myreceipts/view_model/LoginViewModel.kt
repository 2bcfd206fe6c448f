/*
 * Backs the login screen by posting credentials and fetching user details through the shared API
 * controller, parsing each JSON reply with Gson into a fresh LiveData that the caller observes.
 * Each network call replaces its LiveData field before the request starts, and every failure posts
 * null instead of an error. The stored user record is read and written through a repository built
 * from the database DAO. Writes run as viewModelScope coroutines, while reads return straight to
 * the caller.
 */
package com.dalteza.myreceipts.view_model

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dalteza.myreceipts.api_controller.APIController
import com.dalteza.myreceipts.api_controller.RetrofitServiceGenerator
import com.dalteza.myreceipts.db.MyReceiptsDatabase
import com.dalteza.myreceipts.db.entity.UserDetailsEntity
import com.dalteza.myreceipts.db.repository.UserDetailsRepository
import com.dalteza.myreceipts.home.CommonViewModel
import com.dalteza.myreceipts.model.SSOLoginResponseModel
import com.dalteza.myreceipts.model.UserDetailsResponseModel
import com.dalteza.myreceipts.utils.encrypt.Cryptography
import com.google.gson.Gson
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * SSO login view model class
 *
 */
class LoginViewModel(application: Application) : CommonViewModel(application) {

    /**
     * Null until SSOLoginCall first runs, and the !! uses in the callbacks rely on that call
     * having set it.
     */
    var ssoLoginResponseModel: MutableLiveData<SSOLoginResponseModel>? = null

    var getUserDetailsResponseModel: MutableLiveData<UserDetailsResponseModel>? = null

    val repository: UserDetailsRepository
    val userDetails: UserDetailsEntity
    val context = application

    init {
        val usersDao = MyReceiptsDatabase.getDatabase(application, viewModelScope).userDetailsDao()
        repository = UserDetailsRepository(usersDao)
        // Read once at construction, so this value is not refreshed when insert or deleteAll later
        // change the table.
        userDetails = repository.getUserDetails
    }

    /**
     * SSO login call
     */
    fun SSOLoginCall(email: String, password: String): MutableLiveData<SSOLoginResponseModel> {
        ssoLoginResponseModel = MutableLiveData()
        val params = HashMap<String, String>()
        params["email_id"] = email
        params["password"] = password
        APIController.getInstance().serviceCall(
            RetrofitServiceGenerator.getInstance().retrofitApi.loginAPI(
                params
            ),
            object : APIController.ServiceCallBack {
                override fun successful(response: String) {
                    // The callback reads the field when the reply arrives, so after a second call
                    // a late reply lands in the newer LiveData, not the one this call returned.
                    ssoLoginResponseModel!!.value = Gson().fromJson(response, SSOLoginResponseModel::class.java)
                }

                override fun fail(t: Throwable) {
                    // Transport errors and proxy response codes both become null, so observers
                    // cannot tell them apart.
                    ssoLoginResponseModel!!.value = null
                }

                override fun failProxy(responseCode: Int) {
                    ssoLoginResponseModel!!.value = null
                }
            })
        return ssoLoginResponseModel!!
    }

    /**
     * Get user details from api response
     */
    fun getUserDetails(email: String): MutableLiveData<UserDetailsResponseModel> {
        getUserDetailsResponseModel = MutableLiveData()
        val params = HashMap<String, String>()
        // The email is encrypted here, while the login call sends email and password as given; the
        // !! throws if encrypt returns null.
        params["email"] = Cryptography.encrypt(email)!!
        APIController.getInstance().serviceCall(
            RetrofitServiceGenerator.getInstance().retrofitApi.getUserDetailsAPI(
                params
            ),
            object : APIController.ServiceCallBack {
                override fun successful(response: String) {
                    getUserDetailsResponseModel!!.value = Gson().fromJson(response, UserDetailsResponseModel::class.java)
                }

                override fun fail(t: Throwable) {
                    getUserDetailsResponseModel!!.value = null
                }

                override fun failProxy(responseCode: Int) {
                    getUserDetailsResponseModel!!.value = null
                }
            })
        return getUserDetailsResponseModel!!
    }

    /**
     * Returns the launched Job, so a caller can join it before reading the table or cancel it.
     */
    fun insert(userDetailsEntity: UserDetailsEntity) = viewModelScope.launch {
        repository.insert(userDetailsEntity)
    }

    fun deleteAll() =  viewModelScope.launch {
        repository.deleteAll()
    }

    /**
     * Get user details from Room database(UserDetailsEntity)
     */
    fun getUserDetailsByID(key : String) : UserDetailsEntity {
        // Runs on the caller's thread rather than in viewModelScope.
        return repository.getUserByID(key)
    }
}
