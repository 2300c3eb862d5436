package pl.com.evviria.carassistant.app.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;

import pl.com.evviria.carassistant.R;

/**
 * A class wrapping a {@link AlertDialog} used to notify user about a corrupted trip; the positive
 * button is handled by the {@link
 * pl.com.evviria.carassistant.app.ui.dialog.ShareClickListener} class.
 */
public final class CorruptedTripDialog {

    /**
     * Offers two choices. The positive button opens the trip's storage directory and the negative
     * one only closes the dialog.
     */
    public static void showCorruptedDialog(Context context, String tripId) {
        new AlertDialog.Builder(context).setTitle(R.string.dialog_trip_corrupted_title)
                .setMessage(R.string.dialog_trip_corrupted_message).setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new ShareClickListener(context, tripId))
                .setNegativeButton(android.R.string.no, new DismissClickListener()).show();
    }

}
