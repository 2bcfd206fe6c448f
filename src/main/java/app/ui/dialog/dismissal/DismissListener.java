/*
 * Single shared click listener that dismisses its dialog on any button press, ignoring which
 * button it was.
 */
package app.ui.dialog.dismissal;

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
