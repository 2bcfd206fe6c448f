/*
 * Shared stateless click listener that closes the dialog the button belongs to, whichever button
 * index was pressed.
 */
package app.ui.dialog.dismiss;

import android.content.DialogInterface;

final public class DismissListener implements DialogInterface.OnClickListener
{
    public static final DismissListener instance = new DismissListener();

    private DismissListener()
    {

    }

    @Override
    public final void onClick(final DialogInterface dialog,
                              final int which)
    {
        dialog.dismiss();
    }
}
