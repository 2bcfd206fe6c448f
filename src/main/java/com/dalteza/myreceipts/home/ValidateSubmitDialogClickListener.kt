/*
 * Click handler that only dismisses the dialog given at construction.
 */
package com.dalteza.myreceipts.home

import android.app.Dialog
import android.view.View

class ValidateSubmitDialogClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }

}
