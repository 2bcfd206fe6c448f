/*
 * Runs the sign-in screen, which reaches HomeActivity by one of three routes. On start it opens a
 * single-sign-on screen when online. Offline, it shows a dialog whose OK button starts local
 * device authentication. An SSO result, or a typed email and password, is sent to
 * LoginViewModel.getUserDetails; a reply without an error replaces the stored user details and
 * opens HomeActivity. Offline, a biometric prompt or, failing that, the device PIN or pattern
 * screen leads straight to HomeActivity without any server call. Request codes 114 and 117 tie
 * each started screen to its branch in onActivityResult.
 */
package com.dalteza.myreceipts.activity

import android.app.Dialog
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.dalteza.myreceipts.R
import com.dalteza.myreceipts.api_controller.MyApplication
import com.dalteza.myreceipts.db.entity.UserDetailsEntity
import com.dalteza.myreceipts.home.CommonActivity
import com.dalteza.myreceipts.home.HomeActivity
import com.dalteza.myreceipts.utils.Logcat
import com.dalteza.myreceipts.utils.SessionManager
import com.dalteza.myreceipts.utils.ValidationUtils
import com.dalteza.myreceipts.utils.custom_fonts.CustomFontTextView
import com.dalteza.myreceipts.utils.network_checking.ConnectivityReceiver
import com.dalteza.myreceipts.view_model.LoginViewModel

import kotlinx.android.synthetic.main.activity_login.*

import java.util.concurrent.Executor

/**
 * Acts as the click listener for the login button and as the connectivity listener that is
 * registered in onResume.
 */
