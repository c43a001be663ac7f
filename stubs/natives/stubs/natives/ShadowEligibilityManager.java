/*
 * Stand-in for the SDK's native library (see ShadowSdkInitializer): EligibilityManager's one
 * native hands the operator mode (sandbox or production proxy) to the native proxy, which does
 * not run here; no native call reads it back.
 */
package stubs.natives;

import com.meltario.freewaysdk.android.EligibilityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(EligibilityManager.class)
public class ShadowEligibilityManager {

    @Implementation
    protected void setModeNative(boolean sandbox) {
    }
}
