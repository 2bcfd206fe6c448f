/*
 * Click handler whose only action is dismissing the dialog passed in.
 */
package com.dalteza.myreceipts.home

import android.app.Dialog
import android.view.View

class NotYetLoginDialogClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
