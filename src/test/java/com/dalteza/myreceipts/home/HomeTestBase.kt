/*
 * Shared setup for the Home tests. Before each test the device is prepared through TestSupport and
 * an HTTP server is started over a temporary store directory; after each test it is stopped.
 * Helpers seed the Room database through its DAOs and build receipts whose image paths point at
 * JPEG files written under the app's external files directory. Other helpers open Home and read
 * back its list, rows, toolbar menu and the latest dialog. Tests call signIn and insert before
 * home(), so the data is in place when Home starts.
 */
package com.dalteza.myreceipts.home

import android.app.Dialog
import android.graphics.Bitmap
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.dalteza.myreceipts.R
import com.dalteza.myreceipts.TestSupport
import com.dalteza.myreceipts.TestSupport.app
import com.dalteza.myreceipts.adapter.ReceiptsListAdapter
import com.dalteza.myreceipts.db.MyReceiptsDatabase
import com.dalteza.myreceipts.db.entity.ReceiptEntity
import com.dalteza.myreceipts.db.entity.UserDetailsEntity
import com.dalteza.myreceipts.utils.SessionManager
import com.dalteza.myreceipts.utils.ValidationUtils
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.nio.file.Files

/** Home's fixtures: the server stand-in, a clean database, a signed-in user, receipts with real JPEG images. */
abstract class HomeTestBase {
    lateinit var server: HttpServer
    /**
     * A new temporary directory for each test instance; the server writes receipts.jsonl and pdf/
     * under it, and the tests read them.
     */
    val store: File = Files.createTempDirectory("server-store").toFile()
    /**
     * A getter, so each use asks getDatabase for the instance instead of holding one.
     */
    val db: MyReceiptsDatabase get() = MyReceiptsDatabase.getDatabase(app, GlobalScope)

    @Before
    fun setUpHome() {
        TestSupport.device()
        server = TestSupport.startServer(store)
    }

    /**
     * stop(0) stops the server without waiting for open exchanges to finish.
     */
    @After
    fun tearDownHome() = server.stop(0)

    /** A signed-in user as the SSO sign-in leaves one: the profile row and the session's user id. */
    fun signIn(email: String = "anna.lindqvist@examplecorp.com", emplid: String = "104215") {
        // The emplid goes into the submitted PDF's file name; the other profile fields are fixed.
        runBlocking { db.userDetailsDao().insert(UserDetailsEntity(0, emplid, "Anna", "Lindqvist", email, "Y", arrayListOf("USD"))) }
        SessionManager.putString(app, "user_id", "aad-user-1")
    }

    fun jpeg(): String {
        // The image is written into the app's external files directory, so deleting and PDF
        // building act on a real file.
        val file = File.createTempFile("IMG_", ".jpg", app.getExternalFilesDir(null))
        // A 40 by 30 JPEG at quality 80 is small but decodes.
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it) }
        return file.path
    }

    /**
     * Every default can be overridden per receipt. The image paths are joined into one string by
     * getStringFromArrayList, the form the app reads back with getArrayListFromString.
     */
    fun receipt(id: Long, desc: String, amount: String = "10.00", date: String = "05-03-2021", type: String = "MEALS",
                images: List<String> = listOf(jpeg()), payment: String = "C", merchant: String = "") =
        ReceiptEntity(id, date, payment, amount, "USD - US Dollar", type, "B100", desc, "", merchant, false,
            ValidationUtils.getStringFromArrayList(ArrayList(images)))

    /**
     * Inserts in argument order, blocking until each suspending insert completes.
     */
    fun insert(vararg receipts: ReceiptEntity) = runBlocking { receipts.forEach { db.receiptsDao().insert(it) } }

    /**
     * Idles after setup so work Home posted while starting has run before the test reads it.
     */
    fun home(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java).setup().get().also { TestSupport.idle() }

    /**
     * Reads ids straight from the table in ascending order, bypassing the DAO and LiveData.
     */
    fun storedIds(): List<Long> = db.query("SELECT id FROM receipts_table ORDER BY id", null).use { c ->
        generateSequence { if (c.moveToNext()) c.getLong(0) else null }.toList()
    }

    fun list(home: HomeActivity) = home.findViewById<RecyclerView>(R.id.recyclerExpensesList)
    fun shown(home: HomeActivity) = (list(home).adapter as ReceiptsListAdapter).mReceiptsList!!.map { it.expenseDescription }
    fun row(home: HomeActivity, position: Int): View = list(home).findViewHolderForAdapterPosition(position)!!.itemView
    fun menu(home: HomeActivity) = home.findViewById<Toolbar>(R.id.toolbar).menu
    /**
     * Runs the menu item's action as if it were chosen, without opening the overflow.
     */
    fun tapMenu(home: HomeActivity, id: Int) = menu(home).performIdentifierAction(id, 0)

    /**
     * Robolectric's most recently shown dialog; earlier dialogs cannot be reached through it.
     */
    fun dialog(): Dialog = ShadowDialog.getLatestDialog()
    fun dialogText(id: Int = R.id.txtMessage) = dialog().findViewById<TextView>(id).text.toString()
    /**
     * Idles after the click so the dialog's action has taken effect before assertions.
     */
    fun tapDialog(id: Int) = dialog().findViewById<View>(id).performClick().also { TestSupport.idle() }
}
