package com.meltario.vpn.api;

import android.content.Context;

import app.binding.Injector;
import app.core.util.Logger;
import com.meltario.vpn.StatsCollector;
import com.meltario.vpn.StatsUploadManager;
import com.meltario.vpn.StatsUploadManager2;
import com.meltario.vpn.eligibility.EligibilityManager;
import com.meltario.vpn.cache.UsageTracker;
import com.meltario.vpn.webapi.VpnPreferences;
import net.jalvovia.client.HttpRequest;
import net.jalvovia.client.HttpSocketExecutor;
import net.jalvovia.client.NullHttpRequest;

/** Installs the VPN library components
 * 
 */
final class InstallComponentsTask extends Injector.Module<Injector.Component> {

	/** Indicates whether the eligibility management component should be used **/
	final boolean useEligibilityManagement;

	final Context context;

	InstallComponentsTask(boolean useEligibilityManagement, Context context) {
		super();
		this.useEligibilityManagement = useEligibilityManagement;
		this.context = context;
	}

	@Override
	protected void configure() {

		Logger.info(VpnBase.logTag, "Installing Juice Components, useEligibilityManagement = "
				+ useEligibilityManagement);

		// Exactly one statistics component is bound: the first enabled upload manager wins, and
		// StatsCollector is used when neither is enabled.
		if (VpnBase.vpnConfig.isFreeway()) {
			bind(StatsUploadManager.class, new StatsUploadManager(context), null);
		} else if (VpnBase.vpnConfig.isDataflex()) {
			bind(StatsUploadManager2.class, new StatsUploadManager2(context), null);
		} else {
			bind(StatsCollector.class, new StatsCollector(context), null);
		}

		bind(VpnPreferences.class, new VpnPreferences(context), null);

		if (VpnBase.sponsorshipFlag) {
			// Bound only when sponsorshipFlag is set; unlike the other bindings, a NullHttpRequest
			// is passed as the third argument instead of null.
			bind(HttpRequest.class, new HttpSocketExecutor(), new NullHttpRequest());
		}
		// Only used if eligibility is enabled
		if (VpnBase.eligibilityEnabled) {
			// When eligibility is disabled no EligibilityManager is bound, and
			// VpnCallbackManager.initialize looks it up only under the same check.
			bind(EligibilityManager.class, new EligibilityManager(context, useEligibilityManagement), null);
		}

		bind(VpnCallbackManager.class, new VpnCallbackManager(), null);

		bind(UsageTracker.class, new UsageTracker(context), null);
	}
}
