/*
 * Reacts to the fade that ButtonBlinkAnimatorListener starts on the fragment's buttons. When the
 * fade starts, it stores the running animator on the fragment and calls setButtonsLocked(false).
 * When the fade ends, it re-enables the controls container.
 */
package pl.com.evviria.carassistant.app.ui.fragment;

import com.nineoldandroids.animation.Animator;

import com.nineoldandroids.animation.AnimatorListenerAdapter;

final class BlinkStartAnimatorListener extends AnimatorListenerAdapter {

    final ButtonBlinkAnimatorListener parent;

    BlinkStartAnimatorListener(final ButtonBlinkAnimatorListener parent){
        this.parent = parent;
    }

    @Override
    public final void onAnimationStart(final Animator animation) {
        // The fragment keeps the running fade as its current animator.
        parent.fragment.animator = animation;
        parent.fragment.setButtonsLocked(false);
    }

    @Override
    public final void onAnimationEnd(final Animator animation) {
        parent.fragment.controlsButtonsContainer.setEnabled(true);
    }
}
