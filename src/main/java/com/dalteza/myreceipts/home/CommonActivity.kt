/*
 * Base activity that gives its subclasses alert dialogs, a loading overlay, server-error alerts
 * and device-location tracking. Location work runs in a fixed order: locationDisplay calls
 * initLocation to build the clients and request objects, then asks for fine-location permission.
 * Once permission is granted, startLocationUpdates checks the device settings and subscribes to
 * fused updates. Each update flows through mCurrentLocation into updateLocationUI, which copies
 * the coordinates into ValidationUtils and session storage. Several permission paths end by
 * sending a local "permission_receiver" broadcast so a listening screen learns that the permission
 * flow is over.
 */
package com.dalteza.myreceipts.home

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.dalteza.myreceipts.R
import com.dalteza.myreceipts.model.DeviceDetailsModel
import com.dalteza.myreceipts.utils.Logcat
import com.dalteza.myreceipts.utils.SessionManager
import com.dalteza.myreceipts.utils.ValidationUtils
import com.dalteza.myreceipts.utils.custom_fonts.CustomFontTextView
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener

/**
 * Open so screens can extend it and share the dialog, loader and location state held in the fields
 * below.
 */
open class CommonActivity : AppCompatActivity() {

    /**
     * Holds the info dialog built by UserInfoDialog. Each call replaces it, first dismissing the
     * old one if it is still showing.
     */
    var mDialog: Dialog? = null
    /**
     * Read once in initLocation and never refreshed; it stays false until initLocation runs, so
     * updateLocationUI skips its network fallback before then.
     */
    private var isNetworkEnabled = false
    private var locationManager: LocationManager? = null
    /**
     * Last network-provider fix read in updateLocationUI, used only when no fused fix has arrived.
     */
    private var location: Location? = null

    // Location related variables
    var mFusedLocationClient: FusedLocationProviderClient? = null
    /**
     * The lateinit fields below are assigned only in initLocation. Reading them earlier throws
     * UninitializedPropertyAccessException, which the try blocks in the location methods catch and
     * print.
     */
    lateinit var mSettingsClient: SettingsClient
    /**
     * Latest fused fix, written by mLocationCallback; null until the first result arrives.
     */
    var mCurrentLocation: Location? = null
    lateinit var mLocationCallback: LocationCallback
    lateinit var mLocationSettingsRequest: LocationSettingsRequest
    /**
     * Owned by showLoader and hiderLoader; null whenever no loader is held.
     */
    private var mProgressDialog: Dialog? = null
    /**
     * Desired update period of 30000 ms, so 30 seconds; the fastest rate below is 5000 ms, so 5
     * seconds.
     */
    val UPDATE_INTERVAL_IN_MILLISECONDS: Long = 30000
    val FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS: Long = 5000
    lateinit var mLocationRequest: LocationRequest

    /**
     * Request code passed to startResolutionForResult; onActivityResult in this class acts only on
     * 101, so this result reaches only super and any subclass override.
     */
    private val REQUEST_CHECK_SETTINGS = 1987

    // Location listener that ignores location changes
    private val locationListener: LocationListener = object : LocationListener {
        override fun onLocationChanged(newLocation: Location) {
        }
    }

