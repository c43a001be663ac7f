/*
 * Repositions the tooltip at its stored anchor point on every global layout, so the arrow and
 * content are placed using their measured sizes.
 */
package com.meltario.freeway.customviews;

import android.view.ViewTreeObserver;

class PositionUpdateListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final Tooltip tooltip;

    PositionUpdateListener(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    @Override
    public void onGlobalLayout() {
        tooltip.updatePosition(tooltip.anchorPosition);
    }
}
