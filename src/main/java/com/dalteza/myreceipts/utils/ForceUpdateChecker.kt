package com.dalteza.myreceipts.utils

import android.content.Context
import android.text.TextUtils
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Checks if there's a new update is available using the Google Firebase Remoteconfig service and
 * notifies to update the app.
 */
/**
 * Use the Builder class instead.
 */
class ForceUpdateChecker private constructor(
    private val context: Context,
    /**
     * Interface for the update checker, called when an update is available.
     */
    private val onUpdateNeededListener: OnUpdateNeededListener?
) {
    /**
     * Builder class to init proper variables.
     */
    class Builder(private val context: Context) {
        private var onUpdateNeededListener: OnUpdateNeededListener? = null

        fun onUpdateNeeded(onUpdateNeededListener: OnUpdateNeededListener): Builder {
            this.onUpdateNeededListener = onUpdateNeededListener
            return this
        }

        fun build(): ForceUpdateChecker {
            return ForceUpdateChecker(context, onUpdateNeededListener)
        }

        /**
         * Builds and runs check at once. Without onUpdateNeeded, nothing is reported.
         */
        fun check(): ForceUpdateChecker {
            val forceUpdateChecker = build()
            forceUpdateChecker.check()
            return forceUpdateChecker
        }

    }

    /**
     * Reads Firebase Remoteconfig values for force update.
     */
    fun check() {
        // Reads the currently active config values and starts no fetch, so the result reflects
        // whatever was last activated.
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        Logcat.e("remoteConfig",remoteConfig.getString(KEY_UPDATE_REQUIRED)+"..."+remoteConfig.getString(KEY_CURRENT_VERSION_CODE))
        // Only "true" in any letter case proceeds. Any other value ends the check silently.
        if (remoteConfig.getString(KEY_UPDATE_REQUIRED).equals("true", ignoreCase = true)) {
            val currentVersionCode = remoteConfig.getString(KEY_CURRENT_VERSION_CODE)
            val appVersion = "-1"
            Logcat.e("ash","appVersion" + !(TextUtils.equals(currentVersionCode, appVersion) || onUpdateNeededListener == null))
            // The listener is optional. With null, the comparison still runs but nobody is
            // notified.
            if (! TextUtils.equals(currentVersionCode, appVersion)
                && onUpdateNeededListener != null
            ) {
                Logcat.e("ash","entering  onupdatelstner"+currentVersionCode)
                // Receives the remote version code string unchanged, not parsed as a number.
                onUpdateNeededListener.onUpdateNeeded(currentVersionCode)
            }
        }
    }

    interface OnUpdateNeededListener {
        fun onUpdateNeeded(versionCode: String)
    }

    companion object {
        private val TAG: String = ForceUpdateChecker::class.java.simpleName

        const val KEY_UPDATE_REQUIRED = "force_update_required"
        const val KEY_CURRENT_VERSION_CODE = "force_update_current_version_code"

        fun with(context: Context): Builder {
            return Builder(context)
        }
    }
}
