/*
 * Maps one receipt to a row of receipts_table; every column but the id is nullable, and the amount
 * and images are kept as plain strings.
 */
package com.dalteza.myreceipts.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "receipts_table")
data class ReceiptEntity(
    @PrimaryKey
    val id: Long,
    @ColumnInfo(name = "date")
    val date: String?,
    @ColumnInfo(name = "paymentType")
    val paymentType: String?,
    @ColumnInfo(name = "amount")
    val amount: String?,
    @ColumnInfo(name = "currency")
    val currency: String?,
    @ColumnInfo(name = "expenseType")
    val expenseType: String?,
    @ColumnInfo(name = "billingType")
    val billingType: String?,
    @ColumnInfo(name = "expenseDescription")
    val expenseDescription: String?,
    @ColumnInfo(name = "nonPerfMerchant")
    val nonPerfMerchant: String?,
    @ColumnInfo(name = "merchant")
    val merchant: String?,
    @ColumnInfo(name = "isSelected")
    var isSelected: Boolean?,
    @ColumnInfo(name = "images")
    val images: String?
)
