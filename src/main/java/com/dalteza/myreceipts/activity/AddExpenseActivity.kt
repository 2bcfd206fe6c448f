/*
 * Lets the user create a new expense receipt or edit a stored one, then save it through
 * ReceiptsViewModel. onCreate reads the receipt ID and update flag from the intent extras, then
 * defers all wiring by one second: it sets the click listeners, observes the receipt
 * (existedValues fills the form), observes the expense-type and billing-type lists (each split
 * into a top section and the rest) and builds the currency sections. The picker dialogs report
 * choices back through onItemClicked into dropdownItemSetup, which stores the selected keys.
 * validationSave later writes those keys, together with the attached image paths, into a
 * ReceiptEntity. Images go to UploadImageActivity and come back through the shared MyApplication
 * imagesList rather than through intent extras.
 */
package com.dalteza.myreceipts.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.pdf.PdfDocument
import android.location.Geocoder
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.CheckBox

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.dalteza.myreceipts.Interfaces.RecyclerClickInterface
import com.dalteza.myreceipts.R
import com.dalteza.myreceipts.api_controller.MyApplication
import com.dalteza.myreceipts.db.entity.BillingTypeListEntity
import com.dalteza.myreceipts.db.entity.DropDownListEntity
import com.dalteza.myreceipts.db.entity.ReceiptEntity
import com.dalteza.myreceipts.dialog.BillingTypeDialog
import com.dalteza.myreceipts.dialog.DropDownDialog
import com.dalteza.myreceipts.home.CommonActivity
import com.dalteza.myreceipts.model.SelectedImagesModel
import com.dalteza.myreceipts.utils.Logcat
import com.dalteza.myreceipts.utils.SessionManager
import com.dalteza.myreceipts.utils.SessionManagerPermanent
import com.dalteza.myreceipts.utils.ValidationUtils.Companion.convertImagePathToBitMap
import com.dalteza.myreceipts.utils.ValidationUtils.Companion.convertMonthNum
import com.dalteza.myreceipts.utils.ValidationUtils.Companion.convertMonthWord
import com.dalteza.myreceipts.utils.ValidationUtils.Companion.currenciesListISO
import com.dalteza.myreceipts.utils.ValidationUtils.Companion.currentTimeStamp
import com.dalteza.myreceipts.utils.ValidationUtils.Companion.getArrayListFromString
import com.dalteza.myreceipts.utils.ValidationUtils.Companion.getStringFromArrayList
import com.dalteza.myreceipts.utils.ValidationUtils.Companion.hideKeyboard
import com.dalteza.myreceipts.utils.ValidationUtils.Companion.latitude
import com.dalteza.myreceipts.utils.ValidationUtils.Companion.longitude
import com.dalteza.myreceipts.utils.ValidationUtils.Companion.splitCurrencyKey
import com.dalteza.myreceipts.utils.ValidationUtils.DecimalDigitsInputFilter
import com.dalteza.myreceipts.utils.custom_fonts.CustomFontTextView
import com.dalteza.myreceipts.utils.image_compressor.CameraUtils
import com.dalteza.myreceipts.utils.network_checking.ConnectivityReceiver
import com.dalteza.myreceipts.view_model.BillingTypeListViewModel
import com.dalteza.myreceipts.view_model.DropDownListViewModel
import com.dalteza.myreceipts.view_model.LoginViewModel
import com.dalteza.myreceipts.view_model.ReceiptsViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlinx.android.synthetic.main.activity_add_expenses.*

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar
import java.util.Currency
import java.util.Locale

/**
 * Serves as its own click listener for the form fields and as the RecyclerClickInterface callback
 * handed to both picker dialogs; of the three callback methods, only the four-argument
 * onItemClicked does any work.
 */
class AddExpenseActivity : CommonActivity(), View.OnClickListener, RecyclerClickInterface {

    /**
     * Attached images as models. The list is handed to UploadImageActivity through MyApplication
     * and replaced by that same field's contents when the result comes back.
     */
    private var mSelectedImagesList: ArrayList<SelectedImagesModel>? = null
    /**
     * Plain paths of the same images, kept in step with mSelectedImagesList; validationSave joins
     * this list with getStringFromArrayList to store it in the receipt.
     */
    private var mSelectedImagesArrayList: ArrayList<String>? = null
    /**
     * Last chosen date, with mMonth zero-based like Calendar; these three seed the
     * DatePickerDialog so it reopens on the date already picked.
     */
    private var mYear = 0
    private var mMonth = 0
    private var mDay = 0
    /**
     * True for payment key "C": the expense type and merchant fields are hidden and validationSave
     * does not require them.
     */
    private var isCorporateCard = false
    /**
     * Full expense-type list, sorted by itemValue, then split into expenseRecentList (isTopItem
     * true) and expenseOtherstList (the rest).
     */
    private var expenseTypeList: ArrayList<DropDownListEntity>? = null
    private var expenseRecentList: ArrayList<DropDownListEntity>? = null
    private var expenseOtherstList: ArrayList<DropDownListEntity>? = null
    /**
     * Full billing-type list, sorted by billDesc, then split on billdefaultFlag "Y" into the
     * recent list and the rest.
     */
    private var billingTypeList: ArrayList<BillingTypeListEntity>? = null
    private var billingTypeRecentList: ArrayList<BillingTypeListEntity>? = null
    private var billingTypeOtherstList: ArrayList<BillingTypeListEntity>? = null
    /**
     * Receipt ID to load, taken from the "selectedID" extra; getLong yields 0 when the key is
     * absent.
     */
    private var selectedID: Long = 0
    /**
     * Value of the "isFromUpdate" extra; when true, the default billing type and payment type are
     * not prefilled, because existedValues fills them from the stored receipt.
     */
    private var actionType = false
    /**
     * Request code for UploadImageActivity, matched in onActivityResult.
     */
    private val SECOND_ACTIVITY_REQUEST_CODE = 333
    /**
     * "0" means validationSave inserts a new receipt; existedValues replaces it with the loaded
     * receipt's ID so that saving updates that receipt instead.
     */
    private var receiptID = "0"

