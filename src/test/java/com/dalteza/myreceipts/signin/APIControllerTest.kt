/*
 * Tests that APIController.serviceCall sends each outcome of the user-details request to the
 * matching ServiceCallBack method and keeps the error details in SessionManager. It also tests
 * that LoginActivity.errorMessageDisplay turns those kept details into an alert. empProfile issues
 * the request, waits through TestSupport.idle(5) and returns the Answer that recorded the
 * callback. A test that starts a local HttpServer keeps it in server so tearDown can stop it. The
 * network-failure test starts none, so its request has nothing to reach.
 */
package com.dalteza.myreceipts.signin

import com.dalteza.myreceipts.R
import com.dalteza.myreceipts.TestSupport
import com.dalteza.myreceipts.TestSupport.app
import com.dalteza.myreceipts.activity.LoginActivity
import com.dalteza.myreceipts.api_controller.APIController
import com.dalteza.myreceipts.api_controller.RetrofitServiceGenerator
import com.dalteza.myreceipts.model.UserDetailsResponseModel
import com.dalteza.myreceipts.signin.SignInSupport.alert
import com.dalteza.myreceipts.utils.SessionManager
import com.dalteza.myreceipts.utils.encrypt.Cryptography
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class APIControllerTest {
    /**
     * Stays null when a test starts no server, so the ?. call in tearDown skips the stop.
     */
    private var server: HttpServer? = null

    /**
     * Records which callback fired: body for successful, failure for fail, code for failProxy.
     * Fields left at null or 0 show the paths that did not run.
     */
    private class Answer : APIController.ServiceCallBack {
        var body: String? = null
        var failure: Throwable? = null
        var code = 0
        override fun successful(response: String) { body = response }
        override fun fail(t: Throwable) { failure = t }
        override fun failProxy(responseCode: Int) { code = responseCode }
    }

    @Before
    fun setUp() {
        TestSupport.device()
    }

    @After
    fun tearDown() {
        server?.stop(0)
    }

    /**
     * The email goes into the request's "email" field exactly as passed, so callers encrypt it
     * when the server should accept it. The Answer is read right after idling, so every assertion
     * relies on the callback having run within those idle steps.
     */
    private fun empProfile(email: String): Answer {
        val answer = Answer()
        APIController.getInstance().serviceCall(
            RetrofitServiceGenerator.getInstance().retrofitApi.getUserDetailsAPI(hashMapOf("email" to email)), answer)
        TestSupport.idle(5)
        return answer
    }

    /** 2xx: the body is decrypted for the caller (the server's key pair, non-ASCII text intact); non-2xx goes to
     * failProxy with its code and status text kept for errorMessageDisplay. */
    @Test
    fun successIsDecryptedAndNon2xxGoesToFailProxy() {
        server = TestSupport.startServer()
        val found = empProfile(Cryptography.encrypt("ravi.menon@examplecorp.com")!!)
        val profile = Gson().fromJson(found.body, UserDetailsResponseModel::class.java)
        assertFalse(profile.is_error)
        assertEquals("104378", profile.res_data.EMPLID)
        // An unknown address still gets a 2xx body. Its message repeats the non-ASCII address
        // intact, so the text survived encryption on the way in and decryption on the way back.
        val unknown = empProfile(Cryptography.encrypt("sören.åberg@examplecorp.com")!!)
        assertEquals("No employee is registered with sören.åberg@examplecorp.com.",
            Gson().fromJson(unknown.body, UserDetailsResponseModel::class.java).display_msg.message)

        val refused = empProfile("ravi.menon@examplecorp.com") // not encrypted: the server answers 400
        assertEquals(400, refused.code)
        assertNull(refused.body)
        // failProxy leaves body null. The code and status text are written to session keys that
        // errorMessageDisplay reads later.
        assertEquals(400, SessionManager.getInt(app, "proxyErrorCode"))
        assertEquals("Bad Request", SessionManager.getString(app, "proxyErrorMessage"))
    }

    /** No server: the network failure goes to fail and its message is kept for errorMessageDisplay. */
    @Test
    fun networkFailureGoesToFail() {
        val answer = empProfile(Cryptography.encrypt("ravi.menon@examplecorp.com")!!)
        assertNotNull(answer.failure)
        assertNull(answer.body)
        // code stays 0 because failProxy never ran. The exception's own message is what ends up
        // under "onFailureError".
        assertEquals(0, answer.code)
        assertEquals(answer.failure!!.message, SessionManager.getString(app, "onFailureError"))
    }

    /** errorMessageDisplay: each kept error picks its alert, and the kept error is cleared after it is shown. */
    @Test
    fun errorMessageDisplayPicksTheAlertAndClearsTheError() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Each triple is the stored code, the stored text and the expected alert. With code 0, an
        // IOException "closed" gives network_unstable, a connection reset gives server_down_msg,
        // and any other text is shown as is. For nonzero codes, 502 gives server_down_msg and
        // other codes give "Server error: " plus the status text, or "Unknown error" when the text
        // is empty.
        val cases = listOf(
            Triple(0, "java.io.IOException: closed", app.getString(R.string.network_unstable)),
            Triple(0, "java.net.SocketException: Connection reset by peer", app.getString(R.string.server_down_msg)),
            Triple(0, "timeout", "timeout"),
            Triple(502, "Bad Gateway", app.getString(R.string.server_down_msg)),
            Triple(404, "Not Found", "Server error: Not Found"),
            Triple(500, "", "Server error: Unknown error"))
        for ((code, text, shown) in cases) {
            SessionManager.putInt(app, "proxyErrorCode", code)
            // Code 0 marks a network failure, so only then does the text go to the failure key
            // instead of the proxy key.
            SessionManager.putString(app, if (code == 0) "onFailureError" else "proxyErrorMessage", text)
            activity.errorMessageDisplay()
            TestSupport.idle()
            assertEquals(shown, alert())
            assertEquals(0, SessionManager.getInt(app, "proxyErrorCode"))
            // Concatenating both keys checks in one assertion that both were cleared to empty, so
            // each case starts with no leftover error.
            assertEquals("", SessionManager.getString(app, "onFailureError") + SessionManager.getString(app, "proxyErrorMessage"))
        }
    }
}
