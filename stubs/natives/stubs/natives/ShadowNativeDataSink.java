/*
 * Stand-in for the SDK's native library (see ShadowSdkInitializer): NativeDataSink's natives.
 * passData counts the bytes per app; collectUsage hands them back once, with the network that
 * setNetworkInfo named. There is no tun device under Robolectric, so nothing reads packets here.
 */
package stubs.natives;

import com.meltario.freewaysdk.android.NativeDataSink;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Implements(NativeDataSink.class)
public class ShadowNativeDataSink {

    @Implementation
    protected void setNetworkInfo(boolean connected, boolean connHasChanged, int mcc, int mnc) {
        synchronized (NativeTally.class) {
            NativeTally.wwan = connected && mcc > 0;
            NativeTally.mcc = String.valueOf(mcc);
            NativeTally.mnc = String.valueOf(mnc);
        }
    }

    /** The VPN's sender passes the packet's app UID first. */
    @Implementation
    protected void passData(int uid, int eDir, ByteBuffer data, int dataSize, boolean isSponsored) {
        NativeTally.add(uid, dataSize, isSponsored);
    }

    @Implementation
    protected static NativeDataSink.Feed[] collectUsage() {
        List<NativeDataSink.Feed> feeds = new ArrayList<>();
        synchronized (NativeTally.class) {
            for (Map.Entry<Integer, long[]> entry : NativeTally.drain(NativeTally.forVpn).entrySet()) {
                long[] bytes = entry.getValue();
                feeds.add(new NativeDataSink.Feed(entry.getKey(), (int) (bytes[0] + bytes[1]), 0, NativeTally.wwan,
                        NativeTally.roaming, NativeTally.parse(NativeTally.mcc), NativeTally.parse(NativeTally.mnc)));
            }
        }
        return feeds.toArray(new NativeDataSink.Feed[0]);
    }
}
