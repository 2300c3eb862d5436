package pl.com.evviria.carassistant.app.ui.fragment;

import android.content.DialogInterface;
import android.view.ActionMode;

/**
 * Negative button of the delete confirmation; it closes the dialog and ends the action mode, so
 * the selection is dropped.
 */
final class CancelDialogListener implements DialogInterface.OnClickListener {

    /**
     * Mode that will be finished after user cancels the dialog.
     * @see ActionMode
     */
    private final ActionMode mode;

    /**
     * Constructs new listener.
     *
     * @param mode          mode that will be finished after the cancellation.
     */
    private CancelDialogListener(final ActionMode mode){
        this.mode = mode;
    }

    /**
     * Constructs the listener for given mode.
     *
     * @param mode      mode that will be finished after the cancellation.
     * @return          constructed dialog listener.
     */
    public static DialogInterface.OnClickListener create(final ActionMode mode){
        return new CancelDialogListener(mode);
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        mode.finish();
    }
}
