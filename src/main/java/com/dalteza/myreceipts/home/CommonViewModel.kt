/*
 * Holds one loader-dialog reference and one message-dialog reference, and shows or dismisses each
 * while checking the owning activity's state. showLoader calls hiderLoader first, so a new loader
 * replaces the tracked one rather than stacking on it. hiderLoader drops the reference once it
 * finishes without error, whether or not it dismissed the dialog. userInfoDialog dismisses any
 * earlier message dialog before building a new one, and its Close button can also finish the
 * activity.
 */
package com.dalteza.myreceipts.home

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.AndroidViewModel

import com.dalteza.myreceipts.R

open class CommonViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Set by showLoader and reset to null by hiderLoader, so null means no loader is being
     * tracked.
     */
    var mProgressDialog: Dialog? = null
    var mDialog: Dialog? = null
    var activity: Activity? = null

    /**
     * Dismisses the loader only when it is showing and its context is not a finishing or destroyed
     * activity; any exception is printed rather than thrown.
     */
    public fun hiderLoader() {
        try {
            if (mProgressDialog != null) {
                if (mProgressDialog!!.isShowing) {
                    // Only dismiss while the owning activity is still alive
                    var mActivity: Context =
                        (mProgressDialog!!.context as ContextWrapper).baseContext
                    // baseContext unwraps one level of the dialog's context to test whether it is
                    // an Activity.
                    if (mActivity is Activity) {
                        if (!mActivity.isFinishing && !mActivity.isDestroyed) {
                            mProgressDialog!!.dismiss()
                        }
                    } else {
                        mProgressDialog!!.dismiss()
                    }
                }
                // Cleared even when the dialog was not showing or was left undismissed, so the
                // next showLoader starts fresh.
                mProgressDialog = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    public fun showLoader(context: Context) {
        try {

            // Drops any earlier loader first, so only the newest one is tracked.
            hiderLoader()

            mProgressDialog = Dialog(context)
            mProgressDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            mProgressDialog!!.setContentView(R.layout.dialog_progress)
            // The transparent background set here is replaced by the shape drawable on the next
            // step, so the shape is what appears.
            mProgressDialog!!.getWindow()!!.setBackgroundDrawableResource(android.R.color.transparent)
            mProgressDialog!!.getWindow()!!
                .setBackgroundDrawable(context.resources.getDrawable(R.drawable.shape_bg_color_rect))
            // Back press and outside touches cannot close the loader; only hiderLoader does.
            mProgressDialog!!.setCancelable(false)
            mProgressDialog!!.setCanceledOnTouchOutside(false)
            mProgressDialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            mProgressDialog!!.getWindow()!!
                .clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

            if (!mProgressDialog!!.isShowing) {

                mProgressDialog!!.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            if (mProgressDialog!!.isShowing) {
                mProgressDialog!!.dismiss()
            }
        }
    }

    /**
     * indicator is a drawable resource used as the icon background, message may be null, and
     * isClose makes the Close button also finish the activity.
     */
    public fun userInfoDialog(
        context: Activity,
        message: String?,
        title: String,
        indicator: Int,
        isClose: Boolean
    ) {
        // The earlier dialog is dismissed only while the activity is alive; otherwise its
        // reference is simply replaced.
        if (!context.isFinishing && !context.isDestroyed) {
            if (mDialog != null) {
                if (mDialog!!.isShowing && !context.isFinishing) {
                    mDialog!!.dismiss()
                }
            }
        }
        // Overwrites the previous mDialog reference, once the previous dialog is dismissed.
        mDialog = Dialog(context)
        // Captured locally so the click listener keeps acting on this instance.
        val dialog = mDialog!!
        mDialog!!.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog!!.setContentView(R.layout.dialog_user_info)
        mDialog!!.setCancelable(false)
        val txtTitle = mDialog!!.findViewById<TextView>(R.id.txtTitle)
        val txtMessage = mDialog!!.findViewById<TextView>(R.id.txtMessage)
        val imgIndicator = mDialog!!.findViewById<ImageView>(R.id.imgIndicator)
        imgIndicator.setBackgroundResource(indicator)
        val txtClose = mDialog!!.findViewById<TextView>(R.id.txtClose)

        txtTitle.text = title
        txtMessage.text = message
        txtClose.setOnClickListener {
            // Closes the dialog this button belongs to, even when a later one is stored in mDialog.
            if (dialog.isShowing && !context.isFinishing) {
                dialog.dismiss()
            }
            // With isClose true, acknowledging the message also closes the whole screen.
            if (isClose){
                context.finish()
            }
        }
        // Skipped when the activity is finishing, so a dialog built for a closing screen is not
        // shown.
        if (!mDialog!!.isShowing && !context.isFinishing) {
            mDialog!!.show()
        }
    }
}
