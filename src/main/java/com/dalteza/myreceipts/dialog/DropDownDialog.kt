/*
 * Shows a searchable dialog of drop-down choices split into up to four lists (local currency, last
 * used, recent, all others) and reports the tapped item's key and value to mRecyclerClickInterface
 * before closing. Construction runs loadData, which hides every section, then 100 ms later fills
 * each list through refreshList and merges them into completeList. Typing filters completeList
 * into filterArray, which is shown in the all-others list only. refreshList swaps in a new adapter
 * on every call but adds one touch listener per list, and that listener reads the clicked row from
 * filterArray or from the list bound to that view.
 */
package com.dalteza.myreceipts.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalteza.myreceipts.Interfaces.ItemTouchHelperViewHolder
import com.dalteza.myreceipts.Interfaces.RecyclerClickInterface
import com.dalteza.myreceipts.Interfaces.RecyclerTouchListener
import com.dalteza.myreceipts.R
import com.dalteza.myreceipts.db.entity.DropDownListEntity
import com.dalteza.myreceipts.utils.ValidationUtils
import com.dalteza.myreceipts.utils.custom_fonts.CustomFontTextView

import java.util.ArrayList
import java.util.Locale

/**
 * Dialog to load list of drop down
 * values with search.
 */

class DropDownDialog(val mContext: Context, val searchList: ArrayList<DropDownListEntity>,
                     val recentList: ArrayList<DropDownListEntity>, val currencyLocalList: ArrayList<DropDownListEntity>,
                     val currencyLastUsedList: ArrayList<DropDownListEntity>, val dialogTitle: String,
                     val mRecyclerClickInterface: RecyclerClickInterface,
                     val selectedItem: String?) : Dialog(mContext) {
    /**
     * Set only inside the touch listener's onClick, just before being handed to the callback, so
     * both stay null until a row is tapped.
     */
    private var selectedKey: String? = null
    private var selectedValue: String? = null
    /**
     * Null until the first non-empty search. Each filterData call replaces it, and clearing the
     * search does not reset it. It is read on click only while the search text is non-empty.
     */
    private var filterArray: ArrayList<DropDownListEntity>? = null
    /**
     * Filled once in the delayed block, in the order local, last used, recent, all others.
     * Duplicates are kept, so an entry present in both recentList and searchList matches a search
     * twice.
     */
    private val completeList: ArrayList<DropDownListEntity> = ArrayList()
    // Ids of the lists that already have their touch listener.
    private val listenedLists = HashSet<Int>()

    /**
     * Runs during construction, so all views and listeners exist before the caller shows the
     * dialog.
     */
    init {
        loadData()
    }


    /*
    Sets up the dialog views, the lists and the search field
     */
    private fun loadData() {
        // Must come before setContentView; Android rejects window feature requests once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        this.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        setContentView(R.layout.dialog_drop_down_list)
        this.window!!.setBackgroundDrawable(context.resources.getDrawable(R.drawable.shape_bg_color_rect))
        // The loader stays visible until the delayed block hides it.
        findViewById<LinearLayout>(R.id.rlProgressDialog).visibility = View.VISIBLE
        findViewById<CustomFontTextView>(R.id.txtTitle).text = dialogTitle
        findViewById<CustomFontTextView>(R.id.txtRecent).visibility = View.GONE
        findViewById<CustomFontTextView>(R.id.txtAllOthers).visibility = View.GONE
        findViewById<CustomFontTextView>(R.id.txtLocalCurrency).visibility = View.GONE
        findViewById<CustomFontTextView>(R.id.txtLastUsed).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rlSearch).visibility = View.GONE
        // The mode is picked by comparing dialogTitle with string resources, so callers must pass
        // exactly these localized strings for the currency, payment and expense layouts to apply.
        if (dialogTitle == mContext.getString(R.string.currency_type)) {
            findViewById<CustomFontTextView>(R.id.txtLoaderTitle).text = mContext.getText(R.string.please_wait_currencies)
            findViewById<CustomFontTextView>(R.id.txtRecent).text = mContext.getString(R.string.default_currency)
            findViewById<CustomFontTextView>(R.id.txtAllOthers).text = mContext.getString(R.string.other_currency)
            if (currencyLocalList.size == 0) {
                findViewById<CustomFontTextView>(R.id.txtLocalCurrency).visibility = View.GONE
                findViewById<RecyclerView>(R.id.recyclerLocalCurrency).visibility = View.GONE
            }
            if (currencyLastUsedList.size == 0) {
                findViewById<CustomFontTextView>(R.id.txtLastUsed).visibility = View.GONE
                findViewById<RecyclerView>(R.id.recyclerLastUsed).visibility = View.GONE
            }
        }

        // These hides hold only until the delayed block runs. There, refreshList sets each
        // section's visibility from its list size, so any non-empty list shows again.
        if (dialogTitle == mContext.getString(R.string.payment_type) || recentList.size == 0) {
            findViewById<CustomFontTextView>(R.id.txtRecent).visibility = View.GONE
            findViewById<CustomFontTextView>(R.id.txtAllOthers).visibility = View.GONE
            findViewById<CustomFontTextView>(R.id.txtLocalCurrency).visibility = View.GONE
            findViewById<CustomFontTextView>(R.id.txtLastUsed).visibility = View.GONE
            findViewById<RecyclerView>(R.id.recyclerRecent).visibility = View.GONE
            findViewById<RecyclerView>(R.id.recyclerLocalCurrency).visibility = View.GONE
            findViewById<RecyclerView>(R.id.recyclerLastUsed).visibility = View.GONE
        }
        if (dialogTitle == mContext.getString(R.string.expense_type)) {
            findViewById<CustomFontTextView>(R.id.txtLocalCurrency).visibility = View.GONE
            findViewById<CustomFontTextView>(R.id.txtLastUsed).visibility = View.GONE
            findViewById<RecyclerView>(R.id.recyclerLocalCurrency).visibility = View.GONE
            findViewById<RecyclerView>(R.id.recyclerLastUsed).visibility = View.GONE
        }
        // Layout managers are attached now; adapters are attached later by refreshList, which
        // builds a new adapter on each call.
        findViewById<RecyclerView>(R.id.recyclerRecent).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recyclerRecent).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recyclerAllOthers).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recyclerAllOthers).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recyclerLocalCurrency).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recyclerLocalCurrency).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recyclerLastUsed).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recyclerLastUsed).layoutManager = LinearLayoutManager(context)

        // Runs once on the main thread after 100 ms. Until then only the title and loader are
        // visible, and completeList is still empty, so a search typed earlier matches nothing.
        Handler(Looper.getMainLooper()).postDelayed({
            findViewById<CustomFontTextView>(R.id.txtRecent).visibility = View.VISIBLE
            findViewById<CustomFontTextView>(R.id.txtAllOthers).visibility = View.VISIBLE
            findViewById<CustomFontTextView>(R.id.txtLocalCurrency).visibility = View.VISIBLE
            findViewById<CustomFontTextView>(R.id.txtLastUsed).visibility = View.VISIBLE
            // Each refreshList call shows or hides its own header and list by size, overriding the
            // headers made visible just above.
            refreshList(findViewById(R.id.recyclerLocalCurrency), currencyLocalList)
            refreshList(findViewById(R.id.recyclerRecent), recentList)
            refreshList(findViewById(R.id.recyclerLastUsed), currencyLastUsedList)
            refreshList(findViewById(R.id.recyclerAllOthers), searchList)
            completeList.addAll(currencyLocalList)
            completeList.addAll(currencyLastUsedList)
            completeList.addAll(recentList)
            completeList.addAll(searchList)
            // The search box appears only when the combined count exceeds 10. For example, 3 local
            // + 2 last used + 4 recent + 1 other = 10 keeps it hidden, and one more item shows it.
            // Duplicates are counted.
            if (completeList.size > 10) {
                findViewById<RelativeLayout>(R.id.rlSearch).visibility = View.VISIBLE
            } else {
                findViewById<RelativeLayout>(R.id.rlSearch).visibility = View.GONE
            }
            findViewById<LinearLayout>(R.id.rlProgressDialog).visibility = View.GONE
            // With no recent items, the all-others header is hidden too, even though refreshList
            // has just shown it for a non-empty searchList.
            if (recentList.size == 0) {
                findViewById<CustomFontTextView>(R.id.txtRecent).visibility = View.GONE
                findViewById<CustomFontTextView>(R.id.txtAllOthers).visibility = View.GONE
            }
        }, 100)

        findViewById<AutoCompleteTextView>(R.id.editSearch).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(charSequence: Editable) {
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            // Non-empty text hides every section except all others, which then shows the filter
            // result. Empty text restores all four lists from the constructor data, and each
            // refreshList recomputes visibility.
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                if (charSequence.toString().isNotEmpty()) {
                    findViewById<CustomFontTextView>(R.id.txtRecent).visibility = View.GONE
                    findViewById<CustomFontTextView>(R.id.txtAllOthers).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.recyclerRecent).visibility = View.GONE
                    findViewById<CustomFontTextView>(R.id.txtLocalCurrency).visibility = View.GONE
                    findViewById<CustomFontTextView>(R.id.txtLastUsed).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.recyclerLocalCurrency).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.recyclerLastUsed).visibility = View.GONE
                    filterData(completeList, charSequence.toString())
                } else {
                    findViewById<CustomFontTextView>(R.id.txtNoRecord).visibility = View.GONE
                    refreshList(findViewById(R.id.recyclerLocalCurrency), currencyLocalList)
                    refreshList(findViewById(R.id.recyclerRecent), recentList)
                    refreshList(findViewById(R.id.recyclerLastUsed), currencyLastUsedList)
                    refreshList(findViewById(R.id.recyclerAllOthers), searchList)
                }
            }
        })

        // Closing here dismisses without calling mRecyclerClickInterface.
        findViewById<ImageView>(R.id.imgCancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })
    }


    /*
    It will called when we try to filter data
     */
    private fun filterData(main_array: ArrayList<DropDownListEntity>, filter_by_string: String) {
        // A new list on every call, so an adapter bound to an earlier result keeps its own list.
        filterArray = ArrayList()
        for (counter in 0 until main_array.size) {
            // Case-insensitive substring match on itemValue using the default locale. For example,
            // "us" matches "US Dollar" and also "Australian Dollar". Every entry needs a non-null
            // itemValue, or !! throws.
            if (main_array[counter].itemValue!!.toLowerCase().contains(filter_by_string.toLowerCase())) {
                filterArray!!.add(main_array[counter])
            }
        }

        // Matches go into recyclerAllOthers, and refreshList also shows its header because the
        // list is non-empty.
        if (filterArray!!.size > 0) {
            refreshList(findViewById(R.id.recyclerAllOthers), filterArray)
            findViewById<CustomFontTextView>(R.id.txtNoRecord).visibility = View.GONE
            findViewById<RecyclerView>(R.id.recyclerAllOthers).visibility = View.VISIBLE
        } else {
            filterArray!!.clear()
            // With no matches, the "no record" text replaces the list. refreshList with the empty
            // list also hides the all-others header.
            findViewById<CustomFontTextView>(R.id.txtNoRecord).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.recyclerAllOthers).visibility = View.GONE
            refreshList(findViewById(R.id.recyclerAllOthers), filterArray)
        }
    }


    /*
    It will called when we try to reload our recycler view
     */
    private fun refreshList(recyclerView: RecyclerView, array: ArrayList<DropDownListEntity>?) {
        // The adapter keeps the passed list reference and this RecyclerView, which it uses to
        // choose the row format. The when block below needs a non-null array, or !! throws.
        // Callers pass either a constructor list or filterArray after filterData has assigned it.
        val adapter = DropDownListAdapter(array, recyclerView)
        recyclerView.adapter = adapter
        adapter.notifyDataSetChanged()
        when {
            recyclerView.id == R.id.recyclerRecent -> {
                if (array!!.size != 0) {
                    findViewById<CustomFontTextView>(R.id.txtRecent).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.recyclerRecent).visibility = View.VISIBLE
                } else {
                    findViewById<CustomFontTextView>(R.id.txtRecent).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.recyclerRecent).visibility = View.GONE
                }
            }
            recyclerView.id == R.id.recyclerAllOthers -> {
                if (array!!.size != 0) {
                    findViewById<CustomFontTextView>(R.id.txtAllOthers).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.recyclerAllOthers).visibility = View.VISIBLE
                } else {
                    findViewById<CustomFontTextView>(R.id.txtAllOthers).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.recyclerAllOthers).visibility = View.GONE
                }
            }
            recyclerView.id == R.id.recyclerLocalCurrency -> {
                if (array!!.size != 0) {
                    findViewById<CustomFontTextView>(R.id.txtLocalCurrency).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.recyclerLocalCurrency).visibility = View.VISIBLE
                } else {
                    findViewById<CustomFontTextView>(R.id.txtLocalCurrency).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.recyclerLocalCurrency).visibility = View.GONE
                }
            }
            recyclerView.id == R.id.recyclerLastUsed -> {
                if (array!!.size != 0) {
                    findViewById<CustomFontTextView>(R.id.txtLastUsed).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.recyclerLastUsed).visibility = View.VISIBLE
                } else {
                    findViewById<CustomFontTextView>(R.id.txtLastUsed).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.recyclerLastUsed).visibility = View.GONE
                }
            }
        }
        // Each list gets its touch listener once; later refreshes only swap its adapter.
        if (!listenedLists.add(recyclerView.id)) return
        // recyclerView is captured from the first call. Later calls only replace the adapter on
        // that same view, so the listener keeps working for the new data.
        recyclerView.addOnItemTouchListener(RecyclerTouchListener(mContext, recyclerView, object : RecyclerTouchListener.ClickListener {
            override fun onClick(view: View, position: Int) {
                // Casts mContext to Activity, so the dialog must be built with an Activity
                // context, or this throws ClassCastException.
                ValidationUtils.hideKeyboard(mContext as Activity)
                // While searching, only recyclerAllOthers is visible and it shows filterArray, so
                // the position indexes filterArray. Otherwise the position indexes the constructor
                // list bound to the tapped view's id.
                if (findViewById<AutoCompleteTextView>(R.id.editSearch).text.toString().isNotEmpty() && filterArray!!.size > 0) {
                    selectedKey = filterArray!![position].itemKey
                    selectedValue = filterArray!![position].itemValue
                } else {
                    when (recyclerView.id) {
                        R.id.recyclerLocalCurrency -> {
                            selectedKey = currencyLocalList[position].itemKey
                            selectedValue = currencyLocalList[position].itemValue
                        }

                        R.id.recyclerLastUsed -> {
                            selectedKey = currencyLastUsedList[position].itemKey
                            selectedValue = currencyLastUsedList[position].itemValue
                        }

                        R.id.recyclerRecent -> {
                            selectedKey = recentList[position].itemKey
                            selectedValue = recentList[position].itemValue
                        }

                        R.id.recyclerAllOthers -> {
                            selectedKey = searchList[position].itemKey
                            selectedValue = searchList[position].itemValue
                        }
                    }
                }
                // Passes the position within the list that was shown, not within completeList,
                // along with dialogTitle so one callback can serve several dialogs. It then
                // dismisses.
                mRecyclerClickInterface.onItemClicked(position, selectedKey!!, selectedValue!!, dialogTitle)
                dismiss()
            }

            override fun onLongClick(view: View?, position: Int) {
            }

        }))
    }

    /**
     * Binds one row per entry of mList. Rows in the local-currency list get a country prefix; all
     * other lists show itemValue only.
     */
    inner class DropDownListAdapter(val mList: ArrayList<DropDownListEntity>?,
                                    val recyclerView: RecyclerView) : RecyclerView.Adapter<DropDownListAdapter.ItemViewHolder>() {
        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            if (mList != null) {
                if (recyclerView.id == R.id.recyclerLocalCurrency) {
                    // Looks up the network country on every bind. For example, networkCountryIso
                    // "in" gives Locale("", "in").displayCountry "India", so the row reads "India
                    // - " followed by the item value.
                    val telephonyManager = mContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    val language = telephonyManager.networkCountryIso
                    val locale = Locale("", language)
                    holder.mTxtItemName.text = locale.displayCountry + " - " + mList[position].itemValue

                } else {
                    holder.mTxtItemName.text = mList[position].itemValue
                }
                // The radio reflects the selectedItem key given at construction. Taps do not
                // update it because the dialog closes right after a selection.
                holder.radioButton.isChecked = mList[position].itemKey == selectedItem
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            return ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_drop_down, parent, false))
        }

        /**
         * mList must be non-null here, or !! throws; the null check in onBindViewHolder does not
         * cover this call.
         */
        override fun getItemCount(): Int {
            return mList!!.size
        }

        /**
         * Holds the row's text and radio views. The ItemTouchHelperViewHolder callbacks below do
         * nothing.
         */
        inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), ItemTouchHelperViewHolder {
            var mTxtItemName: TextView = itemView.findViewById(R.id.textView)
            var radioButton: RadioButton = itemView.findViewById(R.id.radioButton)

            /*
            It called when the item is selected.
             */
            override fun onItemSelected() {
            }

            /*
            It will called when item is not selected.
             */
            override fun onItemClear() {
            }
        }
    }
}
