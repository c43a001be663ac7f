/*
 * Reacts to a per-app VPN switch changing and uses the switch's tag as a flag. A tag of "1" means
 * the change came from the user; "0" means it is the programmatic revert made below.
 */
package com.meltario.freeway.android.adapter;

import android.widget.CompoundButton;

import app.core.util.Logger;
import com.meltario.freeway.android.endpoints.CatalogData;
import com.meltario.vpn.api.VpnBase;
import com.meltario.vpn.api.VpnState;

class PerAppSwitchListener implements CompoundButton
        .OnCheckedChangeListener {

    final PerAppVpnListAdapter adapter;
    final CatalogData.Content app;
    final PerAppVpnListAdapter.AppViewHolder holder;

    PerAppSwitchListener(PerAppVpnListAdapter adapter,
                         CatalogData.Content app,
                         PerAppVpnListAdapter.AppViewHolder holder) {
        this.adapter = adapter;
        this.app = app;
        this.holder = holder;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int oldState = Integer.parseInt(buttonView.getTag().toString());
        // A user change outside the CONNECTING state saves the package's allowed state and mirrors
        // it on the holder's switch. It then refreshes the timer service's allowed UIDs. During
        // CONNECTING, the change is reverted instead.
        if ((VpnBase.getVpnState() != VpnState.CONNECTING) && oldState == 1) {
            adapter.setPackageEnabled(app.getPackageName(), isChecked);
            holder.toggle.setChecked(isChecked);
            Logger.info(PerAppVpnListAdapter.TAG, "" + "Packagename :: "+app.getPackageName()+" isChecked :: "+isChecked);
            adapter.restartTimerFor(app);
        } else if (oldState == 1) {
            // Undo the toggle; tag "0" makes the resulting callback only reset the tag
            buttonView.setTag("0");
            buttonView.setChecked(!isChecked);
        } else {
            // A tag of "0" means this callback came from the revert above, so the code only
            // re-arms the flag to "1" for the next user change.
            buttonView.setTag("1");
        }
    }
}
