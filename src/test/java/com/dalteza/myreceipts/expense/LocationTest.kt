/*
 * Covers the location step that Home's add button runs before opening the expense form. Each test
 * taps add and answers the permission prompt in the DexterActivity that Home starts. It then
 * checks where the position was written: the lastLatitude and lastLongitude session strings and
 * the lat and longt of device_data. setUp works offline and clears Dexter's static instance, so
 * each test starts its own request.
 */
package com.dalteza.myreceipts.expense

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.dalteza.myreceipts.R
import com.dalteza.myreceipts.TestSupport
import com.dalteza.myreceipts.activity.AddExpenseActivity
import com.dalteza.myreceipts.expense.ExpenseFixture.latestDialog
import com.dalteza.myreceipts.home.HomeActivity
import com.dalteza.myreceipts.model.DeviceDetailsModel
import com.dalteza.myreceipts.utils.SessionManager
import com.dalteza.myreceipts.utils.ValidationUtils
import com.karumi.dexter.Dexter
import com.karumi.dexter.DexterActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationTest {
    private val fine = Manifest.permission.ACCESS_FINE_LOCATION
    private lateinit var home: HomeActivity

    @Before
    fun setUp() {
        TestSupport.device()
        ExpenseFixture.seed()
        ExpenseFixture.offline()
        // Sets Dexter's static "instance" field to null through reflection, so no instance from an
        // earlier test carries over.
        Dexter::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        TestSupport.networkFix()
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        TestSupport.idle(2)
    }

    /** Taps "add" on Home and answers the permission prompt that Dexter's activity raises. */
    private fun addAndAnswer(result: Int) {
        // Tapping add starts DexterActivity instead of the form; the form is only opened once the
        // prompt is answered.
        home.findViewById<View>(R.id.fab).performClick()
        TestSupport.idle()
        val prompt = shadowOf(home).nextStartedActivity
        assertEquals(DexterActivity::class.java.name, prompt.component!!.className)
        // The prompt intent is run as a real activity so that its permission request can be read
        // and answered.
        val dexter = Robolectric.buildActivity(DexterActivity::class.java, prompt).setup().get()
        val request = shadowOf(dexter).lastRequestedPermission
        assertEquals(listOf(fine), request.requestedPermissions.toList())
        // A grant is recorded in the app before the result is delivered, so later permission
        // checks agree with the answer.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(TestSupport.app).grantPermissions(fine)
        // One result for the single permission requested.
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
        TestSupport.idle()
    }

    /**
     * Returns four values: the session latitude and longitude strings, then the lat and longt
     * stored in device_data.
     */
    private fun storedPosition() = SessionManager.getObject(home, "device_data", DeviceDetailsModel::class.java)!!.let {
        listOf(SessionManager.getString(home, "lastLatitude"), SessionManager.getString(home, "lastLongitude"), it.lat, it.longt)
    }

    private fun assertAddExpenseOpened() =
        assertEquals(AddExpenseActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

    // Permission granted through Dexter, the position written to the session and device_data.
    @Test
    fun grantedPermissionStoresThePosition() {
        addAndAnswer(PackageManager.PERMISSION_GRANTED)
        // Besides the stored copies, the in-memory latitude changes from the 0.0 that seed() set.
        assertEquals(51.5072, ValidationUtils.latitude, 0.0)
        assertEquals(listOf("51.5072", "-0.1276", "51.5072", "-0.1276"), storedPosition())
        assertAddExpenseOpened()
    }

    // A plain denial goes on to the form without a position; a permanent one offers the settings, and
    // coming back from them with the permission granted stores the position.
    @Test
    fun deniedAndPermanentlyDenied() {
        // A true rationale makes this denial count as a plain one.
        shadowOf(home.packageManager).setShouldShowRequestPermissionRationale(fine, true)
        addAndAnswer(PackageManager.PERMISSION_DENIED)
        assertAddExpenseOpened()
        assertFalse(SessionManager.getBoolean(home, "isLocationPerDenied"))
        // A plain denial stores nothing: the latitude string stays empty.
        assertEquals("", SessionManager.getString(home, "lastLatitude"))

        // With the rationale now false, the next denial counts as permanent.
        shadowOf(home.packageManager).setShouldShowRequestPermissionRationale(fine, false)
        TestSupport.idle(1)
        addAndAnswer(PackageManager.PERMISSION_DENIED)
        assertTrue(SessionManager.getBoolean(home, "isLocationPerDenied"))
        val dialog = latestDialog()
        assertEquals("Permission needed", dialog.findViewById<TextView>(R.id.txtHeading).text)
        // Yes on the dialog opens this app's details page in the system settings, started for a
        // result.
        dialog.findViewById<View>(R.id.txtYes).performClick()
        val settings = shadowOf(home).nextStartedActivityForResult
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.action)
        assertEquals("package:" + home.packageName, settings.intent.dataString)

        // The permission is granted while the user is in settings; the result coming back then
        // stores the position.
        shadowOf(TestSupport.app).grantPermissions(fine)
        shadowOf(home).receiveResult(settings.intent, Activity.RESULT_OK, Intent())
        assertEquals(listOf("51.5072", "-0.1276", "51.5072", "-0.1276"), storedPosition())
    }
}
