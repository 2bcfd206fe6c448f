package com.dalteza.myreceipts.expense

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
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
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** What the expense-form tests share. */
object ExpenseFixture {
    lateinit var db: MyReceiptsDatabase

    /**
     * A fresh database with what sign-in and Home cache: the user, expense types (Meals on top), billing types
     * (two flagged defaults); the device details Splash stores; no position yet.
     */
    fun seed(corporateCard: String = "N", currencies: ArrayList<String> = arrayListOf("USD", "INR")) {
        db = MyReceiptsDatabase.getDatabase(app, GlobalScope)
        db.clearAllTables()
        runBlocking {
            db.userDetailsDao().insert(UserDetailsEntity(0, "1001", "Anna", "Lindqvist", "anna.lindqvist@examplecorp.com",
                corporateCard, currencies))
            for ((key, value, top) in listOf(Triple("E20", "Taxi", false), Triple("E10", "Meals", true), Triple("E30", "Airfare", false)))
                db.dropDownListDao().insert(DropDownListEntity(null, key, value, "Expense Type", top))
            for ((code, desc, flag) in listOf(Triple("B01", "Admin", "N"), Triple("B02", "Project Beta", "Y"), Triple("B03", "Project Alpha", "Y")))
                db.billingTypeDao().insert(BillingTypeListEntity(null, "2021-01-01", flag, "A", desc, code, code, "B"))
        }
        MyApplication.getInstance()!!.imagesList = ArrayList()
        SessionManager.putObject(app, "device_data", DeviceDetailsModel())
        ValidationUtils.latitude = 0.0
        ValidationUtils.longitude = 0.0
    }

    fun offline() = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)

    /** The device's last network position, in London (Play services' fused fixes never arrive on this host). */
    fun networkFix() {
        val lm = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        lm.setLocationEnabled(true)
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        lm.setLastKnownLocation(LocationManager.NETWORK_PROVIDER,
            Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 51.5072; longitude = -0.1276 })
    }

    /** A real JPEG file, as a camera or the gallery holds one. */
    fun jpeg(dir: File = app.filesDir, name: String = "receipt.jpg", w: Int = 1200, h: Int = 900): File {
        dir.mkdirs()
        return File(dir, name).also { ImageIO.write(BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", it) }
    }

    /** The rows of receipts_table, once at least [least] have landed (Room writes on its own thread). */
    fun receipts(least: Int = 0): List<Map<String, String?>> {
        for (tries in 0..30) {
            val rows = db.query("SELECT * FROM receipts_table", null).use { c ->
                generateSequence { if (c.moveToNext()) c.columnNames.associateWith { c.getString(c.getColumnIndex(it)) } else null }.toList()
            }
            if (rows.size >= least) return rows
            TestSupport.idle()
        }
        throw AssertionError("fewer than $least receipts")
    }

    fun latestDialog() = ShadowDialog.getLatestDialog()

    /** A finger tap on a list row, as RecyclerTouchListener sees one. */
    fun tapRow(rv: RecyclerView, position: Int) {
        var row = rv.layoutManager!!.findViewByPosition(position)
        for (tries in 0..30) if (row == null) { TestSupport.idle(); row = rv.layoutManager!!.findViewByPosition(position) }
        row!!
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        val t = SystemClock.uptimeMillis()
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }
}
