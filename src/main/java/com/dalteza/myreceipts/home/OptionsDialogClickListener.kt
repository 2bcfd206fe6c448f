/*
 * Click handler that closes the supplied dialog and does nothing else.
 */
package com.dalteza.myreceipts.home

import android.app.Dialog
import android.view.View

class OptionsDialogClickListener(private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
