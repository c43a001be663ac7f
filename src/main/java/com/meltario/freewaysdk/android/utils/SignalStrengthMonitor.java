/*
 * Reads the cellular signal strength once per startListening call, turns it into a SignalLevel
 * name and logs it with the raw SignalStrength text. getInstance lazily creates one shared
 * instance that holds the TelephonyManager. startListening prepares a Looper on the calling
 * thread, registers a SignalListener and blocks in Looper.loop. The listener quits that loop after
 * its first callback, and startListening then unregisters it. The listener writes dbm,
 * gsmSignalStrength, signalLevel and attributes into the outer instance's fields.
 */
package com.meltario.freewaysdk.android.utils;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import app.context.AppContext;
import app.core.util.LogFormatter;

public class SignalStrengthMonitor {

	private static final String tag = LogFormatter.formatMessage(
			LogFormatter.LogModule.SDK_LIB, "SignalStrength");
	/**
	 * volatile, so the double-checked locking in getInstance publishes a fully constructed
	 * instance to other threads.
	 */
	private static volatile SignalStrengthMonitor instance = null;
	/**
	 * Raw GSM ASU value, set only below API 23.
	 */
	private int gsmSignalStrength;
	/**
	 * Holds SignalStrength.getLevel(), set only on API 23 and above, and used as an index into
	 * SignalLevel.VALUES.
	 */
	private int dbm;
	/**
	 * Text form of the latest SignalStrength, overwritten on every callback.
	 */
	private String attributes;
	private String signalLevel;
	private TelephonyManager telManager;

	private SignalStrengthMonitor() {
		Logger.info(tag, "", "SignalStrength Instance created.");
		// The TelephonyManager is fetched once and reused by every startListening call.
		this.telManager = (TelephonyManager) AppContext.getContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public void startListening() {

		// Looper.prepare throws on a thread that already has a Looper, so this must run on a
		// thread without one, never on the main thread.
		Looper.prepare();
		// Created after prepare, so its callbacks are delivered on this thread's Looper.
		SignalListener listener = new SignalListener();
		telManager.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		// Blocks until onSignalStrengthsChanged quits this Looper, so the thread is held until the
		// first reading arrives.
		Looper.loop();
		// Unregisters once the loop has ended, so no later callbacks are sent to the stopped
		// Looper.
		telManager.listen(listener, PhoneStateListener.LISTEN_NONE);

	}

	public static SignalStrengthMonitor getInstance() {
		// The unlocked check skips locking once the instance exists; the check inside the lock
		// stops two threads that both saw null from each building an instance.
		if (instance == null) {
			synchronized (SignalStrengthMonitor.class) {
				if (instance == null) {
					instance = new SignalStrengthMonitor();
				}
			}
		}
		return (instance);
	}

	/**
	 * Non-static inner class, so each callback writes directly into the monitor's fields.
	 */
	private class SignalListener extends PhoneStateListener {

		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);
			boolean hasMarshmallowOrAbove = false;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				hasMarshmallowOrAbove = true;
				// Example: getLevel() returning 3 selects VALUES[3], SIGNAL_STRENGTH_GOOD; a level
				// at or beyond VALUES.length gives SIGNAL_STRENGTH_NONE_OR_UNKNOWN.
				dbm = signalStrength.getLevel();
				signalLevel = (dbm < SignalLevel.VALUES.length) ? SignalLevel.VALUES[dbm]
						.name() : SignalLevel.SIGNAL_STRENGTH_NONE_OR_UNKNOWN
						.name();
			} else {
				/*
				 * Below Marshmallow below call are used to get signalStrength
				 * or get the ASU level.
				 */
				gsmSignalStrength = signalStrength.getGsmSignalStrength();
				// Older releases give only the ASU value, so toQualityLevel sorts it into the same
				// five levels.
				signalLevel = toQualityLevel(gsmSignalStrength).name();
			}
			attributes = signalStrength.toString();

			// The flag only chooses which unit the log line names; both paths log signalLevel and
			// attributes.
			if (hasMarshmallowOrAbove) {
				Logger.info(tag, "",
						"Network Signal Strength Marshmallow and above in dBM : "
								+ dbm + "\n Signal quality : " + signalLevel
								+ "\n Signal attributes " + attributes);
			} else {
				Logger.info(
						tag,
						"",
						"Network Signal Strength below Marshmallow in ASU :"
								+ gsmSignalStrength + "\n Signal quality : "
								+ signalLevel + "\n Signal attributes : "
								+ attributes);
			}
			// Quitting ends Looper.loop in startListening, so each call yields one reading; the
			// main Looper is never quit here.
			if (!Utils.isOnMainThread()) {
				Looper.myLooper().quit();
			}
		}
	}

	/**
	 * 99 or anything up to 2 gives NONE_OR_UNKNOWN, 12 and above GREAT, 8 to 11 GOOD, 5 to 7
	 * MODERATE, and 3 or 4 POOR; for example, 10 gives GOOD.
	 */
	private SignalLevel toQualityLevel(int gsmAsuLevel) {

		SignalLevel qualityLevel;
		Logger.info(tag, "", "gsmSignalStrength" + gsmAsuLevel);
		// 99 is tested together with the low values, so it never reaches the GREAT branch.
		if (gsmAsuLevel <= 2 || gsmAsuLevel == 99) {
			qualityLevel = SignalLevel.SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
		} else if (gsmAsuLevel >= 12) {
			qualityLevel = SignalLevel.SIGNAL_STRENGTH_GREAT;
		} else if (gsmAsuLevel >= 8) {
			qualityLevel = SignalLevel.SIGNAL_STRENGTH_GOOD;
		} else if (gsmAsuLevel >= 5) {
			qualityLevel = SignalLevel.SIGNAL_STRENGTH_MODERATE;
		} else {
			qualityLevel = SignalLevel.SIGNAL_STRENGTH_POOR;
		}
		return qualityLevel;
	}

	public enum SignalLevel {

		/*
		 * When the signal strength is NONE_OR_UNKNOWN
		 */
		SIGNAL_STRENGTH_NONE_OR_UNKNOWN(0),

		/*
		 * When the signal strength is POOR
		 */
		SIGNAL_STRENGTH_POOR(1),

		/*
		 * When the signal strength is MODERATE
		 */
		SIGNAL_STRENGTH_MODERATE(2),

		/*
		 * When the signal strength is GOOD
		 */
		SIGNAL_STRENGTH_GOOD(3),

		/*
		 * When the signal strength is GREAT
		 */
		SIGNAL_STRENGTH_GREAT(4);

		/**
		 * Cached because values() returns a new array on each call; the listener indexes it with
		 * getLevel(), so declaration order must match levels 0 to 4.
		 */
		public static final SignalLevel[] VALUES = values();

		private int value;

		SignalLevel(int value) {
			this.value = value;
		}
	}
}
