/*
 * Receives the outcome of a short-link task for one package and message. When task.c() is true and
 * the result yields a non-null Uri, the short URL is cached through the UrlShortener and reported
 * to its listener. In every other case the listener gets the fallback URL instead, so a caller
 * always receives some link.
 */
package com.meltario.freeway.android;

import android.net.Uri;
import android.support.annotation.NonNull;

import app.core.util.Logger;

class ShortLinkCompleteListener implements b.e.b.b.c.a_2<b.e.c.a.c_2> {
    final UrlShortener shortener;
    final String packageName;
    final String messageId;
    final String appLabel;
    final String fallbackUrl;

    ShortLinkCompleteListener(UrlShortener shortener, String packageName, String messageId,
                                     String appLabel, String fallbackUrl) {
        this.shortener = shortener;
        this.packageName = packageName;
        this.messageId = messageId;
        this.appLabel = appLabel;
        this.fallbackUrl = fallbackUrl;
    }

    @Override
    public void a(@NonNull b.e.b.b.c.e_2<b.e.c.a.c_2> task) {
        if (task.c()) {
            // Either task.b() or its b() may be null; both cases take the fallback path below.
            Uri shortenLinkUrl = task.b() == null ? null : task.b().b();
            Logger.info(UrlShortener.logTag, " shortenLinkUrl " + shortenLinkUrl);
            if (shortenLinkUrl != null) {
                String shortUrlString = shortenLinkUrl.toString();
                shortener.storeShortUrl(packageName, messageId, shortUrlString);
                shortener.notifyListener(packageName, appLabel, shortUrlString);
            } else
                shortener.notifyListener(packageName, appLabel, fallbackUrl);
        } else
            shortener.notifyListener(packageName, appLabel, fallbackUrl);
    }
}
