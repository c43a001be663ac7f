/*
 * Applies the server's verdicts for a batch of purchase ids sent by
 * SubscriptionTracker.sendVerifyRequest. The reply's invalid, valid and paused arrays are matched
 * back to campaigns through purchasesById. Invalid entries may produce unsubscribe events and one
 * notice about the foreground app. Valid entries unpause campaigns. Paused entries pause campaigns
 * and record a status event. Replies to paused checks also store or clear the server hit time that
 * schedules the next paused check. Any change in pause state triggers notifyAvailable. Success,
 * failure and error each clear SubscriptionTracker.verifyInProgress.
 */
package com.meltario.freeway.android.billing;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;

import com.meltario.freeway.android.ApiRequestCallback;
import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.DialogHelper;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.common.BundleErrorCode;
import com.meltario.freeway.android.common.DateTimeUtils;
import com.meltario.freeway.android.common.HeadsUpType;
import com.meltario.freeway.android.common.TransactionState;
import com.meltario.freeway.android.endpoints.CatalogData;
import com.meltario.freeway.android.headsup.HeadsUpNotifier;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.util.Logger;
import net.jalvovia.client.ResponseHandler;
import net.jalvovia.client.parse.ParseResult;

class VerifyCallback extends ApiRequestCallback<JSONObject> {
   /**
    * True only for paused checks; then the reply sets or clears
    * LAST_HIT_TIME_FOR_PAUSE_SUBSCRIPTION.
    */
   final boolean updateHitTime;
   final SubscriptionTracker tracker;
   /**
    * Raw map from purchase id to campaign, looked up with the int value of each reply entry's
    * purchaseId.
    */
   final Map purchasesById;

   VerifyCallback(SubscriptionTracker tracker, Handler handler, DialogHelper dialog, Activity activity, boolean dialogShown, Map purchasesById, boolean updateHitTime) {
      super(handler, dialog, activity, dialogShown);
      this.tracker = tracker;
      this.purchasesById = purchasesById;
      this.updateHitTime = updateHitTime;
   }

