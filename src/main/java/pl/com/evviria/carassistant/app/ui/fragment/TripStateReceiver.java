/*
 * Turns the integer state codes the trip service sends into updates of the trip fragment's
 * buttons, screen-on flag, timer, preview and statistics. Code 0 starts a trip: it binds the
 * service, resets statistics, records the start time from the bundle and starts a one-second
 * timer. Codes 1 and 3 tear down: they lock the buttons, cancel the timer, show a toast, cycle the
 * preview and clear statistics, and code 3 also stops the service with an error reason. Code 2
 * asks the fragment to stop tracking, and code 4 confirms a placed tag. All UI work is posted to
 * the fragment's activity, and posted runnables run in the order they were posted, so the teardown
 * steps happen in sequence.
 */
package pl.com.evviria.carassistant.app.ui.fragment;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.View;

import java.util.Date;

import pl.com.evviria.carassistant.R;
import pl.com.evviria.carassistant.engine.model.TrackingState;
import pl.com.evviria.carassistant.util.AppUtils;
import pl.com.evviria.carassistant.util.Formatter;

/**
 * Receives tracking state changes from the trip service and updates the trip fragment.
 */
final class TripStateReceiver extends ResultReceiver {

    /**
     * Fragment whose fields and views are changed; off the UI thread it is only read to check
     * attachment, the activity and stopReason.
     */
    final TripRecordFragment tripFragment;

    TripStateReceiver(TripRecordFragment tripFragment) {
        // With a null handler, onReceiveResult runs on whichever thread delivers the result, which
        // is why every view change below goes through runOnUiThread.
        super(null);
        this.tripFragment = tripFragment;
    }

    @Override
    protected final void onReceiveResult(final int state, final Bundle bundle) {
        Log.d("DRIVE_ASSISTANT", "Received msg from service: " + state);
        // A detached fragment has no activity to post to, so results arriving then are dropped.
        if (!tripFragment.isAdded() || tripFragment.getActivity() == null) {
            return;
        }
        // Code 0 means tracking has started.
        if (state == 0) {
            tripFragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tripFragment.setButtonsLocked(false);
                    tripFragment.setKeepScreenOn(true);
                    tripFragment.bindTripService();
                    tripFragment.updateTrackingView();
                    // Fixes received while idle do not count toward the new trip.
                    tripFragment.tripStatistics.reset();
                    AppUtils.showToast(tripFragment.getActivity(), R.string.toast_tracking_started);
                    // Bundle.getLong returns 0 when the key is absent, which would give a start
                    // date at the epoch.
                    tripFragment.tripStartDate = new Date(bundle.getLong("trip_start_time"));
                    tripFragment.timerTask = new ElapsedTimerTask(TripStateReceiver.this);
                    // The first tick comes after 1000 ms and later ticks every 1000 ms; the new
                    // task is kept in timerTask so that a stop code can cancel it.
                    tripFragment.timer.schedule(tripFragment.timerTask, 1000, 1000);
                }
            });
        } else if (state == 1 || state == 3) {
            // Codes 1 and 3 share this teardown; code 3 adds the error handling below.
            tripFragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tripFragment.setButtonsLocked(true);
                    tripFragment.setKeepScreenOn(false);
                    // On the UI thread, after a state 0 posted before it has scheduled its task.
                    // Nulling the task marks the timer as idle until the next state 0.
                    if (tripFragment.timerTask != null) {
                        tripFragment.timerTask.cancel();
                        // purge removes the cancelled task from the timer's queue; the timer
                        // object itself stays reusable for the next start.
                        tripFragment.timer.purge();
                        tripFragment.timerTask = null;
                    }
                }
            });
            // Code 3 is the error stop.
            if (state == 3) {
                tripFragment.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        AppUtils.showToast(tripFragment.getActivity(), R.string.toast_tracking_stopped_error);
                        // stopTracking is called only while the service still runs, so a service
                        // that has already ended is not stopped again.
                        if (tripFragment.isServiceRunning()) {
                            tripFragment.stopTracking(TrackingState.STOPPED_BY_ERROR);
                        }
                    }
                });
            } else {
                // For code 1 the toast depends on the reason the fragment recorded in stopReason;
                // any other reason shows no toast.
                if (tripFragment.stopReason == TrackingState.STOPPED) {
                    AppUtils.showToast(tripFragment.getActivity(), R.string.toast_tracking_stopped);
                } else if (tripFragment.stopReason == TrackingState.STOPPED_BY_GC) {
                    AppUtils.showToast(tripFragment.getActivity(), R.string.toast_tracking_stopped_by_gc);
                }
            }
            // The fragment is registered as the surface holder's callback before the surface is
            // hidden.
            tripFragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // hiding the preview lets its surface be created again
                    TripRecordFragment.previewSurface.getHolder().addCallback(tripFragment);
                    TripRecordFragment.previewSurface.setVisibility(View.GONE);
                }
            });
            // Making the surface visible is posted as a separate runnable after the GONE runnable,
            // so the hide is processed first.
            tripFragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TripRecordFragment.previewSurface.setVisibility(View.VISIBLE);
                    tripFragment.updateTrackingView();
                    tripFragment.setButtonsLocked(false);
                    tripFragment.tripStatistics.reset();
                    // The elapsed-time label goes back to the formatted value of 0 ms.
                    tripFragment.currentTripTimeView.setText(Formatter.formatTime(0L));
                }
            });
        } else if (state == 4) {
            // Code 4 only confirms a placed tag and unlocks the buttons.
            tripFragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUtils.showToast(tripFragment.getActivity(), R.string.toast_tracking_tag_placed);
                    tripFragment.setButtonsLocked(false);
                }
            });
        } else if (state == 2) {
            // Code 2 does no teardown here; it only asks the fragment to stop with the
            // STOPPED_BY_GC reason. Any code not handled above is ignored.
            tripFragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tripFragment.stopTracking(TrackingState.STOPPED_BY_GC);
                }
            });
        }
    }
}
