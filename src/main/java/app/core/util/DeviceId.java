package app.core.util;

import android.content.Context;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * Generates a unique identifier for the device and caches it in a file.
 */
public class DeviceId {

    /**
     * A cached copy of the device ID.
     */
    static String cachedId;

    /**
     * Writes the device ID cache file.
     *
     * @param file       the device ID cache <code>File</code>.
     * @param cachedId      the cached version of the device ID.
     * @throws IOException
     */
    static void writeFile(File file, String cachedId) throws IOException {
        FileOutputStream fileWriter = new FileOutputStream(file);
        try {
            fileWriter.write(cachedId.getBytes());
        } finally {
            fileWriter.close();
        }
    }

    /**
     * Retrieves the device ID. It consults a local cache file first. If no
     * cache file is found, the ID is derived from the ANDROID_ID setting, and
     * a 'device_id' file is written in the files directory for future access.
     *
     * @param context the <code>Context</code>, required for reading the
     *      ANDROID_ID setting and determining the cache location.
     * @return the device ID.
     */
    public static synchronized String getDeviceId(Context context) throws IOException {
        String id = null;

        // Try cached version first.
        if (cachedId != null) {
            return cachedId;
        }

        // Try ID file at cache location next.
        File cacheFolder = context.getFilesDir();
        File deviceIdFile = new File(cacheFolder, "device_id");
        if (deviceIdFile.exists()) {
            // The file contents become the ID with no format check, and an empty file yields an
            // empty ID.
            cachedId = readFile(deviceIdFile);
            return cachedId;
        }

        // Calculate the ID from the hashed Settings.Secure ANDROID_ID.
        final long mostSigBits = CommonUtils.hashToLong(
                Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        // The shift is applied to an int, so a distance of 32 leaves the value unchanged.
        final long highPart = "12345".hashCode() << 32;
        // Built from constant strings only, so this half is the same on every device.
        final long leastSigBits = "54321".hashCode() | highPart;
        final UUID deviceUuid = new UUID(mostSigBits, leastSigBits);
        id = deviceUuid.toString();

        // Write the ID to the cache storage.
        cachedId = id;
        DeviceIdWriter asyncWriter = new DeviceIdWriter(deviceIdFile);
        Thread t = new Thread(asyncWriter, "device-id-file-write");
        // Returns without waiting for the write to finish.
        t.start();

        return id;

    }

    /**
     * Reads the device ID from the cache file.
     *
     * @param file the device ID cache <code>File</code>.
     * @return the device ID.
     * @throws IOException
     */
    private static String readFile(File file) throws IOException {
        // Read in the device ID from the device ID cache.
        RandomAccessFile deviceIdFile = new RandomAccessFile(file, "r");
        // Reads the whole file. Bytes decode with the platform charset, matching the getBytes in
        // writeFile.
        try {
            byte[] readBytes = new byte[(int) deviceIdFile.length()];
            deviceIdFile.readFully(readBytes);
            return new String(readBytes);
        } finally {
            deviceIdFile.close();
        }
    }

}
