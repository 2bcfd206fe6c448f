package com.dalteza.myreceipts.expense

import android.Manifest
import android.app.Activity
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.telephony.TelephonyManager
import android.widget.CheckBox
import com.dalteza.myreceipts.db.entity.DropDownListEntity
import com.dalteza.myreceipts.utils.SessionManager
import org.junit.Assert.assertFalse
import java.util.Locale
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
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

    private lateinit var controller: ActivityController<AddExpenseActivity>

    private fun open(intent: Intent? = null): AddExpenseActivity {
        controller = Robolectric.buildActivity(AddExpenseActivity::class.java, intent).setup()
        TestSupport.idle(2)
        return controller.get()
    }

    private fun Activity.text(id: Int) = findViewById<EditText>(id).text.toString()
    private fun Activity.tap(id: Int) { findViewById<View>(id).performClick(); TestSupport.idle() }
    private fun Activity.error(id: Int) = findViewById<TextInputLayout>(id).error?.toString() ?: ""

    /**
     * Attaches images the way UploadImageActivity hands them back (MyApplication.imagesList, RESULT_OK), with the
     * form stopped meanwhile and resumed after, as on a device.
     */
    private fun attach(activity: AddExpenseActivity, vararg paths: String) {
        activity.tap(R.id.editAttachImage)
        val upload = shadowOf(activity).nextStartedActivityForResult
        assertEquals(UploadImageActivity::class.java.name, upload.intent.component!!.className)
        controller.pause().stop()
        MyApplication.getInstance()!!.imagesList = ArrayList(paths.map { SelectedImagesModel(it) })
        controller.restart().start()
        shadowOf(activity).receiveResult(upload.intent, Activity.RESULT_OK, Intent())
        controller.resume()
        TestSupport.idle()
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
        val image = ExpenseFixture.jpeg().path
        attach(activity, image)
        assertEquals("You have selected 1 receipt", activity.text(R.id.editAttachImage))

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

    private val fields = listOf(R.id.ilExpenseDate, R.id.ilPaymentType, R.id.ilAmount, R.id.ilCurrency, R.id.ilExpenseType,
        R.id.ilBillingType, R.id.ilExpenseDesc, R.id.ilMerchant, R.id.ilAttachImage)

    // Each empty field shows its error and nothing is saved; a corporate-card profile starts on Corporate Card,
    // which hides expense type and merchant and leaves them out of the checks; the payment dialog switches both ways.
    @Test
    fun emptyFieldsAndPaymentType() {
        ExpenseFixture.seed(corporateCard = "Y")
        val activity = open()
        assertEquals("Corporate Card", activity.text(R.id.editPaymentType))
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.ilExpenseType, R.id.ilMerchant).map { activity.findViewById<View>(it).visibility })
        for (id in listOf(R.id.editExpenseDate, R.id.editCurrency, R.id.editBillingType)) activity.findViewById<EditText>(id).setText("")
        activity.tap(R.id.btnSave)
        assertEquals(listOf("Select a date", "", "Enter a valid amount", "Select a currency", "", "Select a billing type",
            "Enter a description", "", "Attach at least one image"), fields.map { activity.error(it) })

        activity.tap(R.id.editPaymentType)
        tapRow(dialogList(R.id.recyclerAllOthers), 1)
        assertEquals("Out of Pocket", activity.text(R.id.editPaymentType))
        activity.findViewById<EditText>(R.id.editPaymentType).setText("")
        activity.tap(R.id.btnSave)
        assertEquals(listOf("Select a date", "Select a payment type", "Enter a valid amount", "Select a currency",
            "Select an expense type", "Select a billing type", "Enter a description", "Enter the merchant",
            "Attach at least one image"), fields.map { activity.error(it) })

        activity.tap(R.id.editPaymentType)
        tapRow(dialogList(R.id.recyclerAllOthers), 0)
        assertEquals(listOf(View.GONE, View.GONE, "", ""), listOf(activity.findViewById<View>(R.id.ilExpenseType).visibility,
            activity.findViewById<View>(R.id.ilMerchant).visibility, activity.error(R.id.ilExpenseType), activity.error(R.id.ilMerchant)))
        assertFalse(activity.isFinishing)
        assertEquals(0, ExpenseFixture.receipts().size)
    }

    // The amount takes at most 7 digits before the point and 2 after; a lone "0" is cleared with its error.
    @Test
    fun amountLimits() {
        val amount = open().findViewById<EditText>(R.id.editAmount)
        "123456789.505".forEach { amount.text.append(it) }
        assertEquals("1234567.50", amount.text.toString())
        amount.text.insert(0, "9")
        assertEquals("1234567.50", amount.text.toString())
        amount.setText(".5")
        assertEquals(".5", amount.text.toString())
        amount.setText("0")
        assertEquals("", amount.text.toString())
        assertEquals("Enter a valid amount", (amount.parent.parent as TextInputLayout).error)
    }

    // Currency lists: the local currency from the position, the profile's others, the last used codes that are
    // neither, then every other code once; a pick outside the first two is remembered, three at most.
    @Test
    @Config(shadows = [UkGeocoder::class])
    fun currencyListsAndLastUsed() {
        shadowOf(TestSupport.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = TestSupport.app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER,
            Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 51.5072; longitude = -0.1276 })
        val tm = TestSupport.app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        shadowOf(tm).setNetworkCountryIso("gb")
        ExpenseFixture.seed(currencies = arrayListOf("USD", "GBP", "USD"))
        SessionManager.putString(TestSupport.app, "lastUsedCurrency", "[\"EUR\",\"USD\",\"JPY\"]")

        val activity = open()
        assertEquals("GBP", activity.text(R.id.editCurrency))
        fun keys(list: List<DropDownListEntity>) = list.map { it.itemKey }
        assertEquals(listOf("GBP"), keys(activity.currencyLocal))
        assertEquals(listOf("USD"), keys(activity.currencyRecentList))
        assertEquals(listOf("EUR", "JPY"), keys(activity.currencyLastUsed))
        val others = keys(activity.currencyOthersList)
        assertEquals(ValidationUtils.currenciesListISO.filter { it !in listOf("GBP", "USD", "EUR", "JPY") }, others)

        activity.tap(R.id.editCurrency)
        val local = dialogList(R.id.recyclerLocalCurrency)
        assertEquals("United Kingdom - GBP", local.layoutManager!!.findViewByPosition(0)!!.findViewById<TextView>(R.id.textView).text)
        tapRow(dialogList(R.id.recyclerAllOthers), others.indexOf("CHF"))
        assertEquals("CHF", activity.text(R.id.editCurrency))
        assertEquals("[\"USD\",\"JPY\",\"CHF\"]", SessionManager.getString(activity, "lastUsedCurrency"))
    }

    // Offline, Save shows the offline dialog; with "don't show again" ticked the next offline save just closes.
    @Test
    fun offlineSaveDialog() {
        ExpenseFixture.offline()
        val id = storedReceipt(listOf(ExpenseFixture.jpeg().path))
        val first = openStored(id)
        first.tap(R.id.btnSave)
        val dialog = latestDialog()
        assertEquals("Saved on this device", dialog.findViewById<TextView>(R.id.txtHeading).text)
        val dontShow = dialog.findViewById<CheckBox>(R.id.checkBox)
        assertEquals(View.VISIBLE, dontShow.visibility)
        assertFalse(first.isFinishing)
        dontShow.performClick()
        dialog.findViewById<View>(R.id.txtOk).performClick()
        assertTrue(first.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(first).resultCode)

        val second = openStored(id)
        second.tap(R.id.btnSave)
        assertTrue(second.isFinishing)
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.findViewById<TextView>(R.id.txtHeading)?.text == dialog.findViewById<TextView>(R.id.txtHeading).text })
    }
}

/** The device's geocoding service, which Robolectric lacks: positions in Great Britain give a GB address. */
@Implements(Geocoder::class)
class UkGeocoder {
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        if (latitude in 49.9..60.9 && longitude in -8.2..1.8) listOf(Address(Locale.UK).apply { countryCode = "GB" }) else listOf()
}
