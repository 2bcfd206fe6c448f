package com.dalteza.myreceipts.expense

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.dalteza.myreceipts.R
import com.dalteza.myreceipts.TestSupport
import com.dalteza.myreceipts.activity.AddExpenseActivity
import com.dalteza.myreceipts.activity.UploadImageActivity
import com.dalteza.myreceipts.api_controller.MyApplication
import com.dalteza.myreceipts.expense.ExpenseFixture.latestDialog
import com.dalteza.myreceipts.expense.ExpenseFixture.tapRow
import com.dalteza.myreceipts.model.SelectedImagesModel
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import android.widget.TextView
import com.dalteza.myreceipts.db.entity.ReceiptEntity
import com.dalteza.myreceipts.utils.ValidationUtils
import kotlinx.coroutines.runBlocking
import java.io.File
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AddExpenseActivityTest {

    @Before
    fun setUp() {
        TestSupport.device()
        ExpenseFixture.seed()
    }

    private fun open(intent: Intent? = null): AddExpenseActivity {
        val activity = Robolectric.buildActivity(AddExpenseActivity::class.java, intent).setup().get()
        TestSupport.idle(2)
        return activity
    }

    private fun Activity.text(id: Int) = findViewById<EditText>(id).text.toString()
    private fun Activity.tap(id: Int) { findViewById<View>(id).performClick(); TestSupport.idle() }
    private fun Activity.error(id: Int) = findViewById<TextInputLayout>(id).error?.toString() ?: ""

    /** Attaches images the way UploadImageActivity hands them back: in MyApplication.imagesList, RESULT_OK. */
    private fun attach(activity: AddExpenseActivity, vararg paths: String) {
        activity.tap(R.id.editAttachImage)
        val upload = shadowOf(activity).nextStartedActivityForResult
        assertEquals(UploadImageActivity::class.java.name, upload.intent.component!!.className)
        MyApplication.getInstance()!!.imagesList = ArrayList(paths.map { SelectedImagesModel(it) })
        shadowOf(activity).receiveResult(upload.intent, Activity.RESULT_OK, Intent())
    }

    private fun dialogList(id: Int): RecyclerView = latestDialog().findViewById(id)

    // Job 15: the form filled through its own pickers and dialogs, and Save inserts the receipt.
    @Test
    fun addExpenseSavesTheReceipt() {
        val activity = open()
        assertEquals("Out of Pocket", activity.text(R.id.editPaymentType))
        assertEquals("USD", activity.text(R.id.editCurrency))
        // The first flagged billing type, by description, is preselected.
        assertEquals("Project Alpha", activity.text(R.id.editBillingType))

        activity.tap(R.id.editExpenseDate)
        val picker = latestDialog() as DatePickerDialog
        assertTrue(picker.datePicker.maxDate <= System.currentTimeMillis())
        picker.updateDate(2021, Calendar.MARCH, 5)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.idle()
        assertEquals("05-Mar-2021", activity.text(R.id.editExpenseDate))

        activity.findViewById<EditText>(R.id.editAmount).setText("42.50")

        activity.tap(R.id.editCurrency)
        latestDialog().findViewById<AutoCompleteTextView>(R.id.editSearch).setText("jpy")
        TestSupport.idle()
        tapRow(dialogList(R.id.recyclerAllOthers), 0)
        assertEquals("JPY", activity.text(R.id.editCurrency))

        activity.tap(R.id.editExpenseType)
        tapRow(dialogList(R.id.recyclerRecent), 0)
        assertEquals("Meals", activity.text(R.id.editExpenseType))

        activity.tap(R.id.editBillingType)
        val recent = dialogList(R.id.recyclerRecent)
        assertTrue(recent.layoutManager!!.findViewByPosition(0)!!.findViewById<RadioButton>(R.id.radioButton).isChecked)
        tapRow(dialogList(R.id.recyclerAllOthers), 0)
        assertEquals("Admin", activity.text(R.id.editBillingType))

        activity.findViewById<EditText>(R.id.editExpenseDesc).setText("Team lunch")
        activity.findViewById<EditText>(R.id.editMerchant).setText("Cafe Nord")
        val image = ExpenseFixture.jpeg().path
        attach(activity, image)
        assertEquals("You have selected 1 receipt", activity.text(R.id.editAttachImage))

        activity.tap(R.id.btnSave)
        ExpenseFixture.settle()

        val row = ExpenseFixture.receipts().single()
        assertEquals(listOf("05-03-2021", "O", "42.50", "JPY", "E10", "B01", "Team lunch", "Cafe Nord", "[\"$image\"]"),
            listOf(row["date"], row["paymentType"], row["amount"], row["currency"], row["expenseType"],
                row["billingType"], row["expenseDescription"], row["merchant"], row["images"]))
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    /** A receipt as an earlier Save stored it. */
    private fun storedReceipt(images: List<String>): Long {
        val id = 1700000000000L
        runBlocking {
            ExpenseFixture.db.receiptsDao().insert(ReceiptEntity(id, "05-03-2021", "O", "12.50", "EUR", "E20", "B02",
                "Taxi to airport", "", "City Cabs", false, ValidationUtils.getStringFromArrayList(ArrayList(images))))
        }
        return id
    }

    private fun openStored(id: Long) = open(Intent(TestSupport.app, AddExpenseActivity::class.java)
        .putExtra("selectedID", id).putExtra("isFromUpdate", true))

    // Job 16: the form opens filled from the stored receipt and Update saves it under the same id.
    @Test
    fun editOpensFilledAndUpdateSaves() {
        val image = ExpenseFixture.jpeg().path
        val id = storedReceipt(listOf(image))
        val activity = openStored(id)
        assertEquals("Update", activity.findViewById<TextView>(R.id.btnSave).text.toString())
        assertEquals(listOf("05-Mar-2021", "Out of Pocket", "12.50", "EUR", "Taxi", "Project Beta", "Taxi to airport",
            "City Cabs", "You have selected 1 receipt"),
            listOf(R.id.editExpenseDate, R.id.editPaymentType, R.id.editAmount, R.id.editCurrency, R.id.editExpenseType,
                R.id.editBillingType, R.id.editExpenseDesc, R.id.editMerchant, R.id.editAttachImage).map { activity.text(it) })

        activity.findViewById<EditText>(R.id.editAmount).setText("15.75")
        activity.tap(R.id.btnSave)
        ExpenseFixture.settle()

        val row = ExpenseFixture.receipts().single()
        assertEquals(listOf(id.toString(), "05-03-2021", "15.75", "EUR", "E20", "B02", "[\"$image\"]"),
            listOf(row["id"], row["date"], row["amount"], row["currency"], row["expenseType"], row["billingType"], row["images"]))
        assertTrue(activity.isFinishing)
    }

    // Job 17: the attached images become one PDF, one page per image, handed to a viewer.
    @Test
    @Config(shadows = [ShadowPdfDocument::class])
    fun previewShowsImagesAsOnePdf() {
        val dir = TestSupport.app.filesDir
        val activity = openStored(storedReceipt(listOf(ExpenseFixture.jpeg(dir, "a.jpg").path,
            ExpenseFixture.jpeg(dir, "b.jpg", 600, 800).path)))
        activity.tap(R.id.txtPDFViewer)

        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val view = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("application/pdf", view.type)
        val pdf = File(view.data!!.path!!)
        assertTrue(pdf.name.endsWith(".pdf"))
        val text = String(pdf.readBytes(), Charsets.ISO_8859_1)
        assertTrue(text.startsWith("%PDF"))
        assertEquals(listOf("0 0 1200 900", "0 0 600 800"),
            Regex("/MediaBox \\[([^]]*)]").findAll(text).map { it.groupValues[1] }.toList())
    }
}
