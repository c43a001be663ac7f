/*
 * Handles a tap on an offer row's action button, after resolving the campaign from the row index
 * in the view tag. For a special campaign with partial contents, it toggles a stored
 * sponsored-datapass flag, shows a toast with the remaining data and flips the button label. On
 * deactivation it also disconnects the VPN. Other campaigns with partial contents record the
 * sponsor preference and launch the first content's app or open its store page. Campaigns without
 * partial contents open the detail screen.
 */
package com.meltario.freeway.android.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import base.helper.app.R;
import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.BrandConfig;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.endpoints.CatalogData.Campaign;
import com.meltario.freeway.android.common.DataUnitConverter;
import com.meltario.freeway.android.common.DateTimeUtils;
import com.meltario.freeway.android.common.TextFormatter;
import com.meltario.freeway.android.ui.OffersAndRewardDetailActivity;
import com.meltario.freeway.customviews.SponsoredToast;
import com.meltario.vpn.api.VpnBase;

class DatapassActivationClickListener implements View.OnClickListener {
    final OfferListAdapter adapter;

    DatapassActivationClickListener(OfferListAdapter adapter) {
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
                if(campaign.isSpecial())
                {
                    // The new state is the negation of the stored one and is written back at once,
                    // so the next tap toggles again; e.g. stored false becomes true and the button
                    // then reads deactivate.
                    boolean isActivated = !adapter.settings.getBooleanValue(PreferenceHelper.PrefKey.IS_SPONSORED_DATAPASS_REWARD_ACTIVE, true);
                    adapter.settings.setBoolean(PreferenceHelper.PrefKey.IS_SPONSORED_DATAPASS_REWARD_ACTIVE, isActivated, true);

                    SponsoredToast toast = new SponsoredToast(adapter.context);

                    if (isActivated)
                    {
                        // Remaining data is the quota minus total usage, e.g. a quota of 1000
                        // bytes with 400 used formats 600 bytes.
                        DataUnitConverter.FormattedSize formatted = DataUnitConverter.formatBytes(campaign.getDataQuota() - campaign.getTotalUsage(), null, true, false, TextFormatter.CaseType.NO_FORMATTING);

                        // Under one brand the toast shows the end date as dd/MM/yyyy when the end
                        // time is above -1, and the unlimited wording otherwise. Other brands fill
                        // the base message with the size alone.
                        if(BrandConfig.getBrand() == BrandConfig.Brand.VODACOM_DATAPASS)
                        {
                            if(campaign.getEndMillis() > -1)
                            {
                                String message = String.format(AppUtils.getStringResource(R.string.activate_button_toast_message),
                                        formatted.getText(), DateTimeUtils.getTimeFromMillis(campaign.getEndMillis(), "dd/MM/yyyy", false, false));

                                toast.show(message, false);
                            }
                            else
                            {
                                String message = String.format(AppUtils.getStringResource(R.string.activate_button_toast_message_with_unlimited),
                                        formatted.getText());

                                toast.show(message, false);
                            }
                        }
                        else
                        {
                            String message = String.format(AppUtils.getStringResource(R.string.activate_button_toast_message),
                                    formatted.getText());

                            toast.show(message, false);
                        }

                        ((Button)v).setText(AppUtils.getStringResource(R.string.deactivate));
                    }
                    else
                    {
                        ((Button)v).setText(AppUtils.getStringResource(R.string.activate));

                        // Turning the flag off also drops the VPN connection.
                        VpnBase.disconnectVpn();
                    }

                    // Called after either toggle direction, once the flag and the button label
                    // have been updated.
                    adapter.offerManager.notifyAvailable();
                }
                else
                {
                    // Guards the index-0 reads below; a non-special partial campaign with no
                    // contents does nothing.
                    if(campaign.getContentList() != null && !campaign.getContentList().isEmpty())
                    {
                        // Records the sponsor preference before launching, using the first
                        // content's package name and ids.
                        adapter.checkSponsorPreference(campaign.getContentList().get(0).getPackageName(), campaign.getId(), campaign.getContentList().get(0).getId());

                        sdk.common.ui.util.AppUtils.launchOrOpenStore(campaign.getContentList().get(0).getPackageName(), adapter.context, true, String.valueOf(campaign.getId()),  adapter.settings.getStringValue(PreferenceHelper.PrefKey.APP_USER_ID, true));
                    }
                }
            }
            else
            {
                adapter.checkForSuccessCampaignInCurrentTabs(campaign.getId());

                final Intent intent = new Intent(adapter.activity,  OffersAndRewardDetailActivity.class);
                intent.putExtra("from", adapter.listType.toString());
                intent.putExtra("campaignId", adapter.offers.get(position).getId());
                intent.putExtra("isReward", adapter.offers.get(position).isRewardCampaign());
                adapter.activity.startActivity(intent);
            }
        }
    }
}
