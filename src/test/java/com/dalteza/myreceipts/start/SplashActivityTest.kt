/*
 * Drives SplashActivity under Robolectric through its start paths: launch details, a device that
 * looks rooted, the forced-update check, and the offline start with device-credential or biometric
 * authentication. The update-check inputs are the system properties force_update_required and
 * force_update_current_version_code. setUp sets them to an enabled check with code 41, tearDown
 * clears them, and single tests override them. Most tests open the splash with start(), which lets
 * three seconds of delayed main-looper work run. They then inspect the showing dialog with
 * dialog(), tap its buttons with tap(), and follow the resulting launches with nextStarted().
 * Offline tests first remove the active network and set the lock-screen and biometric state
 * through shadows.
 */
package com.dalteza.myreceipts.start

import android.app.Activity
import android.app.Dialog
import android.app.KeyguardManager
import android.content.Intent
import android.hardware.biometrics.BiometricManager
import android.net.ConnectivityManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.dalteza.myreceipts.R
import com.dalteza.myreceipts.TestSupport
import com.dalteza.myreceipts.activity.SSOLoginActivity
import com.dalteza.myreceipts.activity.SplashActivity
import com.dalteza.myreceipts.api_controller.MyApplication
import com.dalteza.myreceipts.db.MyReceiptsDatabase
import com.dalteza.myreceipts.db.entity.BillingTypeListEntity
import com.dalteza.myreceipts.db.entity.DropDownListEntity
import com.dalteza.myreceipts.home.HomeActivity
import com.dalteza.myreceipts.model.DeviceDetailsModel
import com.dalteza.myreceipts.utils.SessionManager
import com.dalteza.myreceipts.utils.SessionManagerPermanent
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.*
import java.time.Duration

