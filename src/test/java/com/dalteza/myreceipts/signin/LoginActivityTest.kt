/*
 * Tests LoginActivity's password sign-in and its offline sign-in under Robolectric, with
 * LegacyTextToast shadowing toasts. setUp prepares the device through TestSupport and empties the
 * user table, so each test starts with no stored profile. A test that starts a local server keeps
 * it in server for tearDown to stop. The type extension fills both fields, taps Login and idles,
 * and error reads the message a TextInputLayout shows. offlineLogin opens the activity, checks the
 * offline alert and taps its OK button.
 */
package com.dalteza.myreceipts.signin

import com.dalteza.myreceipts.LegacyTextToast
import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.hardware.biometrics.BiometricManager
import android.net.ConnectivityManager
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.dalteza.myreceipts.R
import com.dalteza.myreceipts.TestSupport
import com.dalteza.myreceipts.TestSupport.app
import com.dalteza.myreceipts.activity.LoginActivity
import com.dalteza.myreceipts.home.HomeActivity
import com.dalteza.myreceipts.signin.SignInSupport.alert
import com.dalteza.myreceipts.signin.SignInSupport.users
import com.dalteza.myreceipts.utils.SessionManager
import com.google.android.material.textfield.TextInputLayout
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LegacyTextToast::class])
class LoginActivityTest {
    /**
     * Address for the successful login; the local server from TestSupport returns EMPLID 104215
     * for it.
     */
    private val anna = "anna.lindqvist@examplecorp.com"
    private var server: HttpServer? = null

    @Before
    fun setUp() {
        TestSupport.device()
        users().deleteAll()
    }

    @After
    fun tearDown() {
        server?.stop(0)
    }

    /**
     * Both fields are set before the click so the checks see the new values. idle(5) gives the
     * profile request time to answer.
     */
    private fun LoginActivity.type(userId: String, password: String) {
        findViewById<EditText>(R.id.editUserID).setText(userId)
        findViewById<EditText>(R.id.editPassword).setText(password)
        findViewById<View>(R.id.btnLogin).performClick()
        TestSupport.idle(5)
    }

    /**
     * Null when the layout shows no error.
     */
    private fun LoginActivity.error(id: Int): String? = findViewById<TextInputLayout>(id).error?.toString()

    /** Field checks with their errors, the remembered user id, the profile fetch and Home. */
    @Test
    fun passwordLoginChecksFieldsFetchesTheProfileAndRemembersTheUserId() {
        server = TestSupport.startServer()
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Consumes the first started activity so later nextStartedActivity checks see only what
        // Login starts.
        shadowOf(activity).nextStartedActivity // online, it first offers the SSO sign-in
        // Both checks fail here: the user id check rejects this address and the password check
        // rejects this short password.
        activity.type("anna.lindqvist@gmail.com", "Blue#")
        assertEquals(app.getString(R.string.enter_valid_user_id), activity.error(R.id.ilUserId))
        assertEquals(app.getString(R.string.enter_valid_password), activity.error(R.id.ilPassword))
        // A user id with no domain fails even with a valid password. Nothing is started and no
        // profile is stored.
        activity.type("anna.lindqvist", "Blue#Lake42")
        assertEquals(app.getString(R.string.enter_valid_user_id), activity.error(R.id.ilUserId))
        assertNull(shadowOf(activity).nextStartedActivity)
        assertNull(users().getUserDetails())

        // The box is checked before the successful login; the test then expects the id under
        // "last_used_ssid" and prefilled in a new activity.
        activity.findViewById<CheckBox>(R.id.checkBox).isChecked = true
        activity.type(anna, "Blue#Lake42")
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals("104215", users().getUserDetails().EMPLID)
        assertEquals(anna, SessionManager.getString(app, "last_used_ssid"))
        // A fresh LoginActivity reads the remembered id back into the user id field.
        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals(anna, again.findViewById<EditText>(R.id.editUserID).text.toString())
    }

    /**
     * Expects the offline alert as soon as setup finishes, then taps OK, which leads on to device
     * authentication.
     */
    private fun offlineLogin(): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals(app.getString(R.string.offline_msg), alert())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.txtOk).performClick()
        TestSupport.idle()
        return activity
    }

    /** Offline, the offline dialog leads to device authentication, then Home: the biometric prompt where the
     * device has one, else the device PIN/pattern screen. */
    @Test
    fun offlineLoginUsesDeviceAuthentication() {
        // Clearing the active network makes the activity take its offline path.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        var activity = offlineLogin()
        // The first case relies on the biometric prompt having been shown; this completes it
        // successfully.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        // The prompt answers through the main thread's executor.
        val home = (1..10).firstNotNullOfOrNull { TestSupport.idle(); shadowOf(activity).nextStartedActivity }
        // Up to ten idle rounds are tried because the executor's answer may need more than one
        // round.
        assertEquals(HomeActivity::class.java.name, home!!.component!!.className)
        assertTrue(activity.isFinishing)

        // With biometrics unavailable and the keyguard secure, the activity falls back to the
        // device credential screen.
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(false)
        shadowOf(app.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).apply { setIsKeyguardSecure(true); setIsDeviceSecure(true) }
        activity = offlineLogin()
        val credential = shadowOf(activity).nextStartedActivityForResult
        assertEquals("android.app.action.CONFIRM_DEVICE_CREDENTIAL", credential.intent.action)
        // Sending RESULT_OK back as the credential screen's result is what leads on to Home.
        shadowOf(activity).receiveResult(credential.intent, Activity.RESULT_OK, null)
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
