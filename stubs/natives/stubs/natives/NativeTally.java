/*
 * Part of the stand-in for the SDK's native library: the bytes that NativeDataSink.passData was
 * handed, per app UID, and the network that the last setNetworkInfo/setNetworkStateNative named.
 * Each collector (the VPN's collectUsage, the SDK's collectNativeFeeds) drains its own copy.
 */
package stubs.natives;

import java.util.LinkedHashMap;
import java.util.Map;

final class NativeTally {
    static final Map<Integer, long[]> forVpn = new LinkedHashMap<>();
    static final Map<Integer, long[]> forSdk = new LinkedHashMap<>();
    static boolean wwan;
    static boolean roaming;
    static String mcc = "-1";
    static String mnc = "-1";

    private NativeTally() {
    }

    static synchronized void add(int uid, long bytes, boolean sponsored) {
        for (Map<Integer, long[]> tally : new Map[] {forVpn, forSdk}) {
            long[] counts = tally.get(uid);
            if (counts == null) {
                tally.put(uid, counts = new long[2]);
            }
            counts[sponsored ? 0 : 1] += bytes;
        }
    }

    /** Returns the tally's entries (uid, sponsored bytes, other bytes) and empties it. */
    static synchronized Map<Integer, long[]> drain(Map<Integer, long[]> tally) {
        Map<Integer, long[]> copy = new LinkedHashMap<>(tally);
        tally.clear();
        return copy;
    }

    static int parse(String code) {
        try {
            return Integer.parseInt(code);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
