/*
 * Holds logging calls that do nothing, in tagged and untagged forms, plus two toast helpers. The
 * toasts show on the application context held by MyApplication, which must be set or the !! calls
 * throw.
 */
package com.dalteza.myreceipts.utils

import android.os.CountDownTimer
import android.widget.TextView
import android.widget.Toast

import com.dalteza.myreceipts.R
import com.dalteza.myreceipts.api_controller.MyApplication

// Logging is disabled; log messages are discarded.
object Logcat {
    const val maxLogSize = 2000
    const val logValue = "General_Log"

    fun i(TAG: String, message: String) {
    }

    fun i(message: String) {
    }

    fun d(TAG: String, message: String) {
    }

    fun d(message: String) {
    }

    fun e(TAG: String, message: String) {
    }

    fun e(message: String) {
    }

    fun v(TAG: String, message: String) {
    }

    fun v(message: String) {
    }

    fun showToast(message: String) {

        Toast.makeText(MyApplication.instance!!.appContext!!, message, Toast.LENGTH_SHORT).show()
    }

    fun showCustomToast(message: String) {

        // Styled toast with the shape_gray_rect background and white text, kept up by re-showing
        // it on each tick of a 3-second countdown.
        var toast = Toast.makeText(
            MyApplication.instance!!.appContext!!,
            message,
            Toast.LENGTH_LONG
        )
        var toastView = toast.view
        toastView.setBackgroundResource(R.drawable.shape_gray_rect)
        var toastMessage = toastView.findViewById<TextView>(android.R.id.message)
        toastMessage.setTextColor(MyApplication.instance!!.appContext!!.getColor(R.color.colorWhite))
      // onTick runs at start and then about every 1000 ms; onFinish at 3000 ms cancels the toast
      // even though LENGTH_LONG would last longer.
      val toastCountDown = object : CountDownTimer(3000, 1000){
            override fun onFinish() {
                toast.cancel()
            }
             override fun onTick(millisUntilFinished: Long) {
                 toast.show()
            }
        }

        toast.show()
        toastCountDown.start()


    }
}
