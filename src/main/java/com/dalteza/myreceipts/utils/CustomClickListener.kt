package com.dalteza.myreceipts.utils

import android.os.SystemClock
import android.view.View

open class CustomClickListener @JvmOverloads
constructor(
    /**
     * Custom clicklistener interval
     */
    private var defaultInterval: Int = 1000
) : View.OnClickListener {

    /**
     * Last clicked time
     */
    private var lastTimeClicked: Long = 0

    /**
     * Overide the click listener
     */
    override fun onClick(v: View) {
        // Drops clicks that arrive within defaultInterval ms of the last accepted one. With 1000:
        // 5000 is accepted, 5600 dropped, 6000 accepted. elapsedRealtime is unaffected by
        // wall-clock changes.
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
            return
        }
        // Only accepted clicks move the window, so ignored taps never extend it.
        lastTimeClicked = SystemClock.elapsedRealtime()
        performClick(v)
    }

    /**
     * Derived class implement click listener
     */
    open fun performClick(v: View?) {

    }
}
