/*
 * Loads a Java-serialized LinkedHashMap from the app's private file id_package_map into the
 * owner's idPackageMap field, packaged as a Runnable. A missing file only logs. A corrupt file, or
 * a stored object of another type, throws inside the try, is logged, and leaves the field as it
 * was. The stream is closed in every case.
 */
package com.meltario.vpn;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.LinkedHashMap;

import app.core.util.CommonUtils;
import app.core.util.Logger;

class IdPackageMapLoader implements Runnable {
    final UsageStatsUploader owner;

    IdPackageMapLoader(UsageStatsUploader owner) {
        this.owner = owner;
    }

    public void run() {
        FileInputStream fileStream = null;
        try {
            if (this.owner.context.getFileStreamPath("id_package_map").exists()) {
                fileStream = this.owner.context.openFileInput("id_package_map");
                this.owner.idPackageMap = (LinkedHashMap) new ObjectInputStream(fileStream).readObject();
                if (this.owner.idPackageMap != null) {
                    Logger.info(UsageStatsUploader.TAG, "Id-Package map loaded successfully from the disk");
                }
            } else {
                Logger.info(UsageStatsUploader.TAG, "No Id-Package map found on disk.");
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            CommonUtils.closeQuietly(fileStream);
        }
    }
}
