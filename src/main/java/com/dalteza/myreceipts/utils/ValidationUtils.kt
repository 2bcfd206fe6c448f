package com.dalteza.myreceipts.utils

import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.text.InputFilter
import android.text.Spanned
import android.util.Patterns
import android.view.inputmethod.InputMethodManager

import com.dalteza.myreceipts.api_controller.MyApplication
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.text.SimpleDateFormat
import java.util.Currency
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern

class ValidationUtils {

    companion object {
        /**
         * Last known position; 0.0 until a location fix arrives.
         */
        var latitude: Double = 0.0
        var longitude: Double = 0.0

        /**
         * Every ISO 4217 code the platform knows. One shared list, so sorting it sorts it for all
         * readers.
         */
        val currenciesListISO: MutableList<String> =
            Currency.getAvailableCurrencies().map { it.currencyCode }.toMutableList()

        /**
         * Read anew on each access.
         */
        val currentTimeStamp: Long
            get() = System.currentTimeMillis()

        fun getCurrentDateTime(): String {
            return SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(Date())
        }

        fun isValidEmailID(email: String): Boolean {
            return Patterns.EMAIL_ADDRESS.matcher(email).matches()
        }

        /**
         * At least 6 characters.
         */
        fun isValidPassword(password: String): Boolean {
            return password.length >= 6
        }

        /**
         * The image paths as a JSON array, the form the receipts' images column keeps.
         */
        fun getStringFromArrayList(list: ArrayList<String>): String {
            return Gson().toJson(list)
        }

        fun getArrayListFromString(text: String): ArrayList<String> {
            return Gson().fromJson(text, object : TypeToken<ArrayList<String>>() {}.type)
        }

        /**
         * "05-03-2021" gives "05-Mar-2021". Text that does not parse comes back unchanged.
         */
        fun convertMonthWord(date: String?): String {
            return try {
                SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH)
                    .format(SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).apply { isLenient = false }.parse(date!!)!!)
            } catch (e: Exception) {
                date ?: ""
            }
        }

        /**
         * "05-Mar-2021" gives "05-03-2021". Text that does not parse comes back unchanged.
         */
        fun convertMonthNum(date: String?): String {
            return try {
                SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
                    .format(SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).apply { isLenient = false }.parse(date!!)!!)
            } catch (e: Exception) {
                date ?: ""
            }
        }

        /**
         * Today in US Central time, as dd-MM-yyyy.
         */
        fun getCSTCurrentDate(): String {
            val sdf = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
            sdf.timeZone = TimeZone.getTimeZone("America/Chicago")
            return sdf.format(Date())
        }

        /**
         * Now in US Central time, as hh:mm:ss followed by AM or PM.
         */
        fun getCSTCurrentTime(): String {
            val sdf = SimpleDateFormat("hh:mm:ss a", Locale.ENGLISH)
            sdf.timeZone = TimeZone.getTimeZone("America/Chicago")
            return sdf.format(Date())
        }

        /**
         * The currency code of a stored key: "USD - US Dollar" gives "USD". A key without "-" is
         * returned whole.
         */
        fun splitCurrencyKey(key: String): String {
            return if (key.contains("-")) key.substring(0, key.indexOf("-")).trim() else key
        }

        /**
         * Raises the permanent counter by one, stores it and returns the new value.
         */
        fun getSeqNumber(): Int {
            val context = MyApplication.instance!!.appContext!!
            val seqNumber = SessionManagerPermanent.getInt(context, Constants.SEQ_NUMBER) + 1
            SessionManagerPermanent.putInt(context, Constants.SEQ_NUMBER, seqNumber)
            return seqNumber
        }

        /**
         * The decoded image file; null (left to the caller) when the file cannot be decoded.
         */
        fun convertImagePathToBitMap(path: String) = BitmapFactory.decodeFile(path)

        fun hideKeyboard(activity: Activity) {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
        }
    }

    /**
     * Refuses an edit that would leave more than digitsBeforeZero digits before the decimal point
     * or more than digitsAfterZero after it.
     */
    class DecimalDigitsInputFilter(digitsBeforeZero: Int, digitsAfterZero: Int) : InputFilter {
        private val mPattern: Pattern =
            Pattern.compile("[0-9]{0,$digitsBeforeZero}(\\.[0-9]{0,$digitsAfterZero})?")

        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            val result = dest.subSequence(0, dstart).toString() +
                    source.subSequence(start, end) +
                    dest.subSequence(dend, dest.length)
            return if (mPattern.matcher(result).matches()) null else ""
        }
    }
}
