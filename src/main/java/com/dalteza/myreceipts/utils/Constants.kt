/*
 * Gathers string keys and Int codes shared across the app in one companion object, read as
 * Constants.NAME. Each is a const val, so its value is copied into every use site at compile time.
 * Several names share one value, so either name reaches the same key.
 */
package com.dalteza.myreceipts.utils

interface Constants {

    companion object {
        /**
         * These Int codes all differ from one another and from PERMISSION_GRANTED and ERROR, so
         * one handler can match on value alone.
         */
        const val REQUEST_CODE = 2000
        const val FETCH_STARTED = 2001
        const val FETCH_COMPLETED = 2002
        /**
         * Differs in value from ConstantsAPI.SEQ_NUMBER, so the qualifier decides which key is
         * used.
         */
        const val SEQ_NUMBER = "incrementKey"
        const val SEQ_NUMBER_DATE = "incrementDate"
        const val TRANSACTIONDETAILS = "Transaction Details"
        const val SELECTED_ID = "selectedID"
        const val BENEFICIARY_DAETAILS = "beneficiary_details"

        const val IS_FROM_UPDATE = "isFromUpdate"
        const val IS_DEMO_DONE = "isDemoDone"
        const val IS_LOGOUT = "isLogout"

        /**
         * The leading dot makes this a hidden name on Unix-like file systems, Android storage
         * included.
         */
        const val GALLERY_DIRECTORY_NAME = ".Acme myReceipts"

        const val INTENT_EXTRA_IMAGES = "selectedImages"
        const val INTENT_EXTRA_LIMIT = "limit"
        const val DEFAULT_LIMIT = 10
        const val INTENT_EXTRA_ALBUM = "album"
        const val MESSAGE = "message"
        const val INFO = "info"
        /**
         * DEVICE_INFO, DEVICE_TOKEN, DEVICE_TYPE and DEVICE_UID hold the same strings as the
         * matching REQUEST_KEY_ names below, so editing only one of a pair makes them drift apart.
         */
        const val DEVICE_INFO = "device-info"
        const val IP_ADDRESS = "ip_address"
        const val DEVICE_TOKEN = "device-token"
        const val DEVICE_TYPE = "device-type"
        const val DEVICE_UID = "device-uid"
        /**
         * Multi-word REQUEST_KEY_ strings use hyphens and REQUEST_VALUE_ strings use underscores,
         * as in ip-address against ip_address, so the two groups share no string.
         */
        const val REQUEST_KEY_ENCRYPT_DATA = "encrypted"
        const val REQUEST_KEY_ENCRYPT_ACCEPT = "Accept"
        const val REQUEST_KEY_AUTH_TOKEN = "auth-token"
        const val REQUEST_KEY_SESSION_TOKEN = "session-token"
        const val REQUEST_KEY_CONTENT_TYPE = "Content-Type"
        const val REQUEST_KEY_LANGUAGE = "language"
        const val REQUEST_KEY_SESSION_EXPIRED = "session-expired"
        /**
         * Same string as REQUEST_KEY_SESSION_EXPIRED.
         */
        const val SESSION_EXPIRED = "session-expired"
        const val REQUEST_KEY_DEVICE_IP_ADDRESS = "ip-address"
        const val REQUEST_VALUE_IP_ADDRESS = "ip_address"
        const val REQUEST_VALUE_SESSION_TOKEN = "session_token"
        const val REQUEST_VALUE_AUTH_TOKEN = "auth_token"
        const val REQUEST_KEY_DEVICE_TOKEN = "device-token"
        const val REQUEST_VALUE_FCM_TOKEN = "device_id"
        const val REQUEST_KEY_DEVICE_TYPE = "device-type"
        const val REQUEST_KEY_DEVICE_UID = "device-uid"
        const val REQUEST_KEY_DEVICE_INFO = "device-info"
        const val REQUEST_VALUE_ANDROID_ID = "device_uid"
        const val IS_FROM_FIRST_DEMO = "isFromFirstDemo"

        const val IS_LOCATION_DENIED = "isLocationPerDenied"
        const val PERMISSION_GRANTED = 1001
        const val ALERT = "Alert"
        const val ERROR = 2005
        const val MSG_SUCCESS = "Success"
        const val MSG_ERROR = "Error"
        const val ERROR_CODE = "ERROR"
        const val DEVICEDATA = "device_data"
        const val LAST_USER_ID = "user_id"
        const val LAST_USED_SSID = "last_used_ssid"
        const val LAST_LATITUDE = "lastLatitude"
        const val LAST_LONGITUDE = "lastLongitude"
        const val LAST_LOGIN_DATE = "last_login_date"
        const val IS_MULTI_RECEIPTS_CAPTURE_ON_OFF = "isMultiReceiptsOnOff"
        const val IS_DONT_SHOW_AGAIN = "isDontShowAgain"

        const val PROXY_ERROR_CODE = "proxyErrorCode"
        const val PROXY_ERROR_MSG = "proxyErrorMessage"
        const val ON_FAILURE_ERROR = "onFailureError"
        const val ACTION_RECEIVER_PERMISSION = "permission_receiver"
    }

}
