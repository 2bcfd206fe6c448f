/*
 * Keeps values in a private preferences file named "Permanent", apart from the default file
 * SessionManager uses, so SessionManager.clear leaves them in place. Unlike SessionManager, it
 * accepts null contexts, keys and values. A null context means the application context, a null key
 * or value becomes the empty string, and objects are stored as Gson JSON text. Writes use apply(),
 * so they reach memory at once and disk later.
 */
package com.dalteza.myreceipts.utils

import android.content.Context
import android.content.SharedPreferences

import com.dalteza.myreceipts.api_controller.MyApplication
import com.google.gson.Gson

object SessionManagerPermanent {

    private fun getEditor(context: Context): SharedPreferences.Editor {
       val sharePreferences = getSharePreferences(context)
       val editor = sharePreferences!!.edit()
        return editor
   }

   /**
    * MODE_PRIVATE limits the file to this app; the !! calls throw if MyApplication has no instance
    * or context.
    */
   private fun getSharePreferences(context: Context?): SharedPreferences?{
       var context = context
       if (context==null)
           context = MyApplication.instance!!.appContext!!
       return context.getSharedPreferences("Permanent" ,Context.MODE_PRIVATE)
   }

    private fun checkForNullKey(key: String?): String {
        return key ?: ""
    }
    private fun checkForNullValue(value: String?): String {
        return value ?: ""
    }
    fun clear(context: Context){
       getEditor(context).clear().apply()
    }
    fun removeString(context: Context, key: String?){
        // Unlike the other methods, key reaches remove without passing through checkForNullKey.
        getEditor(context).remove(key).apply()

    }

    /**
     * Example: a null key reads and writes the entry stored under "", so getInt(null, null)
     * returns 0 until putInt(null, null, 5) makes it return 5.
     */
    fun getBoolean(context: Context?, key: String?): Boolean {
        val sharePreferences = getSharePreferences(context)!!
        return sharePreferences.getBoolean(checkForNullKey(key), false)
    }

    fun getInt(context: Context?, key: String?): Int {
        val sharePreferences = getSharePreferences(context)!!
        return sharePreferences.getInt(checkForNullKey(key), 0)
    }
    /**
     * A missing key gives "", which Gson turns into null, so null is returned.
     */
    fun <T> getObject(context: Context?, key: String?, classOfT: Class<T>?): T? {
        val json = getString(context, key)
        return Gson().fromJson(json, classOfT)
    }

    fun getString(context: Context?, key: String?): String? {
        val sharePreferences = getSharePreferences(context)!!
        return sharePreferences.getString(checkForNullKey(key), "")
    }
    fun putBoolean(context: Context?, key: String?, flag: Boolean) {
        val sharePreferences = getSharePreferences(context)!!
        sharePreferences.edit().putBoolean(checkForNullKey(key), flag).apply()
    }

    fun putInt(context: Context?, key: String?, value: Int) {
        val sharePreferences = getSharePreferences(context)!!
        sharePreferences.edit().putInt(checkForNullKey(key), value).apply()
    }

    /**
     * A null obj serializes as "null", which getObject reads back as null.
     */
    fun putObject(context: Context?, key: String?, obj: Any?) {
        val gson = Gson()
        putString(context, checkForNullKey(key), gson.toJson(obj))
    }

    fun putString(context: Context?, key: String?, value: String?) {
        val sharePreferences = getSharePreferences(context)!!
        sharePreferences.edit().putString(checkForNullKey(key), checkForNullValue(value)).apply()
    }

}
