/*
 * Holds device and location details as nullable text properties. All of them are public except
 * utc_time, which has only a setter.
 */
package com.dalteza.myreceipts.model

/**
 * Device details stored in the session as JSON under "device_data"; the field names are the JSON
 * keys.
 */
class DeviceDetailsModel {
    var ip_add: String? = null
    var uid: String? = null
    var app_version: String? = null
    var os_version: String? = null
    var device_type: String? = null
    /**
     * lat and longt hold the position as text, not numbers.
     */
    var lat: String? = null
    var longt: String? = null
    var versionincremental: String? = null
    var versionsdknumber: String? = null
    var board: String? = null
    var bootloader: String? = null
    var brand: String? = null
    var cpu_abi: String? = null
    var cpu_abi2: String? = null
    var display: String? = null
    var fingerprint: String? = null
    var hardware: String? = null
    var host: String? = null
    var id: String? = null
    var manufacturer: String? = null
    var model: String? = null
    var product: String? = null
    var serial: String? = null
    var radio: String? = null
    var tags: String? = null
    var time: String? = null
    var type: String? = null
    var unknown: String? = null
    var user: String? = null
    var versionNumber: String? = null
    /**
     * This field is private with only the setter below, so other code can set it but cannot read
     * it through a getter.
     */
    private var utc_time: String? = null

    fun setutc_time(utc_time: String?) {
        this.utc_time = utc_time
    }
}
