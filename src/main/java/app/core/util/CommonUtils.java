package app.core.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import app.context.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPOutputStream;

public class CommonUtils {

	private static final String tag = LogFormatter.formatMessage(LogFormatter.LogModule.JUTIL, "Utils");
	/**
	 * A character array representing hex characters for the purpose of converting binary data to ASCII.
	 */
	private static final char[] hexDigits = "0123456789abcdef".toCharArray();

	/**
	 * Logs the action, component and every extra at error level, between start and end marker
	 * lines.
	 */
	public static void logIntent(Intent intent) {
		Logger.error(tag, "Start:---------------------------------------- " + intent.getAction());
		Logger.error(tag, "action: " + intent.getAction());
		Logger.error(tag, "component: " + intent.getComponent());

		Bundle extras = intent.getExtras();

		if (extras != null) {
			for (String key: extras.keySet()) {
				Logger.error(tag, "key [" + key + "]: " + extras.get(key));
			}
		} else {
			Logger.error(tag, "no extras");
		}

		Logger.error(tag, "End:---------------------------------------- " + intent.getAction());
	}

	/**
	 * This method retrieves unique hash for the given string (the hash is retrieved by using SHA1 algorithm)
	 *
	 * @param str
	 *      string for which unique hash should be retrieved
	 * @return
	 *      unique hash for the given string
	 * @see CommonUtils#polyHash(String)
	 * @see CommonUtils#sha1Hex(String)
	 */
	public static long hashToLong(String str) {
		// The SHA-1 hex string (40 characters) is folded to 64 bits by polyHash.
		return polyHash(sha1Hex(str));
	}

	/**
	 * Creates SHA-1 hash as a hex string for the given string.
	 *
	 * @param data
	 *      the data to create a hash for
	 *
	 * @return SHA-1 hash as a hex string
	 */
	public static String sha1Hex(String data) {

		// Uses the platform default charset, so the hash follows that charset for non-ASCII text.
		byte[] bytes = data.getBytes();
		return toHex(sha1(bytes, 0, bytes.length));
	}

	/**
	 * Extracts the last segment from the given string. For example, could be used
	 * to extract item id from the URI string. In any case if last segment could not
	 * be extracted <code>null</code> will be returned.
	 *
	 * @param url
	 *      the input string to extract the string from segment from
	 * @return
	 *      last segment from the given string
	 */
	public static String getLastPathSegment(String url) {

		if (TextUtils.isEmpty(url)) {
			return null;
		}

		if (!url.contains("/")) {
			return null;
		}

		// The contains check makes start at least 1. A trailing slash makes start equal the length
		// and returns null, while "a/b" gives "b".
		int start = url.lastIndexOf("/") + 1;
		if (start < 0 || start >= url.length()) {
			return null;
		}
		return url.substring(start);
	}
    public static String getHost2(String urlString) {
		String host = null;
		if (urlString != null) {
			try {
				URI uri = new URI(urlString);
				host = uri.getHost();
			} catch (URISyntaxException exception) {
			}
		}
	    return host;
    }
	public static String sha256Base64(String input) throws NoSuchAlgorithmException {
		String result = null;
		// Null or empty input returns null. Base64.DEFAULT line-wraps and ends the output with a
		// newline.
		if (input != null && !TextUtils.isEmpty(input)) {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(input.getBytes());
			byte[] data = digest.digest();
			result = Base64.encodeToString(data, Base64.DEFAULT);
		}
		return result;
	}

	/**
	 * Computes a base-31 polynomial hash of a String.
	 *
	 * @param str a String
	 * @return a long for the hash value
	 */
	private static long polyHash(String str) {
		int strLen = str.length();
		long tempHash = 1125899906842597L;
		for (int i = 0; i < strLen; i++) {
			// Overflow wraps silently modulo 2^64. An empty string returns the seed.
			tempHash = tempHash * 31 + str.charAt(i);
		}
		return tempHash;
	}

	/**
	 * Converts an array of bytes into a string of their hex values.
	 *
	 * @param bytes some bytes to turn into Hex characters.
	 * @return a string of hex characters
	 */
	public static String toHex(byte[] bytes) {
		char[] chars = new char[2 * bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			// Masking before shifting avoids sign extension of negative bytes, so 0xAB gives high
			// 10 and low 11, which is "ab".
			int low = bytes[i] & 0x0F;
			int high = (bytes[i] & 0xF0) >>> 4;
			chars[2 * i] = hexDigits[high];
			chars[2 * i + 1] = hexDigits[low];
		}
		return new String(chars);
	}

	public static byte[] sha1(byte[] input, int offset, int length) {
		MessageDigest sha;
		try {
			sha = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			// Without a SHA-1 provider this returns an empty array, which toHex turns into an
			// empty string.
			return new byte[]{};
		}
		sha.reset();
		sha.update(input, offset, length);
		return sha.digest();
	}

	/**
	 * Returns true only when close succeeded. Null or a failed close returns false, and the
	 * failure is passed to Logger.logException.
	 */
	public static final boolean closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
				return true;
			} catch (IOException e) {
				Logger.logException(e);
			}
		}
		return false;
	}

	public static String compressToBase64(String text) throws IOException {
		String outputString = text;
		// Null or empty text is returned as given, not compressed.
		if (!TextUtils.isEmpty(text)) {
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			GZIPOutputStream outputStream = new GZIPOutputStream(byteStream);
			outputStream.write(text.getBytes("UTF-8"));
			outputStream.flush();
			// close writes the gzip trailer, so toByteArray must come after it.
			outputStream.close();
			byte[] outData = byteStream.toByteArray();
			outData = Base64.encode(outData, Base64.DEFAULT);
			outputString = new String(outData);
		}
		return outputString;
	}

	public static String getStorageDirectoryPath() {
		Context context = AppContext.getContext();
		String path = null;
		if (context != null) {
			File externalFilesDir = context.getExternalFilesDir(null);
			if (externalFilesDir != null) {
				path = externalFilesDir.getAbsolutePath();
			} else {
				Logger.info(tag, "Unable to get file path because file is null.");
			}
		}
		// Logged even when path is null.
		Logger.info(tag, "storageDirectoryPath =>" + path);
		return path;
	}

}
