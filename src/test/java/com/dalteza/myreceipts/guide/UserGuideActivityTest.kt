/*
 * Drives the user guide screen under Robolectric the way a user would. Each test opens it with the
 * isFromFirstDemo extra set or cleared. It then taps the Next and Prev labels through the tap
 * helper and reads the pager's current page and the labels' text. Clearing the permanent session
 * before each test keeps isDemoDone from carrying over between tests. The first-run test expects
 * Done to open Home and Back to be ignored. The menu-run test expects Skip and Back to close the
 * guide with nothing started.
 */
package com.dalteza.myreceipts.guide

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.dalteza.myreceipts.R
import com.dalteza.myreceipts.TestSupport
import com.dalteza.myreceipts.activity.UserGuideActivity
import com.dalteza.myreceipts.home.HomeActivity
import com.dalteza.myreceipts.utils.SessionManagerPermanent
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The six-page user guide with Next/Prev, Skip and Done. */
@RunWith(RobolectricTestRunner::class)
class UserGuideActivityTest {
    /**
     * Read through a getter, so each use asks TestSupport for the application instead of holding
     * one.
     */
    private val app get() = TestSupport.app

    /**
     * Clearing the permanent session first keeps an isDemoDone set by an earlier test from leaking
     * into this one.
     */
    @Before
    fun setUp() = SessionManagerPermanent.clear(app)

    /**
     * setup() takes the activity through create, start and resume, so its views and pager adapter
     * exist when get() returns. The extra tells the guide whether it was opened from the first-run
     * demo.
     */
    private fun open(firstRun: Boolean): UserGuideActivity = Robolectric.buildActivity(
        UserGuideActivity::class.java,
        Intent(app, UserGuideActivity::class.java).putExtra("isFromFirstDemo", firstRun)
    ).setup().get()

    /** Taps, lets the page scroll run out and draws a frame, as the device's renderer would (it moves the pager). */
    private fun UserGuideActivity.tap(id: Int) {
        findViewById<TextView>(id).performClick()
        // Idling the main looper for one second of clock time lets the pager's scroll run to its
        // end before the page is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The bitmap only gives draw() a target; nothing reads its pixels.
        window.decorView.draw(Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)))
    }

    private fun UserGuideActivity.label(id: Int) = findViewById<TextView>(id).text.toString()

    private val UserGuideActivity.page get() = findViewById<ViewPager>(R.id.viewPager).currentItem

    @Test
    fun firstRunGuideGoesThroughSixPagesAndDoneOpensHome() {
        val guide = open(true)
        assertEquals(6, guide.findViewById<ViewPager>(R.id.viewPager).adapter!!.count)
        assertEquals("Skip", guide.label(R.id.txtPrev))
        // On the first run, Back leaves the guide open.
        guide.onBackPressed()
        assertFalse(guide.isFinishing)
        // Five Next taps move from page 0 to page 5, the last of the six, where Next reads Done.
        repeat(5) { guide.tap(R.id.txtNext) }
        assertEquals(5, guide.page)
        assertEquals("Done", guide.label(R.id.txtNext))
        assertEquals("Prev", guide.label(R.id.txtPrev))
        assertFalse(SessionManagerPermanent.getBoolean(app, "isDemoDone"))
        // Done on the last page records isDemoDone, starts Home and finishes the guide.
        guide.tap(R.id.txtNext)
        assertTrue(SessionManagerPermanent.getBoolean(app, "isDemoDone"))
        assertEquals(HomeActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(guide.isFinishing)
    }

    @Test
    fun prevThenSkipFromTheMenuGuideOnlyCloses() {
        val guide = open(false)
        guide.tap(R.id.txtNext)
        assertEquals(1, guide.page)
        assertEquals("Prev", guide.label(R.id.txtPrev))
        guide.tap(R.id.txtPrev)
        assertEquals(0, guide.page)
        assertEquals("Skip", guide.label(R.id.txtPrev))
        // On page 0 the Prev label reads Skip, so this tap closes the guide. Opened from the menu,
        // the guide records isDemoDone yet starts no activity.
        guide.tap(R.id.txtPrev)
        assertTrue(SessionManagerPermanent.getBoolean(app, "isDemoDone"))
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(guide.isFinishing)

        // A second menu-opened guide shows Back closing it at once, unlike the first-run case
        // above.
        val again = open(false)
        again.onBackPressed()
        assertTrue(again.isFinishing)
    }
}
