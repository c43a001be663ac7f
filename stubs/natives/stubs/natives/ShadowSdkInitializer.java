/*
 * Stand-in for the SDK's native library (its name is hidden, and it is device-level code that can't
 * run here): Robolectric shadow of SdkInitializer's natives, registered in robolectric.properties.
 * It answers as a supported device whose network-call hook installed and whose verifier runs.
 */
package stubs.natives;

import com.meltario.freewaysdk.android.web.SdkInitializer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SdkInitializer.class)
public class ShadowSdkInitializer {

    @Implementation
    protected boolean hookCall() {
        return true;
    }

    @Implementation
    protected boolean nativeIsWebSupported() {
        return true;
    }
}
