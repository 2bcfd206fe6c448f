/*
 * Holds the state the expense tests share and helpers to inspect it. seed() empties the Room
 * database and refills it with a user profile, three expense types and three billing types. It
 * also empties the images list, stores default device details and zeroes the saved position. Tests
 * must call seed() before using db or receipts(). receipts() polls, because Room writes off the
 * test thread.
 */
package com.dalteza.myreceipts.expense

import android.content.Context
import android.net.ConnectivityManager
import com.dalteza.myreceipts.TestSupport
import com.dalteza.myreceipts.TestSupport.app
import com.dalteza.myreceipts.api_controller.MyApplication
import com.dalteza.myreceipts.db.MyReceiptsDatabase
import com.dalteza.myreceipts.db.entity.BillingTypeListEntity
import com.dalteza.myreceipts.db.entity.DropDownListEntity
import com.dalteza.myreceipts.db.entity.UserDetailsEntity
import com.dalteza.myreceipts.model.DeviceDetailsModel
import com.dalteza.myreceipts.utils.SessionManager
import com.dalteza.myreceipts.utils.ValidationUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** What the expense-form tests share. */
object ExpenseFixture {
    /**
     * Reassigned by each seed(), so it always points at the database the latest seed filled.
     */
    lateinit var db: MyReceiptsDatabase

    /**
     * A fresh database with what sign-in and Home cache: the user, expense types (Meals on top), billing types
     * (two flagged defaults); the device details Splash stores; no position yet.
     */
    fun seed(corporateCard: String = "N", currencies: ArrayList<String> = arrayListOf("USD", "INR")) {
        // clearAllTables empties the instance getDatabase returns, so rows from an earlier seed in
        // the same test do not survive.
        db = MyReceiptsDatabase.getDatabase(app, GlobalScope)
        db.clearAllTables()
        runBlocking {
            db.userDetailsDao().insert(UserDetailsEntity(0, "1001", "Anna", "Lindqvist", "anna.lindqvist@examplecorp.com",
                corporateCard, currencies))
            // Only Meals is marked top; the form's recent expense list shows it at row 0.
            for ((key, value, top) in listOf(Triple("E20", "Taxi", false), Triple("E10", "Meals", true), Triple("E30", "Airfare", false)))
                db.dropDownListDao().insert(DropDownListEntity(null, key, value, "Expense Type", top))
            // B02 and B03 are flagged "Y", and B01 (Admin) is the only one left "N".
            for ((code, desc, flag) in listOf(Triple("B01", "Admin", "N"), Triple("B02", "Project Beta", "Y"), Triple("B03", "Project Alpha", "Y")))
                db.billingTypeDao().insert(BillingTypeListEntity(null, "2021-01-01", flag, "A", desc, code, code, "B"))
        }
        MyApplication.getInstance()!!.imagesList = ArrayList()
        SessionManager.putObject(app, "device_data", DeviceDetailsModel())
        // The position is reset to 0.0, 0.0, so any location a test expects has to be set by that
        // test.
        ValidationUtils.latitude = 0.0
        ValidationUtils.longitude = 0.0
    }

    /**
     * A null active network makes the device look offline to the app.
     */
    fun offline() = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)

    /** The rows of receipts_table, once at least [least] have landed (Room writes on its own thread). */
    fun receipts(least: Int = 0): List<Map<String, String?>> {
        // Up to 31 reads, idling between them, before it gives up with an AssertionError; with
        // least = 0 the first read always returns.
        for (tries in 0..30) {
            // Each row becomes a map from column name to its value read as a string.
            val rows = db.query("SELECT * FROM receipts_table", null).use { c ->
                generateSequence { if (c.moveToNext()) c.columnNames.associateWith { c.getString(c.getColumnIndex(it)) } else null }.toList()
            }
            if (rows.size >= least) return rows
            TestSupport.idle()
        }
        throw AssertionError("fewer than $least receipts")
    }

    fun latestDialog() = ShadowDialog.getLatestDialog()
}
