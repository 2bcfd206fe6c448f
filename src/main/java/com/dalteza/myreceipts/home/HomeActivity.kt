/*
 * Shows the saved receipts from the database, and lets the user filter them by text, sort them in
 * a popup, select rows for bulk delete or submission, and swipe a row left to delete it or right
 * to edit it. The selection is kept in mSelectedListModel as indexes into mReceiptsListModel, the
 * full database list. The adapter callbacks onItemClicked and onDeleteClicked maintain it, and the
 * menu handlers, the swipe callback, deleteReceipts and submitReceipts read it. The menu items
 * stored in onCreateOptionsMenu are shown or hidden from all of these paths, and also from the
 * observer of the receipts LiveData. On creation the screen also reloads the dropdown and
 * billing-type lookup tables when online. Connectivity callbacks later switch the logout item
 * between login and logout.
 */
package com.dalteza.myreceipts.home

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.icu.text.SimpleDateFormat
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AutoCompleteTextView
import android.widget.PopupWindow
import android.widget.RelativeLayout

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalteza.myreceipts.Interfaces.RecyclerClickInterface
import com.dalteza.myreceipts.Interfaces.RecyclerTouchListener
import com.dalteza.myreceipts.R
import com.dalteza.myreceipts.activity.AddExpenseActivity
import com.dalteza.myreceipts.activity.SSOLoginActivity
import com.dalteza.myreceipts.activity.UserGuideActivity
import com.dalteza.myreceipts.adapter.ReceiptsListAdapter
import com.dalteza.myreceipts.adapter.SortListAdapter
import com.dalteza.myreceipts.api_controller.MyApplication
import com.dalteza.myreceipts.db.entity.BillingTypeListEntity
import com.dalteza.myreceipts.db.entity.DropDownListEntity
import com.dalteza.myreceipts.db.entity.ReceiptEntity
import com.dalteza.myreceipts.model.DropDownListModel
import com.dalteza.myreceipts.model.SearchListModel
import com.dalteza.myreceipts.model.SelectedImagesModel
import com.dalteza.myreceipts.model.SubmitReceiptsModel
import com.dalteza.myreceipts.utils.CustomClickListener
import com.dalteza.myreceipts.utils.FunctionScreen
import com.dalteza.myreceipts.utils.Logcat
import it.xabaras.android.recyclerview.swipedecorator.RecyclerViewSwipeDecorator
import com.dalteza.myreceipts.utils.SessionManager
import com.dalteza.myreceipts.utils.SessionManagerPermanent
import com.dalteza.myreceipts.utils.ValidationUtils
import com.dalteza.myreceipts.utils.custom_fonts.CustomFontButton
import com.dalteza.myreceipts.utils.custom_fonts.CustomFontTextView
import com.dalteza.myreceipts.utils.image_compressor.CameraUtils
import com.dalteza.myreceipts.utils.network_checking.ConnectivityReceiver
import com.dalteza.myreceipts.view_model.BillingTypeListViewModel
import com.dalteza.myreceipts.view_model.DropDownListViewModel
import com.dalteza.myreceipts.view_model.LoginViewModel
import com.dalteza.myreceipts.view_model.ReceiptsViewModel
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * Receives row selection callbacks from ReceiptsListAdapter through RecyclerClickInterface.
 * Receives network changes through ConnectivityReceiverListener, after onResume registers this
 * activity with MyApplication.
 */
