/*
 * Runs Retrofit calls through one shared instance and hands the decrypted body text to a
 * ServiceCallBack. On success it first saves auth tokens from the response headers into
 * SessionManager, then decrypts the body. A transport error stores its message and calls fail. A
 * non-2xx reply calls failProxy and stores the HTTP code and message.
 */
package com.dalteza.myreceipts.api_controller

import android.text.TextUtils
import com.dalteza.myreceipts.utils.SessionManager
import com.dalteza.myreceipts.utils.encrypt.Cryptography
import java.nio.charset.Charset
import okhttp3.Headers
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class APIController {

    /**
     * Keeps only the most recent callback; the request handlers use serviceCall's parameter, not
     * this field.
     */
    var serviceCallBack: APIController.ServiceCallBack? = null

    companion object {
        private var retroCall: APIController? = null

        /**
         * Creates the instance on the first call and returns the same one afterwards.
         */
        fun getInstance(): APIController {
            if (retroCall == null) {
                retroCall = APIController()
            }
            return retroCall!!
        }
    }

    /**
     * Names match case-insensitively, and empty names or values are skipped; a session-token value
     * is saved under the key session_token.
     */
    fun headersReading(headers: Headers) {
        for (i in 0 until headers.size()) {
            val name = headers.name(i)

            //auth-token
            if (!TextUtils.isEmpty(name) && "auth-token".equals(name, ignoreCase = true) && !TextUtils.isEmpty(headers.value(i))) {
                SessionManager.putString(MyApplication.instance!!.applicationContext!!, "auth-token", headers.value(i))
            }
            //refresh token
            if (!TextUtils.isEmpty(name) && "session-token".equals(name, ignoreCase = true) && !TextUtils.isEmpty(headers.value(i))) {
                SessionManager.putString(MyApplication.instance!!.applicationContext!!, "session_token", headers.value(i))
            }

        }

    }

    fun serviceCall(call: Call<ResponseBody>, serviceCallBack: ServiceCallBack) {
        this.serviceCallBack = serviceCallBack
        // A Retrofit Call can run only once, so enqueuing a clone lets the caller pass the same
        // Call again.
        val mCall: Call<ResponseBody> = call.clone()
        mCall.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                serviceCallBack.fail(t)
                // A null message is stored as an empty string, after the callback has already run.
                SessionManager.putString(MyApplication.instance!!.applicationContext, "onFailureError", t.message ?: "")


            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    // Tokens are saved before successful runs, so the callback can read them.
                    headersReading(response.headers())
                    val source = response.body()!!.source()
                    // Reads a copy of the source's buffer as UTF-8, leaving the buffer itself
                    // unconsumed.
                    val mData = source.buffer().clone().readString(Charset.forName("UTF-8"))
                    val decryptedString = Cryptography.decrypt(mData)
                    serviceCallBack.successful(decryptedString)
                } else {

                    // The callback gets the HTTP code first; the code and message are then saved
                    // under proxyErrorCode and proxyErrorMessage.
                    serviceCallBack.failProxy(response.code())
                    SessionManager.putInt(MyApplication.instance!!.applicationContext,
                            "proxyErrorCode", response.code())
                    SessionManager.putString(MyApplication.instance!!.applicationContext,
                            "proxyErrorMessage", response.message())


                }
            }

        })
    }

    interface ServiceCallBack {
        fun fail(t: Throwable)
        fun failProxy(responseCode: Int)
        fun successful(response: String)
    }
}