    /**
     * Currency picker sections, all rebuilt from scratch by setCurrencyValues: recent (profile),
     * others (the rest of the ISO list), local (from location) and last used.
     */
    var currencyRecentList = ArrayList<DropDownListEntity>()
    var currencyOthersList = ArrayList<DropDownListEntity>()
    var currencyLocal = ArrayList<DropDownListEntity>()
    var currencyLastUsed = ArrayList<DropDownListEntity>()
    /**
     * Raw currency codes behind the sections above; dropdownItemSetup checks a pick against the
     * default and local lists before remembering it as last used.
     */
    var currencyListLastUsed = ArrayList<String>()
    var currencyListDefault = ArrayList<String>()
    var currencyListLocal = ArrayList<String>()

    /**
     * Keys written into the receipt. The text fields only show labels, so each key is set together
     * with its field when a choice is made or a receipt is loaded.
     */
    private var paymentTypeKey: String = ""
    private var currencyTypeKey: String? = ""
    private var expenseTypeKey: String? = ""
    private var billingTypeKey: String? = ""
    /**
     * Empty list passed for the sections a dialog should not show.
     */
    private var emptyList = ArrayList<DropDownListEntity>()
    /**
     * Request code matched in onActivityResult for the location-settings result.
     */
    private val REQUEST_CHECK_SETTINGS = 1987

