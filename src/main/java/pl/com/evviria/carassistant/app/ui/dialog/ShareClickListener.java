package pl.com.evviria.carassistant.app.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import pl.com.evviria.carassistant.engine.storage.VideoStorage;
import pl.com.evviria.carassistant.util.AppUtils;

/**
 * An onClick handler class, activated by a corruption-notification dialog, which dismisses the
 * dialog and opens the directory of the given trip.
 */
final class ShareClickListener implements DialogInterface.OnClickListener {

    final Context context;

    final String tripId;

    ShareClickListener(Context context, String tripId) {
        this.context = context;
        this.tripId = tripId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed before the external viewer is launched.
        dialog.dismiss();
        AppUtils.openFile(context, VideoStorage.getInstance().getOrCreateDir(tripId));
    }

}
