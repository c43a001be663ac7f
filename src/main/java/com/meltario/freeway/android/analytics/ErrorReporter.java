/*
 * Builds ERROR analytics events from string resources and sends them to every tracking target
 * through the injected MetricsTracker. Both public entry points feed report, which formats a cause
 * from a format resource and its arguments. Server errors carry the server's description under the
 * fixed id SERVER_ERROR with no English text. Client errors use the resource name, the
 * current-locale text and the English text of one reason id. Null values are removed from the
 * event map before it is tracked.
 */
package com.meltario.freeway.android.analytics;

import com.meltario.freeway.android.AppUtils;
import app.binding.Injector;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ErrorReporter {
	//region singleton
	private final static ErrorReporter INSTANCE = new ErrorReporter();
	public static ErrorReporter getInstance() {
		return INSTANCE;
	}
	private ErrorReporter() {}
	//endregion
	
	/**
	 * Report error that originated on server side.
	 */
	public void reportServerError(String description, int formatStringResId, Object... formatArgs) {
		report("SERVER_ERROR", description, null, formatStringResId, formatArgs);
	}

	/**
	 * Report error that originated on client side.
	 */
	public void reportError(int failureReasonResId, int formatStringResId, Object... formatArgs) {
		String resId = AppUtils.getResourceName(failureReasonResId);
		String localized = AppUtils.getStringResource(failureReasonResId);
		String english = AppUtils.getStringInLocale(failureReasonResId, Locale.ENGLISH);
		report(resId, localized, english, formatStringResId, formatArgs);
	}

	// ========================================
	//
	// Internal
	//
	// ========================================
	private void report(String stringId, String errorLocalized, String errorEnglish
			, int formatStringResId, Object... formatArgs) {
	    // The format string is read in the current locale, so the cause follows the device
	    // language, unlike error_english.
	    String cause = String.format(AppUtils.getStringResource(formatStringResId), formatArgs);
        @SuppressWarnings("unchecked")
        Map<String, Object> eventData = new HashMap();
        eventData.put(MetricsTracker.EventField.string_id.toString(), stringId);
        eventData.put(MetricsTracker.EventField.error_localized.toString(), errorLocalized);
        eventData.put(MetricsTracker.EventField.error_english.toString(), errorEnglish);
        eventData.put(MetricsTracker.EventField.cause.toString(), cause);
        AppUtils.removeFromMapValues(eventData, null);
        Injector.get(MetricsTracker.class).trackEvent(MetricsTracker.EventType.ERROR, eventData, EventTarget.All);
	}
}