class LoginActivity : CommonActivity(), View.OnClickListener,
    ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Assigned in onCreate before any path uses it, which is why later calls dereference it with
     * !!.
     */
    var loginViewModel: LoginViewModel? = null
    /**
     * Request code for the device PIN or pattern confirmation started in checkPINorPatternStatus.
     */
    private val codeAuthentication = 114
    /**
     * Request code for SSOLoginActivity, which checkConnection starts.
     */
    private val ssoCallIntent = 117
    private val TAG = LoginActivity::class.java.simpleName


    /**
     * Handles two kinds of return. For 117 with RESULT_OK, the value in the 'ssoValus' extra is
     * looked up the same way as a typed user ID. For 114, RESULT_OK sends the user home, and any
     * other result, a cancel included, shows the failure dialog.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_OK && requestCode == ssoCallIntent) {
            // Requires a result intent (the !! throws without one); the extra is also dereferenced
            // with !! when it is stored.
            val ssoValus = data!!.getStringExtra("ssoValus")
            showLoader(getString(R.string.loading))


            loginViewModel!!.getUserDetails(ssoValus).observe(this,
                Observer { loginModel ->

                    hiderLoader()
                    // A null model goes to errorMessageDisplay, while a model with is_error set
                    // shows its own display message.
                    if (loginModel != null) {
                        if (!loginModel.is_error) {

                            // Clears the stored user details before the new row is inserted, so
                            // the table is not meant to accumulate earlier users.
                            loginViewModel!!.deleteAll()

                            loginViewModel!!.insert(
                                UserDetailsEntity(
                                    0,
                                    loginModel.res_data.EMPLID,
                                    loginModel.res_data.firstName,
                                    loginModel.res_data.lastName,
                                    ssoValus!!.toLowerCase(),
                                    loginModel.res_data.corporateCard,
                                    loginModel.res_data.currecncy
                                )
                            )

                            val mainActivity = Intent(this, HomeActivity::class.java)
                            startActivity(mainActivity)
                            // Finishing removes the login screen, so Back from home does not
                            // return here.
                            finish()
                        } else {
                            UserInfoDialog(
                                this@LoginActivity,
                                getString(R.string.alert),
                                loginModel.display_msg.message, false, false
                            )
                        }

                    } else {
                        errorMessageDisplay()
                    }
                })
        }

        // Checked separately from the SSO block; for request 117 neither branch of this if runs.
        if (resultCode == RESULT_OK && requestCode == codeAuthentication) {
            val mainActivity = Intent(this, HomeActivity::class.java)
            startActivity(mainActivity)
            finish()
            Logcat.showCustomToast(getString(R.string.authentication_succeeded));
        } else if (requestCode == codeAuthentication) {
            // Handle authentication failure
            UserInfoDialog(
                this,
                getString(R.string.alert),
                getString(R.string.authentication_failed),
                false, false
            )
        }

    }


    /**
     * Only btnLogin is handled; taps on any other view id do nothing.
     */
    override fun onClick(p0: View?) {

        when (p0!!.id) {

            R.id.btnLogin -> {
                validationLogin()
            }
        }
    }

    /**
     * Checks both fields and marks each invalid one on its input layout. If both pass and the
     * device is online, it remembers or forgets the ID and runs the same lookup and store flow as
     * the SSO path, using the typed ID.
     */
    private fun validationLogin() {
        val userId = editUserID.getText().toString()
        val pwdStr = editPassword.getText().toString()

        var isvalid = true
        var domainName = ""
        if (userId.contains("@")) {
            domainName = userId.split("@").get(1)
            if (domainName.contains(".")) {
                domainName = domainName.split(".").get(0).toLowerCase()
            } else domainName = ""
        }

        // The ID must be non-empty, pass ValidationUtils, and carry exactly the one accepted
        // domain label. The label is lowercased before the comparison, so letter case in the
        // domain does not matter.
        if (TextUtils.isEmpty(userId) || !ValidationUtils.isValidEmailID(userId) || TextUtils.isEmpty(
                domainName
            )
            || domainName != "examplecorp"
        ) {
            isvalid = false
            ilUserId.error = getString(R.string.enter_valid_user_id)
        }

        // Runs regardless of the ID check, so both fields can show errors at once.
        if (TextUtils.isEmpty(pwdStr) || !ValidationUtils.isValidPassword(pwdStr)) {
            isvalid = false
            ilPassword.error = getString(R.string.enter_valid_password)
        }

        if (isvalid) {

            if (ConnectivityReceiver.isConnected()) {
                // The checkbox decides whether onCreate prefills this ID the next time the screen
                // opens.
                if (checkBox.isChecked) {
                    SessionManager.putString(this, "last_used_ssid", userId!!)
                } else {
                    SessionManager.removeString(this, "last_used_ssid")
                }

                showLoader(getString(R.string.loading))
                loginViewModel!!.getUserDetails(userId).observe(this,
                    Observer { loginModel ->

                        hiderLoader()
                        if (loginModel != null) {
                            if (!loginModel.is_error) {
                                loginViewModel!!.deleteAll()

                                loginViewModel!!.insert(
                                    UserDetailsEntity(
                                        0,
                                        loginModel.res_data.EMPLID,
                                        loginModel.res_data.firstName,
                                        loginModel.res_data.lastName,
                                        userId!!.toLowerCase(),
                                        loginModel.res_data.corporateCard,
                                        loginModel.res_data.currecncy
                                    )
                                )

                                val mainActivity = Intent(this, HomeActivity::class.java)
                                startActivity(mainActivity)
                                finish()
                            } else {
                                UserInfoDialog(
                                    this@LoginActivity,
                                    getString(R.string.alert),
                                    loginModel.display_msg.message,
                                    false, false
                                )
                            }

                        } else {
                            errorMessageDisplay()
                        }
                    })


            } else {
                // Offline, the typed credentials are not sent; the dialog's OK leads to local
                // device authentication instead.
                offlineDialog()
            }



        }
    }

    /**
     * Sets up the fields and the view model before checkConnection, so the form is ready behind
     * the SSO screen or the offline dialog.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        btnLogin.setOnClickListener(this)

        editUserID.addTextChangedListener(GenericTextWatcher(editUserID))
        editPassword.addTextChangedListener(GenericTextWatcher(editPassword))
        // Prefills the last remembered ID; when one exists, focus moves to the password with the
        // cursor at its end.
        editUserID.setText(SessionManager.getString(this, "last_used_ssid"))

        if (editUserID.text!!.length > 0) {
            editPassword.requestFocus()
            editPassword.setSelection(editPassword.text!!.length)
        } else {
            editUserID.setSelection(editUserID.text!!.length)
        }

        loginViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)

        editPassword.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView?, i: Int, keyEvent: KeyEvent?): Boolean {
                // A hardware Enter comes as key down and key up; only the key down logs in.
                if ((keyEvent?.keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.action == KeyEvent.ACTION_DOWN) || i == EditorInfo.IME_ACTION_DONE) {
                    validationLogin()
                }
                // Returning false leaves the action unconsumed, so the keyboard's default handling
                // still runs.
                return false
            }

        })

        // Runs on every creation, so the SSO screen or the offline dialog appears as soon as the
        // login screen opens.
        checkConnection()
    }


    /**
     * Chooses between the biometric prompt and the device credential screen. Below Android 10 it
     * uses FingerprintManagerCompat, which needs both hardware and an enrolled fingerprint. From
     * 10 on, success from canAuthenticate opens the prompt, the three listed errors fall back to
     * PIN or pattern, and any other status leaves the screen as it is.
     */
    private fun checkBiometricStatus() {

        val executor = ContextCompat.getMainExecutor(this)
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            val fingerprintManager = FingerprintManagerCompat.from(this)
            if (!fingerprintManager.hasEnrolledFingerprints() || !fingerprintManager.isHardwareDetected) {
                Logcat.i(getString(R.string.biometrics_not_available))
                checkPINorPatternStatus()
            } else {
                // Start biometric authentication
                showBiometricPrompt(executor)
            }
        } else {
            val biometricManager = BiometricManager.from(this)
            when (biometricManager.canAuthenticate()) {
                BiometricManager.BIOMETRIC_SUCCESS -> {

                    // Start biometric authentication
                    showBiometricPrompt(executor)
                    Logcat.i(getString(R.string.biometrics_success))
                    return
                }
                BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> {
                    Logcat.i(getString(R.string.biometrics_not_available))
                    checkPINorPatternStatus()
                }
                BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> {
                    Logcat.i(getString(R.string.biometrics_currently_unavailable))
                    checkPINorPatternStatus()
                }
                BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> {
                    Logcat.i(getString(R.string.biometrics_there_but_not_associated))
                    checkPINorPatternStatus()
                }
            }
        }


    }


    /**
     * If the keyguard is secured, opens the system confirm-credential screen with request 114, so
     * that onActivityResult sends a confirmed user home. Otherwise it shows a no-lock dialog and
     * goes no further.
     */
    private fun checkPINorPatternStatus() {
        val km = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        if (km.isKeyguardSecure) {
            // PIN or pattern lock is set
            val intent = km.createConfirmDeviceCredentialIntent(
                getString(R.string.app_name),
                "Authentication required"
            )
            startActivityForResult(intent, codeAuthentication)
        } else {
            // PIN or pattern lock is not set
            UserInfoDialog(
                this,
                getString(R.string.alert),
                getString(R.string.no_security_lock_set),
                false,
                false
            )
        }
    }

    /**
     * Only logs the new state; the SSO screen is not reopened when the connection returns.
     */
    override fun onNetworkConnectionChanged(isConnected: Boolean) {
        Logcat.i(isConnected.toString())
    }


    /**
     * Clears the error on the matching input layout after any edit, so a message set by
     * validationLogin disappears once the user types.
     */
    inner class GenericTextWatcher(private val view: View) : TextWatcher {

        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

        override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

        override fun afterTextChanged(editable: Editable) {
            when (view.id) {
                R.id.editUserID -> {
                    ilUserId.error = ""
                }
                R.id.editPassword -> {
                    ilPassword.error = ""
                }
            }
        }
    }

    /**
     * Online, it starts SSOLoginActivity with request 117; offline, it shows the offline dialog
     * instead.
     */
    private fun checkConnection() {
        if (!ConnectivityReceiver.isConnected()) {
            offlineDialog()
        } else {
            val intent: Intent = Intent (this, SSOLoginActivity::class.java)
            startActivityForResult (intent, ssoCallIntent)
        }
    }


    /**
     * Builds a dialog from dialog_user_info that cannot be cancelled, so the only way out is OK,
     * which dismisses it and starts checkBiometricStatus.
     */
    private fun offlineDialog() {
        val dialogActive = Dialog(this)
        // A transparent window background lets the layout's own shape show, and the MATCH_PARENT
        // width below makes the dialog span the screen.
        dialogActive.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        dialogActive.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogActive.setContentView(R.layout.dialog_user_info)
        dialogActive.setCancelable(false)
        dialogActive.getWindow()!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        val txtHeading = dialogActive.findViewById<CustomFontTextView>(R.id.txtHeading)
        txtHeading.text = getString(R.string.offline)
        val txtMessage = dialogActive.findViewById<CustomFontTextView>(R.id.txtMessage)
        txtMessage.text = getString(R.string.offline_msg)

        val txtOk = dialogActive.findViewById<CustomFontTextView>(R.id.txtOk)

        txtOk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dialogActive.dismiss()
                checkBiometricStatus()
            }
        })

        // Each call creates a new Dialog, so this check covers only the instance just built.
        if (!dialogActive.isShowing()) {
            dialogActive.show()
        }
    }


    override fun onResume() {
        super.onResume()
        // Registers on every resume so that connection changes reach onNetworkConnectionChanged
        // while this screen is in front.
        MyApplication.getInstance()!!.setConnectivityListener(this@LoginActivity)
    }


    /**
     * The callbacks run on the executor passed in, the main executor from checkBiometricStatus.
     * Pressing the negative button is reported through onAuthenticationError, so it shows the
     * error dialog rather than switching to the password form.
     */
    private fun showBiometricPrompt(executor: Executor) {
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(getString(R.string.biometric_dialog_title))
            .setSubtitle(getString(R.string.biometric_dialog_sub_title))
            .setNegativeButtonText(getString(R.string.login_with_password))
            .build()
        val biometricPrompt = BiometricPrompt(this,
            executor,
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    super.onAuthenticationError(errorCode, errString)

                    runOnUiThread(Runnable {
                        // Stuff that updates the UI
                        Logcat.e("AAA","Authentication error: $errString")

                        UserInfoDialog(
                            this@LoginActivity,
                            getString(R.string.alert),
                            "Authentication Error: $errString",
                            false,
                            false
                        )
                    })
                }


                // Called for each rejected attempt while the prompt stays open, so every miss
                // shows another dialog.
                override fun onAuthenticationFailed() {
                    super.onAuthenticationFailed()


                    runOnUiThread(Runnable {
                        // Stuff that updates the UI
                        Logcat.e("AAA","FAILED")

                        UserInfoDialog(
                            this@LoginActivity,
                            getString(R.string.alert),
                            getString(R.string.authentication_failed),
                            false,
                            false
                        )
                    })
                }

                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    super.onAuthenticationSucceeded(result)
                   runOnUiThread(Runnable {
                        // Stuff that updates the UI
                       Logcat.e("AAA","Success")
                       Logcat.showCustomToast(getString(R.string.authentication_succeeded))
                    })
                    // Navigation runs directly on the callback thread, which is the main thread
                    // here because of the main executor.
                    val intent = Intent(this@LoginActivity, HomeActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            })
        biometricPrompt.authenticate(promptInfo)
    }

}
