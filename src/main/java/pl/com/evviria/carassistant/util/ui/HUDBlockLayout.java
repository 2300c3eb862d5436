/*
 * A LinearLayout that animates changes to its visibility and background colour.
 * setVisibilityAnimated returns at once when the visibility is unchanged. Showing fades alpha in
 * over 2.5 seconds, and hiding hands the view to Animations.hideWithFade for 3.5 seconds.
 * setBackgroundColorAnimated blends from the current solid colour to the target over one second
 * through BackgroundColorUpdater.
 */
package pl.com.evviria.carassistant.util.ui;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

public class HUDBlockLayout extends LinearLayout {
	
	
	public HUDBlockLayout(Context context) {
		super(context);
	}

	
	public HUDBlockLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	public HUDBlockLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setVisibilityAnimated(int visibility) {
		if (getVisibility() == visibility)
			return;
		
		if (visibility == View.VISIBLE) {
			AnimatorSet animatorSet = new AnimatorSet();
			List<Animator> animatorList = new ArrayList<Animator>();
			// Ends at the current alpha rather than 1, so the view returns to its own opacity.
			animatorList.add(ObjectAnimator.ofFloat(this, "alpha", 0.0f, getAlpha()));

			animatorSet.playTogether(animatorList);
			animatorSet.setInterpolator(new AnticipateOvershootInterpolator());
			animatorSet.setDuration(2500);
			animatorSet.setStartDelay(0);
			animatorSet.start();
		}
		else if (visibility == View.INVISIBLE || visibility == View.GONE) 
			Animations.hideWithFade(null, 3500, 0, this);
		
		// Set at once, while the animations run on. After a hide, the fade's end listener sets
		// GONE whichever of INVISIBLE or GONE was asked for.
		super.setVisibility(visibility);
	}

	public void setBackgroundColorAnimated(int destColor) {
		Drawable background = getBackground();
		// A background that is not a ColorDrawable starts the blend from 0, transparent black.
		int startColor = background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : 0;

	    ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, destColor);
	    colorAnimation.addUpdateListener(new BackgroundColorUpdater(this));
	    colorAnimation.setDuration(1000);
	    colorAnimation.start();
	}
}
