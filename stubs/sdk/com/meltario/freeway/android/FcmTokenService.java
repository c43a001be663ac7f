/*
 * Stand-in for the push-token refresh that BrandConfig.initialize asks for when CleverTap is on: the
 * real one fetches a Firebase Cloud Messaging token, a push service that can't be had here. Like an
 * unreachable service, it hands out no token; it only records that a refresh was asked for.
 */
package com.meltario.freeway.android;

import android.content.Context;

public final class FcmTokenService {
    static int refreshRequests;

    private FcmTokenService() {
    }

    public static void refreshToken(Context context) {
        refreshRequests++;
    }
}
