/*
 * Pins down the rules Home depends on, with the same tall screen, ShadowPdfDocument and
 * HomeTestBase fixtures as HomeActivityTest. Most tests seed the database, open Home and drive it
 * through rows, the menu, swipes and dialogs. They then check stored ids, dialog text and the
 * sequence numbers the server recorded in receipts.jsonl. A few reach below the screen: they call
 * ValidationUtils directly, bind adapters by hand or observe the receipts DAO's LiveData. The
 * private submit helper selects one row, sends it and confirms.
 */
package com.dalteza.myreceipts.home

import com.dalteza.myreceipts.ShadowPdfDocument
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import com.dalteza.myreceipts.R
import com.dalteza.myreceipts.TestSupport
import com.dalteza.myreceipts.TestSupport.app
import com.dalteza.myreceipts.activity.AddExpenseActivity
import com.dalteza.myreceipts.activity.SSOLoginActivity
import com.dalteza.myreceipts.adapter.ReceiptsListAdapter
import com.dalteza.myreceipts.adapter.SortListAdapter
import com.dalteza.myreceipts.model.SearchListModel
import com.dalteza.myreceipts.db.entity.DropDownListEntity
import com.dalteza.myreceipts.utils.Constants
import com.dalteza.myreceipts.utils.SessionManager
import com.dalteza.myreceipts.utils.SessionManagerPermanent
import com.dalteza.myreceipts.utils.ValidationUtils
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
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