   @Override
   protected void onSuccess(int statusCode, ParseResult<JSONObject> resp) {
      super.onSuccess(statusCode, resp);
      this.reportApiErrorDefault(resp, statusCode, (Exception)null);
      if (resp != null && resp.data != null) {
         Logger.info(SubscriptionTracker.logTag, " verifySubscriptionOffers onSuccess: " + String.valueOf(resp.data));
         JSONArray revoked = resp.data.optJSONArray("invalid");
         if (revoked != null && revoked.length() > 0) {
            // Read once, so every invalid entry is compared against the same foreground package.
            String foregroundApp = AppUtils.getForegroundPackage(this.tracker.context);
            String message = null;
            String foregroundAppName = null;
            boolean sendToaster = false;

            for (int i = 0; i < revoked.length(); i++) {
               JSONObject obj = revoked.optJSONObject(i);
               if (obj != null && obj.has("purchaseId")) {
                  CatalogData.Campaign campaign = (CatalogData.Campaign)this.purchasesById.get(obj.optInt("purchaseId"));
                  if (campaign != null) {
                     String campaignMessage = obj.optString("message");
                     if (obj.optInt("code") == BundleErrorCode.EXPIRED_BUNDLE.getCode()) {
                        campaign.getPrimaryProduct();
                     } else if (obj.optInt("code") == BundleErrorCode.SWITCHED_BUNDLE.getCode()) {
                        if (!obj.isNull("transferredToUserId")) {
                           String.valueOf(obj.optInt("transferredToUserId"));
                        }

                        // Replaces the offer-name placeholder with the campaign title when both
                        // the message and the title are non-empty.
                        if (!TextUtils.isEmpty(campaignMessage) && campaignMessage.contains("<OVERPASS_OFFER_NAME>")) {
                           String offerName = campaign.getTitle();
                           if (!TextUtils.isEmpty(campaignMessage) && !TextUtils.isEmpty(offerName)) {
                              campaignMessage = campaignMessage.replace("<OVERPASS_OFFER_NAME>", offerName);
                           }
                        }
                     } else if (obj.optInt("code") == BundleErrorCode.CANCELLED_BUNDLE.getCode()) {
                        // A cancelled bundle sends an UNSUBSCRIBE event with the server message as
                        // its reason.
                        this.tracker.trackUnsubscribe(campaign, campaignMessage);
                     }
                     // Only an invalid campaign that contains the foreground app supplies the
                     // notice. Once sendToaster is set, later entries change neither the message
                     // nor the app name.
                     if (!sendToaster && !TextUtils.isEmpty(foregroundApp) && this.tracker.hasPurchaseWithId(foregroundApp, campaign)) {
                        // Pick the name of the foreground app among the campaign's contents
                        for (CatalogData.Content content : campaign.getContentItems()) {
                           if (content != null && !TextUtils.isEmpty(content.getPackageName()) && content.getPackageName().equalsIgnoreCase(foregroundApp)) {
                              foregroundAppName = content.getName();
                              sendToaster = true;
                              break;
                           }
                        }
                        message = campaignMessage;
                     }
                  }
               }
            }

            // Restarted whenever the invalid array is non-empty, even when no entry matched a
            // known campaign.
            this.tracker.subscriptionManager.restartRefreshTimer();
            if (sendToaster && !TextUtils.isEmpty(message)) {
               // Android Q and above get a heads-up notification. Older versions start an
               // activity, and only if some activity resolves the intent.
               if (AppUtils.isAndroidQOrAbove()) {
                  HeadsUpNotifier.getInstance().showNotification(this.tracker.context, message, HeadsUpType.HEADSUP_INVALID_SUBSCRIPTION_NOTIFICATION);
               } else {
                  Intent intent = new Intent();
                  intent.setAction("com.meltario.subscription.invalid.message.activity.mobifonego");
                  intent.putExtra("usage.data.limit.exhausted.app.name.mobifonego", foregroundAppName);
                  intent.putExtra("usage.data.limit.exhausted.app.package.mobifonego", foregroundApp);
                  intent.putExtra("subscription_invalid_message", message);
                  List appActivities = this.tracker.context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                  if (appActivities.size() > 0) {
                     // FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is not an
                     // Activity.
                     intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                             | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                     this.tracker.context.startActivity(intent);
                  }
               }
            }
         }

         JSONArray valid = resp.data.optJSONArray("valid");
         boolean updated = false;
         if (valid != null && valid.length() > 0) {
            Logger.info(SubscriptionTracker.logTag, " inside valid array : " + valid);
            int i = 0;

            for(int limit = valid.length(); i < limit; ++i) {
               JSONObject obj = valid.optJSONObject(i);
               if (obj != null && !obj.isNull("purchaseId")) {
                  CatalogData.Campaign campaign = (CatalogData.Campaign)this.purchasesById.get(obj.optInt("purchaseId"));
                  // Only campaigns currently paused are changed and counted as updated.
                  if (campaign != null && campaign.isPaused()) {
                     campaign.setPaused(false);
                     updated = true;
                  }
               }
            }
         }

         JSONArray paused = resp.data.optJSONArray("paused");
         if (paused != null && paused.length() > 0) {
            // Storing the server's time here makes isPausedCheckDue wait six hours of server time
            // before the next paused check.
            if (this.updateHitTime) {
               long serverTime = DateTimeUtils.parseTimeToMillis(resp.data.optString("serverTime"), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", true);
               this.tracker.settings.setLong(PreferenceHelper.PrefKey.LAST_HIT_TIME_FOR_PAUSE_SUBSCRIPTION, serverTime, true);
            }

            for(int i = 0; i < paused.length(); ++i) {
               JSONObject invalidObj = paused.optJSONObject(i);
               if (invalidObj != null && !invalidObj.isNull("purchaseId")) {
                  CatalogData.Campaign purchase = (CatalogData.Campaign)this.purchasesById.get(invalidObj.optInt("purchaseId"));
                  if (purchase != null) {
                     if (!purchase.isPaused()) {
                        purchase.setPaused(true);
                        updated = true;
                     }

                     // The status event is sent for every matched entry, including campaigns that
                     // were already paused.
                     this.tracker.trackUnsubscribeStatus(purchase, invalidObj.optString("message"), TransactionState.PAUSE);
                  }
               }
            }
         } else if (this.updateHitTime) {
            // A paused check with no paused entries stores zero, so isPausedCheckDue reports due
            // on its next call while a sponsored campaign is listed.
            this.tracker.settings.setLong(PreferenceHelper.PrefKey.LAST_HIT_TIME_FOR_PAUSE_SUBSCRIPTION, 0L, true);
         }

         // Listeners are told only when some campaign's pause state actually changed.
         if (updated) {
            this.tracker.subscriptionManager.notifyAvailable();
         }
      } else {
         StringBuilder builder = new StringBuilder();
         builder.append(" verifySubscriptionOffers onSuccess: ");
         // Logs "response is null" when there was no result, otherwise the null data.
         Object obj = resp == null ? "response is null" : resp.data;
         builder.append(obj);
         Logger.info(SubscriptionTracker.logTag, builder.toString());
      }
      // Cleared last, after all changes from this reply are applied.
      SubscriptionTracker.verifyInProgress = false;
   }

   @Override
   protected boolean onFailure(int statusCode, ResponseHandler.FailureReason failure, ParseResult<JSONObject> resp) {
      // Cleared first, so a failed verification never keeps later checks from running.
      SubscriptionTracker.verifyInProgress = false;
      Logger.info(SubscriptionTracker.logTag, " verifySubscriptionOffers onFail: " + (resp != null ? resp.data : "") + " statusCode: " + statusCode);
      this.reportApiErrorDefault(resp, statusCode, (Exception)null);
      return super.onFailure(statusCode, failure, resp);
   }

   @Override
   protected boolean onError(int statusCode, Exception e) {
      Logger.info(SubscriptionTracker.logTag, " verifySubscriptionOffers onError: statusCode=" + statusCode);
      this.reportApiErrorDefault((ParseResult<JSONObject>)null, statusCode, e);
      Logger.logException(e);
      // Cleared before the base class handles the error, as in onFailure.
      SubscriptionTracker.verifyInProgress = false;
      return super.onError(statusCode, e);
   }
}
