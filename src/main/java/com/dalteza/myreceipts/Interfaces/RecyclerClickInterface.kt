/*
 * Callbacks for item clicks, keyed item clicks and delete clicks, by position.
 */
package com.dalteza.myreceipts.Interfaces

interface RecyclerClickInterface {
    fun onItemClicked(pos: Int)
    fun onItemClicked(position: Int, key: String, value: String, dialogType: String)
    fun onDeleteClicked(pos: Int)
}
