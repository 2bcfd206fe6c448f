/*
 * Signs a user in through Azure AD with the ADAL library, loads their employee record, then opens
 * the home or user-guide screen. On create, unless the logout flag is set, it checks the stored
 * last login date and user id and tries a silent token acquisition. Failures restore the login
 * form, post a message to mAcquireTokenHandler, or both; that handler starts the interactive
 * sign-in, guarded by the shared sIntSignInInvoked flag. A good token goes to userDetails, which
 * stores the id and token in SessionManager and calls getEmpData; that method saves the employee
 * row and navigates, or signs out through onSignOutClicked. errorHandling is the common way back
 * to the visible login form.
 */
package com.dalteza.myreceipts.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.widget.Button
import android.widget.RelativeLayout
import androidx.annotation.MainThread
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dalteza.myreceipts.R
import com.dalteza.myreceipts.db.entity.UserDetailsEntity
import com.dalteza.myreceipts.home.CommonActivity
import com.dalteza.myreceipts.home.HomeActivity
import com.dalteza.myreceipts.model.UserDetailsResponseModel
import com.dalteza.myreceipts.utils.Logcat
import com.dalteza.myreceipts.utils.SessionManager
import com.dalteza.myreceipts.utils.SessionManagerPermanent
import com.dalteza.myreceipts.utils.ValidationUtils
import com.dalteza.myreceipts.utils.network_checking.ConnectivityReceiver
import com.dalteza.myreceipts.view_model.LoginViewModel
import com.microsoft.aad.adal.ADALError
import com.microsoft.aad.adal.AuthenticationCallback
import com.microsoft.aad.adal.AuthenticationContext
import com.microsoft.aad.adal.AuthenticationException
import com.microsoft.aad.adal.AuthenticationResult
import com.microsoft.aad.adal.IDispatcher
import com.microsoft.aad.adal.Logger
import com.microsoft.aad.adal.PromptBehavior
import com.microsoft.aad.adal.Telemetry
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.atomic.AtomicBoolean

class SSOLoginActivity : CommonActivity() {

    private lateinit var mBtnLogin: Button
    /**
     * Set true by the first back press and reset by a task posted 2000 ms later, so only a second
     * press inside that window leaves the screen.
     */
    private var doubleBackToExitPressedOnce = false
    private lateinit var loginViewModel: LoginViewModel

    /* Azure AD v2 Configs */
    private var mAuthContext: AuthenticationContext? = null
    /**
     * Holds the last valid result from either callback's onSuccess; userDetails reads it with !!,
     * so both success paths assign it before calling userDetails.
     */
    private var mAuthResult: AuthenticationResult? = null
    private var mAcquireTokenHandler: Handler? = null

