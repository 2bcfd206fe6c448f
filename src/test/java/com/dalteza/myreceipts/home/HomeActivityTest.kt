/*
 * Exercises the Home screen end to end under Robolectric, on a tall w360dp-h1400dp screen with
 * ShadowPdfDocument installed. Each test signs in through HomeTestBase, inserts receipts into the
 * Room database and opens Home. It then acts through rows, the toolbar menu, the search field, the
 * sort popup and dialogs. Afterwards it checks the database, the adapter's list, files on disk and
 * what the server wrote under its temporary store. Submission is checked by reading receipts.jsonl
 * and the PDF the server saved under the employee id and sequence number.
 */
package com.dalteza.myreceipts.home

import com.dalteza.myreceipts.ShadowPdfDocument
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalteza.myreceipts.R
import com.dalteza.myreceipts.TestSupport
import com.dalteza.myreceipts.activity.SSOLoginActivity
import com.dalteza.myreceipts.activity.UserGuideActivity
import com.dalteza.myreceipts.utils.SessionManager
import com.dalteza.myreceipts.utils.ValidationUtils
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** Home, from its database, server and views. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1400dp", shadows = [ShadowPdfDocument::class])
class HomeActivityTest : HomeTestBase() {

    @Test
    fun listsStoredReceiptsUnderTheUsersNameAndCachesTheServersLists() {
        signIn()
        insert(receipt(1, "Dinner"), receipt(2, "Taxi"))
        val home = home()

        // Both receipts are listed in id order, and the welcome message is hidden once receipts
        // exist.
        assertEquals(listOf("Dinner", "Taxi"), shown(home))
        assertEquals(2, list(home).childCount)
        assertEquals(View.GONE, home.findViewById<View>(R.id.rlWelcomeMsg).visibility)
        assertEquals("Anna Lindqvist", home.findViewById<TextView>(R.id.txtSignedName).text.toString())
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.txtSignedName).visibility)
        // The counts 6 and 4 are the expense types and billing types that Home's server calls
        // cached into their tables on start.
        assertEquals(6, db.dropDownListDao().getCount())
        assertEquals(4, db.billingTypeDao().getCount())
    }

    @Test
    fun searchFiltersTheListAndSaysWhenNothingMatches() {
        signIn()
        insert(receipt(1, "Dinner", type = "MEALS"), receipt(2, "Airport ride", type = "TAXI"))
        val home = home()
        val search = home.findViewById<EditText>(R.id.editSearch)

        // The search matches the expense type without regard to case: "taxi" finds the TAXI
        // receipt even though its description lacks the word.
        search.setText("taxi")
        TestSupport.idle()
        assertEquals(listOf("Airport ride"), shown(home))
        assertEquals(View.GONE, home.findViewById<View>(R.id.txtNoRecords).visibility)

        search.setText("hotel")
        TestSupport.idle()
        assertEquals(emptyList<String>(), shown(home))
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.txtNoRecords).visibility)

        // Empty text restores the full list in its earlier order.
        search.setText("")
        TestSupport.idle()
        assertEquals(listOf("Dinner", "Airport ride"), shown(home))
        assertEquals(View.GONE, home.findViewById<View>(R.id.txtNoRecords).visibility)
    }

    @Test
    fun sortPopupOrdersByDescriptionOrByDate() {
        signIn()
        // Descriptions mix upper and lower case, and dates span two years, so each sort gives an
        // order unlike insertion order.
        insert(receipt(1, "Taxi", date = "15-01-2021"), receipt(2, "airport", date = "02-12-2020"),
            receipt(3, "Hotel", date = "01-01-2021"), receipt(4, "Lunch", date = "20-11-2020"), receipt(5, "Bus", date = "03-02-2021"))
        val home = home()
        assertTrue(menu(home).findItem(R.id.actionSort).isVisible)

        // Position 0 sorts by description with a case-sensitive comparison. Capitals come before
        // lowercase, so "airport" ends up last.
        sortBy(home, 0)
        assertEquals(listOf("Bus", "Hotel", "Lunch", "Taxi", "airport"), shown(home))
        // Position 1 sorts by date read as day-month-year, oldest first. A plain text sort of
        // these strings would start with Hotel instead of Lunch.
        sortBy(home, 1)
        assertEquals(listOf("Lunch", "airport", "Hotel", "Taxi", "Bus"), shown(home))
    }

    @Test
    fun longPressAndTapsSelectReceiptsThatDeleteRemoves() {
        signIn()
        val first = receipt(1, "Dinner")
        insert(first, receipt(2, "Taxi"), receipt(3, "Hotel"))
        val home = home()

        // A long press starts selection and selects row 0. While selection lasts, a plain tap on
        // row 2 adds it instead of opening the edit form.
        row(home, 0).performLongClick()
        row(home, 2).performClick()
        assertTrue(menu(home).findItem(R.id.actionDelete).isVisible)
        tapMenu(home, R.id.actionDelete)
        tapDialog(R.id.txtYes)

        // Only receipt 2, the unselected one, is left, and the deleted receipt's image file is
        // gone from disk too.
        assertEquals(listOf(2L), storedIds())
        assertEquals(listOf("Taxi"), shown(home))
        assertFalse(File(ValidationUtils.getArrayListFromString(first.images!!)[0]).exists())
    }

    @Test
    fun submitSendsOnePdfPerReceiptAndRemovesTheSubmitted() {
        signIn()
        // The first receipt carries two JPEG images, so its PDF must have two pages.
        val first = receipt(1, "Dinner", images = listOf(jpeg(), jpeg()))
        insert(first, receipt(2, "Taxi"))
        val home = home()

        row(home, 0).performLongClick()
        row(home, 1).performClick()
        assertTrue(menu(home).findItem(R.id.actionSend).isVisible)
        tapMenu(home, R.id.actionSend)
        tapDialog(R.id.txtYes)
        TestSupport.idle(3)

        // A successful submit reports how many receipts were sent, and they leave the local table.
        assertEquals("2 receipt(s) submitted", dialogText())
        assertEquals(emptyList<Long>(), storedIds())
        assertFalse(File(ValidationUtils.getArrayListFromString(first.images!!)[1]).exists())
        // The server keeps one JSON line per receipt, with its description and the sequence number
        // given at submit: 1 and 2 in selection order.
        val records = File(store, "receipts.jsonl").readLines()
        assertEquals(listOf("Dinner/1", "Taxi/2"), records.map {
            val r = JsonParser.parseString(it).asJsonObject
            r["expensiveDescription"].asString + "/" + r["seqNum"].asString
        })
        // The PDF is named from the employee id and the first receipt's sequence number.
        // ISO-8859-1 maps each byte to one char, so the binary file can be searched as text.
        val pdf = String(File(store, "pdf/104215-1.pdf").readBytes(), Charsets.ISO_8859_1)
        assertTrue(pdf.startsWith("%PDF-") && pdf.contains("/Count 2")) // one page per image
    }

    @Test
    fun menuOffersGuideLogoutAndVersionAndFollowsConnectivity() {
        signIn()
        val home = home()
        // Home is sent a connectivity change before the menu is read.
        TestSupport.app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        TestSupport.idle()
        assertEquals("Version 1.0.11", menu(home).findItem(R.id.action_version_num).title.toString())

        // Opening the guide from the menu passes isFromFirstDemo false, so the guide takes its
        // menu path, not the first-run one.
        tapMenu(home, R.id.action_user_guide)
        val guide = shadowOf(home).nextStartedActivity
        assertEquals(UserGuideActivity::class.java.name, guide.component!!.className)
        assertFalse(guide.getBooleanExtra("isFromFirstDemo", true))

        // The logout item is hidden while offline and shown again once online.
        TestSupport.setOnline(false)
        assertFalse(menu(home).findItem(R.id.action_logout).isVisible)
        TestSupport.setOnline(true)
        assertTrue(menu(home).findItem(R.id.action_logout).isVisible)

        // Confirming logout clears the stored user details, sets isLogout in the session, starts
        // SSO sign-in and finishes Home.
        tapMenu(home, R.id.action_logout)
        assertEquals(home.getString(R.string.logout_msg), dialogText())
        tapDialog(R.id.txtYes)
        assertNull(db.userDetailsDao().getUserDetails())
        assertTrue(SessionManager.getBoolean(home, "isLogout"))
        assertEquals(SSOLoginActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        assertTrue(home.isFinishing)
    }

    /**
     * Picks a sort option by touching a point five pixels inside the option row's top-left corner,
     * rather than calling performClick on the row. The popup must be closed after the pick.
     */
    private fun sortBy(home: HomeActivity, position: Int) {
        tapMenu(home, R.id.actionSort)
        TestSupport.idle()
        val popup = shadowOf(TestSupport.app).latestPopupWindow
        val sort = popup.contentView.findViewById<RecyclerView>(R.id.recyclerSort)
        val option = sort.getChildAt(position)
        val at = (option.left + 5f) to (option.top + 5f)
        TestSupport.touch(sort, at, at)
        TestSupport.idle()
        assertFalse(popup.isShowing)
    }
}
