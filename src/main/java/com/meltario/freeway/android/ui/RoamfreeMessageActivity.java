/*
 * Shows a problem screen chosen by the intent's errorType extra. A matching fragment fills the
 * parent container, and for some types a header line is also set. The screen returns to
 * FreewayLauncherActivity once its problem clears. For the no-network and airplane types this is
 * checked on network changes. For the roaming and airplane types it is checked on resume.
 */
package com.meltario.freeway.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.NetworkStateListener;
import com.meltario.freeway.android.ui.fragments.MpccActivateFragment;
import com.meltario.freeway.android.ui.fragments.NoInternetRoamingFragment;
import com.meltario.freeway.android.ui.fragments.RoamFreeErrorFragment;
import vms.com.vn.mobifonego.R;
import app.resources.ResourceIds;


public class RoamfreeMessageActivity extends BaseActivity {

    private String errorType;
    private TextView messageText;

    /**
     * "open.no.internet.roaming" gives NoInternetRoamingFragment and the two mpcc types give
     * MpccActivateFragment. Any other value, including null or "open.no.internet.no.network",
     * gives RoamFreeErrorFragment. The fragment receives the type under "errorType".
     */
    private Fragment createFragment(String errorType) {
        Fragment fragment;
        if ("open.no.internet.roaming".equals(errorType)) {
            fragment = new NoInternetRoamingFragment();
        } else if ("open.activate.mpcc.activation".equals(errorType) ||
                "open.unsupported.mpcc.activation".equals(errorType)) {
            fragment = new MpccActivateFragment();
        } else {
            fragment = new RoamFreeErrorFragment();
        }
        Bundle supportsBundle = new Bundle();
        supportsBundle.putString("errorType", errorType);
        fragment.setArguments(supportsBundle);
        return fragment;
    }

    /**
     * Types other than these, null included, set no header text, so the header keeps whatever the
     * layout defines.
     */
    private void showMessage(String errorType) {
        if ("open.no.internet.roaming".equals(errorType)) {
            messageText.setText(getString(ResourceIds.no_net_title));
        } else if ("open.activate.mpcc.activation".equals(errorType)
                || "open.unsupported.mpcc.activation".equals(errorType)) {
            messageText.setText(getString(ResourceIds.setup));
        } else if ("activate.roaming.pack".equals(errorType)) {
            messageText.setText(getString(ResourceIds.encountered_a_problem));
        }
    }

    private void returnToLauncher() {
        // Calling finish after startActivity takes this screen off the back stack, so the launcher
        // is not covered by it again.
        Intent launcherIntent = new Intent(this, FreewayLauncherActivity.class);
        startActivity(launcherIntent);
        finish();
    }

    @Override
    public void onNetworkChanged(Intent intent, NetworkStateListener.NetworkState state) {
        super.onNetworkChanged(intent, state);
        // Only the no-network and airplane types react here, and only when the shared network
        // status reports CONNECTED.
        if (("open.no.internet.no.network".equals(errorType) || "open.no.internet.airplane.mode.on".equals(errorType))
                && BaseActivity.networkStatus.getState() == NetworkStateListener.ConnectionState.CONNECTED) {
            returnToLauncher();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roamfree_message);
        // May be null when the extra is absent; every comparison puts the literal first, so null
        // simply matches nothing.
        errorType = getIntent().getStringExtra("errorType");
        messageText = (TextView) findViewById(R.id.header_textView);
        Fragment fragment = createFragment(errorType);
        if (fragment != null) {
            // commitAllowingStateLoss lets the replace go through even if the activity state has
            // already been saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.parent_fragment, fragment).commitAllowingStateLoss();
        }
        showMessage(errorType);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Leave this screen once the reported problem no longer applies.
        if ((("open.no.internet.roaming".equals(errorType)) && AppUtils.isDataRoamingEnabled(this))
                || (("open.no.internet.airplane.mode.on".equals(errorType)) && !AppUtils.isAirplaneModeOn(getApplicationContext()))) {
            returnToLauncher();
        }
    }
}
