package com.dalteza.myreceipts.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalteza.myreceipts.Interfaces.ItemTouchHelperViewHolder
import com.dalteza.myreceipts.R
import com.dalteza.myreceipts.model.SearchListModel

/**
 * Single-choice list of sort keys. The row whose keyName equals selectedItem is shown checked. The
 * comparison is exact, case-sensitive string equality.
 */
class SortListAdapter(private val mList: ArrayList<SearchListModel>?, private val selectedItem: String): androidx.recyclerview.widget.RecyclerView.Adapter<SortListAdapter.ItemViewHolder>() {
    /**
     * One flag shared by all rows, not one per row. Every row click flips it, whichever row was
     * clicked.
     */
    var isClicked: Boolean = false

    inner class ItemViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView), ItemTouchHelperViewHolder {
        var mTxtItemName: TextView= itemView.findViewById(R.id.textView)
        var radioButton: RadioButton= itemView.findViewById(R.id.radioButton)

        /**
         * Required by ItemTouchHelperViewHolder; rows show no change when selected or cleared.
         */
        override fun onItemSelected() {

        }

        override fun onItemClear() {

        }
    }

    override fun getItemCount(): Int {
        // mList must not be null here: a null list throws before any row is bound.
        return mList!!.size
    }

    /**
     * Called when RecyclerView needs a new [ViewHolder] of the given type to represent
     * an item.
     *
     *
     * This new ViewHolder should be constructed with a new View that can represent the items
     * of the given type. You can either create a new View manually or inflate it from an XML
     * layout file.
     *
     *
     * The new ViewHolder will be used to display items of the adapter using
     * [.onBindViewHolder]. Since it will be re-used to display
     * different items in the data set, it is a good idea to cache references to sub views of
     * the View to avoid unnecessary [View.findViewById] calls.
     *
     * @param parent The ViewGroup into which the new View will be added after it is bound to
     * an adapter position.
     * @param viewType The view type of the new View.
     *
     * @return A new ViewHolder that holds a View of the given view type.
     * @see .getItemViewType
     * @see .onBindViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // The parent is passed with attachToRoot false, so item_drop_down's layout params apply
        // and RecyclerView attaches the view itself.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_drop_down, parent, false)
        return ItemViewHolder(v)
    }


    /**
     * Called by RecyclerView to display the data at the specified position. This method should
     * update the contents of the [ViewHolder.itemView] to reflect the item at the given
     * position.
     *
     *
     * Note that unlike [android.widget.ListView], RecyclerView will not call this method
     * again if the position of the item changes in the data set unless the item itself is
     * invalidated or the new position cannot be determined. For this reason, you should only
     * use the `position` parameter while acquiring the related data item inside
     * this method and should not keep a copy of it. If you need the position of an item later
     * on (e.g. in a click listener), use [ViewHolder.getAdapterPosition] which will
     * have the updated adapter position.
     *
     * Override [.onBindViewHolder] instead if Adapter can
     * handle efficient partial bind.
     *
     * @param holder The ViewHolder which should be updated to represent the contents of the
     * item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        if (mList != null) {
            holder.mTxtItemName.text = mList[position].keyName

            // Set on every bind, so a reused row does not keep an earlier row's check.
            holder.radioButton.isChecked = mList[position].keyName == selectedItem
        }


        // Setting isChecked to the value it already has is a no-op in CompoundButton, so this does
        // not call the listener again.
        holder.radioButton.setOnCheckedChangeListener { buttonView, isChecked ->
            holder.radioButton.isChecked = isChecked
        }
        // A row click toggles the shared isClicked and applies the result to this row's button.
        holder.itemView.setOnClickListener { v ->
            isClicked = !isClicked
            holder.radioButton.isChecked = isClicked
        }

    }
}
