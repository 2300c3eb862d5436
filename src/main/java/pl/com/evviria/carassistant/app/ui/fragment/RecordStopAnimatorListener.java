package pl.com.evviria.carassistant.app.ui.fragment;

import com.nineoldandroids.animation.Animator;

import pl.com.evviria.carassistant.util.ui.AnimatorAdapter;

/**
 * Starts tracking once the stop animation ends.
 */
final class RecordStopAnimatorListener extends AnimatorAdapter {

    final TripRecordFragment fragment;

    RecordStopAnimatorListener(final TripRecordFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationEnd(final Animator animation) {
        fragment.startTracking();
    }
}
