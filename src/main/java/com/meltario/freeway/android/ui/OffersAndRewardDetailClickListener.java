/*
 * Handles every click on the offer detail screen, choosing an action by the clicked view's id. The
 * claim button branches by offer kind. Reward campaigns pass a usage-access check and then claim
 * or launch the app. In-app offers either purchase through the subscription service or billing
 * helper, or launch when already subscribed. Other offers launch or claim directly. Other ids
 * queue a favourite, share, open the reward terms, toggle the description, directions and app list
 * sections, or open the sponsor's store URL. The listener reads and writes the activity's fields
 * directly.
 */
package com.meltario.freeway.android.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.BrandConfig;
import com.meltario.freeway.android.FavoriteQueueManager;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.common.LegalDocumentType;
import com.meltario.freeway.android.endpoints.CatalogData.Content;
import com.meltario.freeway.android.endpoints.CatalogData.Product;
import com.meltario.freeway.android.ui.settings.WebViewActivity;

import app.core.util.Logger;
import app.resources.DrawableIds;
import app.resources.ResourceIds;
import vms.com.vn.mobifonego.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class OffersAndRewardDetailClickListener implements View.OnClickListener {

	final OffersAndRewardDetailActivity activity;
	
	OffersAndRewardDetailClickListener(OffersAndRewardDetailActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.claimAndInstall) {
			if (activity.currentOffer != null) {
				if (activity.currentOffer.isRewardCampaign()) {
					// When checkPermission returns true, the usage access dialog is shown, created
					// once and then reused, and no claim or launch happens.
					if (UsageAccessDialog.checkPermission(activity)) {
						if (activity.usageAccessDialog == null) {
							activity.usageAccessDialog = new UsageAccessDialog(
									activity);
						}
						activity.usageAccessDialog.show();
					} else {
						// The launch path below re-enables the button immediately after launching.
						sdk.common.ui.util.AppUtils.setViewEnabled(activity.claimButton,false);
					
						// The button label picks the action: the install text claims the offer,
						// after registration if needed, and any other label launches the offer's
						// app.
						if(activity.claimButton.getText().toString().equalsIgnoreCase(activity.getString(ResourceIds.install_text))){
							//check if user is already logged in
							if(AppUtils.isRegistrationDone(activity.featureFlags)) {
								activity.claimWithPermissionCheck();
							} else {
								AppUtils.launchAuthenticateScreen(activity);
							}
						} else {
							activity.launchAppWithTracking(
									activity.currentOffer.getFirstContent().getPackageName(),
									activity.currentOffer.getId(),
									activity.currentOffer.getFirstContentId());
							sdk.common.ui.util.AppUtils.setViewEnabled(activity.claimButton,true);
							// With more than one content item, the first list item's package is
							// opened; otherwise getFirstContent is used. Both pass the offer id
							// and the stored user id.
							if(activity.currentOffer.getContentItems().size() > 1){
								if(activity.currentOffer.getContentItems() != null && activity.currentOffer.getContentItems().size() > 0){
									sdk.common.ui.util.AppUtils.launchOrOpenStore(activity.currentOffer.getContentItems().get(0).getPackageName(), activity.getApplicationContext(),true,String.valueOf(activity.currentOffer.getId()),activity.featureFlags.getStringValue(PreferenceHelper.PrefKey.APP_USER_ID, true));
								}
							} else {
								sdk.common.ui.util.AppUtils.launchOrOpenStore(activity.currentOffer.getFirstContent().getPackageName(), activity.getApplicationContext(),true,String.valueOf(activity.currentOffer.getId()),activity.featureFlags.getStringValue(PreferenceHelper.PrefKey.APP_USER_ID, true));
							}
						}
					}
				} else if (activity.currentOffer.isInAppOffer()) {
					sdk.common.ui.util.AppUtils.setViewEnabled(activity.claimButton,false);
					// Unsubscribed offers go to purchase; subscribed ones launch the offer flow
					// and re-enable the button.
					if(!activity.currentOffer.isSubscribed()){
						activity.trackBuyNowOffersDetail(activity.currentOffer.getId());
						// Carrier and registered billing brands buy through subscriptionService;
						// other brands use overpassHelper.
						if (BrandConfig.isCarrierBilling() || BrandConfig.isRegisteredBillingBrand()) {
	                        List<Product> products = activity.currentOffer.getProducts(); //get the list of product info
	                        // selectedOfferIndex comes from the row tap. For example, index 2 with
	                        // two products fails this check and starts no purchase.
	                        if (activity.subscriptionService != null && products != null && activity.selectedOfferIndex < products.size()) {//checking the range of product info list
	                            Product product = products.get(activity.selectedOfferIndex);
	                            if (product != null) {//check the subscription product info
	                                // Registered billing requires completed registration and calls
	                                // startPurchase. Carrier billing calls purchase without that
	                                // check.
	                                if (BrandConfig.isRegisteredBillingBrand()) {
	                                    if (AppUtils.isRegistrationDone(
	                                            activity.featureFlags)) {
	                                        activity.dialogManager.showProgressDialog(
	                                                AppUtils.getStringResource(ResourceIds.dialog_laucher_activity_loading_header),
	                                                AppUtils.getStringResource(ResourceIds.dialog_laucher_activity_loading_message),
	                                                502);
	                                        // The listener is set before the purchase starts, so
	                                        // the purchase results reach the activity.
	                                        activity.subscriptionService.setListener(activity);
	                                        activity.subscriptionService.startPurchase(activity.currentOffer, product);
	                                    } else {
	                                        AppUtils.launchAuthenticateScreen(activity);
	                                    }
	                                } else {
	                                    activity.dialogManager.showProgressDialog(
	                                            AppUtils.getStringResource(ResourceIds.dialog_laucher_activity_loading_header),
	                                            AppUtils.getStringResource(ResourceIds.dialog_laucher_activity_loading_message),
	                                            502);
	                                    activity.subscriptionService.setListener(activity);
	                                    activity.subscriptionService.purchase(activity.currentOffer, product);
	                                }
	                            }
	                        }
						} else if (activity.overpassHelper.isReady()) {
							activity.overpassHelper.launchPurchaseFlowWithoutSkus(
									activity, activity.productId, activity.isRecurring, null);
							Logger.info(OffersAndRewardDetailActivity.TAG,
									"isInAppPurchase already Initialized");
						} else {
							Logger.info(OffersAndRewardDetailActivity.TAG,"isInAppPurchase not Initialized so going to initialize");
							// When the helper is not ready it is set up first, with an
							// InitCallback wrapping this listener.
							activity.overpassHelper.setup(activity,
									new InitCallback(this));
						}
					} else {
						activity.launchOfferFlow(activity.currentOffer.getUsageLimit(), activity.currentOffer.getFirstContent().getPackageName(),activity.currentOffer.getFirstContent().getName(),activity.currentOffer.getId(),activity.currentOffer.getFirstContentId());
						sdk.common.ui.util.AppUtils.setViewEnabled(activity.claimButton,true);
					}
				} else {
					// Usage-tracked offers launch straight away. Other offers are claimed through
					// purchaseState when registered, or send the user to authentication.
					if (activity.currentOffer.isUsageTracked()) {
						sdk.common.ui.util.AppUtils.setViewEnabled(activity.claimButton,false);
						activity.launchOfferFlow(
								activity.currentOffer.getUsageLimit(),
								activity.currentOffer.getFirstContent().getPackageName(),
								activity.currentOffer.getFirstContent().getName(),
								activity.currentOffer.getId(),
								activity.currentOffer.getFirstContentId());
						sdk.common.ui.util.AppUtils.setViewEnabled(activity.claimButton,true);
					} else if(AppUtils.isRegistrationDone(activity.featureFlags)){
						activity.purchaseState.startClaim(activity.claimScope,
								activity.currentOffer.getId());
					} else {
						AppUtils.launchAuthenticateScreen(activity);
					}
				}
			} else {
				// With no current offer, the claim, favourite and share buttons all close the
				// screen.
				activity.finish();
			}
		} else if (id == R.id.fav_btn) {
			if (activity.currentOffer != null) {
				Content content = activity.currentOffer.getFirstContent();
				// With no content nothing happens, and no dialog is shown.
				if (content == null) {
					return;
				}
				// The progress dialog uses id 524, separate from the 502 used by the claim and
				// purchase flows.
				activity.dialogManager
						.showProgressDialog(activity.getResources()
								.getString(ResourceIds.app_name), activity.getResources()
								.getString(ResourceIds.dialog_laucher_activity_loading_message),
								524);
				// The pending id is set before the content is queued. The content goes in as a
				// one-element mutable list.
				FavoriteQueueManager.getInstance().setPendingId(content.getId());
				FavoriteQueueManager.getInstance().enqueue(
						new ArrayList<>(Collections.singletonList(content)), false);
			} else {
				activity.finish();
			}
		} else if (id == R.id.share_btn) {
			if (activity.currentOffer != null) {
				Content content = activity.currentOffer.getFirstContent();
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				// When there is no content, the share text and subject are formatted with a null
				// name.
				String contentName = content != null ? content.getName() : null;
				String shareText = String.format(AppUtils
						.getStringResource(ResourceIds.share_text_message),
						contentName);
				// The share text is the formatted message, then the space resource, then the
				// brand's short link.
				shareText += AppUtils.getStringResource(ResourceIds.space);
				shareText += BrandConfig.getShortLink();
				String appName = AppUtils.getAppName(activity);
				// The subject is the app name followed by the formatted subject text.
				String subject = appName
						+ String.format(
								AppUtils.getStringResource(ResourceIds.share_email_subject_text),
								contentName);
				intent.putExtra(Intent.EXTRA_TEXT, shareText);
				intent.putExtra(Intent.EXTRA_SUBJECT, subject);
				intent.setType("text/plain");
				activity.startActivity(intent);
			} else {
				activity.finish();
			}
		} else if (id == R.id.subject_to_carrier_policy_tv) {
			Intent intent = new Intent(activity, WebViewActivity.class);
			// The page URL is built by AppUtils.getPolicyUrl from a template and the reward terms
			// document type.
			intent.putExtra("com.meltario.freeway.android.extra.url", AppUtils.getPolicyUrl("https://rewards.example/<brand>/<language_code>/rewards_tos", LegalDocumentType.REWARD_TOS));
			intent.putExtra("com.meltario.freeway.android.extra.type", AppUtils.getStringResource(ResourceIds.subject_to_carrier_policy_text));
			activity.startActivity(intent);
		} else if (id == R.id.arrow_container) {

			// showOfferDetails holds the state of the offer details expander only; the directions
			// expander below follows its own text's visibility.
			if (activity.showOfferDetails)
			{
				// Tapping while the flag is true shows the description and clears the flag, so
				// after each tap true goes with a hidden description.
				activity.showOfferDetails=false;

				Drawable drawable1 = activity.getResources().getDrawable(DrawableIds.orange_triangle_down);
				activity.orangeImage.setImageDrawable(drawable1);
				activity.descriptionDetailTextNew.setVisibility(View.VISIBLE);
			}
			else
			{
				activity.showOfferDetails=true;
				Drawable drawable1 = activity.getResources().getDrawable(DrawableIds.orange_triangle);
				activity.orangeImage.setImageDrawable(drawable1);
				activity.descriptionDetailTextNew.setVisibility(View.GONE);
			}
		} else if (id == R.id.arrow_container_direction) {

			// Any state other than VISIBLE, including INVISIBLE, counts as hidden and is expanded.
			if (activity.directionTextTvNew.getVisibility() != View.VISIBLE)
			{
				Drawable drawable1 = activity.getResources().getDrawable(DrawableIds.down_face_black_arrow);
				activity.blackImage.setImageDrawable(drawable1);
				activity.directionTextTvNew.setVisibility(View.VISIBLE);
			}
			else
			{
				Drawable drawable1 = activity.getResources().getDrawable(DrawableIds.right_face_black_arrow);
				activity.blackImage.setImageDrawable(drawable1);
				activity.directionTextTvNew.setVisibility(View.GONE);
			}
		} else if (id == R.id.app_list_text_ll) {
			// The label and arrow are switched together with the list, so they always match its
			// visibility.
			if(activity.categoryRecyclerView.getVisibility() == View.VISIBLE) {
				activity.categoryRecyclerView.setVisibility(View.GONE);
				activity.hideShowAppListText.setText(AppUtils.getStringResource(ResourceIds.show_apps));
				Drawable drawable1 = activity.getResources().getDrawable(DrawableIds.down_face_black_arrow);
				activity.hideAppIcon.setImageDrawable(drawable1);
			}else{
				activity.categoryRecyclerView.setVisibility(View.VISIBLE);
				activity.hideShowAppListText.setText(AppUtils.getStringResource(ResourceIds.hide_apps));
				Drawable drawable1 = activity.getResources().getDrawable(DrawableIds.up_face_black_arrow);
				activity.hideAppIcon.setImageDrawable(drawable1);
			}
		} else if ((id == R.id.gen_sponsored_company_name || id == R.id.gen_sponsored_image)
				&& activity.currentOffer != null && activity.currentOffer.hasSponsor()
				&& !TextUtils.isEmpty(activity.currentOffer.getStoreUrl())) {
			// Reached only for the sponsor name or image when the offer has a sponsor and a
			// non-empty store URL; otherwise the tap does nothing.
			AppUtils.openUrl(activity.getApplicationContext(),
					activity.currentOffer.getStoreUrl(),
					AppUtils.getStringResource(ResourceIds.can_not_launch));
		}
	}
}
