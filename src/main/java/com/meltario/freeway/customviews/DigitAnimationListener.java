package com.meltario.freeway.customviews;

import android.animation.Animator;

/**
 * Ends a digit change of a CounterTextView: once the new digit has risen into place, the current
 * text takes the new digit and moves back to its resting position.
 */
class DigitAnimationListener implements Animator.AnimatorListener {
    private final CounterTextView view;
    private final int digit;

    DigitAnimationListener(CounterTextView view, int digit) {
        this.view = view;
        this.digit = digit;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.currentText.setText(String.valueOf(digit));
        view.currentText.setTranslationY(0);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