    companion object {
        @JvmField
        val TAG: String = SSOLoginActivity::class.java.simpleName
        const val AUTHORITY = "https://login.microsoftonline.com/<TENANT_ID>/oauth2/v2.0/authorize"

        const val RESOURCE_ID = "https://graph.microsoft.com/"

        const val REDIRECT_URI = "https://app.example/api/Authentication/Login"

        const val CLIENT_ID = "<CLIENT_ID>"

        const val MSGRAPH_URL = "https://graph.microsoft.com/v1.0/me"

        /**
         * Lives in the companion object, so it is shared by every instance of this activity; the
         * handler sets it with compareAndSet and each path of the interactive callback clears it.
         */
        @JvmField
        val sIntSignInInvoked = AtomicBoolean()

        /**
         * Message codes for mAcquireTokenHandler: this one maps to PromptBehavior.REFRESH_SESSION
         * and the next to PromptBehavior.Always.
         */
        const val MSG_INTERACTIVE_SIGN_IN_PROMPT_AUTO = 1

        const val MSG_INTERACTIVE_SIGN_IN_PROMPT_ALWAYS = 2

        const val sTelemetryAggregationIsRequired = true

        /**
         * Runs once, when the companion object is initialized, so the telemetry dispatcher is
         * registered once rather than on every onCreate; each event key and value goes to the
         * debug log.
         */
        init {
            val dispatcher = IDispatcher { events ->
                for ((key, value) in events) {
                    Logcat.d(TAG, "$key: $value")
                }
            }
            Telemetry.getInstance().registerDispatcher(dispatcher, sTelemetryAggregationIsRequired)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sso_login)

        mBtnLogin = findViewById(R.id.btnLogin)
        loginViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        // The false argument turns off ADAL's authority validation for AUTHORITY.
        mAuthContext = AuthenticationContext(this, AUTHORITY, false)
        val userId = SessionManager.getString(this,"user_id")
        // When isLogout is true the activity skips silent sign-in and clears everything;
        // onSignOutClicked then resets the flag to false, so the next launch tries silent sign-in
        // again.
        if(!SessionManager.getBoolean(this,"isLogout")) {
            showLoader(getString(R.string.please_wait_retrieve_data))
            findViewById<RelativeLayout>(R.id.rlMain).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rlSplash).visibility = View.VISIBLE
            val c = Calendar.getInstance()
            val today = c.time
            /*Date Compare*/
            val lastDate = SessionManager.getString(this, "last_login_date")!!
            if (!lastDate.isNullOrEmpty()) {

                val lastDateFormat = SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse(lastDate)!!
                val diff = today.time - lastDateFormat.time
                // Milliseconds divided by 86,400,000 and truncated: 29 days 23 hours gives 29,
                // which is kept, while exactly 30 days gives 30, which expires the session.
                val diffInDays = diff / (1000 * 60 * 60 * 24)
                Logcat.e("diffInDays", "" + diffInDays)
                // After 30 or more days the login form and an expiry dialog are shown, and the
                // token cache, cookies, stored rows and session keys are all cleared.
                if (diffInDays >= 30) {
                    errorHandling()
                    UserInfoDialog(this, getString(R.string.alert), getString(R.string.session_expired_msg), false, false)
                    onSignOutClicked()

                } else {
                    hiderLoader()
                    // An empty stored user id means there is no prior session to refresh, so only
                    // the login form is shown.
                    if (userId!!.isEmpty()) {
                        errorHandling()

                    } else {
                        // Silent acquisition for the stored user id; the outcome arrives in
                        // getAuthSilentCallback.
                        mAuthContext!!.acquireTokenSilentAsync(RESOURCE_ID, CLIENT_ID, userId, getAuthSilentCallback())

                    }
                }
            } else {
                hiderLoader()
                if (userId!!.isEmpty()) {
                    errorHandling()

                } else {
                    mAuthContext!!.acquireTokenSilentAsync(RESOURCE_ID, CLIENT_ID, userId, getAuthSilentCallback())

                }
            }
        }else{
            onSignOutClicked()
        }

