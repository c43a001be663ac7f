/*
 * Calls the tooltip's ShowCallback, if one is set, when its dialog is shown. Tooltip.show starts
 * the show animations separately.
 */
package com.meltario.freeway.customviews;

import android.content.DialogInterface;

class TooltipShowListener implements DialogInterface.OnShowListener {
    private final Tooltip tooltip;

    TooltipShowListener(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (tooltip.showCallback != null) {
            tooltip.showCallback.onShow();
        }
    }
}
