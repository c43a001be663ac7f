/*
 * Animation listener that, when an animation ends and the non-sponsored layout is not gone, starts
 * a slide-down animation on that layout and marks it gone.
 */
package com.meltario.freeway.android.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.ui.common.R;

class WebViewToolbarHideListener implements Animation.AnimationListener {
    final WebViewOfferActivity activity;

    WebViewToolbarHideListener(WebViewOfferActivity webViewOfferActivity) {
        this.activity = webViewOfferActivity;
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        // The check keeps a layout already marked gone from being animated again on later
        // animation ends.
        if (this.activity.nonsponsoredLayout.getVisibility() != View.GONE){
            final Animation slideDown = AnimationUtils.loadAnimation(this.activity, R.anim.slide_down);
            // The slide-down waits 3000 ms before it starts moving.
            slideDown.setStartOffset(3000L);

            this.activity.nonsponsoredLayout.startAnimation(slideDown);
            slideDown.setDuration(2000L);
            this.activity.nonsponsoredLayout.setVisibility(View.GONE);
        }
    }

    public void onAnimationRepeat(Animation animation) {
    }
}
