/*
 * Stand-in for the SDK's native library (see ShadowSdkInitializer): StatsManager's natives.
 * setNetworkStateNative keeps the network that the feeds carry; collectNativeFeeds hands back,
 * per app, the bytes that NativeDataSink.passData counted since the last collection.
 */
package stubs.natives;

import com.meltario.freewaysdk.android.StatsManager;
import com.meltario.freewaysdk.android.StatsUploader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Implements(StatsManager.class)
public class ShadowStatsManager {

    /** Stops the native collection; the counts stay for the next collection. */
    @Implementation
    protected void stopServiceNative() {
    }

    @Implementation
    protected void setNetworkStateNative(StatsManager.STAT_TYPE statType, boolean isConnected, String mcc,
            String mnc, String simMcc, String simMnc) {
        synchronized (NativeTally.class) {
            NativeTally.wwan = isConnected && statType == StatsManager.STAT_TYPE.WWAN;
            NativeTally.roaming = NativeTally.wwan && !(mcc + mnc).equals(simMcc + simMnc);
            NativeTally.mcc = mcc;
            NativeTally.mnc = mnc;
        }
    }

    /** One feed per app and kind (usage type 0 sponsored, 2 not sponsored), keyed by the session. */
    @Implementation
    protected StatsUploader.Feed[] collectNativeFeeds(String authToken, String sessionId) {
        List<StatsUploader.Feed> feeds = new ArrayList<>();
        synchronized (NativeTally.class) {
            StatsManager.STAT_TYPE type = NativeTally.wwan ? StatsManager.STAT_TYPE.WWAN : StatsManager.STAT_TYPE.WIFI;
            for (Map.Entry<Integer, long[]> entry : NativeTally.drain(NativeTally.forSdk).entrySet()) {
                long[] bytes = entry.getValue();
                for (int kind = 0; kind < 2; kind++) {
                    if (bytes[kind] > 0) {
                        feeds.add(new StatsUploader.Feed(type, 0, bytes[kind], sessionId, NativeTally.roaming,
                                NativeTally.mcc, NativeTally.mnc, null, String.valueOf(entry.getKey()),
                                kind == 0 ? 0 : 2, null, sessionId + ":" + entry.getKey() + ":" + kind));
                    }
                }
            }
        }
        return feeds.toArray(new StatsUploader.Feed[0]);
    }
}
