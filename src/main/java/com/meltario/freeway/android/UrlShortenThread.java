/*
 * Background thread that resolves one invite link. It first clears the UrlShortener cache if the
 * message id changed, then reports a cached short URL straight away. On a cache miss it builds the
 * long invite URL and requests a new short link, whose outcome arrives through
 * ShortLinkCompleteListener.
 */
package com.meltario.freeway.android;

import android.text.TextUtils;

import com.meltario.freeway.android.common.ReferralSource;

class UrlShortenThread extends Thread {
    final UrlShortener shortener;
    final String messageId;
    final String packageName;
    final String appLabel;
    final ReferralSource inviteType;

    UrlShortenThread(UrlShortener shortener, String messageId,
            String packageName, String appLabel, ReferralSource inviteType) {
        this.shortener = shortener;
        this.messageId = messageId;
        this.packageName = packageName;
        this.appLabel = appLabel;
        this.inviteType = inviteType;
    }

    public void run() {
        shortener.resetIfNewMessage(messageId);
        String shortenedDynamicUrl = shortener.getCachedUrl(packageName, messageId);
        // A missing key yields an empty result from optString, which counts as a miss here.
        if (TextUtils.isEmpty(shortenedDynamicUrl)) {
            String longDynamicUrl = shortener.buildInviteUrl(appLabel, inviteType, messageId);
            shortener.createDynamicLink(packageName, appLabel, messageId, longDynamicUrl);
        } else {
            shortener.notifyListener(packageName, appLabel, shortenedDynamicUrl);
        }
    }
}
