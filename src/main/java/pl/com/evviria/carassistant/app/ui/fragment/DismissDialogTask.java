package pl.com.evviria.carassistant.app.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;

import pl.com.evviria.carassistant.app.task.RecalculateTripsTask;

/**
 * Recalculates trips and dismisses the shown progress dialog once that work succeeds.
 */
final class DismissDialogTask extends RecalculateTripsTask {

    /**
     * Reference to parent trip list fragment.
     *
     * @see TripListFragment
     */
    final TripListFragment fragment;

    /**
     * Reference to progress dialog dismissed when the task succeeds.
     *
     * @see android.app.ProgressDialog
     */
    final ProgressDialog dialog;

    /**
     * Constructs task, which dismisses the progress dialog after it succeeds.
     *
     * @param fragment  parent fragment.
     * @param context   context from upper part of the application layer.
     * @param dialog    shown progress dialog.
     *
     * @see android.app.ProgressDialog
     */
    DismissDialogTask(final TripListFragment fragment, final Context context, final ProgressDialog dialog) {
        super(context);
        this.fragment = fragment;
        this.dialog = dialog;
    }

    /**
     * Only onSuccess is overridden, so the dialog is dismissed only on the success path.
     */
    @Override
    protected final void onSuccess(final Object result) {
        this.dialog.dismiss();
    }
}
