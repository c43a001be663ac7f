/*
 * Static values shared across the SDK. developmentMode copies SdkSettings.isDevelopment() once,
 * when the class loads, so a later setEnvironment call leaves it unchanged.
 */
package com.meltario.freewaysdk.android.base;

import app.core.util.LogFormatter;
import com.meltario.freewaysdk.android.utils.Utils;

public class SdkConstants {

    public static final String prefix = Utils.decryptHexXor("") + " ";
    public static final String eligibilityFlowTag = LogFormatter.formatMessage(LogFormatter.LogModule.SDK_LIB, "ELIGIBILITY_FLOW");
    public static final boolean developmentMode = SdkSettings.isDevelopment();
    public static boolean verifierRunning = false;

}
