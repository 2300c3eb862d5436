/*
 * Closes the delete confirmation dialog and leaves the trip unchanged.
 */
package pl.com.evviria.carassistant.app;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
	
	final CarAssistantTripViewActivity activity;
	
	DismissDialogListener(final CarAssistantTripViewActivity activity){
		this.activity = activity;
	}
	
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
