/*
 * Shows a dialog for picking one billing type from two lists: a default section and everything
 * else. Construction builds the whole dialog at once: both RecyclerViews are bound through
 * refreshList, and both lists are merged into completeList for searching. Typing in the search
 * field hides the sections, and filterData shows the matches in the lower list. Clearing the text
 * rebinds the original lists. A tap resolves the code and description from the filtered or
 * original list, passes them with the dialog title to the click interface, and then dismisses the
 * dialog.
 */
package com.dalteza.myreceipts.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalteza.myreceipts.Interfaces.ItemTouchHelperViewHolder
import com.dalteza.myreceipts.Interfaces.RecyclerClickInterface
import com.dalteza.myreceipts.Interfaces.RecyclerTouchListener
import com.dalteza.myreceipts.R
import com.dalteza.myreceipts.db.entity.BillingTypeListEntity
import com.dalteza.myreceipts.utils.Logcat
import com.dalteza.myreceipts.utils.ValidationUtils

/**
 * mContext must be an Activity, because the tap handler casts it to one to hide the keyboard.
 * selectedItem is compared with each item's billerCode to decide which radio button is checked.
 */
class BillingTypeDialog(private val mContext: Context, private val billingTypeListRecent: ArrayList<BillingTypeListEntity>,
                        private val billingTypeListOthers: ArrayList<BillingTypeListEntity>, private val dialogTitle: String,
                        private val mRecyclerClickInterface: RecyclerClickInterface,
                        private val selectedItem: String?): Dialog(mContext) {

    /**
     * Filled on each tap just before the callback and passed on with !!, so the tapped entry must
     * have both a billerCode and a billDesc.
     */
    private var selectedKey: String? = null
    private var selectedValue: String? = null
    /**
     * Stays null until the first non-empty search. It is replaced on every filterData call, and a
     * tap reads from it while the search field holds text.
     */
    private var filterArray: ArrayList<BillingTypeListEntity>? = null
    /**
     * Holds the recent list followed by the others, filled once in loadData. An entry present in
     * both lists appears twice in search results.
     */
    private val completeList: ArrayList<BillingTypeListEntity> = ArrayList()
    // Ids of the lists that already have their touch listener.
    private val listenedLists = HashSet<Int>()

    /**
     * Runs during construction, so the dialog is fully laid out before show is called.
     */
    init {
        loadData()
    }

    private fun loadData() {
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        setContentView(R.layout.dialog_drop_down_list)
        window!!.setBackgroundDrawable(context.resources.getDrawable(R.drawable.shape_bg_color_rect))

        // Title
        this.findViewById<TextView>(R.id.txtTitle).text = dialogTitle
        // The first section's heading is the default label rather than a recent label.
        this.findViewById<TextView>(R.id.txtRecent).text = mContext.getString(R.string.default_)
        // The shared layout also has local currency and last used sections, which this dialog
        // never fills, so they are hidden.
        this.findViewById<TextView>(R.id.txtLocalCurrency).visibility = View.GONE
        this.findViewById<TextView>(R.id.txtLastUsed).visibility = View.GONE
        this.findViewById<ViewGroup>(R.id.recyclerLocalCurrency).visibility = View.GONE
        this.findViewById<ViewGroup>(R.id.recyclerLastUsed).visibility = View.GONE

        //RecyclerView
        this.findViewById<RecyclerView>(R.id.recyclerRecent).setHasFixedSize(true)
        this.findViewById<RecyclerView>(R.id.recyclerRecent).layoutManager = LinearLayoutManager(context)
        this.findViewById<RecyclerView>(R.id.recyclerAllOthers).setHasFixedSize(true)
        this.findViewById<RecyclerView>(R.id.recyclerAllOthers).layoutManager = LinearLayoutManager(context)

        // Besides binding, refreshList sets the section headers' visibility and attaches the tap
        // listener on the first call for each list.
        refreshList(this.findViewById(R.id.recyclerRecent), billingTypeListRecent)
        refreshList(this.findViewById(R.id.recyclerAllOthers), billingTypeListOthers)

        completeList.addAll(billingTypeListRecent)
        completeList.addAll(billingTypeListOthers)

        // If recent array is empty, hide the section titles
        if (billingTypeListRecent.size == 0) {
            this.findViewById<TextView>(R.id.txtRecent).visibility = View.GONE
            this.findViewById<TextView>(R.id.txtAllOthers).visibility = View.GONE
        }

        this.findViewById<AutoCompleteTextView>(R.id.editSearch).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // While text is present only recyclerAllOthers stays usable, because filterData
                // puts its matches there.
                if (s.toString().isNotEmpty()) {
                   this@BillingTypeDialog.findViewById<TextView>(R.id.txtRecent).visibility = View.GONE
                    this@BillingTypeDialog.findViewById<TextView>(R.id.txtAllOthers).visibility = View.GONE
                    this@BillingTypeDialog.findViewById<ViewGroup>(R.id.recyclerRecent).visibility = View.GONE
                    this@BillingTypeDialog.findViewById<TextView>(R.id.txtLocalCurrency).visibility = View.GONE
                    this@BillingTypeDialog.findViewById<TextView>(R.id.txtLastUsed).visibility = View.GONE
                    this@BillingTypeDialog.findViewById<ViewGroup>(R.id.recyclerLocalCurrency).visibility = View.GONE
                    this@BillingTypeDialog.findViewById<ViewGroup>(R.id.recyclerLastUsed).visibility = View.GONE
                    filterData(completeList, s.toString())
                } else {
                    // refreshList below restores both headers and lists from the original data,
                    // undoing what the search branch hid.
                    this@BillingTypeDialog.findViewById<TextView>(R.id.txtNoRecord).visibility = View.GONE
                    refreshList(this@BillingTypeDialog.findViewById(R.id.recyclerRecent), billingTypeListRecent)
                    refreshList(this@BillingTypeDialog.findViewById(R.id.recyclerAllOthers), billingTypeListOthers)
                }
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
        })

        // If complete array is greater than 10, Only then show search bar
        if (completeList.size > 10)
            this.findViewById<RelativeLayout>(R.id.rlSearch).visibility = View.VISIBLE
        else
            this.findViewById<RelativeLayout>(R.id.rlSearch).visibility = View.GONE

        //cancel dialog
        this.findViewById<ImageView>(R.id.imgCancel).setOnClickListener { this@BillingTypeDialog.dismiss() }
    }

    /**
     * Matching is a case-insensitive substring test on billDesc, so "wat" matches "Water Bill".
     * Results keep the order of completeList, recent entries first.
     */
    private fun filterData(main_array: ArrayList<BillingTypeListEntity>, filter_by_string: String) {
        filterArray = ArrayList()
            for (index in main_array.indices)
                if (main_array[index].billDesc!!.toLowerCase().contains(filter_by_string.toLowerCase()))
                    filterArray!!.add(main_array[index])

        // Matches replace the lower list's adapter, and the no-record label is hidden.
        if (filterArray!!.size > 0) {
            refreshList(this.findViewById(R.id.recyclerAllOthers), filterArray!!)
            this.findViewById<TextView>(R.id.txtNoRecord).visibility = View.GONE
            this.findViewById<ViewGroup>(R.id.recyclerAllOthers).visibility = View.VISIBLE
        } else {
            filterArray!!.clear()
            // With no matches, the label replaces the lower list. filterArray is still empty, so a
            // tap cannot read from it.
            this.findViewById<TextView>(R.id.txtNoRecord).visibility = View.VISIBLE
            this.findViewById<ViewGroup>(R.id.recyclerAllOthers).visibility = View.GONE
            refreshList(this.findViewById(R.id.recyclerAllOthers), filterArray!!)
        }
    }

    /**
     * Builds a fresh adapter on every call instead of updating the old one. It then shows or hides
     * the headers for the list that was passed in, picked by the view's id.
     */
    private fun refreshList(recyclerView: RecyclerView, array: ArrayList<BillingTypeListEntity>) {
        Logcat.i("jjjj", array.size.toString() + "" )
        val adapter = DropDownListAdapter(array)
        recyclerView.adapter = adapter
        adapter.notifyDataSetChanged()

        // The recent list also controls the all-others header, so both headings appear only when
        // recent entries exist.
        if (recyclerView.id == R.id.recyclerRecent) {
            if (array.size != 0) {
                this.findViewById<TextView>(R.id.txtRecent).visibility = View.VISIBLE
                this.findViewById<TextView>(R.id.txtAllOthers).visibility = View.VISIBLE
                this.findViewById<ViewGroup>(R.id.recyclerRecent).visibility = View.VISIBLE
            } else {
                this.findViewById<TextView>(R.id.txtRecent).visibility = View.GONE
                this.findViewById<TextView>(R.id.txtAllOthers).visibility = View.GONE
                this.findViewById<ViewGroup>(R.id.recyclerRecent).visibility = View.GONE
            }
        } else if (recyclerView.id == R.id.recyclerAllOthers) {
            if (array.size != 0) {
                this.findViewById<TextView>(R.id.txtAllOthers).visibility = View.VISIBLE
                this.findViewById<ViewGroup>(R.id.recyclerAllOthers).visibility = View.VISIBLE
            } else {
                this.findViewById<TextView>(R.id.txtAllOthers).visibility = View.GONE
                this.findViewById<ViewGroup>(R.id.recyclerAllOthers).visibility = View.GONE
            }
        }

        // Each list gets its touch listener once; later refreshes only swap its adapter.
        if (!listenedLists.add(recyclerView.id)) return
        // The tap position indexes whatever the list currently shows, which is why the handler
        // below has to work out which array backs the view.
        recyclerView.addOnItemTouchListener(RecyclerTouchListener(mContext, recyclerView, object : RecyclerTouchListener.ClickListener {
            override fun onClick(view: View, position: Int) {
                ValidationUtils.hideKeyboard(mContext as Activity)
                // With search text and at least one match, the rows shown are filterArray's. For
                // example, if "gas" matches two entries, tapping row 1 picks filterArray[1].
                if (this@BillingTypeDialog.findViewById<AutoCompleteTextView>(R.id.editSearch).text.toString().isNotEmpty() && filterArray!!.size > 0) {
                    this@BillingTypeDialog.selectedKey = filterArray!![position].billerCode
                    this@BillingTypeDialog.selectedValue = filterArray!![position].billDesc
                } else {
                    // With no search text, the tapped view's id decides which original list the
                    // position indexes.
                    when (recyclerView.id) {
                        R.id.recyclerRecent -> {
                            selectedKey = billingTypeListRecent[position].billerCode
                            selectedValue = billingTypeListRecent[position].billDesc
                        }
                        R.id.recyclerAllOthers -> {
                            selectedKey = billingTypeListOthers[position].billerCode
                            selectedValue = billingTypeListOthers[position].billDesc
                        }
                    }
                }
                // The position passed on is the row within the displayed list, not an index into
                // completeList.
                mRecyclerClickInterface.onItemClicked(position, selectedKey!!, selectedValue!!, dialogTitle)
                this@BillingTypeDialog.dismiss()
            }
            override fun onLongClick(view: View?, position: Int) {
            }
        }))
    }

    /**
     * Shows each entry's description with a radio button. getItemCount dereferences mList with !!,
     * so a list must be supplied, and refreshList always passes a non-null one.
     */
    inner class DropDownListAdapter(private val mList: ArrayList<BillingTypeListEntity>?) : RecyclerView.Adapter<DropDownListAdapter.ItemViewHolder>() {

        override fun getItemCount(): Int {
            return mList!!.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BillingTypeDialog.DropDownListAdapter.ItemViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_drop_down, parent, false)
            return ItemViewHolder(view)
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            if (mList != null) {
                holder.mTxtItemName.text = mList[position].billDesc
                // For example, with selectedItem "B12" only the row whose billerCode is "B12"
                // shows a checked button. With null, only rows whose billerCode is also null would
                // match.
                holder.radioButton.isChecked = mList[position].billerCode == selectedItem
            }
        }

        /**
         * Implements the drag-helper hooks as no-ops, because rows in this dialog are only tapped.
         */
        inner class ItemViewHolder(itemView: View): RecyclerView.ViewHolder(itemView), ItemTouchHelperViewHolder {
            var mTxtItemName: TextView = itemView.findViewById(R.id.textView)
            var radioButton: RadioButton = itemView.findViewById(R.id.radioButton)

            override fun onItemSelected() {}
            override fun onItemClear() {}
        }

    }
}
