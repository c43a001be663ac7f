/*
 * Routes clicks from an InstallGuideDialog's views to its DialogListener. The isPositive flag is
 * chosen from the dialog's type and the clicked view's id. The dialog's type and listener fields
 * are read on every click, so the values current at click time are used.
 */
package com.meltario.freeway.android;

import android.view.View;

import app.core.util.Logger;
import vms.com.vn.mobifonego.R;

class DialogClickListener implements View.OnClickListener {
    final InstallGuideDialog dialog;
    DialogClickListener(InstallGuideDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        // With no listener, the click is only logged and dropped.
        if (dialog.listener == null) {
            Logger.info(InstallGuideDialog.tag,
                    "mCustomDialogListener is null so not able to send callback for click");
            return;
        }

        int id = v.getId();
        // Types are matched by comparing enum names case-insensitively. In each branch, only the
        // listed ids report; any other id is ignored. Here google_play_download_icon sends false
        // and freeway_download_icon sends true.
        if (dialog.type.toString().equalsIgnoreCase(InstallGuideDialog.DialogType.DOWNLOAD.name())) {
            if (id == R.id.google_play_download_icon)
                dialog.listener.onAction(false, InstallGuideDialog.DialogType.DOWNLOAD);
            else if (id == R.id.freeway_download_icon)
                dialog.listener.onAction(true, InstallGuideDialog.DialogType.DOWNLOAD);
        } else if (dialog.type.toString().equalsIgnoreCase(InstallGuideDialog.DialogType.PROGRESS.name())) {
            // For PROGRESS, the cancel button sends isPositive true, unlike INTRO, where cancel
            // sends false.
            if (id == R.id.cancel_button_text)
                dialog.listener.onAction(true, InstallGuideDialog.DialogType.PROGRESS);
        } else if (dialog.type.toString().equalsIgnoreCase(InstallGuideDialog.DialogType.INTRO.name())) {
            if (id == R.id.cancel_button_text)
                dialog.listener.onAction(false, InstallGuideDialog.DialogType.INTRO);
            else if (id == R.id.continue_button_text)
                dialog.listener.onAction(true, InstallGuideDialog.DialogType.INTRO);
        } else if (dialog.type.toString().equalsIgnoreCase(InstallGuideDialog.DialogType.NEXTSTEP.name())) {
            // NEXTSTEP also reports its cancel button as true; populate relabels that button with
            // open_your_phone text for this type.
            if (id == R.id.cancel_button_text)
                dialog.listener.onAction(true, InstallGuideDialog.DialogType.NEXTSTEP);
        } else if (dialog.type.toString().equalsIgnoreCase(InstallGuideDialog.DialogType.FINAL.name())) {
            // FINAL wires only the continue button, which always reports true.
            if (id == R.id.continue_button_text)
                dialog.listener.onAction(true, InstallGuideDialog.DialogType.FINAL);
        }
    }
}
