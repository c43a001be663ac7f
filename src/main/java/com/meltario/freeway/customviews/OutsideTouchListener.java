/*
 * Dismisses the tooltip when its outside background is touched, if outside dismissal is on and the
 * dialog still exists. It returns false, leaving the touch unconsumed.
 */
package com.meltario.freeway.customviews;

import android.view.MotionEvent;
import android.view.View;

class OutsideTouchListener implements View.OnTouchListener {
    private final Tooltip tooltip;

    OutsideTouchListener(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (tooltip.touchOutsideDismiss && tooltip.dialog != null) {
            tooltip.dismiss();
        }
        return false;
    }
}
