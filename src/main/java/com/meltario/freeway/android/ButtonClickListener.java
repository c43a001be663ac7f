/*
 * Runs the action handler held by the given LocationHelper against the stored activity whenever
 * the dialog reports a click, whatever view was clicked.
 */
package com.meltario.freeway.android;

import android.view.View;

import com.meltario.freeway.android.ui.BaseActivity;

class ButtonClickListener implements DialogHelper.DialogClickListener {
    ButtonClickListener(LocationHelper host, BaseActivity activity){
        this.host = host;
         this.activity = activity;
    }

    final LocationHelper host;

    final BaseActivity activity;

    @Override
    public void onClick(final View view) {
          this.host.actionHandler.handle(this.activity);
    }

}
