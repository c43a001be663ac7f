/*
 * OK handler for the manual-setup dialog: it dismisses that dialog with id 522 and shows the usage
 * access dialog again, reaching both through the click listener that opened it.
 */
package com.meltario.freeway.android.ui;

import android.view.View;

import com.meltario.freeway.android.DialogHelper;

class UsageAccessDialogClickListener implements DialogHelper.DialogClickListener {
    final UsageAccessClickListener clickListener;

    UsageAccessDialogClickListener(UsageAccessClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        this.clickListener.notificationPermissionDialog.controller.dismissDialog(522);
        this.clickListener.notificationPermissionDialog.dialog.show();
    }
}
