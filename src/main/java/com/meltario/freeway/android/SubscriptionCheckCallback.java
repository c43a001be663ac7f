/*
 * Processes the reply to an active-subscription check for SubscriptionTracker. Entries in the
 * reply's invalid array are matched to purchases through purchasesById: expired ones are marked,
 * and switched or cancelled ones trigger an unsubscribe event. If an invalid purchase covers the
 * app now in the foreground, its message is shown, as a heads-up notification on Android Q and
 * above or by starting a resolving activity below Q. Success, failure and error all clear the
 * static flag subscriptionCheckRunning.
 */
package com.meltario.freeway.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.text.TextUtils;

import app.core.util.Logger;

import com.meltario.freeway.android.common.BundleErrorCode;
import com.meltario.freeway.android.common.HeadsUpType;
import com.meltario.freeway.android.endpoints.CatalogData;
import com.meltario.freeway.android.headsup.HeadsUpNotifier;
import net.jalvovia.client.ResponseHandler;
import net.jalvovia.client.parse.ParseResult;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subscription Check Callback class.
 */
class SubscriptionCheckCallback extends ApiRequestCallback<JSONObject> {

    final SubscriptionTracker owner;
    /**
     * Both maps are raw, and their values are cast to CatalogData.Campaign. purchasesById is
     * looked up with a boxed Integer from optInt, so it must be keyed by Integer for a lookup to
     * hit.
     */
    final Map purchasesById;
    /**
     * Keyed by package name and checked against the foreground package from
     * AppUtils.getForegroundPackage.
     */
    final Map purchasesByPackage;

    SubscriptionCheckCallback(SubscriptionTracker owner, Handler handler, DialogHelper dialogManager, Activity activity, boolean showProgress, Map purchasesById, Map purchasesByPackage) {
        super(handler, dialogManager, activity, showProgress);
        this.owner = owner;
        this.purchasesById = purchasesById;
        this.purchasesByPackage = purchasesByPackage;
    }

