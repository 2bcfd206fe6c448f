/*
 * Callbacks a view holder gets when an item drag is selected or cleared.
 */
package com.dalteza.myreceipts.Interfaces

interface ItemTouchHelperViewHolder {
    fun onItemSelected()
    fun onItemClear()
}