/** The rules Home rests on: sequence counter, search, selection limit, swipes, error paths, DAO semantics. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1400dp", shadows = [ShadowPdfDocument::class])
class HomeRulesTest : HomeTestBase() {

    @Test
    fun sequenceCounterRisesByOneAndOutlivesTheSession() {
        // With the counter at 41, each call returns the stored value plus one and stores it,
        // giving 42 then 43.
        SessionManagerPermanent.putInt(app, Constants.SEQ_NUMBER, 41)
        assertEquals(42, ValidationUtils.getSeqNumber())
        // Clearing the ordinary session leaves the counter alone, because it lives in the
        // permanent store.
        SessionManager.clear(app)
        assertEquals(43, ValidationUtils.getSeqNumber())
        assertEquals(43, SessionManagerPermanent.getInt(app, Constants.SEQ_NUMBER))
    }

    @Test
    fun duplicateSequenceRaisesTheCounterBy30AndRetriesOtherErrorsShowTheirAlert() {
        signIn()
        insert(receipt(1, "Dinner"))
        val home = home()
        // The first submit takes sequence number 1.
        submit(home, 0)
        assertEquals("1 receipt(s) submitted", dialogText())

        // Resetting the counter to 0 makes the next submit draw 1 again, a duplicate. Home raises
        // the counter by 30 and retries, so 1 + 30 = 31 is stored and the retry draws 32.
        SessionManagerPermanent.putInt(app, Constants.SEQ_NUMBER, 0)
        insert(receipt(2, "Taxi"))
        TestSupport.idle()
        submit(home, 0)
        assertEquals("1 receipt(s) submitted", dialogText())
        assertEquals(listOf("1", "32"), File(store, "receipts.jsonl").readLines().map {
            JsonParser.parseString(it).asJsonObject["seqNum"].asString
        })
        assertEquals(emptyList<Long>(), storedIds())

        // Payment type O with an empty merchant is refused. The error appears in an Alert dialog
        // that numbers the receipt by its place in the batch, and the receipt stays stored.
        insert(receipt(3, "Hotel", payment = "O", merchant = ""))
        TestSupport.idle()
        submit(home, 0)
        assertEquals(home.getString(R.string.alert), dialogText(R.id.txtHeading))
        assertEquals("Receipt 1 has an invalid merchant.", dialogText())
        assertEquals(listOf(3L), storedIds())
    }

    @Test
    fun aReceiptWithoutImagesGoesWithoutThePdfOfTheReceiptBeforeIt() {
        signIn()
        // Parking has no images, so no PDF is made for it. It does not borrow Dinner's PDF, the
        // error names its pdfFile, and neither receipt is deleted.
        insert(receipt(1, "Dinner"), receipt(2, "Parking", images = emptyList()))
        val home = home()
        row(home, 0).performLongClick()
        row(home, 1).performClick()
        tapMenu(home, R.id.actionSend)
        tapDialog(R.id.txtYes)
        TestSupport.idle(3)
        assertEquals("Receipt 2 has an invalid pdfFile.", dialogText())
        assertEquals(listOf(1L, 2L), storedIds())
    }

    @Test
    fun guestIsWelcomedAsGuestAndAskedToLogInBeforeSubmitting() {
        // No signIn here: Home is opened offline with no user details stored.
        insert(receipt(1, "Dinner"))
        TestSupport.setOnline(false)
        val home = home()
        assertEquals("Welcome, Guest", home.findViewById<TextView>(R.id.txtWelcome).text.toString())
        TestSupport.setOnline(true)
        // For a guest, the logout item reads Login.
        assertEquals("Login", menu(home).findItem(R.id.action_logout).title.toString())

        row(home, 0).performLongClick()
        // A guest's send is stopped with the not-yet-logged-in message, and No just closes that
        // dialog.
        tapMenu(home, R.id.actionSend)
        assertEquals(home.getString(R.string.not_yet_login_msg), dialogText())
        tapDialog(R.id.txtNo)
        assertFalse(dialog().isShowing)

        // For a guest, the Login item goes straight to SSO sign-in without a confirm dialog, sets
        // isLogout and finishes Home.
        tapMenu(home, R.id.action_logout)
        assertFalse(dialog().isShowing)
        assertEquals(SSOLoginActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        assertTrue(SessionManager.getBoolean(app, "isLogout"))
        assertTrue(home.isFinishing)
    }

    @Test
    fun dropDownCacheMirrorsTheServerAndSurvivesAnErrorReply() {
        // A stale OLD row is inserted before Home starts. The expected key list then shows the
        // cache is replaced by the server's list, not added to.
        runBlocking { db.dropDownListDao().insert(DropDownListEntity(0, "OLD", "Old type", "expsniveTypes", false)) }
        signIn()
        home()
        // Reads itemKey values in id order through a raw cursor; generateSequence stops at the
        // first null, when the cursor runs out.
        val keys = { db.query("SELECT itemKey FROM dropdownlist_table ORDER BY id", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() } }
        assertEquals(listOf("AIR", "HOTEL", "MEALS", "TAXI", "MILEAGE", "OFFICE"), keys())

        // Removing the first user and signing in with an unknown email makes the server answer
        // with an error.
        db.userDetailsDao().deleteAll()
        signIn(email = "nobody@examplecorp.com")
        home()
        assertEquals("No employee is registered with nobody@examplecorp.com.", dialogText())
        // After the error reply, both caches keep their earlier rows: 6 expense types and 4
        // billing types.
        assertEquals(6, keys().size)
        assertEquals(4, db.billingTypeDao().getCount())
    }

    @Test
    fun searchMatchesDescriptionAmountDateAndTypeIgnoringCaseAndEmptyTextRestores() {
        signIn()
        insert(receipt(1, "Dinner", amount = "12.50", date = "01-02-2021", type = "MEALS"),
            receipt(2, "Airport", amount = "40.00", date = "12-03-2021", type = "TAXI"),
            receipt(3, "Hotel", amount = "99.00", date = "07-04-2021", type = "HOTEL"))
        val home = home()
        val search = home.findViewById<EditText>(R.id.editSearch)
        // Each text shows a matched field. "AIRP" matches a description in any case. "12" matches
        // both Dinner's amount and Airport's date. "04-2021" matches a date, and "meals" matches a
        // type. Empty text brings all three back.
        val cases = mapOf("AIRP" to listOf("Airport"), "12" to listOf("Dinner", "Airport"),
            "04-2021" to listOf("Hotel"), "meals" to listOf("Dinner"), "" to listOf("Dinner", "Airport", "Hotel"))
        for ((text, expected) in cases) {
            search.setText(text)
            TestSupport.idle()
            // The search text is the assertion message, so a failure names the case.
            assertEquals(text, expected, shown(home))
        }
    }

    @Test
    fun selectionStopsAtFiveBlocksSwipesAndATapOnASelectedReceiptDeselectsIt() {
        signIn()
        // Six receipts: one more than the selection limit of five.
        insert(*(1L..6L).map { receipt(it, "Receipt $it") }.toTypedArray())
        val home = home()

        row(home, 0).performLongClick()
        // The long press on row 0 and taps on rows 1 to 4 make five. The tap on row 5 is the
        // sixth, so it shows the limit dialog instead of selecting.
        for (p in 1..5) row(home, p).performClick()
        val limit = String.format(home.getString(R.string.submit_limit_desc), 5)
        assertEquals(limit, dialogText())
        tapDialog(R.id.txtOk)
        TestSupport.swipe(list(home), 5, toLeft = true) // no swipe-delete while selecting: the gesture is one more tap
        assertEquals(limit, dialogText())
        tapDialog(R.id.txtOk)
        // Tapping selected row 1 deselects it and frees a place, so row 5 can now be selected.
        // Rows 0, 2, 3, 4 and 5 are then deleted, leaving only id 2.
        row(home, 1).performClick()
        row(home, 5).performClick()
        tapMenu(home, R.id.actionDelete)
        tapDialog(R.id.txtYes)

        assertEquals(listOf(2L), storedIds())
    }

    @Test
    fun searchKeepsSelectionsAndActsOnTheReceiptsItShows() {
        signIn()
        insert(receipt(1, "Dinner"), receipt(2, "Taxi"), receipt(3, "Hotel"))
        val home = home()
        val search = home.findViewById<EditText>(R.id.editSearch)
        row(home, 0).performLongClick()
        search.setText("Dinner") // the rows are bound again; the selection stays
        TestSupport.idle()
        // imgDone is the selected mark; it still shows on Dinner after the rebind.
        assertEquals(View.VISIBLE, row(home, 0).findViewById<View>(R.id.imgDone).visibility)
        // Tapping the only selected receipt deselects it, which ends selection and hides Delete.
        row(home, 0).performClick()
        assertFalse(menu(home).findItem(R.id.actionDelete).isVisible)

        search.setText("Hotel")
        TestSupport.idle()
        // In the filtered list position 0 is Hotel, so a right swipe opens the edit form with id
        // 3, not the id that held position 0 before the search.
        TestSupport.swipe(list(home), 0, toLeft = false)
        assertEquals(3L, shadowOf(home).nextStartedActivityForResult.intent.getLongExtra("selectedID", 0))
        // A left swipe deletes Hotel once confirmed.
        TestSupport.swipe(list(home), 0, toLeft = true)
        tapDialog(R.id.txtYes)
        assertEquals(listOf(1L, 2L), storedIds())

        search.setText("Taxi")
        TestSupport.idle()
        row(home, 0).performLongClick()
        tapMenu(home, R.id.actionSend)
        tapDialog(R.id.txtYes)
        TestSupport.idle(3)
        // Sending while the list is filtered to Taxi submits and removes only Taxi, leaving
        // Dinner.
        assertEquals(listOf(1L), storedIds())
    }

    /** A row reports the place it has now, and a bound-again row shows only its own receipt and sort key. */
    @Test
    fun rowsFollowTheirOwnItemWhenPlacesShiftOrTheyAreBoundAgain() {
        signIn()
        TestSupport.setOnline(false) // the cached expense types stay as they are
        // One cached MEALS type labelled Meals, which the hand-bound row below shows as its
        // expense type.
        runBlocking { db.dropDownListDao().insert(DropDownListEntity(null, "MEALS", "Meals", "expense", false)) }
        insert(receipt(1, "Dinner"), receipt(2, "Taxi"))
        val home = home()
        val adapter = list(home).adapter as ReceiptsListAdapter
        // Parking is added at position 0 in the adapter only, which shifts Dinner to position 1.
        adapter.addItem(receipt(9, "Parking"), 0)
        TestSupport.idle()
        row(home, 1).performLongClick() // Dinner, bound at place 0
        tapMenu(home, R.id.actionDelete)
        tapDialog(R.id.txtYes)
        // Dinner (id 1) is the one deleted, so the row acted on its current place, not the place
        // it was bound at.
        assertEquals(listOf(2L), storedIds())

        // A second adapter, driven by hand, lets one holder be bound to two receipts in turn.
        val rows = ReceiptsListAdapter(home, home).apply { markAttach() }
        val holder = rows.onCreateViewHolder(list(home), 0)
        rows.mReceiptsList = arrayListOf(receipt(5, "Lunch"), receipt(6, "Card", type = ""))
        rows.onBindViewHolder(holder, 0)
        TestSupport.idle()
        assertEquals("Meals", holder.mTxtExpenseType.text.toString())
        // The holder is now bound to Card, which has no type. Changing the MEALS label afterwards
        // must not reach it, so its text stays empty rather than taking the new label.
        rows.onBindViewHolder(holder, 1)
        db.dropDownListDao().deleteAll()
        runBlocking { db.dropDownListDao().insert(DropDownListEntity(null, "MEALS", "Meals and drinks", "expense", false)) }
        TestSupport.idle()
        assertEquals("", holder.mTxtExpenseType.text.toString())

        // Date is the chosen sort, so its row at position 1 is checked, and rebinding the same
        // holder to Description unchecks it.
        val sort = SortListAdapter(arrayListOf(SearchListModel("Description"), SearchListModel("Date")), "Date")
        val sortRow = sort.onCreateViewHolder(list(home), 0)
        sort.onBindViewHolder(sortRow, 1)
        assertTrue(sortRow.radioButton.isChecked)
        sort.onBindViewHolder(sortRow, 0)
        assertFalse(sortRow.radioButton.isChecked)
    }

    @Test
    fun swipeLeftDeletesOneAfterConfirmingSwipeRightAndTapOpenTheEditForm() {
        signIn()
        insert(receipt(1, "Dinner"), receipt(2, "Taxi"))
        val home = home()

        TestSupport.swipe(list(home), 0, toLeft = true)
        assertEquals(home.getString(R.string.delete_receipt_msg), dialogText())
        tapDialog(R.id.txtNo)
        assertEquals(listOf(1L, 2L), storedIds())
        TestSupport.swipe(list(home), 0, toLeft = true)
        tapDialog(R.id.txtYes)
        assertEquals(listOf(2L), storedIds())

        TestSupport.swipe(list(home), 0, toLeft = false)
        row(home, 0).performClick()
        for (i in 1..2) {
            val edit = shadowOf(home).nextStartedActivityForResult
            assertEquals(AddExpenseActivity::class.java.name, edit.intent.component!!.className)
            assertEquals(2L, edit.intent.getLongExtra("selectedID", 0))
            assertTrue(edit.intent.getBooleanExtra("isFromUpdate", false))
            assertEquals(home.SECOND_ACTIVITY_REQUEST_CODE, edit.requestCode)
        }
    }

    @Test
    fun daoKeepsTheFirstRowOnADuplicateIdAndLiveDataFollowsChanges() {
        val dao = db.receiptsDao()
        assertNull(db.userDetailsDao().getUserDetails())
        val seen = ArrayList<String?>()
        // The observer records null before any row exists. No "Second" ever appears, because the
        // duplicate id keeps the first row. The update and deleteAll each add one entry.
        dao.getReceiptByID(1).observeForever(Observer { seen.add(it?.expenseDescription) })
        TestSupport.idle()
        insert(receipt(1, "First", images = emptyList()), receipt(1, "Second", images = emptyList()))
        TestSupport.idle()
        dao.updateReceipt(receipt(1, "Changed", images = emptyList()))
        TestSupport.idle()
        dao.deleteAll()
        TestSupport.idle()
        assertEquals(listOf(null, "First", "Changed", null), seen)
    }

    /**
     * Selects one row by long press, sends it and confirms, then idles before the caller reads the
     * result dialog.
     */
    private fun submit(home: HomeActivity, position: Int) {
        row(home, position).performLongClick()
        tapMenu(home, R.id.actionSend)
        tapDialog(R.id.txtYes)
        TestSupport.idle(3)
    }
}
