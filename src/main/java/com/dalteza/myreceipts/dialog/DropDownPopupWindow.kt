/*
 * Shows a centered popup that lists DropDownListEntity items, lets the user filter them by typing,
 * and reports the tapped item's key and value through RecyclerClickInterface before closing. All
 * setup runs at construction: init reads the screen size, then loadData inflates the layout, shows
 * the window and fills the list. Each search change builds a new adapter through refreshList,
 * either from the full searchList or from a fresh filtered copy. One touch listener, added once,
 * decides on each tap whether the row position refers to the filtered copy or to the full list.
 */
package com.dalteza.myreceipts.dialog

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalteza.myreceipts.Interfaces.ItemTouchHelperViewHolder
import com.dalteza.myreceipts.Interfaces.RecyclerClickInterface
import com.dalteza.myreceipts.Interfaces.RecyclerTouchListener
import com.dalteza.myreceipts.R
import com.dalteza.myreceipts.db.entity.DropDownListEntity
import com.dalteza.myreceipts.utils.FunctionScreen
import com.dalteza.myreceipts.utils.ValidationUtils
import com.dalteza.myreceipts.utils.custom_fonts.CustomFontTextView

import java.util.ArrayList

class DropDownPopupWindow(private val mContext: Context, private val searchList: ArrayList<DropDownListEntity>, private val dialogTitle: String, private val mRecyclerClickInterface: RecyclerClickInterface, private val selectedItem: String) {

    private var mWindow: PopupWindow? = null
    /**
     * Null until the first non-empty search, then holds the last filter result; the click handler
     * reads it to map row positions while search text is present.
     */
    private var filterArray: ArrayList<DropDownListEntity>? = null
    private lateinit var popview: View
    private var selectedKey: String? = null
    private var selectedValue: String? = null
    /**
     * refreshList runs on every keystroke, so without this flag each refresh would add another
     * listener and one tap would fire the callback several times.
     */
    private var isTouchListenerAdded = false

    private var mScreensSize = arrayOfNulls<Int>(2)
    private lateinit var mFunction: FunctionScreen

    /**
     * mScreensSize must be filled before loadData runs, because the window width is computed from
     * it.
     */
    init {
        mFunction = FunctionScreen(mContext)
        mScreensSize = mFunction.getScreenSize()
        loadData()
    }

    /**
     * Case-insensitive substring match on itemValue, always against the full list passed in, so
     * deleting characters widens the results again; for example "ab" keeps "Cab" and "ABC" but
     * drops "Bac".
     */
    private fun filterData(mainArray: ArrayList<DropDownListEntity>, filterByString: String) {

        filterArray = ArrayList()

        for (i in mainArray.indices) {
            if (mainArray[i].itemValue!!.toLowerCase().contains(filterByString.toLowerCase())) {
                filterArray!!.add(mainArray[i])
            }
        }

        if (filterArray!!.size <= 0) {
            filterArray!!.clear()
        }
        refreshList(filterArray)


    }