class HomeActivity : CommonActivity(), RecyclerClickInterface,
    ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * The order matters here. Both lists must exist before the search watcher, the adapter or the
     * observer can touch them. The adapter must also be created before the LiveData observer calls
     * setReceiptsList on it.
     */
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        // mSelectedListModel keeps this one instance for the whole life of the activity and is
        // only ever cleared. mReceiptsListModel is replaced by each database emission.
        mReceiptsListModel = ArrayList()
        mSelectedListModel = ArrayList()

        mFunction = FunctionScreen(this)
        // Only element 0 is used later: sortDialog sizes the popup to 60% of it.
        mScreensSize = mFunction.getScreenSize()

        // A local broadcast with the action "permission_receiver" ends in addExpenseClick, through
        // permissionBroadcastReceiver. It is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            permissionBroadcastReceiver,
            IntentFilter("permission_receiver")
        )

        loginViewModel = ViewModelProvider(this)[LoginViewModel::class.java]

        // Missing user details, a null EMPLID or a non-numeric EMPLID all end in the catch block.
        // The greeting then becomes the guest text, but txtSignedName may already hold the name,
        // and nothing is written under "empID".
        try {
            findViewById<CustomFontTextView>(R.id.txtWelcome).text =
                "Welcome, " + loginViewModel.userDetails.firstName + " " + loginViewModel.userDetails.lastName

            findViewById<CustomFontTextView>(R.id.txtSignedName).text =
                loginViewModel.userDetails.firstName + " " + loginViewModel.userDetails.lastName

            // validateSubmitReceipts and onNetworkConnectionChanged read "empID" back and treat a
            // stored 0 as not logged in. EMPLID!! throws on null and toInt throws on non-digits;
            // both land in the catch below.
            SessionManager.putInt(
                this,
                "empID",
                loginViewModel.userDetails.EMPLID!!.toInt()
            )
        } catch (e: Exception) {
            e.printStackTrace()
            findViewById<CustomFontTextView>(R.id.txtWelcome)
                .text = getString(R.string.welcome_guest)
        }

        findViewById<CustomFontTextView>(R.id.txtTipsDesc).text =
            getString(R.string.welcome_tip1) + "\n\n" +
                    getString(R.string.welcome_tip2) + "\n\n" +
                    getString(R.string.welcome_tip3) + "\n\n" +
                    getString(R.string.welcome_tip4)

        dropDownListViewModel = ViewModelProvider(this)[DropDownListViewModel::class.java]
        billingTypeListViewModel = ViewModelProvider(this)[BillingTypeListViewModel::class.java]

        receiptsViewModel = ViewModelProvider(this)[ReceiptsViewModel::class.java]

        findViewById<AutoCompleteTextView>(R.id.editSearch).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable) {
                /*no-op*/
            }

            override fun beforeTextChanged(
                s: CharSequence,
                st: Int,
                c: Int,
                a: Int
            ) {
                /*no-op*/
            }

            // Any non-empty text filters through sortList, which changes only what the adapter
            // shows. Clearing the field shows the full mReceiptsListModel again and hides the
            // no-records message left by an empty search.
            override fun onTextChanged(s: CharSequence, st: Int, b: Int, c: Int) {
                if (s.isNotEmpty()) {
                    sortList(mReceiptsListModel, s.toString())
                } else {
                    refreshList(mReceiptsListModel, false)
                    findViewById<CustomFontTextView>(R.id.txtNoRecords).visibility = View.GONE
                }
            }
        })

        //add new Receipt
        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener(object :
            CustomClickListener() {
            // Adding goes ahead when location permission is granted, or when the user has already
            // denied it and the flag "isLocationPerDenied" is stored. Otherwise
            // locationDisplay("Add") runs instead, and the local broadcast handled by
            // permissionBroadcastReceiver also ends in addExpenseClick.
            override fun performClick(v: View?) {
                if (checkLocationPermission() || SessionManager.getBoolean(
                        this@HomeActivity,
                        "isLocationPerDenied"
                    )
                ) {
                    addExpenseClick()
                } else locationDisplay("Add")
            }
        })

        findViewById<RecyclerView>(R.id.recyclerExpensesList).apply {
            layoutManager = LinearLayoutManager(this@HomeActivity)
            // The activity is passed twice: once as the context and once as the
            // RecyclerClickInterface that receives selection clicks.
            mReceiptsListAdapter = ReceiptsListAdapter(this@HomeActivity, this@HomeActivity)
            adapter = mReceiptsListAdapter
        }

        //get submitted Receipts
        receiptsViewModel.allReceiptsList.observe(this, object : Observer<List<ReceiptEntity>?> {
            // Runs on every change to the receipts table. Each change replaces mReceiptsListModel
            // and the adapter's list, and switches between the list view and the welcome view.
            override fun onChanged(receiptsList: List<ReceiptEntity>?) {

                // The cast requires the emitted list to be an ArrayList. Indexes stored in
                // mSelectedListModel refer to whichever list was assigned here last.
                mReceiptsListModel = receiptsList as ArrayList<ReceiptEntity>
                mReceiptsListAdapter.setReceiptsList(mReceiptsListModel)

                if (mReceiptsListModel.isNotEmpty()) {
                    findViewById<RelativeLayout>(R.id.rlWelcomeMsg).visibility = View.GONE
                    try {
                        if (findViewById<CustomFontTextView>(R.id.txtSignedName).length() > 0) {
                            findViewById<CustomFontTextView>(R.id.txtSignedName).visibility =
                                View.VISIBLE
                        }
                        findViewById<CustomFontTextView>(R.id.txtSignedName).text =
                            loginViewModel.userDetails.firstName + " " + loginViewModel.userDetails.lastName
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                    findViewById<RecyclerView>(R.id.recyclerExpensesList).visibility =
                        View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rlSearch).visibility = View.VISIBLE
                    // menuSort is a lateinit assigned in onCreateOptionsMenu, so it is read only
                    // after a 500 ms delay. The sort item appears only from sortCount receipts up:
                    // 5 receipts show it, 4 keep it hidden.
                    Handler().postDelayed({
                        if (mReceiptsListModel.size >= sortCount) {
                            menuSort.isVisible = true
                        }
                    }, 500)
                } else {
                    findViewById<CustomFontTextView>(R.id.txtSignedName).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rlWelcomeMsg).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rlSearch).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.recyclerExpensesList).visibility = View.GONE
                    // The same delay is needed here because menuSort may not be assigned yet.
                    Handler().postDelayed({
                        menuSort.isVisible = false
                    }, 500)
                }
            }
        })

        try {
            // The lookup lists are requested only when online at creation; there is no later retry
            // in this class. Any exception from the connectivity check is caught and logged.
            if (ConnectivityReceiver.isConnected()) getDropDownList()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        //Swipe recyclerView
        val swipeCallback = object : ItemTouchHelper.SimpleCallback(
            0,
            ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        ) {
            // Dragging is never allowed. Swiping is turned off while any row is selected, so a
            // swipe delete or edit cannot mix with a multi-selection. For example, with one
            // selected row swipeFlags is 0 and rows do not move.
            override fun getMovementFlags(
                recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder
            ): Int {
                val dragFlags = 0
                val swipeFlags = if (mSelectedListModel.size > 0) {
                    0
                } else {
                    ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
                }
                return makeMovementFlags(dragFlags, swipeFlags)
            }

            override fun onMove(
                recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                // Returning false means rows are never reordered.
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                try {
                    // The position is captured when the swipe happens, and the delete confirmation
                    // uses it later. The row's place in the shown (maybe filtered) list is turned
                    // into its place in mReceiptsListModel.
                    val position = listPosition(viewHolder.adapterPosition)
                    // A left swipe asks for confirmation before anything is deleted. The swiped
                    // row stays off screen until one of the buttons redraws the list.
                    if (direction == ItemTouchHelper.LEFT) {
                        val dialog = Dialog(this@HomeActivity)
                        dialog.window!!.setBackgroundDrawable(
                            ColorDrawable(Color.TRANSPARENT)
                        )
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        dialog.setContentView(R.layout.dialog_yes_no)
                        dialog.setCancelable(false)
                        dialog.window!!.setLayout(
                            WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.WRAP_CONTENT
                        )
                        dialog.findViewById<CustomFontTextView>(R.id.txtHeading).text =
                            getString(R.string.delete)
                        dialog.findViewById<CustomFontTextView>(R.id.txtMessage).text =
                            getString(R.string.delete_receipt_msg)
                        dialog.findViewById<CustomFontTextView>(R.id.txtYes).text =
                            getString(R.string.delete)
                        dialog.findViewById<CustomFontTextView>(R.id.txtNo).text =
                            getString(R.string.cancel)

                        dialog.findViewById<CustomFontTextView>(R.id.txtYes)
                            .setOnClickListener(object : View.OnClickListener {
                                // Swiping is only possible while mSelectedListModel is empty, so
                                // after this add it holds just this row's index. deleteReceipts
                                // then removes that receipt and clears the list again.
                                override fun onClick(v: View?) {
                                    dialog.dismiss()
                                    mSelectedListModel.add(position)
                                    deleteReceipts(mSelectedListModel)
                                }
                            })

                        dialog.findViewById<CustomFontTextView>(R.id.txtNo)
                            .setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    dialog.dismiss()
                                    // Redrawing every row brings the swiped row back into view,
                                    // because ItemTouchHelper leaves it off screen after a
                                    // completed swipe.
                                    mReceiptsListAdapter.notifyDataSetChanged()

                                }
                            })

                        if (!dialog.isShowing)
                            dialog.show()

                    } else if (direction == ItemTouchHelper.RIGHT) {
                        // A right swipe opens AddExpenseActivity in update mode with the receipt's
                        // database id. The result comes back through onActivityResult under the
                        // same request code as adding, and notifyDataSetChanged returns the row to
                        // place at once.
                        val selectedReceipt = mReceiptsListModel[position]

                        val b = Bundle()
                        val intent =
                            Intent(this@HomeActivity, AddExpenseActivity::class.java)
                        b.putLong("selectedID", selectedReceipt.id)
                        b.putBoolean("isFromUpdate", true)
                        intent.putExtras(b)
                        startActivityForResult(intent, SECOND_ACTIVITY_REQUEST_CODE)
                        mReceiptsListAdapter.notifyDataSetChanged()
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }

            override fun onChildDraw(
                c: Canvas,
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                dX: Float,
                dY: Float,
                actionState: Int,
                isCurrentlyActive: Boolean
            ) {
                // Paints a red delete background, icon and label for a left swipe, and a gray edit
                // background, icon and label for a right swipe. The base onChildDraw below then
                // moves the row over that painted background.
                RecyclerViewSwipeDecorator.Builder(
                    c,
                    recyclerView,
                    viewHolder,
                    dX,
                    dY,
                    actionState,
                    isCurrentlyActive
                )
                    .addSwipeLeftBackgroundColor(
                        ContextCompat.getColor(this@HomeActivity, R.color.colorRed)
                    )
                    .addSwipeLeftActionIcon(R.drawable.ic_tb_delete)
                    .addSwipeRightBackgroundColor(
                        ContextCompat.getColor(this@HomeActivity, R.color.colorSwipeGray)
                    )
                    .addSwipeRightActionIcon(R.drawable.ic_edit)
                    .addSwipeRightLabel(getString(R.string.edit)).setSwipeRightLabelColor(Color.WHITE)
                    .addSwipeLeftLabel(getString(R.string.delete)).setSwipeLeftLabelColor(Color.WHITE)
                    .create()
                    .decorate()
                super.onChildDraw(
                    c,
                    recyclerView,
                    viewHolder,
                    dX,
                    dY,
                    actionState,
                    isCurrentlyActive
                )
            }
        }

        val itemTouchHelper = ItemTouchHelper(swipeCallback)
        itemTouchHelper.attachToRecyclerView(findViewById(R.id.recyclerExpensesList))
    }

    /**
     * Stores the items in fields that the rest of the class toggles. Until this runs, menuDelete,
     * menuSend and menuSort are uninitialized lateinit fields and reading them throws. Delete,
     * send and sort always start hidden, and the observer or a selection shows them later.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)

        val menuDelete = menu.findItem(R.id.actionDelete)
        val menuSend = menu.findItem(R.id.actionSend)
        val menuSort = menu.findItem(R.id.actionSort)
        val menuUserGuide = menu.findItem(R.id.action_user_guide)
        val menuLogout = menu.findItem(R.id.action_logout)
        val menuVersion = menu.findItem(R.id.action_version_num)

        this.menuDelete = menuDelete
        this.menuSend = menuSend
        this.menuSort = menuSort
        this.menuLogout = menuLogout

        menuDelete.isVisible = false
        menuSend.isVisible = false
        menuSort.isVisible = false

        val isConnect = ConnectivityReceiver.isConnected()
        // getString must not return null here, or !! throws. Logout is shown only when a non-empty
        // "user_id" is stored, and only when online. Otherwise its visibility is left as the menu
        // resource declares it.
        if (SessionManager.getString(
                this@HomeActivity,
                "user_id"
            )!!.isNotEmpty()
        ) {
            menuLogout.isVisible = isConnect
        }
        menuVersion.title = getString(R.string.version) + " 1.0.11"
        return true
    }

    /**
     * Both add and edit return under SECOND_ACTIVITY_REQUEST_CODE. On RESULT_OK the receipts are
     * re-read from the database, and a cancel changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SECOND_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                refreshList(mReceiptsListModel, true)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Uses the same permission gate as the floating add button.
            R.id.action_add_new -> {
                if (checkLocationPermission() || SessionManager.getBoolean(
                        this@HomeActivity,
                        "isLocationPerDenied"
                    )
                ) {
                    addExpenseClick()
                } else locationDisplay("Add")
                true
            }
            // Bulk delete of every index in mSelectedListModel. The Yes and No labels are not set
            // here, so the dialog shows the labels from its layout.
            R.id.actionDelete -> {
                val dialog = Dialog(this)
                dialog.window!!.setBackgroundDrawable(
                    ColorDrawable(Color.TRANSPARENT)
                )
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.dialog_yes_no)
                dialog.setCancelable(false)
                dialog.window!!.setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT
                )
                dialog.findViewById<CustomFontTextView>(R.id.txtHeading).text =
                    getString(R.string.delete)

                dialog.findViewById<CustomFontTextView>(R.id.txtMessage).text =
                    getString(R.string.delete_receipts_msg)

                dialog.findViewById<CustomFontTextView>(R.id.txtYes)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            dialog.dismiss()
                            deleteReceipts(mSelectedListModel)
                        }
                    })
                dialog.findViewById<CustomFontTextView>(R.id.txtNo).setOnClickListener {
                    dialog.dismiss()
                }

                if (!dialog.isShowing)
                    dialog.show()

                true
            }
            // Opens the popup that sorts mReceiptsListModel in place.
            R.id.actionSort -> {
                val view: View = findViewById<RecyclerView>(R.id.recyclerExpensesList)
                sortDialog(view)
                true
            }
            // Submission goes through a login check and a confirmation in validateSubmitReceipts.
            R.id.actionSend -> {
                validateSubmitReceipts()
                true
            }
            R.id.action_user_guide -> {
                val intent = Intent(this@HomeActivity, UserGuideActivity::class.java)
                intent.putExtra("isFromFirstDemo", false)
                startActivity(intent)
                true
            }
            R.id.action_logout -> {

                // isLogin is set only in onNetworkConnectionChanged and starts as false. So before
                // any connectivity callback, and whenever no employee id is stored, the session is
                // wiped at once. Otherwise logoutDialog asks first, and both paths end on the
                // login screen.
                if (!isLogin) {
                    loginViewModel.deleteAll()
                    SessionManager.clear(this)
                    SessionManager.putBoolean(this, "isLogout", true)
                    startActivity(Intent(this, SSOLoginActivity::class.java))
                    finish()
                } else {
                    logoutDialog(this)
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Clears any current selection first, so no rows stay selected when the user returns from
     * adding.
     */
    private fun addExpenseClick() {
        if (mSelectedListModel.size > 0) {
            clearSelectedItems(true)
        }

        val b = Bundle()
        val intent = Intent(this, AddExpenseActivity::class.java)
        // The false flag opens AddExpenseActivity for a new receipt rather than an update.
        b.putBoolean("isFromUpdate", false)
        intent.putExtras(b)
        startActivityForResult(intent, SECOND_ACTIVITY_REQUEST_CODE)
    }

    override fun onItemClicked(position: Int) {
        // mSelectedListModel holds positions into mReceiptsListModel, so the position in the shown
        // (maybe filtered) list is turned into one. While it is non-empty, delete and send replace
        // sort, and send is offered only when online.
        mSelectedListModel.add(listPosition(position))
        // These are lateinit menu fields, so this relies on onCreateOptionsMenu having run before
        // the first row click.
        menuDelete.isVisible = true
        menuSort.isVisible = false
        menuSend.isVisible = ConnectivityReceiver.isConnected()
        Logcat.i("ClickedSize", mSelectedListModel.size.toString())
    }

    /**
     * The place in mReceiptsListModel of the receipt shown at this place of the (maybe filtered)
     * list.
     */
    private fun listPosition(shownPosition: Int) =
        mReceiptsListModel.indexOf(mReceiptsListAdapter.mReceiptsList!![shownPosition])

    /**
     * This screen ignores the key/value overload of the click interface.
     */
    override fun onItemClicked(position: Int, key: String, value: String, dialogType: String) {
        /*no-op*/
    }

    override fun onDeleteClicked(position: Int) {
        // The Int is taken as an element, not an index, so this drops the first entry equal to
        // the row's position in mReceiptsListModel. It does not remove whatever sits at that index.
        mSelectedListModel.remove(listPosition(position))
        Logcat.i("ClickedSize", mSelectedListModel.size.toString())
        // Removing the last selected row leaves selection mode. clearSelectedItems puts the sort
        // item back and clears every receipt's isSelected flag.
        if (mSelectedListModel.size == 0) {
            clearSelectedItems(false)
        }
    }

    //Sort window
    private fun sortDialog(view: View) {

        // Builds a fresh popup from dialog_sort each time and keeps it in mWindow, so the item
        // click and Done can dismiss it.
        val inflater: LayoutInflater = getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater
        val popView: View = inflater.inflate(R.layout.dialog_sort, null)

        val height: Int
        val width: Int

        // The width is 60% of the stored screen width, for example 1080 becomes 648; the height
        // wraps its content. The !! assumes mFunction filled element 0.
        width = (mScreensSize[0]!! * .6).toInt()
        height = ViewGroup.LayoutParams.WRAP_CONTENT

        // The true argument makes the popup focusable. Outside touches are not delivered to it.
        mWindow = PopupWindow(popView, width, height, true)
        mWindow!!.isTouchable = true
        mWindow!!.isOutsideTouchable = false
        mWindow!!.showAtLocation(
            popView, Gravity.NO_GRAVITY,
            1000, 0
        )

        // onClick below picks the comparator by index, so this order must stay: 0 is description
        // and 1 is date.
        val sortList = ArrayList<SearchListModel>()
        sortList.add(SearchListModel(getString(R.string.description)))
        sortList.add(SearchListModel(getString(R.string.date)))

        popView.findViewById<RecyclerView>(R.id.recyclerSort).layoutManager =
            LinearLayoutManager(this)

        // selectedName is passed in so the adapter can mark the option chosen last time.
        val adapter: RecyclerView.Adapter<SortListAdapter.ItemViewHolder> = SortListAdapter(
            sortList, selectedName
        )
        popView.findViewById<RecyclerView>(R.id.recyclerSort).adapter = adapter
        adapter.notifyDataSetChanged()

        popView.findViewById<RecyclerView>(R.id.recyclerSort).addOnItemTouchListener(
            RecyclerTouchListener(
                this, popView.findViewById(R.id.recyclerSort),
                object : RecyclerTouchListener.ClickListener {
                    override fun onClick(vi: View, position: Int) {
                        // Remembered across openings of the popup, because sortDialog hands it to
                        // the next SortListAdapter.
                        selectedName = sortList[position].keyName

                        if (position == 0) {
                            // Sorts the full list in place, ascending, with case-sensitive
                            // String.compareTo. Capitalised descriptions come before lowercase
                            // ones, so "Zoo" sorts before "apple".
                            mReceiptsListModel.sortWith(SortByDescription())
                        }
                        else if (position == 1) {
                            // Dates are stored as day-first text, which would order wrongly as
                            // plain strings, so SortByDate parses each one with this pattern
                            // before comparing.
                            val dp = "dd-MM-yyyy"
                            val sdf = SimpleDateFormat(dp)
                            mReceiptsListModel.sortWith(SortByDate(sdf))
                        }

                        // The adapter is given the whole sorted list. Any active search filter is
                        // no longer applied to what is shown, though the search text stays in the
                        // field.
                        refreshList(mReceiptsListModel, false)

                        mWindow!!.dismiss()
                    }

                    override fun onLongClick(vi: View?, position: Int) {
                        /*no-op*/
                    }

                }
            )
        )

        // Done closes the popup without changing the order.
        popView.findViewById<CustomFontButton>(R.id.btnDone).setOnClickListener {
            mWindow!!.dismiss()
        }
    }

    //List sorting by description
    private class SortByDescription : Comparator<ReceiptEntity> {
        /**
         * Compares expenseDescription with !!, so a receipt with a null description throws during
         * sortWith.
         */
        override fun compare(p0: ReceiptEntity, p1: ReceiptEntity): Int {
            return p0.expenseDescription!!.compareTo(p1.expenseDescription!!)
        }
    }

    //List sorting by date
    private class SortByDate(private var sdf: SimpleDateFormat) : Comparator<ReceiptEntity> {
        /**
         * Each date must parse with the dd-MM-yyyy pattern; the earlier date sorts first. Parsing
         * happens on every comparison rather than once per receipt.
         */
        override fun compare(p0: ReceiptEntity, p1: ReceiptEntity): Int {
            return sdf.parse(p0.date).compareTo(sdf.parse(p1.date))
        }
    }

    /**
     * Filters rather than sorts. A receipt matches when the search text appears, ignoring case, in
     * its description, amount, date or expense type; for example "tax" matches a description "Taxi
     * fare". The result goes only to the adapter and mReceiptsListModel stays whole, which is why
     * listPosition maps shown rows back to it. A null value in any of the four fields throws
     * through !!.
     */
    private fun sortList(mainReceiptsList: ArrayList<ReceiptEntity>, filter_by_string: String) {
        filterReceiptsList = ArrayList()
        for (i in mainReceiptsList.indices) {
            if (mainReceiptsList[i].expenseDescription!!.toLowerCase()
                    .contains(filter_by_string.toLowerCase()) ||
                mainReceiptsList[i].amount!!.toLowerCase()
                    .contains(filter_by_string.toLowerCase()) ||
                mainReceiptsList[i].date!!.toLowerCase()
                    .contains(filter_by_string.toLowerCase()) ||
                mainReceiptsList[i].expenseType!!.toLowerCase()
                    .contains(filter_by_string.toLowerCase())
            ) {
                filterReceiptsList!!.add(mainReceiptsList[i])
            }
        }
        // With no match the adapter gets an empty list and the no-records message appears. The
        // text watcher hides the message again when the field is cleared.
        if (filterReceiptsList!!.size > 0) {
            refreshList(filterReceiptsList, false)
            findViewById<CustomFontTextView>(R.id.txtNoRecords).visibility = View.GONE
        } else {
            filterReceiptsList!!.clear()
            refreshList(filterReceiptsList, false)
            findViewById<CustomFontTextView>(R.id.txtNoRecords).visibility = View.VISIBLE
        }
    }

    /**
     * The loader appears only when the dropdown table is empty, on first use. Later fetches
     * refresh the lists in the background without blocking the screen.
     */
    private fun getDropDownList() {
                if (dropDownListViewModel.getCount() == 0) {
                    val message = getString(R.string.fetching_list)
                    showLoader(message)
                }

                dropDownListViewModel.getDropDownList(loginViewModel.userDetails.email)
                    .observe(this, object : Observer<DropDownListModel?> {
                        override fun onChanged(dropdownModel: DropDownListModel?) {
                            // hiderLoader runs on every result, so it also runs when no loader was
                            // shown.
                            hiderLoader()
                            if (dropdownModel != null) {
                                if (!dropdownModel.is_error) {
                                    // A successful response replaces both tables wholesale: all
                                    // rows are deleted, then the server lists are inserted again.
                                    dropDownListViewModel.deleteAll()
                                    billingTypeListViewModel.deleteAll()

                                    // Dropdown ids count up from 0 with id++. Billing ids take the
                                    // loop index j, so each table starts again from 0.
                                    var id: Long = 0
                                    for (i in dropdownModel.res_data.expsniveTypes.indices) {
                                        val dropDownListEntity = DropDownListEntity(
                                            id = id++,
                                            itemKey = dropdownModel.res_data.expsniveTypes[i].itemKey,
                                            itemValue = dropdownModel.res_data.expsniveTypes[i].itemValue,
                                            itemCategory = "expsniveTypes",
                                            isTopItem = dropdownModel.res_data.expsniveTypes[i].isTopItem
                                        )
                                        dropDownListViewModel.insert(dropDownListEntity)
                                    }
                                    for (j in dropdownModel.res_data.billersList.indices) {
                                        val billingTypeListEntity = BillingTypeListEntity(
                                            id = j,
                                            effectiveDate = dropdownModel.res_data.billersList[j].effectiveDate,
                                            billdefaultFlag = dropdownModel.res_data.billersList[j].billdefaultFlag,
                                            effeStatus = dropdownModel.res_data.billersList[j].effeStatus,
                                            billDesc = dropdownModel.res_data.billersList[j].billDesc,
                                            billerCode = dropdownModel.res_data.billersList[j].billerCode,
                                            billshort = dropdownModel.res_data.billersList[j].billshort,
                                            categoryType = "billingType"
                                        )
                                        billingTypeListViewModel.insert(billingTypeListEntity)
                                    }

                                } else {
                                    // When the server flags an error, its own display message is
                                    // shown and the stored lists stay as they were.
                                    UserInfoDialog(
                                        this@HomeActivity,
                                        getString(R.string.alert),
                                        dropdownModel.display_msg.message,
                                        false,
                                        false
                                    )
                                }
                            } else {
                                // A null model means no usable response came back, so a generic
                                // error is shown.
                                errorMessageDisplay()
                            }
                        }

                    })
    }

    /**
     * Confirmation path for the logout menu item when isLogin is true. Yes runs the same clearing
     * steps as the direct logout path.
     */
    private fun logoutDialog(context: Context) {
        val dialog = Dialog(context)
        dialog.window!!.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_yes_no)
        dialog.setCancelable(false)
        dialog.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        dialog.findViewById<CustomFontTextView>(R.id.txtHeading).text =
            getString(R.string.action_logout)

        dialog.findViewById<CustomFontTextView>(R.id.txtMessage).text =
            getString(R.string.logout_msg)

        dialog.findViewById<CustomFontTextView>(R.id.txtYes)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dialog.dismiss()
                    // Clearing happens in this order: stored login data, then the session, then
                    // the "isLogout" flag. The flag is written after SessionManager.clear, so the
                    // clear does not wipe it.
                    loginViewModel.deleteAll()
                    SessionManager.clear(this@HomeActivity)
                    SessionManager.putBoolean(this@HomeActivity, "isLogout", true)
                    startActivity(Intent(this@HomeActivity, SSOLoginActivity::class.java))
                    finish()
                }
            })
        dialog.findViewById<CustomFontTextView>(R.id.txtNo).setOnClickListener {
            dialog.dismiss()
        }

        if (!dialog.isShowing)
            dialog.show()
    }

    /**
     * Shown when sending is tried without a stored employee id. Login wipes the session in the
     * same way as logout and opens SSOLoginActivity.
     */
    private fun notYetLoginDialog() {
        val dialog = Dialog(this@HomeActivity)
        dialog.window!!.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_yes_no)
        dialog.setCancelable(false)
        dialog.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        dialog.findViewById<CustomFontTextView>(R.id.txtHeading).text =
            getString(R.string.alert)

        dialog.findViewById<CustomFontTextView>(R.id.txtMessage).text =
            getString(R.string.not_yet_login_msg)
        dialog.findViewById<CustomFontTextView>(R.id.txtYes).text =
            getString(R.string.login)
        dialog.findViewById<CustomFontTextView>(R.id.txtNo).text =
            getString(R.string.cancel)

        dialog.findViewById<CustomFontTextView>(R.id.txtYes)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dialog.dismiss()
                    loginViewModel.deleteAll()
                    SessionManager.clear(this@HomeActivity)
                    SessionManager.putBoolean(this@HomeActivity, "isLogout", true)
                    startActivity(Intent(this@HomeActivity, SSOLoginActivity::class.java))
                    finish()
                }
            })
        dialog.findViewById<CustomFontTextView>(R.id.txtNo)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dialog.dismiss()
                }
            })

        if (!dialog.isShowing)
            dialog.show()
    }

    private fun validateSubmitReceipts() {

        // The stored employee id is compared as text with "0", so a stored 0 counts as not logged
        // in and the login prompt appears instead.
        if (SessionManager.getInt(this, "empID").toString().isEmpty()
            || SessionManager.getInt(this, "empID").toString() == "0"
        ) {
            notYetLoginDialog()
        } else {
            val dialog = Dialog(this)
            dialog.window!!.setBackgroundDrawable(
                ColorDrawable(Color.TRANSPARENT)
            )
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_yes_no)
            dialog.setCancelable(false)
            dialog.window!!.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            dialog.findViewById<CustomFontTextView>(R.id.txtHeading).text =
                getString(R.string.submit_to_cbre)

            dialog.findViewById<CustomFontTextView>(R.id.txtMessage).text =
                getString(R.string.submit_to_cbre_msg)

            dialog.findViewById<CustomFontTextView>(R.id.txtYes).text =
                getString(R.string.submit)
            dialog.findViewById<CustomFontTextView>(R.id.txtNo).text =
                getString(R.string.cancel)

            dialog.findViewById<CustomFontTextView>(R.id.txtYes)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        dialog.dismiss()

                        val message = getString(R.string.submitting_receipts)
                        showLoader(message)
                        // Turns the selected indexes into receipts from the current
                        // mReceiptsListModel. An empty selection produces an empty list; the send
                        // item is only shown after a row is selected.
                        val submitList = ArrayList<ReceiptEntity>()
                        if (mSelectedListModel.size > 0) {
                            for (pos in mSelectedListModel) {
                                submitList.add(mReceiptsListModel[pos])
                            }
                        }
                        submitReceipts(submitList, mSelectedListModel)
                    }
                })
            dialog.findViewById<CustomFontTextView>(R.id.txtNo)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        dialog.dismiss()
                    }
                })

            if (!dialog.isShowing)
                dialog.show()
        }
    }

    /**
     * The selected indexes are passed along with the receipts so that, after a successful submit,
     * deleteReceipts can remove those same receipts from the device.
     */
    private fun submitReceipts(
        mSubmitModelList: ArrayList<ReceiptEntity>,
        mSelectedListModelList: ArrayList<Int>
    ) {
        val message = getString(R.string.submitting_receipts)
        showLoader(message)

        receiptsViewModel.submitReceipts(mSubmitModelList).observe(this, object :
            Observer<SubmitReceiptsModel?> {
            override fun onChanged(submitReceiptsListModel: SubmitReceiptsModel?) {
                hiderLoader()
                if (submitReceiptsListModel != null) {
                    if (!submitReceiptsListModel.is_error) {
                        UserInfoDialog(
                            this@HomeActivity,
                            getString(R.string.submitted),
                            submitReceiptsListModel.display_msg.message,
                            false,
                            false
                        )

                        // On success the submitted receipts are deleted locally and their index
                        // list is cleared.
                        deleteReceipts(mSelectedListModelList)
                    } else {
                        if (
                            submitReceiptsListModel.display_msg.errCode == "00001"
                        ) {
                            // For this server error code the value stored under "incrementKey"
                            // grows by 30, for example from 10 to 40. The same selection is then
                            // rebuilt from mReceiptsListModel and submitted again. This repeats as
                            // long as the server keeps returning this code.
                            var seqNumber = SessionManagerPermanent.getInt(
                                MyApplication.instance!!.applicationContext,
                                "incrementKey"
                            )
                            seqNumber += 30
                            SessionManagerPermanent.putInt(
                                MyApplication.instance!!.applicationContext,
                                "incrementKey",
                                seqNumber
                            )

                            // retry with the same selection
                            val list: ArrayList<ReceiptEntity> = ArrayList()
                            if (mSelectedListModelList.size > 0) {
                                for (pos in mSelectedListModelList) {
                                    list.add(mReceiptsListModel[pos])
                                }
                            }
                            submitReceipts(list, mSelectedListModelList)
                        } else {
                            UserInfoDialog(
                                this@HomeActivity,
                                getString(R.string.alert),
                                submitReceiptsListModel.display_msg.message,
                                false,
                                false
                            )
                        }
                    }
                } else {
                    // A null result is handled after 100 ms, using proxy error details stored in
                    // SessionManager. The outer test passes for every stored code, because an
                    // Int's text is never empty. So a message containing "timeout", in any case,
                    // shows the network-error text, and anything else shows the generic error.
                    Handler().postDelayed({
                        val errorCode = SessionManager.getInt(this@HomeActivity, "proxyErrorCode")

                        if (errorCode.toString().isNotEmpty() || errorCode != 0) {
                            val errorMessage = SessionManager.getString(this@HomeActivity, "proxyErrorMessage")!!
                            if (errorMessage.trim()
                                    .contains("timeout", true)
                            ) {
                                UserInfoDialog(
                                    this@HomeActivity,
                                    getString(R.string.alert),
                                    getString(R.string.network_error_submitting),
                                    false,
                                    false
                                )
                            } else errorMessageDisplay()
                        } else errorMessageDisplay()
                    }, 100)
                }
            }

        })
    }

    /**
     * An empty list does nothing. Otherwise each index removes its receipt through
     * receiptsViewModel and collects the receipt's stored image paths for deletion from the
     * device.
     */
    private fun deleteReceipts(selectedItems: ArrayList<Int>) {
        if (selectedItems.size > 0) {
            Logcat.i("Selected_Receipts_Size", selectedItems.size.toString())

            val deleteImages = ArrayList<SelectedImagesModel?>()
            for (i in selectedItems.indices) {
                val pos = selectedItems[i]
                Logcat.i("Delete_Receipts_Position", pos.toString())
                receiptsViewModel.deleteItem(mReceiptsListModel[pos])

                // The images field is a stored string that ValidationUtils turns back into a list;
                // a null images value throws through !!.
                val images = ValidationUtils.getArrayListFromString(
                    mReceiptsListModel[pos].images!!
                )
                if (images.size > 0) {
                    for (p in images.indices) {
                        deleteImages.add(SelectedImagesModel(images[p]))
                    }

                    //Delete Local images
                    CameraUtils.deleteImages(deleteImages)
                }
            }

            deleteImages.clear()
            // Callers pass mSelectedListModel or the list handed to submitReceipts, so clearing it
            // here also ends the selection.
            selectedItems.clear()

            menuDelete.isVisible = false
            menuSend.isVisible = false
            mReceiptsListAdapter.removeSelection()

            // Re-reads the list from the database, which also replaces mReceiptsListModel once the
            // observer fires.
            refreshList(mReceiptsListModel, true)

            // Mirrors the empty and non-empty handling of the receipts observer in onCreate, but
            // without the delay, because the menu already exists by the time a delete can run.
            if (mReceiptsListModel.size > 0) {
                if (findViewById<CustomFontTextView>(R.id.txtSignedName).length() > 0) {
                    findViewById<CustomFontTextView>(R.id.txtSignedName).visibility =
                        View.VISIBLE
                }

                findViewById<RelativeLayout>(R.id.rlWelcomeMsg).visibility = View.GONE
                findViewById<RecyclerView>(R.id.recyclerExpensesList).visibility = View.VISIBLE

                if (mReceiptsListModel.size >= sortCount)
                    menuSort.isVisible = true

            } else {
                findViewById<CustomFontTextView>(R.id.txtSignedName).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rlWelcomeMsg).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.recyclerExpensesList).visibility = View.GONE
                menuSort.isVisible = false
            }
        }
    }

    /**
     * With true, a new observer on allReceiptsList replaces mReceiptsListModel and the adapter's
     * list on each emission. With false, only what the adapter shows changes and
     * mReceiptsListModel is left as is. A null list with false throws through !!.
     */
    private fun refreshList(receiptsList: ArrayList<ReceiptEntity>?, isFromDB: Boolean) {
        if (isFromDB) {
            receiptsViewModel.allReceiptsList.observe(
                this@HomeActivity,
                object : Observer<List<ReceiptEntity>?> {
                    override fun onChanged(receiptsList: List<ReceiptEntity>?) {
                        mReceiptsListModel = receiptsList as ArrayList<ReceiptEntity>
                        mReceiptsListAdapter.setReceiptsList(mReceiptsListModel)
                        Logcat.e("Receipts_Size", receiptsList.size.toString())
                    }
                })
        } else {
            mReceiptsListAdapter.setReceiptsList(receiptsList!!)
        }
    }

    /**
     * Leaves selection mode: the indexes are emptied, delete and send are hidden, and sort returns
     * when there are at least sortCount receipts. Each receipt's isSelected flag is reset so that
     * no row is drawn as selected.
     */
    private fun clearSelectedItems(isFromAdd: Boolean) {
        mSelectedListModel.clear()
        menuDelete.isVisible = false
        menuSend.isVisible = false
        if (mReceiptsListModel.size >= sortCount) {
            menuSort.isVisible = true
        }
        for (i in 0 until mReceiptsListModel.size) {
            mReceiptsListModel[i].isSelected = false
        }
        mReceiptsListAdapter.removeSelection()
    }

    /**
     * Registers the system connectivity receiver and sets this activity as MyApplication's
     * listener, so onNetworkConnectionChanged runs on network changes.
     */
    override fun onResume() {
        super.onResume()
        registerReceiver(
            connectivityReceiver,
            IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        )

        // register connection status listener
        MyApplication.instance!!.setConnectivityListener(this@HomeActivity)
    }

    /**
     * stopLocationUpdates is wrapped in try/catch, so a failure there cannot stop the two
     * receivers below from being unregistered.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            stopLocationUpdates()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        unregisterReceiver(connectivityReceiver)

        LocalBroadcastManager.getInstance(this).unregisterReceiver(permissionBroadcastReceiver)
    }

    /**
     * Retitles the logout item and sets isLogin from the stored employee id: 0 means login,
     * anything else means logout. The item is shown only while connected. Before
     * onCreateOptionsMenu runs, menuLogout is null and !! throws, which the catch absorbs.
     */
    override fun onNetworkConnectionChanged(isConnected: Boolean) {
        //has internet - isConnected == true
        Logcat.i("onNetwork", isConnected.toString())

        try {
            if (SessionManager.getInt(this@HomeActivity, "empID").toString().isEmpty()
                || SessionManager.getInt(this@HomeActivity, "empID").toString() == "0"
            ) {
                isLogin = false
                menuLogout!!.title = getString(R.string.login)
            } else {
                isLogin = true
                menuLogout!!.title = getString(R.string.action_logout)
            }

            menuLogout!!.isVisible = isConnected
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reacts to the "permission_receiver" local broadcast registered in onCreate by going straight
     * to the add screen.
     */
    private val permissionBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Logcat.i("onReceive", "called")

            addExpenseClick()
        }
    }

    private var doubleBackToExitPressedOnce = false

    /**
     * The first press shows a toast and arms the flag for 2000 ms. A second press within that
     * window exits: presses 1.5 s apart leave the screen, while presses 2.5 s apart only show the
     * toast again.
     */
    override fun onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed()
            return
        }
        doubleBackToExitPressedOnce = true
        Logcat.showToast(getString(R.string.back_btn_msg))
        Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
    }

    /**
     * False until a connectivity callback finds a stored employee id. It decides whether logout
     * asks for confirmation.
     */
    private var isLogin: Boolean = false

    /**
     * Holds the sort popup most recently built; each sortDialog call replaces it.
     */
    internal var mWindow: PopupWindow? = null

    private val connectivityReceiver: ConnectivityReceiver = ConnectivityReceiver()

    /**
     * Indexes into mReceiptsListModel, not adapter positions. Duplicate indexes are not filtered
     * out.
     */
    private lateinit var mSelectedListModel: ArrayList<Int>

    /**
     * The latest search result, rebuilt as a new list on every non-empty keystroke.
     */
    private var filterReceiptsList: ArrayList<ReceiptEntity>? = null

    /**
     * The full receipts list. It is reassigned by each database emission and sorted in place by
     * the sort popup.
     */
    private lateinit var mReceiptsListModel: ArrayList<ReceiptEntity>
    private lateinit var loginViewModel: LoginViewModel
    private lateinit var receiptsViewModel: ReceiptsViewModel
    private lateinit var dropDownListViewModel: DropDownListViewModel
    private lateinit var billingTypeListViewModel: BillingTypeListViewModel
    private lateinit var mReceiptsListAdapter: ReceiptsListAdapter
    private lateinit var mFunction: FunctionScreen

    private lateinit var menuDelete: MenuItem
    private lateinit var menuSend: MenuItem
    private lateinit var menuSort: MenuItem
    /**
     * Nullable, unlike the other menu fields, because onNetworkConnectionChanged can run before
     * the menu exists.
     */
    private var menuLogout: MenuItem? = null

    /**
     * Label of the sort option chosen last. It stays empty until the first choice.
     */
    var selectedName: String = ""
    private var mScreensSize: Array<Int?> = arrayOfNulls(2)
    /**
     * One request code for both add and edit launches, and onActivityResult treats both the same
     * way.
     */
    val SECOND_ACTIVITY_REQUEST_CODE = 111
    /**
     * The minimum number of receipts for the sort item to be offered.
     */
    val sortCount = 5
}
