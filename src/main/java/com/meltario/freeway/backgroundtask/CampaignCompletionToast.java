/*
 * Builds and shows a SponsoredToast when a campaign finishes. Special campaigns get data-pass
 * wording, chosen from the brand and the current data pass's sub-campaigns. Other campaigns show
 * the sponsor message only while the campaign's first content app is in the foreground.
 */
package com.meltario.freeway.backgroundtask;

import android.text.TextUtils;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.BrandConfig;
import com.meltario.freeway.android.endpoints.CatalogData.Campaign;
import com.meltario.freeway.customviews.SponsoredToast;

import app.resources.ResourceIds;
import app.core.util.Logger;

class CampaignCompletionToast implements Runnable{
	final RunningAppChecker service;
	final Campaign campaign;

	CampaignCompletionToast(RunningAppChecker service, Campaign campaign) {
			this.service = service;
			this.campaign = campaign;
	}

	@Override
    public void run() {
        // A null campaign shows nothing.
        if(campaign == null){
            return;
        }

		SponsoredToast toast = new SponsoredToast(service.context);
		String message = "";


		if (campaign.isSpecial()) {
			Campaign activeCampaign;
			// The current data pass is fetched inside the condition and is only used when the
			// brand matches.
			if (BrandConfig.getBrand() == BrandConfig.Brand.VODACOM_DATAPASS && (activeCampaign = service.rewardManager.getCurrentDataPass()) != null) {
				// Several sub-campaigns give the exhaust text. A single sub-campaign whose id
				// equals this campaign's gives the complete text. Any other non-zero id gives the
				// exhaust text.
				if (activeCampaign.getSubCampaigns().size() > 1) {
					message = AppUtils.getStringResource(ResourceIds.data_pass_exhaust_message);
				} else if (activeCampaign.getSubCampaigns().size() == 1 && campaign.getId() == activeCampaign.getSubCampaigns().get(0).getId()) {
					message = AppUtils.getStringResource(ResourceIds.datapass_complete_toast_message);
				} else if (campaign.getId() != 0) {
					message = AppUtils.getStringResource(ResourceIds.data_pass_exhaust_message);
				} else {
					// Id zero leaves message empty, so no toast is shown.
					Logger.info(RunningAppChecker.logTag, "This shouldn't happen. campaign id => " + campaign.getId());
				}
			} else {
				message = String.format(AppUtils.getStringResource(ResourceIds.datapass_complete_toast_message), campaign.getUsageTextShort());
			}
		}else{
			if(!AppUtils.isAppInForeground(service.context, campaign.getFirstContent().getPackageName())){
				return;
			}
			message = String.format(AppUtils.getStringResource(ResourceIds.sponsor_complete_toast_message),
					campaign.getUsageTextShort(),
					campaign.getName());
		}

		// Guards against an empty message, such as the id-zero case above.
		if (!TextUtils.isEmpty(message)) {
			toast.show(message, true);
		}
	}
}
