package com.dalteza.myreceipts.api_controller

import android.app.Application
import android.content.Context
import com.dalteza.myreceipts.model.SelectedImagesModel
import com.dalteza.myreceipts.utils.network_checking.ConnectivityReceiver

/**
 * The application class. Holds the process-wide context and the image list that AddExpenseActivity
 * and UploadImageActivity hand over to each other.
 */
class MyApplication : Application() {

    var appContext: Context? = null

    var imagesList: ArrayList<SelectedImagesModel> = ArrayList()

    override fun onCreate() {
        super.onCreate()
        instance = this
        appContext = applicationContext
    }

    fun setConnectivityListener(listener: ConnectivityReceiver.ConnectivityReceiverListener) {
        ConnectivityReceiver.connectivityReceiverListener = listener
    }

    companion object {
        // A field, not a property, so it does not clash with getInstance() on the JVM.
        @JvmField
        var instance: MyApplication? = null

        fun getInstance(): MyApplication? {
            return instance
        }
    }
}
