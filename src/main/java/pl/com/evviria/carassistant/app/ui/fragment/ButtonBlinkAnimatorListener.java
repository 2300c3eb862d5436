/*
 * When the animation it listens to ends, this listener fades out the fragment's tracking and
 * tagging buttons through Animations.hideWithFade. It hands the fade a BlinkStartAnimatorListener
 * bound to this listener, so the fade's start and end callbacks reach the same fragment through
 * the parent reference.
 */
package pl.com.evviria.carassistant.app.ui.fragment;

import android.view.View;

import com.nineoldandroids.animation.Animator;

import pl.com.evviria.carassistant.util.ui.Animations;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

final class ButtonBlinkAnimatorListener extends AnimatorListenerAdapter {

    /**
     * Reference to parent fragment.
     */
    final TripRecordFragment fragment;

    /**
     * Constructs listener for given fragment.
     *
     * @param fragment  parent fragment.
     */
    ButtonBlinkAnimatorListener(final TripRecordFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationEnd(final Animator animation) {
        Animations.hideWithFade(new BlinkStartAnimatorListener(this), 1500, 5000, new View[]{fragment.btnTracking,
                fragment.btnTagging});
    }
}
