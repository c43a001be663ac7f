/*
 * Handles a tap on a sponsored offer row. For campaigns with partial contents, it first records
 * the id and marks the campaign sponsored with the adapter. A non-pending campaign is then claimed
 * as a reward once registration is done, or the authentication screen opens. A pending campaign
 * shows the usage-access dialog, starts the sponsored install flow, or launches the app or its
 * store page. Campaigns without partial contents open the detail screen.
 */
package com.meltario.freeway.android.adapter;

import android.content.Intent;
import android.view.View;

import base.helper.app.R;
import com.meltario.freeway.android.AppInstallDialogHandler;
import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.RewardClaimHelper;
import com.meltario.freeway.android.SessionInfo;
import com.meltario.freeway.android.common.OfferType;
import com.meltario.freeway.android.common.SponsorshipType;
import com.meltario.freeway.android.endpoints.CatalogData.Campaign;
import com.meltario.freeway.android.ui.OffersAndRewardDetailActivity;
import com.meltario.freeway.android.ui.UsageAccessDialog;

class SponsoredOfferClickListener implements View.OnClickListener {

    final OfferListAdapter adapter;

    SponsoredOfferClickListener(OfferListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v)
    {
        int position = Integer.parseInt(v.getTag(R.id.whole_item).toString());

        if (position < adapter.offers.size())
        {
            final Campaign campaign = adapter.offers.get(position);

            if(campaign.hasPartialContents())
            {
                adapter.checkForSuccessCampaignInCurrentTabs(campaign.getId());
                adapter.updateSponsoredInformationForPartialOffer(campaign.getId(), SponsorshipType.SPONSORED);

                // The claim uses the first content's id, the rewards offer type and the campaign's
                // conversion model.
                if (!campaign.isPending())
                {
                    // Registration state is read from the adapter's stored settings on each tap.
                    boolean isRegistrationDone = AppUtils.isRegistrationDone(adapter.settings);

                    if(isRegistrationDone)
                    {
                        RewardClaimHelper.getInstance().claimReward(campaign.getId(), campaign.getFirstContent().getId(), OfferType.REWARDS, true, campaign.getConversionModel());
                    }
                    else
                    {
                        AppUtils.launchAuthenticateScreen(adapter.activity);
                    }
                }
                else
                {
                    // The dialog is shown when checkPermission returns true; the install and
                    // launch branches run only when it returns false.
                    boolean isAccessGranted = UsageAccessDialog.checkPermission(adapter.activity);
                    if (isAccessGranted)
                    {
                        // The dialog is created once and kept on the adapter, so repeated taps
                        // reuse the same instance.
                        if (adapter.dialog == null)
                        {
                            adapter.dialog = new UsageAccessDialog(adapter.activity);
                        }
                        adapter.dialog.show();
                    }
                    else if(campaign.getFirstContent().isSponsoredInstall() && !AppUtils.isAppInstalled(adapter.context, campaign.getFirstContent().getPackageName()))
                    {
                        // Reached only for a sponsored-install first content whose package is not
                        // installed. Each session field carries install data: region holds the
                        // package name, transaction id the install URL, session id the content
                        // name, token the icon URL, product name the campaign id, URL the user id,
                        // status code the content id and description the operator id.
                        SessionInfo session = new SessionInfo();
                        session.setRegion(campaign.getFirstContent().getPackageName());
                        session.setTransactionId(campaign.getFirstContent().getSponsoredInstallUrl());
                        session.setSessionId(campaign.getFirstContent().getName());
                        session.setToken(campaign.getFirstContent().getIconUrl());
                        session.setProductName(String.valueOf(campaign.getId()));
                        session.setUrl(adapter.settings.getStringValue(PreferenceHelper.PrefKey.APP_USER_ID, true));
                        session.setFinished(true);
                        session.setStatusCode(campaign.getFirstContent().getId());
                        session.setDescription(String.valueOf(adapter.settings.getInt(PreferenceHelper.PrefKey.OPERATOR_ID_TO_CONTROL_CATALOG, true)));

                        AppInstallDialogHandler.getInstance().begin(session, adapter.activity);
                    }
                    else
                    {
                        // Content that is installed or not a sponsored install records the sponsor
                        // preference, then launches the app or opens its store page.
                        adapter.checkSponsorPreference(campaign.getFirstContent().getPackageName(), campaign.getId(), campaign.getFirstContentId());

                        // Partial campaigns take the package from index 0 of the content list;
                        // others take it from getFirstContent.
                        if(campaign.isPartial())
                        {
                            sdk.common.ui.util.AppUtils.launchOrOpenStore((campaign.getContentList().get(0)).getPackageName(), adapter.context, true, String.valueOf(campaign.getId()),  adapter.settings.getStringValue(PreferenceHelper.PrefKey.APP_USER_ID, true));
                        }
                        else
                        {
                            sdk.common.ui.util.AppUtils.launchOrOpenStore(campaign.getFirstContent().getPackageName(), adapter.context, true, String.valueOf(campaign.getId()),  adapter.settings.getStringValue(PreferenceHelper.PrefKey.APP_USER_ID, true));
                        }
                    }
                }
            }
            else
            {
                // Campaigns without partial contents skip all of the above and open the detail
                // screen.
                adapter.checkForSuccessCampaignInCurrentTabs(campaign.getId());

                final Intent intent = new Intent(adapter.activity, OffersAndRewardDetailActivity.class);
                intent.putExtra("from", adapter.listType.toString());
                intent.putExtra("campaignId", adapter.offers.get(position).getId());
                intent.putExtra("isReward", adapter.offers.get(position).isRewardCampaign());
                adapter.activity.startActivity(intent);
            }
        }
    }

}
