/*
 * Reports whether the device looks rooted by combining three checks. It looks for test-keys in the
 * build tags, for a su binary or Superuser.apk at known paths, and for any output from running
 * which su. For the ROAMFREE brand isDeviceRooted returns false without running any check. Each
 * check logs its own result.
 */
package com.meltario.freeway.android.common;

import android.os.Build;

import app.core.util.LogFormatter;
import app.core.util.Logger;

import com.meltario.freeway.android.BrandConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Checks whether the device appears to be rooted.
 */
public class RootDetector {
    private static final String tag = LogFormatter.formatMessage(LogFormatter.LogModule.SPON_LIB, "RootUtility");

    public static boolean isDeviceRooted() {
        // The || operators short-circuit, so the process-spawning check runs only after both
        // file-free checks return false.
        return BrandConfig.getBrand() != BrandConfig.Brand.ROAMFREE && (hasTestKeys() || hasSuperUserBinary() || canRunSuCommand());
    }

    private static boolean hasTestKeys() {
        boolean testKey = false;
        String buildTags = Build.TAGS;
        // Build.TAGS can be null, hence the guard. A build whose tags lack test-keys gives false.
        if (buildTags != null && buildTags.contains("test-keys")) {
            testKey = true;
        }
        Logger.info(tag, "isTestKeyPresent in buildTags " + testKey);
        return testKey;
    }

    private static boolean hasSuperUserBinary() {
        boolean hasSuperUserBinary = false;
        String[] paths = { "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
                "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                hasSuperUserBinary = true;
                break;
            }
        }
        Logger.info(tag, "is SuperUser Dir Exist: " + hasSuperUserBinary);
        return hasSuperUserBinary;
    }

    private static boolean canRunSuCommand() {
        boolean runSuCommandSuccess = false;
        Process process = null;
        //not sure about it whether this should be in background thread or not
        try {
            process = Runtime.getRuntime().exec(new String[] { "/system/xbin/which", "su" });
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String readString = in.readLine();
            // A non-null first line means which printed a path for su. No output gives false.
            runSuCommandSuccess = (readString == null) ? false : true;
            Logger.info(tag, "readLine string: " + readString);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                // The child process is destroyed on every path, including after an exception, so
                // it does not outlive this check.
                process.destroy();
            }
        }
        Logger.info(tag, "isRunSuCommandSuccess: " + runSuCommandSuccess);
        return runSuCommandSuccess;
    }
}
