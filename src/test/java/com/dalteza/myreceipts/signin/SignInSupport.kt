package com.dalteza.myreceipts.signin

import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import com.dalteza.myreceipts.R
import com.dalteza.myreceipts.TestSupport
import com.dalteza.myreceipts.db.MyReceiptsDatabase
import com.dalteza.myreceipts.db.dao.UserDetailsDao
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.GlobalScope
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.ReceiptServer
import java.io.File
import java.nio.file.Files

/** What the sign-in tests share: the user table, the shown alert, and a server stand-in with other employees. */
object SignInSupport {
    fun users(): UserDetailsDao = MyReceiptsDatabase.getDatabase(TestSupport.app, GlobalScope).userDetailsDao()

    /** The message of the alert (dialog_user_info) showing last, or null. */
    fun alert(): String? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        ?.findViewById<TextView>(R.id.txtMessage)?.text?.toString()

    /** The stand-in with the usual lists and the given employees array (JSON text). */
    fun startServerWithEmployees(employees: String): HttpServer {
        val data = Files.createTempDirectory("server-data").toFile()
        val source = File(ReceiptServer.DEFAULT_DATA_DIR)
        File(source, "billers.json").copyTo(File(data, "billers.json"))
        File(source, "expense-types.json").copyTo(File(data, "expense-types.json"))
        File(data, "employees.json").writeText("{\"employees\": $employees}")
        System.setProperty(ReceiptServer.DATA_DIR_PROPERTY, data.path)
        try {
            return TestSupport.startServer()
        } finally {
            System.clearProperty(ReceiptServer.DATA_DIR_PROPERTY)
        }
    }
}

/**
 * A device gives an app that targets API 29 (this one) the old text toast with its own view holding
 * android.R.id.message (Logcat.showCustomToast styles it); Robolectric's toasts have no view. Use with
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
            toast.view = FrameLayout(context).apply { addView(TextView(context).apply { id = android.R.id.message }) }
            toast.setText(text)
            return toast
        }
    }
}
