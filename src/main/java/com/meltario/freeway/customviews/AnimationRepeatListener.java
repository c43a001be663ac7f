/*
 * Moves the AnimatedImageView to its next image each time the rotation animator repeats, wrapping
 * to the first image after the last. It does nothing on start, end or cancel.
 */
package com.meltario.freeway.customviews;

import android.animation.Animator;

import com.meltario.freeway.android.ImageLoaderHelper;

class AnimationRepeatListener implements Animator.AnimatorListener {
    private final AnimatedImageView view;

    AnimationRepeatListener(AnimatedImageView view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {


    }

    @Override
    public void onAnimationEnd(Animator animation) {

    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        // The index wraps before the empty check. With an empty list the index goes to 1, is reset
        // to 0, and nothing loads.
        view.currentIndex++;

        if (view.currentIndex >= view.imageUrls.size()) {
            view.currentIndex = 0;
        }
        if (view.imageUrls.isEmpty()) {
            return;
        }
        String smallUrl = view.imageUrls.get(view.currentIndex).replace("<type>", "small");
        ImageLoaderHelper.loadImage(smallUrl, view);
    }
}