    private lateinit var loginViewModel: LoginViewModel
    private lateinit var receiptsViewModel: ReceiptsViewModel
    private lateinit var billingTypeListViewModel: BillingTypeListViewModel
    private var dropDownListViewModel: DropDownListViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_expenses)

        // Toolbar becomes the action bar with an up arrow; the arrow's click is wired later,
        // inside the delayed block, to finish().
        setSupportActionBar(findViewById(R.id.toolbar))
        val actionBar = supportActionBar
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        actionBar.setDisplayShowHomeEnabled(false)
        actionBar.title = getString(R.string.add_expense)

        mSelectedImagesList = ArrayList()
        mSelectedImagesArrayList = ArrayList()
        emptyList = ArrayList()

        //Get Current Date
        val c = Calendar.getInstance()
        mYear = c[Calendar.YEAR]
        mMonth = c[Calendar.MONTH]
        mDay = c[Calendar.DAY_OF_MONTH]

        val bundle = intent.extras
        if (bundle != null) {
            // Without extras, selectedID stays 0 and actionType stays false, so the screen behaves
            // as a new expense.
            selectedID = bundle.getLong("selectedID")
            actionType = bundle.getBoolean("isFromUpdate")
        }

        // Reset on every creation; onActivityResult sets it true when the user declines the
        // location-settings change.
        SessionManager.putBoolean(this@AddExpenseActivity,"locationCancelled", false)

        showLoader(getString(R.string.please_wait))

        // Everything below runs one second after onCreate while the loader is shown. Until then
        // the fields have no click listeners and the lateinit view models are unset, so code that
        // can run earlier (such as onResume) must not depend on them.
        Handler().postDelayed({
            setWidgetsSetup()

            loginViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
            receiptsViewModel = ViewModelProvider(this).get(ReceiptsViewModel::class.java)
            // When a receipt with this ID exists, existedValues switches the screen to update mode
            // and fills every field; a null result leaves the new-expense defaults in place.
            receiptsViewModel.getReceiptByID(selectedID)
                .observe(this, Observer<ReceiptEntity?> { receiptEntity ->
                    if (receiptEntity != null) {
                        existedValues(receiptEntity)
                    }
                })

            dropDownListViewModel = ViewModelProvider(this).get(DropDownListViewModel::class.java)
            billingTypeListViewModel =
                ViewModelProvider(this).get(BillingTypeListViewModel::class.java)
            // Each delivery re-sorts and re-splits the list, so the dialogs always show the latest
            // data in alphabetical order with the top items as a separate section.
            dropDownListViewModel!!.allDropDownListList.observe(this,
                Observer<List<DropDownListEntity>?> { expenseTypes ->
                    if (expenseTypes != null) {

                        expenseTypeList = expenseTypes as ArrayList<DropDownListEntity>

                        expenseTypeList!!.sortWith(Comparator<DropDownListEntity> { first, second ->
                            compareValues(first.itemValue, second.itemValue)
                        })
                        expenseRecentList = ArrayList()
                        expenseOtherstList = ArrayList()

                        // Entries with isTopItem true go to the recent section shown at the top of
                        // the dialog; all others go to the main searchable list.
                        for (i in expenseTypeList!!.indices) {
                            if (expenseTypeList!![i].isTopItem!!) {
                                expenseRecentList!!.add(expenseTypeList!![i])
                            } else {
                                expenseOtherstList!!.add(expenseTypeList!![i])
                            }
                        }
                    }
                })

            billingTypeListViewModel.getBillingTypeList.observe(
                this,
                Observer<List<BillingTypeListEntity>?> { billingTypeList ->
                    if (billingTypeList != null) {

                        this.billingTypeList = billingTypeList as ArrayList<BillingTypeListEntity>

                        this.billingTypeList!!.sortWith(Comparator<BillingTypeListEntity> { first, second ->
                            compareValues(first.billDesc, second.billDesc)
                        })
                        this.billingTypeRecentList = ArrayList()
                        this.billingTypeOtherstList = ArrayList()

                        for (i in this.billingTypeList!!.indices) {
                            // Billing types flagged "Y" form the default section; any other flag
                            // value puts an entry in the general list.
                            if (this.billingTypeList!![i].billdefaultFlag!! == "Y") {
                                this.billingTypeRecentList!!.add(this.billingTypeList!![i])
                            } else {
                                this.billingTypeOtherstList!!.add(this.billingTypeList!![i])
                            }
                        }

                        // Only for a new expense: the alphabetically first "Y" billing type is
                        // prefilled. For example, defaults "Travel" and "Admin" sort to [Admin,
                        // Travel], so "Admin" and its billerCode are preselected.
                        if (!actionType && billingTypeRecentList!!.size > 0) {
                            editBillingType.setText(billingTypeRecentList!![0].billDesc)
                            billingTypeKey = billingTypeRecentList!![0].billerCode!!
                        }
                    }
                })

            // dateValidate expects a one-based month, while Calendar gives a zero-based one, hence
            // the +1; with isUpdate false it also writes today into the date field.
            dateValidate(false, mYear, mMonth + 1, mDay)

            if (!actionType) {
                //Set default value as OutofPocket
                try {
                    // Profile flag "Y" makes corporate card the default payment type; an empty
                    // flag, any other value, or an exception while reading (such as a null flag
                    // hitting !!) falls back to out of pocket, key "O".
                    if (loginViewModel.userDetails.corporateCard!!.isNotEmpty()) {

                        if (loginViewModel.userDetails.corporateCard!! == "Y") {
                            editPaymentType.setText(getString(R.string.corporate_card))
                            paymentTypeKey = "C"
                            isCorporateCard = true

                            // Corporate-card expenses carry no expense type or merchant, so both
                            // inputs are hidden here just as dropdownItemSetup and existedValues
                            // hide them.
                            ilExpenseType.visibility = View.GONE
                            ilMerchant.visibility = View.GONE
                        } else {
                            editPaymentType.setText(getString(R.string.out_of_pocket))
                            paymentTypeKey = "O"
                            isCorporateCard = false
                        }
                    } else {
                        editPaymentType.setText(getString(R.string.out_of_pocket))
                        paymentTypeKey = "O"
                        isCorporateCard = false
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    editPaymentType.setText(getString(R.string.out_of_pocket))
                    paymentTypeKey = "O"
                    isCorporateCard = false
                }
            }


            findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

            // Builds the currency sections and preselects a currency from location or from the
            // profile.
            setCurrencyValues()

            hiderLoader()
        }, 1000)
    }

    private fun setWidgetsSetup() {
        btnSave.setOnClickListener(this)
        editExpenseDate.setOnClickListener(this)
        editPaymentType.setOnClickListener(this)
        editCurrency.setOnClickListener(this)
        editExpenseType.setOnClickListener(this)
        editBillingType.setOnClickListener(this)
        editAttachImage.setOnClickListener(this)
        txtPDFViewer.setOnClickListener(this)

        editExpenseDate.addTextChangedListener(GenericTextWatcher(editExpenseDate))
        editPaymentType.addTextChangedListener(GenericTextWatcher(editPaymentType))
        editAmount.addTextChangedListener(GenericTextWatcher(editAmount))
        editCurrency.addTextChangedListener(GenericTextWatcher(editCurrency))
        editExpenseType.addTextChangedListener(GenericTextWatcher(editExpenseType))
        editBillingType.addTextChangedListener(GenericTextWatcher(editBillingType))
        editExpenseDesc.addTextChangedListener(GenericTextWatcher(editExpenseDesc))
        editMerchant.addTextChangedListener(GenericTextWatcher(editMerchant))
        editAttachImage.addTextChangedListener(GenericTextWatcher(editAttachImage))

        editAmount.filters = arrayOf<InputFilter>(DecimalDigitsInputFilter(7, 2))
    }

    /**
     * Opens DropDownDialog with a main list plus optional recent, local and last-used sections.
     * mActionId is the label string that dropdownItemSetup later compares to decide which field
     * the choice belongs to, and selectedKey lets the dialog know the current choice.
     */
    private fun setDropdownDialog(searchModelList: ArrayList<DropDownListEntity>, recentModelList: ArrayList<DropDownListEntity>?,
            currencyLocal: ArrayList<DropDownListEntity>?, currencyLastUsed: ArrayList<DropDownListEntity>?, mActionId: String, selectedKey: String?) {
        val dialog: Dialog = DropDownDialog(this@AddExpenseActivity, searchModelList, recentModelList!!, currencyLocal!!, currencyLastUsed!!, mActionId, this, selectedKey)
        val window = dialog.window

        val display = this.windowManager.defaultDisplay

        // Set the width of the dialog proportional to 90% of the screen width
        val layoutParams = window!!.attributes
        // Lists with more than ten entries get a fixed height of 93% of the display; shorter ones
        // keep the window's own height. For example, a 1080×2000 display gives a dialog 972 wide
        // and, for a long list, 1860 high.
        if (searchModelList.size > 10) {
            layoutParams.height = (display.height * 0.93).toInt()
        }

        layoutParams.width = (display.width * 0.9).toInt()
        window.attributes = layoutParams
        dialog.show()
    }

    /**
     * Same sizing as setDropdownDialog, but for BillingTypeDialog, which takes the recent list
     * before the full list.
     */
    private fun setBillingTypeDialog(searchModelList: ArrayList<BillingTypeListEntity>,
            recentModelList: ArrayList<BillingTypeListEntity>, mActionId: String, selectedKey: String?) {
        val dialog: Dialog = BillingTypeDialog(this@AddExpenseActivity, recentModelList, searchModelList, mActionId, this, selectedKey)
        val window = dialog.window

        val display = this.windowManager.defaultDisplay

        // Set the width of the dialog proportional to 90% of the screen width
        val layoutParams = window!!.attributes
        if (searchModelList.size > 10) {
            layoutParams.height = (display.height * 0.93).toInt()
        }

        layoutParams.width = (display.width * 0.9).toInt()
        window.attributes = layoutParams
        dialog.show()
    }

    override fun onClick(p0: View?) {
        // The keyboard is hidden first, so a picker dialog never opens over an open keyboard.
        hideKeyboard(this)
        when (p0!!.id) {
            // When the view model reports no expense types, an alert is shown instead of an empty
            // picker.
            R.id.editExpenseType -> if (dropDownListViewModel!!.getCount() == 0) {
                UserInfoDialog(
                    this@AddExpenseActivity,
                    getString(R.string.alert),
                    getString(R.string.no_expenses_list_msg),
                    false,
                    false
                )
            } else {
                // Expense types have no local or last-used sections, so emptyList fills both
                // slots.
                setDropdownDialog(expenseOtherstList!!, expenseRecentList!!, emptyList, emptyList, getString(R.string.expense_type), expenseTypeKey)
            }
            R.id.editBillingType -> if (billingTypeListViewModel.getCount() == 0) {
                UserInfoDialog(
                    this@AddExpenseActivity,
                    getString(R.string.alert),
                    getString(R.string.no_billing_type_list_msg),
                    false,
                    false
                )
            } else {
                setBillingTypeDialog(
                    billingTypeOtherstList!!,
                    billingTypeRecentList!!,
                    getString(R.string.billing_type),
                    billingTypeKey
                )
            }
            // Built anew on each click with "C" first and "O" second; dropdownItemSetup treats
            // position 0 as the corporate card, so the order of these two adds matters.
            R.id.editPaymentType -> {
                val paymentTypeList = ArrayList<DropDownListEntity>()
                paymentTypeList.add(
                    DropDownListEntity(0, "C", getString(R.string.corporate_card), getString(R.string.payment_type), true)
                )
                paymentTypeList.add(
                    DropDownListEntity(0, "O", getString(R.string.out_of_pocket), getString(R.string.payment_type), true)
                )
                setDropdownDialog(paymentTypeList, emptyList, emptyList, emptyList, getString(R.string.payment_type), paymentTypeKey)
            }
            R.id.btnSave -> validationSave()
            R.id.editCurrency -> {
                setDropdownDialog(currencyOthersList, currencyRecentList, currencyLocal, currencyLastUsed, getString(R.string.currency_type), currencyTypeKey)
            }
            R.id.editAttachImage -> {
                // The image list travels through the MyApplication singleton; onActivityResult
                // reads the same field back when UploadImageActivity returns RESULT_OK.
                val upLoadIntent = Intent(this@AddExpenseActivity, UploadImageActivity::class.java)
                Logcat.i("ImageSize", "" + mSelectedImagesList!!.size)
                MyApplication.getInstance()!!.imagesList = mSelectedImagesList!!
                startActivityForResult(upLoadIntent, SECOND_ACTIVITY_REQUEST_CODE)
            }
            R.id.txtPDFViewer -> createPdf(mSelectedImagesList!!)
            R.id.editExpenseDate -> {
                // The picker opens on the stored date; its callback gets a zero-based month, hence
                // the +1 before dateValidate. maxDate blocks any date later than now.
                val mDatePicker = DatePickerDialog(this@AddExpenseActivity, { _, year, month, day ->
                    dateValidate(false, year, month + 1, day)
                }, mYear, mMonth, mDay)
                mDatePicker.datePicker.maxDate = System.currentTimeMillis()
                mDatePicker.show()
            }
        }
    }

    /**
     * Zero-pads the day and month into a "dd-MM-yyyy" string for convertMonthWord, then stores the
     * date back into mYear, mMonth (zero-based) and mDay. With isUpdate true the field text is
     * left alone, because existedValues has already set it from the stored date.
     */
    @SuppressLint("SetTextI18n")
    private fun dateValidate(isUpdate: Boolean, year: Int, month: Int, day: Int) {
        // Single-digit days get a leading zero: day 5 becomes "05", while day 15 stays "15".
        val resultDay: String = if (day.toString().length == 1) {
            "0$day"
        } else {
            day.toString()
        }
        if (month.toString().length == 1) {
            if (!isUpdate) {
                editExpenseDate.setText(
                            convertMonthWord("$resultDay-0$month-$year")
                )
            }
            mYear = year
            // Prefixing "0" and parsing back as a number yields month - 1; for example month 3
            // gives "02", which parses to 2.
            mMonth = (0.toString() + (month - 1)).toInt() // Since month is 0 based
        } else {
            if (!isUpdate) {
                editExpenseDate.setText(
                            convertMonthWord("$resultDay-$month-$year")
                )
            }
            mYear = year
            mMonth = (month - 1) // Since month is 0 based
        }
        // Parsing drops the padding again, so "05" is stored as 5.
        mDay = resultDay.toInt()
    }

    /**
     * Checks every required field and sets an error on each empty one without stopping early, so
     * all problems show at once. Only when all checks pass is the receipt inserted or updated,
     * after which the screen finishes.
     */
    private fun validationSave() {
        var result: Boolean
        result = true
        // The date is converted by convertMonthNum before the empty check, so the test applies to
        // the converted text.
        val date : String = convertMonthNum(editExpenseDate.text.toString())
        val paymentType : String = editPaymentType.text.toString()
        val amount : String = editAmount.text.toString()
        val currency : String = editCurrency.text.toString()
        val expenseType : String = editExpenseType.text.toString()
        val billingType : String = editBillingType.text.toString()
        val expenseDesc : String = editExpenseDesc.text.toString()
        val merchant : String = editMerchant.text.toString()
        if (TextUtils.isEmpty(date)) {
            ilExpenseDate.error = getString(R.string.select_valid_date)
            result = false
        }
        if (TextUtils.isEmpty(paymentType)) {
            ilPaymentType.error = getString(R.string.select_valid_payment_type)
            result = false
        }
        if (TextUtils.isEmpty(amount)) {
            ilAmount.error = getString(R.string.enter_valid_expense_amount)
            result = false
        }
        if (TextUtils.isEmpty(currency)) {
            ilCurrency.error = getString(R.string.select_valid_payment_currency)
            result = false
        }
        // Expense type and merchant are required only for out-of-pocket expenses.
        if (TextUtils.isEmpty(expenseType) && !isCorporateCard) {
            ilExpenseType.error = getString(R.string.select_valid_expense_type)
            result = false
        }
        if (TextUtils.isEmpty(billingType)) {
            ilBillingType.error = getString(R.string.select_valid_billing_type)
            result = false
        }
        if (TextUtils.isEmpty(expenseDesc)) {
            ilExpenseDesc.error = getString(R.string.enter_valid_payment_desc)
            result = false
        }
        if (TextUtils.isEmpty(merchant) && !isCorporateCard) {
            ilMerchant.error = getString(R.string.enter_valid_merchant)
            result = false
        }


        // At least one attached image is required, counted from mSelectedImagesList.
        if (mSelectedImagesList!!.size == 0) {
            ilAttachImage.error = getString(R.string.select_valid_attachment)
            result = false
        }
        if (result) {
            // A receiptID still at "0" means no stored receipt was loaded, so a new row is
            // inserted with currentTimeStamp in the position where updates pass the existing ID.
            if (receiptID == "0") {
                receiptsViewModel.insert(
                    ReceiptEntity(
                        currentTimeStamp,
                        date,
                        paymentTypeKey,
                        amount,
                        currencyTypeKey,
                        expenseTypeKey,
                        billingTypeKey,
                        expenseDesc,
                        "",
                        merchant,
                        false,
                        getStringFromArrayList(mSelectedImagesArrayList!!)
                    )
                )
            } else {
                receiptsViewModel.update(
                    ReceiptEntity(
                        receiptID.toLong(),
                        date,
                        paymentTypeKey,
                        amount,
                        currencyTypeKey,
                        expenseTypeKey,
                        billingTypeKey,
                        expenseDesc,
                        "",
                        merchant,
                        false,
                        getStringFromArrayList(mSelectedImagesArrayList!!)
                    )
                )
            }

            // While offline, and unless the user has ticked "don't show again", the dialog is
            // shown and finishing happens from its OK button. Otherwise the screen finishes at
            // once, with the same RESULT_OK and "key" extra.
            if (!ConnectivityReceiver.isConnected() && !SessionManagerPermanent.getBoolean(this@AddExpenseActivity, "isDontShowAgain")) {
                offlineDialog(this@AddExpenseActivity, getString(R.string.offline_msg), getString(R.string.offline_msg_title))
            } else {
                val intent = Intent()
                intent.putExtra("key", "Clicked")
                setResult(RESULT_OK, intent)
                finish()
            }
        }
    }

    /**
     * Builds a title-less dialog from dialog_user_info that cannot be cancelled, so the only way
     * out is OK, which always returns RESULT_OK and finishes the activity.
     */
    private fun offlineDialog(context: Context, message: String, heading: String) {
        val mDialog = Dialog(context)
        val window = mDialog.window
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setContentView(R.layout.dialog_user_info)
        mDialog.setCancelable(false)
        window.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        val txtHeading = mDialog.findViewById<CustomFontTextView>(R.id.txtHeading)
        txtHeading.text = heading
        val txtMessage = mDialog.findViewById<CustomFontTextView>(R.id.txtMessage)
        txtMessage.text = message

        // The "don't show again" checkbox is made visible only while the permanent flag is still
        // unset.
        if (!SessionManagerPermanent.getBoolean(this@AddExpenseActivity, "isDontShowAgain")) {
            val chkBoxDontShowAgain = mDialog.findViewById<CheckBox>(R.id.checkBox)
            chkBoxDontShowAgain.visibility = View.VISIBLE
        }

        val txtOk = mDialog.findViewById<CustomFontTextView>(R.id.txtOk)
        txtOk.setOnClickListener {
            mDialog.dismiss()
            // A ticked box is stored in SessionManagerPermanent, so validationSave skips this
            // dialog on later offline saves.
            val chkBoxDontShowAgain = mDialog.findViewById<CheckBox>(R.id.checkBox)
            if (chkBoxDontShowAgain.isChecked) {
                SessionManagerPermanent.putBoolean(this@AddExpenseActivity, "isDontShowAgain", true)
            }

            val intent = Intent()
            intent.putExtra("key", "Clicked")
            setResult(RESULT_OK, intent)
            finish()
        }

        if (!mDialog.isShowing) {
            mDialog.show()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SECOND_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // Paths are cleared first and rebuilt from the returned list below, which keeps
                // the two image lists matching.
                mSelectedImagesArrayList!!.clear()
                mSelectedImagesList =
                    MyApplication.getInstance()!!.imagesList
                Logcat.i("mSelectedImagesListSize", "" + mSelectedImagesList!!.size)

                if (mSelectedImagesList != null) {
                    if (mSelectedImagesList!!.size > 0) {
                        // One image gives a singular label and a badge of "1". More images give a
                        // plural label and a badge of size - 1 followed by "+", so 4 images show
                        // "3+".
                        if (mSelectedImagesList!!.size == 1) {
                            editAttachImage.setText(
                                getString(R.string.you_have_selected) + " " + mSelectedImagesList!!.size + getString(R.string.receipt)
                            )
                            txtImagesCount.text =
                                mSelectedImagesList!!.size.toString()
                        } else {
                            editAttachImage.setText(
                                getString(R.string.you_have_selected) + " " + mSelectedImagesList!!.size
                                        + " " + getString(R.string.receipts)
                            )
                            txtImagesCount.text =
                                (mSelectedImagesList!!.size - 1).toString() + "+"
                        }

                        // The first image is shown as a 48×48 thumbnail at the end of the attach
                        // field.
                        val bitmap = convertImagePathToBitMap(mSelectedImagesList!![0].imagePath)
                        val dr = BitmapDrawable(bitmap)
                        dr.setBounds(0, 0, 48, 48)
                        editAttachImage.setCompoundDrawables(null, null, dr, null)

                        for (i in mSelectedImagesList!!.indices) {
                            mSelectedImagesArrayList!!.add(mSelectedImagesList!![i].imagePath)
                        }
                    }
                }
            }
        }

        if (requestCode == REQUEST_CHECK_SETTINGS) {
            if (resultCode == RESULT_OK) {
                Logcat.e("Location222", "User agreed to make required location settings changes.")

                // Latitude 0.0 is read as "no fix yet": the loader is shown for seven seconds
                // before the location UI and the currency lists are refreshed. With a fix, the
                // currencies are rebuilt at once.
                if(latitude == 0.0) {
                    showLoader(getString(R.string.please_wait_location))

                    Handler().postDelayed({

                        updateLocationUI()

                        setCurrencyValues()
                        hiderLoader()
                    }, 7000)
                }
                else {
                    setCurrencyValues()
                }
            } else if (resultCode == RESULT_CANCELED) {
                Logcat.i("Location", "Cancelled")
                // Records that the user declined the location-settings change.
                SessionManager.putBoolean(this@AddExpenseActivity,"locationCancelled", true)
            }
        }
    }

    /**
     * Maps an ISO country code to that country's currency through Locale and Currency.getInstance;
     * for an unsupported country code Currency.getInstance throws, which setCurrencyValues catches
     * to fall back to the profile currency.
     */
    fun getCurrencyCode(countryCode: String): String {
        Logcat.i("countryCode", countryCode)
        val currency = Currency.getInstance(Locale("", countryCode))
        return currency.currencyCode
    }

    // Reverse-geocodes the position and returns its country code, or "" when unknown
    private fun getCountryCode(latitude: Double, longitude: Double): String {
        val result = StringBuilder()
        try {
            // Only the first geocoder match is used; an IOException is logged and an empty result
            // is returned.
            val addresses = Geocoder(this, Locale.getDefault()).getFromLocation(latitude, longitude, 1)
            if (addresses.size > 0) {
                val address = addresses[0]
                result.append(address.countryCode)
                Logcat.i("LLL", result.toString())
            }
        } catch (e: IOException) {
            Logcat.e("tag", e.message!!)
        }
        return result.toString()
    }

    @SuppressLint("SetTextI18n")
    private fun existedValues(receiptValues: ReceiptEntity) {
        // Switching the title and button text and setting receiptID puts the screen into update
        // mode, so validationSave calls update instead of insert.
        supportActionBar!!.title = getString(R.string.update_expense)
        btnSave.text = getString(R.string.update)
        receiptID = receiptValues.id.toString()

        // to set date value in editable text
        editExpenseDate.setText(
                    convertMonthWord(receiptValues.date!!)
        )

        editAmount.setText(receiptValues.amount)
        // The cursor is placed after the loaded amount.
        editAmount.setSelection(editAmount.text.toString().length)
        // The field shows splitCurrencyKey of the stored currency, while currencyTypeKey keeps the
        // stored value itself, so an unchanged save writes the same currency back.
        editCurrency.setText(
                    splitCurrencyKey(receiptValues.currency!!)
        )

        editExpenseDesc.setText(receiptValues.expenseDescription)
        paymentTypeKey = receiptValues.paymentType!!
        currencyTypeKey = receiptValues.currency
        // A stored corporate-card receipt hides and clears the expense type and merchant inputs,
        // mirroring dropdownItemSetup.
        if (receiptValues.paymentType == "C") {
            editPaymentType.setText(getString(R.string.corporate_card))
            isCorporateCard = true
            ilExpenseType.visibility = View.GONE
            ilMerchant.visibility = View.GONE
            ilExpenseType.error = ""
            ilMerchant.error = ""
            editExpenseType.setText("")
            editMerchant.setText("")
        } else {
            editPaymentType.setText(getString(R.string.out_of_pocket))
            isCorporateCard = false
            if (receiptValues.expenseType!!.isNotEmpty()) {
                // Only the expense-type ID is stored, so its label is fetched by ID and appears in
                // the field once the observer fires.
                dropDownListViewModel!!.getDropDowmByID(receiptValues.expenseType).observe(this,
                    Observer<DropDownListEntity?> { dropDownListEntity ->
                        if (dropDownListEntity != null) {
                            editExpenseType.setText(
                                        dropDownListEntity.itemValue
                            )
                        }
                    })
            }
            editMerchant.setText(receiptValues.merchant)
            expenseTypeKey = receiptValues.expenseType
        }

        try {
            if (receiptValues.billingType!!.isNotEmpty()) {
                // billingTypeKey is set only when the stored billing ID still resolves to an
                // entity; if it does not, the key and field keep whatever they held before.
                billingTypeListViewModel.getBillingTypeByID(receiptValues.billingType)
                    .observe(this,
                        Observer<BillingTypeListEntity?> { billingTypeListEntity ->
                            if (billingTypeListEntity != null) {
                                billingTypeKey = receiptValues.billingType
                                editBillingType.setText(
                                            billingTypeListEntity.billDesc
                                )
                            }
                        })
            }
            else {
                billingTypeKey = ""
                editBillingType.setText("")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            billingTypeKey = ""
            editBillingType.setText("")
        }

        // to update calendar dates with previously added dates
        if (receiptValues.date!!.isNotEmpty()) {
            // The stored date is split on "-" as day, month and year parts, which dateValidate
            // receives as year, month and day; isUpdate true keeps the field text already set
            // above.
            val endTimeSplit  : Array<String> = receiptValues.date!!.split("-").toTypedArray()
            dateValidate(
                true,
                Integer.parseInt(endTimeSplit[2]),
                Integer.parseInt(endTimeSplit[1]),
                Integer.parseInt(endTimeSplit[0])
            )
        }

        // Stored paths are loaded into both image lists, so the attachment check in validationSave
        // passes and an unchanged update keeps the same images; UploadImageActivity also receives
        // them when opened.
        val mSavedList : ArrayList<String> = getArrayListFromString(receiptValues.images!!)
        if (mSavedList.size > 0) {
            if (mSavedList.size == 1) {
                editAttachImage.setText(
                    getString(R.string.you_have_selected) + " " + mSavedList.size
                            .toString() + getString(R.string.receipt)
                )
                txtImagesCount.text = mSavedList.size.toString()
            } else {
                editAttachImage.setText(
                    getString(R.string.you_have_selected) + " " + mSavedList.size
                            .toString() + " " + getString(R.string.receipts)
                )
                txtImagesCount.text = (mSavedList.size - 1).toString() + "+"
            }

            val bitmap = convertImagePathToBitMap(mSavedList[0])
            val drawable = BitmapDrawable(resources, bitmap)
            drawable.setBounds(0, 0, 48, 48)
            editAttachImage.setCompoundDrawables(null, null, drawable, null)
            for (i in mSavedList.indices) {
                val temp = SelectedImagesModel(mSavedList[i])
                mSelectedImagesList!!.add(temp)
                mSelectedImagesArrayList!!.add(mSavedList[i])
            }
        }
    }

    /**
     * Clears the error of whichever field it watches as soon as that field's text changes, so an
     * error from validationSave disappears once the user edits.
     */
    inner class GenericTextWatcher(private val view: View) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(editable: Editable) {
            when (view.id) {
                R.id.editExpenseDate -> ilExpenseDate.error = ""
                R.id.editPaymentType -> ilPaymentType.error = ""
                R.id.editAmount -> {
                    ilAmount.error = ""
                    // A lone "0" is removed. Clearing the text calls afterTextChanged again with
                    // empty text, which resets the error; the outer call then sets the error
                    // message, so the message is what remains.
                    if (editable.toString().length == 1 && editable.toString() == "0") {
                        editAmount.setText("")
                        ilAmount.error =
                            getString(R.string.enter_valid_expense_amount)
                    }
                }
                R.id.editCurrency -> ilCurrency.error = ""
                R.id.editExpenseType -> ilExpenseType.error = ""
                R.id.editBillingType -> ilBillingType.error = ""
                R.id.editExpenseDesc -> ilExpenseDesc.error = ""
                R.id.editMerchant -> ilMerchant.error = ""
                R.id.editAttachImage -> {
                    ilAttachImage.error = ""

                }
            }
        }
    }

    private fun onSharedIntent() {
        val receivedIntent = intent
        val receivedAction = receivedIntent.action
        val receivedType = receivedIntent.type

        when{
            receivedAction == Intent.ACTION_SEND -> {
                    // check mime type
                when{
                    receivedType!!.startsWith("text/") -> {
                        receivedIntent.getStringExtra(Intent.EXTRA_TEXT)
                    }
                    receivedType.startsWith("image/") -> {
                        val receivedUri = receivedIntent.getParcelableExtra<Parcelable?>(Intent.EXTRA_STREAM) as Uri
                        receivedUri.let {
                            Logcat.e("msg",it.toString())
                        }
                    }
                }
            }
            receivedAction == Intent.ACTION_MAIN -> {
                Logcat.e("Msg", "onSharedIntent: nothing shared")
            }
        }
    }

    /**
     * Builds a PDF with one page per attached image, each page sized to the image's pixel
     * dimensions, painted white and then drawn with the image at its origin. The document is
     * written to a file from CameraUtils and then opened in a viewer.
     */
    private fun createPdf(imagesArrayList : ArrayList<SelectedImagesModel>) {

        val windowManager = getSystemService(WINDOW_SERVICE) as WindowManager?
        val displayMetrics = DisplayMetrics()
        windowManager!!.defaultDisplay.getMetrics(displayMetrics)

        //create a new document
        val document = PdfDocument()

        //crate a page description
        for (i in imagesArrayList.indices) {
            val imagePath : String = imagesArrayList[i].imagePath
            val bitmap : Bitmap = convertImagePathToBitMap(imagePath)

            val pageInfo = PdfDocument.PageInfo.Builder(bitmap.width, bitmap.height, 1).create()

            //start a page
            val page = document.startPage(pageInfo)

            val canvas = page.canvas
            val paint = Paint()
            paint.color = Color.parseColor("#FFFFFF")
            canvas.drawPaint(paint)


            val image : Bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.width , bitmap.height, true)
            paint.color = Color.BLUE
            canvas.drawBitmap(image, 0f, 0f, null)

            //finish the page
            document.finishPage(page)

        }

        // write the document content
        val folder : File = CameraUtils.getOutputMediaFilePDF()
        try {
            document.writeTo(FileOutputStream(folder))
        } catch (e: IOException) {
            e.printStackTrace()
            Logcat.showToast("Something went wrong: $e")
        }

        // close the document
        document.close()
        readPDF(folder)
    }

    /**
     * Opens the file through a chooser for "application/pdf"; NO_HISTORY keeps the viewer out of
     * the back stack, and an ActivityNotFoundException when no app handles PDFs is only printed.
     */
    private fun readPDF(pdfFile : File) {
        val intent = Intent(Intent.ACTION_VIEW)
        val uri = Uri.fromFile(pdfFile)
        intent.setDataAndType(uri, "application/pdf")
        intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY

        val chooser: Intent = Intent.createChooser(intent, "Open File")
        try {
            startActivity(chooser)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * Called by both picker dialogs; dialogType is the label string passed as mActionId when the
     * dialog was opened.
     */
    override fun onItemClicked(position: Int, key: String, value: String, dialogType: String) {
        dropdownItemSetup(position, key, value, dialogType)
    }

    override fun onDeleteClicked(position: Int) {
    }

    override fun onItemClicked(position: Int) {
    }

    /**
     * Rebuilds all four currency sections from four sources: the currency of the geocoded country,
     * the profile currencies, the last used codes stored as JSON, and the full ISO list. It also
     * preselects the local currency, or otherwise the first profile currency. Every source read is
     * wrapped, so a failure leaves that source empty rather than stopping the rebuild.
     */
    private fun setCurrencyValues() {
        currencyRecentList = ArrayList()
        currencyOthersList = ArrayList()
        currencyLocal = ArrayList()
        currencyLastUsed = ArrayList()
        currencyListLastUsed = ArrayList<String>()
        currencyListDefault = ArrayList<String>()
        currencyListLocal = ArrayList<String>()

        // Sorts the shared ISO list in place, so the others section comes out alphabetical.
        currenciesListISO.sort()
        val currencyList = currenciesListISO
        Logcat.i("currencyListSize", currencyList.size.toString())

        val currencyListAll = ArrayList<String>()
        val currencyListAllRemoveDuplacates = ArrayList<String>()
        val currencyListLastUsedRemoveDuplicates = ArrayList<String>()

        if (checkLocationPermission()) {

            try {
                // Any failure in geocoding or in mapping the country to a currency drops to the
                // catch, which preselects the first profile currency instead.
                val countyCode = getCountryCode(latitude, longitude)
                val currencyCode = getCurrencyCode(countyCode)
                currencyListLocal.add(currencyCode)
                editCurrency.setText(currencyCode)
                currencyTypeKey = currencyCode
            } catch (e1: Exception) {
                e1.printStackTrace()
                try {
                    if (loginViewModel.userDetails.currecncy!![0].isNotEmpty()) {
                        editCurrency.setText(loginViewModel.userDetails.currecncy!![0])
                        currencyTypeKey = loginViewModel.userDetails.currecncy!![0]
                    }

                } catch (e2: Exception) {
                    e2.printStackTrace()

                }
            }

        }
        else{
            try {
                if (loginViewModel.userDetails.currecncy!![0].isNotEmpty()) {
                    editCurrency.setText(loginViewModel.userDetails.currecncy!![0])
                    currencyTypeKey = loginViewModel.userDetails.currecncy!![0]
                }
            } catch (e2: Exception) {
                e2.printStackTrace()
            }
        }


        try {
            val gson = Gson()
            // A failure while reading or parsing the stored JSON is caught and leaves the freshly
            // emptied list from the top of this method.
            val strObj = SessionManager.getString(this@AddExpenseActivity,"lastUsedCurrency")
            val type = object : TypeToken<ArrayList<String>>() {}.type
            currencyListLastUsed = gson.fromJson(strObj, type)
        } catch (e3: Exception) {
            e3.printStackTrace()
        }

        try {
            if (loginViewModel.userDetails.currecncy!!.size > 0) {
                for (i in loginViewModel.userDetails.currecncy!!.indices) {
                    currencyListDefault.add(loginViewModel.userDetails.currecncy!![i])
                }
            }
        } catch (e4: Exception) {
            e4.printStackTrace()
        }

        // currencyListAll is local, then profile, then last used, then the full ISO list; the
        // second list holds the same entries minus the ISO list and is later subtracted from the
        // first.
        if (currencyListLocal.size > 0) {
            currencyListAll.addAll(currencyListLocal)
            currencyListAllRemoveDuplacates.addAll(currencyListLocal)
        }
        if (currencyListDefault.size > 0) {
            currencyListAll.addAll(currencyListDefault)
            currencyListAllRemoveDuplacates.addAll(currencyListDefault)
        }
        if (currencyListLastUsed.size > 0) {
            currencyListAll.addAll(currencyListLastUsed)
            currencyListAllRemoveDuplacates.addAll(currencyListLastUsed)
        }

        currencyListAll.addAll(currencyList)


        for(i in currencyListLocal.indices) {
            val local = DropDownListEntity(0, currencyListLocal[i], currencyListLocal[i],
                getString(R.string.currency_type),true)
            currencyLocal.add(local)
        }

        // Profile currencies that are not the local one. For example, local [EUR] and profile
        // [USD, EUR] give a recent section of [USD]; removeDuplicates also deduplicates
        // currencyListDefault in place.
        val recentCurrencies = removeDuplicates(currencyListDefault, currencyListLocal)
        for (i in recentCurrencies.indices) {
            val recent = DropDownListEntity(0, recentCurrencies[i], recentCurrencies[i],
                getString(R.string.currency_type),true)
            currencyRecentList.add(recent)
        }

        // Last used codes that already appear as local or profile currencies are left out, so no
        // code appears in two sections.
        currencyListLastUsedRemoveDuplicates.addAll(currencyListLocal)
        currencyListLastUsedRemoveDuplicates.addAll(currencyListDefault)

        val lastUsedCurrencies : ArrayList<String> = removeDuplicates(
            currencyListLastUsed, currencyListLastUsedRemoveDuplicates)
        for (i in lastUsedCurrencies.indices) {
            val lastedUsed = DropDownListEntity(0, lastUsedCurrencies[i],
                lastUsedCurrencies[i], getString(R.string.currency_type),true)
            currencyLastUsed.add(lastedUsed)
        }

        // Others are the ISO codes minus every code already shown above. Continuing the example
        // with last used [GBP], EUR, USD and GBP are removed from the sorted ISO list.
        val otherCurrencies : ArrayList<String> = removeDuplicates(currencyListAll, currencyListAllRemoveDuplacates)
        for (i in otherCurrencies.indices) {
            val other = DropDownListEntity(0, otherCurrencies[i],
                otherCurrencies[i], getString(R.string.currency_type),true)
            currencyOthersList.add(other)
        }
    }

    // Deduplicates list2 in place and returns its entries that are not in list1
    private fun removeDuplicates(list2: ArrayList<String>, list1: ArrayList<String>): ArrayList<String> {
        val list = list2
        // LinkedHashSet drops repeats while keeping first-seen order, so writing it back
        // deduplicates the caller's list itself.
        val mSet: MutableSet<String> = LinkedHashSet(list)
        mSet.addAll(list)
        list.clear()
        list.addAll(mSet)

        // Entries of list1 that also occur in the deduplicated list; removeAll below then strips
        // every copy of them.
        val sharedEntries = ArrayList(list1).also { it.retainAll(list) }

        val result: ArrayList<String> = when {
            // Either branch returns a new list separate from list2. For example, list2 [USD, EUR,
            // USD] with list1 [EUR] leaves list2 as [USD, EUR] and returns [USD]; with no shared
            // entries, a copy of the deduplicated list2 is returned.
            sharedEntries.size > 0 -> ArrayList(list) .also { it.removeAll(sharedEntries) }
            else -> sharedEntries.also { it.addAll(list) }
        }
        return result
    }

    override fun onResume() {
        super.onResume()
        // Refreshes only while there is no fix (latitude 0.0) or location is off; the location
        // calls need the fine-location permission. The currency already chosen or loaded stays.
        if (latitude == 0.0 || !isLocationEnabled()) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                initLocation()
                startLocationUpdates()
                updateLocationUI()
            }
            // The text and key are saved before setCurrencyValues overwrites the field with its
            // default, then put back when a key was set; with no key yet, the default chosen by
            // setCurrencyValues stays.
            val currencyText = editCurrency.text.toString()
            val currencyKey = currencyTypeKey
            setCurrencyValues()
            if (!currencyKey.isNullOrEmpty()) {
                editCurrency.setText(currencyText)
                currencyTypeKey = currencyKey
            }
        }
    }

    /**
     * Routes a dialog choice by comparing dialogType with the same label strings used to open the
     * dialogs, then sets the field's label and the key that validationSave stores.
     */
    private fun dropdownItemSetup(position: Int, key: String, itemValue: String, dialogType: String) {
        if (dialogType == getString(R.string.payment_type)) {
            editPaymentType.setText(itemValue)
            paymentTypeKey = key
            // Position 0 is the corporate card entry in the payment list built in onClick.
            // Choosing it hides and clears the expense type and merchant, and empties
            // expenseTypeKey so no stale expense type is saved.
            if (position == 0) {
                isCorporateCard = true
                ilExpenseType.visibility = View.GONE
                ilNonPreMerchant.visibility = View.GONE
                ilMerchant.visibility = View.GONE
                ilExpenseType.error = ""
                ilMerchant.error = ""
                editExpenseType.setText("")
                editMerchant.setText("")
                expenseTypeKey = ""
            } else {
                isCorporateCard = false
                ilExpenseType.visibility = View.VISIBLE
                ilMerchant.visibility = View.VISIBLE
            }
        } else if (dialogType == getString(R.string.currency_type)) {
            currencyTypeKey = key
            // The key keeps the raw item value, while the field shows it through splitCurrencyKey.
            editCurrency.setText(splitCurrencyKey(itemValue))
            // Only codes outside the profile and local lists are remembered. At most three are
            // kept, and the oldest is dropped first: with [EUR, GBP, JPY] stored, picking CHF
            // stores [GBP, JPY, CHF]. Picking a remembered code again moves it to the end.
            if (!currencyListDefault.contains(itemValue) && !currencyListLocal.contains(itemValue)) {
                currencyListLastUsed.remove(itemValue)
                if (currencyListLastUsed.size >= 3) {
                    currencyListLastUsed.removeAt(0)
                }
                currencyListLastUsed.add(itemValue)
                // The trimmed list is written back as JSON under "lastUsedCurrency", which
                // setCurrencyValues reads on its next rebuild.
                val gson = Gson()
                val strObj = gson.toJson(currencyListLastUsed)
                SessionManager.putString(this@AddExpenseActivity,"lastUsedCurrency", strObj)
            }
        } else if (dialogType == getString(R.string.expense_type)) {
            editExpenseType.setText(itemValue)
            expenseTypeKey = key
        } else if (dialogType == getString(R.string.billing_type)) {
            editBillingType.setText(itemValue)
            billingTypeKey = key
        }
    }
}
