/*
 * Lets Room keep a nullable list of nullable byte arrays in one column as JSON text and rebuild it
 * on read, passing null through both ways.
 */
package com.dalteza.myreceipts.db.converter

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class ByteArrayConverter {
    @TypeConverter
    fun fromList(imgs: ArrayList<ByteArray?>?): String? {
        if (imgs == null) {
            return null
        }
        val gson = Gson()
        // TypeToken keeps the generic element type for Gson.
        val type = object : TypeToken<ArrayList<ByteArray?>?>() {}.type
        return gson.toJson(imgs, type)
    }

    @TypeConverter
    fun toList(sImage: String?): ArrayList<ByteArray?>? {
        if (sImage == null) {
            return null
        }
        val gson = Gson()
        val type = object : TypeToken<ArrayList<ByteArray?>?>() {}.type
        return gson.fromJson(sImage, type)
    }
}
