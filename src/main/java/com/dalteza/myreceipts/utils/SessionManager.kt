/*
 * Reads and writes single values and Gson-serialized objects in the app's default shared
 * preferences, using the application context from MyApplication whenever the caller passes null.
 * Each getter returns a fixed default for a missing key: false, 0, 0 or an empty string. Each
 * write goes through apply(), which updates memory at once and saves to disk in the background.
 * clear and removeString share getEditor; the other methods open their own editor.
 */
package com.dalteza.myreceipts.utils

import android.content.Context
import android.content.SharedPreferences

import androidx.preference.PreferenceManager

import com.dalteza.myreceipts.api_controller.MyApplication
import com.google.gson.Gson

object SessionManager {

    private fun getEditor(context: Context): SharedPreferences.Editor {
        val sharePreferences = getSharePreferences(context)
        val editor = sharePreferences!!.edit()
        return editor
    }

    /**
     * Falls back to the application context when context is null; the !! on instance throws if
     * MyApplication has none.
     */
    private fun getSharePreferences(context: Context?): SharedPreferences? {
        var context= context
        if (context == null) {
            context = MyApplication.instance!!.appContext
        }
        return PreferenceManager.getDefaultSharedPreferences(context)
    }

    /**
     * Maps a null key to the empty string, so null and "" address the same entry.
     */
    private fun checkForNullKey(key: String?): String {
        return key ?: ""
    }

    private fun checkForNullValue(value: String?): String {
        return value ?: ""
    }

    /**
     * Wipes every key in the default preferences file, but not the separate "Permanent" file used
     * by SessionManagerPermanent.
     */
    fun clear(context: Context){
        getEditor(context).clear().apply()
    }

    fun removeString(context: Context, key: String){
        getEditor(context).remove(key).apply()
    }

    fun getBoolean(context: Context, key: String): Boolean {
        val sharePreferences = getSharePreferences(context)!!
        return sharePreferences.getBoolean(checkForNullKey(key), false)
    }

    fun getInt(context: Context, key: String): Int {
        val sharePreferences = getSharePreferences(context)!!
        return sharePreferences.getInt(checkForNullKey(key), 0)
    }

    fun getLong(context: Context, key: String): Long {
        val sharePreferences = getSharePreferences(context)!!
        return sharePreferences.getLong(checkForNullKey(key),0)
    }

    /**
     * For a missing key, getString yields "" and Gson returns null for empty input, so null is
     * returned.
     */
    fun <T> getObject(context: Context?, key: String, classOfT: Class<T>): T? {
        val json = getString(context, key)
        // Stored text that is not valid JSON for classOfT makes Gson throw instead of returning
        // null.
        return Gson().fromJson(json, classOfT)
    }

    fun getString(context: Context?, key: String): String? {
        val sharePreferences = getSharePreferences(context)!!
        return sharePreferences.getString(checkForNullKey(key), "")
    }


    fun putBoolean(context: Context, key: String, flag: Boolean) {
        val sharePreferences = getSharePreferences(context)!!
        sharePreferences.edit().putBoolean(checkForNullKey(key), flag).apply()
    }

    fun putInt(context: Context, key: String, value: Int) {
        val sharePreferences = getSharePreferences(context)!!
        sharePreferences.edit().putInt(checkForNullKey(key), value).apply()
    }

    fun putLong(context: Context, key: String, value: Long) {
        val sharePreferences = getSharePreferences(context)!!
        sharePreferences.edit().putLong(checkForNullKey(key), value).apply()
    }

    fun putObject(context: Context, key: String, obj: Any) {
        val gson = Gson()
        // The object is stored as Gson JSON text, so it must be read back with getObject using a
        // matching class.
        putString(context, checkForNullKey(key), gson.toJson(obj))
    }

    fun putString(context: Context, key: String, value: String) {
        val sharePreferences = getSharePreferences(context)!!
        sharePreferences.edit().putString(checkForNullKey(key), checkForNullValue(value))
            .apply()
    }


}
