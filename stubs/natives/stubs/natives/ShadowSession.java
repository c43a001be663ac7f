/*
 * Stand-in for the SDK's native library (see ShadowSdkInitializer): Session's natives only hand
 * settings in (log level, app UID, API level, brand, sponsored app data) and no native call here
 * reads them back, so each accepts its value and keeps nothing.
 */
package stubs.natives;

import com.meltario.freewaysdk.android.Session;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Session.class)
public class ShadowSession {

    @Implementation
    protected static void nativeSetLogLevel(int level) {
    }

    @Implementation
    protected static void closeSession() {
    }

    @Implementation
    protected static void setAppUID(int uid) {
    }

    @Implementation
    protected static void setAndroidSdkApiLevel(int level) {
    }

    @Implementation
    protected static void nativeSetIsAppDataSponsored(boolean value) {
    }

    @Implementation
    protected static void nativeSetBrandName(String brandName) {
    }
}
