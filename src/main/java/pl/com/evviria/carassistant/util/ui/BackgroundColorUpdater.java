/*
 * Writes each animated value of a ValueAnimator into the view's background colour; the animator
 * must yield Integer values, such as ArgbEvaluator colours.
 */
package pl.com.evviria.carassistant.util.ui;

import android.animation.ValueAnimator;
import android.view.View;

final class BackgroundColorUpdater implements ValueAnimator.AnimatorUpdateListener {
	final View view;
	BackgroundColorUpdater(View view)
	{
	  this.view = view;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator animator) {
	  this.view.setBackgroundColor(((Integer) animator.getAnimatedValue()));
	}
}