    private fun loadData() {

        val inflater = mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        popview = inflater.inflate(R.layout.popup_drop_down_list, null)
        // Width is 95 percent of mScreensSize[0], e.g. 1080 gives 1026; the last argument makes
        // the window focusable so the search field can receive keyboard input.
        mWindow = PopupWindow(popview, (mScreensSize[0]!! * .95).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT, true)
        mWindow!!.isTouchable = true
        mWindow!!.isOutsideTouchable = true

        // display the popup in the center
        mWindow!!.showAtLocation(popview, Gravity.CENTER, 0, 0)
        val txtTitle = popview.findViewById<CustomFontTextView>(R.id.txtTitle)
        txtTitle.text = dialogTitle
        val recyclerView = popview.findViewById<RecyclerView>(R.id.recyclerRecent)
        recyclerView.setHasFixedSize(true)
        val recyclerViewRecent = popview.findViewById<RecyclerView>(R.id.recyclerRecent)
        recyclerViewRecent.layoutManager = LinearLayoutManager(mContext)
        refreshList(searchList)
        val editSearch = popview.findViewById<AutoCompleteTextView>(R.id.editSearch)
        editSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            // Empty text restores the unfiltered searchList; any other text filters from
            // searchList, not from the previous result.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.toString().isNotEmpty()) {
                    filterData(searchList, s.toString())
                } else {
                    refreshList(searchList)
                }
            }

        })

        // The search box appears only for more than 10 items; exactly 10 keeps it hidden.
        if (searchList.size > 10) {
            popview.findViewById<View>(R.id.rlSearch).visibility = View.VISIBLE
        } else {
            popview.findViewById<View>(R.id.rlSearch).visibility = View.GONE
        }

        val imgCancel = popview.findViewById<ImageView>(R.id.imgCancel)
        imgCancel.setOnClickListener { mWindow!!.dismiss() }


    }

    /**
     * Each call installs a new adapter over the given list instead of updating the existing one.
     */
    private fun refreshList(array: ArrayList<DropDownListEntity>?) {


        val recyclerStATS = DropDownListAdapter(array)
        val recyclerView = popview.findViewById<RecyclerView>(R.id.recyclerRecent)
        recyclerView.adapter = recyclerStATS
        recyclerStATS.notifyDataSetChanged()

        val mRecyclerView = popview.findViewById<RecyclerView>(R.id.recyclerRecent)
        // The list gets its touch listener once; later refreshes only swap its adapter.
        if (isTouchListenerAdded) return
        isTouchListenerAdded = true
        mRecyclerView.addOnItemTouchListener(RecyclerTouchListener(mContext,
                mRecyclerView, object : RecyclerTouchListener.ClickListener {
            override fun onClick(view: View, position: Int) {
                // mContext is cast to Activity here, so the popup must be created with an Activity
                // context.
                ValidationUtils.hideKeyboard(mContext as Activity)
                val editSearch = popview.findViewById<AutoCompleteTextView>(R.id.editSearch)
                // Row positions index whichever list is shown: with search text present and
                // matches found, they index filterArray. For example, with [A, B, C] and search
                // "c", row 0 is C, not A.
                if (editSearch.text.toString().isNotEmpty() && filterArray!!.size > 0) {
                    selectedKey = filterArray!![position].itemKey
                    selectedValue = filterArray!![position].itemValue

                } else {
                    selectedKey = searchList[position].itemKey
                    selectedValue = searchList[position].itemValue
                }

                // The position passed on is the row index in the displayed list, so while a filter
                // is active it is not the item's index in searchList.
                mRecyclerClickInterface.onItemClicked(position, selectedKey!!, selectedValue!!, dialogTitle)

                mWindow!!.dismiss()

            }


            override fun onLongClick(view: View?, position: Int) {}
        }))


    }


    inner class DropDownListAdapter(private val mList: ArrayList<DropDownListEntity>?)
        : RecyclerView.Adapter<DropDownListAdapter.ItemViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_drop_down, parent, false)
            return ItemViewHolder(view)
        }


        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {

            mList?.let {
                holder.mTxtItemName.text = it[position].itemValue
                // The checked state is matched by itemValue rather than itemKey, so every row
                // whose value equals selectedItem appears checked.
                holder.radioButton.isChecked = it[position].itemValue == selectedItem
            }


        }

        override fun getItemCount(): Int {
            // mList must be non-null here; refreshList passes either searchList or a filterArray
            // that has already been assigned.
            return mList!!.size
        }

        /**
         * Holds one row's text and radio button, which onBindViewHolder refreshes on every bind.
         */
        inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), ItemTouchHelperViewHolder {

            var mTxtItemName: TextView = itemView.findViewById(R.id.textView)
            var radioButton : RadioButton = itemView.findViewById(R.id.radioButton)

            override fun onItemSelected() {

            }

            override fun onItemClear() {

            }
        }
    }

}
