package com.meltario.freeway.android;

import android.text.TextUtils;

import com.meltario.freeway.android.common.ReferralSource;

class UrlShortenThread extends Thread {
    final UrlShortener shortener;
    final String messageId;
    final String appName;
    final String contentKey;
    final ReferralSource inviteType;

    UrlShortenThread(UrlShortener shortener, String messageId,
            String appName, String contentKey, ReferralSource inviteType) {
        this.shortener = shortener;
        this.messageId = messageId;
        this.appName = appName;
        this.contentKey = contentKey;
        this.inviteType = inviteType;
    }

    /**
     * Uses the cached short link if there is one; otherwise it builds and shortens a new one.
     * Either way the result reaches the listener on this background thread.
     */
    public void run() {
        // Runs before the cache lookup so that a new message id clears links stored for the
        // previous message.
        shortener.resetIfNewMessage(messageId);
        String shortenedDynamicUrl = shortener.getCachedUrl(appName, messageId);
        if (TextUtils.isEmpty(shortenedDynamicUrl)) {
            String longDynamicUrl = shortener.buildInviteUrl(contentKey, inviteType, messageId);
            shortener.createDynamicLink(appName, contentKey, messageId, longDynamicUrl);
        } else {
            shortener.notifyListener(appName, contentKey, shortenedDynamicUrl);
        }
    }
}
