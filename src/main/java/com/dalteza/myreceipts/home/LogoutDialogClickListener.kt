/*
 * Click handler that only dismisses the dialog it was constructed with.
 */
package com.dalteza.myreceipts.home

import android.app.Dialog
import android.view.View

class LogoutDialogClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }

}
