/*
 * Orders billing types by billDesc, using case-sensitive natural String order.
 */
package com.dalteza.myreceipts.activity

import com.dalteza.myreceipts.db.entity.BillingTypeListEntity

internal object BillingTypeDescComparator : Comparator<BillingTypeListEntity?> {
    override fun compare(a: BillingTypeListEntity?, b: BillingTypeListEntity?): Int {
        return a?.billDesc!!.compareTo(b?.billDesc!!)
    }
}
