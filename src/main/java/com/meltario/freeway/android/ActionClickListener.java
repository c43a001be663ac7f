/*
 * Click listener for a dialog that tells the stored DialogHelper to dismiss the dialog with id 539
 * whenever a view is clicked.
 */
package com.meltario.freeway.android;

import android.view.View;

final class ActionClickListener implements DialogHelper.DialogClickListener {
    final DialogHelper target;

    ActionClickListener(DialogHelper dialogHelper) {
        this.target = dialogHelper;
    }

    @Override
    public void onClick(View v) {
        this.target.dismissDialog(539);
    }
}
