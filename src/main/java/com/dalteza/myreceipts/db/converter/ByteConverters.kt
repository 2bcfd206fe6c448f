package com.dalteza.myreceipts.db.converter

import androidx.room.TypeConverter
import com.google.gson.Gson

class ByteConverters {

    /**
     * The JSON text null gives a null list.
     */
    @TypeConverter
    fun jsonToList(value: String): List<ByteArray>? =
        Gson().fromJson(value, Array<ByteArray>::class.java)?.toList()

    /**
     * A null list is written as the JSON text null.
     */
    @TypeConverter
    fun listToJson(value: List<ByteArray>?): String = Gson().toJson(value)
}
