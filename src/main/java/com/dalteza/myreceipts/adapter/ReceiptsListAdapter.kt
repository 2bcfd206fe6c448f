/*
 * Shows receipts in a RecyclerView: each ReceiptEntity is bound to a card showing its expense
 * type, amount, description, date and first image, and the list switches between opening a receipt
 * for editing and a selection mode. The adapter is its own LifecycleOwner, so each holder can
 * observe a LiveData expense-type lookup from DropDownListViewModel. That registry moves to
 * STARTED when a holder attaches and to DESTROYED only through markDetach. Selection is kept on
 * each entity's isSelected flag, counted in selectCount and capped by maxSelect, and every change
 * is reported through RecyclerClickInterface. setReceiptsList must run before the list is laid
 * out, because getItemCount dereferences mReceiptsList with !!.
 */
package com.dalteza.myreceipts.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dalteza.myreceipts.Interfaces.RecyclerClickInterface
import com.dalteza.myreceipts.R
import com.dalteza.myreceipts.activity.AddExpenseActivity
import com.dalteza.myreceipts.db.entity.DropDownListEntity
import com.dalteza.myreceipts.db.entity.ReceiptEntity
import com.dalteza.myreceipts.utils.Logcat
import com.dalteza.myreceipts.utils.ValidationUtils
import com.dalteza.myreceipts.utils.custom_fonts.CustomFontTextView
import com.dalteza.myreceipts.view_model.DropDownListViewModel

import java.util.ArrayList

class ReceiptsListAdapter : RecyclerView.Adapter<ReceiptsListAdapter.ItemViewHolder>, LifecycleOwner {
    /**
     * Starts INITIALIZED, so LiveData observed with this owner delivers nothing until markAttach
     * sets STARTED, and it drops its observers once markDetach sets DESTROYED.
     */
    private lateinit var lifecycleRegistry: LifecycleRegistry
    /**
     * Number of receipts picked in the current selection mode; a long press that starts selection
     * resets it to 1, and removeSelection leaves it unchanged.
     */
    var selectCount = 0
    /**
     * Passed to startActivityForResult, so the activity's onActivityResult can tell this launch of
     * AddExpenseActivity apart.
     */
    private val SECOND_ACTIVITY_REQUEST_CODE = 111
    /**
     * When true, taps toggle selection instead of opening the receipt; a long press sets it and
     * removeSelection clears it.
     */
    var isLogClickEnabled: Boolean = false
    /**
     * With 5 receipts picked, a sixth tap raises selectCount to 6, fails the check against this
     * value, drops back to 5 and shows the limit alert.
     */
    private var maxSelect = 5

    init {
        lifecycleRegistry = LifecycleRegistry(this)
        lifecycleRegistry.currentState = Lifecycle.State.INITIALIZED
    }

    private var dropDownListViewModel: DropDownListViewModel? = null
    var mReceiptsList: ArrayList<ReceiptEntity>? = null
    override fun getLifecycle(): Lifecycle {
        return lifecycleRegistry!!
    }

    /**
     * An out-of-range position makes add throw; the exception is caught and logged, and the list
     * and the view stay unchanged.
     */
    fun addItem(item: ReceiptEntity, position: Int) {
        try {
            mReceiptsList!!.add(position, item)
            notifyItemInserted(position)
        } catch (e: Exception) {
            Logcat.e("MainActivity", e.message!!)
        }
    }

    override fun getItemCount(): Int {
        return mReceiptsList!!.size
    }

    /**
     * Uses the receipt's database id, which RecyclerView only consults when stable ids are
     * enabled.
     */
    override fun getItemId(position: Int): Long {
        val entity = mReceiptsList!![position]
        return entity.id!!
    }

    var context: Context? = null
    var mRecyclerClickInterface: RecyclerClickInterface? = null