/** The start from SplashActivity (launch, rooted device, online update check, offline start). */
@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val app get() = TestSupport.app
    /**
     * Getters, so each access goes through TestSupport.app and getDatabase again instead of
     * holding a value from construction.
     */
    private val db get() = MyReceiptsDatabase.getDatabase(app, GlobalScope)

    @Before
    fun setUp() {
        // These are the defaults for every test: the check is on, with version code 41. The online
        // and launch tests expect 41 to count as current, while newerVersionShowsForceUpdateDialog
        // raises it to 42.
        System.setProperty("force_update_required", "true")
        System.setProperty("force_update_current_version_code", "41")
        TestSupport.device()
        // Both cached lists start empty, so offline tests see an empty cache unless cacheLists()
        // fills it. The first-offline message in offlineBiometricPromptAndEmptyCache depends on
        // this.
        db.dropDownListDao().deleteAll()
        db.billingTypeDao().deleteAll()
    }

    @After
    fun tearDown() {
        // System properties outlive a test, so a code such as 42 or -1 set by one test would
        // otherwise reach the next.
        System.clearProperty("force_update_required")
        System.clearProperty("force_update_current_version_code")
    }

    /** A device with an `su` binary in one of the folders SplashActivity.findBinary lists (/system/xbin/su). */
    @Implements(SplashActivity::class)
    class ShadowSuOnDevice : ShadowActivity() {
        /**
         * Makes the root check see an su binary. It takes effect only because the test's Config
         * both lists this shadow and instruments SplashActivity.
         */
        @Implementation
        fun findBinary(): Boolean = true
    }

    /**
     * Builds and sets up the splash, then advances the main looper by three seconds so work posted
     * with up to that delay runs before the test looks at dialogs or launches.
     */
    private fun start(): SplashActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        return splash
    }

    /**
     * A null active network is what makes the device read as offline in these tests.
     */
    private fun offline() = shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

    /**
     * Takes the most recently created dialog and fails unless it is still showing, so a dismissed
     * dialog from an earlier step can't pass.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing) }

    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Dialog.tap(id: Int) {
        findViewById<View>(id).performClick()
        // Idling after the click lets handlers the click posted run before the test checks the
        // outcome.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Pops the next recorded activity start, or gives null when none is left. Each call consumes
     * one start, so tests call it once per launch they expect.
     */
    private fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    /**
     * One dropdown entry and one billing type are enough for the offline path to find non-empty
     * cached lists. runBlocking makes both inserts finish before the test goes on.
     */
    private fun cacheLists() = runBlocking {
        db.dropDownListDao().insert(DropDownListEntity(null, "TRV", "Travel", "expense", false))
        db.billingTypeDao().insert(BillingTypeListEntity(null, "2020-01-01", "Y", "A", "Internal", "B01", "INT", "billing"))
    }

    /**
     * Sets the keyguard-secure and device-secure flags together, so whichever one the app queries
     * reports a PIN or pattern lock (true) or no lock (false).
     */
    private fun secureLock(secure: Boolean) = shadowOf(app.getSystemService(KeyguardManager::class.java)).run {
        setIsKeyguardSecure(secure)
        setIsDeviceSecure(secure)
    }

    /**
     * true sends the offline start to the biometric prompt, and false sends it to the
     * device-credential or no-lock flow, as the offline tests show.
     */
    private fun biometrics(enrolled: Boolean) =
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(enrolled)

    @Test
    fun launchShowsVersionAndStoresDeviceDetails() {
        // Not via start(): this checks what setup alone produces, before any delayed work runs.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertTrue(MyApplication.instance === app)
        assertEquals("1.0.11", splash.findViewById<TextView>(R.id.txtVersionName).text.toString())
        // The uid is checked both inside the stored device_data object and as the separate
        // device_uid string.
        val device = SessionManager.getObject(splash, "device_data", DeviceDetailsModel::class.java)!!
        assertEquals("5f3a9c1e7b2d4a60", device.uid)
        assertEquals(app.packageManager.getPackageInfo(app.packageName, 0).versionName, device.app_version)
        assertEquals("5f3a9c1e7b2d4a60", SessionManager.getString(splash, "device_uid"))
        // Only the presence of ip_address in the default preferences is checked, not its value.
        assertTrue(androidx.preference.PreferenceManager.getDefaultSharedPreferences(app).contains("ip_address"))
        // A key never stored reads as null from either store.
        assertNull(SessionManager.getObject(splash, "no_such_key", DeviceDetailsModel::class.java))
        assertNull(SessionManagerPermanent.getObject(splash, "no_such_key", DeviceDetailsModel::class.java))
        // Every screen keeps its window secure.
        assertNotEquals(0, splash.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE)
    }

    /** Back before the splash delay ends stops the start; nothing runs on the closed splash. */
    @Test
    fun backBeforeTheDelayStopsTheStart() {
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        // Back and the full teardown happen before any looper time passes. Idling three seconds
        // afterwards lets any delayed post fire, and a null nextStarted shows nothing was
        // launched.
        controller.get().onBackPressed()
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertNull(nextStarted())
    }

    @Test
    @Config(shadows = [ShadowSuOnDevice::class], instrumentedPackages = ["com.dalteza.myreceipts.activity.SplashActivity"])
    fun rootedDeviceShowsAlertWhoseOkClosesTheApp() {
        val splash = start()
        val alert = dialog()
        // After the three-second idle the root alert is showing, and no activity has been started.
        assertEquals(app.getString(R.string.rooted_desc), alert.text(R.id.txtMessage))
        assertNull(nextStarted())
        alert.tap(R.id.txtOk)
        assertTrue(splash.isFinishing)
        assertFalse(alert.isShowing)
    }

    @Test
    fun onlineStartWithCurrentVersionOpensSsoLogin() {
        val splash = start()
        // With version code 41 the check passes, and the splash hands over to SSOLoginActivity and
        // finishes.
        assertEquals(SSOLoginActivity::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun newerVersionShowsForceUpdateDialog() {
        // Raising the published code from 41 to 42 makes the installed app count as outdated.
        System.setProperty("force_update_current_version_code", "42")
        val splash = start()
        val update = dialog()
        assertEquals(app.getString(R.string.you_are_not_updated), update.text(R.id.txtHeading))
        update.tap(R.id.txtYes)
        val market = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, market.action)
        assertEquals("market://details?id=${app.packageName}", market.dataString)
        // Yes opens the store page for this package but leaves the splash open behind it.
        assertFalse(splash.isFinishing)

        // A second splash is needed for the No branch, because the first one stays open. No
        // finishes this one without starting anything.
        val again = start()
        dialog().tap(R.id.txtNo)
        assertTrue(again.isFinishing)
        assertNull(nextStarted())
    }

    @Test
    fun updateCheckRules() {
        // Only "true" in any case runs the check; the version code "-1" reports nothing.
        System.setProperty("force_update_required", "TRUE")
        start()
        assertEquals(SSOLoginActivity::class.java.name, nextStarted()!!.component!!.className)
        // Trace: "TRUE" with code 41 reaches SSO login. "false" leaves the splash open with
        // nothing started after three seconds. "true" with code -1 gives the same result.
        System.setProperty("force_update_required", "false")
        assertFalse(start().isFinishing)
        assertNull(nextStarted())
        System.setProperty("force_update_required", "true")
        System.setProperty("force_update_current_version_code", "-1")
        assertFalse(start().isFinishing)
        assertNull(nextStarted())
    }

    @Test
    fun offlineStartAuthenticatesWithDeviceCredentialThenOpensHome() {
        offline()
        cacheLists()
        biometrics(false)
        // Offline, cached lists present, no biometrics and a secure lock: OK on the offline dialog
        // asks for the device credential.
        secureLock(true)
        val splash = start()
        val offlineDialog = dialog()
        assertEquals(app.getString(R.string.offline), offlineDialog.text(R.id.txtHeading))
        offlineDialog.tap(R.id.txtOk)
        val credential = nextStarted()!!
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, credential.action)
        // Delivers RESULT_OK as the credential screen's answer, then idles so the result handling
        // runs. Home starts because the caches are filled.
        shadowOf(splash).receiveResult(credential, Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(HomeActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun offlineBiometricPromptAndEmptyCache() {
        offline()
        // No cacheLists() here, so both tables stay as setUp emptied them.
        biometrics(true)
        start()
        dialog().tap(R.id.txtOk)
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        TestSupport.idle()
        // Authenticated, but no cached lists yet: the "first offline" message instead of Home.
        val first = dialog()
        assertEquals(app.getString(R.string.first_offline_mode_msg), first.text(R.id.txtMessage))
        assertNull(nextStarted())
    }

    /** A confirmed PIN or pattern leaves the splash open (here for the "first offline" message, the caches
     * being empty); a biometric prompt that ends in an error says so, and OK closes the app. */
    @Test
    fun deviceAuthenticationOutcomes() {
        offline()
        biometrics(false)
        secureLock(true)
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        dialog().tap(R.id.txtOk)
        val credential = nextStarted()!!
        // The result arrives while the activity is stopped, and only then does the activity
        // restart and resume, as when the credential screen covers it.
        controller.pause().stop()
        shadowOf(controller.get()).receiveResult(credential, Activity.RESULT_OK, null)
        controller.restart().start().resume()
        shadowOf(Looper.getMainLooper()).idle()
        // The caches are empty, so even a confirmed credential ends at the first-offline message,
        // with the splash still open.
        assertEquals(app.getString(R.string.first_offline_mode_msg), dialog().text(R.id.txtMessage))
        assertFalse(controller.get().isFinishing)

        biometrics(true)
        val splash = start()
        dialog().tap(R.id.txtOk)
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(10, "Authentication canceled by user")
        TestSupport.idle()
        val error = dialog()
        // The error dialog shows the error string exactly as the prompt reported it.
        assertEquals("Authentication canceled by user", error.text(R.id.txtMessage))
        error.tap(R.id.txtOk)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun offlineWithoutAnyLockOffersSettingsOrExit() {
        offline()
        biometrics(false)
        // No biometrics and no secure lock: after the offline dialog comes the no-lock dialog,
        // with Yes for settings and No for exit.
        secureLock(false)
        start()
        dialog().tap(R.id.txtOk)
        val noLock = dialog()
        assertEquals(app.getString(R.string.no_security_lock_set), noLock.text(R.id.txtMessage))
        noLock.tap(R.id.txtYes)
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, nextStarted()!!.action)

        // A fresh splash for the No branch, which finishes it.
        val again = start()
        dialog().tap(R.id.txtOk)
        dialog().tap(R.id.txtNo)
        assertTrue(again.isFinishing)
    }
}
