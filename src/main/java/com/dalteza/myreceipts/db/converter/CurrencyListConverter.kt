/*
 * Converts a string list to a JSON text column and back for Room, using the type from
 * CurrencyListTypeToken; null maps to null both ways, and a list ["A","B"] is stored as that JSON
 * array text.
 */
package com.dalteza.myreceipts.db.converter

import androidx.room.TypeConverter
import com.dalteza.myreceipts.activity.CurrencyListTypeToken
import com.google.gson.Gson
import java.util.ArrayList

class CurrencyListConverter {
    @TypeConverter
    fun fromList(currencies: ArrayList<String>?): String? {
        if (currencies == null) {
            return null
        }
        return Gson().toJson(currencies, CurrencyListTypeToken().type)
    }

    @TypeConverter
    fun toList(value: String?): ArrayList<String>? {
        if (value == null) {
            return null
        }
        // Gson builds an ArrayList for the List type of the token.
        return Gson().fromJson(value, CurrencyListTypeToken().type)
    }
}
