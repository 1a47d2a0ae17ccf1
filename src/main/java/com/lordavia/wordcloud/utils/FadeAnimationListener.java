/*
 * Keeps a view's visibility in step with a fade: visible before a fade-in draws its first frame,
 * and GONE, so out of layout, only once a fade-out has finished playing.
 */
package com.lordavia.wordcloud.utils;

import android.view.View;
import android.view.animation.Animation;

/**
 * Shows the view when a fade-in starts and hides it when a fade-out ends.
 */
public class FadeAnimationListener implements Animation.AnimationListener {
    private View view;
    /**
     * Chosen per animation: true for a fade-in, false for a fade-out.
     */
    private boolean show;

    public FadeAnimationListener(View view, boolean show) {
        this.view = view;
        this.show = show;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (show) {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (!show) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
