/*
 * Runs the launch gate for the app: it shows a 3-second splash, stores a snapshot of device and
 * build details in SessionManager, then checks for an su binary before going any further. When no
 * su is found, connectivity decides the path. Online, ForceUpdateChecker reports the latest
 * version code to onUpdateNeeded, which opens either the update dialog or SSOLoginActivity.
 * Offline, the OK button starts device authentication: a biometric prompt, or else the system
 * PIN/pattern screen, with its outcome handled by onActivityResult and onResume through two flags.
 * Successful authentication reaches homeNavigation, which opens HomeActivity only when both view
 * models already hold data.
 */
package com.dalteza.myreceipts.activity

import android.app.Dialog
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.lifecycle.ViewModelProvider
import com.androidquery.service.MarketService
import com.dalteza.myreceipts.R
import com.dalteza.myreceipts.home.CommonActivity
import com.dalteza.myreceipts.home.HomeActivity
import com.dalteza.myreceipts.model.DeviceDetailsModel
import com.dalteza.myreceipts.utils.ForceUpdateChecker
import com.dalteza.myreceipts.utils.Logcat
import com.dalteza.myreceipts.utils.SessionManager
import com.dalteza.myreceipts.utils.ValidationUtils
import com.dalteza.myreceipts.utils.custom_fonts.CustomFontTextView
import com.dalteza.myreceipts.utils.network_checking.ConnectivityReceiver
import com.dalteza.myreceipts.view_model.BillingTypeListViewModel
import com.dalteza.myreceipts.view_model.DropDownListViewModel
import java.io.File
import java.text.DateFormat
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.Executor

class SplashActivity : CommonActivity(), ForceUpdateChecker.OnUpdateNeededListener {

    /**
     * Delay in milliseconds before the root check and the rest of the launch flow run.
     */
    private val SPLASH_DELAY: Long = 3000

    /**
     * Set in onCreate and read only in homeNavigation, so it is always set before it is read.
     */
    private lateinit var dropDownListViewModel: DropDownListViewModel

    private lateinit var billingTypeListViewModel: BillingTypeListViewModel

    /**
     * Request code for the device credential screen; onActivityResult acts only on results that
     * carry this value.
     */
    private var codeAuthentication: Int = 114
    /**
     * Set just before the credential screen is launched. It is still true when onResume runs only
     * if onActivityResult did not see RESULT_OK.
     */
    private var isFromPINorPattern: Boolean = false
    /**
     * Set when the user is sent to security settings, so that returning to this activity runs the
     * biometric check again.
     */
    private var isFromSettings: Boolean = false
    /**
     * Created while the activity is constructed on the main thread, so it posts to the main
     * looper. onDestroy clears it.
     */
    private val mHandler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, which is why this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // A separate version check from the android-query library. It runs at once and does not
        // depend on ForceUpdateChecker below.
        MarketService(this).level(1).checkVersion()
        setContentView(R.layout.activity_splash)
        dropDownListViewModel = ViewModelProvider(this).get(DropDownListViewModel::class.java)
        billingTypeListViewModel = ViewModelProvider(this).get(BillingTypeListViewModel::class.java)
        val txtVersionName: CustomFontTextView = findViewById(R.id.txtVersionName)
        txtVersionName.text = "1.0.11"
        // Runs before the delayed check, so the device snapshot is stored even if the app is
        // rooted or later closes.
        getDeviceInformation()

