/*
 * Stand-in for the SDK's native library (see ShadowSdkInitializer): DomainCacheManager's natives
 * hand the proxy end points and resolved addresses to the native proxy, which does not run here;
 * no native call reads them back, so they keep nothing.
 */
package stubs.natives;

import com.meltario.freewaysdk.android.base.DomainCacheManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DomainCacheManager.class)
public class ShadowDomainCacheManager {

    @Implementation
    protected void nativeSetProxyEndPoint(String apiHostname, String apiHostIp, String cspHostname, String cspHostIp,
            int cspPort, String attHostname, String attHostIp, int attPort, String verizonHostname,
            String verizonHostIp, int verizonPort) {
    }

    @Implementation
    protected void updateIP(DomainCacheManager.SERVER_TYPE type, String host, String newIp) {
    }
}