    /**
     * Builds a one-button dialog that cannot be cancelled; context must be an Activity for the
     * isFinishing check, and the dialog is only shown while that activity is not finishing.
     */
    fun infoDialog(context: Context, TITLE: String, message: String?) {
        val dialog = Dialog(context)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_user_info)
        dialog.setCancelable(false)
        // The window is sized after the content view is set, so the dialog spans the full screen
        // width.
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.findViewById<CustomFontTextView>(R.id.txtHeading).text = TITLE
        dialog.findViewById<CustomFontTextView>(R.id.txtMessage).text = message
        dialog.findViewById<CustomFontTextView>(R.id.txtOk).setOnClickListener {
            dialog.dismiss()
        }
        if (!dialog.isShowing && !(context as Activity).isFinishing) {
            dialog.show()
        }
    }

    /**
     * Leaves context, the click callback and the view model null, while binding relies on all
     * three being set as the two-argument constructor sets them.
     */
    constructor()

    constructor(context: Context, recyclerClickInterface: RecyclerClickInterface) : this() {
        this.context = context
        this.mRecyclerClickInterface = recyclerClickInterface
        // Scoping the provider to the activity returns the same DropDownListViewModel instance the
        // activity gets; a context that is not a FragmentActivity makes this cast throw.
        dropDownListViewModel = ViewModelProvider(this.context as FragmentActivity).get(DropDownListViewModel::class.java)
    }

    fun markAttach() {
        lifecycleRegistry.currentState = Lifecycle.State.STARTED
    }

    fun markDetach() {
        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
    }

    /**
     * Every bind fills all views and installs fresh click and long-click listeners that capture
     * this position's entity, so a reused holder never keeps the earlier receipt's handlers.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ItemViewHolder, @SuppressLint("RecyclerView") position: Int) {

        val entity = mReceiptsList!![position]
        Logcat.i("DDDD", entity.expenseType!!)
        // The lookup of the receipt the holder showed before stops writing into it.
        holder.expenseTypeLookup?.removeObservers(this)
        holder.expenseTypeLookup = null
        // An empty type clears the text, so a reused holder does not keep the previous receipt's
        // type.
        if (entity.expenseType!!.isNotEmpty()) {
            // Each bind adds one observer with this adapter as owner; a non-null result writes
            // into the holder while it still shows this receipt.
            holder.expenseTypeLookup = dropDownListViewModel!!.getDropDowmByID(entity.expenseType)
            holder.expenseTypeLookup!!.observe(this, Observer {
                it?.let {
                    holder.mTxtExpenseType.text = it.itemValue
                }


            })
        } else {
            holder.mTxtExpenseType.text = ""
        }

        // Shows the part that ValidationUtils.splitCurrencyKey takes from the stored currency,
        // then a space, then the amount.
        var expenseCurrency = ValidationUtils.splitCurrencyKey(entity.currency!!) + " " + entity.amount!!

        holder.mTxtExpenseAmount.text = expenseCurrency
        holder.mTxtExpenseDesc.text = entity.expenseDescription
        Logcat.i("DATE333", entity.date!!)

        holder.mTxtExpenseDate.text = ValidationUtils.convertMonthWord(entity.date)
        // Loads only the first path in the images list; any exception while building the request
        // is caught and printed, and then no load is started for this holder.
        try {
            Glide.with(context!!).
                    asBitmap().
                    load(ValidationUtils.convertImagePathToBitMap(ValidationUtils.getArrayListFromString(entity.images!!)[0])).
                    apply(RequestOptions()
                            .placeholder(R.drawable.ic_empty_image))
                    .into(holder.mImgReceipt)
        } catch (e: Exception) {
            e.printStackTrace()
        }


        // holder.adapterPosition is read when the tap happens, so callbacks get the current
        // position even after earlier inserts or removals.
        holder.itemView.setOnClickListener(View.OnClickListener {
            if (isLogClickEnabled) {
                // Deselecting lowers the count, restores the white card and reports the position
                // through onDeleteClicked.
                if (entity.isSelected!!) {
                    selectCount -= 1
                    entity.isSelected = false
                    holder.mImgDone.visibility = View.GONE
                    holder.mCardView.setCardBackgroundColor(Color.WHITE)
                    mRecyclerClickInterface!!.onDeleteClicked(holder.adapterPosition)
                } else {
                    // The count is raised before the check and lowered again if the pick goes past
                    // maxSelect.
                    selectCount += 1
                    if (selectCount <= maxSelect) {
                        entity.isSelected = true;
                        holder.mCardView.setCardBackgroundColor(Color.LTGRAY)
                        holder.mImgDone.visibility = View.VISIBLE
                        mRecyclerClickInterface!!.onItemClicked(holder.adapterPosition)
                    } else {
                        selectCount -= 1
                        infoDialog(context!!, context!!.getString(R.string.alert), String.format(context!!.getString(R.string.submit_limit_desc), maxSelect))
                    }

                }
            } else {
                // Outside selection mode, a tap opens AddExpenseActivity in update mode for this
                // receipt's id.
                val bundle = Bundle()
                bundle.putLong("selectedID", entity.id!!)
                bundle.putBoolean("isFromUpdate", true)
                val activity = context as Activity
                val nextScreen = Intent(context, AddExpenseActivity::class.java)
                nextScreen.putExtras(bundle)
                activity.startActivityForResult(nextScreen, SECOND_ACTIVITY_REQUEST_CODE)
            }
        })

        // A long press starts selection mode with this item as the first pick
        holder.itemView.setOnLongClickListener(View.OnLongClickListener {
            // A long press on a receipt that is already selected changes nothing, but it still
            // consumes the event.
            if (!entity.isSelected!!) {
                selectCount = 0
                selectCount += 1
                isLogClickEnabled = true
                entity.isSelected = true
                mRecyclerClickInterface!!.onItemClicked(holder.adapterPosition)
                holder.mCardView.setCardBackgroundColor(Color.LTGRAY)
                holder.mImgDone.visibility = View.VISIBLE
            }
            // Returning true consumes the long press, so no click is sent after it.
            true
        })

        // A recyclable holder shows its item's selection on every bind; the selection itself and
        // the count stay as they are.
        if (holder.isRecyclable) {
            holder.mImgDone.visibility = if (entity.isSelected!!) View.VISIBLE else View.GONE
            holder.mCardView.setCardBackgroundColor(if (entity.isSelected!!) Color.LTGRAY else Color.WHITE)
        } else holder.setIsRecyclable(false)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        val view = LayoutInflater.from(context).inflate(R.layout.item_receipts_list, parent, false)
        return ItemViewHolder(view)
    }

    /**
     * Any holder attaching moves the lifecycle to STARTED, which activates the expense-type
     * observers; setting the same state again changes nothing.
     */
    override fun onViewAttachedToWindow(holder: ItemViewHolder) {
        super.onViewAttachedToWindow(holder)
        markAttach()
    }

    /**
     * Returns the removed receipt, or null when the position is invalid, in which case the error
     * is only logged.
     */
    fun removeItem(position: Int): ReceiptEntity? {
        var receiptEntity: ReceiptEntity? = null
        try {
            receiptEntity = mReceiptsList!![position]
            mReceiptsList!!.removeAt(position)
            notifyItemRemoved(position)
        } catch (e: Exception) {
            Logcat.e("Msg", e.message!!)
        }
        return receiptEntity
    }

    /**
     * Only leaves selection mode; the isSelected flags and selectCount stay as they are, and the
     * refresh is posted to the calling thread's looper so it runs after the current message.
     */
    fun removeSelection() {
        isLogClickEnabled = false
        Handler().post { notifyDataSetChanged() }
    }

    /**
     * Keeps the caller's list object itself, so later changes the caller makes to it appear after
     * the next notify.
     */
    internal fun setReceiptsList(receiptsList: ArrayList<ReceiptEntity>) {
        mReceiptsList = receiptsList
        Handler().post {notifyDataSetChanged()}
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mTxtExpenseType: TextView = itemView.findViewById<CustomFontTextView>(R.id.txtExpenseType)
        val mTxtExpenseAmount: TextView = itemView.findViewById<CustomFontTextView>(R.id.txtExpenseAmount)
        val mTxtExpenseDesc: TextView = itemView.findViewById<CustomFontTextView>(R.id.txtExpenseDesc)
        val mTxtExpenseDate: TextView = itemView.findViewById<CustomFontTextView>(R.id.txtExpenseDate)
        val mImgDone: ImageView = itemView.findViewById(R.id.imgDone)
        val mImgReceipt: ImageView = itemView.findViewById(R.id.imgReceipt)
        val mCardView: CardView = itemView.findViewById(R.id.cardReceiptsList)
        /**
         * Kept per holder so that the next bind can remove this lookup's observer before it
         * observes a new one.
         */
        var expenseTypeLookup: LiveData<DropDownListEntity>? = null

    }
}
