/*
 * Tests SSOLoginActivity's ADAL sign-in: fetching and storing the profile, the alerts for failed
 * sign-ins, the silent sign-in of a returning user, the logout flag, callbacks that bring no valid
 * token or a refused silent sign-in, and the 30-day session limit. setUp sets the system property
 * "adal.account" to the account the sign-in reports, and tests change it to switch accounts.
 * tearDown clears that property and the static sIntSignInInvoked flag, because both outlive a
 * single test. launch drains earlier started activities and opens the screen, signIn also taps
 * Login, and started reads the class name of the next started activity. Each check relies on the
 * idle steps inside launch and signIn letting the sign-in and profile request finish.
 */
package com.dalteza.myreceipts.signin

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import com.dalteza.myreceipts.R
import com.dalteza.myreceipts.TestSupport
import com.dalteza.myreceipts.TestSupport.app
import com.dalteza.myreceipts.activity.SSOLoginActivity
import com.dalteza.myreceipts.activity.UserGuideActivity
import com.dalteza.myreceipts.home.HomeActivity
import com.dalteza.myreceipts.signin.SignInSupport.alert
import com.dalteza.myreceipts.signin.SignInSupport.users
import com.dalteza.myreceipts.utils.SessionManager
import com.dalteza.myreceipts.utils.SessionManagerPermanent
import com.microsoft.aad.adal.ADALError
import com.microsoft.aad.adal.AuthenticationCallback
import com.microsoft.aad.adal.AuthenticationException
import com.microsoft.aad.adal.AuthenticationResult
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class SSOLoginActivityTest {
    private val anna = "anna.lindqvist@examplecorp.com"
    private var server: HttpServer? = null

    @Before
    fun setUp() {
        TestSupport.device()
        users().deleteAll()
        // Every test starts with an account the local server knows, and therefore a known EMPLID
        // of 104215.
        System.setProperty("adal.account", anna)
    }

    @After
    fun tearDown() {
        server?.stop(0)
        System.clearProperty("adal.account")
        // The flag is static, so unless it is reset here one test's in-progress sign-in would
        // carry into the next.
        SSOLoginActivity.sIntSignInInvoked.set(false)
    }

    private fun launch(): SSOLoginActivity {
        while (shadowOf(app).nextStartedActivity != null) continue // what earlier screens started
        val activity = Robolectric.buildActivity(SSOLoginActivity::class.java).setup().get()
        // idle(5) lets any silent sign-in and its profile request finish before the caller
        // inspects the screen.
        TestSupport.idle(5)
        return activity
    }

    private fun signIn(): SSOLoginActivity {
        val activity = launch()
        activity.findViewById<View>(R.id.btnLogin).performClick()
        TestSupport.idle(5)
        return activity
    }

    /**
     * Null when the activity started nothing.
     */
    private fun started(activity: SSOLoginActivity): String? = shadowOf(activity).nextStartedActivity?.component?.className

    /** Login -> interactive sign-in -> empProfile -> user table -> guide on the first login, Home after. */
    @Test
    fun loginStoresTheProfileAndOpensTheGuideFirstThenHome() {
        server = TestSupport.startServer()
        val first = signIn()
        // The first login opens the guide, flagged as the first demo, because isDemoDone is not
        // yet set.
        val guide = shadowOf(first).nextStartedActivity
        assertEquals(UserGuideActivity::class.java.name, guide.component!!.className)
        assertTrue(guide.getBooleanExtra("isFromFirstDemo", false))
        assertTrue(first.isFinishing)
        val user = users().getUserDetails()
        assertEquals(listOf("104215", "Anna", "Lindqvist", anna, "Y"),
            listOf(user.EMPLID, user.firstName, user.lastName, user.email, user.corporateCard))
        // The currency list comes from the stored profile in the same order.
        assertEquals(listOf("USD", "EUR", "GBP"), user.currecncy)
        // The interactive login writes this date; sessionExpiresAtThirtyDays measures the session
        // from it.
        assertFalse(SessionManager.getString(app, "last_login_date").isNullOrEmpty())

        // isDemoDone skips the guide. isLogout keeps launch from signing in silently, so the Login
        // tap runs the interactive sign-in again and this time reaches Home.
        SessionManagerPermanent.putBoolean(app, "isDemoDone", true)
        SessionManager.putBoolean(app, "isLogout", true)
        assertEquals(HomeActivity::class.java.name, started(signIn()))
        assertEquals("104215", users().getUserDetails().EMPLID)
    }

    /** Unknown employee, empty EMPLID, server error and offline each show their alert and sign nobody in. */
    @Test
    fun failedSignInsShowTheirAlerts() {
        // An account the local server has no employee for.
        System.setProperty("adal.account", "nobody@examplecorp.com")
        server = TestSupport.startServer()
        var activity = signIn()
        assertEquals("No employee is registered with nobody@examplecorp.com.", alert())
        // The Login button is visible again, so the user can retry.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btnLogin).visibility)
        assertEquals("", SessionManager.getString(app, "user_id"))
        assertNull(started(activity))
        // Stopped before the field is replaced by the next server.
        server!!.stop(0)

        System.setProperty("adal.account", anna)
        // An employee record with an empty EMPLID counts as not authorised, and nothing is stored.
        server = SignInSupport.startServerWithEmployees("[{\"EMPLID\": \"\", \"email\": \"$anna\", \"firstName\": \"Anna\"}]")
        activity = signIn()
        assertEquals(app.getString(R.string.your_not_authorised), alert())
        assertEquals("", SessionManager.getString(app, "user_id"))
        assertNull(started(activity))
        assertNull(users().getUserDetails())
        server!!.stop(0)

        // A server that fails inside answers 500: errorMessageDisplay shows the status text.
        server = SignInSupport.startServerWithEmployees("[42]")
        activity = signIn()
        assertEquals("Server error: Internal Server Error", alert())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btnLogin).visibility)
        assertEquals("", SessionManager.getString(app, "user_id"))
        assertNull(started(activity))

        // With no active network, the Login tap ends in network_unstable and nothing is stored.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        activity = signIn()
        assertEquals(app.getString(R.string.network_unstable), alert())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btnLogin).visibility)
        assertNull(started(activity))
        assertNull(users().getUserDetails())
    }

    /** A returning user is signed in silently with the stored user id; the logout flag clears the session. */
    @Test
    fun returningUserSignsInSilentlyUntilTheLogoutFlag() {
        server = TestSupport.startServer()
        SessionManagerPermanent.putBoolean(app, "isDemoDone", true)
        // This first sign-in stores the user id. Deleting the user table afterwards shows that the
        // silent sign-in fetches the profile again.
        signIn()
        val userId = SessionManager.getString(app, "user_id")
        users().deleteAll()

        val silent = launch()
        assertEquals(HomeActivity::class.java.name, started(silent))
        // The silent sign-in keeps the same user id.
        assertEquals(userId, SessionManager.getString(app, "user_id"))
        assertEquals("104215", users().getUserDetails().EMPLID)

        // With isLogout set, launch clears the session keys and the user table, resets the flag
        // and starts nothing.
        SessionManager.putBoolean(app, "isLogout", true)
        val loggedOut = launch()
        assertNull(started(loggedOut))
        assertEquals("", SessionManager.getString(app, "user_id"))
        assertEquals("", SessionManager.getString(app, "last_login_date"))
        assertFalse(SessionManager.getBoolean(app, "isLogout"))
        assertNull(users().getUserDetails())
    }

    /** An interactive sign-in that returns no valid token, and a silent sign-in refused with the device in
     * standby, each bring the login form back, ready for another Login tap. */
    @Test
    fun invalidTokenOrRefusedSilentSignInBringsTheFormBack() {
        val activity = launch()
        // Reads the activity's private callback getters reflectively, so the tests can drive the
        // results directly.
        @Suppress("UNCHECKED_CAST")
        fun callback(name: String) = SSOLoginActivity::class.java.getDeclaredMethod(name)
            .apply { isAccessible = true }.invoke(activity) as AuthenticationCallback<AuthenticationResult>
        fun shown(id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

        // Tapping Login hides the button; marking the interactive sign-in as running sets the
        // state that a null result should reset.
        activity.findViewById<View>(R.id.btnLogin).performClick() // hidden while the sign-in runs
        SSOLoginActivity.sIntSignInInvoked.set(true)
        // A null result stands for no valid token. The button returns and the running flag goes
        // back to false.
        callback("getAuthInteractiveCallback").onSuccess(null)
        assertTrue(shown(R.id.btnLogin))
        assertFalse(SSOLoginActivity.sIntSignInInvoked.get())

        activity.findViewById<View>(R.id.rlMain).visibility = View.GONE // as while the silent sign-in runs
        activity.findViewById<View>(R.id.rlSplash).visibility = View.VISIBLE
        // This constructor is not public, so it is made accessible in order to build the standby
        // error.
        val standby = AuthenticationException::class.java.getDeclaredConstructor(ADALError::class.java, String::class.java)
            .apply { isAccessible = true }.newInstance(ADALError.NO_NETWORK_CONNECTION_POWER_OPTIMIZATION, "standby")
        // The standby error shows network_issue_unable_to_login and swaps the splash back for the
        // form.
        callback("getAuthSilentCallback").onError(standby)
        assertEquals(app.getString(R.string.network_issue_unable_to_login), alert())
        assertTrue(shown(R.id.rlMain) && !shown(R.id.rlSplash) && shown(R.id.btnLogin))
    }

    /** The session lasts while the last interactive login is under 30 days old (the silent sign-in does not
     * extend it) and expires at exactly 30 days. */
    @Test
    fun sessionExpiresAtThirtyDays() {
        server = TestSupport.startServer()
        SessionManagerPermanent.putBoolean(app, "isDemoDone", true)
        signIn()
        // The stored login date uses this pattern, which keeps only whole seconds.
        val format = SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
        // 30 days is 2,592,000,000 ms. That is larger than Int's maximum of 2,147,483,647, so the
        // 30L keeps the product in Long.
        val thirtyDaysAgo = Calendar.getInstance().timeInMillis - 30L * 24 * 60 * 60 * 1000

        // One minute inside the limit still reaches Home. The stored date stays unchanged, which
        // shows that the silent sign-in does not renew it.
        val almost = format.format(Date(thirtyDaysAgo + 60_000))
        SessionManager.putString(app, "last_login_date", almost)
        assertEquals(HomeActivity::class.java.name, started(launch()))
        assertEquals(almost, SessionManager.getString(app, "last_login_date"))

        // At exactly 30 days the session has expired: the alert is shown and the user id, date and
        // profile are all cleared.
        SessionManager.putString(app, "last_login_date", format.format(Date(thirtyDaysAgo)))
        val expired = launch()
        assertEquals(app.getString(R.string.session_expired_msg), alert())
        assertNull(started(expired))
        assertEquals(View.VISIBLE, expired.findViewById<View>(R.id.btnLogin).visibility)
        assertEquals("", SessionManager.getString(app, "user_id"))
        assertEquals("", SessionManager.getString(app, "last_login_date"))
        assertNull(users().getUserDetails())
    }
}