    @Override
    protected void onSuccess(int statusCode, ParseResult<JSONObject> result) {
        // super.onSuccess runs first, and the response is then passed to the shared error reporter
        // before any parsing.
        super.onSuccess(statusCode, result);
        this.reportApiErrorDefault(result, statusCode, null);
        if (result != null && result.data != null) {
            Logger.info(SubscriptionTracker.TAG, " checkActiveSubscription onSuccess: " + result.data);
            JSONArray invalid = result.data.optJSONArray("invalid");
            // A missing or empty invalid array skips all per-purchase work, including the
            // refresh-timer restart below.
            if (invalid != null && invalid.length() > 0) {
                String pkgName = AppUtils.getForegroundPackage(this.owner.context);
                boolean show = false;
                String message = null;
                String appName = null;

                // show, message and appName carry over between entries: once show is true, later
                // entries still update their own purchase but no longer change the foreground
                // message.
                for (int i = 0; i < invalid.length(); ++i) {
                    JSONObject invalidResId = invalid.optJSONObject(i);
                    if (invalidResId != null && invalidResId.has("purchaseId")) {
                        // Entries without purchaseId, or whose id is not in purchasesById, are
                        // skipped entirely.
                        CatalogData.Campaign purchase = (CatalogData.Campaign) this.purchasesById.get(invalidResId.optInt("purchaseId"));
                        if (purchase != null) {
                            String purchaseMessage = invalidResId.optString("message");
                            // EXPIRED only marks the purchase expired and sends no event; SWITCHED
                            // and CANCELLED send an unsubscribe event; any other code changes no
                            // purchase state but can still set the foreground message.
                            if (invalidResId.optInt("code") == BundleErrorCode.EXPIRED_BUNDLE.getCode()) {
                                purchase.markExpired();
                            } else {
                                String userId;
                                if (invalidResId.optInt("code") == BundleErrorCode.SWITCHED_BUNDLE.getCode()) {
                                    userId = null;
                                    if (!invalidResId.isNull("transferredToUserId")) {
                                        // transferredToUserId is passed as its decimal string only
                                        // when present and non-null; otherwise userId stays null.
                                        userId = String.valueOf(invalidResId.optInt("transferredToUserId"));
                                    }

                                    // Example: the message "Moved from <OVERPASS_OFFER_NAME>" for
                                    // a purchase titled "Video Pass" becomes "Moved from Video
                                    // Pass"; with an empty title the placeholder is left in.
                                    if (!TextUtils.isEmpty(purchaseMessage) && purchaseMessage.contains("<OVERPASS_OFFER_NAME>")) {
                                        String purchaseName = purchase.getTitle();
                                        if (!TextUtils.isEmpty(purchaseMessage) && !TextUtils.isEmpty(purchaseName)) {
                                            purchaseMessage = purchaseMessage.replace("<OVERPASS_OFFER_NAME>", purchaseName);
                                        }
                                    }

                                    this.owner.sendUnsubscribeEvent(purchase, purchaseMessage, userId);
                                } else if (invalidResId.optInt("code") == BundleErrorCode.CANCELLED_BUNDLE.getCode()) {
                                    this.owner.sendUnsubscribeEvent(purchase, purchaseMessage, null);
                                }
                            }

                            // The foreground app's purchase is matched by id. show becomes true
                            // only when one of its content items has the foreground package name,
                            // compared ignoring case, so until then a later matching entry can
                            // still replace message.
                            if (!show && !TextUtils.isEmpty(pkgName) && this.purchasesByPackage.containsKey(pkgName)) {
                                CatalogData.Campaign purchaseByPackageName = (CatalogData.Campaign) this.purchasesByPackage.get(pkgName);
                                if (purchaseByPackageName != null && purchase != null && purchaseByPackageName.getId() == purchase.getId()) {
                                    // The message of the purchase for the foreground app is kept even if no content matches
                                    message = purchaseMessage;
                                    Iterator<CatalogData.Content> contentIterator = purchase.getContentItems().iterator();
                                    while (contentIterator.hasNext()) {
                                        CatalogData.Content content = contentIterator.next();
                                        if (content != null && !TextUtils.isEmpty(content.getPackageName()) && content.getPackageName().equalsIgnoreCase(pkgName)) {
                                            appName = content.getName();
                                            show = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Restarted whenever the invalid array had entries, whether or not a message is
                // shown.
                this.owner.connectivityNotifier.restartRefreshTimer();
                if (show && !TextUtils.isEmpty(message)) {
                    // Below Android Q the message goes into an explicit action intent carrying the
                    // app name, package and message as extras.
                    if (AppUtils.isAndroidQOrAbove()) {
                        HeadsUpNotifier.getInstance().showNotification(this.owner.context, message, HeadsUpType.HEADSUP_INVALID_SUBSCRIPTION_NOTIFICATION);
                    } else {
                        Intent erroDescAvailable = new Intent();
                        erroDescAvailable.setAction("com.meltario.subscription.invalid.message.activity.mobifonego");
                        erroDescAvailable.putExtra("usage.data.limit.exhausted.app.name.mobifonego", appName);
                        erroDescAvailable.putExtra("usage.data.limit.exhausted.app.package.mobifonego", pkgName);
                        erroDescAvailable.putExtra("subscription_invalid_message", message);
                        // The activity is started only if at least one activity resolves the
                        // intent; resId just records that as 0 or 1.
                        List<ResolveInfo> resInfos = this.owner.context.getPackageManager().queryIntentActivities(erroDescAvailable, PackageManager.MATCH_DEFAULT_ONLY);
                        int resId = 0;
                        if (resInfos.size() > 0) {
                            resId = 1;
                        }

                        if (resId != 0) {
                            // FLAG_ACTIVITY_NEW_TASK lets owner.context start the activity even
                            // when that context is not an Activity.
                            erroDescAvailable.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            this.owner.context.startActivity(erroDescAvailable);
                        }
                    }
                }
            }
        } else {
            Logger.info(SubscriptionTracker.TAG, " checkActiveSubscription onSuccess: " + (result == null ? "response is null" : result.data));
        }

        // Cleared after all processing, including when the response or its data is null.
        SubscriptionTracker.subscriptionCheckRunning = false;
    }

    @Override
    protected boolean onFailure(int statusCode, ResponseHandler.FailureReason reason, ParseResult<JSONObject> result) {
        // The flag is cleared before logging and reporting, whereas onSuccess clears it last.
        SubscriptionTracker.subscriptionCheckRunning = false;
        Logger.info(SubscriptionTracker.TAG, " checkActiveSubscription onFail: " + (result != null ? result.data : "") + " statusCode: " + statusCode);
        this.reportApiErrorDefault(result, statusCode, null);
        return super.onFailure(statusCode, reason, result);
    }

    @Override
    protected boolean onError(int statusCode, Exception exception) {
        Logger.info(SubscriptionTracker.TAG, " checkActiveSubscription onError: " + "statusCode=" + statusCode);
        this.reportApiErrorDefault(null, statusCode, exception);
        Logger.logException(exception);
        SubscriptionTracker.subscriptionCheckRunning = false;
        return super.onError(statusCode, exception);
    }
}
