/*
 * Shows a list of currency strings, each with a checkbox, and tracks which rows are checked in a
 * SparseBooleanArray keyed by adapter position. Toggling a box records or removes that position
 * and reports it to the RecyclerClickInterface as onItemClicked or onDeleteClicked. getSelectedIds
 * exposes the current set, and removeSelection clears it and rebinds every row.
 */
package com.dalteza.myreceipts.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalteza.myreceipts.Interfaces.RecyclerClickInterface
import com.dalteza.myreceipts.R
import com.dalteza.myreceipts.utils.custom_fonts.CustomFontTextView

import java.util.ArrayList

class CurrencyListAdapter() : RecyclerView.Adapter<CurrencyListAdapter.ItemViewHolder>() {
    var context: Context? = null
    var mArrayList: ArrayList<String>? = null
    var mRecyclerClickInterface: RecyclerClickInterface? = null
    /**
     * Holds only checked positions; an unchecked position is deleted rather than stored as false.
     */
    var mSelectedItemsIds: SparseBooleanArray? = null

    constructor(context: Context, arrayList: ArrayList<String>, recyclerClickInterface: RecyclerClickInterface) : this() {
        this.context = context
        this.mArrayList = arrayList
        this.mSelectedItemsIds = SparseBooleanArray()
        this.mRecyclerClickInterface = recyclerClickInterface
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mTxtName: TextView = itemView.findViewById<CustomFontTextView>(R.id.textView)
        val mCheckBox: CheckBox = itemView.findViewById(R.id.checkBox)
    }

    /**
     * Keeps the selection set and the callback in step: checking position 3 puts 3 as true and
     * calls onItemClicked(3), while unchecking deletes 3 and calls onDeleteClicked(3).
     */
    private fun checkCheckBox(position: Int, value: Boolean) {
        if (value) {
            mSelectedItemsIds!!.put(position, true)
            mRecyclerClickInterface!!.onItemClicked(position)
        } else {
            mSelectedItemsIds!!.delete(position)
            mRecyclerClickInterface!!.onDeleteClicked(position)
        }

    }

    override fun getItemCount(): Int {
        return mArrayList!!.size
    }

    fun getSelectedIds(): SparseBooleanArray? {
        return mSelectedItemsIds
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.mTxtName.text = mArrayList!![position]
        // A recycled holder still carries the previous row's listener; clearing it first stops the
        // isChecked assignment below from firing checkCheckBox for the old position.
        holder.mCheckBox.setOnCheckedChangeListener(null)
        // get returns false for a position that is not in the array, so unselected rows show
        // unchecked.
        holder.mCheckBox.isChecked = mSelectedItemsIds!!.get(position)
        holder.mCheckBox.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // position is captured at bind time, so the selection is tied to the index, not to
                // the string stored there.
                checkCheckBox(position, isChecked)
            }

        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.item_currency_list, parent, false)
        return ItemViewHolder(v)
    }

    /**
     * Replacing the array clears every selection without calling the interface, because rebinding
     * sets isChecked while the listener is detached.
     */
    fun removeSelection() {
        mSelectedItemsIds = SparseBooleanArray()
        notifyDataSetChanged()
    }
}
