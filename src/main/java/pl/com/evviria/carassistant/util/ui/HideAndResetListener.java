/*
 * When the scale-out ends, sets each view GONE and returns its scale to 1, so it appears at full
 * size the next time it is shown.
 */
package pl.com.evviria.carassistant.util.ui;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

final class HideAndResetListener extends AnimatorListenerAdapter {
	final View[] views;
	HideAndResetListener(View[] views)
    {
      this.views = views;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        for (View view : this.views) {
            view.setVisibility(View.GONE);
            view.setScaleX(1.0F);
            view.setScaleY(1.0F);
        }
    }
}
