/*
 * Calls the fragment's startTracking once the animation it listens to ends, so tracking begins
 * only after that animation has finished rather than when it starts.
 */
package pl.com.evviria.carassistant.app.ui.fragment;

import com.nineoldandroids.animation.Animator;

import com.nineoldandroids.animation.AnimatorListenerAdapter;

final class RecordStopAnimatorListener extends AnimatorListenerAdapter {

    final TripRecordFragment fragment;

    RecordStopAnimatorListener(final TripRecordFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationEnd(final Animator animation) {
        fragment.startTracking();
    }
}