        // Handler() binds to this thread's looper, so the delayed check runs on the main thread
        // after SPLASH_DELAY (3000 ms), unless the splash is destroyed first.
        mHandler.postDelayed(Runnable {
            // isRooted scans the file system each time it is called, so this log line and the
            // branch below each do a scan.
            Logcat.e("isRooted", "" + isRooted())
            if (!isRooted()) {
                // The running callback is already out of the queue. This clears anything else
                // still pending on the handler before the flow goes on.
                mHandler.removeCallbacksAndMessages(null)
                checkConnection()
            } else {
                UserInfoDialog(
                    this,
                    getString(R.string.alert),
                    getString(R.string.rooted_desc),
                    false,
                    true
                )
            }

        }, SPLASH_DELAY)
    }


    private fun checkConnection() {
        // Offline skips both the update check and the SSO login. The OK button in offlineDialog
        // goes straight to authentication.
        if (!ConnectivityReceiver.isConnected()) {
            offlineDialog()
        } else {
            // This activity is the listener, so the result comes back through onUpdateNeeded.
            ForceUpdateChecker.with(this).onUpdateNeeded(this).check();
        }
    }

    override fun onUpdateNeeded(versionCode: String) {
        // 41 is the installed version code
        if (41 < versionCode.toInt()) {
            showForceUpdateDialog()
        } else {
            startActivity(Intent(this, SSOLoginActivity::class.java))
            finish()
        }
    }

    private fun offlineDialog() {
        val mDialog = Dialog(this)
        // The dialog window is made transparent so that the rounded layout defines the visible
        // shape.
        mDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setContentView(R.layout.dialog_user_info)
        // The dialog cannot be cancelled, so OK is the only way forward.
        mDialog.setCancelable(false)
        mDialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val txtHeading = mDialog.findViewById<CustomFontTextView>(R.id.txtHeading)
        txtHeading.text = getString(R.string.offline)

        val txtMessage = mDialog.findViewById<CustomFontTextView>(R.id.txtMessage)
        txtMessage.text = getString(R.string.offline_msg)

        val txtOk = mDialog.findViewById<CustomFontTextView>(R.id.txtOk)
        txtOk.setOnClickListener {
            mDialog.dismiss()
            checkBiometricStatus()
        }

        if (!mDialog.isShowing) {
            mDialog.show()
        }
    }

    /**
     * Below Android Q only fingerprints are checked, through FingerprintManagerCompat. From Q on,
     * BiometricManager decides, and any canAuthenticate() result other than success falls back to
     * the PIN or pattern. Each branch queries canAuthenticate() again.
     */
    private fun checkBiometricStatus() {
        // The main executor delivers the BiometricPrompt callbacks on the UI thread.
        val executor = ContextCompat.getMainExecutor(this)
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            val mFingerprintManagerCompat = FingerprintManagerCompat.from(this)
            // Both enrolled fingerprints and detected hardware are required; if either is missing,
            // the PIN/pattern path is used.
            if (mFingerprintManagerCompat.hasEnrolledFingerprints() && mFingerprintManagerCompat.isHardwareDetected) {
                showBiometricPrompt(executor)
            } else {
                Logcat.i(getString(R.string.biometrics_not_available))
                checkPINorPatternStatus()
            }
        } else {
            val mBiometricManager = BiometricManager.from(this)
            if (mBiometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS) {
                showBiometricPrompt(executor)
                Logcat.i(getString(R.string.biometrics_success))
            } else if (mBiometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE) {
                Logcat.i(getString(R.string.biometrics_not_available))
                checkPINorPatternStatus()
            } else if (mBiometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE) {
                checkPINorPatternStatus()
            } else if (mBiometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED) {
                checkPINorPatternStatus()
            } else {
                checkPINorPatternStatus()
            }
        }
    }

    private fun checkPINorPatternStatus() {
        val km = getSystemService(KEYGUARD_SERVICE) as KeyguardManager
        // True only when a secure lock such as a PIN, pattern or password is set. Without one
        // there is nothing to confirm, so the user is asked to set one.
        if (km.isKeyguardSecure) {
            isFromPINorPattern = true
            val i = km.createConfirmDeviceCredentialIntent(
                getString(R.string.app_name),
                getString(R.string.authentication_required)
            )
            // The result arrives in onActivityResult before onResume runs, and onResume then reads
            // isFromPINorPattern.
            startActivityForResult(i, codeAuthentication)
        } else {
            noSecurityDialog()
        }
    }

    private fun noSecurityDialog() {
        val mDialog = Dialog(this)
        mDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setContentView(R.layout.dialog_yes_no)
        mDialog.setCancelable(false)
        mDialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val txtHeading = mDialog.findViewById<CustomFontTextView>(R.id.txtHeading)
        txtHeading.text = getString(R.string.alert)

        val txtMessage = mDialog.findViewById<CustomFontTextView>(R.id.txtMessage)
        txtMessage.text = getString(R.string.no_security_lock_set)

        val txtYes = mDialog.findViewById<CustomFontTextView>(R.id.txtYes)
        txtYes.text = getString(R.string.goto_settings)

        val txtNo = mDialog.findViewById<CustomFontTextView>(R.id.txtNo)
        txtNo.text = getString(R.string.cancel)

        mDialog.findViewById<CustomFontTextView>(R.id.txtYes)
            .setOnClickListener {
                mDialog.dismiss()
                // onResume sees this flag when the user comes back from settings and runs
                // checkBiometricStatus again, so a newly set lock is picked up.
                isFromSettings = true
                startActivity(Intent(Settings.ACTION_SECURITY_SETTINGS))
            }

        mDialog.findViewById<CustomFontTextView>(R.id.txtNo)
            .setOnClickListener {
                mDialog.dismiss()
                // Closes this activity and every activity below it in the task that shares its
                // affinity, which ends the app flow.
                finishAffinity()
            }

        if (!mDialog.isShowing) {
            mDialog.show()
        }
    }

    private fun showBiometricPrompt(executor: Executor) {
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(getString(R.string.biometric_dialog_title))
            .setSubtitle(getString(R.string.biometric_dialog_sub_title))
            .setDeviceCredentialAllowed(true)
            .build()
        // Callbacks are delivered on the main thread's executor; runOnUiThread then runs at once
        // and homeNavigation posts to the main looper itself.
        val biometricPrompt = BiometricPrompt(this, executor,
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    super.onAuthenticationError(errorCode, errString)
                    runOnUiThread {
                        Logcat.e("onAuthenticationError", errString.toString())
                        // The prompt is closed for good, so the alert's OK closes the app.
                        UserInfoDialog(this@SplashActivity, getString(R.string.alert), errString.toString(), false, true)
                    }
                }

                // Called for a single rejected attempt while the prompt stays open. Only a toast
                // is shown, and the user can try again.
                override fun onAuthenticationFailed() {
                    super.onAuthenticationFailed()
                    runOnUiThread {
                        Logcat.e("onAuthenticationFailed", "FAILED")
                        Logcat.showToast(getString(R.string.authentication_failed))
                    }
                }

                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    super.onAuthenticationSucceeded(result)
                    runOnUiThread {
                        Logcat.e("onAuthenticationSucceeded", "Success")
                    }
                    // Not wrapped in runOnUiThread, because homeNavigation posts its work to the
                    // main looper on its own.
                    homeNavigation()
                }
            })
        biometricPrompt.authenticate(promptInfo)
    }

    private fun isRooted(): Boolean {
        // Relies only on the su file check in findBinary.
        return findBinary()
    }

    fun findBinary(): Boolean {
        // Directories where an su binary is commonly placed; each is joined with "su", for example
        // "/system/xbin/" gives "/system/xbin/su".
        val places = arrayOf(
            "/sbin/",
            "/system/bin/",
            "/system/xbin/",
            "/data/local/xbin/",
            "/data/local/bin/",
            "/system/sd/xbin/",
            "/system/bin/failsafe/",
            "/data/local/"
        )
        var found = false
        for (where in places) {
            if (File(where + "su").exists()) {
                found = true
                // Stops at the first match, so the result is true as soon as any one path exists.
                break
            }
        }
        return found
    }

    private fun getDeviceInformation() {
        val wifiManager = getSystemService(Context.WIFI_SERVICE) as WifiManager
        var pInfo: PackageInfo? = null
        try {
            pInfo = this.packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // If getPackageInfo threw, pInfo is still null and the !! on the next line throws
        // NullPointerException.
        assert(pInfo != null)
        val versionCode = pInfo!!.versionCode
        val versionName = pInfo.versionName

        // A time-only format in the default locale, with no date, set to UTC. The value stored as
        // utc_time is just the time of day at launch.
        val df = DateFormat.getTimeInstance()
        df.timeZone = TimeZone.getTimeZone("utc")
        val gmtTime: String = df.format(Date())

        val android_id = Settings.Secure.getString(
            this.contentResolver,
            Settings.Secure.ANDROID_ID
        )
        val ipAddress: String = ""
        val mDeviceData = DeviceDetailsModel()
        mDeviceData.ip_add = ipAddress
        mDeviceData.uid = android_id
        mDeviceData.app_version = versionName
        mDeviceData.os_version = Build.VERSION.RELEASE
        mDeviceData.device_type = Build.BRAND
        // Copied from ValidationUtils as it stands now. No location lookup happens here.
        mDeviceData.lat = "" + ValidationUtils.latitude
        mDeviceData.longt = "" + ValidationUtils.longitude

        mDeviceData.versionincremental = Build.VERSION.INCREMENTAL
        mDeviceData.versionsdknumber = Build.VERSION.SDK_INT.toString()
        mDeviceData.board = Build.BOARD
        mDeviceData.bootloader = Build.BOOTLOADER
        mDeviceData.brand = Build.BRAND
        mDeviceData.cpu_abi = Build.CPU_ABI
        mDeviceData.cpu_abi2 = Build.CPU_ABI2

        mDeviceData.display = Build.DISPLAY
        mDeviceData.fingerprint = Build.FINGERPRINT
        mDeviceData.hardware = Build.HARDWARE
        mDeviceData.host = Build.HOST
        mDeviceData.id = Build.ID
        mDeviceData.manufacturer = Build.MANUFACTURER
        mDeviceData.model = Build.MODEL

        mDeviceData.product = Build.PRODUCT

        mDeviceData.serial = Build.SERIAL
        mDeviceData.radio = Build.RADIO
        mDeviceData.tags = Build.TAGS
        mDeviceData.time = "" + Build.TIME
        mDeviceData.type = Build.TYPE
        mDeviceData.unknown = Build.UNKNOWN
        mDeviceData.user = Build.USER
        mDeviceData.versionNumber = versionCode.toString()
        mDeviceData.setutc_time(gmtTime)

        // Stored under "device_data"; "ip_address" and "device_uid" are stored separately below so
        // they can be read without the whole object.
        SessionManager.putObject(this, "device_data", mDeviceData)
        SessionManager.putString(this, "ip_address", ipAddress)
        SessionManager.putString(this, "device_uid", android_id)

    }

    override fun onBackPressed() {
        super.onBackPressed()
        // super.onBackPressed finishes only this activity; finishAffinity also closes the
        // activities below it in the task.
        finishAffinity()
    }

    override fun onResume() {
        super.onResume()
        // Reached when the credential screen returns without RESULT_OK, for example when the user
        // presses back. The app then closes instead of staying on the splash.
        if (isFromPINorPattern) {
            isFromPINorPattern = false
            // Clearing the flag first keeps a later onResume from acting on the same return twice.
            finishAffinity()
        }
        if (isFromSettings) {
            isFromSettings = false
            checkBiometricStatus()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for the credential request moves on to home; the flag is
        // cleared first so that onResume, which follows, does not close the app.
        if (resultCode == RESULT_OK && requestCode == codeAuthentication) {
            isFromPINorPattern = false
            homeNavigation()
        } else if (resultCode == RESULT_OK && requestCode == codeAuthentication) {
            UserInfoDialog(
                this,
                resources.getString(R.string.alert),
                getString(R.string.authentication_failed),
                false,
                false
            )
        }
    }

    private fun homeNavigation() {
        Handler(Looper.getMainLooper()).post {
            run {
                // Both lists must already be stored locally, with counts above zero, before home
                // can open. Otherwise a dialog explains that the first run needs data.
                if (dropDownListViewModel.getCount() > 0 && billingTypeListViewModel.getCount() > 0) {
                    startActivity(Intent(this, HomeActivity::class.java))
                    finish()
                } else {
                    UserInfoDialog(
                        this, getString(R.string.app_name),
                        getString(
                            R.string.first_offline_mode_msg
                        ),
                        false, true
                    )
                }
            }

        }
    }

    /**
     * Force Update dialog
     */
    private fun showForceUpdateDialog() {
        val mDialog = Dialog(this)
        mDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setContentView(R.layout.dialog_yes_no)
        mDialog.setCancelable(false)
        mDialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val txtHeading = mDialog.findViewById<CustomFontTextView>(R.id.txtHeading)
        txtHeading.text = getString(R.string.you_are_not_updated)

        val txtMessage = mDialog.findViewById<CustomFontTextView>(R.id.txtMessage)
        txtMessage.text = getString(R.string.app_update_plz)

        val txtYes = mDialog.findViewById<CustomFontTextView>(R.id.txtYes)
        txtYes.text = getString(R.string.update)

        val txtNo = mDialog.findViewById<CustomFontTextView>(R.id.txtNo)
        txtNo.text = getString(R.string.cancel)

        mDialog.findViewById<CustomFontTextView>(R.id.txtYes)
            .setOnClickListener {
                mDialog.dismiss()
                // Opens the store listing for this package. The dialog is gone and the splash is
                // not finished, so nothing in this class continues the flow after the user
                // returns.
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(
                            "market://details?id=${packageName}"
                        )
                    )
                )
            }

        mDialog.findViewById<CustomFontTextView>(R.id.txtNo)
            .setOnClickListener {
                mDialog.dismiss()
                // Declining the update closes the app, so the older version cannot go past this
                // point.
                finishAffinity()
            }

        if (!mDialog.isShowing) {
            mDialog.show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the pending splash runnable so that it cannot show dialogs or start activities
        // after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null)
    }
}
