/*
 * Orders receipts by description using case-sensitive string comparison; a null description
 * throws.
 */
package com.dalteza.myreceipts.home

import com.dalteza.myreceipts.db.entity.ReceiptEntity

object ExpenseDescriptionComparator : Comparator<ReceiptEntity> {
    override fun compare(entity: ReceiptEntity, other: ReceiptEntity): Int {
        return entity.expenseDescription!!.compareTo(other.expenseDescription!!)
    }

}
