/*
 * Closes the tooltip's dialog once its dismiss animation ends, and only when the tooltip's context
 * is an Activity. On API 17 and up, where Activity.isDestroyed exists, it skips the dismissal for
 * a destroyed activity. Below API 17 it swallows any exception from dismiss and clears the dialog
 * reference, so later show calls do nothing.
 */
package com.meltario.freeway.customviews;

import android.animation.Animator;
import android.app.Activity;
import android.os.Build;

class DismissAnimatorListener implements Animator.AnimatorListener {
    private final Tooltip tooltip;

    DismissAnimatorListener(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (tooltip.context != null && tooltip.context instanceof Activity) {
            if (Build.VERSION.SDK_INT >= 17) {
                if (!((Activity) tooltip.context).isDestroyed()) {
                    tooltip.dialog.dismiss();
                }
            } else {
                try {
                    tooltip.dialog.dismiss();
                } catch (Exception e) {
                } finally {
                    tooltip.dialog = null;
                }
            }
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