        /* Handler to start interactive token acquisition with the requested prompt behaviour */
        mAcquireTokenHandler = @SuppressLint("HandlerLeak")
        // Bound to the main looper, so acquireToken is always started on the main thread,
        // whichever thread sent the message.
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                // Only one interactive sign-in may run at a time
                if (sIntSignInInvoked.compareAndSet(false, true)) {
                    val promptBehaviour: PromptBehavior
                    when (msg.what) {
                        MSG_INTERACTIVE_SIGN_IN_PROMPT_AUTO -> promptBehaviour = PromptBehavior.REFRESH_SESSION
                        MSG_INTERACTIVE_SIGN_IN_PROMPT_ALWAYS -> promptBehaviour = PromptBehavior.Always
                        else -> return
                    }
                    mAuthContext!!.acquireToken(getActivity(), RESOURCE_ID, CLIENT_ID, REDIRECT_URI, promptBehaviour,getAuthInteractiveCallback())
                }
            }
        }

        // Forwards every ADAL log line to Logcat at debug level, whatever its level or error.
        val externalLogger = object : Logger.ILogger {
            override fun Log(tag: String?, message: String?, additionalMessage: String?, level: Logger.LogLevel?, error: ADALError?) {
                Logcat.d(TAG, "$message $additionalMessage")
            }
        }

        Logger.getInstance().setExternalLogger(externalLogger)
        // The button is hidden at once; offline, it comes back with a network dialog, and online
        // any previous session is cleared before an interactive sign-in is posted.
        mBtnLogin.setOnClickListener {
            mBtnLogin.visibility =View.GONE
            if (!ConnectivityReceiver.isConnected()) {
                mBtnLogin.visibility =View.VISIBLE
                UserInfoDialog(this, getString(R.string.alert), getString(R.string.network_unstable), false, false)
            } else {
                showLoader(getString(R.string.loading))
                if (mAuthContext != null) {
                    onSignOutClicked()

                }
                onCallGraphClicked()
            }
        }


    }


    /**
     * Removes the three session keys; an exception is printed and not rethrown, so sign-out
     * continues.
     */
    private fun clearLocalSessionStorage() {
        try {
            SessionManager.removeString(this, "user_id")
            SessionManager.removeString(this, "auth-token")
            SessionManager.removeString(this, "last_login_date")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /* Activity callback */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // ADAL's interactive sign-in returns through this callback, so the context must receive
        // the result to finish the flow.
        mAuthContext!!.onActivityResult(requestCode, resultCode, data)
    }

    private fun getAuthInteractiveCallback(): AuthenticationCallback<AuthenticationResult> {
        return object : AuthenticationCallback<AuthenticationResult> {
            override fun onSuccess(authenticationResult: AuthenticationResult?) {
                // A success counts only with a non-empty access token and a Succeeded status. In
                // any other case the login form comes back and the sign-in flag is cleared.
                if (authenticationResult != null && !TextUtils.isEmpty(authenticationResult.accessToken)
                    && authenticationResult.status == AuthenticationResult.AuthenticationStatus.Succeeded) {
                    Logcat.d(TAG, "Successfully authenticated")
                    Logcat.d(TAG, "ID_Token received")
                    mAuthResult = authenticationResult
                    // True records last_login_date, which starts the 30-day window checked in
                    // onCreate.
                    userDetails(true)
                    sIntSignInInvoked.set(false)
                } else {
                    Logcat.e(TAG, "Authentication Result is invalid")
                    errorHandling()
                    sIntSignInInvoked.set(false)
                }
            }

            override fun onError(exception: Exception) {

                Logcat.e(TAG, "Authentication failed: $exception")
                if (exception is AuthenticationException) {
                    val errorCode = exception.code
                    var message = R.string.unable_to_fetch_auth_token
                    // Every AuthenticationException shows a dialog; this default text is replaced
                    // only for the two error codes handled below.
                    when (errorCode) {
                        ADALError.AUTH_FAILED_NO_TOKEN -> mAcquireTokenHandler!!.sendEmptyMessage(MSG_INTERACTIVE_SIGN_IN_PROMPT_ALWAYS)
                        ADALError.NO_NETWORK_CONNECTION_POWER_OPTIMIZATION -> {
                            Logcat.e(TAG, "Device is in doze mode or the app is in standby mode")
                            message = R.string.network_issue_unable_to_login
                        }
                        ADALError.AUTH_FAILED_CANCELLED -> {
                            Logcat.e(TAG, "The user cancelled the authorization request")
                            message = R.string.unauthorized_user
                        }
                        else -> {
                        }
                    }
                    UserInfoDialog(this@SSOLoginActivity, getString(R.string.alert), getString(message), false, false)
                }
                // Runs for every exception type; exceptions that are not AuthenticationException
                // get no dialog.
                errorHandling()
                sIntSignInInvoked.set(false)
            }
        }
    }
    private fun getAuthSilentCallback(): AuthenticationCallback<AuthenticationResult> {
        return object : AuthenticationCallback<AuthenticationResult> {
            override fun onSuccess(authenticationResult: AuthenticationResult?) {
                if (authenticationResult != null && !TextUtils.isEmpty(authenticationResult.accessToken)
                    && authenticationResult.status == AuthenticationResult.AuthenticationStatus.Succeeded) {
                    Logcat.d(TAG, "Successfully authenticated")
                    mAuthResult = authenticationResult
                    Logcat.e("TOKEN333", "Access token acquired")

                    // False leaves last_login_date unchanged, so the 30-day window still counts
                    // from the last interactive login.
                    userDetails(false)

                } else {
                    Logcat.d(TAG, "Silent acquire token Authentication Result is invalid, retrying with interactive")
                    // A result without a token or a Succeeded status falls back to interactive
                    // sign-in.
                    mAcquireTokenHandler!!.sendEmptyMessage(MSG_INTERACTIVE_SIGN_IN_PROMPT_AUTO)
                }
            }

            override fun onError(exception: Exception) {
                Logcat.e(TAG, "Authentication failed: $exception")

                if (exception is AuthenticationException) {
                    val errorCode = exception.code
                    logHttpErrors(exception)
                    // The login form comes back whichever dialog follows.
                    errorHandling()
                    when (errorCode) {
                        // This case starts an interactive sign-in and then also falls through to
                        // the generic dialog below.
                        ADALError.AUTH_REFRESH_FAILED_PROMPT_NOT_ALLOWED -> mAcquireTokenHandler!!.sendEmptyMessage(MSG_INTERACTIVE_SIGN_IN_PROMPT_AUTO)
                        ADALError.NO_NETWORK_CONNECTION_POWER_OPTIMIZATION -> {
                            Logcat.e(TAG, "Device is in doze mode or the app is in standby mode")
                            UserInfoDialog(this@SSOLoginActivity, getString(R.string.alert), getString(R.string.network_issue_unable_to_login), false, false)
                            // Returning here skips the generic dialog, so only the network message
                            // is shown.
                            return
                        }
                        else -> {
                        }
                    }
                    UserInfoDialog(this@SSOLoginActivity, getString(R.string.alert), getString(R.string.unable_to_fetch_auth_token), false, false)
                    return
                }
                // Any other exception type restores the form and retries interactively, with no
                // dialog.
                errorHandling()
                mAcquireTokenHandler!!.sendEmptyMessage(MSG_INTERACTIVE_SIGN_IN_PROMPT_AUTO)
            }
        }
    }
    /* Log HTTP Errors */
    private fun logHttpErrors(authException: AuthenticationException) {
        val httpResponseCode = authException.serviceStatusCode
        Logcat.d(TAG, "HTTP Response code: " + authException.serviceStatusCode)
        // A 400 or 500 code logs the headers; codes from 200 through 300 log only the code.
        if (httpResponseCode < 200 || httpResponseCode > 300) {
            val headers = authException.httpResponseHeaders
            if (headers != null) {
                val headersDetails = StringBuilder()
                for ((key, value) in headers) {
                    headersDetails.append(key)
                    headersDetails.append(":")
                    headersDetails.append(value.toString())
                    headersDetails.append("; ")
                }
                Logcat.e(TAG, "HTTP Response headers: $headersDetails")
            }
        }
    }

    /* Start interactive sign-in */
    @MainThread
    private fun onCallGraphClicked() {
        // Only posts the request; acquireToken runs when the handler processes it, after the
        // in-progress check.
        mAcquireTokenHandler!!.sendEmptyMessage(MSG_INTERACTIVE_SIGN_IN_PROMPT_AUTO)

    }

    /* Clear cache and remove cookies . IMPORTANT TO SIGN OUT USER*/
    @MainThread
    private fun onSignOutClicked() {
        /*Clear cache */
        mAuthContext!!.cache.removeAll()
        /* Clear cookies */
        val cookieManager = CookieManager.getInstance()
        cookieManager.removeAllCookie()
        CookieSyncManager.createInstance(this)
        CookieSyncManager.getInstance().sync()
        loginViewModel.deleteAll()
        clearLocalSessionStorage()
        SessionManager.putBoolean(this,"isLogout",false)

    }

    /**
     * isFromLogin is true only from the interactive callback and controls whether the login date
     * is saved.
     */
    private fun userDetails(isFromLogin: Boolean) {
        val accountName = mAuthResult!!.userInfo.displayableId
        val userId = mAuthResult!!.userInfo.userId
        Logcat.e("MAIL_ID", userId)
        if (mAuthResult!!.accessToken == null || mAuthResult!!.accessToken.isEmpty()) {
            UserInfoDialog(this, getString(R.string.alert), getString(R.string.unable_to_login), false, false)
            // The visibility change is posted to the UI thread because the caller's thread is not
            // fixed here.
            runOnUiThread { mBtnLogin.visibility = View.VISIBLE }
            onSignOutClicked()
        } else {
            SessionManager.putString(this, "user_id", mAuthResult!!.userInfo.userId)
            SessionManager.putString(this, "auth-token", mAuthResult!!.accessToken)
            if (isFromLogin) {
                SessionManager.putString(this, "last_login_date", ValidationUtils.getCurrentDateTime())
            }
            // displayableId is passed as the email used to look up the employee.
            getEmpData(accountName)
        }
    }

    override fun onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed()
        } else {
            doubleBackToExitPressedOnce = true
            Logcat.showToast(getString(R.string.back_btn_msg))
            // The no-argument Handler uses the current thread's looper, which is the main thread
            // during back handling.
            Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
        }
    }
    /**
     * Hides any loader whenever the screen returns to the foreground, such as after the
     * interactive sign-in screen closes.
     */
    override fun onResume() {
        super.onResume()
        hiderLoader()

    }
    /**
     * Returns this activity for the acquireToken call inside the anonymous Handler.
     */
    fun getActivity(): Activity {
        return this
    }
    private fun getEmpData(emailId: String) {
        // Posted to the main looper because showLoader and LiveData.observe must run on the main
        // thread.
        Handler(Looper.getMainLooper()).post {
            showLoader(getString(R.string.please_wait_retrieve_data))
            // The observer is tied to this activity's lifecycle, and each value it emits is
            // handled once.
            loginViewModel.getUserDetails(emailId).observe(this, object : Observer<UserDetailsResponseModel?> {
                override fun onChanged(resultModel: UserDetailsResponseModel?) {

                    hiderLoader()

                    if (resultModel != null) {
                        if (!resultModel.is_error) {
                            try {
                                // A non-empty EMPLID replaces every stored employee row with this
                                // one, then opens HomeActivity if the demo was done, or the user
                                // guide otherwise.
                                if (resultModel.res_data.EMPLID != null && resultModel.res_data.EMPLID!!.isNotEmpty()) {
                                    loginViewModel.deleteAll()
                                    // The email is lowercased before it is stored.
                                    loginViewModel.insert(UserDetailsEntity(0, resultModel.res_data.EMPLID, resultModel.res_data.firstName,  resultModel.res_data.lastName, emailId.toLowerCase(), resultModel.res_data.corporateCard, resultModel.res_data.currecncy))
                                    if (SessionManagerPermanent.getBoolean(this@SSOLoginActivity,"isDemoDone")) {
                                        startActivity(Intent(this@SSOLoginActivity, HomeActivity::class.java))
                                    }else {
                                        val intent = Intent(this@SSOLoginActivity, UserGuideActivity::class.java)
                                        intent.putExtra("isFromFirstDemo",true)
                                        startActivity(intent)
                                    }
                                    // Finishing removes the login screen from the back stack after
                                    // navigation.
                                    finish()
                                } else {
                                    // An empty or null EMPLID counts as not authorised: the
                                    // session is cleared and the dialog is shown.
                                    onSignOutClicked()
                                    UserInfoDialog(
                                        this@SSOLoginActivity,
                                        getString(R.string.alert),
                                        getString(R.string.your_not_authorised),
                                        false,
                                        true
                                    )
                                }
                            } catch (e: Exception) {
                                // Any exception while reading the response signs out and shows a
                                // generic error.
                                e.printStackTrace()
                                errorHandling()
                                onSignOutClicked()
                                UserInfoDialog(
                                    this@SSOLoginActivity,
                                    getString(R.string.alert),
                                    getString(R.string.something_went_wrong),
                                    false,
                                    false
                                )

                            }
                        } else {
                            // When the server flags an error, its display message is shown in the
                            // dialog after sign-out.
                            errorHandling()
                            onSignOutClicked()
                            UserInfoDialog(
                                this@SSOLoginActivity,
                                getString(R.string.alert),
                                resultModel.display_msg.message as String,
                                false,
                                false
                            )
                        }
                    } else {
                        // A null response shows the generic error and signs out.
                        errorMessageDisplay()
                        errorHandling()
                        onSignOutClicked()
                    }
                }
            })
        }

    }

    /**
     * Hides the loader, shows the login button and main layout, and hides the splash layout.
     */
    private fun errorHandling() {
        hiderLoader()
        mBtnLogin.visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rlMain).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rlSplash).visibility = View.GONE
    }
}
