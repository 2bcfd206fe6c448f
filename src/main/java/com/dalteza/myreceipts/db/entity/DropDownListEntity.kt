/*
 * Room row for the dropdown list table, holding a key, value, category and top-item flag, all
 * nullable.
 */
package com.dalteza.myreceipts.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Pass a null id so SQLite assigns one.
 */
@Entity(tableName = "dropdownlist_table")
data class DropDownListEntity(
    @PrimaryKey(autoGenerate = true) val id: Long?,
    @ColumnInfo(name = "itemKey") val itemKey: String?,
    @ColumnInfo(name = "itemValue") val itemValue: String?,
    @ColumnInfo(name = "itemCategory") val itemCategory: String?,
    @ColumnInfo(name = "isTopItem") val isTopItem: Boolean?
)
