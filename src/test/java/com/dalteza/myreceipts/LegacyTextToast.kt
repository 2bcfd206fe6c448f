package com.dalteza.myreceipts

import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast

/**
 * A device gives an app that targets API 29 (this one) the old text toast with its own view holding
 * android.R.id.message and the text (Logcat.showCustomToast styles it); Robolectric's toasts have no view. Use with
 * @Config(shadows = [LegacyTextToast::class]).
 */
@Suppress("ACCIDENTAL_OVERRIDE")
@Implements(Toast::class)
class LegacyTextToast : ShadowToast() {
    companion object {
        @JvmStatic
        @Implementation
        fun makeText(context: Context, text: CharSequence, duration: Int): Toast {
            val toast = Toast(context)
            toast.duration = duration
            toast.view = FrameLayout(context).apply { addView(TextView(context).apply { id = android.R.id.message; this.text = text }) }
            toast.setText(text)
            return toast
        }
    }
}
