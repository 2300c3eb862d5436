/*
 * When the fade ends, sets each view GONE and puts back the alpha recorded before the fade, so the
 * view is not left transparent when shown again.
 */
package pl.com.evviria.carassistant.util.ui;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

import java.util.Map;

final class AlphaRestoreListener extends AnimatorListenerAdapter{
	final View[] views;
	final Map<View, Float> originalAlphas;
	AlphaRestoreListener(View[] views, Map<View, Float> originalAlphas)
    {
      this.views = views;
      this.originalAlphas = originalAlphas;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        for (View view : this.views) {
            view.setVisibility(View.GONE);
            // The map must hold every view; a missing key gives null, and unboxing it throws.
            view.setAlpha(this.originalAlphas.get(view));
        }
    }
}
