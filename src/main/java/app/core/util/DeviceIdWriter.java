package app.core.util;

import java.io.File;
import java.io.IOException;

/**
 * An asynchronous task that writes the cache of the unique device ID to a
 * cache file.
 */
final class DeviceIdWriter implements Runnable {

    final File file;

    DeviceIdWriter(File file) {
        this.file = file;
    }

    /**
     * Writes whatever cachedId holds when the thread runs. An IOException is only printed, leaving
     * no file, and the next fresh start derives the ID again.
     */
    @Override
    public void run() {
        try {
            DeviceId.writeFile(file, DeviceId.cachedId);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
