/*
 * Click handler for the OK button of the directory validation alert; on any button press it
 * dismisses the dialog that was clicked.
 */
package pl.com.evviria.carassistant.app.ui.preference;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    final PathValidationListener parentListener;

    DismissClickListener(PathValidationListener pathValidationListener) {
        this.parentListener = pathValidationListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
