/*
 * Orders drop-down entries by itemValue, using case-sensitive natural String order.
 */
package com.dalteza.myreceipts.activity

import com.dalteza.myreceipts.db.entity.DropDownListEntity

internal object DropDownItemValueComparator : Comparator<DropDownListEntity?> {
    override fun compare(a: DropDownListEntity?, b: DropDownListEntity?): Int {
        return a?.itemValue!!.compareTo(b?.itemValue!!)
    }
}
