/*
 * Dialog button handler that only dismisses the dialog, whichever button was pressed.
 */
package pl.com.evviria.carassistant.app.ui.dialog;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
