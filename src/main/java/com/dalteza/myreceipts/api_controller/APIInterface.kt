/*
 * Declares four POST endpoints, each sending a String map as the request body and returning an
 * unread ResponseBody Call. APIController.serviceCall clones and runs that Call, then decrypts the
 * result.
 */
package com.dalteza.myreceipts.api_controller

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface APIInterface {

    @POST("api/Authentication/Login")
     fun loginAPI(@Body hashMap: HashMap<String,String>): Call<ResponseBody>


    @POST("empProfile")
     fun getUserDetailsAPI(@Body hashMap: HashMap<String, String>): Call<ResponseBody>

    @POST("submitExpensive")
     fun submitReceiptsAPI(@Body hashMap: HashMap<String, String>): Call<ResponseBody>

    @POST("getExpensiveTypes")
     fun getDropDownList(@Body hashMap: HashMap<String, String>): Call<ResponseBody>
}
