// Stand-in for Google Play services' advertising-id client. The stand-ins are not Google Play
// services, so it answers as on a device without them: getAdvertisingIdInfo throws the
// "not available" exception (com.google.android.gms.common.e_2, SERVICE_MISSING) and no id is
// made up.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.d_2;
import com.google.android.gms.common.e_2;

import java.io.IOException;

public final class AdvertisingIdClient {
    private static final int SERVICE_MISSING = 1;

    private AdvertisingIdClient() {
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException, e_2, d_2 {
        throw new e_2(SERVICE_MISSING);
    }

    public static final class Info {
        private final String id;

        private Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
