/*
 * Shows a completion toast for the reward tied to a package. The reward info comes from
 * rewardsManager, and its campaign comes from rewardManager. The message template is chosen first
 * by brand, then by reward type.
 */
package com.meltario.freeway.backgroundtask;

import android.text.TextUtils;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.BrandConfig;
import com.meltario.freeway.android.RewardTracker;
import com.meltario.freeway.android.RewardTracker.RewardType;
import com.meltario.freeway.android.endpoints.CatalogData.Campaign;
import com.meltario.freeway.customviews.SponsoredToast;

import app.resources.ResourceIds;

class RewardCompletionToast implements Runnable {
    final RunningAppChecker service;
    final String packageName;

    RewardCompletionToast(RunningAppChecker service, String packageName) {
        this.service = service;
        this.packageName = packageName;
    }

    @Override
    public void run()
	 {
		RewardTracker.RewardInfo rewardInfo = service.rewardsManager.getReward(packageName);
		RewardType rewardType = rewardInfo.rewardType;

		// send notification
		Campaign reward = service.rewardManager.findCampaign(rewardInfo.rewardId, true, false);
		// No toast is shown when the campaign lookup fails or the package is no longer in the
		// foreground.
		if(reward == null || !AppUtils.isAppInForeground(service.context, packageName)){
			return;
		}

		SponsoredToast toast = new SponsoredToast(service.context);
		String microCampaignName = reward.getRewardShort();
		String contentName = reward.getFirstContent().getName();
		String message;
		String rewardUsageTextShort = reward.getUsageSummary();
        // The brand check comes first, so on this brand CPA_TIME and CPA_DATA rewards also get the
        // short message with the campaign name only.
        if(BrandConfig.getBrand() == BrandConfig.Brand.VODACOM_DATAPASS) {
            message = String.format(AppUtils.getStringResource(ResourceIds.cpa_based_reward_completion_message), microCampaignName);
        } else if (rewardType == RewardType.CPA_TIME) {
            // Time and data rewards share argument order: short reward name, usage summary,
            // content name.
            message = String.format(AppUtils.getStringResource(ResourceIds.cpa_time_based_reward_completion_message), microCampaignName, rewardUsageTextShort, contentName);
        } else if (rewardType == RewardType.CPA_DATA) {
            message = String.format(AppUtils.getStringResource(ResourceIds.cpa_data_based_reward_completion_message),microCampaignName, rewardUsageTextShort, contentName);
        } else {
            // Any other reward type gets the short reward name and the content name.
            message = String.format(AppUtils.getStringResource(ResourceIds.cpa_based_reward_completion_message), microCampaignName, contentName);
        }
        // Shows the toast only when the formatted message is non-empty.
        if (!TextUtils.isEmpty(message)) {
            toast.show(message, true);
        }
	}
}
