package com.dalteza.myreceipts.api_controller

import android.os.Handler
import android.os.Looper
import com.dalteza.myreceipts.R
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.Executor

/**
 * Builds the Retrofit client once per process. The base URL is the server_base_url setting in the
 * app's resources (config.xml).
 */
class RetrofitServiceGenerator private constructor() {

    val retrofitApi: APIInterface

    init {
        val context = MyApplication.instance!!.applicationContext
        val retrofit = Retrofit.Builder()
            .baseUrl(context.getString(R.string.server_base_url))
            .client(OkHttpClient.Builder().build())
            .addConverterFactory(GsonConverterFactory.create())
            // Callbacks go to the main thread, where the view models set their LiveData values.
            .callbackExecutor(Executor { command -> Handler(Looper.getMainLooper()).post(command) })
            .build()
        retrofitApi = retrofit.create(APIInterface::class.java)
    }

    companion object {
        // A field, not a property, so it does not clash with getInstance() on the JVM.
        @JvmField
        val instance: RetrofitServiceGenerator = RetrofitServiceGenerator()

        fun getInstance(): RetrofitServiceGenerator {
            return instance
        }
    }
}
