/*
 * Dialog click handler that exits the whole application through the application object of the
 * activity it holds.
 */
package com.meltario.freeway.android.ui;

import android.content.DialogInterface;

import com.meltario.freeway.android.BaseFreewayApplication2;

class ApplicationExitListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;

    ApplicationExitListener(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    /**
     * The pressed button index is ignored, so every button of the dialog exits; getApplication
     * must return a BaseFreewayApplication2 or the cast throws.
     */
    public void onClick(DialogInterface dialogInterface, int i) {
        ((BaseFreewayApplication2) this.activity.getApplication()).exitApplication(this.activity);
    }
}
