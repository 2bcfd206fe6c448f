/*
 * Shows the chosen images in a RecyclerView, with a checkbox on each row, and tracks which rows
 * are checked in a SparseBooleanArray keyed by adapter position. Each check or uncheck updates
 * that array first and then reports the position to the RecyclerClickInterface. Callers must use
 * the secondary constructor, because the no-argument one leaves the list, context, selection and
 * callback null, and the `!!` accesses would then throw. removeSelection clears every check
 * without firing any callbacks.
 */
package com.dalteza.myreceipts.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dalteza.myreceipts.Interfaces.RecyclerClickInterface
import com.dalteza.myreceipts.R
import com.dalteza.myreceipts.model.SelectedImagesModel
import com.dalteza.myreceipts.utils.ValidationUtils

class SelectedImagesAdapter() : RecyclerView.Adapter<SelectedImagesAdapter.ItemViewHolder>() {

    internal var context: Context? = null
    /**
     * Holds only true entries, because unchecking deletes the key; a missing key reads as false
     * when onBindViewHolder looks it up.
     */
    private var mSelectedItemsIds: SparseBooleanArray? = null
    var mSelectedImagesList: ArrayList<SelectedImagesModel>? = null
    var mRecyclerClickInterface: RecyclerClickInterface?=null


    /**
     * Sets all the state that the adapter's `!!` reads depend on; the list is kept by reference,
     * not copied.
     */
    constructor(context: Context, selectedImagesList: ArrayList<SelectedImagesModel>, recyclerClickInterface: RecyclerClickInterface) : this() {
        this.context = context
        this.mSelectedImagesList = selectedImagesList
        mSelectedItemsIds = SparseBooleanArray()
        mRecyclerClickInterface=recyclerClickInterface
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.item_selected_image, parent, false)

        return ItemViewHolder(v)
    }


    override fun getItemCount(): Int {
        // The row count follows the caller's list, so the caller must notify the adapter after
        // changing that list.
        return mSelectedImagesList!!.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {

        // Glide loads whatever ValidationUtils returns for the row's imagePath, and shows
        // ic_empty_image until the load finishes.
        Glide.with(context!!)
            .asBitmap()
            .load(ValidationUtils.convertImagePathToBitMap(mSelectedImagesList!![position].imagePath))
            .apply(RequestOptions().placeholder(R.drawable.ic_empty_image))
               .into(holder.mImage)




        //detach the listener of a recycled holder so setting the state below doesn't fire it
        holder.mCheckBox.setOnCheckedChangeListener(null)

        //configure the isChecked field here
        holder.mCheckBox.isChecked = mSelectedItemsIds!![position]

        //set the checked change listener here
        holder.mCheckBox.setOnCheckedChangeListener { buttonView, isChecked -> checkCheckBox(position, isChecked) }
    }

    /**
     * call by listener. Used to perform checkbox checked change listener tasks here
     */
    private fun checkCheckBox(position: Int, isChecked: Boolean) {

        // For example, checking row 3 stores key 3 and then calls onItemClicked(3).
        if (isChecked) {
            mSelectedItemsIds!!.put(position, true)
            mRecyclerClickInterface!!.onItemClicked(position)

        } else {
            // Deleting instead of storing false keeps size() equal to the number of checked rows.
            mSelectedItemsIds!!.delete(position)
            mRecyclerClickInterface!!.onDeleteClicked(position)
        }


    }


    /**
     * Returns the live array, not a copy; after removeSelection a reference taken earlier no
     * longer tracks the adapter.
     */
    fun getSelectedIds(): SparseBooleanArray? {
        return mSelectedItemsIds
    }

    fun removeSelection() {
        // The fresh array plus a full rebind shows every row unchecked. onBindViewHolder detaches
        // the listener before setting the state, so no onDeleteClicked calls fire.
        mSelectedItemsIds = SparseBooleanArray()
        notifyDataSetChanged()
    }

    /**
     * Looks up the image and checkbox once for each inflated row; rebinding reuses them.
     */
    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    {
        val mImage: ImageView = itemView.findViewById(R.id.imgSelected)
        val mCheckBox: CheckBox = itemView.findViewById(R.id.checkBox)

    }

}
