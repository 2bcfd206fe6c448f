package com.dalteza.myreceipts.expense

import com.dalteza.myreceipts.utils.ValidationUtils.Companion.convertMonthNum
import com.dalteza.myreceipts.utils.ValidationUtils.Companion.convertMonthWord
import com.dalteza.myreceipts.utils.ValidationUtils.Companion.getArrayListFromString
import com.dalteza.myreceipts.utils.ValidationUtils.Companion.getStringFromArrayList
import com.dalteza.myreceipts.utils.ValidationUtils.Companion.splitCurrencyKey
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

/** The rules the expense form rests on: the date forms, the images column, the stored currency key. */
@RunWith(RobolectricTestRunner::class)
class ExpenseRulesTest {

    // The form shows dd-MMM-yyyy and stores dd-MM-yyyy; every month goes both ways, in English whatever the
    // device's language; text that does not parse comes back as it is.
    @Test
    fun dateForms() {
        val months = listOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")
        val previous = Locale.getDefault()
        Locale.setDefault(Locale.GERMANY)
        months.forEachIndexed { i, word ->
            val numeric = "%02d-%02d-2021".format(i + 1, i + 1)
            assertEquals("%02d-$word-2021".format(i + 1), convertMonthWord(numeric))
            assertEquals(numeric, convertMonthNum(convertMonthWord(numeric)))
        }
        Locale.setDefault(previous)
        for (text in listOf("", "today", "05/03/2021", "05-Mar", "2021-03-05", "32-01-2021")) {
            assertEquals(text, convertMonthWord(text))
            assertEquals(text, convertMonthNum(text))
        }
        assertEquals("05-03-2021", convertMonthNum("05-03-2021"))
        assertEquals("", convertMonthWord(null))
        assertEquals("", convertMonthNum(null))
    }

    // The images column keeps the paths as a JSON array and gives back the same list, whatever the paths hold.
    @Test
    fun imagesColumnRoundTrip() {
        val paths = arrayListOf("/storage/emulated/0/Android/data/x/files/.Acme myReceipts/IMG_1.jpg",
            "/data/cache/images/a,b \"quoted\" [1].jpg", "/sdcard/Kvitto_åäö.jpg")
        assertEquals(paths, getArrayListFromString(getStringFromArrayList(paths)))
        assertEquals("[]", getStringFromArrayList(ArrayList()))
        assertEquals(ArrayList<String>(), getArrayListFromString("[]"))
    }

    // A stored currency key "USD - US Dollar" shows as its code; a bare code stays as it is.
    @Test
    fun currencyKey() {
        assertEquals("USD", splitCurrencyKey("USD - US Dollar"))
        assertEquals("EUR", splitCurrencyKey("EUR"))
        assertEquals("GBP", splitCurrencyKey("GBP-Pound"))
        assertEquals("", splitCurrencyKey(""))
    }
}
