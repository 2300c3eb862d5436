/*
 * Keeps two shared view animations and starts the scale-out and fade-out hide effects.
 * loadAnimations must run before startRotateAnimation or startFadeAnimation, which attach the
 * static instances, so views animated at once share one Animation. hideWithScale and hideWithFade
 * each build a nineoldandroids AnimatorSet. They add HideAndResetListener or AlphaRestoreListener,
 * which leave the views GONE with scale or alpha restored once the set ends, and then add the
 * caller's listener.
 */
package pl.com.evviria.carassistant.util.ui;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.com.evviria.carassistant.R;

public final class Animations {

    private static Animation fadeAnimation;

    private static Animation rotateAnimation;


    public static void loadAnimations(Context context) {
        fadeAnimation = AnimationUtils.loadAnimation(context, R.animator.fade_animation_set);
        // Turns from 180 to 360 degrees about the view centre (0.5 of its own size on each axis),
        // one second per turn, repeating until cancelled.
        rotateAnimation = new RotateAnimation(180, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
    }

    public static void hideWithScale(Animator.AnimatorListener listener, View... views) {
        AnimatorSet animatorSet = new AnimatorSet();

        List<Animator> animatorList = new ArrayList<Animator>();

        // Only the first view is scaled; all views are hidden when the animation ends.
        View view = views[0];
        animatorList.add(ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.0f));
        animatorList.add(ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.0f));

        animatorSet.playTogether(animatorList);
        animatorSet.setInterpolator(new AnticipateOvershootInterpolator());
        animatorSet.setDuration(700);
		// Added before the caller's listener, so the views are already hidden and reset when the
		// caller hears the end.
		animatorSet.addListener(new HideAndResetListener(views));
        animatorSet.addListener(listener);
        animatorSet.start();
    }

    public static void hideWithFade(Animator.AnimatorListener listener, int duration, int delay, View... views) {
        AnimatorSet animatorSet = new AnimatorSet();

        Map<View, Float> originAlphas = new HashMap<View, Float>();
        List<Animator> animatorList = new ArrayList<Animator>();
        for (View view : views) {
        	// Each view's starting alpha is stored here and is also the fade's start value, so
        	// AlphaRestoreListener can restore it afterwards.
        	originAlphas.put(view, view.getAlpha());
            animatorList.add(ObjectAnimator.ofFloat(view, "alpha", view.getAlpha(), 0.0f));
        }

        animatorSet.playTogether(animatorList);
        animatorSet.setInterpolator(new OvershootInterpolator());
        animatorSet.setDuration(duration);
        animatorSet.setStartDelay(delay);
		animatorSet.addListener(new AlphaRestoreListener(views, originAlphas));
        if (listener != null)
            animatorSet.addListener(listener);
        animatorSet.start();
    }


    public static void startRotateAnimation(View view) {
        // Any running animation is cancelled and cleared first, so the shared instance starts
        // fresh on this view.
        if (view.getAnimation() != null) {
            view.getAnimation().cancel();
            view.clearAnimation();
        }

        view.setAnimation(rotateAnimation);
        view.getAnimation().start();

    }

    public static void startFadeAnimation(View view) {
        if (view.getAnimation() != null) {
            view.getAnimation().cancel();
            view.clearAnimation();
        }

        view.setAnimation(fadeAnimation);
        view.getAnimation().start();
    }
}
