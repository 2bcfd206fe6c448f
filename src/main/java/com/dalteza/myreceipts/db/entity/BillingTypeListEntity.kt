/*
 * Room row for the billing type table; each property maps to a column of the same name, and every
 * field may be null.
 */
package com.dalteza.myreceipts.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A null id on insert lets SQLite assign the next key.
 */
@Entity(tableName = "billing_type_table")
data class BillingTypeListEntity(
    @PrimaryKey(autoGenerate = true) val id: Int?,
    @ColumnInfo(name = "effectiveDate") val effectiveDate: String?,
    @ColumnInfo(name = "billdefaultFlag") val billdefaultFlag: String?,
    @ColumnInfo(name = "effeStatus") val effeStatus: String?,
    @ColumnInfo(name = "billDesc") val billDesc: String?,
    @ColumnInfo(name = "billerCode") val billerCode: String?,
    @ColumnInfo(name = "billshort") val billshort: String?,
    @ColumnInfo(name = "categoryType") val categoryType: String?
)
