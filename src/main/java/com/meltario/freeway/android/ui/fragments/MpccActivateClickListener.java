/*
 * Handles the activation screen's two buttons. Activate starts a pack activation only when the
 * terms box is checked and otherwise shows a toast; close finishes the host activity.
 */
package com.meltario.freeway.android.ui.fragments;

import android.view.View;
import android.widget.Toast;

import app.resources.ResourceIds;
import vms.com.vn.mobifonego.R;
import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.MpccActivationHandler;

class MpccActivateClickListener implements View.OnClickListener {
  final MpccActivateFragment owner;

  MpccActivateClickListener(MpccActivateFragment owner) {
    this.owner = owner;
  }

  @Override public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.activate){
      if (owner.agreeCheckBox.isChecked()) {
        // The fragment is registered before the request so its onResult receives the reply, and it
        // unregisters itself there.
        MpccActivationHandler.getInstance().registerListener(owner);
        MpccActivationHandler.getInstance().requestActivatePack();
      } else {
        AppUtils.showToastResource(ResourceIds.mpcc_tos_must_agree, Toast.LENGTH_SHORT, true);
      }
    } else if (id == R.id.close){
      owner.getActivity().finish();
    }
  }
}
