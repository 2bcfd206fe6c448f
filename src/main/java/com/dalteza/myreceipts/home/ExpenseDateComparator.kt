/*
 * Orders receipts by their date strings parsed with the given formatter, earlier dates first; a
 * null or unparseable date throws.
 */
package com.dalteza.myreceipts.home

import android.icu.text.SimpleDateFormat

import com.dalteza.myreceipts.db.entity.ReceiptEntity

class ExpenseDateComparator(private val formatter: SimpleDateFormat) : Comparator<ReceiptEntity> {
    override fun compare(entity: ReceiptEntity, other: ReceiptEntity): Int {
        var date1 = formatter.parse(entity.date!!)
        var date2 = formatter.parse(other.date!!)
        return date1.compareTo(date2)
    }
}
