/*
 * Drives AddExpenseActivity under Robolectric: every test starts from the fresh database and empty
 * images list that setUp seeds. It then opens the form, either blank or in update mode through
 * intent extras, and works it through its own views, pickers and dialogs. Finally it checks the
 * row in receipts_table, the result code, the field errors or the started intents. The helpers
 * share the controller field that open() sets, so attach() may only run after open() on the same
 * activity.
 */
package com.dalteza.myreceipts.expense

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.telephony.TelephonyManager
import android.view.View
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import com.dalteza.myreceipts.CountryGeocoder
import com.dalteza.myreceipts.R
import com.dalteza.myreceipts.TestSupport
import com.dalteza.myreceipts.TestSupport.app
import com.dalteza.myreceipts.activity.AddExpenseActivity
import com.dalteza.myreceipts.activity.UploadImageActivity
import com.dalteza.myreceipts.api_controller.MyApplication
import com.dalteza.myreceipts.db.entity.ReceiptEntity
import com.dalteza.myreceipts.expense.ExpenseFixture.latestDialog
import com.dalteza.myreceipts.TestSupport.tapRow
import com.dalteza.myreceipts.ShadowPdfDocument
import com.dalteza.myreceipts.model.SelectedImagesModel
import com.dalteza.myreceipts.utils.SessionManager
import com.dalteza.myreceipts.utils.ValidationUtils
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AddExpenseActivityTest {
    /**
     * Set by each open(); attach() reuses it to move the open form through stop, restart and
     * resume, so it must hold the activity being tested.
     */
    private lateinit var controller: ActivityController<AddExpenseActivity>

    /**
     * Runs before every test, so each one begins with cleared tables, the default user profile and
     * no attached images.
     */
    @Before
    fun setUp() {
        TestSupport.device()
        ExpenseFixture.seed()
    }

    /**
     * setup() takes the activity through create, start and resume, then TestSupport.idle(2) runs
     * before any view is read, so the form's start-up work has had its chance to fill the fields.
     */
    private fun open(intent: Intent? = null): AddExpenseActivity {
        controller = Robolectric.buildActivity(AddExpenseActivity::class.java, intent).setup()
        TestSupport.idle(2)
        return controller.get()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.tap(id: Int) { findViewById<View>(id).performClick(); TestSupport.idle() }
    /**
     * Gives "" when the layout shows no error, which is why the expected error lists hold "" for
     * fields that must stay quiet.
     */
    private fun Activity.error(id: Int) = findViewById<TextInputLayout>(id).error?.toString() ?: ""
    /**
     * Reads from the most recently shown dialog, so it must follow the tap that opened that
     * dialog.
     */
    private fun dialogList(id: Int): RecyclerView = latestDialog().findViewById(id)

    /** Images handed back as UploadImageActivity does (MyApplication.imagesList, RESULT_OK); the form stopped meanwhile. */
    private fun attach(activity: AddExpenseActivity, path: String) {
        // The attach field starts UploadImageActivity for a result; its request intent is kept so
        // the result can be matched back to it.
        activity.tap(R.id.editAttachImage)
        val upload = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(UploadImageActivity::class.java.name, upload.component!!.className)
        // The form is paused and stopped while the images are put into the shared list, then
        // restarted. The result arrives after start and before resume, the order in which Android
        // delivers it.
        controller.pause().stop()
        MyApplication.getInstance()!!.imagesList = arrayListOf(SelectedImagesModel(path))
        controller.restart().start()
        // The images travel in MyApplication.imagesList, not in the result intent, so an empty
        // Intent is enough here.
        shadowOf(activity).receiveResult(upload, Activity.RESULT_OK, Intent())
        controller.resume()
        TestSupport.idle()
    }

    // The form filled through its own picker and dialogs; Save inserts the receipt.
    @Test
    fun addExpenseSavesTheReceipt() {
        val activity = open()
        // These are the defaults from the seeded profile: the profile's corporate card flag "N"
        // gives Out of Pocket and its first currency gives USD. Project Alpha is one of the two
        // billing types flagged "Y".
        assertEquals(listOf("Out of Pocket", "USD", "Project Alpha"),
            listOf(R.id.editPaymentType, R.id.editCurrency, R.id.editBillingType).map { activity.text(it) })

        activity.tap(R.id.editExpenseDate)
        val picker = latestDialog() as DatePickerDialog
        // The picker's upper bound is no later than now, so future dates cannot be chosen.
        assertTrue(picker.datePicker.maxDate <= System.currentTimeMillis())
        picker.updateDate(2021, Calendar.MARCH, 5)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.idle()
        // The date shows as dd-MMM-yyyy; the stored row checked below holds it as 05-03-2021.
        assertEquals("05-Mar-2021", activity.text(R.id.editExpenseDate))

        activity.findViewById<EditText>(R.id.editAmount).setText("42.50")
        val image = TestSupport.jpeg().path
        attach(activity, image)
        assertEquals("You have selected 1 receipt", activity.text(R.id.editAttachImage))

        activity.tap(R.id.editCurrency)
        // Typing "jpy" filters the list of all other currencies so that row 0 is JPY.
        latestDialog().findViewById<EditText>(R.id.editSearch).setText("jpy")
        TestSupport.idle()
        tapRow(dialogList(R.id.recyclerAllOthers), 0)
        activity.tap(R.id.editExpenseType)
        // Row 0 of the recent expense types is Meals, the only type the fixture marks as top.
        tapRow(dialogList(R.id.recyclerRecent), 0)
        activity.tap(R.id.editBillingType)
        // On reopening, the first recent billing row is shown as selected before a new pick is
        // made.
        assertTrue(dialogList(R.id.recyclerRecent).layoutManager!!.findViewByPosition(0)!!
            .findViewById<RadioButton>(R.id.radioButton).isChecked)
        // Row 0 of the other billing types is Admin (B01), the only one not flagged "Y" in the
        // fixture.
        tapRow(dialogList(R.id.recyclerAllOthers), 0)
        assertEquals(listOf("JPY", "Meals", "Admin"),
            listOf(R.id.editCurrency, R.id.editExpenseType, R.id.editBillingType).map { activity.text(it) })
        activity.findViewById<EditText>(R.id.editExpenseDesc).setText("Team lunch")
        activity.findViewById<EditText>(R.id.editMerchant).setText("Cafe Nord")

        activity.tap(R.id.btnSave)
        // receipts(1) waits until Room's write lands, and single() proves that Save inserted
        // exactly one row.
        val row = ExpenseFixture.receipts(1).single()
        // The row keeps codes rather than display text: "O" for Out of Pocket, E10 and B01 for
        // Meals and Admin. The images column is a JSON array of the attached paths.
        assertEquals(listOf("05-03-2021", "O", "42.50", "JPY", "E10", "B01", "Team lunch", "Cafe Nord", "[\"$image\"]"),
            listOf("date", "paymentType", "amount", "currency", "expenseType", "billingType", "expenseDescription",
                "merchant", "images").map { row[it] })
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    /** A receipt as an earlier Save stored it. */
    private fun storedReceipt(vararg images: String): Long {
        runBlocking {
            ExpenseFixture.db.receiptsDao().insert(ReceiptEntity(1700000000000L, "05-03-2021", "O", "12.50", "EUR", "E20",
                "B02", "Taxi to airport", "", "City Cabs", false, ValidationUtils.getStringFromArrayList(arrayListOf(*images))))
        }
        return 1700000000000L
    }

    /**
     * The "selectedID" and "isFromUpdate" extras open the form on the stored row in update mode.
     */
    private fun openStored(id: Long) =
        open(Intent(app, AddExpenseActivity::class.java).putExtra("selectedID", id).putExtra("isFromUpdate", true))

    // The form opens filled from the stored receipt; Update saves it under the same id.
    @Test
    fun editOpensFilledAndUpdateSaves() {
        val image = TestSupport.jpeg().path
        val activity = openStored(storedReceipt(image))
        // The stored codes E20 and B02 come back as Taxi and Project Beta, the date turns back to
        // dd-MMM-yyyy, and the button reads Update.
        assertEquals(listOf("05-Mar-2021", "Out of Pocket", "12.50", "EUR", "Taxi", "Project Beta", "Taxi to airport",
            "City Cabs", "You have selected 1 receipt", "Update"),
            listOf(R.id.editExpenseDate, R.id.editPaymentType, R.id.editAmount, R.id.editCurrency, R.id.editExpenseType,
                R.id.editBillingType, R.id.editExpenseDesc, R.id.editMerchant, R.id.editAttachImage, R.id.btnSave)
                .map { activity.text(it) })

        activity.findViewById<EditText>(R.id.editAmount).setText("15.75")
        attach(activity, image) // back from the images with no position: the loaded currency stays
        assertEquals("EUR", activity.text(R.id.editCurrency))
        activity.tap(R.id.btnSave)
        // Still exactly one row, and it keeps the id 1700000000000: Update rewrote the stored
        // receipt instead of adding a second one.
        val row = ExpenseFixture.receipts(1).single()
        assertEquals(listOf("1700000000000", "05-03-2021", "15.75", "EUR", "E20", "B02", "[\"$image\"]"),
            listOf("id", "date", "amount", "currency", "expenseType", "billingType", "images").map { row[it] })
        assertTrue(activity.isFinishing)
    }

    // The attached images become one PDF, a page of each image's size, handed to a viewer.
    @Test
    @Config(shadows = [ShadowPdfDocument::class])
    fun previewShowsImagesAsOnePdf() {
        // Two images: one of the default size and one of 600x800. The MediaBox order checked below
        // follows this order.
        val activity = openStored(storedReceipt(TestSupport.jpeg(name = "a.jpg").path,
            TestSupport.jpeg(name = "b.jpg", w = 600, h = 800).path))
        activity.tap(R.id.txtPDFViewer)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val view = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_VIEW, "application/pdf"), listOf(view.action, view.type))
        // ISO_8859_1 maps every byte to one char, so the binary parts of the PDF survive and the
        // text markers can be searched.
        val pdf = File(view.data!!.path!!).readText(Charsets.ISO_8859_1)
        assertTrue(pdf.startsWith("%PDF"))
        // Each page's MediaBox matches its image, so the default image is 1200x900.
        assertEquals(listOf("0 0 1200 900", "0 0 600 800"), Regex("/MediaBox \\[([^]]*)]").findAll(pdf).map { it.groupValues[1] }.toList())
    }

    /**
     * Ordered like the error lists asserted below: date, payment, amount, currency, expense type,
     * billing, description, merchant, images.
     */
    private val fields = listOf(R.id.ilExpenseDate, R.id.ilPaymentType, R.id.ilAmount, R.id.ilCurrency, R.id.ilExpenseType,
        R.id.ilBillingType, R.id.ilExpenseDesc, R.id.ilMerchant, R.id.ilAttachImage)

    // Each empty field shows its error and nothing is saved. A corporate-card profile starts on Corporate Card, which
    // hides expense type and merchant and leaves them out of the checks; the payment dialog switches both ways.
    @Test
    fun emptyFieldsAndPaymentType() {
        // Reseeds over setUp's data: a profile with corporate card "Y" opens the form on Corporate
        // Card.
        ExpenseFixture.seed(corporateCard = "Y")
        val activity = open()
        fun hidden() = listOf(R.id.ilExpenseType, R.id.ilMerchant).map { activity.findViewById<View>(it).visibility == View.GONE }
        assertEquals("Corporate Card", activity.text(R.id.editPaymentType))
        assertEquals(listOf(true, true), hidden())
        // Clears the three prefilled fields, so every shown field is empty when Save runs.
        for (id in listOf(R.id.editExpenseDate, R.id.editCurrency, R.id.editBillingType)) activity.findViewById<EditText>(id).setText("")
        activity.tap(R.id.btnSave)
        // Expense type and merchant are hidden and get no error; payment type still has its value
        // and gets none either.
        assertEquals(listOf("Select a date", "", "Enter a valid amount", "Select a currency", "", "Select a billing type",
            "Enter a description", "", "Attach at least one image"), fields.map { activity.error(it) })

        activity.tap(R.id.editPaymentType)
        // Row 1 leaves Corporate Card and shows both hidden fields again.
        tapRow(dialogList(R.id.recyclerAllOthers), 1)
        assertEquals(listOf(false, false), hidden())
        // With payment type also cleared, all nine fields show their error.
        activity.findViewById<EditText>(R.id.editPaymentType).setText("")
        activity.tap(R.id.btnSave)
        assertEquals(listOf("Select a date", "Select a payment type", "Enter a valid amount", "Select a currency",
            "Select an expense type", "Select a billing type", "Enter a description", "Enter the merchant",
            "Attach at least one image"), fields.map { activity.error(it) })

        activity.tap(R.id.editPaymentType)
        // Row 0 is Corporate Card again: the two fields hide once more and lose the errors they
        // had.
        tapRow(dialogList(R.id.recyclerAllOthers), 0)
        assertEquals(listOf(true, true), hidden())
        assertEquals(listOf("Corporate Card", "", ""), listOf(activity.text(R.id.editPaymentType),
            activity.error(R.id.ilExpenseType), activity.error(R.id.ilMerchant)))
        // None of the failed saves closed the form or wrote a row.
        assertFalse(activity.isFinishing)
        assertEquals(0, ExpenseFixture.receipts().size)
    }

    // Amounts take at most 7 digits before the point and 2 after, as typed; a lone "0" is cleared with its error.
    @Test
    fun amountLimits() {
        // Typed one character at a time into "123456789.505": 8 and 9 are refused after seven
        // digits, and the last 5 after two decimals, leaving "1234567.50". Inserting 9 in front
        // would make eight digits and is refused too.
        val amount = open().findViewById<EditText>(R.id.editAmount)
        "123456789.505".forEach { amount.text.append(it) }
        amount.text.insert(0, "9")
        assertEquals("1234567.50", amount.text.toString())
        amount.setText("0")
        assertEquals("", amount.text.toString())
        // The EditText sits two levels inside its TextInputLayout.
        assertEquals("Enter a valid amount", (amount.parent.parent as TextInputLayout).error)
    }

    // Currency lists: the local one from the position, the profile's others, last used codes that are neither, then
    // every other code once. A pick outside the first two is remembered, the last three at most.
    @Test
    @Config(shadows = [CountryGeocoder::class])
    fun currencyListsAndLastUsed() {
        // The permission, network fix, geocoder country and network country all point to GB, so
        // the form's local currency is GBP.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        TestSupport.networkFix()
        CountryGeocoder.country = "GB"
        shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setNetworkCountryIso("gb")
        // The profile lists USD twice, along with GBP, which is also the local currency.
        ExpenseFixture.seed(currencies = arrayListOf("USD", "GBP", "USD"))
        SessionManager.putString(app, "lastUsedCurrency", "[\"EUR\",\"USD\",\"JPY\"]")

        val activity = open()
        assertEquals("GBP", activity.text(R.id.editCurrency))
        val others = activity.currencyOthersList.map { it.itemKey }
        // The local list is [GBP]. The profile list loses GBP and the duplicate USD, leaving
        // [USD]. Last used drops USD, leaving EUR and JPY. The others are every ISO code minus
        // those four.
        assertEquals(listOf(listOf("GBP"), listOf("USD"), listOf("EUR", "JPY"), ValidationUtils.currenciesListISO - listOf("GBP", "USD", "EUR", "JPY")),
            listOf(activity.currencyLocal, activity.currencyRecentList, activity.currencyLastUsed).map { l -> l.map { it.itemKey } } + listOf(others))

        activity.tap(R.id.editCurrency)
        // The local row shows the country name with its code.
        assertEquals("United Kingdom - GBP",
            dialogList(R.id.recyclerLocalCurrency).layoutManager!!.findViewByPosition(0)!!.findViewById<TextView>(R.id.textView).text)
        tapRow(dialogList(R.id.recyclerAllOthers), others.indexOf("CHF"))
        assertEquals("CHF", activity.text(R.id.editCurrency))
        // Picking CHF from the others drops EUR, the oldest entry, to keep three. USD stays in the
        // stored list even though the shown last-used list leaves it out.
        assertEquals("[\"USD\",\"JPY\",\"CHF\"]", SessionManager.getString(activity, "lastUsedCurrency"))
    }

    // Offline, Save shows the offline dialog; with "don't show again" ticked the next offline save just closes.
    @Test
    fun offlineSaveDialog() {
        // With no active network, Save takes the offline path.
        ExpenseFixture.offline()
        val id = storedReceipt(TestSupport.jpeg().path)
        val first = openStored(id)
        first.tap(R.id.btnSave)
        // The first offline save stops on the dialog; the form stays open until OK is tapped.
        val dialog = latestDialog()
        assertEquals("Saved on this device", dialog.findViewById<TextView>(R.id.txtHeading).text)
        assertFalse(first.isFinishing)
        // The "don't show again" box must be visible and is ticked before OK.
        dialog.findViewById<CheckBox>(R.id.checkBox).apply { assertEquals(View.VISIBLE, visibility) }.performClick()
        dialog.findViewById<View>(R.id.txtOk).performClick()
        assertTrue(first.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(first).resultCode)

        // The same stored row is reopened in a new activity; after the tick, this save closes
        // without a dialog.
        val second = openStored(id)
        second.tap(R.id.btnSave)
        assertTrue(second.isFinishing)
        // Across both saves the offline dialog was shown only once.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.findViewById<TextView>(R.id.txtHeading)?.text == "Saved on this device" })
    }
}
