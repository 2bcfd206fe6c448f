/*
 * Checks whether the device has an active network that is connected or connecting, both when a
 * broadcast arrives and on demand. onReceive pushes the result to the one listener stored in the
 * companion object, so only the most recently assigned listener hears changes. isConnected repeats
 * the same check through the application instance and does not notify the listener.
 */
package com.dalteza.myreceipts.utils.network_checking

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo

import com.dalteza.myreceipts.api_controller.MyApplication
import com.dalteza.myreceipts.utils.Logcat

class ConnectivityReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        Logcat.e("onReceive", "called")
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val activeNetwork = cm.activeNetworkInfo
        // A missing active network counts as offline, while a network that is still connecting
        // already counts as online.
        val isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting
        Logcat.e("isConnected", "" + isConnected)

        // With no listener set, the result is only logged.
        connectivityReceiverListener?.onNetworkConnectionChanged(isConnected)
    }

    interface ConnectivityReceiverListener {
        fun onNetworkConnectionChanged(isConnected: Boolean)
    }

    companion object {
        var connectivityReceiverListener: ConnectivityReceiverListener? = null
        fun isConnected(): Boolean {
            val myApplication = MyApplication.instance
            // MyApplication.instance must already be set, or the non-null assertion throws here.
            val cm = myApplication?.applicationContext!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
            return activeNetwork != null && activeNetwork.isConnectedOrConnecting
        }
    }
}
