// BillingTypeDescComparator and DropDownItemValueComparator are internal to the app's module.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.dalteza.myreceipts.parts

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.icu.text.SimpleDateFormat
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.*
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.CommonUtils
import com.dalteza.myreceipts.Interfaces.RecyclerClickInterface
import com.dalteza.myreceipts.R
import com.dalteza.myreceipts.TestSupport
import com.dalteza.myreceipts.activity.BillingTypeDescComparator
import com.dalteza.myreceipts.activity.DropDownItemValueComparator
import com.dalteza.myreceipts.adapter.CurrencyListAdapter
import com.dalteza.myreceipts.db.converter.*
import com.dalteza.myreceipts.db.entity.*
import com.dalteza.myreceipts.dialog.BillingTypeDialog
import com.dalteza.myreceipts.dialog.DropDownDialog
import com.dalteza.myreceipts.dialog.DropDownPopupWindow
import com.dalteza.myreceipts.home.*
import kotlinx.coroutines.channels.Channel
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import rx.plugins.RxJavaErrorHandler
import rx.plugins.RxJavaPlugins
import java.util.Date
import java.util.Locale

/** The helpers that no app code calls yet, called the way their signatures offer. */
@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    /**
     * Lazy, so a plain Activity is built and resumed only in tests that use it, once per test
     * instance.
     */
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    /**
     * Runs the main looper's due tasks without moving the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Records what a list hands to its RecyclerClickInterface. */
    private class Clicks : RecyclerClickInterface {
        // Each callback appends a line. The four-argument form records position, key, value and
        // dialog type, in the order the popup and dialog assertions match.
        val calls = ArrayList<String>()
        override fun onItemClicked(pos: Int) { calls.add("checked $pos") }
        override fun onItemClicked(position: Int, key: String, value: String, dialogType: String) { calls.add("$position $key $value $dialogType") }
        override fun onDeleteClicked(pos: Int) { calls.add("unchecked $pos") }
    }

    /**
     * Sends a down and, 50 ms later, an up at the row's centre through the parent RecyclerView, so
     * the list's touch handling sees a tap that performClick would bypass.
     */
    private fun tap(row: View) {
        val (x, y, t) = Triple((row.left + row.right) / 2f, (row.top + row.bottom) / 2f, SystemClock.uptimeMillis())
        val list = row.parent as RecyclerView
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    @Test
    fun commonUtilsJoinScaleAndMap() {
        assertEquals(10f, CommonUtils.scaleAndOffset(5f, 2f, 3f, 1f), 0f)
        // 14 is 10 plus the four characters of null written as text.
        assertEquals(14, CommonUtils.addLength(null, 10))
        assertEquals('B', CommonUtils.applyToCharAt("abc", 1) { it.uppercaseChar() })
        // Null parts are written as the text null, as StringBuilder.append writes them.
        assertEquals("null7", CommonUtils.joinWithCapacity(0, null, 7))
        assertEquals("a-null-c", CommonUtils.joinThreeWithCapacity(2, "a-", null, "-c"))
        val joined = listOf(CommonUtils.concatLong("v", 5L), CommonUtils.concatFragment("a", null, "b"),
            CommonUtils.concatObject("x", listOf(1, 2)), CommonUtils.concatStrings(null, null), CommonUtils.concatThreeStrings("a", "b", "c"))
        assertEquals(listOf("v5", "anullb", "x[1, 2]", "nullnull", "abc"), joined)
        // concatWithInt puts the null last, as text.
        assertEquals("n3|a3null", CommonUtils.concatInt("n", 3) + "|" + CommonUtils.concatWithInt("a", 3, null))
        // Both append calls write into the same builder, so the second result includes the first.
        val sb = StringBuilder("s:")
        assertEquals("s:4x", CommonUtils.appendIntAndString(sb, 4, "x"))
        assertEquals("s:4xyz", CommonUtils.appendTwoStrings(sb, "y", "z"))
        val built = listOf(CommonUtils.newBuilderFrom(null), CommonUtils.newBuilderFromParts("a", 1, "b"),
            CommonUtils.newBuilderConcat("a", "b"), CommonUtils.newBuilderConcatStrings("c", "d"))
        assertEquals(listOf("null", "a1b", "ab", "cd"), built.map { it.toString() })

        val map = HashMap<String, ArrayList<Int>>()
        map["k"] = arrayListOf(1)
        // putNewList replaces the key's existing list with a new empty one, so the old element 1
        // is gone.
        CommonUtils.putNewList(map, "k").add(2)
        assertEquals(listOf(2), map["k"])
        val linked = linkedMapOf("a" to arrayListOf(1), "b" to arrayListOf<Int>())
        CommonUtils.putNewListLinked(linked, "a").add(3)
        // Replacing a key in a LinkedHashMap keeps its insertion place, so a stays before b.
        assertEquals(listOf("a", "b"), linked.keys.toList())
        assertEquals(listOf(3), linked["a"])
    }

    @Test
    fun commonUtilsHandOnToViewsCanvasChannelLogsAndRx() {
        val recycler = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        val info = CommonUtils.appendViewInfo(recycler, StringBuilder("view="))
        // Only the prefix is checked: the builder's text, the view, a null adapter and the layout
        // manager.
        assertTrue(info.startsWith("view=$recycler, adapter:null, layout:${recycler.layoutManager}"))

        val canvas = Canvas(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
        // save() returns the count before saving. After three saves the count is two above the
        // first returned value, and restoring to that value unwinds both extra levels.
        val saved = canvas.save()
        canvas.save()
        canvas.save()
        CommonUtils.restoreCanvasSafely(0, canvas, saved, 9)
        assertEquals(saved, canvas.saveCount)

        val channel = Channel<Int>(1)
        // Cancelling with a cause closes the channel for receivers.
        CommonUtils.cancelChannelSafely(0, channel, IllegalStateException("failed"), 0)
        assertTrue(channel.isClosedForReceive)

        CommonUtils.logDebug(StringBuilder("frag="), null, "HelpersTag")
        // logDebug logs the builder's text with the null appended, under the given tag.
        assertEquals("frag=null", ShadowLog.getLogsForTag("HelpersTag").single().msg)
        CommonUtils.logVerbose(StringBuilder(), "Adal", "Tag", "sender")
        // logVerbose's tag is its two strings joined, and its message is the last argument.
        assertEquals("sender", ShadowLog.getLogsForTag("AdalTag").single().msg)

        val handled = ArrayList<Throwable?>()
        // The Rx plugin registry is global, and RxJava 1 refuses a second registered error
        // handler. Resetting before and after keeps this handler out of other tests.
        RxJavaPlugins.getInstance().reset()
        RxJavaPlugins.getInstance().registerErrorHandler(object : RxJavaErrorHandler() {
            override fun handleError(e: Throwable?) { handled.add(e) }
        })
        val error = RuntimeException("rx")
        CommonUtils.reportError(error)
        RxJavaPlugins.getInstance().reset()
        assertEquals(listOf(error), handled)
    }

    @Test
    fun dialogListenersDismissTheirDialog() {
        for (listener in listOf(app.ui.dialog.dismiss.DismissListener.instance, app.ui.dialog.dismissal.DismissListener.instance)) {
            // Shown with a positive button; the listener is then called directly with the negative
            // button id.
            val dialog = AlertDialog.Builder(activity).setMessage("m").setPositiveButton("OK", listener).show()
            listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE)
            assertFalse(dialog.isShowing)
        }
        // Each listener is built around a dialog and closes it on click.
        val makers = listOf<(Dialog) -> View.OnClickListener>(
            ::LogoutDialogClickListener, ::NotYetLoginDialogClickListener,
            ::OptionsDialogClickListener, ::ValidateSubmitDialogClickListener
        )
        for (make in makers) {
            val dialog = Dialog(activity).apply { show() }
            val button = View(activity).apply { setOnClickListener(make(dialog)) }
            button.performClick()
            assertFalse(dialog.isShowing)
        }
    }

    @Test
    fun comparatorsOrderByTheirField() {
        // Only date and description vary; the other fields are fixed.
        fun receipt(date: String, description: String) =
            ReceiptEntity(0, date, "N", "1.00", "EUR", "T", "B", description, null, null, false, null)
        val receipts = listOf(receipt("05-03-2021", "bus"), receipt("28-12-2020", "Taxi"), receipt("01-03-2021", "Air"))
        // Dates compare as parsed day-month-year values, so a date in the earlier year comes first
        // even though its text starts higher.
        val byDate = receipts.sortedWith(ExpenseDateComparator(SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)))
        assertEquals(listOf("28-12-2020", "01-03-2021", "05-03-2021"), byDate.map { it.date })
        // Description order is case-sensitive: capitals sort before lowercase, which puts bus
        // last.
        assertEquals(listOf("Air", "Taxi", "bus"), receipts.sortedWith(ExpenseDescriptionComparator).map { it.expenseDescription })

        // The same string fills three fields; the order shown is by billDesc.
        val billers = listOf("Travel", "Client", "Internal").map { BillingTypeListEntity(null, null, "N", "A", it, it, it, null) }
        assertEquals(listOf("Client", "Internal", "Travel"), billers.sortedWith(BillingTypeDescComparator).map { it!!.billDesc })
        // take(2) makes each key the first two letters; the order follows itemValue.
        val items = listOf("Meals", "Hotel", "Air").map { DropDownListEntity(null, it.take(2), it, "expense", false) }
        assertEquals(listOf("Air", "Hotel", "Meals"), items.sortedWith(DropDownItemValueComparator).map { it!!.itemValue })
    }

    @Test
    fun typeConvertersRoundTrip() {
        val currencies = CurrencyListConverter()
        val json = currencies.fromList(arrayListOf("EUR", "SEK"))!!
        // The list is stored as a JSON array string, and null passes through both ways.
        assertEquals("[\"EUR\",\"SEK\"]", json)
        assertEquals(listOf("EUR", "SEK"), currencies.toList(json))
        assertNull(currencies.fromList(null))
        assertNull(currencies.toList(null))

        val images = ByteArrayConverter()
        // A null element survives the round trip as null.
        val back = images.toList(images.fromList(arrayListOf(byteArrayOf(1, 2), null)))!!
        assertArrayEquals(byteArrayOf(1, 2), back[0])
        assertNull(back[1])
        assertNull(images.fromList(null))
        assertNull(images.toList(null))

        val bytes = ByteConverters()
        assertArrayEquals(byteArrayOf(7, -1), bytes.jsonToList(bytes.listToJson(listOf(byteArrayOf(7, -1))))!!.single())
        // A null list becomes the text null, which reads back as null.
        assertEquals("null", bytes.listToJson(null))
        assertNull(bytes.jsonToList(bytes.listToJson(null)))

        // Milliseconds are kept, so the timestamp round trip is exact.
        val date = Date(1_600_000_000_123L)
        assertEquals(date, DateConverter.toDate(DateConverter.toTimestamp(date)))
        assertNull(DateConverter.toDate(null))
        assertNull(DateConverter.toTimestamp(null))
    }

    @Test
    fun currencyListAdapterTracksCheckedRows() {
        val clicks = Clicks()
        val adapter = CurrencyListAdapter(activity, arrayListOf("EUR", "SEK", "USD"), clicks)
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }
        // The list is put into the activity's content so it is laid out and getChildAt finds rows.
        activity.setContentView(FrameLayout(activity).apply { addView(list) })
        idle()
        fun row(i: Int) = list.getChildAt(i)
        assertEquals("SEK", row(1).findViewById<TextView>(R.id.textView).text.toString())
        // Checking rows 1 and 2, then unchecking 2, reports each toggle with its position, and the
        // selection keeps only 1.
        row(1).findViewById<CheckBox>(R.id.checkBox).performClick()
        row(2).findViewById<CheckBox>(R.id.checkBox).performClick()
        row(2).findViewById<CheckBox>(R.id.checkBox).performClick()
        assertEquals(listOf("checked 1", "checked 2", "unchecked 2"), clicks.calls)
        assertTrue(adapter.getSelectedIds()!!.get(1))
        assertEquals(1, adapter.getSelectedIds()!!.size())

        // removeSelection clears the ids and unchecks the rows without calling the callback, so
        // the count of calls stays 3.
        adapter.removeSelection()
        idle()
        assertEquals(0, adapter.getSelectedIds()!!.size())
        assertFalse(row(1).findViewById<CheckBox>(R.id.checkBox).isChecked)
        assertEquals(3, clicks.calls.size)
    }

    @Test
    fun dropDownPopupWindowListsSearchesAndReportsThePick() {
        val clicks = Clicks()
        val items = (1..12).map { DropDownListEntity(null, "K$it", "Item $it", "expense", false) }
        // The constructor itself shows the popup, with Item 2 as the current value.
        DropDownPopupWindow(activity, ArrayList(items), "Expense type", clicks, "Item 2")
        // latestPopupWindow is the one the constructor just showed.
        val popup = shadowOf(TestSupport.app).latestPopupWindow
        assertTrue(popup.isShowing)
        idle()
        val view = popup.contentView
        assertEquals("Expense type", view.findViewById<TextView>(R.id.txtTitle).text.toString())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.rlSearch).visibility)
        val recycler = view.findViewById<RecyclerView>(R.id.recyclerRecent)
        assertEquals(12, recycler.adapter!!.itemCount)
        // Item 2, the current value, sits at position 1 and shows checked.
        assertTrue(recycler.getChildAt(1).findViewById<android.widget.RadioButton>(R.id.radioButton).isChecked)

        // The search ignores case: "item 1" matches Item 1, 10, 11 and 12, four items.
        view.findViewById<EditText>(R.id.editSearch).setText("item 1")
        idle()
        assertEquals(4, recycler.adapter!!.itemCount)
        // Position 1 of the filtered list is Item 10. The report gives that filtered position,
        // then key, value and title.
        tap(recycler.getChildAt(1))
        assertEquals(listOf("1 K10 Item 10 Expense type"), clicks.calls) // one report for one tap, however often it searched
        assertFalse(popup.isShowing)

        // The expense form's dialogs report one tap once too, after a search is typed and cleared.
        val picks = Clicks()
        val dialog = DropDownDialog(activity, ArrayList(items), ArrayList(), ArrayList(), ArrayList(),
            activity.getString(R.string.expense_type), picks, null).apply { show() }
        val billers = (1..12).map { BillingTypeListEntity(null, "2021-01-01", "N", "A", "Biller $it", "B$it", "B$it", "B") }
        val billing = BillingTypeDialog(activity, ArrayList(), ArrayList(billers), "Billing type", picks, null).apply { show() }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))
        for (d in listOf(dialog, billing)) {
            // Typing then clearing the search rebuilds the list twice; the tap on row 0 must still
            // be reported exactly once.
            d.findViewById<EditText>(R.id.editSearch).setText("1")
            d.findViewById<EditText>(R.id.editSearch).setText("")
            idle()
            tap(d.findViewById<RecyclerView>(R.id.recyclerAllOthers).getChildAt(0))
        }
        // Each dialog reports its own title as the last field.
        assertEquals(listOf("0 K1 Item 1 ${activity.getString(R.string.expense_type)}", "0 B1 Biller 1 Billing type"), picks.calls)
    }

    @Test
    fun commonViewModelShowsLoaderAndInfoDialog() {
        // showLoader keeps its dialog in mProgressDialog; hiderLoader dismisses it and sets the
        // field to null.
        val model = CommonViewModel(TestSupport.app)
        model.showLoader(activity)
        val loader = model.mProgressDialog!!
        assertTrue(loader.isShowing)
        model.hiderLoader()
        assertFalse(loader.isShowing)
        assertNull(model.mProgressDialog)

        // A second info dialog replaces the first; the first one's close leaves the second alone.
        model.userInfoDialog(activity, "First", "Receipts", R.drawable.shape_bg_color_rect, false)
        val first = model.mDialog!!
        model.userInfoDialog(activity, "Second", "Receipts", R.drawable.shape_bg_color_rect, false)
        val second = model.mDialog!!
        assertFalse(first.isShowing)
        first.findViewById<View>(R.id.txtClose).performClick()
        assertTrue(second.isShowing)
        second.findViewById<View>(R.id.txtClose).performClick()

        // With the last argument true, closing the info dialog also finishes the activity.
        model.userInfoDialog(activity, "Saved", "Receipts", R.drawable.shape_bg_color_rect, true)
        val info = model.mDialog!!
        assertTrue(info.isShowing)
        assertEquals("Receipts", info.findViewById<TextView>(R.id.txtTitle).text.toString())
        assertEquals("Saved", info.findViewById<TextView>(R.id.txtMessage).text.toString())
        info.findViewById<View>(R.id.txtClose).performClick()
        assertFalse(info.isShowing)
        assertTrue(activity.isFinishing)
    }
}
