/*
 * Forwards every dismissal of the tooltip's dialog, animated or immediate, to the tooltip's
 * DismissCallback when one is set.
 */
package com.meltario.freeway.customviews;

import android.content.DialogInterface;

class TooltipDismissListener implements DialogInterface.OnDismissListener {
    private final Tooltip tooltip;

    TooltipDismissListener(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (tooltip.dismissCallback != null) {
            tooltip.dismissCallback.onDismiss();
        }
    }
}
