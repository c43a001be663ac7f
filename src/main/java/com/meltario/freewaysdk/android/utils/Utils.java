/*
 * Static helpers used across the SDK: operator MCC/MNC lookup, thread and uid checks, hex and
 * Base64 decoding with a repeating XOR key, mapping of HTTP codes and failure reasons to
 * ErrorCode, retry delay choice, toasts and small formatters. Shared static state controls several
 * of them. mode makes getNetworkMccMnc and getSimMccMnc return fixed operator strings instead of
 * asking TelephonyManager. keyString and keyBytes feed decryptHexXor, toastEnabled gates
 * showToast, and androidIdCache keeps the first non-empty Android ID.
 */
package com.meltario.freewaysdk.android.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.meltario.freewaysdk.android.ErrorCode;
import com.meltario.freewaysdk.android.base.PreferenceStore;
import com.meltario.freewaysdk.android.base.SdkTimings;
import net.jalvovia.client.ResponseHandler;
import app.core.util.LogFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class Utils {
	/**
	 * One formatter with a fixed pattern, GMT zone and English locale, so the output of
	 * formatCurrentTime does not depend on the device's zone or language.
	 */
	private static final SimpleDateFormat dateFormat;
	private static final String TAG = LogFormatter.formatMessage(
			LogFormatter.LogModule.SDK_LIB, Utils.class.getSimpleName());
	/**
	 * Stays null if compilation fails, and then matchesPattern returns false for every input.
	 */
	private static Pattern pattern = null, secondPattern = null;
	private static boolean toastEnabled;
	/**
	 * getAndroidId retries the lookup on each call while androidIdCache is null or empty.
	 */
	private static String keyString = "", androidIdCache;
	/**
	 * Process-wide; NONE means the MCC/MNC helpers read the device, and any other mode makes them
	 * return a fixed operator string.
	 */
	private static OperatorMode mode = OperatorMode.NONE;

	private static String attOperatorCode = "", tmobileOperatorCode = "31026",
			orangeOperatorCode = "2081";

	static {
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			// PatternSyntaxException is caught so a bad pattern cannot abort class loading.
			pattern = Pattern.compile("", Pattern.CASE_INSENSITIVE);
			secondPattern = Pattern.compile("", Pattern.CASE_INSENSITIVE);
		} catch (PatternSyntaxException e) {
			// patterns stay null
		}
	}

	/**
	 * Computed once at class load with the platform default charset; decryptHexXor cycles through
	 * these bytes.
	 */
	private static byte[] keyBytes = keyString.getBytes();

	public static void appendElement(StringBuilder builder, String key, String value) {
		// Example: key "id" and value "7" append "<id:7/>"; neither part is escaped.
		builder.append('<').append(key).append(':').append(value).append("/>");
	}

	/**
	 * Uses matches(), so the whole string must match rather than a substring; null or empty input
	 * returns false without using the pattern.
	 */
	public static boolean matchesPattern(String t) {
		return pattern != null
				&& !TextUtils.isEmpty(t)
				&& pattern.matcher(t).matches();
	}

	public static String[] getNetworkMccMnc(Context context) {
		String networkOperator;

		// Picks the source string: a fixed code for each non-NONE mode, otherwise the registered
		// network operator from TelephonyManager.
		switch (mode) {
		case ATT:
			networkOperator = attOperatorCode;
			break;
		case TMOBILE:
			networkOperator = tmobileOperatorCode;
			break;
		case ORANGE:
			networkOperator = orangeOperatorCode;
			break;
		default:
			networkOperator = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE))
					.getNetworkOperator();
			break;
		}

		String mcc = "", mnc = "";
		// The first three characters become mcc and the rest mnc; "31026" splits into "310" and
		// "26".
		if (!TextUtils.isEmpty(networkOperator)) {
			try {
				mcc = networkOperator.substring(0, 3);
				mnc = networkOperator.substring(3);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (StringIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
		return new String[] { mcc, mnc };
	}

	/**
	 * Same split as getNetworkMccMnc, but in NONE mode it reads the SIM operator.
	 */
	public static String[] getSimMccMnc(Context context) {
		String simOperator;
		switch (mode) {
		case ATT:
			simOperator = attOperatorCode;
			break;
		case TMOBILE:
			simOperator = tmobileOperatorCode;
			break;
		case ORANGE:
			simOperator = orangeOperatorCode;
			break;
		default:
			simOperator = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE))
					.getSimOperator();
			break;
		}
		String mcc = "", mnc = "";
		if (!TextUtils.isEmpty(simOperator)) {
			try {
				mcc = simOperator.substring(0, 3);
				mnc = simOperator.substring(3);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (StringIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
		return new String[] { mcc, mnc };
	}

	public static String formatCurrentTime() {
		return dateFormat.format(new Date());
	}

	/**
	 * Looper.isCurrentThread exists from API 23; older releases compare the current thread with
	 * the main Looper's thread.
	 */
	public static boolean isOnMainThread() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Looper.getMainLooper().isCurrentThread();
		} else {
			return Thread.currentThread() == Looper.getMainLooper().getThread();
		}
	}

	public static boolean isModeEnabled() {
		return getMode() != OperatorMode.NONE;
	}

	/**
	 * Returns 0 when the context or its ApplicationInfo is null.
	 */
	public static int getAppUid(Context context) {
		int uid = 0;
		if (context != null) {
			ApplicationInfo appInfo = context.getApplicationInfo();

			if (appInfo != null) {
				uid = appInfo.uid;
			}
		}
		return uid;
	}

	/**
	 * Hex-decodes s0 and XORs byte i with keyBytes[i % keyString.length()], so with a
	 * three-character key byte 4 uses key byte 1; empty input or an empty key returns an empty
	 * string, not null.
	 */
	public static String decryptHexXor(String s0) {
		String str;
		if (!TextUtils.isEmpty(s0) && !TextUtils.isEmpty(keyString)) {
			byte[] bytes = hexToBytes(s0);
			for (int i = 0; i < bytes.length; i++) {
				bytes[i] ^= keyBytes[i % keyString.length()];
			}
			// The decoded bytes are turned into a String with the platform default charset.
			str = new String(bytes);
		} else {
			str = "";
		}
		return str;
	}

	public static String formatDuration(long duration) {
		// Splits milliseconds into clock parts: 3723456 ms gives 1 hour, 2 minutes, 3 seconds and
		// 456 ms, with hours taken modulo 24.
		long seconds = (duration / 1000) % 60;
		long minutes = (duration / (1000 * 60)) % 60;
		long hours = (duration / (1000 * 60 * 60)) % 24;
		return String.format(Locale.ENGLISH, "", hours, minutes, seconds,
				duration % 1000);
	}

	/**
	 * Expects an even-length string of hex digits, each pair giving one byte; for example, "4f"
	 * gives (4 << 4) + 15 = 79.
	 */
	private static byte[] hexToBytes(String hex) {
		int len = hex.length();
		byte[] hexBytes = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			hexBytes[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character
					.digit(hex.charAt(i + 1), 16));
		}
		return hexBytes;
	}

	public static OperatorMode getMode() {
		return Utils.mode;
	}

	public static ErrorCode toSdkError(int httpCode, ResponseHandler.FailureReason reason) {
		// HTTP 400 and 401 decide the result before the failure reason is checked.
		switch (httpCode) {
		case 400:
			return ErrorCode.UNKNOWN;
        case 401:
            return ErrorCode.DEVKEY_INVALID;
		}

		// TIMEOUT and RETRY_LIMIT_REACHED both map to SERVER_UNAVAILABLE; a null or unlisted
		// reason ends at UNKNOWN.
		if (reason != null) {
			switch (reason) {
			case TIMEOUT:
			case RETRY_LIMIT_REACHED:
				return ErrorCode.SERVER_UNAVAILABLE;
			case NO_NETWORK:
				return ErrorCode.DEVICE_OFFLINE;
			case UNKNOWN:
				return ErrorCode.UNKNOWN;
			}
		}

		return ErrorCode.UNKNOWN;
	}

	public static String randomUuid() {
		return UUID.randomUUID().toString();
	}

	public static void showToast(final Context context, final String text,
			final int length, boolean force) {
		// force bypasses toastEnabled, but a null context or empty text never shows a toast.
		if ((toastEnabled || force) && context != null
				&& !TextUtils.isEmpty(text)) {
			Toast.makeText(context, text, length).show();
		}
	}

	public static void setMode(OperatorMode mode) {
		Utils.mode = mode;
	}

	/**
	 * Returns SdkTimings.getRetryCount() unless the stored server interval is below a threshold,
	 * in which case it returns the server interval itself. The threshold is the stored timer when
	 * positive, otherwise SdkTimings.getRetryInterval().
	 */
	public static int computeRetryDelay(PreferenceStore config) {
		int retryCount = SdkTimings.getRetryCount();
		if (config != null) {
			int serverTime = config
					.getInt(PreferenceStore.SettingKey.VERIFIER_ERROR_TIME_INTERVAL);
			int localTime = config
					.getInt(PreferenceStore.SettingKey.VERIFIER_TIMER);
			// Example: a server interval of 30 with a timer of 60 returns 30, while 90 with the
			// same timer returns the retry count.
			if (serverTime >= (localTime <= 0 ? SdkTimings.getRetryInterval()
					: localTime)) {
				retryCount = SdkTimings.getRetryCount();
			} else {
				retryCount = serverTime;
			}
		}
		return retryCount;
	}

	public static String decryptBase64Xor(String data, String key) {
		// Malformed Base64 makes Base64.decode throw IllegalArgumentException, which reaches the
		// caller.
		byte[] base64Bytes = Base64.decode(data, Base64.NO_WRAP);
		byte[] result = xorWithKey(base64Bytes, key);
		// Empty decoded data returns null, not an empty string.
		if (result != null && result.length > 0) {
			return new String(result);
		}
		return null;
	}

	/**
	 * Repeats the key over the input, XORing byte i with key byte i % key length; the key must be
	 * non-empty for non-empty input, since modulo by zero throws ArithmeticException.
	 */
	public static byte[] xorWithKey(byte[] base64Bytes, String key) {
		byte[] result = new byte[base64Bytes.length];
		byte[] keyBytes = key.getBytes();

		for (int i = 0; i < base64Bytes.length; i++) {
			result[i] = (byte) (base64Bytes[i] ^ keyBytes[i % keyBytes.length]);
		}
		return result;
	}

	public static String toHex(byte[] bytes) {
		int l_index;
		int l_val;
		char l_c1, l_c2;
		StringBuilder l_str = new StringBuilder();
		for (l_index = 0; l_index < bytes.length; ++l_index) {
			// Masking before the shift keeps a negative byte from sign-extending; byte 0xAF gives
			// 10 and 15, written as "af".
			l_val = ((bytes[l_index] & 0xF0) >> 4);
			l_c1 = toHexChar(l_val % 16);
			l_val = ((bytes[l_index] & 0x0F) % 16);
			l_c2 = toHexChar(l_val);
			l_str.append(l_c1);
			l_str.append(l_c2);
		}
		return l_str.toString();
	}

	public static String getAndroidId(Context context) {
		// Queries Settings.Secure only while nothing non-empty is cached; a null context leaves
		// the cache null, so the next call tries again.
		if (TextUtils.isEmpty(androidIdCache)) {
			androidIdCache = (context == null) ? null : Settings.Secure
					.getString(context.getContentResolver(),
							Settings.Secure.ANDROID_ID);
		}
		return androidIdCache;
	}

	/**
	 * Returns a value in [0, iterator); Random.nextInt throws IllegalArgumentException when
	 * iterator is zero or negative.
	 */
	public static int randomInt(int iterator) {
		Random r = new Random();
		int index = r.nextInt(iterator);
		return (index < 0 || index >= iterator) ? 0 : index;
	}

	public static int getPrimaryCode() {
		return -459547962;
	}

	private static char toHexChar(int i) {
		// 48 is '0' and 97 is 'a', so 0 to 9 map to digits and 10 to 15 to lower-case letters.
		return (char) ((i < 10) ? i + 48 : i - 10 + 97);
	}

	public static int getSecondaryCode() {
		return 1590894678;
	}

	/**
	 * NONE makes the MCC/MNC helpers read from TelephonyManager; each other constant makes them
	 * return that mode's fixed code.
	 */
	public enum OperatorMode {
		NONE, ATT, ORANGE, TMOBILE
	}
}
