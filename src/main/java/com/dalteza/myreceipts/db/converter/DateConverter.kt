/*
 * Room converters that store a Date as its epoch milliseconds and rebuild it on read; null stays
 * null.
 */
package com.dalteza.myreceipts.db.converter

import androidx.room.TypeConverter
import java.util.Date

object DateConverter {
    @TypeConverter
    fun toDate(timestamp: Long?): Date? {
        return timestamp?.let { Date(it) }
    }

    @TypeConverter
    fun toTimestamp(date: Date?): Long? {
        return date?.time
    }
}
