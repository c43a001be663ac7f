package com.meltario.freeway.android;

import android.net.Uri;
import android.support.annotation.NonNull;

import app.core.util.Logger;

class ShortLinkCompleteListener implements b.e.b.b.c.a_2<b.e.c.a.c_2> {
    final UrlShortener shortener;
    final String messageId;
    final String appName;
    final String inviteId;
    final String fallbackUrl;

    ShortLinkCompleteListener(UrlShortener shortener, String messageId, String appName,
                                     String inviteId, String fallbackUrl) {
        this.shortener = shortener;
        this.messageId = messageId;
        this.appName = appName;
        this.inviteId = inviteId;
        this.fallbackUrl = fallbackUrl;
    }

    @Override
    public void a(@NonNull b.e.b.b.c.e_2<b.e.c.a.c_2> task) {
        if (task.c()) {
            Uri shortenLinkUrl = task.b() == null ? null : task.b().b();
            Logger.info(UrlShortener.logTag, " shortenLinkUrl " + shortenLinkUrl);
            if (shortenLinkUrl != null) {
                String shortUrlString = shortenLinkUrl.toString();
                // Only a real short link is cached, so a later attempt retries instead of reusing
                // the fallback.
                shortener.storeShortUrl(messageId, appName, shortUrlString);
                shortener.notifyListener(messageId, inviteId, shortUrlString);
            } else
                shortener.notifyListener(messageId, inviteId, fallbackUrl);
        } else
            shortener.notifyListener(messageId, inviteId, fallbackUrl);
    }
}