    /**
     * Opens this app's system details page, built from a "package" URI with this packageName. Code
     * 101 lets onActivityResult restart location updates on return, whatever the user changed
     * there.
     */
    private fun openSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivityForResult(intent, 101)
    }

    /**
     * Asks for ACCESS_FINE_LOCATION through Dexter. fromWhere only decides whether the outcome is
     * broadcast; any value other than exactly "Add" sends nothing on grant or plain denial.
     */
    private fun requestLocationPermission(fromWhere: String) {
        Dexter.withActivity(this@CommonActivity)
            .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
            .withListener(object : PermissionListener {
                override fun onPermissionGranted(report: PermissionGrantedResponse) {
                    // Updates start first; updateLocationUI then runs at once with any fix already
                    // held, or with the network last-known location, since the first fused result
                    // comes later.
                    startLocationUpdates()
                    updateLocationUI()
                    if (fromWhere == "Add") {
                        val broadcastIntent = Intent("permission_receiver")
                        val localBroadcastManager =
                            LocalBroadcastManager.getInstance(this@CommonActivity.applicationContext)
                        localBroadcastManager.sendBroadcast(broadcastIntent)
                    }
                }

                override fun onPermissionDenied(report: PermissionDeniedResponse) {
                    // On permanent denial the flag is saved and the settings dialog is shown. The
                    // broadcast is then left to that dialog's Cancel button, and choosing Go to
                    // settings sends none.
                    if (report.isPermanentlyDenied) {
                        SessionManager.putBoolean(
                            this@CommonActivity,
                            "isLocationPerDenied",
                            true
                        )
                        showSettingsDialog()
                    } else {
                        // Plain denial shows no dialog, so the user is asked again on the next
                        // request.
                        if (fromWhere == "Add") {
                            val broadcastIntent = Intent("permission_receiver")
                            val localBroadcastManager =
                                LocalBroadcastManager.getInstance(this@CommonActivity.applicationContext)
                            localBroadcastManager.sendBroadcast(broadcastIntent)
                        }
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permission: PermissionRequest,
                    token: PermissionToken
                ) {
                    // Goes on without any rationale screen, so the system prompt is shown
                    // directly.
                    token.continuePermissionRequest()
                }
            }).withErrorListener {
                // Dexter's error listener gets a fixed toast text; the error itself is not logged.
                Logcat.showCustomToast(
                    "Error occurred!"
                )
            }
            .onSameThread()
            .check()
    }

    /**
     * Reuses the yes/no layout with the location texts. Because it cannot be cancelled, the user
     * must pick one of the two buttons.
     */
    private fun showSettingsDialog() {
        val dialog = Dialog(this)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_yes_no)
        dialog.setCancelable(false)
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        val txtHeading = dialog.findViewById<CustomFontTextView>(R.id.txtHeading)
        txtHeading.text = getString(R.string.need_permission)

        val txtMessage = dialog.findViewById<CustomFontTextView>(R.id.txtMessage)
        txtMessage.text = getString(R.string.location_permission_display_msg)

        val txtYes = dialog.findViewById<CustomFontTextView>(R.id.txtYes)
        txtYes.text = getString(R.string.goto_settings)

        val txtNo = dialog.findViewById<CustomFontTextView>(R.id.txtNo)
        txtNo.text = getString(R.string.cancel)

        dialog.findViewById<CustomFontTextView>(R.id.txtYes)
            .setOnClickListener(View.OnClickListener { v: View? ->
                dialog.dismiss()
                // Dismissed before leaving, so the dialog is not left open behind the settings
                // screen.
                openSettings()
            })

        dialog.findViewById<CustomFontTextView>(R.id.txtNo)
            .setOnClickListener(View.OnClickListener { v: View? ->
                dialog.dismiss()
                // Cancel counts as the end of the permission flow and notifies listeners without
                // opening settings.
                val broadcastIntent = Intent("permission_receiver")
                val localBroadcastManager =
                    LocalBroadcastManager.getInstance(this@CommonActivity.applicationContext)
                localBroadcastManager.sendBroadcast(broadcastIntent)
            })

        // The dialog was just created, so isShowing is false here and show always runs.
        if (!dialog.isShowing) dialog.show()
    }

    /**
     * The context must be an Activity, because the show check below casts it. The OK button always
     * broadcasts, whether or not the dismiss ran.
     */
    fun LocationPermissionDialog(context: Context, title: String, message: String?) {
        val dialog = Dialog(context)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_user_info)
        dialog.setCancelable(false)
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val txtHeading = dialog.findViewById<CustomFontTextView>(R.id.txtHeading)
        txtHeading.text = title
        val txtMessage = dialog.findViewById<CustomFontTextView>(R.id.txtMessage)
        txtMessage.text = message
        dialog.findViewById<CustomFontTextView>(R.id.txtOk).setOnClickListener {
            // The dismiss is guarded by this activity's isFinishing, not by the passed context's
            // state.
            if (dialog.isShowing && !isFinishing) {
                dialog.dismiss()
            }
            val broadcastIntent = Intent("permission_receiver")
            LocalBroadcastManager.getInstance(this@CommonActivity).sendBroadcast(broadcastIntent)
        }
        // A context that is not an Activity throws ClassCastException here.
        if (!dialog.isShowing && !(context as Activity).isFinishing) dialog.show()
    }

    /**
     * Shows a single-button info dialog. closeActivity and closeAffinity choose what OK does after
     * dismissing; with both true, finish runs and then finishAffinity closes the rest of the
     * task's activities.
     */
    fun UserInfoDialog(
        context: Context,
        title: String,
        message: String?,
        closeActivity: Boolean,
        closeAffinity: Boolean
    ) {
        // The old dialog is dismissed only when the context is a live Activity; otherwise the
        // reference is simply overwritten below.
        if (context is Activity) {
            if (!context.isFinishing && !context.isDestroyed) {
                if (mDialog != null) {
                    if (mDialog!!.isShowing && !isFinishing) {
                        mDialog!!.dismiss()
                    }
                }
            }
        }
        // A new dialog is always built, even if an identical one was showing.
        mDialog = Dialog(context)
        mDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog!!.setContentView(R.layout.dialog_user_info)
        mDialog!!.setCancelable(false)
        mDialog!!.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val txtHeading = mDialog!!.findViewById<CustomFontTextView>(R.id.txtHeading)
        txtHeading.text = title
        val txtMessage = mDialog!!.findViewById<CustomFontTextView>(R.id.txtMessage)
        txtMessage.text = message
        // Reads mDialog when clicked, so it acts on whichever dialog the field holds at that
        // moment.
        mDialog!!.findViewById<CustomFontTextView>(R.id.txtOk).setOnClickListener {
            if (mDialog != null) {
                if (mDialog!!.isShowing && !isFinishing) {
                    mDialog!!.dismiss()
                }
            }
            if (closeActivity) {
                finish()
            }
            if (closeAffinity) {
                finishAffinity()
            }
        }
        // As in LocationPermissionDialog, the context must be an Activity.
        if (!mDialog!!.isShowing && !(context as Activity).isFinishing) mDialog!!.show()
    }

    /**
     * checking whether fine location permission is granted
     */
    fun checkLocationPermission(): Boolean {
        // Used as the gate in every location method here, so without the grant they do nothing.
        return (ContextCompat.checkSelfPermission(
            this@CommonActivity, Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED)
    }

    /**
     * Showing server error message
     */
    fun errorMessageDisplay() {
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one, normally the main thread. The body runs 100 ms later.
        Handler().postDelayed(Runnable {
            val activity = this@CommonActivity
            // A code of 0 means no HTTP error was stored, so the transport failure text in
            // "onFailureError" is shown instead. That string must be present, or the !! throws.
            val errorCode = SessionManager.getInt(this@CommonActivity, "proxyErrorCode")
            if (errorCode.toString().isEmpty() || errorCode == 0) {
                val onFailureError =
                    SessionManager.getString(this@CommonActivity, "onFailureError")!!
                Logcat.e("errorMessageDisplay", onFailureError)
                // Matches substrings in order. For example "java.net.SocketTimeoutException:
                // timeout" hits the first group and shows network_unstable instead of the raw
                // text.
                if (onFailureError.contains("IOException") || onFailureError.contains(
                        "UnknownHostException"
                    ) || onFailureError.contains(
                        "SocketTimeoutException"
                    )
                ) {
                    val msg = activity.getString(R.string.alert)
                    activity.UserInfoDialog(
                        activity,
                        msg,
                        activity.getString(R.string.network_unstable),
                        false,
                        false
                    )
                } else if (onFailureError.contains("Connection reset by peer") || onFailureError.contains(
                        "unexpected end of stream on Connection"
                    ) || onFailureError.contains("Connection closed by peer")
                ) {
                    val msg = activity.getString(R.string.alert)
                    activity.UserInfoDialog(
                        activity,
                        msg,
                        activity.getString(R.string.server_down_msg),
                        false,
                        false
                    )
                } else {
                    val msg = activity.getString(R.string.alert)
                    // Any other failure text is shown to the user as it was stored.
                    activity.UserInfoDialog(activity, msg, onFailureError, false, false)
                }
            } else {
                // Here the code is non-zero, so "proxyErrorMessage" must be present for the !! to
                // pass.
                val onFailureMessage = SessionManager.getString(
                    this@CommonActivity,
                    "proxyErrorMessage"
                )!!
                Logcat.e("errorMessageDisplay", onFailureMessage)
                // Code 502 always shows server_down_msg, whatever message was stored.
                if (errorCode == 502) {
                    val msg = activity.getString(R.string.alert)
                    activity.UserInfoDialog(
                        activity,
                        msg,
                        activity.getString(R.string.server_down_msg),
                        false,
                        false
                    )
                } else {
                    // For example code 500 with message "Bad input" shows "Server error: Bad
                    // input", while an empty message gives "Server error: Unknown error".
                    if (onFailureMessage.isNotEmpty()) {
                        val msg = activity.getString(R.string.alert)
                        activity.UserInfoDialog(
                            activity,
                            msg,
                            "Server error: $onFailureMessage",
                            false,
                            false
                        )
                    } else {
                        val msg = activity.getString(R.string.alert)
                        activity.UserInfoDialog(
                            activity,
                            msg,
                            "Server error: Unknown error",
                            false,
                            false
                        )
                    }
                }
            }
            // All three keys are cleared after the dialog is shown, so a later call does not
            // repeat this error.
            SessionManager.putInt(this@CommonActivity, "proxyErrorCode", 0)
            SessionManager.removeString(this@CommonActivity, "proxyErrorMessage")
            SessionManager.removeString(this@CommonActivity, "onFailureError")
        }, 100)
    }

    /**
     * dismiss dialog
     */
    fun hiderLoader() {
        // Calling it with no loader held does nothing. Setting the field to null lets showLoader
        // tell that no loader is open.
        try {
            if (mProgressDialog != null) {
                if (mProgressDialog!!.isShowing) {
                    mProgressDialog!!.dismiss()
                }
                mProgressDialog = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * initializing all variables for getting location
     */
    fun initLocation() {
        // Network availability is sampled once here. Turning the provider on later does not change
        // isNetworkEnabled until initLocation runs again.
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (locationManager != null) {
            isNetworkEnabled = locationManager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        }
        try {
            // The fused client is assigned before the lateinit fields. If a later line throws,
            // mFusedLocationClient can be set while the others stay uninitialized.
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
            mSettingsClient = LocationServices.getSettingsClient(this)
            mLocationCallback = object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult) {
                    super.onLocationResult(locationResult)

                    // Stores the newest fix before updateLocationUI reads it.
                    mCurrentLocation = locationResult.lastLocation
                    updateLocationUI()
                }
            }
            mLocationRequest = LocationRequest()
            mLocationRequest.interval = UPDATE_INTERVAL_IN_MILLISECONDS
            mLocationRequest.fastestInterval = FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS
            // High accuracy at 30 s intervals, accepting updates as often as every 5 s.
            mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            // The settings request is built from the same LocationRequest, so the settings check
            // in startLocationUpdates tests exactly what will be requested.
            val builder = LocationSettingsRequest.Builder()
            builder.addLocationRequest(mLocationRequest)
            mLocationSettingsRequest = builder.build()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * From API 28 the LocationManager flag is used. Older versions read LOCATION_MODE, where a
     * missing value falls back to LOCATION_MODE_OFF and so gives false.
     */
    open fun isLocationEnabled(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val locationManager: LocationManager =
                getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return locationManager.isLocationEnabled

        } else {
            return Settings.Secure.getInt(
                contentResolver,
                Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF
            ) != Settings.Secure.LOCATION_MODE_OFF
        }
    }

    /**
     * initLocation must come first, because the permission-grant callback starts updates that use
     * the lateinit fields it sets.
     */
    fun locationDisplay(fromWhere: String) {
        initLocation()
        requestLocationPermission(fromWhere)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 101 comes only from openSettings. Updates restart regardless of resultCode, and each
        // method re-checks permission itself.
        if (requestCode == 101) {
            startLocationUpdates()
            updateLocationUI()
        }
    }

    /**
     * FLAG_SECURE blocks screenshots and display on non-secure screens for every screen of the
     * app.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
    }

    /**
     * stored location information on onSaveInstanceState
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        try {
            // The fix is saved only while permission is held, under the key "last_known_location";
            // a null fix is saved as null.
            if (checkLocationPermission()) {
                outState.putParcelable("last_known_location", mCurrentLocation)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showLoader(message: String) {
        try {
            // Any loader already showing is removed first, so only one is held in mProgressDialog.
            hiderLoader()
            mProgressDialog = Dialog(this@CommonActivity)
            mProgressDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            mProgressDialog!!.setContentView(R.layout.dialog_progress)
            mProgressDialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            // This background replaces the transparent one set just above.
            mProgressDialog!!.window!!.setBackgroundDrawable(
                applicationContext.resources.getDrawable(R.drawable.shape_bg_color_rect)
            )
            mProgressDialog!!.setCancelable(false)
            mProgressDialog!!.setCanceledOnTouchOutside(false)

            val txt_loader_title =
                mProgressDialog!!.findViewById<CustomFontTextView>(R.id.txt_loader_title)
            txt_loader_title.text = message

            // The dialog is not shown once the activity is finishing, but it is still kept in
            // mProgressDialog for hiderLoader.
            if (!this@CommonActivity.isFinishing) mProgressDialog!!.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * start for getting location updates
     */
    fun startLocationUpdates() {
        // The settings check runs before subscribing. If the settings are not met, no updates are
        // requested and the failure listener decides what to do.
        try {
            if (checkLocationPermission()) {
                mSettingsClient.checkLocationSettings(mLocationSettingsRequest)
                    .addOnSuccessListener(this, object : OnSuccessListener<LocationSettingsResponse?> {
                        @SuppressLint("MissingPermission")
                        override fun onSuccess(response: LocationSettingsResponse?) {
                            Logcat.e("onSuccess_Location", "Started location updates!")
                            // Looper.myLooper() is the thread running this success listener, so
                            // location results are delivered on that same thread.
                            mFusedLocationClient!!.requestLocationUpdates(
                                mLocationRequest,
                                mLocationCallback, Looper.myLooper()
                            )

                        }
                    })
                    .addOnFailureListener(this, object : OnFailureListener {
                        override fun onFailure(e: Exception) {
                            // The status code comes from casting the failure to ApiException;
                            // codes other than the two handled below are ignored.
                            val statusCode: Int = (e as ApiException).statusCode
                            when (statusCode) {
                                LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                                    Logcat.i(
                                        "Location",
                                        "Location settings are not satisfied. Attempting to upgrade location settings "
                                    )
                                    try {
                                        // While "locationCancelled" is stored as true, the system
                                        // dialog to turn on location is not offered again.
                                        if (!SessionManager.getBoolean(
                                                this@CommonActivity,
                                                "locationCancelled"
                                            )
                                        ) {
                                            val rae: ResolvableApiException =
                                                e as ResolvableApiException
                                            rae.startResolutionForResult(
                                                this@CommonActivity,
                                                REQUEST_CHECK_SETTINGS
                                            )
                                        }
                                    } catch (sie: IntentSender.SendIntentException) {
                                        Logcat.i(
                                            "Location",
                                            "PendingIntent unable to execute request."
                                        )
                                    }
                                }
                                // This case cannot be fixed from a dialog, so it is only logged
                                // and no updates start.
                                LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                                    val message = "Location settings are inadequate, and cannot be " +
                                            "fixed here. Fix in Settings."
                                    Logcat.e("Location", message)
                                }
                            }
                        }
                    })
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * stopping location updates
     */
    fun stopLocationUpdates() {
        try {
            // Runs only when a client exists, which is after initLocation has set it; completion
            // is just logged.
            if (checkLocationPermission()) {
                if (mFusedLocationClient != null) {
                    mFusedLocationClient!!.removeLocationUpdates(mLocationCallback)
                        .addOnCompleteListener(this,
                            OnCompleteListener<Void?> {
                                Logcat.e("onComplete_Location", "Location updates stopped!")
                            })
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Updating location information
     */
    fun updateLocationUI() {
        // Prefers the fused fix. Without one it falls back to the network provider's last known
        // location, and if that is also missing, ValidationUtils keeps its earlier values.
        try {
            if (checkLocationPermission()) {
                if (mCurrentLocation != null) {
                    ValidationUtils.latitude = mCurrentLocation!!.latitude
                    ValidationUtils.longitude = mCurrentLocation!!.longitude
                } else {
                    if (isNetworkEnabled) {
                        Logcat.d("Network", "Network")
                        if (locationManager != null) {
                            location =
                                locationManager!!.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                            if (location != null) {
                                ValidationUtils.latitude = location!!.latitude
                                ValidationUtils.longitude = location!!.longitude
                            }
                        }
                    }
                }

                // The stores below run on every call, even when no new fix was found, so they may
                // write the previous coordinates again.
                Logcat.e("Location_lat", "is " + ValidationUtils.latitude)
                Logcat.e("Location_longitude", "is " + ValidationUtils.longitude)
                // Coordinates are saved as strings, for example 12.5 as "12.5", under
                // "lastLatitude" and "lastLongitude".
                SessionManager.putString(
                    this@CommonActivity,
                    "lastLatitude",
                    ValidationUtils.latitude.toString()
                )
                SessionManager.putString(
                    this@CommonActivity,
                    "lastLongitude",
                    ValidationUtils.longitude.toString()
                )
                // The stored device_data object is read, updated and written back, with lat and
                // longt held as strings. Without one, the catch below leaves things as they are.
                val deviceDetailsModel = SessionManager.getObject(
                    this@CommonActivity,
                    "device_data",
                    DeviceDetailsModel::class.java
                )!!
                deviceDetailsModel.lat = ValidationUtils.latitude.toString()
                deviceDetailsModel.longt = ValidationUtils.longitude.toString()
                // Writes the updated object back under the same key, replacing the stored copy.
                SessionManager.putObject(this@CommonActivity, "device_data", deviceDetailsModel)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
}
