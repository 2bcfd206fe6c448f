package com.dalteza.myreceipts.signin

import android.widget.TextView
import com.dalteza.myreceipts.R
import com.dalteza.myreceipts.TestSupport
import com.dalteza.myreceipts.db.MyReceiptsDatabase
import com.dalteza.myreceipts.db.dao.UserDetailsDao
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.GlobalScope
import org.robolectric.shadows.ShadowDialog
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
