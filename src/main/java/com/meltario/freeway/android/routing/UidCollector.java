/*
 * Gathers, on its own thread, the uids to leave out of the VPN tunnel and hands them to
 * VpnBase.setExcludedUids: the "com.google.uid.shared" uid when it resolves above -1, and the uid
 * of "com.android.vending", which is placed first.
 */
package com.meltario.freeway.android.routing;

import android.content.Context;
import android.content.pm.PackageManager;

import com.meltario.freeway.android.AppUtils;
import com.meltario.vpn.api.VpnBase;

import java.util.ArrayList;
import java.util.List;

class UidCollector extends Thread {
    final ActiveVpnController owner;
    final Context appContext;
    UidCollector(ActiveVpnController owner, Context context) {
        this.owner = owner;
        appContext = context;
    }

    @Override
    public void run() {
        List<Integer> uids = new ArrayList<Integer>();
        try {
            int gmsSharedUidId = AppUtils.getSharedUserUid(appContext, "com.google.uid.shared");
            if (gmsSharedUidId > -1) {
                uids.add(gmsSharedUidId);
            }
            uids.add(0, appContext.getPackageManager().getApplicationInfo(
                    "com.android.vending", 0).uid);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        VpnBase.setExcludedUids(uids);
    }
}
