/*
 * Turns telephony call-state changes into pause and resume messages for the trip service's
 * handler, so video recording stops while a call rings or is active and restarts once the line is
 * idle again. The paused flag records whether this listener caused the pause, and an idle state
 * resumes recording only then.
 */
package pl.com.evviria.carassistant.engine;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import pl.com.evviria.carassistant.R;
import pl.com.evviria.carassistant.util.AppUtils;

/**
 * Provides various resources with callables integrated with cellular telephony
 * state.
 */
final class CallStateListener extends PhoneStateListener {
    final TripLoggerService service;
    /**
     * Set only after a pause message was actually sent, so it stays false when the service has no
     * handler.
     */
    private boolean paused;

    CallStateListener(TripLoggerService service) {
        this.service = service;
    }

    public boolean isPaused() {
        return this.paused;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            // pause recording on incoming call or dialing
            case TelephonyManager.CALL_STATE_OFFHOOK:
            case TelephonyManager.CALL_STATE_RINGING:
                if (service.serviceHandler != null) {
                    // Message 2 makes TripLoggerHandler release the media recorder. Putting it at
                    // the front of the queue lets it run before any pending sample messages;
                    // ringing followed by off-hook sends it twice.
                    service.serviceHandler
                            .sendMessageAtFrontOfQueue(service.serviceHandler
                                    .obtainMessage(2));
                    this.paused = true;
                    AppUtils.showToast(service, R.string.toast_video_recording_paused);
                }
                break;

            // resume on call end
            case TelephonyManager.CALL_STATE_IDLE:
                if (this.paused && service.serviceHandler != null) {
                    // Message 0 makes TripLoggerHandler start video recording again.
                    service.serviceHandler
                            .sendMessageAtFrontOfQueue(service.serviceHandler
                                    .obtainMessage(0));
                    this.paused = false;
                    AppUtils.showToast(service, R.string.toast_video_recording_resumed);
                }
                break;
        }
    }
}
