package com.dalteza.myreceipts.expense

import android.app.Dialog
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.dalteza.myreceipts.TestSupport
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

/** What the expense-form tests share: the cached rows the app keeps in Room, image files, taps on list rows. */
object ExpenseFixture {
    lateinit var db: MyReceiptsDatabase

    /**
     * A fresh database holding what sign-in and Home would have cached: the signed-in user, expense types
     * (Meals on top) and billing types (two flagged defaults); the device details Splash stores; no position.
     */
    fun seed(corporateCard: String = "N", currencies: ArrayList<String> = arrayListOf("USD", "INR")) {
        val field = MyReceiptsDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (field.get(null) as MyReceiptsDatabase?)?.close()
        field.set(null, null)
        db = MyReceiptsDatabase.getDatabase(TestSupport.app, GlobalScope)
        db.clearAllTables()
        runBlocking {
            db.userDetailsDao().insert(UserDetailsEntity(0, "1001", "Anna", "Lindqvist",
                "anna.lindqvist@examplecorp.com", corporateCard, currencies))
            db.dropDownListDao().insert(DropDownListEntity(null, "E20", "Taxi", "Expense Type", false))
            db.dropDownListDao().insert(DropDownListEntity(null, "E10", "Meals", "Expense Type", true))
            db.dropDownListDao().insert(DropDownListEntity(null, "E30", "Airfare", "Expense Type", false))
            db.billingTypeDao().insert(BillingTypeListEntity(null, "2021-01-01", "N", "A", "Admin", "B01", "ADM", "B"))
            db.billingTypeDao().insert(BillingTypeListEntity(null, "2021-01-01", "Y", "A", "Project Beta", "B02", "PB", "B"))
            db.billingTypeDao().insert(BillingTypeListEntity(null, "2021-01-01", "Y", "A", "Project Alpha", "B03", "PA", "B"))
        }
        MyApplication.getInstance()!!.imagesList = ArrayList()
        SessionManager.putObject(TestSupport.app, "device_data", DeviceDetailsModel())
        ValidationUtils.latitude = 0.0
        ValidationUtils.longitude = 0.0
    }

    fun offline() {
        val cm = TestSupport.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(null)
    }

    /** A real JPEG file, as a camera or the gallery would hold it. */
    fun jpeg(dir: File = TestSupport.app.filesDir, name: String = "receipt.jpg", w: Int = 1200, h: Int = 900): File {
        dir.mkdirs()
        val file = File(dir, name)
        ImageIO.write(BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", file)
        return file
    }

    /** All rows of receipts_table, as column -> value maps. */
    fun receipts(): List<Map<String, String?>> {
        val rows = ArrayList<Map<String, String?>>()
        db.query("SELECT * FROM receipts_table", null).use { c ->
            while (c.moveToNext()) rows.add(c.columnNames.associateWith { c.getString(c.getColumnIndex(it)) })
        }
        return rows
    }

    /** Runs the main looper until Room's background writes have landed. */
    fun settle() = TestSupport.idle(1)

    fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    /** A finger tap on a list row, the way RecyclerTouchListener sees one. */
    fun tapRow(rv: RecyclerView, position: Int) {
        val row = rv.layoutManager!!.findViewByPosition(position)!!
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        val t = SystemClock.uptimeMillis()
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }
}
